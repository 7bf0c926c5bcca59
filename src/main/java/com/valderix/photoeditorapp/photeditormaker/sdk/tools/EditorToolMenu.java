package com.valderix.photoeditorapp.photeditormaker.sdk.tools;

/**
 * The main menu tool, always at the bottom of the tool stack.
 */
public class EditorToolMenu extends AbstractEditorTool {
}
