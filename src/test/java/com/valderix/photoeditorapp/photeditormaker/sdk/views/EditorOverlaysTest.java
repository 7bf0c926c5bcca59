/*
 * Drives a real PhotoEditorActivity under Robolectric. open() writes a green photo, fills a
 * SettingsList and starts the activity, then the tests change state models or send synthetic
 * touches to the stage and check both the models and the stage drawn into a bitmap. Drawing can
 * lag behind state changes, so pixel checks go through await(), which advances the main looper
 * until they hold. touch() keeps one event clock in the field t, so a gesture must start with
 * ACTION_DOWN. The last test accepts the edit and reads the saved file named in the result intent.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.views;

import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valderix.photoeditorapp.photeditormaker.R;
import com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util.ImageViewUtil;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.FrameConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.ImageStickerConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.*;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.EditorToolMenu;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.StickerEditorTool;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.PhotoEditorActivity;
import com.valderix.photoeditorapp.photeditormaker.ui.activities.PhotoEditorBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Stickers, brush and frame over the editor's picture, in PhotoEditorActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditorOverlaysTest {
    /**
     * Set by open() and read by every helper, so open() must run first in each test.
     */
    PhotoEditorActivity editor;
    StateHandler handler;
    ViewGroup stage;
    Rect image;
    /**
     * Event time of the last touch. ACTION_DOWN resets it and each event adds 20 ms.
     */
    long t;

    /** The editor on a 200x100 green photo, with the given frame, turned once clockwise or not. */
    void open(FrameConfig frame, boolean turned) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingsList list = new SettingsList();
        list.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(photo.getPath(), true);
        list.getSettingsModel(FrameSettings.class).setFrameConfig(frame);
        // One clockwise turn makes the 200x100 photo a 100x200 picture, the size the save test
        // expects.
        if (turned) list.getSettingsModel(OrientationSettings.class).rotateCW();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
        // The builder itself is dropped. Only the intent reaches the activity below, so this call
        // is needed for the settings to reach the editor.
        new PhotoEditorBuilder(intent).setSettingsList(list);
        // setup() takes the activity through create, start and resume, so views are laid out
        // before the image rect is read.
        PhotoEditorActivity a = editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        handler = a.getStateHandler();
        stage = (ViewGroup) a.editorPreviewView.getParent();
        // Read once right after setup. Tests that turn screen positions into model values assume
        // it stays the same for the whole test.
        image = handler.getStateModel(EditorShowState.class).getImageRect();
    }

    int pixel(float x, float y) throws Exception {
        // A fresh bitmap for each call, so the result always reflects the current state of the
        // stage. Float coordinates are truncated toward zero.
        Bitmap shot = Bitmap.createBitmap(stage.getWidth(), stage.getHeight(), Bitmap.Config.ARGB_8888);
        stage.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    /** Whether no channel of the two colours differs by more than 40. */
    static boolean near(int expected, int actual) {
        // Alpha is not compared. The 40-per-channel slack is used only for the saved file, whose
        // pixels are read after scaling back from screen positions.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40 && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
    }

    /** The colour of a solid drawable. */
    int color(int drawable) {
        // Samples a single pixel at (24, 24), so the drawable must be at least 25 by 25 pixels and
        // one colour there.
        return BitmapFactory.decodeResource(stage.getResources(), drawable).getPixel(24, 24);
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds, each advancing the main looper by 50 ms and sleeping 10 ms of real
        // time for work off the main thread. That is about 10 s of looper time before the final
        // check fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Sends a touch to the editor's stage; xy holds each pointer's x and y. */
    void touch(int action, float... xy) {
        // Pointers come from pairs of values, and a trailing odd value is ignored. Each pointer's
        // id is its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The down time passed below is always 1000, so resetting t here puts the first DOWN at
        // 1020 and each later event 20 ms after the one before.
        if (action == MotionEvent.ACTION_DOWN) t = 1000;
        stage.dispatchTouchEvent(MotionEvent.obtain(1000, t += 20, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void drag(float x, float y, float dx) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Two moves, halfway and then the full distance, so the view sees motion in steps and not
        // a jump.
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y);
        touch(MotionEvent.ACTION_UP, x + dx, y);
    }

    @Test
    public void stickerToolAcceptKeepsTheChangeAndCancelRevertsIt() throws Exception {
        open(null, false);
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(0, 0, R.drawable.ic_home));
        LayerListSettings layers = handler.getStateModel(LayerListSettings.class).addLayer(sticker);
        EditorMenuState menu = handler.getStateModel(EditorMenuState.class);
        StickerLayerSettings.ScaleContext at = sticker.generateScaledContext(image);
        // at is read again after every change below, so it follows the sticker's live position
        // instead of saving a copy.
        float x = at.getStickerX(), y = at.getStickerY();

        tap(x, y);
        assertTrue(menu.getCurrentTool() instanceof StickerEditorTool.Options);
        drag(x, y, 20);
        editor.acceptButton.performClick();
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);
        // Accept leaves the tool, clears the selection and keeps the 20 px move.
        assertNull(layers.getSelected());
        assertEquals(x + 20, at.getStickerX(), 0.5);

        tap(x + 20, y);
        assertTrue(menu.getCurrentTool() instanceof StickerEditorTool.Options);
        drag(x + 20, y, 20);
        // Cancel must restore the position from before this second drag, x + 20. The editor must
        // keep running, since cancel here only closes the tool.
        editor.cancelButton.performClick();
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);
        assertEquals(x + 20, at.getStickerX(), 0.5);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void stickerShowsAtItsPlaceTapSelectsDragMovesFlipMirrors() throws Exception {
        open(null, false);
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(0, 0, R.drawable.ic_home));
        sticker.setStickerPosition(new java.math.BigDecimal("0.25"), new java.math.BigDecimal("0.5"), 0, new java.math.BigDecimal("0.2"));
        LayerListSettings layers = handler.getStateModel(LayerListSettings.class);
        layers.addLayer(sticker);
        final StickerLayerSettings.ScaleContext at = sticker.generateScaledContext(image);
        final float x = at.getStickerX(), y = at.getStickerY();
        final int blue = color(R.drawable.ic_home);
        await(() -> pixel(x, y) == blue);
        // The sample point on the same row near the right edge is plain picture, so the tap there
        // hits no sticker.
        assertEquals(Color.GREEN, pixel(image.right - 5, y));

        tap(image.right - 5, y);
        // With nothing selected, a tap on empty picture selects nothing.
        assertNull(layers.getSelected());
        tap(x, y);
        assertSame(sticker, layers.getSelected());
        assertTrue(sticker.isInEditMode());
        // Once a sticker is selected, a tap on empty picture keeps it selected.
        tap(image.right - 5, y);
        assertSame(sticker, layers.getSelected());

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 15, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(MotionEvent.ACTION_UP, x + 30, y + 10);
        // The net move of (30, 10) carries straight over to the sticker, with no snapping or
        // scaling.
        assertEquals(x + 30, at.getStickerX(), 0.5);
        assertEquals(y + 10, at.getStickerY(), 0.5);
        await(() -> pixel(x + 30, y + 10) == blue);

        final float[] m = new float[9];
        // This canvas only records the matrix in effect when the sticker bitmap is drawn, so the
        // sign of its x scale shows whether the sticker is drawn mirrored.
        Canvas canvas = new Canvas(Bitmap.createBitmap(stage.getWidth(), stage.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                getMatrix().getValues(m);
            }
        };
        sticker.getOrCreateLayer(stage.getContext()).getView(null).draw(canvas);
        assertTrue(m[Matrix.MSCALE_X] > 0);
        sticker.flipHorizontal();
        sticker.getOrCreateLayer(stage.getContext()).getView(null).draw(canvas);
        assertTrue(m[Matrix.MSCALE_X] < 0);

        // Depends on the stage's child order: index 1 is the layer container and index 2, later,
        // the frame view.
        LayerContainerView container = (LayerContainerView) stage.getChildAt(1);
        float factor = container.takeStickerMemory(null);
        assertTrue(factor > 0 && factor <= 1);
        // With a negative memory limit, the factor must fall to 0 rather than stay positive.
        container.maxStickerMemory = -1;
        assertEquals(0, container.takeStickerMemory(null), 0);
    }

    @Test
    public void selectedBrushPaintsAKeptStrokeOnDrag() throws Exception {
        open(null, false);
        BrushLayerSettings brush = handler.getStateModel(BrushLayerSettings.class);
        // Selecting the brush layer routes the touches below into a stroke.
        handler.getStateModel(LayerListSettings.class).setSelected(brush);
        float y = image.centerY();
        touch(MotionEvent.ACTION_DOWN, image.left + 20, y);
        touch(MotionEvent.ACTION_MOVE, image.centerX(), y);
        touch(MotionEvent.ACTION_UP, image.centerX(), y);
        assertEquals(1, brush.getStrokes().size());
        PointF start = brush.getStrokes().get(0).points.get(0);
        // Points are stored relative to the image rect: a start 20 px from image.left becomes 20 /
        // image.width(), and the centre row becomes 0.5.
        assertEquals(20f / image.width(), start.x, 1e-4);
        assertEquals(0.5, start.y, 0.01);
        await(() -> pixel(image.centerX() - 30, y) == Color.WHITE);
        // A white pixel on the stroke's line and green 20 px below it show the stroke is drawn
        // only near its path.
        assertEquals(Color.GREEN, pixel(image.centerX() - 30, y + 20));
    }

    @Test
    public void frameIsDrawnAroundThePictureAndTouchMovesTheCrop() throws Exception {
        final FrameConfig frame = new FrameConfig(0, 0, R.drawable.ic_cancel, null);
        open(frame, false);
        final Rect outer = frame.calculateOuterRect(image);
        // For this frame on the landscape photo, the outer rect keeps the image height, so the
        // frame is added only at the sides.
        assertEquals(image.height(), outer.height());
        final int red = color(R.drawable.ic_cancel);
        // Frame colour just inside the outer rect and green just inside the image rect show the
        // frame lies around the picture and not over it.
        await(() -> pixel(outer.left + 2, outer.centerY()) == red && pixel(image.left + 2, outer.centerY()) == Color.GREEN);

        FrameView view = (FrameView) stage.getChildAt(2);
        // The frame view is enabled here before touches are sent, so the gestures below reach it.
        view.setEnabled(true);
        CropSettings.ScaleContext crop = handler.getStateModel(CropSettings.class).generateScaledContext(image);
        float cx = image.centerX(), cy = image.centerY();
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // The second pointer goes down 20 px right of the first. Pointer index 1 is shifted into
        // the action's pointer-index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx, cy, cx + 20, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy);
        // Doubling the finger distance from 20 to 40 px is expected to give 0.5 in the third
        // value.
        assertEquals(0.5, crop.startTransformation()[2], 1e-4);
        touch(MotionEvent.ACTION_MOVE, cx - 200, cy, cx + 200, cy);
        // Spreading to 400 px gives 0.09, above the 0.05 a proportional change from 0.5 at 40 px
        // would give, so the value is held at a bound.
        assertEquals(0.09, crop.startTransformation()[2], 1e-4);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 200, cy, cx + 200, cy);
        touch(MotionEvent.ACTION_UP, cx - 200, cy);

        touch(MotionEvent.ACTION_DOWN, cx, cy);
        float[] start = crop.startTransformation();
        touch(MotionEvent.ACTION_MOVE, cx + 10, cy - 5);
        // Moving the finger by (+10, -5) changes the first two values by (-10, +5): the crop moves
        // opposite to the finger.
        assertEquals(start[0] - 10, crop.startTransformation()[0], 0.01);
        assertEquals(start[1] + 5, crop.startTransformation()[1], 0.01);
        touch(MotionEvent.ACTION_MOVE, cx + 1000, cy);
        touch(MotionEvent.ACTION_UP, cx + 1000, cy);
        // A 1000 px move is limited. The 0.045 is half of the 0.09 above, and the 18 px stage crop
        // width equals 0.09 of the 200 px photo, so the crop stops at the picture's left edge.
        assertEquals(image.left + image.width() * 0.045, crop.startTransformation()[0], 0.01);
        RectF stageCrop = handler.getStateModel(CropSettings.class).calculateStageCrop();
        assertEquals(0, stageCrop.left, 0.01);
        assertEquals(18, stageCrop.width(), 0.01);
    }

    @Test
    public void saveWritesStickerStrokeAndFrameWhereTheScreenShowsThemOverTheTurnedPhoto() throws Exception {
        FrameConfig frame = new FrameConfig(0, 0, R.drawable.ic_cancel, null);
        open(frame, true);
        final Rect outer = frame.calculateOuterRect(image);
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(0, 0, R.drawable.ic_home));
        // The negative second value places the sticker above the picture, outside the frame, as
        // the comment below states.
        sticker.setStickerPosition(new java.math.BigDecimal("0.5"), new java.math.BigDecimal("-0.3"), 0, new java.math.BigDecimal("0.1"));
        LayerListSettings layers = handler.getStateModel(LayerListSettings.class).addLayer(sticker);
        final StickerLayerSettings.ScaleContext at = sticker.generateScaledContext(image);
        // Selecting the brush after adding the sticker sends the stroke below to the brush and not
        // to the sticker.
        layers.setSelected(handler.getStateModel(BrushLayerSettings.class));
        final float strokeY = outer.bottom + 30;
        touch(MotionEvent.ACTION_DOWN, outer.centerX() - 30, strokeY);
        touch(MotionEvent.ACTION_MOVE, outer.centerX() + 30, strokeY);
        touch(MotionEvent.ACTION_UP, outer.centerX() + 30, strokeY);
        // The turned picture, 100x200, is shown centre-inside the stage; the overlays lie on the
        // image rect. On the screen: the sticker above the frame, the stroke below it, the frame,
        // and the photo in the picture's corner.
        final Rect shown = ImageViewUtil.getBitmapRectCenterInside(100, 200, stage.getWidth(), stage.getHeight());
        final float[][] places = {{at.getStickerX(), at.getStickerY()}, {outer.centerX(), strokeY}, {outer.centerX(), outer.centerY()}, {shown.left + 5, shown.top + 5}};
        final int[] colors = {color(R.drawable.ic_home), Color.WHITE, color(R.drawable.ic_cancel), Color.GREEN};
        await(() -> {
            for (int i = 0; i < places.length; i++) if (pixel(places[i][0], places[i][1]) != colors[i]) return false;
            return true;
        });

        // Accept from the main menu saves and finishes the editor. The path of the file is read
        // from the result intent.
        editor.acceptButton.performClick();
        await(() -> editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("RESULT_IMAGE_PATH"));
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
        for (int i = 0; i < places.length; i++) {
            // Turns each screen point into a pixel of the 100x200 file through the shown rect. If
            // shown starts at x = 25 and is 150 wide, screen x 100 maps to (100 - 25) * 100 / 150
            // = 50.
            int x = (int) ((places[i][0] - shown.left) * 100 / shown.width()), y = (int) ((places[i][1] - shown.top) * 200 / shown.height());
            assertTrue(i + ": " + Integer.toHexString(saved.getPixel(x, y)), near(colors[i], saved.getPixel(x, y)));
        }
    }
}
