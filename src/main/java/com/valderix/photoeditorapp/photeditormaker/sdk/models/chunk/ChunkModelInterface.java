package com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The parts a render of the operation pipeline passes from one operation to the next.
 */
public interface ChunkModelInterface {

    /**
     * A request for the image of one stage of the pipeline.
     */
    interface Request {
        /**
         * @param imprecise true when a lower quality is good enough (a fast preview)
         */
        void setImpreciseRequest(boolean imprecise);

        /**
         * @return the region of the stage's result that this request asks for
         */
        ResultRegion getResultRegion();

        /**
         * @param matrix maps the result of the request to the source; the answer is the source
         *               under the inverse of this matrix
         */
        void setMatrix(Matrix matrix);

        /**
         * @return the matrix set by {@link #setMatrix(Matrix)}, or null
         */
        Matrix getMatrix();
    }

    /**
     * The region that an operation renders. Equal regions are the same cache key.
     */
    interface ResultRegion {
        /**
         * @return a new, empty result for this region
         */
        RequestResult getRequestResult();

        /**
         * @return how many result pixels stand for one source pixel
         */
        float getSourceSampling();

        /**
         * @return a request for the previous stage, with the same preview, precision and sampling
         */
        Request generateSourceRequest();

        /**
         * @return true when the region belongs to a preview render
         */
        boolean isPreviewRequest();

        /**
         * @return true when a lower quality is good enough
         */
        boolean isImpreciseRequest();
    }

    /**
     * The result an operation gives for a region.
     */
    interface RequestResult {
        /**
         * @return the answer to hand on to the next stage
         */
        SourceRequestAnswer getRequestAnswer();

        /**
         * @param bitmap the rendered image
         */
        void setResult(Bitmap bitmap);

        /**
         * @return a copy that a cache may keep
         */
        RequestResult getCacheCopy();

        /**
         * @return the bytes the result holds
         */
        int getByteSize();
    }

    /**
     * The image a stage answers with.
     */
    interface SourceRequestAnswer {
        /**
         * @return the image, or null when the stage had none
         */
        Bitmap getAsBitmap();
    }
}
