/*
 * Integer codes for OrientationSettings events, each equal to the ordinal of the same-named
 * constant in OrientationSettings.Event.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class OrientationSettingsEvent {
    public static final int ROTATION = 0x00000002;
    public static final int ROTATION_CW = 0x00000003;
    public static final int ROTATION_CCW = 0x00000004;
    public static final int FLIP_VERTICAL = 0x00000005;
    public static final int FLIP_HORIZONTAL = 0x00000006;
}
