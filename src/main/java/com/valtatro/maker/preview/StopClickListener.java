/*
 * Shares pausePlayback with PlaybackCompletionListener, so a manual stop and reaching the file's
 * end leave the same state.
 */
package com.valtatro.maker.preview;

import android.view.View;

/**
 * Stops the waveform playback.
 */
final class StopClickListener implements View.OnClickListener {

    private final SdCardState activity;

    StopClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.pausePlayback();
    }
}
