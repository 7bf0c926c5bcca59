/*
 * Integer codes equal to the ordinals of EditorSaveSettings.Event, for places that need a constant
 * int.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class EditorSaveSettingsEvent {
    public static final int OUTPUT_PATH = 0;
    public static final int JPEG_QUALITY = 1;
    public static final int CHANGE_SIZE = 2;
}
