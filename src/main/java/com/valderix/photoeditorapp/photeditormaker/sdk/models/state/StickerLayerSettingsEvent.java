/*
 * Integer codes for StickerLayerSettings events, each equal to the ordinal of the same-named
 * constant in StickerLayerSettings.Event; ordinals 0 and 1 belong to the two state events.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class StickerLayerSettingsEvent {
    public static final int CONFIG = 0x00000002;
    public static final int POSITION = 0x00000003;
    public static final int EDIT_MODE = 0x00000004;
    public static final int COLOR_FILTER = 0x00000005;
    public static final int FLIP_VERTICAL = 0x00000006;
    public static final int FLIP_HORIZONTAL = 0x00000007;
    public static final int PLACEMENT_INVALID = 0x00000008;

}
