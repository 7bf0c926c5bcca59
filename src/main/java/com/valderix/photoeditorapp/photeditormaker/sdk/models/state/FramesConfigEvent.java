/*
 * A single integer event code, CONFIG_DIRTY, with the value 0.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class FramesConfigEvent {
    public static final int CONFIG_DIRTY = 0;
}
