/*
 * Integer ids for bindable properties: zero stands for all properties and one for exportRunning.
 */
package com.valderix.photoeditorapp.photeditormaker;

public class BR {

    public static final int _all = 0;

    public static final int exportRunning = 1;
}
