package com.valderix.photoeditorapp.photeditormaker.sdk.utils;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;

/**
 * Reads facts about image resources without decoding their pixels.
 */
public class BitmapFactoryUtils {

    /**
     * @param resId an image resource of the app
     * @return true if the resource is a JPEG, which has no transparency
     */
    public static boolean checkIsJpegResource(int resId) {
        return "image/jpeg".equals(decodeBounds(FramesSdk.getAppResource(), resId).outMimeType);
    }

    /**
     * @return the pixel size of the image resource as stored, not scaled for the screen density,
     * as {width, height}
     */
    public static float[] decodeSize(Resources resources, int resId) {
        BitmapFactory.Options options = decodeBounds(resources, resId);
        return new float[]{options.outWidth, options.outHeight};
    }

    private static BitmapFactory.Options decodeBounds(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
    }
}
