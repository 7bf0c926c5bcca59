package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

/**
 * The crop of the image: its centre as fractions of the image width and height, and its size as
 * a fraction of the image (the crop keeps the image aspect). The defaults, centre 0.5, 0.5 and
 * scale 1, are the whole image.
 */
public class CropSettings extends Settings<CropSettings.Event> {
    /**
     * The crop scale is kept within these bounds: at least 9% of the image, at most all of it.
     */
    public static final float MIN_SCALE = 0.09f;
    public static final float MAX_SCALE = 1f;

    @Settings.RevertibleField
    private float cropX = 0.5f;
    @Settings.RevertibleField
    private float cropY = 0.5f;
    @Settings.RevertibleField
    private float cropScale = 1f;

    public CropSettings() {
        super(Event.class);
    }

    /**
     * Read order must match writeToParcel: x, y, scale.
     */
    protected CropSettings(Parcel in) {
        super(in);
        this.cropX = in.readFloat();
        this.cropY = in.readFloat();
        this.cropScale = in.readFloat();
    }

    public ScaleContext generateScaledContext(Rect imageRect) {
        return new ScaleContext(imageRect);
    }

    /**
     * @return the crop in pixels of the image source, read from EditorLoadSettings; the whole
     * source while uncropped
     */
    public RectF calculateStageCrop() {
        EditorLoadSettings loadSettings = getSettingsModel(EditorLoadSettings.class);
        float width = loadSettings.getImageSourceWidth();
        float height = loadSettings.getImageSourceHeight();
        float halfWidth = width * cropScale / 2;
        float halfHeight = height * cropScale / 2;
        return new RectF(width * cropX - halfWidth, height * cropY - halfHeight,
                width * cropX + halfWidth, height * cropY + halfHeight);
    }

    /**
     * Converts the transformation to and from pixels of one rect that shows the image. The rect
     * needs a nonzero width and height.
     */
    public class ScaleContext {
        private final Rect rect;

        public ScaleContext(Rect rect) {
            this.rect = rect;
        }

        /**
         * @return the current crop centre x and y in pixels of the rect, and the crop scale
         */
        public float[] startTransformation() {
            return new float[]{rect.left + cropX * rect.width(), rect.top + cropY * rect.height(), cropScale};
        }

        /**
         * Sets the crop; the scale is held within MIN_SCALE..MAX_SCALE and the centre within the
         * returned rect, so the crop stays inside the image. For a 100x100 rect at 0,0 and scale
         * 0.5, the centre may lie in 25,25,75,75.
         *
         * @return the rect, in pixels of the rect, in which the centre may lie at the held scale
         */
        public RectF setTransformations(float x, float y, float scale) {
            float heldScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            float halfWidth = rect.width() * heldScale / 2;
            float halfHeight = rect.height() * heldScale / 2;
            RectF bounds = new RectF(rect.left + halfWidth, rect.top + halfHeight,
                    rect.right - halfWidth, rect.bottom - halfHeight);
            float heldX = Math.max(bounds.left, Math.min(bounds.right, x));
            float heldY = Math.max(bounds.top, Math.min(bounds.bottom, y));
            setTransformation((heldX - rect.left) / rect.width(), (heldY - rect.top) / rect.height(), heldScale);
            return bounds;
        }

        /**
         * Marks the end of a gesture: the transformation set last is the one kept.
         */
        public void saveTransformation() {
            notifyPropertyChanged(Event.TRANSFORMATION_SAVED);
        }
    }

    /**
     * Fires POSITION when the centre changed and SCALE when the scale changed.
     */
    private void setTransformation(float x, float y, float scale) {
        boolean moved = x != cropX || y != cropY;
        boolean scaled = scale != cropScale;
        cropX = x;
        cropY = y;
        cropScale = scale;
        if (moved) {
            notifyPropertyChanged(Event.POSITION);
        }
        if (scaled) {
            notifyPropertyChanged(Event.SCALE);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.cropX);
        dest.writeFloat(this.cropY);
        dest.writeFloat(this.cropScale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CropSettings> CREATOR = new Parcelable.Creator<CropSettings>() {
        @Override
        public CropSettings createFromParcel(Parcel source) {
            return new CropSettings(source);
        }

        @Override
        public CropSettings[] newArray(int size) {
            return new CropSettings[size];
        }
    };

    /**
     * POSITION, SCALE and TRANSFORMATION_SAVED are events 2 to 4, which FrameView listens to.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        POSITION,
        SCALE,
        TRANSFORMATION_SAVED
    }
}
