package com.valderix.photoeditorapp.photeditormaker;

import android.content.Context;
import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Holds the application context, its Resources and the one RenderScript context of the app.
 * {@link #init(Context)} runs from {@link Application#onCreate()}, before any activity.
 */
public class FramesSdk {

    private static Context appContext;

    private static RenderScript appRsContext;

    /**
     * Keeps the application context and creates the RenderScript context on it.
     * @param context any context of the app; its application context is kept
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        appRsContext = RenderScript.create(appContext);
    }

    /**
     * @return the application context kept by {@link #init(Context)}
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * @return the Resources of the application context
     */
    public static Resources getAppResource() {
        return appContext.getResources();
    }

    /**
     * @return the RenderScript context created in {@link #init(Context)}
     */
    public static RenderScript getAppRsContext() {
        return appRsContext;
    }
}
