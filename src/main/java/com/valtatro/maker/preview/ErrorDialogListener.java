package com.valtatro.maker.preview;

import android.content.DialogInterface;

/**
 * Closes the screen once the user has read the error.
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {

    private final SdCardState activity;

    ErrorDialogListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
