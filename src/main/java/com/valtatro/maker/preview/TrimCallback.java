package com.valtatro.maker.preview;

import android.app.Activity;
import android.widget.Toast;

import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.MusicData;
import com.valtatro.maker.model.MusicTrack;

/**
 * Ends a trim: on success the cut file becomes the app's music and the screen returns RESULT_OK. A
 * failed stream copy is tried once more re-encoded; a failed re-encode is reported.
 */
final class TrimCallback extends com.videolib.libffmpeg.Callback {

    private final SdCardState activity;

    TrimCallback(SdCardState activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String output) {
        this.activity.progressDialog.dismiss();
        MusicData musicData = new MusicData();
        musicData.trackPath = this.activity.outputPath;
        musicData.trackName = ((MusicTrack) this.activity.musicTracks.get(this.activity.selectedTrackIndex)).title;
        MyApplication.getInstance().setMusicData(musicData);
        SdCardState.isFromSdCard = true;
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }

    @Override
    public void onFailure(String output) {
        this.activity.progressDialog.dismiss();
        if (!this.activity.forceTranscode) {
            this.activity.forceTranscode = true;
            SdCardState.startTrim(this.activity, "temp");
        } else {
            Toast.makeText(this.activity, "Could not cut this track", Toast.LENGTH_SHORT).show();
        }
    }
}
