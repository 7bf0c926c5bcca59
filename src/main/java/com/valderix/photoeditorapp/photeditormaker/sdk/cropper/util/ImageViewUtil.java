package com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Where a bitmap lands in a view.
 */
public class ImageViewUtil {

    /**
     * The bitmap scaled, up or down, to fit inside the view with its aspect kept, and centred.
     * For a 200x100 bitmap in a 100x100 view this is 0,25,100,75.
     */
    public static RectF getBitmapRectCenterInside(float bitmapWidth, float bitmapHeight, float viewWidth, float viewHeight) {
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float width = bitmapWidth * scale;
        float height = bitmapHeight * scale;
        float left = (viewWidth - width) / 2;
        float top = (viewHeight - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * The int form of {@link #getBitmapRectCenterInside(float, float, float, float)}, its edges
     * rounded.
     */
    public static Rect getBitmapRectCenterInside(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        Rect rect = new Rect();
        getBitmapRectCenterInside((float) bitmapWidth, (float) bitmapHeight, (float) viewWidth, (float) viewHeight).round(rect);
        return rect;
    }
}
