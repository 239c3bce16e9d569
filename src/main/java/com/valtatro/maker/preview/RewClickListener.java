/*
 * Steps backward through the waveform screen's audio: isPlaying picks between seeking
 * previewPlayer and shifting startPixel, and both are clamped at zero.
 */
package com.valtatro.maker.preview;

import android.view.View;

/**
 * While playing, jumps back 5 s; otherwise moves the start marker 5 s left.
 */
final class RewClickListener implements View.OnClickListener {

    private final SdCardState activity;

    RewClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.isPlaying) {
            // At 3000 ms, for example, the jump lands at 0 instead of at -2000.
            this.activity.previewPlayer.seekTo(Math.max(0, this.activity.previewPlayer.getCurrentPosition() - 5000));
        } else {
            this.activity.startPixel = Math.max(0, this.activity.startPixel - this.activity.waveformView.secondsToPixel(5.0D));
            this.activity.refreshLayout();
        }
    }
}
