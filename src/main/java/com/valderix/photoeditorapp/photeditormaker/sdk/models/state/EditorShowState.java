/*
 * Tracks what the preview shows: the preview size, the rect the image fills inside it, and a
 * one-way ready flag. Setting the preview size fires CHANGE_SIZE, and a load-settings event also
 * feeds invalidateImageRect. That method recomputes the image rect once both the source and the
 * preview sizes are known, then fires IMAGE_RECT. Listeners read the results through the getters.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.graphics.Rect;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.cropper.util.ImageViewUtil;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.OnMultipleStateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.OnStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;

public class EditorShowState extends StateObservable<EditorShowState.Event> {

    /**
     * -1 means "not yet known". invalidateImageRect waits until both sizes are above -1.
     */
    private int previewWidth = -1;
    private int previewHeight = -1;
    /**
     * Stays null until the first successful fit in invalidateImageRect.
     */
    private Rect imageRect;
    private boolean isReady;

    public EditorShowState() {
        super(Event.class);
        this.isReady = false;
    }

    /**
     * Sizes are stored without checks. The CHANGE_SIZE event it fires is what triggers
     * invalidateImageRect.
     */
    public EditorShowState setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        notifyPropertyChanged(Event.CHANGE_SIZE);
        return this;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Nothing in this class sets isReady back to false, so the flag only goes from false to true.
     */
    public void callReady() {
        this.isReady = true;
        notifyPropertyChanged(Event.IS_READY);
    }

    public boolean isReady() {
        return isReady;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    /**
     * Runs on this model's size change and on EditorLoadSettings event 3. The rect is fitted
     * centre-inside only once both the source size and the preview size are known. Otherwise the
     * previous rect stays and no IMAGE_RECT event fires. Not run on this model's own invalidation,
     * which the IMAGE_RECT event fired here sends again.
     */
    @OnMultipleStateEvents({
            // This int must equal the ordinal of Event.CHANGE_SIZE, which is 1, for the listener
            // to match.
            @OnStateEvent(event = EditorShowStateEvent.CHANGE_SIZE, model = EditorShowState.class, onInvalidation = false),
            @OnStateEvent(event = 3, model = EditorLoadSettings.class)
    })
    protected void invalidateImageRect(EditorLoadSettings editorLoadSettings) {
        if (editorLoadSettings.hasSize() && this.previewWidth > -1 && this.previewHeight > -1) {
            this.imageRect = ImageViewUtil.getBitmapRectCenterInside(
                    editorLoadSettings.getImageSourceWidth(),
                    editorLoadSettings.getImageSourceHeight(),
                    this.previewWidth, this.previewHeight);
            notifyPropertyChanged(Event.IMAGE_RECT);
        }
    }

    public Rect getImageRect() {
        return imageRect;
    }

    public Rect getStageRect() {
        // Builds a new Rect on each call. Before setPreviewSize it is Rect(0, 0, -1, -1).
        return new Rect(0, 0, this.previewWidth, this.previewHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * EditorShowStateEvent mirrors these ordinals: CHANGE_SIZE is 1, IMAGE_RECT is 2 and IS_READY
     * is 3.
     */
    @StateEvents
    public enum Event {
        STATE_INVALID,
        CHANGE_SIZE,
        IMAGE_RECT,
        IS_READY,
    }
}
