/*
 * Integer code equal to the ordinal of FrameSettings.Event.FRAME_CONFIG, for places that need a
 * constant int.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class FrameSettingsEvent {
    public static final int FRAME_CONFIG = 2;
}
