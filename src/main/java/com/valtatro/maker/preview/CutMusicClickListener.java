/*
 * Hands music cutting to the SdCardState screen, whose result returns to starter under request
 * code 101.
 */
package com.valtatro.maker.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/** The music dialog's cut card: closes the dialog and opens SdCardState for request 101. */
final class CutMusicClickListener implements View.OnClickListener {
    private final PreviewVideoActivity activity;
    private final Dialog dialog;
    private final Activity starter;

    CutMusicClickListener(PreviewVideoActivity activity, Dialog dialog, Activity starter) {
        this.activity = activity;
        this.dialog = dialog;
        this.starter = starter;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.starter.startActivityForResult(new Intent(this.activity, SdCardState.class), 101);
        // Records in the shared app state that a result for request 101 is outstanding.
        this.activity.app.waitingForResult = true;
    }
}
