package com.valderix.photoeditorapp.photeditormaker.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.valderix.photoeditorapp.photeditormaker.ui.utilities.PermissionRequest;

/**
 * Builder class for getting started with the photo editor
 */
public class PhotoEditorBuilder extends FramesIntent {
    /**
     * Shared by both constructors, so every built Intent targets PhotoEditorActivity.
     */
    public static final Class activityClass = PhotoEditorActivity.class;

    /**
     * @param intent Intent which should be used as base for the builder
     */
    public PhotoEditorBuilder(Intent intent) {
        super(intent, activityClass);
    }

    /**
     * @param activity Activity for which the builder will construct the Intent
     */
    public PhotoEditorBuilder(Activity activity) {
        super(activity, activityClass);
    }

    @Override
    public void startActivityForResult(Activity activity, int requestCode) {
        // The short overload always requests the editor permissions set.
        startActivityForResult(activity, requestCode, PermissionRequest.NEEDED_EDITOR_PERMISSIONS);
    }
}
