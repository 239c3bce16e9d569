package com.valtatro.maker.preview;

/**
 * Shows the start marker again once it is back in view.
 */
final class StartMarkerShowRunnable implements Runnable {

    private final SdCardState activity;

    StartMarkerShowRunnable(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SdCardState.setStartMarkerVisible(this.activity);
        this.activity.startMarker.setAlpha(255);
    }
}
