/*
 * Integer codes for LayerListSettings events, each equal to the ordinal of the same-named constant
 * in LayerListSettings.Event.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class LayerListSettingsEvent {
    public static final int ADD_LAYER = 0x00000002;
    public static final int LAYER_LIST = 0x00000003;
    public static final int REMOVE_LAYER = 0x00000004;
    public static final int SELECTED_LAYER = 0x00000005;
    public static final int BRING_TO_FRONT = 0x00000006;
}
