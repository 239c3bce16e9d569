package com.valtatro.maker.preview;

import android.view.View;

/**
 * While playing, jumps ahead 5 s; otherwise moves the start marker 5 s right, up to the end marker.
 */
final class ForwardClickListener implements View.OnClickListener {

    private final SdCardState activity;

    ForwardClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.isPlaying) {
            this.activity.previewPlayer.seekTo(this.activity.previewPlayer.getCurrentPosition() + 5000);
        } else {
            this.activity.startPixel = Math.min(this.activity.endPixel, this.activity.startPixel + this.activity.waveformView.secondsToPixel(5.0D));
            this.activity.refreshLayout();
        }
    }
}
