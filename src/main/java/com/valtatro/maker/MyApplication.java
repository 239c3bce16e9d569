package com.valtatro.maker;

import android.app.Application;

import com.valtatro.maker.data.ImageData;
import com.valtatro.maker.data.MusicData;
import com.valtatro.maker.model.Theme;
import com.valtatro.maker.service.SerCreatorIma;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the state shared by the screens and services: the picked images, the generated frames,
 * the music, the overlay frame, the theme and the timing of the preview and the render.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    public static int videoWidth = 720;
    public static int videoHeight = 720;
    /**
     * Ticks an image frame stays on screen; each of the 21 transition frames after it takes one.
     */
    public static int holdFrames = 10;
    /**
     * Seconds per tick, set by setSecondsPerImage.
     */
    public static float frameDuration;
    public static boolean isEditingImages;
    public static int currentScreen;

    /**
     * Paths of the generated frame files, in order. SerCreatorIma appends while the preview reads.
     */
    public final List<String> videoFrames = Collections.synchronizedList(new ArrayList<String>());
    public final ArrayList<ImageData> selectedImages = new ArrayList<>();
    public MusicData musicData;
    public MusicData selectedMusic;
    public boolean isFromSdCardAudio;
    public boolean waitingForResult;
    public int frameLimit = Integer.MAX_VALUE;
    /**
     * Drawable of the overlay frame, or -1 for none.
     */
    public int frameResource = -1;
    public float secondsPerImage = 2f;
    private Theme selectedTheme = Theme.FADE;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        setSecondsPerImage(this.secondsPerImage);
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    /**
     * Keeps holdFrames + 21 ticks equal to the given seconds by setting the tick length.
     */
    public void setSecondsPerImage(float seconds) {
        this.secondsPerImage = seconds;
        frameDuration = seconds / (holdFrames + SerCreatorIma.TRANSITION_FRAMES);
    }

    public Theme getSelectedTheme() {
        return this.selectedTheme;
    }

    public void setSelectedTheme(Theme theme) {
        this.selectedTheme = theme;
    }
}
