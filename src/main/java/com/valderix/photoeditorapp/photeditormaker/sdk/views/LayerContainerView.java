/*
 * Keeps the editor's layer views as children of a RelativeLayout and in step with the layer list
 * held in a state model. On construction it registers with the StateHandler found in the view
 * context and adds the brush layer to that list. State events then pass the image rect to every
 * layer and rebuild the children when the list changes. Scale, translation and padding set here
 * are stored locally and forwarded to child layers; dispatchDraw uses them to paint a striped mask
 * over the padded margins. Touches are wrapped with scale and translation, then routed to the
 * brush layer in edit mode, to a clicked layer for selection, or to the selected layer.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.BrushLayerSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorShowStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.LayerListSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.LayerListSettingsEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.OnStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ScaledMotionEventWrapper;

import java.util.ArrayList;
import java.util.List;

public class LayerContainerView extends RelativeLayout {
    /**
     * Starts at half the heap ceiling and is only ever lowered, by takeStickerMemory; nothing
     * raises it again.
     */
    long maxStickerMemory = Runtime.getRuntime().maxMemory() / 2;
    private LayerListSettings settings;
    private BrushLayerSettings brushLayerSettings;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Stays null until the first IMAGE_RECT event, and addLayer passes it on as it is.
     */
    private Rect imageRect;
    /**
     * These shadow View's own scale and translation: the overridden getters and setters never call
     * super, so the container itself is not moved, and the values are forwarded to each layer
     * instead.
     */
    private float scale = 1;
    private float translationX = 0;
    private float translationY = 0;

    public LayerContainerView(final Context context) {
        this(context, null);
    }

    public LayerContainerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerContainerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // An offscreen hardware layer gives the SRC_IN mode of stripePaint this view's own pixels
        // to blend against.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        initStateHandler();
    }

    /**
     * Runs from the constructor and needs a StateHandler in the view context. It appends the brush
     * layer settings to the list, so the brush layer takes part in every refreshList pass.
     */
    public void initStateHandler() {
        StateHandler stateHandler = StateHandler.findInViewContext(getContext());
        settings = stateHandler.getStateModel(LayerListSettings.class);
        stateHandler.registerSettingsEventListener(this);

        brushLayerSettings = stateHandler.getStateModel(BrushLayerSettings.class);
        settings.addLayer(brushLayerSettings);
    }

    @OnStateEvent(model = EditorShowState.class, event = EditorShowStateEvent.IMAGE_RECT)
    protected void setImageRect(EditorShowState model) {
        // Kept so that layers added later by addLayer get the same rect; existing layers are
        // updated here.
        this.imageRect = model.getImageRect();
        for (LayerListSettings.Layer l : getLayers()) {
            l.setImageRect(this.imageRect);
        }

    }

    @OnStateEvent(model = LayerListSettings.class, event = LayerListSettingsEvent.LAYER_LIST)
    protected void refreshList() {
        // Layers still named in the list are struck off toRemove and the rest are removed at once.
        // Each listed layer is then brought to the front, or added at the end, in list order, so
        // the final child order equals list order. Example: children [A, B], list [B, C] gives A
        // removed, B to front, C added, so [B, C].
        List<LayerListSettings.LayerSettings> list = settings.getLayerSettingsList();
        ArrayList<LayerListSettings.Layer> viewList = getLayers();
        ArrayList<LayerListSettings.Layer> toRemove = new ArrayList<>(viewList);
        for (LayerListSettings.LayerSettings s : list) {
            LayerListSettings.Layer l = s.getOrCreateLayer(getContext());
            if (viewList.contains(l)) {
                toRemove.remove(l);
            }
        }
        for (LayerListSettings.Layer r : toRemove) {
            removeLayer(r);
        }
        for (LayerListSettings.LayerSettings s : list) {
            if (viewList.contains(s.getOrCreateLayer(getContext()))) {
                bringChildToFront(s.getOrCreateLayer(getContext()).getView(getContext()));
            } else {
                addLayer(s);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Calls the superclass removeView directly, so removal is immediate and skips this class's
     * fade-out override.
     */
    protected void removeLayer(LayerListSettings.Layer layer) {
        if (layer != null) {
            super.removeView(layer.getView(getContext()));
        }
    }

    protected void addLayer(LayerListSettings.LayerSettings layerSettings) {
        // A negative z-index means the settings are not in the list, so nothing is added. The
        // current scale and translation are applied before showing, so a layer added after zooming
        // matches the others.
        if (settings.getZIndexOf(layerSettings) >= 0) {
            LayerListSettings.Layer layer = layerSettings.getOrCreateLayer(getContext());
            layer.setImageRect(imageRect);

            final View view = layer.getView(getContext());
            if (view != null) {
                layer.setScale(scale);
                layer.setTranslationX(translationX);
                layer.setTranslationY(translationY);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(view, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(view, "scaleX", 0, 1),
                        ObjectAnimator.ofFloat(view, "scaleY", 0, 1)
                );
                // Added last, so it is topmost, with MATCH_PARENT so it covers the whole
                // container; the grow and fade-in animation starts once the view is attached.
                super.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                animatorSet.start();
            }
        }
    }

    public LayerListSettings.Layer getLayerAt(int i) {
        // An index out of range gives null from getChildAt, which fails instanceof, so null is
        // returned, as for a child that is not a layer.
        View view = super.getChildAt(i);
        if (view instanceof LayerListSettings.Layer) {
            return (LayerListSettings.Layer) view;
        }
        return null;
    }

    /**
     * Sums the allocated and requested bytes of all layers and counts the rest of totalMemory as
     * used by other data. Half of what is left below maxMemory becomes the budget, and
     * maxStickerMemory drops to it if smaller. Example: max 512, total 200, allocated 40 gives
     * free 352 and budget 176; requested 220 gives a factor of 0.8. Every other layer rescales its
     * cache by that factor, and the caller gets it for its own layer.
     */
    protected float takeStickerMemory(LayerListSettings.Layer layer) {
        long allocated = 0;
        long requested = 0;
        for (LayerListSettings.Layer l : getLayers()) {
            allocated += l.getAllocatedByteCount();
            requested += l.getRequestedByteCount();
        }

        long usedExcludingStickers = Runtime.getRuntime().totalMemory() - allocated;
        long freeMemoryExcludingStickers = Runtime.getRuntime().maxMemory() - usedExcludingStickers;
        long memoryBudget = freeMemoryExcludingStickers / 2;
        if (maxStickerMemory > memoryBudget) {
            maxStickerMemory = memoryBudget;
        }
        float factor = (float) (((double) maxStickerMemory) / requested);

        // clamp to [0, 1]; NaN becomes 0
        if (factor > 0) {
            if (!(factor < 1)) {
                factor = 1;
            }
        } else {
            factor = 0;
        }
        for (LayerListSettings.Layer l : getLayers()) {
            if (layer != l) {
                l.rescaleCache(factor);
            }
        }

        return factor;
    }

    /**
     * Shared by all instances. It draws diagonal dark stripes repeating every 32 pixels, with a
     * transparent band from 28/64 to 36/64 of each period. SRC_IN keeps stripes only where pixels
     * were already drawn.
     */
    static Paint stripePaint = new Paint();

    static {
        stripePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        stripePaint.setStyle(Paint.Style.FILL);
        stripePaint.setShader(new LinearGradient(
                0, 32, 32, 0,
                new int[]{0xff222222, 0xff222222, Color.TRANSPARENT, Color.TRANSPARENT, 0xff222222, 0xff222222},
                new float[]{
                        0f, 28f / 64f,
                        28f / 64f, 36f / 64f,
                        36f / 64f, 1.0f
                },
                Shader.TileMode.REPEAT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then the margin mask, then each layer's UI, so that UI sits above
        // the mask.
        super.dispatchDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // r is the area inside the padding. The four rectangles cover everything outside it and
        // overlap at the corners.
        Rect r = new Rect(paddingLeft, paddingTop, w - paddingRight, h - paddingBottom);

        canvas.save();
        // Translation is applied before scale, so x maps to (x + tx) * s; with tx 10 and s 2, x 0
        // lands at 20.
        Matrix matrix = new Matrix();
        matrix.postTranslate(translationX, translationY);
        matrix.postScale(scale, scale);
        canvas.concat(matrix);

        // Only the width is checked: padding wider than the canvas skips the mask, while a
        // negative height does not.
        if (r.width() > 0) {
            canvas.drawRect(0, 0, w, r.top, stripePaint);
            canvas.drawRect(0, 0, r.left, h, stripePaint);
            canvas.drawRect(0, r.bottom, w, h, stripePaint);
            canvas.drawRect(r.right, 0, w, h, stripePaint);
        }
        // Restored before onDrawUI, so layers get an untransformed canvas and apply their own
        // scale.
        canvas.restore();

        for (LayerListSettings.Layer layer : getLayers()) {
            layer.onDrawUI(canvas);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (LayerListSettings.Layer l : getLayers()) {
            l.setScale(scale);
        }
    }

    public ArrayList<LayerListSettings.Layer> getLayers() {
        // A fresh snapshot on each call, so callers may remove children while looping over it, as
        // refreshList does.
        ArrayList<LayerListSettings.Layer> arrayList = new ArrayList<>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof LayerListSettings.Layer) {
                arrayList.add((LayerListSettings.Layer) v);
            }
        }
        return arrayList;
    }

    @Override
    public void removeView(@NonNull final View view) {
        // Alpha and scale go from their current values to 0 over 500 ms. The view is detached only
        // in onAnimationEnd, so it stays a child, and stays in getLayers, until then.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0),
                ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 0),
                ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 0)
        );
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                LayerContainerView.super.removeView(view);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        });
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    public void enableSelectableMode(boolean enable) {
        // The enabled flag is what onTouchEvent checks before selecting or forwarding to layers.
        setEnabled(enable);
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        ScaledMotionEventWrapper src = new ScaledMotionEventWrapper(event, scale, translationX, translationY);
        // In brush edit mode the brush layer takes every event, whatever is enabled or selected.
        if (brushLayerSettings.isInEditMode()) {
            brushLayerSettings.getOrCreateLayer(getContext()).handleOnTouchEvent(src);
            return true;
        } else if (isEnabled()) {
            LayerListSettings.LayerSettings selected = settings.getSelected();
            if (src.hasClicked()) {
                List<LayerListSettings.LayerSettings> layerList = settings.getLayerSettingsList();
                // Searched from the last entry, the topmost child, down, so the front layer wins
                // when layers overlap. If none responds, the selection stays unchanged.
                for (int i = layerList.size() - 1; i >= 0; i--) {
                    LayerListSettings.LayerSettings ls = layerList.get(i);
                    if (ls.getOrCreateLayer(getContext()).doRespondOnClickEvent(src)) {
                        settings.setSelected(ls);
                        break;
                    }
                }

            } else {
                // Non-click events such as drags go only to the layer selected before this event;
                // with no selection they are consumed and dropped.
                LayerListSettings.Layer selectedLayer = (selected != null) ? selected.getOrCreateLayer(getContext()) : null;
                if (selectedLayer != null) {
                    selectedLayer.handleOnTouchEvent(src);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public float getTranslationX() {
        return translationX;
    }

    @Override
    public void setTranslationX(float translationX) {
        this.translationX = translationX;
        for (LayerListSettings.Layer l : getLayers()) {
            l.setTranslationX(translationX);
        }
    }

    @Override
    public float getTranslationY() {
        return translationY;
    }

    @Override
    public void setTranslationY(float translationY) {
        this.translationY = translationY;
        for (LayerListSettings.Layer l : getLayers()) {
            l.setTranslationY(translationY);
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        for (LayerListSettings.Layer l : getLayers()) {
            if (l instanceof PaintLayer)
                ((PaintLayer) l).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        invalidate();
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

    /**
     * These overloads are final pass-throughs, so subclasses cannot change them; they skip the
     * image rect, scale, translation and animation that addLayer applies.
     */
    @Override
    @Deprecated
    public final void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    @Deprecated
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    @Deprecated
    public final void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    @Deprecated
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    @Deprecated
    public final void addView(View child) {
        super.addView(child);
    }

}
