package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

/**
 * Thrown when a model asks for another model before it is bound to a SettingsList or StateHandler.
 */
public class StateUnbindedExeption extends RuntimeException {
    /**
     * @param message what was asked for
     */
    public StateUnbindedExeption(String message) {
        super(message);
    }
}
