package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class EditorShowStateEvent {
    /**
     * Each value equals the ordinal of EditorShowState.Event's constant of the same name.
     */
    public static final int CHANGE_SIZE = 1;
    public static final int IMAGE_RECT = 2;
    public static final int IS_READY = 3;
}
