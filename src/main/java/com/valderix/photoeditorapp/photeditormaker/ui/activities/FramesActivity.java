package com.valderix.photoeditorapp.photeditormaker.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.FramesConfig;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.SettingsList;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.manager.StateHandler;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ThreadUtils;

/**
 * Base of the editor activities: holds the {@link StateHandler} built from the
 * {@link SettingsList} handed in with the intent.
 */
public class FramesActivity extends AppCompatActivity implements FramesContext {

    /**
     * Intent extra key of the {@link SettingsList} the editor starts with
     */
    public static final String SETTINGS_LIST = "SETTINGS_LIST";

    private StateHandler stateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before the subclass inflates its views, which look the handler up in onCreate.
        SettingsList settingsList = getIntent().getParcelableExtra(SETTINGS_LIST);
        if (settingsList == null) {
            settingsList = new SettingsList();
        }
        stateHandler = new StateHandler(settingsList);
        super.onCreate(savedInstanceState);
    }

    @Override
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * @return the FramesConfig model of this editor
     */
    public FramesConfig getConfig() {
        return stateHandler.getStateModel(FramesConfig.class);
    }

    /**
     * @param id the view id
     * @return the view of that id, or null
     */
    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Runs a task on the UI thread.
     * @param runnable the task
     */
    public void runOnUi(ThreadUtils.MainThreadRunnable runnable) {
        runOnUiThread(runnable);
    }
}
