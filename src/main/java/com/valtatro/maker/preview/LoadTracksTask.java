package com.valtatro.maker.preview;

import android.os.AsyncTask;

import com.valtatro.maker.model.MusicTrack;

import java.util.ArrayList;

/**
 * Reads the device's music off the main thread, fills the list and makes the first track current.
 */
final class LoadTracksTask extends AsyncTask<Void, Void, ArrayList> {

    private final SdCardState activity;

    LoadTracksTask(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList doInBackground(Void... params) {
        return SdCardState.loadMusicTracks(this.activity);
    }

    @Override
    protected void onPostExecute(ArrayList tracks) {
        this.activity.musicTracks = tracks;
        SdCardState.setUpTrackList(this.activity);
        if (!tracks.isEmpty()) {
            this.activity.currentTrackPath = ((MusicTrack) tracks.get(0)).filePath;
            SdCardState.prepareCurrentTrack(this.activity);
        }
    }
}
