/*
 * Models one sticker layer: its position, size and angle on the image, its mirroring, color filter
 * and sticker config, with an Event fired on each change. Position and radius are stored as
 * BigDecimal fractions of the image, not as pixels, and ScaleContext converts them to and from
 * pixel values for a given rectangle. The radius is clamped when read, not when written. The view
 * is created lazily and held only weakly, and the editor tool that is chosen depends on whether
 * the config is a text sticker.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.TextStickerConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.AbstractEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.StickerEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.TextEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.views.StickerView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;

public class StickerLayerSettings extends Settings<StickerLayerSettings.Event> implements LayerListSettings.LayerSettings {
    /**
     * Bounds applied by getStickerRadius, as fractions of the longer side of the image rectangle.
     */
    private static final BigDecimal MIN_STICKER_SCALING = new BigDecimal("0.05");
    private static final BigDecimal MAX_STICKER_SCALING = new BigDecimal("1.5");

    /**
     * Seven-digit precision for the pixel-to-fraction divisions; without a MathContext, a quotient
     * that does not terminate, such as 1/3, would make divide throw ArithmeticException.
     */
    private static final MathContext MATH_CONTEXT = MathContext.DECIMAL32;

    /**
     * Held weakly so the model does not keep its StickerView alive; once the view is collected,
     * getOrCreateLayer builds a new one.
     */
    private WeakReference<LayerListSettings.Layer> layerWeakReference;


    @RevertibleField
    private float stickerAngle = 0;
    /**
     * The default places the sticker's centre in the middle of the image.
     */
    @RevertibleField
    private BigDecimal stickerX = new BigDecimal("0.5");
    @RevertibleField
    private BigDecimal stickerY = new BigDecimal("0.5");
    @RevertibleField
    private BigDecimal stickerRadius = new BigDecimal("0.75");
    @RevertibleField
    private boolean horizontalMirrored = false;
    @RevertibleField
    private ColorFilter colorFilter = null;
    @RevertibleField
    private AbstractConfig.StickerConfigInterface stickerConfig;

    /**
     * Neither revertible nor parceled, so a restored instance always starts outside edit mode.
     */
    private boolean inEditMode = false;

    public boolean isHorizontalMirrored() {
        return horizontalMirrored;
    }

    public StickerLayerSettings flipVertical() {
        // A vertical flip is done as a half turn plus a horizontal mirror; an angle of 270 becomes
        // 450 % 360 = 90. Java's % keeps the sign, so -300 becomes -120.
        stickerAngle = (stickerAngle + 180) % 360;
        horizontalMirrored = !isHorizontalMirrored();
        notifyPropertyChanged(Event.FLIP_VERTICAL);
        notifyPropertyChanged(Event.PLACEMENT_INVALID);
        return this;
    }

    public StickerLayerSettings flipHorizontal() {
        horizontalMirrored = !isHorizontalMirrored();
        notifyPropertyChanged(Event.FLIP_HORIZONTAL);
        notifyPropertyChanged(Event.PLACEMENT_INVALID);
        return this;
    }

    public BigDecimal getStickerX() {
        return stickerX;
    }


    public BigDecimal getStickerY() {
        return stickerY;
    }

    public BigDecimal getStickerRadius() {
        // Clamped on each read: a stored 2.0 reads as 1.5 and 0.01 reads as 0.05, while the stored
        // value stays as it was set.
        return stickerRadius
                .max(MIN_STICKER_SCALING)
                .min(MAX_STICKER_SCALING);
    }


    public float getStickerAngle() {
        return stickerAngle;
    }

    public StickerLayerSettings(AbstractConfig.StickerConfigInterface stickerConfig) {
        super(Event.class);
        this.stickerConfig = stickerConfig;
    }

    /**
     * Fires no event, unlike setStickerPosition.
     */
    public StickerLayerSettings setStickerAngle(float stickerAngle) {
        this.stickerAngle = stickerAngle;
        return this;
    }

    public StickerLayerSettings setStickerPosition(BigDecimal stickerX, BigDecimal stickerY, float stickerAngle, BigDecimal stickerRadius) {
        this.stickerX = stickerX;
        this.stickerY = stickerY;
        this.stickerAngle = stickerAngle;
        this.stickerRadius = stickerRadius;

        notifyPropertyChanged(Event.POSITION);
        notifyPropertyChanged(Event.PLACEMENT_INVALID);
        return this;
    }

    /**
     * Pixel view of the sticker for one rectangle, reading and writing the enclosing settings
     * directly.
     */
    public class ScaleContext {
        private final Rect rect;

        public ScaleContext(Rect rect) {
            this.rect = rect;
        }

        public float getStickerX() {
            // Converts the fraction to pixels: with left 100, width 800 and stickerX 0.5, this
            // gives 0.5 * 800 + 100 = 500.
            return StickerLayerSettings.this.stickerX
                    .multiply(new BigDecimal(rect.width()))
                    .add(new BigDecimal(rect.left))
                    .floatValue();
        }

        public float getStickerY() {
            return StickerLayerSettings.this.stickerY
                    .multiply(new BigDecimal(rect.height()))
                    .add(new BigDecimal(rect.top))
                    .floatValue();
        }

        public float getStickerRadius() {
            // Scales the clamped radius by the longer side, so in an 800 by 600 rectangle a radius
            // of 0.75 gives 600 pixels.
            return StickerLayerSettings.this.getStickerRadius()
                    .multiply(new BigDecimal(Math.max(rect.width(), rect.height())))
                    .floatValue();
        }

        public float getStickerAngle() {
            return StickerLayerSettings.this.getStickerAngle();
        }

        /**
         * Inverse of the getters: an x of 500 with left 100 and width 800 gives (500 - 100) / 800
         * = 0.5. The rectangle must have a non-zero width and height, or the division throws
         * ArithmeticException. A radius outside the clamp range is stored as it is and only
         * clamped when read back.
         */
        public void setStickerPosition(float stickerX, float stickerY, float stickerAngle, float stickerRadius) {
            BigDecimal x = new BigDecimal(stickerX)
                    .subtract(new BigDecimal(rect.left))
                    .divide(new BigDecimal(rect.width()), MATH_CONTEXT);
            BigDecimal y = new BigDecimal(stickerY)
                    .subtract(new BigDecimal(rect.top))
                    .divide(new BigDecimal(rect.height()), MATH_CONTEXT);
            BigDecimal radius = new BigDecimal(stickerRadius)
                    .divide(new BigDecimal(Math.max(rect.width(), rect.height())), MATH_CONTEXT);
            // Goes through the outer setter so that POSITION and PLACEMENT_INVALID each fire once
            // per update.
            StickerLayerSettings.this.setStickerPosition(x, y, stickerAngle, radius);
        }

        public boolean isHorizontalMirrored() {
            return StickerLayerSettings.this.isHorizontalMirrored();
        }
    }

    public ScaleContext generateScaledContext(Rect canvasRect) {
        return new ScaleContext(canvasRect);
    }

    public AbstractConfig.StickerConfigInterface getStickerConfig() {
        return stickerConfig;
    }

    public StickerLayerSettings setStickerConfig(AbstractConfig.StickerConfigInterface stickerConfig) {
        this.stickerConfig = stickerConfig;
        notifyPropertyChanged(Event.CONFIG);
        return this;
    }

    @NonNull
    @Override
    public LayerListSettings.Layer getOrCreateLayer(@NonNull Context context) {
        LayerListSettings.Layer layer = null;
        // Reuses the existing view while it is still reachable; a null reference or a collected
        // view leads to a new StickerView bound to this settings object.
        if (layerWeakReference != null) {
            layer = layerWeakReference.get();
        }
        if (null == layer) {
            layer = new StickerView(context, this);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public LayerListSettings.Layer getLayer() {
        // Null before any view has been created and after the last one has been collected.
        return layerWeakReference != null ? layerWeakReference.get() : null;
    }

    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        // Text stickers open the text tool; every other config opens the sticker tool.
        if (getStickerConfig() instanceof TextStickerConfig) {
            return TextEditorTool.Options.class;
        }
        return StickerEditorTool.Options.class;
    }

    @Override
    public void setIsInEditMode(boolean selected) {
        // Fires EDIT_MODE even when the value is unchanged; LayerListSettings.setSelected calls
        // this only when the selection really changes.
        inEditMode = selected;
        notifyPropertyChanged(Event.EDIT_MODE);
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    public StickerLayerSettings setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        notifyPropertyChanged(Event.COLOR_FILTER);
        return this;
    }

    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @StateEvents
    public enum Event {
        STATE_REVERTED, STATE_INVALID, CONFIG, POSITION, EDIT_MODE, COLOR_FILTER, FLIP_VERTICAL, FLIP_HORIZONTAL, PLACEMENT_INVALID
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor. The color filter and the view reference are
        // not written, so a restored instance has no filter and builds its view anew.
        dest.writeFloat(this.stickerAngle);
        dest.writeSerializable(this.stickerX);
        dest.writeSerializable(this.stickerY);
        dest.writeSerializable(this.stickerRadius);
        dest.writeByte(this.horizontalMirrored ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.stickerConfig, flags);
    }

    protected StickerLayerSettings(Parcel in) {
        super(in);
        this.stickerAngle = in.readFloat();
        this.stickerX = (BigDecimal) in.readSerializable();
        this.stickerY = (BigDecimal) in.readSerializable();
        this.stickerRadius = (BigDecimal) in.readSerializable();
        this.horizontalMirrored = in.readByte() != 0;
        this.stickerConfig = in.readParcelable(AbstractConfig.StickerConfigInterface.class.getClassLoader());
        this.inEditMode = false;
    }

    public static final Parcelable.Creator<StickerLayerSettings> CREATOR = new Parcelable.Creator<StickerLayerSettings>() {
        @Override
        public StickerLayerSettings createFromParcel(Parcel source) {
            return new StickerLayerSettings(source);
        }

        @Override
        public StickerLayerSettings[] newArray(int size) {
            return new StickerLayerSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
