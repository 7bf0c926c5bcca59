/*
 * Draws a frame bitmap over the editor stage and, when enabled, turns touch gestures into crop
 * transformations. The constructor looks up the StateHandler for the view's context, takes the
 * FrameSettings and CropSettings models from it and registers the view, so the annotated methods
 * receive state events. A size change or a frame-config event reloads the frame: the bitmap is
 * cleared, decoded again on a worker task at the stage size, and then the destination rect is
 * recomputed from the stage crop. Crop and image-rect events recompute only the destination rect.
 * Drawing applies the view's own scale and translation fields before drawing the bitmap.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.AnyThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util.ImageViewUtil;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.CropSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FrameSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FrameSettingsEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.OnStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.operator.FrameOperation;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ScaledMotionEventWrapper;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ThreadUtils;

public class FrameView extends View {

    private FrameSettings settings;
    private CropSettings cropSettings;
    /**
     * Volatile because the worker task in reloadFrame writes it while onDraw reads it on the UI
     * thread.
     */
    private volatile Bitmap frameBitmap;

    /**
     * setPadding stores into these fields without calling super, and the overridden getters return
     * them.
     */
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * Scale and translation are used both in onDraw and in the ScaledMotionEventWrapper, so
     * touches are mapped with the same values used for drawing.
     */
    private float scale = 1;

    private float translationX = 0;
    private float translationY = 0;

    private Rect stageRect = new Rect();
    private Rect imageRect = new Rect();
    private Rect frameRect = new Rect();
    /**
     * When there is no frame, this refers to the same Rect object as imageRect.
     */
    private Rect frameDestinationRect = new Rect();

    /**
     * Holds x, y and scale from startTransformation at the last gesture checkpoint; move handling
     * reads indices 0 to 2 relative to it.
     */
    private float[] startPoint;

    public FrameView( Context context ) {
        this ( context, null );
    }

    public FrameView( Context context, AttributeSet attrs ) {
        this ( context, attrs, 0 );
    }

    public FrameView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super ( context, attrs, defStyleAttr );
        setWillNotDraw ( false );
        // The view starts disabled, so touches go to the default View handling until
        // setEnabled(true) is called.
        setEnabled ( false );
        initStateHandler ();
    }

    public void setEnabled( boolean enabled ) {
        super.setEnabled ( enabled );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( !isEnabled () ) {
            return super.onTouchEvent ( event );
        }
        ScaledMotionEventWrapper eventWrapper = new ScaledMotionEventWrapper ( event, scale, translationX, translationY );
        CropSettings.ScaleContext context = cropSettings.generateScaledContext ( imageRect );

        // A finger lift commits the transformation, and a checkpoint starts a new baseline. Any
        // other event moves relative to that baseline.
        if ( eventWrapper.getActionMasked () == MotionEvent.ACTION_UP ) {
            context.saveTransformation ();
        } else if ( eventWrapper.isCheckpoint () ) {
            startPoint = context.startTransformation ();
        } else {
            ScaledMotionEventWrapper.TransformDiff transformDifference = eventWrapper.getTransformDifference ();
            // The target is the baseline minus the accumulated finger movement, and the scale is
            // divided by the pinch factor. For example, a baseline scale of 0.5 with a pinch
            // factor of 2 gives 0.25.
            float checkX = startPoint[0] - transformDifference.xDiff;
            float checkY = startPoint[1] - transformDifference.yDiff;
            float checkScale = startPoint[2] / transformDifference.scale;

            RectF bounds = context.setTransformations ( checkX, checkY, checkScale );

            // Shift the start point by the amount the transformation was clamped
            if ( bounds.left > checkX ) {
                // For example, if bounds.left is 10 and checkX is 4, the baseline moves by 6. A
                // later drag in the other direction then takes effect at once instead of first
                // working off the clamped overshoot.
                startPoint[0] += bounds.left - checkX;
            }
            if ( bounds.right < checkX ) {
                startPoint[0] += bounds.right - checkX;
            }
            if ( bounds.top > checkY ) {
                startPoint[1] += bounds.top - checkY;
            }
            if ( bounds.bottom < checkY ) {
                startPoint[1] += bounds.bottom - checkY;
            }
            // These scale limits adjust only the baseline, not the value already passed to
            // setTransformations. For example, a checkScale of 1.2 lowers startPoint[2] by 0.199.
            if ( checkScale > 1.001 ) {
                startPoint[2] += 1.001 - checkScale;
            }
            if ( checkScale < 0.09 ) {
                startPoint[2] += 0.09 - checkScale;
            }
        }

        // While enabled, every event is consumed, including ones that only commit or start a
        // baseline.
        return true;
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged ( w, h, oldw, oldh );
        // The frame is decoded at the stage size, so each resize starts a new decode.
        stageRect = new Rect ( 0, 0, w, h );
        reloadFrame ();
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationX( float translationX ) {
        this.translationX = translationX;
        // postInvalidate lets these setters be called from any thread.
        postInvalidate ();
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY( float translationY ) {
        this.translationY = translationY;
        postInvalidate ();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw ( canvas );
        // save and restore keep the scale and translation from reaching later drawing. Because the
        // translation comes after the scale, it is multiplied by it: with a scale of 2, a
        // translationX of 10 shifts the drawing by 20 pixels.
        canvas.save ();
        canvas.scale ( scale, scale );
        canvas.translate ( translationX, translationY );
        // The bitmap is null while a reload is pending and when no frame is configured.
        if ( frameBitmap != null ) {
            canvas.drawBitmap ( frameBitmap, frameRect, frameDestinationRect, null );
        }
        canvas.restore ();
    }

    @Override
    public void setPadding( int left, int top, int right, int bottom ) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        postInvalidate ();
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public void initStateHandler() {
        StateHandler handler = StateHandler.findInViewContext ( getContext () );
        settings = handler.getStateModel ( FrameSettings.class );
        cropSettings = handler.getStateModel ( CropSettings.class );
        // Registration is what routes state events to the @OnStateEvent methods below.
        handler.registerSettingsEventListener ( this );
    }

    @OnStateEvent( event = { 2, 3, 4 }, model = CropSettings.class )
    protected void onCropSettingsChanged() {
        invalidateFrameDestination ();
        postInvalidate ();
    }

    @AnyThread
    protected void invalidateFrameDestination() {
        AbstractConfig.FrameConfigInterface frameConfig = settings.getFrameConfig ();
        RectF stageCrop = cropSettings.calculateStageCrop ();
        // With no frame, the destination is the image rect itself.
        if ( frameConfig == null || frameConfig.isNonFrame () ) {
            frameDestinationRect = imageRect;
            return;
        }
        // The stage crop's size and the stage size are passed to the center-inside helper. The
        // rounded result is then handed to calculateOuterRect, which returns the rect the frame is
        // drawn into.
        RectF rectF = ImageViewUtil.getBitmapRectCenterInside ( stageCrop.width (), stageCrop.height (), stageRect.width (), stageRect.height () );
        frameDestinationRect = frameConfig.calculateOuterRect ( new Rect ( Math.round ( rectF.left ), Math.round ( rectF.top ), Math.round ( rectF.right ), Math.round ( rectF.bottom ) ) );
    }

    @OnStateEvent( event = EditorShowStateEvent.IMAGE_RECT, model = EditorShowState.class )
    protected void setImageRect( EditorShowState showState ) {
        this.imageRect = showState.getImageRect ();
        invalidateFrameDestination ();
        postInvalidate ();
    }

    @OnStateEvent( event = FrameSettingsEvent.FRAME_CONFIG, model = FrameSettings.class )
    protected void onSettingsChangeEvent() {
        reloadFrame ();
    }

    protected void reloadFrame() {
        // Clearing the bitmap first means onDraw draws nothing instead of the old frame during the
        // new decode.
        frameBitmap = null;
        // Invalidation is posted to the main thread because reloadFrame is also reached from size
        // and state callbacks.
        ThreadUtils.runOnMainThread ( new ThreadUtils.MainThreadRunnable() {
            @Override
            public void run() {
                invalidate ();
            }
        } );
        // Submitted under the worker-group name FrameLoad with normal priority.
        ThreadUtils.replaceTaskOnWorkerGroup ( "FrameLoad", ThreadUtils.PRIORITY.NORM_PRIORITY, new ThreadUtils.WorkerThreadRunnable() {
            @Override
            public void run() {
                AbstractConfig.FrameConfigInterface frameConfig = settings.getFrameConfig ();
                if ( frameConfig != null && !frameConfig.isNonFrame () ) {
                    // The frame is decoded at the current stage size, and its source rect covers
                    // the whole bitmap.
                    // The rect is set before the bitmap is published, so onDraw never pairs the new
                    // bitmap with the old rect.
                    Bitmap bitmap = FrameOperation.decodeFrame ( frameConfig, stageRect.width (), stageRect.height () );
                    frameRect = new Rect ( 0, 0, bitmap.getWidth (), bitmap.getHeight () );
                    frameBitmap = bitmap;
                } else {
                    frameBitmap = null;
                    // The source rect is reset to empty along with the bitmap.
                    frameRect.set ( 0, 0, 0, 0 );
                }
                // The destination is recomputed after the bitmap and source rect are set, so the
                // next draw uses rects that match the current frame config.
                invalidateFrameDestination ();
                postInvalidate ();
            }
        } );
    }

    public float getScale() {
        return scale;
    }

    /**
     * The new scale is used by the next draw and by touch mapping in onTouchEvent.
     */
    public void setScale( float scale ) {
        this.scale = scale;
        postInvalidate ();
    }
}
