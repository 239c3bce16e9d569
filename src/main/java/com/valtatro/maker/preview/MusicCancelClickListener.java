package com.valtatro.maker.preview;

import android.app.Dialog;
import android.view.View;

/** Cancel in the music dialog: closes it, keeping the old music. */
final class MusicCancelClickListener implements View.OnClickListener {
    private final Dialog dialog;

    MusicCancelClickListener(PreviewVideoActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
