package com.valtatro.maker.util;

/**
 * What a track list calls back when a row is tapped.
 */
public interface AudioCallback {

    void selectTrack(int trackIndex, boolean playFromStart);
}
