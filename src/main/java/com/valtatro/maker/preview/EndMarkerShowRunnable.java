package com.valtatro.maker.preview;

/**
 * Shows the end marker again once it is back in view.
 */
final class EndMarkerShowRunnable implements Runnable {

    private final SdCardState activity;

    EndMarkerShowRunnable(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SdCardState.setEndMarkerVisible(this.activity);
        this.activity.endMarker.setAlpha(255);
    }
}
