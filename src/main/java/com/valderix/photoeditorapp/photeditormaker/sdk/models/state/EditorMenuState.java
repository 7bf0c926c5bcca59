package com.valderix.photoeditorapp.photeditormaker.sdk.models.state;

import com.valderix.photoeditorapp.photeditormaker.processor.StateEvents;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.OnStateEvent;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.Settings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateObservable;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.AbstractEditorTool;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.EditorToolMenu;

import java.util.ArrayList;

/**
 * The stack of open tools, with the main menu at the bottom. Selecting a layer opens its tool;
 * {@link #goBackwards(boolean)} closes the top tool.
 */
public class EditorMenuState extends StateObservable<EditorMenuState.Event> {

    /**
     * The open tools, the last is the current one
     */
    private final ArrayList<ToolEntry> toolStack = new ArrayList<>();

    public EditorMenuState() {
        super(Event.class);
        toolStack.add(new ToolEntry(new EditorToolMenu(), null));
    }

    /**
     * @return the tool on top of the stack, the main menu when no other tool is open
     */
    public AbstractEditorTool getCurrentTool() {
        return toolStack.get(toolStack.size() - 1).tool;
    }

    /**
     * Opens a tool on top of the stack.
     * @param tool the tool to open
     * @param layer the layer the tool edits, or null
     */
    private void enterTool(AbstractEditorTool tool, LayerListSettings.LayerSettings layer) {
        if (layer instanceof Settings) {
            ((Settings) layer).saveState();
        }
        toolStack.add(new ToolEntry(tool, layer));
        notifyPropertyChanged(Event.ENTER_TOOL);
        notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
    }

    /**
     * Closes the current tool; the main menu is never closed. The layer the tool edited is reverted
     * to its state from when the tool was opened if revert is true, and is deselected.
     *
     * @param revert true to drop the changes made in the tool, false to keep them
     */
    public void goBackwards(boolean revert) {
        if (toolStack.size() <= 1) {
            return;
        }
        ToolEntry entry = toolStack.remove(toolStack.size() - 1);
        if (entry.layer instanceof Settings) {
            Settings layer = (Settings) entry.layer;
            if (revert && layer.hasRevertableState()) {
                layer.revertState();
            }
        }
        notifyPropertyChanged(revert ? Event.LEAVE_AND_REVERT_TOOL : Event.LEAVE_TOOL);
        notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
        if (entry.layer != null) {
            LayerListSettings layerListSettings = getStateModel(LayerListSettings.class);
            if (layerListSettings.getSelected() == entry.layer) {
                layerListSettings.setSelected(null);
            }
        }
    }

    /**
     * A newly selected layer opens a new instance of its tool. A layer tool still open for another
     * layer is closed first, keeping its changes.
     */
    @OnStateEvent(model = LayerListSettings.class, event = LayerListSettingsEvent.SELECTED_LAYER, doInitCall = false, onInvalidation = false, onRevert = false)
    protected void onLayerSelected(LayerListSettings layerListSettings) {
        LayerListSettings.LayerSettings selected = layerListSettings.getSelected();
        ToolEntry current = toolStack.get(toolStack.size() - 1);
        if (current.layer != null && current.layer != selected) {
            goBackwards(false);
        }
        if (selected != null && current.layer != selected) {
            Class<? extends AbstractEditorTool> toolClass = selected.getLayerToolClass();
            if (toolClass != null) {
                try {
                    enterTool(toolClass.newInstance(), selected);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Tool \"" + toolClass + "\" has no public no-argument constructor", e);
                }
            }
        }
    }

    /**
     * An open tool and the layer it edits.
     */
    private static class ToolEntry {
        final AbstractEditorTool tool;
        final LayerListSettings.LayerSettings layer;

        ToolEntry(AbstractEditorTool tool, LayerListSettings.LayerSettings layer) {
            this.tool = tool;
            this.layer = layer;
        }
    }

    /**
     * Ordinals are mirrored by EditorMenuStateEvent.
     */
    @StateEvents
    public enum Event {
        ACCEPT_AND_LEAVE,
        CANCEL_AND_LEAVE,
        TOOL_STACK_CHANGED,
        ENTER_TOOL,
        LEAVE_TOOL,
        LEAVE_AND_REVERT_TOOL
    }
}
