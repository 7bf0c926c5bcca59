package com.valderix.photoeditorapp.photeditormaker.sdk.models.constant;

import android.os.Environment;

/**
 * Public storage folders the editor can save into.
 */
public enum Directory {
    /**
     * The public camera folder.
     */
    DCIM(Environment.DIRECTORY_DCIM);

    /**
     * The folder type name, as {@link Environment#getExternalStoragePublicDirectory(String)}
     * takes it.
     */
    public final String dir;

    Directory(String dir) {
        this.dir = dir;
    }
}
