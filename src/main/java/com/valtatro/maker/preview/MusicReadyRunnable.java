package com.valtatro.maker.preview;

import com.valtatro.maker.adapter.MusicAdapter;
import com.valtatro.maker.data.MusicData;

/** Builds the player, shows the track name and starts playback. */
final class MusicReadyRunnable implements Runnable {
    private final PreviewVideoActivity activity;

    MusicReadyRunnable(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.loadMusic();
        MusicData music = this.activity.app.musicData;
        // loadMusic names no track when it falls back to the default temp.mp3.
        if (music.trackName == null) {
            music.trackName = MusicAdapter.NAMES[0];
        }
        this.activity.musicText.setText(music.trackName);
        this.activity.playbackController.play();
    }
}
