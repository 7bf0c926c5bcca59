/*
 * Holds the selected image filter and its strength as revertible fields. Both setters fire an
 * Event through the Settings base class. setIntensity clamps its input to 0 to 1, and both fields
 * are written to and read from a Parcel in the same order.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.filter.NoneImageFilter;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

public class FilterSettings extends Settings<FilterSettings.Event> {

    /**
     * Starts as a NoneImageFilter instead of null. Marked revertible so the Settings base can
     * restore it.
     */
    @Settings.RevertibleField
    private AbstractConfig.ImageFilterInterface filter = new NoneImageFilter();

    @Settings.RevertibleField
    private float filterIntensity = 1f;

    public FilterSettings() {
        super(Event.class);
    }

    protected FilterSettings(Parcel in) {
        super(in);
        // Reads the filter, then the intensity, the same order writeToParcel uses.
        this.filter = in.readParcelable(AbstractConfig.ImageFilterInterface.class.getClassLoader());
        this.filterIntensity = in.readFloat();
    }

    public AbstractConfig.ImageFilterInterface getFilter() {
        return filter;
    }

    /**
     * No null check. FILTER fires even if the same filter is set again.
     */
    public void setFilter(AbstractConfig.ImageFilterInterface filter) {
        this.filter = filter;
        notifyPropertyChanged(Event.FILTER);
    }



    public float getIntensity() {
        return filterIntensity;
    }

    /**
     * Value between <code>0f - 1f</code>
     */
    public void setIntensity(@FloatRange(from = 0.0, to = 1.0) float intensityPercent) {
        // The test !(x > 0) also catches NaN, so NaN and negatives become 0. Values inside the
        // open range 0 to 1 stay as they are, and 1 or more becomes 1. For example, -0.2 gives 0,
        // 0.4 stays 0.4, and 1.5 gives 1.
        if (!(intensityPercent > 0)) {
            intensityPercent = 0.0f;
        }else if (intensityPercent < 1.0f) {
            // NOP
        }else {
            intensityPercent = 1.0f;
        }
        this.filterIntensity = intensityPercent;
        // Fires even when the clamped value equals the stored one.
        notifyPropertyChanged(Event.INTENSITY);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.filter, flags);
        dest.writeFloat(this.filterIntensity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FilterSettings> CREATOR = new Parcelable.Creator<FilterSettings>() {
        @Override
        public FilterSettings createFromParcel(Parcel source) {
            return new FilterSettings(source);
        }

        @Override
        public FilterSettings[] newArray(int size) {
            return new FilterSettings[size];
        }
    };

    /**
     * FilterSettingsEvent mirrors these ordinals: FILTER is 2 and INTENSITY is 3.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        FILTER,
        INTENSITY
    }
}
