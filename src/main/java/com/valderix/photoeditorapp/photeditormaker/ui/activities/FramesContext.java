package com.valderix.photoeditorapp.photeditormaker.ui.activities;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;

/**
 * A context that holds the editor's {@link StateHandler}; views find it through their context.
 */
public interface FramesContext {
    /**
     * @return the StateHandler of this context
     */
    StateHandler getStateHandler();
}
