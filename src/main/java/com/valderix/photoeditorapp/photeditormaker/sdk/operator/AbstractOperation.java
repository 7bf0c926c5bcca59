package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.Request;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;

import java.math.BigDecimal;

/**
 * One stage of an {@link Operator}. A stage renders its result from the result of the stage before
 * it in the operator's sort order, which is given by {@link #getPriority()}.
 *
 * @param <S> the model that configures the stage
 */
public abstract class AbstractOperation<S extends StateObservable> implements Comparable<AbstractOperation> {

    /**
     * Set by the operator from the priority table before the operation is inserted. It starts at
     * -1, so binding a new operation locates and removes none of the operations already bound.
     */
    int prioritySortId = -1;

    /**
     * The model class of this stage; a change of it invalidates this stage's preview cache.
     */
    final Class<S> stateClass;

    /**
     * @param stateClass the model class that configures this stage
     */
    public AbstractOperation(Class<S> stateClass) {
        this.stateClass = stateClass;
    }

    @Override
    public int compareTo(@NonNull AbstractOperation other) {
        return prioritySortId < other.prioritySortId ? -1 : (prioritySortId == other.prioritySortId ? 0 : 1);
    }

    /**
     * Renders the region, taking it from the preview cache of the operator when it holds it, and
     * stores a new result there. A stage whose model is not ready hands on the previous stage's
     * result.
     *
     * @param operator     the operator rendering
     * @param resultRegion the region asked for
     * @return the result, or null when there is no image
     */
    @WorkerThread
    @Nullable
    public ChunkModelInterface.RequestResult runAndDelegate(Operator operator, ChunkModelInterface.ResultRegion resultRegion) {
        S state = getState(operator);
        if (!isReady(state)) {
            AbstractOperation previous = operator.lower(this);
            return previous != null ? previous.runAndDelegate(operator, resultRegion) : null;
        }
        OperatorCache cache = isCachable() ? operator.cache() : null;
        ChunkModelInterface.RequestResult result = cache != null ? cache.getCache(this, resultRegion) : null;
        if (result == null) {
            result = doOperation(operator, state, resultRegion);
            if (cache != null) {
                cache.setCache(this, resultRegion, result);
            }
        }
        return result;
    }

    /**
     * @return true when the result of this stage may be kept in the preview cache
     */
    public boolean isCachable() {
        return true;
    }

    /**
     * @param operator the operator rendering
     * @return the model of this stage (a frozen copy while the operator's states are frozen)
     */
    protected S getState(Operator operator) {
        return operator.getState(stateClass);
    }

    /**
     * @param operator       the operator rendering
     * @param sourceSampling the sampling of the rect
     * @return the rect of the previous stage's result; empty for the first stage
     */
    protected Rect getPreviousResultRect(Operator operator, float sourceSampling) {
        AbstractOperation previous = operator.lower(this);
        return previous != null ? previous.getResultRect(operator, sourceSampling) : new Rect();
    }

    /**
     * Renders the previous stage for the request. The request's matrix maps the result to the
     * source, so the answer is the previous image under the inverse of that matrix, moved to the
     * origin.
     *
     * @param operator the operator rendering
     * @param request  the request for the previous stage
     * @return the answer; its bitmap is null when there is no previous image
     */
    @WorkerThread
    protected ChunkModelInterface.SourceRequestAnswer requestSourceAnswer(Operator operator, ChunkModelInterface.Request request) {
        AbstractOperation previous = operator.lower(this);
        ChunkModelInterface.RequestResult result = previous != null ? previous.runAndDelegate(operator, request.getResultRegion()) : null;
        Bitmap source = result != null ? result.getRequestAnswer().getAsBitmap() : null;
        Matrix matrix = request.getMatrix();
        if (source == null || matrix == null || matrix.isIdentity()) {
            return new Request.Result(source);
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        inverse.mapRect(bounds);
        inverse.postTranslate(-bounds.left, -bounds.top);
        Bitmap answer = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        new Canvas(answer).drawBitmap(source, inverse, new Paint(Paint.FILTER_BITMAP_FLAG));
        return new Request.Result(answer);
    }

    /**
     * Renders this stage.
     *
     * @param operator     the operator rendering
     * @param state        the model of this stage
     * @param resultRegion the region asked for
     * @return the result
     */
    @WorkerThread
    @Nullable
    protected abstract ChunkModelInterface.RequestResult doOperation(Operator operator, S state, ChunkModelInterface.ResultRegion resultRegion);

    /**
     * @return the memory this stage needs, as a factor of its input image's bytes
     */
    protected abstract BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, S state);

    /**
     * @return the rect of this stage's result at the sampling
     */
    public abstract Rect getResultRect(Operator operator, float sourceSampling);

    /**
     * @return the priority that places this stage in the operator
     */
    @NonNull
    protected abstract Priority getPriority();

    /**
     * @return a name of this stage
     */
    protected abstract String getIdentifier();

    /**
     * @return true when the model is set up for this stage to render
     */
    public abstract boolean isReady(S state);
}
