/*
 * Takes a photo with the camera app and opens the editor on it. onCreate makes a JPEG file named
 * by the current time in the app's external pictures folder, shares it through a FileProvider URI
 * and starts the capture. onActivityResult opens the editor on that file when the capture
 * succeeds, and closes the activity otherwise. photoPath links the two steps and outlives
 * recreation through onSaveInstanceState.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorLoadSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.PhotoEditorBuilder;
import com.valderix.photoeditorapp.photeditormaker.ui.utilities.PermissionRequest;

import java.io.File;

/**
 * The start of the editor: asks the camera app for a photo and opens the editor on it.
 */
public class MainActivity extends Activity {

    /**
     * These request codes tell the capture's result from the editor's in onActivityResult; only
     * CAMERA_REQUEST leads on to the editor.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int EDITOR_REQUEST = 2;
    /**
     * Must match the authority of a FileProvider the app declares, or getUriForFile cannot resolve
     * the file.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.valderix.photoeditorapp.photeditormaker.fileprovider";
    private static final String PHOTO_PATH = "photoPath";

    /**
     * The file the camera app writes the photo to.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has its capture under way, so it only restores the path and
        // does not start a second one.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(PHOTO_PATH);
            return;
        }
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
        // Creates the pictures folder if needed before the camera app writes into it.
        photo.getParentFile().mkdirs();
        photoPath = photo.getAbsolutePath();
        Uri photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write the photo through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            SettingsList settingsList = new SettingsList();
            // The editor loads the file the camera wrote, found through photoPath.
            settingsList.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(photoPath, false);
            new PhotoEditorBuilder(this).setSettingsList(settingsList).startActivityForResult(this, EDITOR_REQUEST);
        } else {
            // The camera was cancelled or the editor has returned.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionRequest.isGranted(grantResults)) {
            // The editor is not opened without its permissions.
            finish();
        }
    }
}
