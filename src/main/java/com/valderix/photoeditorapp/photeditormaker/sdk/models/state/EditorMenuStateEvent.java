/*
 * Integer codes for editor menu state events, numbered 0 to 5: accepting or cancelling and
 * leaving, a tool stack change, and entering, leaving or reverting a tool.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

public class EditorMenuStateEvent {
    public static final int ACCEPT_AND_LEAVE = 0;
    public static final int CANCEL_AND_LEAVE = 1;
    public static final int TOOL_STACK_CHANGED = 2;
    public static final int ENTER_TOOL = 3;
    public static final int LEAVE_TOOL = 4;
    public static final int LEAVE_AND_REVERT_TOOL = 5;
}
