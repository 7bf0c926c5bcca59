/*
 * Integer codes equal to the ordinals of FocusSettings.Event: MODE, POSITION and INTENSITY.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class FocusSettingsEvent {
    public static final int MODE = 2;
    public static final int POSITION = 3;
    public static final int INTENSITY = 4;
}
