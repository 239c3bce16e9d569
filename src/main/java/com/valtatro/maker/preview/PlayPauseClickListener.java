package com.valtatro.maker.preview;

import android.view.View;

/**
 * Plays from the start marker, or pauses when playing.
 */
final class PlayPauseClickListener implements View.OnClickListener {

    private final SdCardState activity;

    PlayPauseClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.playFrom(this.activity.startPixel);
    }
}
