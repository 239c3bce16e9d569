/*
 * Shares the name dialog with VideoNameConfirmListener; on cancel it calls the controller's play,
 * which restarts the tick loop and resumes the music.
 */
package com.valtatro.maker.preview;

import android.content.DialogInterface;

/** Cancelling the name dialog resumes playback. */
final class VideoNameCancelListener implements DialogInterface.OnClickListener {
    private final PreviewVideoActivity activity;

    VideoNameCancelListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.playbackController.play();
    }
}
