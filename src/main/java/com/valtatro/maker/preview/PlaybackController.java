package com.valtatro.maker.preview;

import android.view.View;

import com.valtatro.maker.MyApplication;

/**
 * Drives the preview: each run is one tick, re-posted after frameDuration seconds while playing.
 * Built in a field initializer, so it touches the activity's views only when called.
 */
final class PlaybackController implements Runnable {
    private final PreviewVideoActivity activity;
    boolean paused = true;

    PlaybackController(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.updateProgress();
        if (!this.paused) {
            this.activity.handler.postDelayed(this, (long) (MyApplication.frameDuration * 1000f));
        }
    }

    void play() {
        this.paused = false;
        this.activity.playPauseView.setVisibility(View.GONE);
        PreviewVideoActivity.resumeMusic(this.activity);
        this.activity.handler.removeCallbacks(this);
        this.activity.handler.post(this);
    }

    void pause() {
        this.paused = true;
        this.activity.handler.removeCallbacks(this);
        // Without permission the screen has no views, yet onPause still comes here.
        if (this.activity.playPauseView != null) {
            this.activity.playPauseView.setVisibility(View.VISIBLE);
        }
        PreviewVideoActivity.pauseMusic(this.activity);
    }

    /** Ends playback at the start: tick 0, music paused at its beginning. */
    void stop() {
        this.pause();
        this.activity.progress = 0;
        this.activity.subIndex = 0;
        this.activity.imageIndex = 0;
        this.activity.seekBar.setProgress(0);
        if (this.activity.player != null) {
            this.activity.player.seekTo(0);
        }
    }
}
