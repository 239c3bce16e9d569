package com.valtatro.maker.preview;

import android.view.View;

/**
 * Zooms the waveform out.
 */
final class NextRangeClickListener implements View.OnClickListener {

    private final SdCardState activity;

    NextRangeClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PrevRangeClickListener.zoom(this.activity, false);
    }
}
