/*
 * Initializes the FramesSdk library once per process, before any activity is created.
 */
package com.valderix.photoeditorapp.photeditormaker;

public class Application extends android.app.Application {


    @Override
    public void onCreate() {
        super.onCreate();
        FramesSdk.init(this);
    }
}
