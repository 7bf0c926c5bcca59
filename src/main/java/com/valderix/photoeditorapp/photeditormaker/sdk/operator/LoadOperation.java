/*
 * Acts as the load stage of an operator. The base class runAndDelegate calls doOperation only when
 * isReady finds a source path, and the decoded bitmap is written into the region's own result
 * object. Preview sampling reads the preview size from EditorShowState and asks BitmapFactoryUtils
 * for the power of two. getResultRect scales the source size stored in the settings, not the size
 * of the decoded bitmap.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.valderix.photoeditorapp.photeditormaker.FramesSdk;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorLoadSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowState;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.BitmapFactoryUtils;

import java.math.BigDecimal;

/**
 * The first stage: decodes the source image of {@link EditorLoadSettings}. A preview render
 * decodes it sampled down by a power of two, no smaller than the preview (or the screen, while
 * the preview has no size); an export decodes it whole.
 */
public class LoadOperation extends AbstractOperation<EditorLoadSettings> {

    public LoadOperation() {
        super(EditorLoadSettings.class);
    }

    @Override
    @Nullable
    protected ChunkModelInterface.RequestResult doOperation(Operator operator, EditorLoadSettings state, ChunkModelInterface.ResultRegion resultRegion) {
        // The result object comes from the region itself; it is filled in place and then returned.
        ChunkModelInterface.RequestResult result = resultRegion.getRequestResult();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (resultRegion.isPreviewRequest()) {
            // Export requests keep the default sample size, so the full image is decoded.
            options.inSampleSize = previewSampleSize(operator, state, resultRegion.isImpreciseRequest());
        }
        // decodeFile returns null when the file cannot be decoded, and that null is stored as the
        // result.
        result.setResult(BitmapFactory.decodeFile(state.getImageSourcePath(), options));
        return result;
    }

    private int previewSampleSize(Operator operator, EditorLoadSettings state, boolean imprecise) {
        EditorShowState showState = operator.getState(EditorShowState.class);
        int targetWidth = showState.getPreviewWidth();
        int targetHeight = showState.getPreviewHeight();
        if (targetWidth <= 0 || targetHeight <= 0) {
            DisplayMetrics metrics = FramesSdk.getAppResource().getDisplayMetrics();
            targetWidth = metrics.widthPixels;
            targetHeight = metrics.heightPixels;
        }
        // The fitted image is scale times the source; the sample size stays at most 1 / scale.
        float scale = Math.min(targetWidth / (float) state.getImageSourceWidth(), targetHeight / (float) state.getImageSourceHeight());
        // Float.MAX_VALUE lifts the side limit, so only the scale bounds the sample size; a
        // 4000x3000 source for a 1000x1000 preview gives scale min(0.25, 0.33) = 0.25 and sample
        // size 4.
        int sampleSize = BitmapFactoryUtils.calculateSampleSize(scale, Float.MAX_VALUE);
        // An imprecise request doubles the sample size, so 4 becomes 8 and the decoded image may
        // be smaller than the preview.
        return imprecise ? sampleSize * 2 : sampleSize;
    }

    @Override
    protected BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, EditorLoadSettings state) {
        // Only the decoded image itself is held.
        return new BigDecimal("1");
    }

    @Override
    public Rect getResultRect(Operator operator, float sourceSampling) {
        EditorLoadSettings state = getState(operator);
        // A sourceSampling of 0.5 turns a 4000x3000 source into a 2000x1500 rect, each side
        // rounded.
        return new Rect(0, 0, Math.round(state.getImageSourceWidth() * sourceSampling), Math.round(state.getImageSourceHeight() * sourceSampling));
    }

    @NonNull
    @Override
    protected Priority getPriority() {
        return Priority.LOAD;
    }

    @Override
    protected String getIdentifier() {
        return LoadOperation.class.getName();
    }

    @Override
    public boolean isReady(EditorLoadSettings state) {
        // Without a path, runAndDelegate hands the request to the stage below this one, or returns
        // null if there is none.
        return state.getImageSourcePath() != null;
    }
}
