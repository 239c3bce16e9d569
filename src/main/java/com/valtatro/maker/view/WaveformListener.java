package com.valtatro.maker.view;

/**
 * Receives a {@link WaveformView}'s touches, flings and redraws.
 */
public interface WaveformListener {

    void onWaveformTouchStart(float xTouch);

    void onWaveformTouchMove(float xTouch);

    void onWaveformTouchEnd();

    void onWaveformFling(float velocity);

    void onWaveformChanged();
}
