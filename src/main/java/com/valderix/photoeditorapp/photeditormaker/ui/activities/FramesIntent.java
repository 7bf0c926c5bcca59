package com.valderix.photoeditorapp.photeditormaker.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.ui.utilities.PermissionRequest;

/**
 * Builds the Intent that starts an editor activity with its {@link SettingsList}.
 */
public class FramesIntent {

    protected final Intent intent;
    private final Class activityClass;

    /**
     * @param intent        Intent which should be used as base
     * @param activityClass the activity to start
     */
    public FramesIntent(Intent intent, Class activityClass) {
        this.intent = intent;
        this.activityClass = activityClass;
    }

    /**
     * @param activity      Activity for which the Intent is built
     * @param activityClass the activity to start
     */
    public FramesIntent(Activity activity, Class activityClass) {
        this(new Intent(activity, activityClass), activityClass);
    }

    /**
     * @param settingsList the settings the editor starts with
     * @return this
     */
    public FramesIntent setSettingsList(SettingsList settingsList) {
        intent.putExtra(FramesActivity.SETTINGS_LIST, settingsList);
        return this;
    }

    /**
     * Starts the activity for a result.
     *
     * @param activity    the activity that receives the result
     * @param requestCode the request code of the result
     */
    public void startActivityForResult(Activity activity, int requestCode) {
        start(activity, requestCode);
    }

    /**
     * Asks for the permissions first and starts the activity for a result once they are granted;
     * when they are refused the activity is not started.
     *
     * @param activity    the activity that receives the result; it must hand on its
     *                    onRequestPermissionsResult to {@link PermissionRequest}
     * @param requestCode the request code of the result
     * @param permissions the permissions the started activity needs
     */
    public void startActivityForResult(final Activity activity, final int requestCode, String[] permissions) {
        PermissionRequest.getPermission(activity, permissions, new PermissionRequest.Response() {
            @Override
            public void permissionGranted() {
                start(activity, requestCode);
            }

            @Override
            public void permissionDenied() {
                // Refused: the activity is not started.
            }
        });
    }

    private void start(Activity activity, int requestCode) {
        intent.setClass(activity, activityClass);
        activity.startActivityForResult(intent, requestCode);
    }
}
