package com.valderix.photoeditorapp.photeditormaker.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A yes/no popup asking whether to leave the editor. The view set by {@link #blurSource(View)} is
 * dimmed while the popup shows.
 */
public class ConfirmPopupView {

    private static final float DIMMED_ALPHA = 0.3f;

    private Listener listener;
    private View blurSource;

    public ConfirmPopupView() {
    }

    /**
     * @param listener told the answer: true for yes, false for no; a dismissed popup tells nothing
     * @return this
     */
    public ConfirmPopupView setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * @param view the view behind the popup, dimmed while it shows
     * @return this
     */
    public ConfirmPopupView blurSource(View view) {
        this.blurSource = view;
        return this;
    }

    /**
     * Shows the popup over the activity.
     *
     * @param activity the activity to show it on
     */
    public void show(Activity activity) {
        final float sourceAlpha = blurSource != null ? blurSource.getAlpha() : 1f;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Leave the editor? Your changes will be lost.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        answer(false);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (blurSource != null) {
                            blurSource.setAlpha(sourceAlpha);
                        }
                    }
                })
                .create();
        if (blurSource != null) {
            blurSource.setAlpha(DIMMED_ALPHA);
        }
        dialog.show();
    }

    private void answer(boolean accepted) {
        if (listener != null) {
            listener.onConfirmPopupResult(accepted);
        }
    }

    /**
     * Told the answer of the popup.
     */
    public interface Listener {
        void onConfirmPopupResult(boolean accepted);
    }
}
