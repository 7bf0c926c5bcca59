/*
 * Holds the image's rotation in whole degrees and its vertical and horizontal flips, firing an
 * Event on every change. setRotation normalizes any input into the range 0 to 359. The
 * quarter-turn helpers go through it, so each fires ROTATION first and then its own direction
 * event. The state is written to and read from a Parcel in a fixed order.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

public class OrientationSettings extends Settings<OrientationSettings.Event> {
    @RevertibleField
    private int imageRotation = 0;
    @RevertibleField
    private boolean imageFlipVertical = false;
    @RevertibleField
    private boolean imageFlipHorizontal = false;

    public OrientationSettings() {
        super(Event.class);
    }

    public boolean isHorizontalFlipped() {
        return imageFlipHorizontal;
    }

    public OrientationSettings setHorizontalFlipped(boolean imageFlipHorizontal) {
        this.imageFlipHorizontal = imageFlipHorizontal;
        notifyPropertyChanged(Event.FLIP_HORIZONTAL);
        return this;
    }

    public boolean isVerticalFlipped() {
        return imageFlipVertical;
    }

    public OrientationSettings setVerticalFlipped(boolean imageFlipVertical) {
        this.imageFlipVertical = imageFlipVertical;
        notifyPropertyChanged(Event.FLIP_VERTICAL);
        return this;
    }

    /**
     * For example, a rotation of 270 becomes 360, which setRotation stores as 0.
     */
    public OrientationSettings rotateCW() {
        setRotation(getRotation() + 90);
        notifyPropertyChanged(Event.ROTATION_CW);
        return this;
    }

    public int getRotation() {
        return imageRotation;
    }

    public OrientationSettings setRotation(int imageRotation) {
        if (imageRotation < 0) {
            // Folds a negative angle into the positive range: -90 gives 360 - 90 = 270, and -450
            // also gives 270. A multiple of 360 such as -360 gives 360 here and is reduced to 0 on
            // the next line.
            imageRotation = 360 - (-imageRotation % 360);
        }
        // Brings positive angles under 360, so 450 becomes 90.
        imageRotation = imageRotation % 360;
        this.imageRotation = imageRotation;
        notifyPropertyChanged(Event.ROTATION);
        return this;
    }

    public OrientationSettings rotateCCW() {
        // From 0 this passes -90, which setRotation turns into 270.
        setRotation(getRotation() - 90);
        notifyPropertyChanged(Event.ROTATION_CCW);
        return this;
    }

    @StateEvents
    public enum Event {
        STATE_REVERTED, STATE_INVALID, ROTATION, ROTATION_CW, ROTATION_CCW, FLIP_VERTICAL, FLIP_HORIZONTAL
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The field order here must match the reads in the Parcel constructor; each boolean
        // travels as a single byte, 1 for true.
        dest.writeInt(this.imageRotation);
        dest.writeByte(this.imageFlipVertical ? (byte) 1 : (byte) 0);
        dest.writeByte(this.imageFlipHorizontal ? (byte) 1 : (byte) 0);
    }

    protected OrientationSettings(Parcel in) {
        super(in);
        this.imageRotation = in.readInt();
        this.imageFlipVertical = in.readByte() != 0;
        this.imageFlipHorizontal = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OrientationSettings> CREATOR = new Parcelable.Creator<OrientationSettings>() {
        @Override
        public OrientationSettings createFromParcel(Parcel source) {
            return new OrientationSettings(source);
        }

        @Override
        public OrientationSettings[] newArray(int size) {
            return new OrientationSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
