package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.WorkerThread;
import android.util.AttributeSet;
import android.view.View;

import com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util.ImageViewUtil;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.CropSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorLoadSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorSaveSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FrameSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.LayerListSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.ProgressState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.FrameOperation;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.LoadOperation;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.Operator;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.OrientationOperation;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.FramesJpeg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the image rendered by the preview operator (load and orientation) centre-inside, and
 * exports the image rendered by an export operator, with the layers and the frame drawn over it as
 * the editor shows them, as a JPEG file.
 */
public class EditorPreview extends View {

    /**
     * Rows of the image handed to the JPEG encoder at once.
     */
    private static final int EXPORT_STRIP_HEIGHT = 64;

    private final StateHandler stateHandler;
    private final Operator previewOperator;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap previewBitmap;

    public EditorPreview(Context context) {
        this(context, null);
    }

    public EditorPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stateHandler = StateHandler.findInViewContext(context);
        previewOperator = createOperator(true);
    }

    private Operator createOperator(boolean isPreview) {
        Operator operator = new Operator(stateHandler, isPreview);
        operator.bindOperation(new LoadOperation(), new OrientationOperation());
        return operator;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stateHandler.getStateModel(EditorShowState.class).setPreviewSize(w, h);
    }

    /**
     * Renders the preview again on the worker thread and draws it when it is ready.
     */
    public void invalidatePreview() {
        previewOperator.renderResult(new Operator.Callback() {
            @Override
            public void onOperatorResult(Operator operator, ChunkModelInterface.SourceRequestAnswer result) {
                previewBitmap = result != null ? result.getAsBitmap() : null;
                postInvalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = previewBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, ImageViewUtil.getBitmapRectCenterInside(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight()), bitmapPaint);
        }
    }

    /**
     * Renders the full image on the worker thread, draws the layers and the frame over it, writes it
     * as a JPEG to the output path of {@link EditorSaveSettings} at its quality and then calls the
     * callback (on the worker thread).
     *
     * @param callback told the source path, the output path and the save policy
     */
    public void saveFinalImage(final OnImageReadyCallback callback) {
        final ProgressState progressState = stateHandler.getStateModel(ProgressState.class);
        // Level 0 has two steps: rendering the image and writing it.
        progressState.setExportProgress(0, 0, 2);
        createOperator(false).renderResult(new Operator.Callback() {
            @Override
            public void onOperatorResult(Operator operator, ChunkModelInterface.SourceRequestAnswer result) {
                operator.release();
                progressState.setExportProgress(0, 1, 2);
                EditorSaveSettings saveSettings = stateHandler.getStateModel(EditorSaveSettings.class);
                String outputPath = saveSettings.generateOutputFilePath();
                Bitmap picture = result.getAsBitmap();
                picture = picture.isMutable() ? picture : picture.copy(Bitmap.Config.ARGB_8888, true);
                drawOverlays(new Canvas(picture), picture.getWidth(), picture.getHeight());
                try {
                    writeJpeg(picture, new File(outputPath), saveSettings.getJpegQuality(), progressState);
                } catch (IOException e) {
                    throw new RuntimeException("Export to \"" + outputPath + "\" failed", e);
                }
                progressState.setExportProgress(0, 2, 2);
                String sourcePath = stateHandler.getStateModel(EditorLoadSettings.class).getImageSourcePath();
                callback.onImageReadyCallback(sourcePath, outputPath, saveSettings.getSavePolicy());
            }
        });
    }

    /**
     * Draws the layers, in list order, and then the frame over the picture where the editor shows
     * them over it: their rects on the screen are mapped from the rect this view shows the picture
     * in to the picture.
     */
    @WorkerThread
    private void drawOverlays(Canvas canvas, int width, int height) {
        Matrix toPicture = new Matrix();
        toPicture.setRectToRect(new RectF(ImageViewUtil.getBitmapRectCenterInside(width, height, getWidth(), getHeight())),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
        Rect imageRect = stateHandler.getStateModel(EditorShowState.class).getImageRect();
        for (LayerListSettings.LayerSettings layer : stateHandler.getStateModel(LayerListSettings.class).getLayerSettingsList()) {
            layer.getOrCreateLayer(getContext()).drawLayerScaledToCanvas(canvas, imageRect, mapRect(toPicture, new RectF(imageRect)));
        }
        AbstractConfig.FrameConfigInterface frameConfig = stateHandler.getStateModel(FrameSettings.class).getFrameConfig();
        if (frameConfig != null && !frameConfig.isNonFrame()) {
            // As FrameView places it: around the crop fitted centre-inside the stage.
            RectF crop = stateHandler.getStateModel(CropSettings.class).calculateStageCrop();
            Rect shownCrop = new Rect();
            ImageViewUtil.getBitmapRectCenterInside(crop.width(), crop.height(), getWidth(), getHeight()).round(shownCrop);
            Rect frameRect = mapRect(toPicture, new RectF(frameConfig.calculateOuterRect(shownCrop)));
            canvas.drawBitmap(FrameOperation.decodeFrame(frameConfig, frameRect.width(), frameRect.height()), null, frameRect, bitmapPaint);
        }
    }

    private static Rect mapRect(Matrix matrix, RectF rect) {
        matrix.mapRect(rect);
        Rect result = new Rect();
        rect.round(result);
        return result;
    }

    @WorkerThread
    private static void writeJpeg(Bitmap bitmap, File file, int quality, ProgressState progressState) throws IOException {
        file.getParentFile().mkdirs();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int strips = (height + EXPORT_STRIP_HEIGHT - 1) / EXPORT_STRIP_HEIGHT;
        try (OutputStream stream = new FileOutputStream(file)) {
            FramesJpeg jpeg = new FramesJpeg(width, height, EXPORT_STRIP_HEIGHT, quality, stream);
            for (int strip = 0; strip < strips; strip++) {
                int top = strip * EXPORT_STRIP_HEIGHT;
                jpeg.compressBitmapChunk(Bitmap.createBitmap(bitmap, 0, top, width, Math.min(EXPORT_STRIP_HEIGHT, height - top)));
                progressState.setExportProgress(1, strip + 1, strips);
            }
            jpeg.writeFileEnd();
        }
    }

    /**
     * Told when an exported image has been written.
     */
    public interface OnImageReadyCallback {
        /**
         * @param path               the path of the source image
         * @param resultPath         the path the result has been written to
         * @param preferedSavePolicy the save policy to apply
         */
        void onImageReadyCallback(String path, String resultPath, EditorSaveSettings.SavePolicy preferedSavePolicy);
    }
}
