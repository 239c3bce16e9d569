/*
 * Turns raw input on a focusable marker image into listener calls. A touch down takes focus and
 * reports where it started. Moves and lifts report the marker itself. Left and right arrow keys
 * report a step that grows while the key is held. Losing focus reports the marker once. Without a
 * listener, touches and keys fall back to the ImageView's own handling.
 */
package com.valtatro.maker.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker over the waveform. Touches, left and right arrow keys and focus
 * loss go to its {@link MarkerListener}.
 */
public class MarkerView extends ImageView {

    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so arrow keys reach the marker and so moving focus away can end its edit
        // through onFocusChanged.
        this.setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.listener == null) {
            return super.onTouchEvent(event);
        }
        // Raw coordinates, since the marker itself moves under the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on touch down lets arrow keys reach this marker after a drag, and
                // later lets it report onMarkerFocusEnd when focus moves elsewhere.
                this.requestFocus();
                this.listener.onMarkerTouchStart(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                this.listener.onMarkerMoved(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag the same way as a lift, so the listener is not
            // left mid-drag.
            case MotionEvent.ACTION_CANCEL:
                this.listener.onMarkerDragEnd(this);
                break;
            default:
        }
        // Returns true for every action, including unhandled ones, so the rest of the gesture
        // keeps coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only the loss of focus is reported; gaining it is silent.
        if (!gainFocus && this.listener != null) {
            this.listener.onMarkerFocusEnd(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key speeds up: each repeat moves one pixel further.
        int velocity = event.getRepeatCount() + 1;
        // Example: the first press gives velocity 1, and the third auto-repeat gives 4.
        if (this.listener != null && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            this.listener.onMarkerKeyLeft(this, velocity);
            return true;
        }
        if (this.listener != null && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            this.listener.onMarkerKeyRight(this, velocity);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing either arrow key sends one onMarkerKeyUp, which carries no marker or
        // direction; other keys go to the default handling.
        if (this.listener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            this.listener.onMarkerKeyUp();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
