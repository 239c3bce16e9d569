/*
 * Asks SdCardState to select and play the track after the current one.
 */
package com.valtatro.maker.preview;

import android.view.View;

/**
 * Selects and plays the next track of the list.
 */
final class NextClickListener implements View.OnClickListener {

    private final SdCardState activity;

    NextClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Does nothing until the track list has loaded with at least one track.
        if (this.activity.musicTracks != null && !this.activity.musicTracks.isEmpty()) {
            this.activity.selectTrack(this.activity.selectedTrackIndex + 1, true);
        }
    }
}
