package com.valderix.photoeditorapp.photeditormaker.sdk.tools;

/**
 * Tool for the focus effect.
 */
public class FocusEditorTool extends AbstractEditorTool {

    /**
     * The focus modes; {@link #NO_FOCUS} leaves the image unchanged.
     */
    public enum MODE {
        NO_FOCUS
    }
}
