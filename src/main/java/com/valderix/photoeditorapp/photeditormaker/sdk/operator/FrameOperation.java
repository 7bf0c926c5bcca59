package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.WorkerThread;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.FrameConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.BitmapFactoryUtils;

/**
 * Loads frame bitmaps for drawing.
 */
public class FrameOperation {

    /**
     * Decodes the frame resource and fits it, aspect kept, inside width x height. The resource is
     * sampled down by powers of two as far as it stays at least the fitted size, then scaled.
     * A size of 0 gives a 1 pixel wide bitmap rather than none.
     *
     * @param frameConfig a {@link FrameConfig} that is not the "no frame" entry
     */
    @WorkerThread
    public static Bitmap decodeFrame(AbstractConfig.FrameConfigInterface frameConfig, int width, int height) {
        FrameConfig config = (FrameConfig) frameConfig;
        float frameWidth = config.getFrameLimit().width();
        float frameHeight = config.getFrameLimit().height();
        float scale = Math.min(width / frameWidth, height / frameHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = BitmapFactoryUtils.calculateSampleSize(scale, Math.min(frameWidth, frameHeight));
        Bitmap bitmap = BitmapFactory.decodeResource(FramesSdk.getAppResource(), config.getFrameId(), options);
        int fittedWidth = Math.max(1, Math.round(frameWidth * scale));
        int fittedHeight = Math.max(1, Math.round(frameHeight * scale));
        if (bitmap.getWidth() == fittedWidth && bitmap.getHeight() == fittedHeight) {
            return bitmap;
        }
        Bitmap fitted = Bitmap.createScaledBitmap(bitmap, fittedWidth, fittedHeight, true);
        bitmap.recycle();
        return fitted;
    }
}
