/*
 * Exercises individual state models. It covers save-path generation and the save policy, clamping
 * of filter intensity and normalizing of rotation, and the scale contexts that map pixels to
 * fractions. It also covers layer ordering and selection, progress events that fire only on
 * changes, image-rect fitting, and tool menu navigation. Models come from a SettingsList or
 * StateHandler, so models of the same list can affect each other, as the save policy shows.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.ImageStickerConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.EditorToolMenu;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.StickerEditorTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StateModelsTest {

    /**
     * Writes a blank w x h PNG to a temp file and returns its path, so load settings can read real
     * image dimensions from disk.
     */
    private static String image(int w, int h) throws Exception {
        File file = File.createTempFile("src", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void saveSettingsBuildOutputPathAndKeepAProtectedSource() {
        SettingsList list = new SettingsList();
        EditorSaveSettings save = list.getSettingsModel(EditorSaveSettings.class).setExportDir("/out");
        String path = save.generateOutputFilePath();
        // With only a directory set, the generated name is "img_" plus digits, with a .jpg
        // extension.
        assertTrue(path, path.matches("/out/img_\\d+\\.jpg"));
        // The path is cached: a second call returns the same String object until a setter changes
        // the prefix, the explicit path or the directory.
        assertSame(path, save.generateOutputFilePath());
        assertTrue(save.setExportPrefix("p_").generateOutputFilePath().startsWith("/out/p_"));
        assertEquals("/a/b.jpg", save.setOutputFilePath("/a/b.jpg").generateOutputFilePath());
        // A new export directory replaces the explicit path set just before with a freshly
        // generated one.
        assertTrue(save.setExportDir("/x").generateOutputFilePath().startsWith("/x/img_"));

        assertEquals(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT, save.getSavePolicy());
        // Marking the source path as protected (true) switches the save policy read from the same
        // list, even though the file does not exist.
        list.getSettingsModel(EditorLoadSettings.class).setImageSourcePath("/missing.jpg", true);
        assertEquals(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT, save.getSavePolicy());
    }

    @Test
    public void filterIntensityIsClampedAndRotationNormalized() {
        FilterSettings filter = new FilterSettings();
        // Each pair is input and expected value: below 0 gives 0, above 1 gives 1, NaN gives 0.
        // The delta is 0, so matches must be exact.
        float[][] cases = {{-1f, 0f}, {2f, 1f}, {0.3f, 0.3f}, {Float.NaN, 0f}};
        for (float[] c : cases) {
            filter.setIntensity(c[0]);
            assertEquals(c[1], filter.getIntensity(), 0f);
        }
        OrientationSettings o = new OrientationSettings();
        // Rotations are reduced into 0..359, so -90 gives 270 and 450 gives 90.
        int[][] rotations = {{-90, 270}, {450, 90}, {-360, 0}, {360, 0}};
        for (int[] r : rotations) {
            assertEquals(r[1], o.setRotation(r[0]).getRotation());
        }
        // The loop leaves rotation at 0, so counter-clockwise gives 270 and clockwise brings it
        // back to 0: 90-degree steps.
        assertEquals(270, o.rotateCCW().getRotation());
        assertEquals(0, o.rotateCW().getRotation());
    }

    @Test
    public void scaleContextsMapBetweenFractionsAndPixels() {
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(1, 2, 3));
        // The rect is 800x600 starting at x 100. The default X of 500 is 100 + 0.5 * 800.
        StickerLayerSettings.ScaleContext s = sticker.generateScaledContext(new Rect(100, 0, 900, 600));
        assertEquals(500f, s.getStickerX(), 0.01f);
        assertEquals(600f, s.getStickerRadius(), 0.01f);
        s.setStickerPosition(300, 150, 45, 2000);
        // Pixels go back to fractions of the rect: (300 - 100) / 800 = 0.25 and 150 / 600 = 0.25.
        assertEquals(0.25, sticker.getStickerX().doubleValue(), 1e-6);
        assertEquals(0.25, sticker.getStickerY().doubleValue(), 1e-6);
        // BigDecimal equality depends on scale, so the stored radius must be exactly "1.5", not
        // "1.50".
        assertEquals(new BigDecimal("1.5"), sticker.getStickerRadius());

        FocusSettings focus = new FocusSettings();
        FocusSettings.ScaleContext f = focus.generateScaledContext(new Rect(100, 0, 300, 100));
        // The rect is 200x100 from x 100, so the default X of 200 is its centre.
        assertEquals(200f, f.getFocusX(), 0.01f);
        assertEquals(50f, f.getFocusRadius(), 0.01f);
        f.setFocusPosition(150, 25, 10, 1);
        assertEquals(0.25, focus.getFocusX().doubleValue(), 1e-6);
        assertEquals(0.25, focus.getFocusY().doubleValue(), 1e-6);
        // 10 px against the rect's 200 px width gives 0.05; position gives (150 - 100) / 200 and
        // 25 / 100, both 0.25.
        assertEquals(new BigDecimal("0.05"), focus.getFocusRadius());
    }

    @Test
    public void layerListOrdersSelectsAndRemoves() {
        LayerListSettings layers = new LayerListSettings();
        ImageStickerConfig cfg = new ImageStickerConfig(1, 2, 3);
        StickerLayerSettings a = new StickerLayerSettings(cfg), b = new StickerLayerSettings(cfg), c = new StickerLayerSettings(cfg);
        // Layers are appended in order, and bringing one to the front moves it to the end of the
        // list.
        layers.addLayer(a).addLayer(b).addLayer(c).bringLayerToFront(a);
        assertEquals(Arrays.asList(b, c, a), layers.getLayerSettingsList());
        layers.setSelected(b).setSelected(c);
        // Only one layer is in edit mode: selecting c takes it away from b.
        assertFalse(b.isInEditMode());
        assertTrue(c.isInEditMode());
        layers.removeLayer(c);
        // Removing the selected layer clears the selection and its edit mode. A removed layer has
        // z-index -1, and a moves down to index 1.
        assertNull(layers.getSelected());
        assertFalse(c.isInEditMode());
        assertEquals(-1, layers.getZIndexOf(c));
        assertEquals(1, layers.getZIndexOf(a));
    }

    @Test
    public void progressStateFiresOnlyOnTransitions() {
        ProgressState progress = new ProgressState();
        List<Integer> events = new ArrayList<>();
        progress.addCallback((sender, id) -> events.add(id));
        // A repeated busy flag, a finish with no export running and a second start all add
        // nothing, leaving exactly four events.
        progress.setPreviewBusy(true);
        progress.setPreviewBusy(true);
        progress.setPreviewBusy(false);
        progress.notifyExportFinish();
        progress.notifyExportStart();
        progress.notifyExportStart();
        assertTrue(progress.isExportRunning());
        progress.notifyExportFinish();
        assertFalse(progress.isExportRunning());
        assertEquals(Arrays.asList(ProgressStateEvent.PREVIEW_BUSY, ProgressStateEvent.PREVIEW_IDLE,
                ProgressStateEvent.EXPORT_START, ProgressStateEvent.EXPORT_FINISH), events);
    }

    @Test
    public void imageRectIsFittedOnceSourceAndPreviewSizeAreKnown() throws Exception {
        StateHandler handler = new StateHandler();
        EditorShowState show = handler.getStateModel(EditorShowState.class);
        show.setPreviewSize(400, 400);
        // The preview size alone is not enough: the image rect stays null until the source size is
        // known too.
        assertNull(show.getImageRect());
        handler.getStateModel(EditorLoadSettings.class).setImageSourcePath(image(200, 100), false);
        // The 200x100 source is fitted to 400 wide at scale 2, giving 400x200, and centred
        // vertically: top = (400 - 200) / 2 = 100.
        assertEquals(new Rect(0, 100, 400, 300), show.getImageRect());
        show.setPreviewSize(100, 200);
        // A new preview size refits at once: scale 0.5 gives 100x50, with top (200 - 50) / 2 = 75.
        assertEquals(new Rect(0, 75, 100, 125), show.getImageRect());
    }

    @Test
    public void selectingALayerOpensItsToolAndGoingBackKeepsOrRevertsIt() {
        StateHandler handler = new StateHandler();
        EditorMenuState menu = handler.getStateModel(EditorMenuState.class);
        LayerListSettings layers = handler.getStateModel(LayerListSettings.class);
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(1, 2, 3));
        layers.addLayer(sticker);
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);

        // Selecting a layer alone opens the sticker options tool.
        layers.setSelected(sticker);
        assertTrue(menu.getCurrentTool() instanceof StickerEditorTool.Options);
        sticker.flipHorizontal();
        // Going back with true undoes the flip and clears the selection.
        menu.goBackwards(true);
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);
        assertFalse(sticker.isHorizontalMirrored());
        assertNull(layers.getSelected());

        layers.setSelected(sticker);
        sticker.flipHorizontal();
        // Going back with false keeps the flip. A further back with true at the root menu stays on
        // the root menu.
        menu.goBackwards(false);
        assertTrue(sticker.isHorizontalMirrored());
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);
        menu.goBackwards(true);
        assertTrue(menu.getCurrentTool() instanceof EditorToolMenu);
    }
}
