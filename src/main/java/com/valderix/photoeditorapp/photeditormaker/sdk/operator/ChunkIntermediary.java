package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rect arithmetic shared by the operations and configs.
 */
public class ChunkIntermediary {

    /**
     * @return a new rect with every edge of rect multiplied by scale; rect is left as it is
     */
    public static RectF scaleRectFSize(RectF rect, float scale) {
        return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }

    /**
     * @return a new rect with every edge of rect multiplied by scale and rounded; rect is left as
     * it is
     */
    public static Rect scaleRectSize(Rect rect, float scale) {
        return new Rect(Math.round(rect.left * scale), Math.round(rect.top * scale),
                Math.round(rect.right * scale), Math.round(rect.bottom * scale));
    }
}
