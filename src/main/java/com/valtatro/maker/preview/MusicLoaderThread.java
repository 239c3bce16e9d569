package com.valtatro.maker.preview;

import com.valtatro.maker.adapter.MusicAdapter;
import com.valtatro.maker.util.AppUtils;
import com.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.IOException;

/** Writes the default track to temp.mp3 when no music is set, then builds the player on the UI thread. */
final class MusicLoaderThread extends Thread {
    private final PreviewVideoActivity activity;

    MusicLoaderThread(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            if (this.activity.app.musicData == null) {
                AppUtils.copyResource(this.activity, MusicAdapter.TRACKS[0], new File(FileUtils.tempDirectory, "temp.mp3"));
            }
        } catch (IOException e) {
            // Without the file the player stays null and the preview plays silent.
            e.printStackTrace();
        }
        this.activity.runOnUiThread(new MusicReadyRunnable(this.activity));
    }
}
