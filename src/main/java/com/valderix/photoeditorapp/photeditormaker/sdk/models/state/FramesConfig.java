package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

/**
 * Configuration of the editor screens.
 */
public class FramesConfig extends Settings<FramesConfig.Event> {

    private SCREEN_ROTATION_MODE screenRotationMode = SCREEN_ROTATION_MODE.SENSOR_WHEN_ROTATION_ENABLED;

    public FramesConfig() {
        super(Event.class);
    }

    /**
     * Read order must match writeToParcel.
     */
    protected FramesConfig(Parcel in) {
        super(in);
        this.screenRotationMode = SCREEN_ROTATION_MODE.values()[in.readInt()];
    }

    /**
     * @return how the editor screen follows the device orientation
     */
    public SCREEN_ROTATION_MODE getEditorScreenRotationMode() {
        return screenRotationMode;
    }

    /**
     * @param screenRotationMode how the editor screen follows the device orientation
     */
    public FramesConfig setEditorScreenRotationMode(SCREEN_ROTATION_MODE screenRotationMode) {
        this.screenRotationMode = screenRotationMode;
        notifyPropertyChanged(Event.CONFIG_DIRTY);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.screenRotationMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FramesConfig> CREATOR = new Parcelable.Creator<FramesConfig>() {
        @Override
        public FramesConfig createFromParcel(Parcel source) {
            return new FramesConfig(source);
        }

        @Override
        public FramesConfig[] newArray(int size) {
            return new FramesConfig[size];
        }
    };

    /**
     * Ordinals are mirrored by FramesConfigEvent.
     */
    @StateEvents
    public enum Event {
        CONFIG_DIRTY
    }

    /**
     * How the editor screen follows the device orientation.
     */
    public enum SCREEN_ROTATION_MODE {
        /**
         * Follows the orientation sensor while the system's auto-rotate setting is on.
         */
        SENSOR_WHEN_ROTATION_ENABLED,
        /**
         * Follows the orientation sensor always.
         */
        SENSOR_ALWAYS
    }
}
