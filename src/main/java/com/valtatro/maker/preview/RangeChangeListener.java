/*
 * Listens to the range seek bar and seeks SdCardState's list player to a new minimum; the maximum
 * goes unused here because TickRunnable checks it during playback.
 */
package com.valtatro.maker.preview;

import android.content.Context;
import android.media.MediaPlayer;

import com.valtatro.maker.view.RangeSeekBar;

/**
 * Moves the list player to the start of a newly chosen range.
 */
final class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener {

    private final SdCardState activity;

    RangeChangeListener(Context context, SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        MediaPlayer player = SdCardState.getTrackPlayer(this.activity);
        // When no list player is held (TickRunnable clears it after release), the change only
        // moves the bar.
        if (player != null) {
            player.seekTo(minValue);
        }
    }
}
