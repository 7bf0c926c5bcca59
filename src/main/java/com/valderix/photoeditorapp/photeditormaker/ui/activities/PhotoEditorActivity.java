package com.valderix.photoeditorapp.photeditormaker.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.valderix.photoeditorapp.photeditormaker.MyImagesActivity;
import com.valderix.photoeditorapp.photeditormaker.R;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorMenuState;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.EditorSaveSettings;
import com.valderix.photoeditorapp.photeditormaker.sdk.models.state.ProgressState;
import com.valderix.photoeditorapp.photeditormaker.sdk.tools.EditorToolMenu;
import com.valderix.photoeditorapp.photeditormaker.sdk.utils.ThreadUtils;
import com.valderix.photoeditorapp.photeditormaker.sdk.views.EditorPreview;
import com.valderix.photoeditorapp.photeditormaker.ui.utilities.OrientationSensor;
import com.valderix.photoeditorapp.photeditormaker.ui.utilities.PermissionRequest;
import com.valderix.photoeditorapp.photeditormaker.ui.widgets.ConfirmPopupView;
import com.valderix.photoeditorapp.photeditormaker.ui.widgets.FramesTitleBar;

import java.io.File;

/**
 * Activity providing the main editor screen for the photo editor UI.
 * It handles the preview of the editor with the current image and offers options to apply tools
 * to the current image.
 */
public class PhotoEditorActivity extends FramesActivity implements EditorPreview.OnImageReadyCallback {

    /**
     * Editor currentPreview view of this activity
     */
    public EditorPreview editorPreviewView;
    /**
     * Button for accepting image and converting it to the ready state
     */
    public Button acceptButton;
    /**
     * Button for canceling the editor process (when pressed in the Main menu) or changes made to the
     * current image in the current tool (when a tool is opened)
     */
    public Button cancelButton;
    /**
     * Action bar of the editor screen
     */
    public FramesTitleBar actionBar;
    /**
     * Menu State to check if one tool is currently active or none
     */
    private EditorMenuState menuState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        initViews();
        // Fetched after initViews, but before any click can reach onAccept or onCancel, both of
        // which read menuState without a null check.
        menuState = getStateHandler().getStateModel(EditorMenuState.class);
        // Runs last so the preview redraws once the views are bound.
        editorPreviewView.invalidatePreview();
    }

    /**
     * Initialize views and set onclick listeners of the photo editor UI elements
     */
    private void initViews() {
        editorPreviewView = (EditorPreview) findView(R.id.editorImageView);
        cancelButton = (Button) findView(R.id.cancelButton);
        acceptButton = (Button) findView(R.id.acceptButton);
        actionBar = (FramesTitleBar) findView(R.id.imglyActionBar);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccept();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancel();
            }
        });
    }

    /**
     * Accept button pressed: Go back if in a tool or save the current image if in the main menu.
     */
    public void onAccept() {
        // Being in the main menu means the current tool is an EditorToolMenu. Any other tool is an
        // open tool, so accept closes it instead of exporting.
        if (!(menuState.getCurrentTool() instanceof EditorToolMenu)) {
            //a tool is open, go back to the main menu
            menuState.goBackwards(false);
        } else {
            onSave();
        }
    }

    /**
     * Cancel button pressed: Show a exit confirmation dialog to the user if in the main menu,
     * otherwise go back to the main menu.
     */
    public void onCancel() {
        if (menuState.getCurrentTool() instanceof EditorToolMenu) {
            // Leaving from the main menu needs confirmation. Dismissing or declining the popup
            // keeps the editor open with no result set.
            new ConfirmPopupView().setListener(
                    new ConfirmPopupView.Listener() {
                        @Override
                        public void onConfirmPopupResult(boolean accepted) {
                            if (accepted) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }
                    }
            )
                    .blurSource(findViewById(R.id.rootView))
                    .show(this);
        } else {
            // Cancel passes true here, while accept passes false for the same step back.
            menuState.goBackwards(true);
        }
    }

    /**
     * Save button (accept) was pressed. Start exporting the image.
     */
    public void onSave() {
        // Export start is signalled before saving. The matching notifyExportFinish comes from
        // onImageReadyCallback.
        getStateHandler().getStateModel(ProgressState.class).notifyExportStart();
        editorPreviewView.saveFinalImage(this);
    }

    @Override
    public void onBackPressed() {
        // Back follows the cancel path, so it cannot leave the main menu without the confirmation
        // popup.
        onCancel();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started here and stopped in onPause, so the sensor only runs while this screen is in the
        // foreground.
        OrientationSensor.getInstance().start(getConfig().getEditorScreenRotationMode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so pending PermissionRequest callbacks receive the result.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrientationSensor.getInstance().stop();
    }

    /**
     * Handles the result after an image has been written to the disk
     *
     * @param path             The path of the source image
     * @param resultPath       The path were the result has been written
     * @param preferedSavePolicy The used save policy
     */
    @Override
    public void onImageReadyCallback(final String path, final String resultPath, final EditorSaveSettings.SavePolicy preferedSavePolicy) {
        // Deleting the file runs on a worker thread. Only setResult, finish and startActivity are
        // posted back to the UI thread.
        ThreadUtils.addTaskToWorkerGroup("OnResultSaving", ThreadUtils.PRIORITY.MAX_PRIORITY, new ThreadUtils.WorkerThreadRunnable() {
            @Override
            public void run() {
                final Intent result = new Intent();
                switch (preferedSavePolicy) {
                    // With these policies the caller gets both paths and the source file is left
                    // in place.
                    case KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT:
                    case KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY:
                        result.putExtra("SOURCE_IMAGE_PATH", path);
                        result.putExtra("RESULT_IMAGE_PATH", resultPath);
                        break;

                    // With these policies only the result path is returned and the source file is
                    // deleted. A null path skips deletion, and a failed delete is ignored.
                    case RETURN_ALWAYS_ONLY_OUTPUT:
                    case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                        result.putExtra("RESULT_IMAGE_PATH", resultPath);
                        if (path != null) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        break;
                    default:
                        // A new SavePolicy must be handled here. Otherwise the worker throws
                        // before notifyExportFinish and the activity never finishes.
                        throw new RuntimeException("Unsupported save policy");
                }
                getStateHandler().getStateModel(ProgressState.class).notifyExportFinish();
                runOnUi(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        // The result is set before finish so it reaches the activity that started
                        // this one.
                        setResult(RESULT_OK, result);
                        finish();
                        Intent i = new Intent(getApplicationContext(), MyImagesActivity.class);
                        startActivity(i);


                    }
                });
            }
        });

    }
}
