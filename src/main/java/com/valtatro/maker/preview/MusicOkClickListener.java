/*
 * Applies the track picked in the music dialog: app.selectedMusic becomes app.musicData, the
 * player is rebuilt and the name is shown.
 */
package com.valtatro.maker.preview;

import android.app.Dialog;
import android.view.View;

import com.valtatro.maker.data.MusicData;

/** OK in the music dialog: the picked track becomes the music, then the dialog closes. */
final class MusicOkClickListener implements View.OnClickListener {
    private final PreviewVideoActivity activity;
    private final Dialog dialog;

    MusicOkClickListener(PreviewVideoActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        MusicData music = this.activity.app.selectedMusic;
        // With nothing picked yet, OK just closes the dialog and the current music stays.
        if (music != null) {
            this.activity.app.setMusicData(music);
            this.activity.reloadMusic();
            this.activity.musicText.setText(music.trackName);
        }
        this.dialog.dismiss();
    }
}
