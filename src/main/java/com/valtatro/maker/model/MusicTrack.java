package com.valtatro.maker.model;

/**
 * A music row of the device's media store.
 */
public class MusicTrack {
    public long id;
    public String title;
    public String filePath;
    public long duration;
    public String displayName;
}
