package com.valtatro.maker.view;

/**
 * Receives a {@link WaveformView}'s touches, flings and redraws.
 */
public interface WaveformListener {

    void onStartMarkerDragStart(float xTouch);

    void onMarkerDragMove(float xTouch);

    void onStartMarkerDragEnd();

    void onWaveformFling(float velocity);

    void onWaveformChanged();
}
