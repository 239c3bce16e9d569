package com.valtatro.maker.view;

/**
 * Receives a {@link MarkerView}'s touches, arrow keys and focus loss.
 */
public interface MarkerListener {

    void onMarkerTouchStart(float xTouch);

    void onMarkerMoved(MarkerView marker, float xTouch);

    void onMarkerDragEnd(MarkerView marker);

    void onMarkerKeyLeft(MarkerView marker, int velocity);

    void onMarkerKeyRight(MarkerView marker, int velocity);

    /** Called when an arrow key is released. */
    void onMarkerKeyUp();

    void onMarkerFocusEnd(MarkerView marker);
}
