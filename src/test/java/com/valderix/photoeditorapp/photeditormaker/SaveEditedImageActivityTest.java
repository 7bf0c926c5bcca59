/*
 * Checks the viewer that opens the file path given in the editedImage extra. A real JPEG is shown
 * at its own size and the cancel button closes the viewer. A file that doesn't decode as an image
 * brings up a toast and the viewer finishes at once.
 */
package com.valderix.photoeditorapp.photeditormaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveEditedImageActivityTest {

    private static SaveEditedImageActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveEditedImageActivity.class)
                .putExtra("editedImage", file.getAbsolutePath());
        // setup runs the whole lifecycle, so the picture has been loaded, or rejected, by the time
        // open returns.
        return Robolectric.buildActivity(SaveEditedImageActivity.class, intent).setup().get();
    }

    @Test
    public void viewerShowsTheEditedPictureAndCancelCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edited.jpg");
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SaveEditedImageActivity viewer = open(file);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // The shown bitmap keeps the file's 30x20 size, so the picture was decoded without
        // scaling.
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.iv_cancel).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unreadableFileToastsAndCloses() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Plain text bytes, which fail to decode as an image.
            out.write("not a picture".getBytes());
        }
        SaveEditedImageActivity viewer = open(file);
        // Rejecting the file happens during setup, so both the toast and the finish are already
        // there when open returns.
        assertEquals("Image format not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
