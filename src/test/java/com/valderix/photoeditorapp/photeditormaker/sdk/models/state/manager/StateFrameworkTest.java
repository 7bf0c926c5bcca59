/*
 * Checks the annotation-driven event framework of StateHandler. Listener methods marked with
 * OnStateEvent or OnMultipleStateEvents are registered and counted for normal events, init calls,
 * invalidations and reverts. The tests also cover listeners added during dispatch and listeners
 * that were garbage collected. Further tests cover saveState and revertState, frozen snapshots,
 * settings dumps, binding of models to a SettingsList, and a whole SettingsList surviving a
 * Parcel.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.FrameConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.config.ImageStickerConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StateFrameworkTest {

    /**
     * The counter is static because the Collected instance is meant to be gone by the time an
     * event could reach it.
     */
    static int collectedCalls;

    static class Listener {
        int rotation, multi, invalid, reverted, lastRotation;

        /**
         * Only ROTATION reaches this method, not invalidations or reverts. Parameters are filled
         * with the handler's models by type, so the ProgressState is present even for an
         * orientation event.
         */
        @OnStateEvent(model = OrientationSettings.class, event = OrientationSettingsEvent.ROTATION, onInvalidation = false, onRevert = false)
        void onRotation(OrientationSettings o, ProgressState p) {
            rotation++;
            lastRotation = o.getRotation();
            assertNotNull(p);
        }

        /**
         * Either event runs this method. Right after registration the test finds multi still at 0.
         */
        @OnMultipleStateEvents({
                @OnStateEvent(model = OrientationSettings.class, event = OrientationSettingsEvent.FLIP_HORIZONTAL, doInitCall = false, onInvalidation = false, onRevert = false),
                @OnStateEvent(model = ProgressState.class, event = ProgressStateEvent.EXPORT_START, onInvalidation = false, onRevert = false)})
        void onMulti() {
            multi++;
        }

        /**
         * With no event given, this counts the orientation model's invalidations. The tests see 2
         * after one flip and one rotation made after registration.
         */
        @OnStateEvent(model = OrientationSettings.class, doInitCall = false, onRevert = false)
        void onInvalid() {
            invalid++;
        }

        /**
         * Counts reverts only: revertState raises it to 1, and no other change in the tests does.
         */
        @OnStateEvent(model = OrientationSettings.class, doInitCall = false, onInvalidation = false)
        void onReverted() {
            reverted++;
        }
    }

    static class Collected {
        @OnStateEvent(model = OrientationSettings.class, doInitCall = false)
        void on() {
            collectedCalls++;
        }
    }

    /**
     * Registers a fresh Listener from inside its own rotation callback, once only, so registering
     * during dispatch can be tested.
     */
    static class Registering {
        final StateHandler handler;
        Listener added;

        Registering(StateHandler handler) {
            this.handler = handler;
        }

        @OnStateEvent(model = OrientationSettings.class, event = OrientationSettingsEvent.ROTATION, doInitCall = false, onInvalidation = false, onRevert = false)
        void onRotation() {
            if (added == null) {
                added = new Listener();
                handler.registerSettingsEventListener(added);
            }
        }
    }

    @Test
    public void listenersRegisteredDuringDispatchGetTheNextEvents() {
        StateHandler handler = new StateHandler();
        OrientationSettings orientation = handler.getStateModel(OrientationSettings.class);
        Registering first = new Registering(handler), second = new Registering(handler);
        handler.registerSettingsEventListener(first);
        handler.registerSettingsEventListener(second);
        // The first rotation makes each Registering add a Listener mid-dispatch. The second
        // rotation must reach both added listeners.
        orientation.setRotation(90);
        orientation.setRotation(180);
        assertEquals(180, first.added.lastRotation);
        assertEquals(180, second.added.lastRotation);
    }

    @Test
    public void listenersGetTheirEventsInitCallsAndCollectedOnesAreDropped() {
        StateHandler handler = new StateHandler();
        OrientationSettings orientation = handler.getStateModel(OrientationSettings.class);
        // Set before registration, so the init call on registering already delivers it: rotation
        // becomes 1.
        orientation.setRotation(90);
        Listener l = new Listener();
        handler.registerSettingsEventListener(l);
        assertEquals(1, l.rotation);
        assertEquals(0, l.multi);

        // Trace: the flip adds 1 to multi and invalid, the export start adds 1 to multi, and the
        // 180 rotation adds 1 to rotation and invalid.
        orientation.setHorizontalFlipped(true);
        handler.getStateModel(ProgressState.class).notifyExportStart();
        orientation.setRotation(180);
        assertEquals(2, l.rotation);
        assertEquals(180, l.lastRotation);
        assertEquals(2, l.multi);
        assertEquals(2, l.invalid);
        assertEquals(0, l.reverted);

        // Registering in a separate method leaves no strong reference in this frame. The loop asks
        // for collection up to 20 times until the weak reference clears.
        WeakReference<Object> ref = registerCollected(handler);
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
        }
        orientation.setRotation(0);
        assertEquals(0, collectedCalls);
    }

    private static WeakReference<Object> registerCollected(StateHandler handler) {
        Collected c = new Collected();
        handler.registerSettingsEventListener(c);
        return new WeakReference<Object>(c);
    }

    @Test
    public void revertRestoresSavedFieldsAndFrozenStatesServeSnapshots() {
        StateHandler handler = new StateHandler();
        Listener l = new Listener();
        handler.registerSettingsEventListener(l);
        OrientationSettings orientation = handler.getStateModel(OrientationSettings.class);
        orientation.setRotation(90);
        // Snapshot taken at rotation 90, unflipped. revertState restores both fields, fires the
        // revert listeners once, and uses up the snapshot.
        orientation.saveState();
        orientation.setRotation(180);
        orientation.setHorizontalFlipped(true);
        assertTrue(orientation.hasRevertableState());
        orientation.revertState();
        assertEquals(90, orientation.getRotation());
        assertFalse(orientation.isHorizontalFlipped());
        assertEquals(1, l.reverted);
        assertFalse(orientation.hasRevertableState());

        // While frozen, the handler hands out a snapshot. Neither the frozen model nor the
        // listener reports the live 270; both read 90.
        handler.freezeStates();
        orientation.setRotation(270);
        OrientationSettings frozen = handler.getStateModel(OrientationSettings.class);
        assertEquals(90, frozen.getRotation());
        assertEquals(90, l.lastRotation);
        assertFalse(frozen.isRevertible());
        handler.unfreezeStates();
        // Unfreezing brings back the live model object itself.
        assertSame(orientation, handler.getStateModel(OrientationSettings.class));

        // The dump copies the live values (270) into new, non-revertible model objects.
        SettingsList dump = handler.createSettingsListDump();
        OrientationSettings copy = dump.getSettingsModel(OrientationSettings.class);
        assertNotSame(orientation, copy);
        assertEquals(270, copy.getRotation());
        assertFalse(copy.isRevertible());
    }

    @Test
    public void settingsListCreatesBindsAndTravelsInAParcel() throws Exception {
        // A model created outside a SettingsList is unbound, and reading its save policy throws.
        assertThrows(StateUnbindedExeption.class, () -> new EditorSaveSettings().getSavePolicy());
        SettingsList list = new SettingsList();
        EditorSaveSettings save = list.getSettingsModel(EditorSaveSettings.class);
        // One model instance per class is kept per list.
        assertSame(save, list.getSettingsModel(EditorSaveSettings.class));
        save.setExportDir("/out").setExportPrefix("p_").setJpegQuality(55)
                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY);
        String path = save.generateOutputFilePath();
        list.getSettingsModel(OrientationSettings.class).setRotation(90).setVerticalFlipped(true);
        File file = File.createTempFile("src", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The source is marked protected, and its 30x20 size is read from the file and checked
        // after the parcel.
        list.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(file.getPath(), true);
        StickerLayerSettings sticker = new StickerLayerSettings(new ImageStickerConfig(1, 2, 3));
        sticker.setStickerPosition(new BigDecimal("0.25"), new BigDecimal("0.75"), 30, new BigDecimal("0.4"));
        LayerListSettings layers = list.getSettingsModel(LayerListSettings.class);
        layers.addLayer(sticker).setSelected(sticker);
        list.getSettingsModel(FrameSettings.class).setFrameConfig(FrameConfig.createNonFrameConfig(4, 5));

        Parcel parcel = Parcel.obtain();
        list.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, as in any write-then-create round trip.
        parcel.setDataPosition(0);
        SettingsList back = SettingsList.CREATOR.createFromParcel(parcel);

        EditorSaveSettings save2 = back.getSettingsModel(EditorSaveSettings.class);
        // The cached generated path travels in the parcel, so the copy returns it instead of
        // generating a new one.
        assertEquals(path, save2.generateOutputFilePath());
        assertEquals(55, save2.getJpegQuality());
        // The protected source turns the return-source policy set above into its keep-source
        // variant.
        assertEquals(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY, save2.getSavePolicy());
        OrientationSettings o2 = back.getSettingsModel(OrientationSettings.class);
        assertEquals(90, o2.getRotation());
        assertTrue(o2.isVerticalFlipped());
        EditorLoadSettings load2 = back.getSettingsModel(EditorLoadSettings.class);
        assertEquals(file.getPath(), load2.getImageSourcePath());
        assertEquals(30, load2.getImageSourceWidth());
        assertEquals(20, load2.getImageSourceHeight());
        LayerListSettings layers2 = back.getSettingsModel(LayerListSettings.class);
        StickerLayerSettings s2 = (StickerLayerSettings) layers2.getLayerSettingsList().get(0);
        // The selection is restored as the same object as the list's first layer, not as a
        // separate copy.
        assertSame(s2, layers2.getSelected());
        assertEquals(layers.getLayerSettingsList().getClass(), layers2.getLayerSettingsList().getClass());
        assertEquals(new BigDecimal("0.75"), s2.getStickerY());
        assertEquals(30f, s2.getStickerAngle(), 0f);
        assertEquals(3, ((ImageStickerConfig) s2.getStickerConfig()).getStickerId());
        assertTrue(back.getSettingsModel(FrameSettings.class).getFrameConfig().isNonFrame());

        Listener l = new Listener();
        // A handler built on the unparceled list gives a new listener the init call for the
        // restored rotation.
        new StateHandler(back).registerSettingsEventListener(l);
        assertEquals(1, l.rotation);
    }
}
