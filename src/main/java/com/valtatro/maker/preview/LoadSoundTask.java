package com.valtatro.maker.preview;

import android.os.AsyncTask;

import com.audio.file.SoundFile;

/**
 * Decodes the current track off the main thread, then hands it to the waveform.
 */
final class LoadSoundTask extends AsyncTask<Void, Void, SoundFile> {

    private final SdCardState activity;
    private final String path;

    LoadSoundTask(SdCardState activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected SoundFile doInBackground(Void... params) {
        return SoundFile.create(this.path);
    }

    @Override
    protected void onPostExecute(SoundFile soundFile) {
        if (soundFile != null) {
            this.activity.loadSoundFile(soundFile, this.path);
        }
    }
}
