package com.valderix.photoeditorapp.photeditormaker.sdk.tools;

/**
 * Tool for text stickers.
 */
public class TextEditorTool extends AbstractEditorTool {

    /**
     * The options of a selected text sticker layer.
     */
    public static class Options extends AbstractEditorTool {
    }
}
