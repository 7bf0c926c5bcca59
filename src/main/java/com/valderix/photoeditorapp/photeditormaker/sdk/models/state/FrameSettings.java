/*
 * Holds the chosen frame configuration as a single revertible field. The setter fires FRAME_CONFIG
 * through the Settings base class. The field is written to and read back from a Parcel after the
 * base class state.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.AbstractConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

public class FrameSettings extends Settings<FrameSettings.Event> {

    /**
     * Null means no frame is set. It stays null until setFrameConfig is called.
     */
    @Settings.RevertibleField
    private AbstractConfig.FrameConfigInterface frameConfig = null;

    public FrameSettings() {
        super(Event.class);
    }

    protected FrameSettings(Parcel in) {
        super(in);
        // A null written by writeParcelable reads back as null, so the "no frame" state survives a
        // Parcel round trip.
        this.frameConfig = in.readParcelable(AbstractConfig.FrameConfigInterface.class.getClassLoader());
    }

    public AbstractConfig.FrameConfigInterface getFrameConfig() {
        return frameConfig;
    }

    /**
     * Accepts null to clear the frame; FRAME_CONFIG fires either way.
     */
    public FrameSettings setFrameConfig(AbstractConfig.FrameConfigInterface frameConfig) {
        this.frameConfig = frameConfig;
        notifyPropertyChanged(Event.FRAME_CONFIG);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.frameConfig, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FrameSettings> CREATOR = new Parcelable.Creator<FrameSettings>() {
        @Override
        public FrameSettings createFromParcel(Parcel source) {
            return new FrameSettings(source);
        }

        @Override
        public FrameSettings[] newArray(int size) {
            return new FrameSettings[size];
        }
    };

    /**
     * FrameSettingsEvent.FRAME_CONFIG is 2, matching the ordinal of FRAME_CONFIG here.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        FRAME_CONFIG
    }
}
