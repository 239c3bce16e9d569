/*
 * Links the start and end time fields to the waveform markers. Each edit is parsed as seconds,
 * turned into a pixel at the current zoom and drawn by refreshLayout. Focus decides which marker
 * moves, so UpdateRunnable's setText calls, made only on unfocused fields, do not feed back into
 * the markers.
 */
package com.valtatro.maker.preview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Moves a marker to the seconds typed into its focused time text.
 */
final class TimeTextWatcher implements TextWatcher {

    private final SdCardState activity;

    TimeTextWatcher(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        try {
            // For example, typing 12.5 in the focused start field sets startPixel to
            // secondsToPixel(12.5).
            if (this.activity.startTimeText.hasFocus()) {
                this.activity.startPixel = this.activity.waveformView.secondsToPixel(Double.parseDouble(text.toString()));
                this.activity.refreshLayout();
            }
            if (this.activity.endTimeText.hasFocus()) {
                this.activity.endPixel = this.activity.waveformView.secondsToPixel(Double.parseDouble(text.toString()));
                this.activity.refreshLayout();
            }
        } catch (NumberFormatException e) {
            // Half-typed text moves nothing.
        }
    }
}
