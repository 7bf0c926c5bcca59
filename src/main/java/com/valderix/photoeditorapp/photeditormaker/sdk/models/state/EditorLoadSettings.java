package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The source image of the editor: its path, its size and whether it may be deleted after a save.
 */
public class EditorLoadSettings extends Settings<EditorLoadSettings.Event> {

    private String imageSourcePath = null;
    private boolean deleteProtectedSource = false;
    /**
     * 0 while the size is unknown
     */
    private int imageSourceWidth = 0;
    private int imageSourceHeight = 0;

    public EditorLoadSettings() {
        super(Event.class);
    }

    /**
     * Read order must match writeToParcel.
     */
    protected EditorLoadSettings(Parcel in) {
        super(in);
        this.imageSourcePath = in.readString();
        this.deleteProtectedSource = in.readByte() != 0;
        this.imageSourceWidth = in.readInt();
        this.imageSourceHeight = in.readInt();
    }

    /**
     * Sets the source image and reads its size from the file. SOURCE_SIZE fires once the size is
     * known; a file that cannot be read leaves the size unknown.
     *
     * @param path            absolute path of the image file
     * @param deleteProtected true if the source must be kept after a save
     */
    public EditorLoadSettings setImageSourcePath(String path, boolean deleteProtected) {
        this.imageSourcePath = path;
        this.deleteProtectedSource = deleteProtected;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                Log.w(EditorLoadSettings.class.getSimpleName(), "Source \"" + path + "\" is not readable.", e);
            }
        }
        this.imageSourceWidth = Math.max(options.outWidth, 0);
        this.imageSourceHeight = Math.max(options.outHeight, 0);
        notifyPropertyChanged(Event.SOURCE_PATH);
        if (hasSize()) {
            notifyPropertyChanged(Event.SOURCE_SIZE);
        }
        return this;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }

    /**
     * @return true if the source must not be deleted after a save
     */
    public boolean isDeleteProtectedSource() {
        return deleteProtectedSource;
    }

    /**
     * @return true once the size of the source is known
     */
    public boolean hasSize() {
        return imageSourceWidth > 0 && imageSourceHeight > 0;
    }

    public int getImageSourceWidth() {
        return imageSourceWidth;
    }

    public int getImageSourceHeight() {
        return imageSourceHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageSourcePath);
        dest.writeByte(this.deleteProtectedSource ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageSourceWidth);
        dest.writeInt(this.imageSourceHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EditorLoadSettings> CREATOR = new Parcelable.Creator<EditorLoadSettings>() {
        @Override
        public EditorLoadSettings createFromParcel(Parcel source) {
            return new EditorLoadSettings(source);
        }

        @Override
        public EditorLoadSettings[] newArray(int size) {
            return new EditorLoadSettings[size];
        }
    };

    /**
     * SOURCE_SIZE must stay at index 3: EditorShowState listens to event 3.
     */
    @StateEvents
    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        SOURCE_PATH,
        SOURCE_SIZE
    }
}
