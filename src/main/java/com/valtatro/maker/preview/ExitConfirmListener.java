/*
 * Runs when the user confirms leaving the preview: it signals generation to stop through STOP,
 * releases both the music and the player, then finishes the screen.
 */
package com.valtatro.maker.preview;

import android.content.DialogInterface;

import com.valtatro.maker.util.ValueStore;

/** Confirmed back: stops generation, frees the music and closes the screen. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final PreviewVideoActivity activity;

    ExitConfirmListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ValueStore.getInstance().put("STOP", true);
        this.activity.releaseMusic();
        if (this.activity.player != null) {
            this.activity.player.release();
            // Nulled after release so code that checks player for null, such as
            // PlaybackController.stop, skips the released player.
            this.activity.player = null;
        }
        this.activity.finish();
    }
}
