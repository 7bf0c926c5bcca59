package com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager;

/**
 * Implemented by SettingsList and StateHandler. Both create a missing model through its
 * no-argument constructor.
 */
public interface SettingsHolderInterface {

    /**
     * Method to Receiving a new Settings Model from the Settings Holder
     *
     * @param cls witch Settings are need
     * @param <StateClass> by cls defined Settings Model Class
     * @return the Settings Model, Never null
     */
    <StateClass extends Settings> StateClass getSettingsModel(Class<StateClass> cls);
}
