package com.valtatro.maker.data;

/**
 * A music track the video can use: a path the player and ffmpeg can open, and its shown name.
 */
public class MusicData {
    public String trackPath;
    public String trackName;
}
