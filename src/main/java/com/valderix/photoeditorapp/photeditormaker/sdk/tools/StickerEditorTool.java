package com.valderix.photoeditorapp.photeditormaker.sdk.tools;

/**
 * Tool for image stickers.
 */
public class StickerEditorTool extends AbstractEditorTool {

    /**
     * The options of a selected image sticker layer.
     */
    public static class Options extends AbstractEditorTool {
    }
}
