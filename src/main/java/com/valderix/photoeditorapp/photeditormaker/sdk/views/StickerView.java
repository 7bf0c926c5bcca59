package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewParent;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.ImageStickerConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.LayerListSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.StickerLayerSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.StickerLayerSettingsEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateListenerInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.BitmapFactoryUtils;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ScaledMotionEventWrapper;

/**
 * Draws the image sticker of a StickerLayerSettings where its ScaleContext puts it in the image
 * rect: centred at its position, its longer side as long as its radius, turned by its angle,
 * mirrored and colour filtered as its settings say. Zoom and pan are kept in its own fields, as in
 * the layer container: a point p is drawn at scale * (p + translation).
 * <p>
 * The sticker bitmap is decoded sampled down by powers of two to about the size it is shown at,
 * and further by the memory factor the layer container hands out.
 */
public class StickerView extends View implements LayerListSettings.Layer {

    private final StickerLayerSettings settings;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint uiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Rect imageRect;
    private float scale = 1;
    private float translationX = 0;
    private float translationY = 0;

    /**
     * The sticker's source size, read once per config.
     */
    private float[] sourceSize;
    private Bitmap stickerBitmap;
    private int stickerSampleSize;
    /**
     * The share of the requested bytes this sticker may hold, 0 to 1.
     */
    private float cacheFactor = 1;
    /**
     * Sticker x, y, angle and radius at the last touch checkpoint, in pixels of the image rect.
     */
    private float[] startPoint;

