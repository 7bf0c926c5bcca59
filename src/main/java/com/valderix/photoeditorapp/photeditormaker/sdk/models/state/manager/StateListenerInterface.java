package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

/**
 * Listener which is notified on
 * {@link StateObservable#notifyChange()}
 * callbacks at the {@link StateHandler }
 */
public interface StateListenerInterface {

    /**
     * Receives the changed model and the event id it fired.
     */
    void onStateChangeEvent(StateObservable sender, int eventId);
}
