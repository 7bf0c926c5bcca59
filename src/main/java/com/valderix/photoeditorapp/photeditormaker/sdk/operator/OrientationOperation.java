/*
 * Rotates and flips the image from orientation settings by giving the upstream source request a
 * matrix that turns and mirrors the previous result about its centre, and reports the new bounds
 * through the same matrix.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.OrientationSettings;

import java.math.BigDecimal;

public class OrientationOperation extends AbstractOperation<OrientationSettings> {

    public OrientationOperation() {
        super(OrientationSettings.class);
    }

    @Override
    @Nullable
    protected ChunkModelInterface.RequestResult doOperation(Operator operator, OrientationSettings state, ChunkModelInterface.ResultRegion resultRegion) {
        ChunkModelInterface.RequestResult result = resultRegion.getRequestResult();

        // The previous result's rectangle at this sampling supplies the pivot, so the matrix
        // matches the one built in getResultRect.
        RectF rect = new RectF(getPreviousResultRect(operator, resultRegion.getSourceSampling()));
        Matrix matrix = generateMatrix(rect, state);

        ChunkModelInterface.Request sourceRequest = resultRegion.generateSourceRequest();
        sourceRequest.setMatrix(matrix);
        Bitmap newSource = requestSourceAnswer(operator, sourceRequest).getAsBitmap();
        result.setResult(newSource);
        return result;
    }

    @Override
    protected BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, OrientationSettings state) {
        return new BigDecimal("1");
    }

    @Override
    public Rect getResultRect(Operator operator, float sourceSampling) {
        OrientationSettings state = getState(operator);
        Rect newRenderRect = new Rect();
        RectF rect = new RectF(getPreviousResultRect(operator, sourceSampling));
        Matrix matrix = generateMatrix(rect, state);
        // mapRect yields the bounding box of the moved corners: a 400x300 rectangle at the origin
        // turned 90 degrees about (200,150) becomes (50,-50,350,350).
        matrix.mapRect(rect);
        rect.round(newRenderRect);
        return newRenderRect;
    }

    @NonNull
    @Override
    protected Priority getPriority() {
        return Priority.ORIENTATION;
    }

    @Override
    protected String getIdentifier() {
        return OrientationOperation.class.getName();
    }

    private static Matrix generateMatrix(RectF resultRect, OrientationSettings state) {
        // hasFlip is true for exactly one flip; a vertical flip counts as a horizontal mirror plus
        // a half turn, so with both flips only the extra 180 degrees remains.
        boolean hasFlip = state.isVerticalFlipped() && !state.isHorizontalFlipped() || !state.isVerticalFlipped() && state.isHorizontalFlipped();
        int degree = state.getRotation();
        if (state.isVerticalFlipped()) {
            degree += 180;
            degree = degree % 360;
        }

        Matrix matrix = new Matrix();
        // A mirror reverses the turning sense, so the angle is negated: rotation 90 with only a
        // vertical flip gives 270, then -270, so preRotate turns by 270 before x is mirrored.
        degree = hasFlip ? -degree : degree;

        matrix.preRotate(-degree, resultRect.centerX(), resultRect.centerY());

        matrix.postScale(hasFlip ? -1 : 1, 1, resultRect.centerX(), resultRect.centerY());

        return matrix;
    }

    @Override
    public boolean isReady(OrientationSettings state) {
        return true;
    }
}
