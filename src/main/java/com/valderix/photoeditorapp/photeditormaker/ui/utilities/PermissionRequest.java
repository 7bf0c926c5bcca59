package com.valderix.photoeditorapp.photeditormaker.ui.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the user for runtime permissions and answers one pending request when the activity hands
 * on the result through {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class PermissionRequest {

    /**
     * The permissions the editor needs to read the source and write the result.
     */
    public static final String[] NEEDED_EDITOR_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int PERMISSION_REQUEST_CODE = 0x7E57;

    private static Response pendingResponse;

    /**
     * Asks for the permissions. The response is told at once when all of them are held,
     * otherwise when the activity receives the user's answer.
     *
     * @param activity    the activity asking
     * @param permissions the permissions needed
     * @param response    told whether all of them are granted
     */
    public static void getPermission(@NonNull Activity activity, @NonNull String[] permissions, @NonNull Response response) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            response.permissionGranted();
        } else {
            pendingResponse = response;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Answers the pending request with the user's answer.
     *
     * @param requestCode  the request code of the answer
     * @param permissions  the permissions asked for
     * @param grantResults the answer for each permission
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || pendingResponse == null) {
            return;
        }
        Response response = pendingResponse;
        pendingResponse = null;
        if (isGranted(grantResults)) {
            response.permissionGranted();
        } else {
            response.permissionDenied();
        }
    }

    /**
     * @param grantResults the answer for each permission
     * @return true when the answer holds a grant for every permission (and is not empty)
     */
    public static boolean isGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Told the outcome of a request.
     */
    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }
}
