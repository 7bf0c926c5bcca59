/*
 * Drives the app in Robolectric from the home screen's camera card, through the photo editor, to a
 * saved picture that My Albums lists and opens. writePhoto makes a 300x200 JPEG, red on the left
 * and blue on the right, so a clockwise quarter turn puts red on top and blue below;
 * assertTurnedClockwise checks exactly that inside a given rect. cameraAnswers plays the camera
 * step by writing the photo to the capture intent's output Uri and sending back a result code.
 * openEditor skips the camera and starts PhotoEditorActivity on a file with one clockwise turn
 * asked. await polls asynchronous work, and each read of a shadow's next started activity uses up
 * that entry.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util.ImageViewUtil;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorLoadSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.OrientationSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.ProgressState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.PhotoEditorActivity;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.PhotoEditorBuilder;
import com.valderix.photoeditorapp.photeditormaker.ui.utilities.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way from the camera card through the editor to a saved picture in My Albums.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraToAlbumsTest {

    /** 300x200, left half red, right half blue. */
    public static void writePhoto(OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Blue covers x 150 to 300, so after a clockwise turn the 200x300 picture has red for y 0
        // to 150 and blue for y 150 to 300.
        new Canvas(bitmap).drawRect(150, 0, 300, 200, blue);
        // Saved as JPEG at quality 100 so that decoded colors stay close to pure red and pure
        // blue.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Makes at most 500 rounds of 20 ms each, about 10 seconds; if the condition is still
        // false after that, the assert below fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Idling runs tasks posted to the main thread, and the sleep gives background threads
            // time to move on between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Red above blue: the 300x200 photo turned clockwise, as drawn in rect. */
    static void assertTurnedClockwise(Bitmap bitmap, Rect rect) {
        // Samples the center column at a quarter and at three quarters of the rect's height; for a
        // 200x300 rect at the origin these are (100, 75) and (100, 225).
        int top = bitmap.getPixel(rect.centerX(), rect.top + rect.height() / 4);
        int bottom = bitmap.getPixel(rect.centerX(), rect.bottom - rect.height() / 4);
        // The 200 and 60 thresholds allow for JPEG and scaling blur while still telling red from
        // blue.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    /**
     * Clicks the camera card, builds MainActivity from the intent that click started, writes the
     * photo where the capture intent asks for it, and hands resultCode back to MainActivity.
     */
    private MainActivity cameraAnswers(int resultCode) throws Exception {
        // FileProvider keeps its roots across tests, but each test has new app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // setupActivity runs create, start and resume, so the cards accept clicks.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.Choose_Camera).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        shadowOf(home).getNextStartedActivityForResult(); // the same start, listed as a request too
        // Setting up MainActivity makes it request the camera, and the next line checks that
        // request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written to the Uri given as EXTRA_OUTPUT, which is where a camera app saves
        // its picture.
        try (OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            writePhoto(out);
        }
        // The empty Intent carries no data, as from a camera that saved its picture to the output
        // Uri.
        shadowOf(main).receiveResult(camera, resultCode, new Intent());
        return main;
    }

    /**
     * Set by openEditor so that the save tests can check afterwards whether the source file is
     * still there.
     */
    private File source;

    /**
     * The deleteProtected flag goes along with the source path; the two save tests show that a
     * protected source survives saving and an unprotected one is removed.
     */
    private PhotoEditorActivity openEditor(boolean deleteProtected) throws Exception {
        source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(source)) {
            writePhoto(out);
        }
        SettingsList list = new SettingsList();
        list.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(source.getPath(), deleteProtected);
        // One clockwise quarter turn, so the preview and the saved picture are expected upright at
        // 200x300.
        list.getSettingsModel(OrientationSettings.class).rotateCW();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        // The returned builder is dropped; the list has to reach the activity inside intent, which
        // the next line builds from.
        new PhotoEditorBuilder(intent).setSettingsList(list);
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    @Test
    public void cameraCardOpensTheEditorOnThePhotoOnceGranted() throws Exception {
        // With both editor permissions already granted, no permission dialog comes between the
        // photo and the editor start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionRequest.NEEDED_EDITOR_PERMISSIONS);
        MainActivity main = cameraAnswers(Activity.RESULT_OK);
        // After the camera, the next request MainActivity starts is the editor.
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get();
        String path = activity.getStateHandler().getStateModel(EditorLoadSettings.class).getImageSourcePath();
        // The editor's source path must point at the camera photo, which the 300 px width
        // identifies.
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
        // Back from the editor closes the camera step too.
        shadowOf(main).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelledCameraOrRefusedPermissionsOpenNoEditor() throws Exception {
        // A cancelled capture finishes MainActivity and starts no editor.
        MainActivity cancelled = cameraAnswers(Activity.RESULT_CANCELED);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivityForResult());

        // Without granted permissions, the OK result leads to a permission request; it is answered
        // below with one denial for each of the two requested permissions.
        MainActivity refused = cameraAnswers(Activity.RESULT_OK);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        // The permission request is the only thing started after the photo.
        assertEquals(request.requestCode, shadowOf(refused).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(refused).getNextStartedActivityForResult());
    }

    @Test
    public void previewShowsThePhotoTurnedClockwise() throws Exception {
        PhotoEditorActivity editor = openEditor(false);
        final View root = editor.findViewById(R.id.rootView);
        final Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        View preview = editor.editorPreviewView;
        // The turned 200x300 picture is expected to be centered inside the preview's bounds; this
        // rect is in preview coordinates.
        final Rect rect = ImageViewUtil.getBitmapRectCenterInside(200, 300, preview.getWidth(), preview.getHeight());
        // Moves the rect down by the top of the preview's parent so that it lines up with the
        // drawing of the whole root.
        rect.offset(0, ((View) preview.getParent()).getTop());
        // Loading is asynchronous, so the root is redrawn until red shows in the upper quarter of
        // the picture's rect.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                root.draw(new Canvas(screen));
                return Color.red(screen.getPixel(rect.centerX(), rect.top + rect.height() / 4)) > 200;
            }
        });
        assertTurnedClockwise(screen, rect);
    }

    @Test
    public void saveWritesThePictureAndMyAlbumsShowsIt() throws Exception {
        final PhotoEditorActivity editor = openEditor(false);
        // A CopyOnWriteArrayList, so adding from whatever thread the state callback runs on
        // doesn't clash with the reads after await.
        final List<Integer> events = new CopyOnWriteArrayList<>();
        editor.getStateHandler().addCallback(new StateHandler.Callback() {
            @Override
            public void onStateChanged(StateObservable model, int eventId) {
                if (model instanceof ProgressState) {
                    events.add(eventId);
                }
            }
        });
        // Accept starts the export, and the editor finishing marks the export as done.
        editor.acceptButton.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        // indexOf gives -1 for a missing event, so a missing EXPORT_FINISH fails this check and a
        // missing EXPORT_START fails the next one, which also requires it to be the first progress
        // event.
        assertTrue(events.indexOf(ProgressState.Event.EXPORT_START.ordinal()) < events.indexOf(ProgressState.Event.EXPORT_FINISH.ordinal()));
        assertEquals(0, events.indexOf(ProgressState.Event.EXPORT_START.ordinal()));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        String output = result.getStringExtra("RESULT_IMAGE_PATH");
        // An unprotected source is reported as no path and is deleted from disk.
        assertNull(result.getStringExtra("SOURCE_IMAGE_PATH"));
        assertFalse(source.exists());
        Bitmap saved = BitmapFactory.decodeFile(output);
        // 200x300 shows that the turn was applied to the saved file itself and not only to the
        // preview.
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertTurnedClockwise(saved, new Rect(0, 0, 200, 300));

        // After saving, the editor's next start is My Albums, which is built here from that start.
        MyImagesActivity albums = Robolectric.buildActivity(MyImagesActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) albums.findViewById(R.id.images_grid);
        int position = 0;
        // The scan has no bound, so the test depends on the saved file being listed in the grid.
        while (!new File(output).equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        shadowOf(grid).performItemClick(position);
        // Clicking the item starts the viewer, which has to receive the saved path under
        // editedImage and show a drawable.
        SaveEditedImageActivity viewer = Robolectric.buildActivity(SaveEditedImageActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        assertEquals(output, viewer.getIntent().getStringExtra("editedImage"));
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable());
    }

    @Test
    public void saveKeepsADeleteProtectedSource() throws Exception {
        // With deleteProtected set, the result names the source path and the source stays on disk
        // next to the new output.
        final PhotoEditorActivity editor = openEditor(true);
        editor.acceptButton.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(source.getPath(), result.getStringExtra("SOURCE_IMAGE_PATH"));
        assertTrue(new File(result.getStringExtra("RESULT_IMAGE_PATH")).exists());
        assertTrue(source.exists());
    }

    @Test
    public void cancelAndBackAskBeforeLeavingTheEditor() throws Exception {
        PhotoEditorActivity editor = openEditor(false);
        View root = editor.findViewById(R.id.rootView);
        editor.cancelButton.performClick();
        // Opening the popup dims the root view.
        assertTrue(root.getAlpha() < 1);
        // Pressing No answers false; idling lets the dismiss run, which puts the root's alpha back
        // to 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals(1f, root.getAlpha(), 0);

        // Back goes through the same popup, and Yes finishes the editor with RESULT_CANCELED.
        editor.onBackPressed();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }
}
