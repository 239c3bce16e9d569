/*
 * Resumes preview playback whenever the music dialog closes, whether by OK, Cancel or the cut
 * card, since each of those dismisses it.
 */
package com.valtatro.maker.preview;

import android.content.DialogInterface;

/** Playback resumes when the music dialog closes. */
final class MusicDialogDismissListener implements DialogInterface.OnDismissListener {
    private final PreviewVideoActivity activity;

    MusicDialogDismissListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        this.activity.playbackController.play();
    }
}
