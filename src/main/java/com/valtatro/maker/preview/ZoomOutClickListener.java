/*
 * Passes zoomIn false to ZoomInClickListener.zoom, so both buttons convert the markers and the
 * offset the same way.
 */
package com.valtatro.maker.preview;

import android.view.View;

/**
 * Zooms the waveform out.
 */
final class ZoomOutClickListener implements View.OnClickListener {

    private final SdCardState activity;

    ZoomOutClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ZoomInClickListener.zoom(this.activity, false);
    }
}
