/*
 * Renders a group of operators, each tagged with an enum id, as one batch on a worker thread and
 * reports all results in a single callback. The operators to run are chosen when renderInSync is
 * called, either all of them or those whose id was passed. The worker then freezes the settings of
 * every chosen operator, renders each, unfreezes them and hands over the list.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.support.annotation.NonNull;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class SyncedOperators<ID_ENUM extends Enum> {
    /**
     * Entries compare by identity since OperatorSync does not override equals, so adding the same
     * id and operator twice stores two entries and renders twice.
     */
    private HashSet<OperatorSync<ID_ENUM>> hashSet = new HashSet<>();


    /**
     * Removes every entry for that operator, whatever its id.
     */
    public void remove(@NonNull Operator operator) {
        for (Iterator<OperatorSync<ID_ENUM>> iterator = hashSet.iterator(); iterator.hasNext();) {
            OperatorSync<ID_ENUM> operatorSync = iterator.next();
            if (operator.equals(operatorSync.operator)) {
                iterator.remove();
            }
        }
    }

    /**
     * Releases each operator as well as forgetting it.
     */
    public void release() {
        for (OperatorSync<ID_ENUM> operatorSync : hashSet) {
            operatorSync.operator.release();
        }
        hashSet.clear();
    }

    public void add(ID_ENUM id, Operator operator) {
        hashSet.add(new OperatorSync<>(id, operator));
    }

    /**
     * lowQuality becomes the imprecise flag of each render.
     */
    public void renderInSync(final Callback<ID_ENUM> callback, boolean lowQuality, final ID_ENUM... ids) {
        ThreadUtils.replaceTaskOnWorkerGroup("Operator" + toString(), ThreadUtils.PRIORITY.MAX_PRIORITY, new BackgroundRunner<>(this, callback, lowQuality, ids));
    }

    public interface Callback<ID_ENUM extends Enum> {
        void onOperatorSyncedResult(ArrayList<SyncResult<ID_ENUM>> results);
    }

    private static class BackgroundRunner<ID_ENUM extends Enum> extends ThreadUtils.WorkerThreadRunnable {
        private SyncedOperators<ID_ENUM> syncedOperators;
        private Callback<ID_ENUM> callback;
        private boolean imprecise;
        private HashSet<OperatorSync<ID_ENUM>> runSet;

        BackgroundRunner(SyncedOperators<ID_ENUM> syncedOperators, Callback<ID_ENUM> callback, boolean imprecise, ID_ENUM[] ids) {
            this.syncedOperators = syncedOperators;
            this.callback = callback;
            this.imprecise = imprecise;

            if (ids == null || ids.length == 0) {
                // A copy, so operators added or removed meanwhile leave this render as it is.
                runSet = new HashSet<>(syncedOperators.hashSet);
            } else {
                // Ids with no registered operator give no result; an id shared by several entries
                // selects them all.
                ArrayList<ID_ENUM> idList = new ArrayList<>(Arrays.asList(ids));
                runSet = new HashSet<>();
                for (OperatorSync<ID_ENUM> operatorSync : syncedOperators.hashSet) {
                    if (idList.contains(operatorSync.identifier)) {
                        runSet.add(operatorSync);
                    }
                }
            }
        }

        @Override
        public final void run() {
            // Every operator is frozen before any renders so all results come from the same
            // settings; results appear in HashSet order, not the order of ids, so callers match
            // them by getIdentifier. An empty selection still calls back with an empty list.
            ArrayList<SyncResult<ID_ENUM>> renderList = new ArrayList<>(runSet.size());
            for (OperatorSync<ID_ENUM> operatorSync : runSet) {
                operatorSync.operator.freezeSettings();
            }
            for (OperatorSync<ID_ENUM> operatorSync : runSet) {
                renderList.add(new SyncResult<>(operatorSync.identifier, operatorSync.operator.renderResultOnWorker(imprecise)));
            }
            for (OperatorSync<ID_ENUM> operatorSync : runSet) {
                operatorSync.operator.unfreezeSettings();
            }
            callback.onOperatorSyncedResult(renderList);
        }
    }

    private static class OperatorSync<ID_ENUM extends Enum> {
        ID_ENUM identifier;
        Operator operator;

        public OperatorSync(ID_ENUM id, Operator operator) {
            this.identifier = id;
            this.operator = operator;
        }
    }

    public static class SyncResult<ID_ENUM extends Enum> {
        final ID_ENUM identifier;
        ChunkModelInterface.SourceRequestAnswer result;

        private SyncResult(ID_ENUM identifier, ChunkModelInterface.SourceRequestAnswer result) {
            this.identifier = identifier;
            this.result = result;
        }

        public ID_ENUM getIdentifier() {
            return identifier;
        }

        public ChunkModelInterface.SourceRequestAnswer getResult() {
            return result;
        }
    }
}
