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

    /**
     * @param scale   the size wanted, as a factor of the source size
     * @param minSide the source's shorter side; the sample size stays at most this
     * @return the largest power of two that keeps the sampled image at least scale times the source
     */
    public static int calculateSampleSize(float scale, float minSide) {
        int sampleSize = 1;
        while (sampleSize * 2 * scale <= 1 && sampleSize * 2 <= minSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static BitmapFactory.Options decodeBounds(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        BitmapFactory.decodeResource(resources, resId, options);
        return options;
    }
}
