/*
 * Holds an editing pipeline as a sorted set of operations and renders it by asking the last
 * operation for its result, passing this operator to the chain. Operations added through add are
 * stamped with a sort id, the ordinal of their priority name in a priority enum, and changing the
 * enum re-stamps all members. As a state-handler callback, a preview operator drops cached results
 * for the first cachable operation whose state model was reverted or invalidated. Renders run on a
 * worker group, alone through renderResult or in batches by SyncedOperators, which freezes
 * settings around them.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.operator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.ChunkModelInterface;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.chunk.Request;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

public class Operator extends TreeSet<AbstractOperation> implements StateHandler.Callback {
    private static final Class<? extends Enum> DEFAULT_PRIORITY_TABLE = Priority.class;
    /**
     * Only a preview operator gets a cache and reacts to state events.
     */
    private final boolean isPreviewOperator;
    private Class<? extends Enum> priorityTableClass;
    private OperatorCache caching;
    private StateHandler stateHandler;

    /**
     * Registers as a state callback at once, so release() is needed to unregister; the set is
     * still empty, so the remap here only records the default table.
     */
    public Operator(StateHandler stateHandler, boolean isPreviewOperator) {
        this.stateHandler = stateHandler;
        this.stateHandler.addCallback(this);
        this.isPreviewOperator = isPreviewOperator;
        setPriorityTableClass(DEFAULT_PRIORITY_TABLE);
    }

    public void setPriorityTableClass(@NonNull Class<? extends Enum> priorityTableClass) {
        this.priorityTableClass = priorityTableClass;
        remapPriorityTable();
    }

    /**
     * Iterates over a copy because bindOperation removes and re-adds into this set, which would
     * make a live iterator throw ConcurrentModificationException.
     */
    private void remapPriorityTable() {
        // reset all priority ids
        for (AbstractOperation operation : new ArrayList<>(this)) {
            bindOperation(operation);
        }
    }

    <StateClass extends StateObservable> StateClass getState(Class<StateClass> stateClass) {
        return stateHandler.getStateModel(stateClass);
    }

    @Override
    public void onStateChanged(StateObservable model, int eventId) {
        switch (eventId) {
            case Settings.STATE_REVERTED_EVENT:
            case StateObservable.STATE_INVALID_EVENT:
                if (isPreviewOperator) {
                    // find the first cachable operation that is using this model
                    for (AbstractOperation operation : this) {
                        // cache() cannot be null here, since only preview operators reach this
                        // loop.
                        if (operation.stateClass.isInstance(model) && operation.isCachable()) {
                            // invalidate the cache
                            cache().invalidateCache(operation);
                            break;
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Renders the result of the whole operation pipeline on a worker thread and passes it to the callback.
     */
    public void renderResult(Callback callback) {
        // The callback runs on the worker thread, not the caller's; the task is named from this
        // operator's string form.
        ThreadUtils.replaceTaskOnWorkerGroup("Operator" + toString(), ThreadUtils.PRIORITY.MAX_PRIORITY, new BackgroundRunner(callback));
    }

    void freezeSettings() {
        stateHandler.freezeStates();
    }

    void unfreezeSettings() {
        stateHandler.unfreezeStates();
    }

    @WorkerThread
    ChunkModelInterface.SourceRequestAnswer renderResultOnWorker(boolean imprecise) {
        // renderResult always passes false for imprecise, while SyncedOperators passes its
        // lowQuality flag. last() throws NoSuchElementException if no operation is bound, and a
        // null result from the chain yields null.
        ChunkModelInterface.Request request = new Request(isPreviewOperator);
        request.setImpreciseRequest(imprecise);
        ChunkModelInterface.RequestResult result = last().runAndDelegate(this, request.getResultRegion());
        return result != null ? result.getRequestAnswer() : null;
    }

    /**
     * Removing first lets an operation already present be reinserted with a fresh sort id instead
     * of keeping its old place; each sub-node is bound the same way, with no sub-nodes of its own.
     */
    public void bindOperation(@NonNull AbstractOperation operation, AbstractOperation... subNodes) {
        remove(operation);
        add(operation);
        for (AbstractOperation node : subNodes) {
            bindOperation(node);
        }
    }

    @Override
    @Deprecated
    public boolean add(@NonNull AbstractOperation object) {
        object.prioritySortId = generatePriorityId(object);
        return super.add(object);
    }

    /**
     * Looks the operation's priority up by name in the current table and returns its ordinal, e.g.
     * ORIENTATION is 9 in the default table; a custom table lacking the name makes valueOf throw,
     * rethrown as a RuntimeException naming the table.
     */
    private int generatePriorityId(AbstractOperation object) {
        Enum enumValue;
        try {
            enumValue = Enum.valueOf(priorityTableClass, object.getPriority().name());
        } catch (IllegalArgumentException e) {
            enumValue = null;
        }
        if (enumValue != null) {
            return enumValue.ordinal();
        }
        if (priorityTableClass == DEFAULT_PRIORITY_TABLE) {
            throw new RuntimeException("\nMissing Priority \"" + object.getPriority().name() + "\" please set your own 'PriorityTable.class'\n");
        } else {
            throw new RuntimeException("\nMissing Priority \"" + object.getPriority().name() + "\" please add this priority to you enum \"" + priorityTableClass.getName() + "\"\n");
        }
    }

    @Override
    @Deprecated
    public boolean remove(Object object) {
        return super.remove(object);
    }

    @Override
    @Deprecated
    public boolean addAll(Collection<? extends AbstractOperation> collection) {
        return super.addAll(collection);
    }

    @Override
    @Deprecated
    public AbstractOperation ceiling(AbstractOperation e) {
        return super.ceiling(e);
    }

    @Override
    @Deprecated
    public boolean removeAll(Collection<?> collection) {
        return super.removeAll(collection);
    }

    @Nullable
    OperatorCache cache() {
        // Created once on first use; non-preview operators always get null.
        if (!isPreviewOperator) {
            return null;
        }
        if (caching == null) {
            caching = new OperatorCache(this);
        }
        return caching;
    }

    /**
     * The operations themselves stay bound.
     */
    public void release() {
        OperatorCache cache = cache();
        if (cache != null) {
            cache.clear();
        }
        if (stateHandler != null) {
            stateHandler.removeCallback(this);
        }
    }

    public interface Callback {
        void onOperatorResult(Operator operator, ChunkModelInterface.SourceRequestAnswer result);
    }

    private class BackgroundRunner extends ThreadUtils.WorkerThreadRunnable {
        private Callback callback;

        BackgroundRunner(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Always a full-quality render.
            callback.onOperatorResult(Operator.this, renderResultOnWorker(false));

        }
    }
}
