/*
 * Adapts a StateListenerInterface to a property-change callback. StateListener casts the sender,
 * and this class forwards the sender and id unchanged to the wrapped listener.
 */
package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

class StateListenerInterfaceWrapper extends StateListener{

    private StateListenerInterface listenerInterface;

    public StateListenerInterfaceWrapper(StateListenerInterface listenerInterface) {
        this.listenerInterface = listenerInterface;
    }

    @Override
    public void onStateChangeEvent(StateObservable sender, int eventId) {
        listenerInterface.onStateChangeEvent(sender, eventId);
    }
}
