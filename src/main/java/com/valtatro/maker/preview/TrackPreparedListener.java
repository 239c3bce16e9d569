package com.valtatro.maker.preview;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Marks the list player prepared and starts it at the range start.
 */
final class TrackPreparedListener implements MediaPlayer.OnPreparedListener {

    private final SdCardState activity;

    TrackPreparedListener(Context context, SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        SdCardState.setTrackPlayerPrepared(this.activity);
        player.seekTo(SdCardState.getRangeSeekBar(this.activity).getSelectedMinValue());
        player.start();
    }
}
