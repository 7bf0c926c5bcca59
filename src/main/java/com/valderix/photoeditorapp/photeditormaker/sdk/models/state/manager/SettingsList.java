/*
 * Holds one Settings instance per model class and creates missing ones through their no-argument
 * constructor, binding each to this list. The map is parceled as class and instance pairs, and
 * StateHandler's constructor binds the values into its own map.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FramesConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsList implements Parcelable, SettingsHolderInterface {
    protected Map<Class<? extends StateObservable>, Settings> settingsList;

    public SettingsList() {
        settingsList = new ConcurrentHashMap<>();
    }

    /**
     * Uses the given map as is, without a copy; StateHandler.createSettingsListDump fills it with
     * frozen clones.
     */
    protected SettingsList(HashMap<Class<? extends StateObservable>, Settings> settingsList) {
        this.settingsList = settingsList;
    }

    protected SettingsList(Parcel in) {
        int size = in.readInt();
        // A list restored from a parcel holds a plain HashMap, not the ConcurrentHashMap of the
        // public constructor.
        settingsList = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            Class<? extends StateObservable> key = (Class<? extends StateObservable>) in.readSerializable();
            Settings setting = in.readParcelable(key.getClassLoader());
            settingsList.put(key, setting);
            setting.onBind(this);
        }
    }

    /**
     * The tracker is replaced only when one of the same runtime class is already stored; otherwise
     * nothing changes. Returns this for chaining.
     */
    public SettingsList setEventTracker(EventTracker eventTracker) {
        StateObservable currentTracker = settingsList.get(eventTracker.getClass());
        if (currentTracker != null) {
            settingsList.put(eventTracker.getClass(), eventTracker);
            eventTracker.onBind(this);
        }
        return this;
    }

    public FramesConfig getConfig() {
        return getSettingsModel(FramesConfig.class);
    }

    @Override
    public synchronized <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> cls) {
        if (cls == null) {
            return null;
        }

        // Lookup is by exact class, and a new instance is stored under its runtime class, which is
        // cls itself.
        Settings settings = settingsList.get(cls);
        if (settings == null) {

            try {
                settings = cls.newInstance();
                settingsList.put(settings.getClass(), settings);
                settings.onBind(this);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as an abstract class, an inaccessible constructor or one that
                // throws, is reported as a missing default constructor.
                throw new RuntimeException("StateClass: \"" + cls + "\" has no default constructor");
            }
        }
        return (StateClass) settings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first, then class and settings per entry, in the order the Parcel
        // constructor reads them.
        dest.writeInt(settingsList.size());
        for (Map.Entry<Class<? extends StateObservable>, Settings> entry : settingsList.entrySet()) {
            dest.writeSerializable(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingsList> CREATOR = new Creator<SettingsList>() {
        @Override
        public SettingsList createFromParcel(Parcel in) {
            return new SettingsList(in);
        }

        @Override
        public SettingsList[] newArray(int size) {
            return new SettingsList[size];
        }
    };
}
