/*
 * Default priority table: each name's ordinal becomes an operation's sort id in Operator.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

public enum Priority {
    LOAD,
    ENHANCEMENT,
    FILTER,
    FOCUS,
    COLOR_ADJUSTMENT,
    BRUSH,
    STICKER,
    CROP,
    FRAME,
    ORIENTATION,
    SAVE,
    SHOW;
}
