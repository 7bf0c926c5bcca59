/*
 * Holds how and where an edited image is saved: the JPEG quality, a save policy, and an output
 * file path that is either set outright or built from a folder and a file prefix. Path setters
 * clear the cached path, so the next call to generateOutputFilePath builds a new one. Setters
 * other than setSavePolicy fire an Event through the Settings base class. getSavePolicy reads the
 * EditorLoadSettings state model and may rewrite the stored policy. The fields travel through a
 * Parcel in a fixed order that the constructor and writeToParcel must both keep.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.constant.Directory;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;

import java.io.File;

public class EditorSaveSettings extends Settings<EditorSaveSettings.Event> {

    /**
     * Starts at 80; setJpegQuality passes values straight through, so the 0 to 100 range is only
     * declared by the annotation.
     */
    private int jpegQuality = 80;
    /**
     * May be replaced for good by getSavePolicy when the source is delete-protected.
     */
    private SavePolicy savePolicy = SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT;
    /**
     * In these three path fields, null means "use the default": the public DCIM folder, the prefix
     * "img_", or a path built on demand.
     */
    private String outputFolderPath = null;
    private String filePrefix = null;
    private String outputFilePath = null;

    public EditorSaveSettings() {
        super(Event.class);
    }

    /**
     * Builds the path once and caches it, so repeated calls return the same file until a path
     * setter clears the cache. With folder "/sdcard/Out", no prefix and a clock of 1000 ms, the
     * result is "/sdcard/Out/img_1000.jpg".
     */
    public String generateOutputFilePath() {
        if (this.outputFilePath == null) {
            String folderPath = this.outputFolderPath != null
                    ? this.outputFolderPath
                    : Environment.getExternalStoragePublicDirectory(Directory.DCIM.dir).getAbsolutePath();
            String prefix = this.filePrefix != null ? this.filePrefix : "img_";

            this.outputFilePath = new File(folderPath).getAbsolutePath()
                    + "/"
                    + prefix
                    + System.currentTimeMillis() + ".jpg";
        }

        return this.outputFilePath;
    }

    /**
     * Clears the folder and prefix so that only the given path is used; generateOutputFilePath
     * then returns it unchanged.
     */
    public EditorSaveSettings setOutputFilePath(@NonNull String absoluteFilePath) {
        this.filePrefix = null;
        this.outputFilePath = absoluteFilePath;
        this.outputFolderPath = null;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * No clamping: a value outside 0 to 100 is stored as is.
     */
    public EditorSaveSettings setJpegQuality(
            @IntRange(from = 0, to = 100) int jpegQuality) {
        this.jpegQuality = jpegQuality;
        notifyPropertyChanged(Event.JPEG_QUALITY);
        return this;
    }

    /**
     * Unlike the other setters, this one fires no event.
     */
    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    /**
     * When the loaded source is delete-protected, each policy that does not keep the source is
     * mapped to its KEEP_ counterpart. The new value is written back, so it stays even if
     * protection is later turned off. Both KEEP_ values pass through unchanged.
     */
    public SavePolicy getSavePolicy() {
        if (getStateModel(EditorLoadSettings.class).isDeleteProtectedSource()) {
            switch (this.savePolicy) {
                case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                    this.savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY;
                    break;
                case RETURN_ALWAYS_ONLY_OUTPUT:
                    this.savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;
                    break;
            }
        }
        return this.savePolicy;
    }

    @NonNull
    public EditorSaveSettings setExportDir(String absoluteFolderPath) {
        // Clears only the cached path and keeps any prefix, so the next generated name goes into
        // the new folder.
        this.outputFilePath = null;
        this.outputFolderPath = absoluteFolderPath;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    @NonNull
    public EditorSaveSettings setExportDir(@NonNull Directory directory, @NonNull String childPath) {
        // childPath is resolved under the public storage folder of the given Directory, for
        // example a sub-folder of DCIM.
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(directory.dir), childPath);
        this.outputFilePath = null;
        this.outputFolderPath = publicDir.getAbsolutePath();
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * Keeps the folder and clears the cached path, so the next generated name uses the new prefix;
     * null falls back to "img_".
     */
    public EditorSaveSettings setExportPrefix(String filePrefix) {
        this.filePrefix = filePrefix;
        this.outputFilePath = null;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    /**
     * The read order must match writeToParcel exactly: quality, policy ordinal, folder, prefix,
     * then path.
     */
    protected EditorSaveSettings(Parcel in) {
        super(in);
        this.jpegQuality = in.readInt();
        int tmpSavePolicy = in.readInt();
        // -1 marks a null policy. Any other value indexes SavePolicy by ordinal.
        this.savePolicy = tmpSavePolicy == -1 ? null : SavePolicy.values()[tmpSavePolicy];
        this.outputFolderPath = in.readString();
        this.filePrefix = in.readString();
        this.outputFilePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.jpegQuality);
        // Stored as an ordinal, so reordering SavePolicy would change the meaning of values
        // written to a Parcel.
        dest.writeInt(this.savePolicy == null ? -1 : this.savePolicy.ordinal());
        dest.writeString(this.outputFolderPath);
        dest.writeString(this.filePrefix);
        dest.writeString(this.outputFilePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EditorSaveSettings> CREATOR = new Parcelable.Creator<EditorSaveSettings>() {
        @Override
        public EditorSaveSettings createFromParcel(Parcel source) {
            return new EditorSaveSettings(source);
        }

        @Override
        public EditorSaveSettings[] newArray(int size) {
            return new EditorSaveSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        /**
         * CHANGE_SIZE is declared but not fired anywhere in this class.
         */
        OUTPUT_PATH, JPEG_QUALITY, CHANGE_SIZE
    }

    /**
     * Declaration order matters, because the ordinal is what writeToParcel stores.
     */
    public enum SavePolicy {
        RETURN_ALWAYS_ONLY_OUTPUT,
        RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,
        KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
    }
}
