package com.valtatro.maker.preview;

import android.view.View;

import com.valtatro.maker.view.WaveformView;

/**
 * Zooms the waveform in, keeping the markers and the view at the same times.
 */
final class PrevRangeClickListener implements View.OnClickListener {

    private final SdCardState activity;

    PrevRangeClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WaveformView waveform = this.activity.waveformView;
        double start = waveform.pixelToSeconds(this.activity.startPixel);
        double end = waveform.pixelToSeconds(this.activity.endPixel);
        double offset = waveform.pixelToSeconds(this.activity.viewOffset);
        waveform.zoomIn();
        this.activity.startPixel = waveform.secondsToPixel(start);
        this.activity.endPixel = waveform.secondsToPixel(end);
        this.activity.viewOffset = waveform.secondsToPixel(offset);
        this.activity.targetViewOffset = this.activity.viewOffset;
        this.activity.maxPixelOffset = waveform.getMaxPixels();
        SdCardState.updateZoomButtons(this.activity);
        this.activity.refreshLayout();
    }
}
