/*
 * Runs once an asynchronously prepared player is ready and reads the range seek bar's minimum
 * through SdCardState, so playback begins at the chosen trim start instead of at zero.
 */
package com.valtatro.maker.preview;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Starts a freshly selected track's player at the range start.
 */
final class PreviewPreparedListener implements MediaPlayer.OnPreparedListener {

    private final SdCardState activity;

    PreviewPreparedListener(Context context, SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // seekTo takes milliseconds, so the bar's minimum is used as a millisecond position.
        player.seekTo(SdCardState.getRangeSeekBar(this.activity).getSelectedMinValue());
        player.start();
    }
}
