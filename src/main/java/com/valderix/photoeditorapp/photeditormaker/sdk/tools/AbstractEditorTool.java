package com.valderix.photoeditorapp.photeditormaker.sdk.tools;

/**
 * Base of the editor's tools. {@link com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorMenuState} keeps the open tools
 * on a stack and creates them through their public no-argument constructor.
 */
public abstract class AbstractEditorTool {
}
