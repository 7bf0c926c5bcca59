/*
 * Integer codes for ProgressState events, equal to the ordinals of the same-named
 * ProgressState.Event constants.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class ProgressStateEvent {
    public static final int PREVIEW_BUSY = 0;
    public static final int PREVIEW_IDLE = 1;
    public static final int EXPORT_START = 2;
    public static final int EXPORT_FINISH = 3;
    public static final int EXPORT_PROGRESS = 4;
}
