/*
 * Tests the operation pipeline. An Operator binds operations, runs them in priority order and
 * renders asynchronously to a callback. In preview mode it caches its result until a model
 * changes. SyncedOperators renders several operators keyed by an enum and delivers one list of
 * results. Each test shares a StateHandler whose source is a photo written in setUp; the expected
 * sizes show the photo is 300x200.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.graphics.Bitmap;

import com.valderix.photoeditorapp.photeditormaker.CameraToAlbumsTest;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorLoadSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.OrientationSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * The operation pipeline: priority order, the preview cache and synced rendering.
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

    /**
     * Keys for the operators registered with SyncedOperators.
     */
    private enum Id {FIRST, SECOND}

    private StateHandler stateHandler;
    private OrientationSettings orientation;

    @Before
    public void setUp() throws Exception {
        // The photo is written into the app's files dir before the settings point at it, so the
        // load operation finds a real image.
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(source)) {
            CameraToAlbumsTest.writePhoto(out);
        }
        SettingsList list = new SettingsList();
        list.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(source.getPath(), true);
        stateHandler = new StateHandler(list);
        orientation = stateHandler.getStateModel(OrientationSettings.class);
    }

    /**
     * The first operation is required; the rest pass as an array. Calling with no operations
     * throws ArrayIndexOutOfBoundsException.
     */
    private Operator operator(boolean isPreview, AbstractOperation... operations) {
        Operator operator = new Operator(stateHandler, isPreview);
        operator.bindOperation(operations[0], java.util.Arrays.copyOfRange(operations, 1, operations.length));
        return operator;
    }

    /**
     * Rendering happens on a worker; the queue hands the bitmap back, and poll returns null if
     * nothing arrives within 10 seconds.
     */
    private static Bitmap render(Operator operator) throws InterruptedException {
        final BlockingQueue<Bitmap> result = new ArrayBlockingQueue<>(1);
        operator.renderResult(new Operator.Callback() {
            @Override
            public void onOperatorResult(Operator operator, ChunkModelInterface.SourceRequestAnswer answer) {
                result.add(answer.getAsBitmap());
            }
        });
        return result.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Returns at once without waiting; callers poll the queue. Passing no ids renders every
     * registered operator.
     */
    private static BlockingQueue<ArrayList<SyncedOperators.SyncResult<Id>>> renderInSync(SyncedOperators<Id> synced, Id... ids) {
        final BlockingQueue<ArrayList<SyncedOperators.SyncResult<Id>>> results = new ArrayBlockingQueue<>(1);
        synced.renderInSync(new SyncedOperators.Callback<Id>() {
            @Override
            public void onOperatorSyncedResult(ArrayList<SyncedOperators.SyncResult<Id>> list) {
                results.add(list);
            }
        }, false, ids);
        return results;
    }

    @Test
    public void operationsRunInPriorityOrder() throws Exception {
        LoadOperation load = new LoadOperation();
        OrientationOperation rotate = new OrientationOperation();
        Operator operator = operator(false, rotate, load);
        // Binding order does not decide running order: load is bound second yet comes first.
        assertSame(load, operator.first());
        assertSame(rotate, operator.last());
        // Rotating clockwise by 90 turns the 300x200 photo into 200x300.
        orientation.rotateCW();
        Bitmap result = render(operator);
        assertEquals(200, result.getWidth());
        assertEquals(300, result.getHeight());
    }

    @Test
    public void modelChangeClearsThePreviewCache() throws Exception {
        Operator preview = operator(true, new LoadOperation(), new OrientationOperation());
        orientation.rotateCW();
        Bitmap turned = render(preview);
        // Without a model change, the preview operator returns the same cached Bitmap object.
        assertSame(turned, render(preview));
        orientation.rotateCW();
        // A second rotation (180 in total) clears the cache, so a fresh 300x200 result is
        // rendered.
        Bitmap upsideDown = render(preview);
        assertEquals(300, upsideDown.getWidth());
        assertEquals(200, upsideDown.getHeight());
    }

    @Test
    public void renderInSyncWithOneIdRendersOnlyThatOperator() throws Exception {
        SyncedOperators<Id> synced = new SyncedOperators<>();
        synced.add(Id.FIRST, operator(false, new LoadOperation()));
        synced.add(Id.SECOND, operator(false, new LoadOperation(), new OrientationOperation()));
        orientation.rotateCW();
        ArrayList<SyncedOperators.SyncResult<Id>> list = renderInSync(synced, Id.SECOND).poll(10, TimeUnit.SECONDS);
        assertEquals(1, list.size());
        assertEquals(Id.SECOND, list.get(0).getIdentifier());
        // The width of 200 shows the rotated operator was the one rendered.
        assertEquals(200, list.get(0).getResult().getAsBitmap().getWidth());
    }

    @Test
    public void anOperatorAddedDuringASyncedRenderLeavesThatRenderWhole() throws Exception {
        // The first latch signals that a worker has entered rendering. The second holds every
        // worker until a new operator has been added.
        final CountDownLatch rendering = new CountDownLatch(1), added = new CountDownLatch(1);
        SyncedOperators<Id> synced = new SyncedOperators<>();
        for (Id id : Id.values()) {
            // Overrides the worker render so it blocks until the add below has happened.
            Operator waiting = new Operator(stateHandler, false) {
                @Override
                ChunkModelInterface.SourceRequestAnswer renderResultOnWorker(boolean imprecise) {
                    rendering.countDown();
                    try {
                        added.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    return super.renderResultOnWorker(imprecise);
                }
            };
            waiting.bindOperation(new LoadOperation());
            synced.add(id, waiting);
        }
        BlockingQueue<ArrayList<SyncedOperators.SyncResult<Id>>> results = renderInSync(synced);
        assertTrue(rendering.await(10, TimeUnit.SECONDS));
        // Replaces the FIRST operator while the synced render is still running.
        synced.add(Id.FIRST, operator(false, new LoadOperation()));
        added.countDown();
        ArrayList<SyncedOperators.SyncResult<Id>> list = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(list);
        // The render that was running still delivers one result for each of the two ids.
        assertEquals(2, list.size());
    }
}
