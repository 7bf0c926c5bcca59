package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.BrushLayerSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.LayerListSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateListenerInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ScaledMotionEventWrapper;

/**
 * Draws the strokes of a BrushLayerSettings over the image rect and, while the brush is in edit
 * mode, paints new strokes from the touches the layer container hands it. Zoom and pan are kept
 * in its own fields, as in the container: a point p is drawn at scale * (p + translation). Nothing
 * is painted on the padding, which the container covers.
 */
public class PaintLayer extends View implements LayerListSettings.Layer {

    private final BrushLayerSettings settings;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect imageRect;
    private float scale = 1;
    private float translationX = 0;
    private float translationY = 0;

    public PaintLayer(Context context, BrushLayerSettings settings) {
        super(context);
        this.settings = settings;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        settings.addCallback(new StateListenerInterface() {
            @Override
            public void onStateChangeEvent(StateObservable sender, int eventId) {
                postInvalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(translationX, translationY);
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (imageRect != null) {
            drawStrokes(canvas, imageRect);
        }
        canvas.restore();
    }

    /**
     * Draws every stroke with its points and size taken relative to rect.
     */
    private void drawStrokes(Canvas canvas, Rect rect) {
        float longerSide = Math.max(rect.width(), rect.height());
        for (BrushLayerSettings.Stroke stroke : settings.getStrokes()) {
            Path path = new Path();
            for (PointF point : stroke.points) {
                float x = rect.left + point.x * rect.width();
                float y = rect.top + point.y * rect.height();
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                }
                // A stroke of one point still draws its dot, through the round cap.
                path.lineTo(x, y);
            }
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.size * longerSide);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draws the strokes as they lie on the image shown in src, mapped into dst of the canvas.
     */
    @Override
    public void drawLayerScaledToCanvas(Canvas canvas, Rect src, Rect dst) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(src), new RectF(dst), Matrix.ScaleToFit.FILL);
        canvas.save();
        canvas.concat(matrix);
        drawStrokes(canvas, src);
        canvas.restore();
    }

    /**
     * The strokes are drawn as paths, so no memory is cached for them.
     */
    @Override
    public long getRequestedByteCount() {
        return 0;
    }

    @Override
    public int getAllocatedByteCount() {
        return 0;
    }

    /**
     * A tap never selects the brush; it is selected through its settings.
     */
    @Override
    public boolean doRespondOnClickEvent(ScaledMotionEventWrapper event) {
        return false;
    }

    /**
     * A first finger down starts a stroke; moves continue it. Points are stored as fractions of
     * the image rect.
     */
    @Override
    public void handleOnTouchEvent(ScaledMotionEventWrapper event) {
        if (imageRect == null) {
            return;
        }
        float x = (event.getX(0) - imageRect.left) / imageRect.width();
        float y = (event.getY(0) - imageRect.top) / imageRect.height();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            settings.startStroke(x, y);
        } else if (action == MotionEvent.ACTION_MOVE && !settings.getStrokes().isEmpty()) {
            settings.addStrokePoint(x, y);
        }
    }

    @NonNull
    @Override
    public View getView(Context context) {
        return this;
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        postInvalidate();
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        postInvalidate();
    }

    @Override
    public void setScale(float valueScaleFactor) {
        this.scale = valueScaleFactor;
        postInvalidate();
    }

    @Override
    public void rescaleCache(float cacheFactor) {
    }

    @Override
    public void onDrawUI(Canvas canvas) {
    }

    @Override
    public void setImageRect(Rect displayRect) {
        this.imageRect = displayRect;
        postInvalidate();
    }
}
