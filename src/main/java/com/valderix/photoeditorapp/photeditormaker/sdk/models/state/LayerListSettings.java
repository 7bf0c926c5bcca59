/*
 * Keeps the ordered stack of layers on an image and tracks which one is selected, reporting each
 * change as an Event through notifyPropertyChanged. A layer's position in the list is its z-index,
 * so the last entry is frontmost and bringLayerToFront moves an entry to the end. Selecting a
 * layer puts it into edit mode and takes the previous one out, and removing the selected layer
 * clears the selection first. The state survives a Parcel round trip, with the selection stored as
 * an index into the restored list.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.AbstractEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ScaledMotionEventWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerListSettings extends Settings<LayerListSettings.Event> {
    @RevertibleField
    private List<LayerSettings> layerSettingsList;

    @Nullable
    private LayerSettings selected;


    public LayerListSettings() {
        super(Event.class);
        // Wrapped in a synchronized list so single add, remove and index calls from different
        // threads do not interleave; compound steps such as remove-then-add are still not atomic
        // as a whole.
        layerSettingsList = Collections.synchronizedList(new ArrayList<LayerSettings>());
    }

    public LayerListSettings addLayer(LayerSettings layerSettings) {
        // Duplicates are not rejected, so adding the same instance twice gives it two positions.
        layerSettingsList.add(layerSettings);
        notifyPropertyChanged(Event.ADD_LAYER);
        notifyPropertyChanged(Event.LAYER_LIST);
        return this;
    }

    public LayerListSettings removeLayer(LayerSettings layerSettings) {
        // REMOVE_LAYER fires while the layer is still listed and, if it was selected, still
        // selected.
        notifyPropertyChanged(Event.REMOVE_LAYER);
        if (this.selected == layerSettings) {
            setSelected(null);
        }
        // Removes only the first occurrence; a layer that is not in the list leaves it unchanged,
        // and LAYER_LIST still fires.
        layerSettingsList.remove(layerSettings);
        notifyPropertyChanged(Event.LAYER_LIST);
        return this;
    }

    @Nullable
    public LayerSettings getSelected() {
        return selected;
    }

    public LayerListSettings setSelected(@Nullable LayerSettings selected) {
        // Re-selecting the current layer does nothing and fires nothing; passing null clears the
        // selection so that no layer is left in edit mode by this path.
        if (this.selected != selected) {
            if (this.selected != null) {
                this.selected.setIsInEditMode(false);
            }
            this.selected = selected;
            if (this.selected != null) {
                this.selected.setIsInEditMode(true);
            }
            notifyPropertyChanged(Event.SELECTED_LAYER);
        }
        return this;
    }

    public LayerListSettings bringLayerToFront(LayerSettings selected) {
        notifyPropertyChanged(Event.BRING_TO_FRONT);
        // Front means the last index; if the layer already sits there, only BRING_TO_FRONT fires.
        // For example, bringing A forward in [A, B, C] gives [B, C, A] and also fires LAYER_LIST.
        if (layerSettingsList.lastIndexOf(selected) != layerSettingsList.size() - 1) {
            layerSettingsList.remove(selected);
            layerSettingsList.add(selected);
            notifyPropertyChanged(Event.LAYER_LIST);
        }
        return this;
    }

    /**
     * Returns -1 for a layer that is not in the list; 0 is the back-most layer.
     */
    public int getZIndexOf(LayerSettings layerSettings) {
        return layerSettingsList.indexOf(layerSettings);
    }

    /**
     * Returns the live synchronized list, not a copy; callers that iterate over it should hold the
     * list's lock, as Collections.synchronizedList requires.
     */
    public List<LayerSettings> getLayerSettingsList() {
        return layerSettingsList;
    }

    @StateEvents
    public enum Event {
        STATE_REVERTED, STATE_INVALID, ADD_LAYER, LAYER_LIST, REMOVE_LAYER, SELECTED_LAYER, BRING_TO_FRONT
    }

    /**
     * View side of a layer, which draws itself, answers touches and follows the preview's
     * translation and scale.
     */
    public interface Layer {
        void drawLayerScaledToCanvas(Canvas canvas, Rect src, Rect dst);

        long getRequestedByteCount();

        @SuppressWarnings("unused")
        int getAllocatedByteCount();

        boolean doRespondOnClickEvent(ScaledMotionEventWrapper event);

        void handleOnTouchEvent(ScaledMotionEventWrapper event);

        @NonNull
        View getView(Context context);

        void setTranslationX(float translationX);

        void setTranslationY(float translationY);

        void setScale(float valueScaleFactor);

        void rescaleCache(float cacheFactor);

        void onDrawUI(Canvas canvas);

        void setImageRect(Rect displayRect);
    }

    /**
     * Parcelable model side of a layer, which owns its Layer view and names the editor tool that
     * edits it.
     */
    public interface LayerSettings extends Parcelable {
        void setIsInEditMode(boolean selected);

        boolean isInEditMode();

        /**
         * getOrCreateLayer must always return a layer, building one with the context when none
         * exists, while getLayer returns only one that is already built and may return null.
         */
        @NonNull
        Layer getOrCreateLayer(@NonNull Context context);

        @Nullable
        Layer getLayer();

        Class<? extends AbstractEditorTool> getLayerToolClass();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the reads in the Parcel constructor: the list, then the
        // index of the selected layer in it, so it comes back as the same instance as its entry.
        dest.writeList(this.layerSettingsList);
        dest.writeInt(this.layerSettingsList.indexOf(this.selected));
    }

    protected LayerListSettings(Parcel in) {
        super(in);
        // readList appends into an existing list, so a fresh synchronized list is built here
        // before reading.
        this.layerSettingsList = Collections.synchronizedList(new ArrayList<LayerSettings>());
        in.readList(this.layerSettingsList, LayerSettings.class.getClassLoader());
        int selectedIndex = in.readInt();
        // A written -1 means nothing was selected and maps back to null; otherwise the selection
        // is the very object stored in the list.
        this.selected = selectedIndex >= 0 ? this.layerSettingsList.get(selectedIndex) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel source) {
            return new LayerListSettings(source);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };
}
