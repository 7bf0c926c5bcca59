package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.AbstractEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.views.PaintLayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The brush layer: the strokes painted on the image, each with its colour, its size as a fraction
 * of the image rect's longer side, and its points as fractions of the image rect's width and
 * height. While in edit mode the layer container sends every touch to its PaintLayer.
 */
public class BrushLayerSettings extends Settings<BrushLayerSettings.Event> implements LayerListSettings.LayerSettings {

    /**
     * Held weakly so the view can be collected. getOrCreateLayer rebuilds it when needed.
     */
    private WeakReference<LayerListSettings.Layer> layerWeakReference;

    @ColorInt
    @RevertibleField
    private int brushColor = Color.WHITE;
    @RevertibleField
    private float brushSize = 0.02f;
    /**
     * A new list for each stroke, so a saved state keeps the strokes it had.
     */
    @RevertibleField
    private ArrayList<Stroke> strokes = new ArrayList<>();

    /**
     * Neither revertible nor parcelled, so a restored instance starts out of edit mode.
     */
    private boolean inEditMode = false;

    public BrushLayerSettings() {
        super(Event.class);
    }

    /**
     * @return the strokes painted, oldest first
     */
    public List<Stroke> getStrokes() {
        return strokes;
    }

    /**
     * Starts a stroke in the current colour and size at x, y (fractions of the image rect).
     */
    public BrushLayerSettings startStroke(float x, float y) {
        ArrayList<Stroke> list = new ArrayList<>(strokes);
        list.add(new Stroke(brushColor, brushSize));
        strokes = list;
        return addStrokePoint(x, y);
    }

    /**
     * Continues the last stroke to x, y (fractions of the image rect).
     */
    public BrushLayerSettings addStrokePoint(float x, float y) {
        strokes.get(strokes.size() - 1).points.add(new PointF(x, y));
        notifyPropertyChanged(Event.STROKES);
        return this;
    }

    @NonNull
    @Override
    public LayerListSettings.Layer getOrCreateLayer(@NonNull Context context) {
        LayerListSettings.Layer layer = null;
        if (layerWeakReference != null) {
            layer = layerWeakReference.get();
        }
        if (null == layer) {
            layer = new PaintLayer(context, this);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public LayerListSettings.Layer getLayer() {
        return layerWeakReference != null ? layerWeakReference.get() : null;
    }

    /**
     * The brush has no tool of its own, so selecting it opens none.
     */
    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        return null;
    }

    @Override
    public void setIsInEditMode(boolean selected) {
        inEditMode = selected;
        notifyPropertyChanged(Event.EDIT_MODE);
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * One stroke: colour, size (a fraction of the image rect's longer side) and points (fractions
     * of the image rect's width and height).
     */
    public static class Stroke implements Parcelable {
        @ColorInt
        public final int color;
        public final float size;
        public final ArrayList<PointF> points;

        Stroke(@ColorInt int color, float size) {
            this.color = color;
            this.size = size;
            this.points = new ArrayList<>();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.color);
            dest.writeFloat(this.size);
            dest.writeTypedList(this.points);
        }

        protected Stroke(Parcel in) {
            this.color = in.readInt();
            this.size = in.readFloat();
            this.points = in.createTypedArrayList(PointF.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Stroke> CREATOR = new Parcelable.Creator<Stroke>() {
            @Override
            public Stroke createFromParcel(Parcel source) {
                return new Stroke(source);
            }

            @Override
            public Stroke[] newArray(int size) {
                return new Stroke[size];
            }
        };
    }

    /**
     * The write order must match the reads in the Parcel constructor: colour, size, strokes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.brushColor);
        dest.writeFloat(this.brushSize);
        dest.writeTypedList(this.strokes);
    }

    protected BrushLayerSettings(Parcel in) {
        super(in);
        this.brushColor = in.readInt();
        this.brushSize = in.readFloat();
        this.strokes = in.createTypedArrayList(Stroke.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BrushLayerSettings> CREATOR = new Parcelable.Creator<BrushLayerSettings>() {
        @Override
        public BrushLayerSettings createFromParcel(Parcel source) {
            return new BrushLayerSettings(source);
        }

        @Override
        public BrushLayerSettings[] newArray(int size) {
            return new BrushLayerSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        STATE_REVERTED, STATE_INVALID, EDIT_MODE, STROKES
    }
}
