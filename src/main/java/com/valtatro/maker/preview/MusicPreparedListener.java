package com.valtatro.maker.preview;

import android.media.MediaPlayer;

import com.valtatro.maker.data.MusicData;

/** The SD-card track's player, once prepared, is kept as mediaPlayer (freed by releaseMusic) with its music data. */
final class MusicPreparedListener implements MediaPlayer.OnPreparedListener {
    private final PreviewVideoActivity activity;
    private final MusicData audioData;

    MusicPreparedListener(PreviewVideoActivity activity, MusicData audioData) {
        this.activity = activity;
        this.audioData = audioData;
    }

    public void onPrepared(MediaPlayer player) {
        this.activity.mediaPlayer = player;
        this.activity.app.setMusicData(this.audioData);
    }
}
