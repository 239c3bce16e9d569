/*
 * Keeps the time fields in step with the markers by polling. The last-pixel fields record what was
 * shown, so an unchanged marker causes no setText and no TimeTextWatcher call.
 */
package com.valtatro.maker.preview;

/**
 * Every 100 ms shows the start and end marker times that changed, unless their text is being
 * edited.
 */
final class UpdateRunnable implements Runnable {

    private final SdCardState activity;

    UpdateRunnable(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.startPixel != this.activity.lastStartPixel && !this.activity.startTimeText.hasFocus()) {
            this.activity.startTimeText.setText(SdCardState.formatPixelTime(this.activity, this.activity.startPixel));
            this.activity.lastStartPixel = this.activity.startPixel;
        }
        if (this.activity.endPixel != this.activity.lastEndPixel && !this.activity.endTimeText.hasFocus()) {
            this.activity.endTimeText.setText(SdCardState.formatPixelTime(this.activity, this.activity.endPixel));
            this.activity.lastEndPixel = this.activity.endPixel;
        }
        // Re-posts itself unconditionally, so it runs every 100 ms until it is removed from the
        // handler.
        this.activity.handler.postDelayed(this, 100L);
    }
}
