package com.valderix.photoeditorapp.photeditormaker.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar of the editor screen, holding its cancel and accept buttons.
 */
public class FramesTitleBar extends LinearLayout {

    public FramesTitleBar(Context context) {
        super(context);
    }

    public FramesTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FramesTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
