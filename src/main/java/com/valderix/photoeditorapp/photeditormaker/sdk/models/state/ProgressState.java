/*
 * Tracks whether the preview is busy, whether an export is running and how far the export has
 * progressed, firing an Event on each transition. Atomic compare-and-set flags make repeated
 * start, finish or busy calls fire only on a real change.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.databinding.Bindable;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.LevelProgress;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressState extends StateObservable<ProgressState.Event> {
    private AtomicBoolean exportRunning = new AtomicBoolean(false);
    private AtomicBoolean previewBusy = new AtomicBoolean(false);

    private LevelProgress levelProgress = new LevelProgress();

    public ProgressState() {
        super(Event.class);
    }

    public void setPreviewBusy(boolean busy) {
        // Succeeds only when the flag actually flips, so setting busy twice fires PREVIEW_BUSY
        // once.
        if (previewBusy.compareAndSet(!busy, busy)) {
            notifyPropertyChanged(busy ? Event.PREVIEW_BUSY : Event.PREVIEW_IDLE);
        }
    }

    public void notifyExportStart() {
        if (exportRunning.compareAndSet(false, true)) {
            notifyPropertyChanged(Event.EXPORT_START);
        }
    }

    public synchronized void notifyExportFinish() {
        // Fires and resets only when an export was running, and the progress is reset only after
        // EXPORT_FINISH has been fired.
        if (exportRunning.compareAndSet(true, false)) {
            notifyPropertyChanged(Event.EXPORT_FINISH);
            levelProgress.reset();
        }
    }

    public void setExportProgress(int currentLevel, int current, int max) {
        // Updates the progress and fires EXPORT_PROGRESS whether or not an export is marked as
        // running.
        levelProgress.setLevelProgress(currentLevel, current, max);
        notifyPropertyChanged(Event.EXPORT_PROGRESS);
    }

    @Bindable
    @SuppressWarnings("unused")
    public boolean isExportRunning() {
        return exportRunning.get();
    }

    @SuppressWarnings("unused")
    public float getExportProgress() {
        return levelProgress.getProgressF();
    }

    @StateEvents
    public enum Event {
        PREVIEW_BUSY, PREVIEW_IDLE, EXPORT_START, EXPORT_FINISH, EXPORT_PROGRESS
    }
}
