/*
 * Stores a focus effect: its centre, radius and angle, plus an intensity and a mode. The centre
 * and radius are kept as BigDecimal fractions of the image rect, not as pixels. ScaleContext turns
 * those fractions into pixel values for a given rect and turns pixel input back into fractions.
 * Setters fire Events through the Settings base class, and all fields travel through a Parcel in a
 * fixed order.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.FocusEditorTool;

import java.math.BigDecimal;
import java.math.MathContext;

public class FocusSettings extends Settings<FocusSettings.Event> {
    /**
     * Lower limit applied when reading the radius. The stored value itself is never raised.
     */
    private static final BigDecimal MIN_FOCUS_RADIUS = new BigDecimal("0.05");
    /**
     * Seven significant digits. A context is required because BigDecimal.divide without one throws
     * on endless results such as 1/3.
     */
    private static final MathContext MATH_CONTEXT = MathContext.DECIMAL32;

    @Settings.RevertibleField
    private float focusAngle = 0;

    /**
     * Fraction of the rect width measured from its left edge; 0.5 is the centre.
     */
    @Settings.RevertibleField
    private BigDecimal focusX = new BigDecimal("0.5");

    @Settings.RevertibleField
    private BigDecimal focusY = new BigDecimal("0.5");

    /**
     * Fraction of the rect's shorter side.
     */
    @Settings.RevertibleField
    private BigDecimal focusRadius = new BigDecimal("0.5");

    @Settings.RevertibleField
    private float focusIntensity = 0.5f;

    @Settings.RevertibleField
    private FocusEditorTool.MODE focusMode = FocusEditorTool.MODE.NO_FOCUS;

    public FocusSettings() {
        super(Event.class);
    }

    protected FocusSettings(Parcel in) {
        super(in);
        this.focusAngle = in.readFloat();
        // BigDecimal is not Parcelable, so the three decimals travel as Serializable objects.
        this.focusX = (BigDecimal)in.readSerializable();
        this.focusY = (BigDecimal)in.readSerializable();
        this.focusRadius = (BigDecimal)in.readSerializable();
        this.focusIntensity = in.readFloat();
        int tmpFocusMode = in.readInt();
        // -1 marks a null mode. Any other value indexes FocusEditorTool.MODE by ordinal.
        this.focusMode = tmpFocusMode == -1 ? null : FocusEditorTool.MODE.values()[tmpFocusMode];
    }

    public float getFocusIntensity() {
        return focusIntensity;
    }

    public BigDecimal getFocusX() {
        return focusX;
    }

    public BigDecimal getFocusY() {
        return focusY;
    }

    public float getFocusAngle() {
        return focusAngle;
    }

    /**
     * A stored radius of 0.01 is returned as 0.05, and 0.3 stays 0.3.
     */
    public BigDecimal getFocusRadius() {
        return focusRadius.max(MIN_FOCUS_RADIUS);
    }

    /**
     * Values are stored without range checks, so a centre outside 0 to 1 is kept as given.
     */
    public FocusSettings setFocusPosition(BigDecimal x, BigDecimal y, float currentAngle, BigDecimal radius) {
        this.focusX = x;
        this.focusY = y;
        this.focusAngle = currentAngle;
        this.focusRadius = radius;
        notifyPropertyChanged(Event.POSITION);
        return this;
    }

    public ScaleContext generateScaledContext(Rect bitmapRect) {
        return new ScaleContext(bitmapRect);
    }

    /**
     * Inner class: it reads the outer fields live, so its getters always reflect the latest
     * position and not a copy.
     */
    public class ScaleContext {
        private final Rect rect;

        public ScaleContext(Rect rect) {
            this.rect = rect;
        }

        public float getFocusX() {
            // With rect left 100, width 800 and focusX 0.5, the result is 0.5 × 800 + 100 = 500.
            return focusX.multiply(new BigDecimal(rect.width())).add(new BigDecimal(rect.left)).floatValue();
        }

        public float getFocusY() {
            return focusY.multiply(new BigDecimal(rect.height())).add(new BigDecimal(rect.top)).floatValue();
        }

        public float getFocusRadius() {
            // Uses the floored radius. With 0.5 and a rect of 800 by 600, it gives 0.5 × 600 = 300
            // pixels.
            return FocusSettings.this.getFocusRadius().multiply(new BigDecimal(Math.min(rect.width(), rect.height()))).floatValue();
        }

        public void setFocusPosition(float x, float y, float currentAngle, float radius) {
            // Inverse of the getters: x = 500 in a rect with left 100 and width 800 gives (500 -
            // 100) / 800 = 0.5. A rect with zero width or height makes the division throw an
            // ArithmeticException.
            BigDecimal relativeX = new BigDecimal(x).subtract(new BigDecimal(rect.left)).divide(new BigDecimal(rect.width()), MATH_CONTEXT);
            BigDecimal relativeY = new BigDecimal(y).subtract(new BigDecimal(rect.top)).divide(new BigDecimal(rect.height()), MATH_CONTEXT);
            // Radius 300 over a shorter side of 600 gives 0.5. The 0.05 floor is applied only on
            // reading, not here.
            BigDecimal relativeRadius = new BigDecimal(radius).divide(new BigDecimal(Math.min(rect.width(), rect.height())), MATH_CONTEXT);
            FocusSettings.this.setFocusPosition(relativeX, relativeY, currentAngle, relativeRadius);
        }

        public float getFocusAngle() {
            return FocusSettings.this.getFocusAngle();
        }
    }

    /**
     * No clamping, unlike FilterSettings.setIntensity.
     */
    public FocusSettings setIntensity(float intensity) {
        this.focusIntensity = intensity;
        notifyPropertyChanged(Event.INTENSITY);
        return this;
    }

    public FocusEditorTool.MODE getFocusMode() {
        return focusMode;
    }

    public FocusSettings setFocusMode(FocusEditorTool.MODE focusMode) {
        this.focusMode = focusMode;
        notifyPropertyChanged(Event.MODE);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.focusAngle);
        // The write order must match the Parcel constructor: angle, x, y, radius, intensity, then
        // mode.
        dest.writeSerializable(this.focusX);
        dest.writeSerializable(this.focusY);
        dest.writeSerializable(this.focusRadius);
        dest.writeFloat(this.focusIntensity);
        dest.writeInt(this.focusMode == null ? -1 : this.focusMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FocusSettings> CREATOR = new Parcelable.Creator<FocusSettings>() {
        @Override
        public FocusSettings createFromParcel(Parcel source) {
            return new FocusSettings(source);
        }

        @Override
        public FocusSettings[] newArray(int size) {
            return new FocusSettings[size];
        }
    };

    /**
     * FocusSettingsEvent mirrors these ordinals: MODE is 2, POSITION is 3 and INTENSITY is 4.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        MODE,
        POSITION,
        INTENSITY
    }
}
