package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

import android.databinding.Observable;

/**
 * Listener which is notified on  {@link StateObservable#notifyChange()}
 * callbacks at the {@link StateHandler }
 *
 */
public abstract class StateListener extends Observable.OnPropertyChangedCallback implements StateListenerInterface {

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        // Final, so subclasses handle only onStateChangeEvent. The cast assumes every sender is a
        // StateObservable.
        onStateChangeEvent((StateObservable) sender, propertyId);
    }
}
