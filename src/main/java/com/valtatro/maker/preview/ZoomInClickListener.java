/*
 * Holds the zoom routine shared by both zoom buttons. Positions go to seconds before the zoom and
 * back to pixels after it, so the scale changes while the markers and the scroll offset keep their
 * audio times.
 */
package com.valtatro.maker.preview;

import android.view.View;

import com.valtatro.maker.view.WaveformView;

/**
 * Zooms the waveform in.
 */
final class ZoomInClickListener implements View.OnClickListener {

    private final SdCardState activity;

    ZoomInClickListener(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        zoom(this.activity, true);
    }

    /**
     * Zooms the waveform in or out, keeping the markers and the view at the same times.
     */
    static void zoom(SdCardState activity, boolean zoomIn) {
        WaveformView waveform = activity.waveformView;
        // These are read before zooming because pixelToSeconds depends on the current zoom; a
        // marker at 2.0 s stays at 2.0 s whatever its new pixel is.
        double start = waveform.pixelToSeconds(activity.startPixel);
        double end = waveform.pixelToSeconds(activity.endPixel);
        double offset = waveform.pixelToSeconds(activity.viewOffset);
        if (zoomIn) {
            waveform.zoomIn();
        } else {
            waveform.zoomOut();
        }
        activity.startPixel = waveform.secondsToPixel(start);
        activity.endPixel = waveform.secondsToPixel(end);
        activity.viewOffset = waveform.secondsToPixel(offset);
        // Setting the target equal to the offset keeps scrolling from pulling the view back toward
        // a target from before the zoom.
        activity.targetViewOffset = activity.viewOffset;
        activity.maxPixelOffset = waveform.getMaxPixels();
        SdCardState.updateZoomButtons(activity);
        activity.refreshLayout();
    }
}
