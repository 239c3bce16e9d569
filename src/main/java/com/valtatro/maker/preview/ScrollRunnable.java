package com.valtatro.maker.preview;

/**
 * Starts the waveform scrolling toward its new target offset.
 */
final class ScrollRunnable implements Runnable {

    private final SdCardState activity;

    ScrollRunnable(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshLayout();
    }
}
