/*
 * Polls SdCardState's list player on the activity handler and compares its position with the range
 * seek bar's maximum. At or past that point, it releases the player and restores the play icon.
 */
package com.valtatro.maker.preview;

import android.content.Context;
import android.media.MediaPlayer;

import com.editor.splice.video.maker.R;

/**
 * Stops the list player once it reaches the range end; while it plays, checks again every 100 ms.
 */
final class TickRunnable implements Runnable {

    private final SdCardState activity;

    TickRunnable(Context context, SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaPlayer player = SdCardState.getTrackPlayer(this.activity);
        // Returns without re-posting, so polling ends once the player is gone.
        if (player == null) {
            return;
        }
        if (player.getCurrentPosition() >= SdCardState.getRangeSeekBar(this.activity).getSelectedMaxValue()) {
            player.stop();
            player.release();
            SdCardState.clearTrackPlayer(this.activity);
            this.activity.isPreviewPlaying = false;
            this.activity.playPauseIcon.setImageResource(R.drawable.ic_media_play_dark);
        } else if (player.isPlaying()) {
            this.activity.handler.postDelayed(this, 100L);
        }
    }
}