    public StickerView(Context context, StickerLayerSettings settings) {
        super(context);
        this.settings = settings;
        uiPaint.setStyle(Paint.Style.STROKE);
        uiPaint.setColor(Color.WHITE);
        uiPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        settings.addCallback(new StateListenerInterface() {
            @Override
            public void onStateChangeEvent(StateObservable sender, int eventId) {
                if (eventId == StickerLayerSettingsEvent.CONFIG) {
                    stickerBitmap = null;
                    sourceSize = null;
                }
                postInvalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageRect == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(translationX, translationY);
        drawSticker(canvas, imageRect, scale);
        canvas.restore();
    }

    /**
     * @return the sticker's source size in pixels, or null for a config that is no image
     */
    private float[] getSourceSize() {
        if (sourceSize == null && settings.getStickerConfig() instanceof ImageStickerConfig) {
            sourceSize = BitmapFactoryUtils.decodeSize(getResources(), getStickerId());
        }
        return sourceSize;
    }

    private int getStickerId() {
        return ((ImageStickerConfig) settings.getStickerConfig()).getStickerId();
    }

    /**
     * @return the sticker's width and height in pixels of the rect, its longer side the radius
     */
    private float[] getShownSize(float[] source, StickerLayerSettings.ScaleContext context) {
        float radius = context.getStickerRadius();
        float fit = radius / Math.max(source[0], source[1]);
        return new float[]{source[0] * fit, source[1] * fit};
    }

    /**
     * Draws the sticker for the image shown in rect, which is drawn at the given zoom.
     */
    private void drawSticker(Canvas canvas, Rect rect, float zoom) {
        float[] source = getSourceSize();
        if (source == null || source[0] <= 0) {
            return;
        }
        StickerLayerSettings.ScaleContext context = settings.generateScaledContext(rect);
        float[] size = getShownSize(source, context);
        Bitmap bitmap = getStickerBitmap(source, Math.max(size[0], size[1]) * zoom);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(context.getStickerX(), context.getStickerY());
        canvas.rotate(context.getStickerAngle());
        if (context.isHorizontalMirrored()) {
            canvas.scale(-1, 1);
        }
        paint.setColorFilter(settings.getColorFilter());
        canvas.drawBitmap(bitmap, null, new RectF(-size[0] / 2, -size[1] / 2, size[0] / 2, size[1] / 2), paint);
        canvas.restore();
    }

    /**
     * @return the sample size that keeps the source's longer side at least the shown side, times
     * the square root of the memory factor
     */
    private int sampleSizeFor(float[] source, float shownSide) {
        return BitmapFactoryUtils.calculateSampleSize(shownSide * (float) Math.sqrt(cacheFactor) / Math.max(source[0], source[1]),
                Math.min(source[0], source[1]));
    }

    /**
     * Decodes the sticker again when the sample size its shown size and memory factor call for
     * has changed; before decoding, the layer container is asked for the memory factor.
     */
    private Bitmap getStickerBitmap(float[] source, float shownSide) {
        if (stickerBitmap != null && sampleSizeFor(source, shownSide) == stickerSampleSize) {
            return stickerBitmap;
        }
        ViewParent parent = getParent();
        if (parent instanceof LayerContainerView) {
            cacheFactor = ((LayerContainerView) parent).takeStickerMemory(this);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = sampleSizeFor(source, shownSide);
        stickerBitmap = BitmapFactory.decodeResource(getResources(), getStickerId(), options);
        stickerSampleSize = options.inSampleSize;
        return stickerBitmap;
    }

    /**
     * Draws the sticker as it lies on the image shown in src, mapped into dst of the canvas.
     */
    @Override
    public void drawLayerScaledToCanvas(Canvas canvas, Rect src, Rect dst) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(src), new RectF(dst), Matrix.ScaleToFit.FILL);
        canvas.save();
        canvas.concat(matrix);
        drawSticker(canvas, src, Math.max(dst.width() / (float) src.width(), dst.height() / (float) src.height()));
        canvas.restore();
    }

    /**
     * @return the bytes of the sticker decoded at the size it is shown at, at most its full size
     */
    @Override
    public long getRequestedByteCount() {
        float[] source = getSourceSize();
        if (source == null || imageRect == null || source[0] <= 0) {
            return 0;
        }
        float[] size = getShownSize(source, settings.generateScaledContext(imageRect));
        float fit = Math.min(1, size[0] * scale / source[0]);
        return (long) (source[0] * fit) * (long) (source[1] * fit) * 4;
    }

    @Override
    public int getAllocatedByteCount() {
        return stickerBitmap != null ? stickerBitmap.getAllocationByteCount() : 0;
    }

    /**
     * Hit-tests the first pointer against the sticker's turned rect.
     */
    @Override
    public boolean doRespondOnClickEvent(ScaledMotionEventWrapper event) {
        float[] source = getSourceSize();
        if (source == null || imageRect == null || source[0] <= 0) {
            return false;
        }
        StickerLayerSettings.ScaleContext context = settings.generateScaledContext(imageRect);
        float[] size = getShownSize(source, context);
        Matrix toSticker = new Matrix();
        toSticker.setRotate(-context.getStickerAngle());
        toSticker.preTranslate(-context.getStickerX(), -context.getStickerY());
        float[] point = {event.getX(0), event.getY(0)};
        toSticker.mapPoints(point);
        return Math.abs(point[0]) <= size[0] / 2 && Math.abs(point[1]) <= size[1] / 2;
    }

    /**
     * Moves the sticker with the fingers' centre, scales it with their spread and turns it with
     * them, from where it was at the last checkpoint.
     */
    @Override
    public void handleOnTouchEvent(ScaledMotionEventWrapper event) {
        if (imageRect == null) {
            return;
        }
        StickerLayerSettings.ScaleContext context = settings.generateScaledContext(imageRect);
        if (event.isCheckpoint() || startPoint == null) {
            startPoint = new float[]{context.getStickerX(), context.getStickerY(), context.getStickerAngle(), context.getStickerRadius()};
        } else {
            ScaledMotionEventWrapper.TransformDiff diff = event.getTransformDifference();
            context.setStickerPosition(startPoint[0] + diff.xDiff, startPoint[1] + diff.yDiff,
                    startPoint[2] + diff.angle, startPoint[3] * diff.scale);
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

    /**
     * Takes the new memory factor; the next draw decodes again if it calls for another sample
     * size.
     */
    @Override
    public void rescaleCache(float cacheFactor) {
        this.cacheFactor = cacheFactor;
        postInvalidate();
    }

    /**
     * In edit mode, draws a frame around the sticker, on the canvas of the layer container
     * (outside its zoom, so the zoom is applied here).
     */
    @Override
    public void onDrawUI(Canvas canvas) {
        float[] source = getSourceSize();
        if (!settings.isInEditMode() || source == null || imageRect == null || source[0] <= 0) {
            return;
        }
        StickerLayerSettings.ScaleContext context = settings.generateScaledContext(imageRect);
        float[] size = getShownSize(source, context);
        canvas.save();
        canvas.scale(scale, scale);
        canvas.translate(translationX, translationY);
        canvas.translate(context.getStickerX(), context.getStickerY());
        canvas.rotate(context.getStickerAngle());
        canvas.drawRect(-size[0] / 2, -size[1] / 2, size[0] / 2, size[1] / 2, uiPaint);
        canvas.restore();
    }

    @Override
    public void setImageRect(Rect displayRect) {
        this.imageRect = displayRect;
        postInvalidate();
    }
}
