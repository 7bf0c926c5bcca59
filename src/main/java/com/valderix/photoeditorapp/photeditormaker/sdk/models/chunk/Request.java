package com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A request for the whole image of a stage at a sampling. It is its own result region; the
 * region's cache key is the preview flag, the precision and the sampling (not the matrix, which
 * is applied to the answer after the stage has rendered).
 */
public class Request implements ChunkModelInterface.Request, ChunkModelInterface.ResultRegion {

    private final boolean isPreview;
    private boolean imprecise = false;
    private float sourceSampling = 1f;
    private Matrix matrix = null;

    /**
     * @param isPreview true for a preview render, false for an export
     */
    public Request(boolean isPreview) {
        this.isPreview = isPreview;
    }

    @Override
    public void setImpreciseRequest(boolean imprecise) {
        this.imprecise = imprecise;
    }

    @Override
    public ChunkModelInterface.ResultRegion getResultRegion() {
        return this;
    }

    @Override
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public ChunkModelInterface.RequestResult getRequestResult() {
        return new Result();
    }

    @Override
    public float getSourceSampling() {
        return sourceSampling;
    }

    @Override
    public ChunkModelInterface.Request generateSourceRequest() {
        Request request = new Request(isPreview);
        request.imprecise = imprecise;
        request.sourceSampling = sourceSampling;
        return request;
    }

    @Override
    public boolean isPreviewRequest() {
        return isPreview;
    }

    @Override
    public boolean isImpreciseRequest() {
        return imprecise;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request other = (Request) o;
        return isPreview == other.isPreview && imprecise == other.imprecise && Float.compare(sourceSampling, other.sourceSampling) == 0;
    }

    @Override
    public int hashCode() {
        return ((isPreview ? 1 : 0) * 31 + (imprecise ? 1 : 0)) * 31 + Float.floatToIntBits(sourceSampling);
    }

    /**
     * A result holding one bitmap, which is also the answer handed to the next stage.
     */
    public static class Result implements ChunkModelInterface.RequestResult, ChunkModelInterface.SourceRequestAnswer {
        private Bitmap bitmap;

        /**
         * @param bitmap the image, or null
         */
        public Result(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        Result() {
            this(null);
        }

        @Override
        public ChunkModelInterface.SourceRequestAnswer getRequestAnswer() {
            return this;
        }

        @Override
        public void setResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public ChunkModelInterface.RequestResult getCacheCopy() {
            // The pipeline never draws into a result bitmap, so the copy may share it.
            return new Result(bitmap);
        }

        @Override
        public int getByteSize() {
            return bitmap != null ? bitmap.getByteCount() : 0;
        }

        @Override
        public Bitmap getAsBitmap() {
            return bitmap;
        }
    }
}
