package com.valtatro.maker.preview;

import android.content.DialogInterface;
import android.widget.EditText;

/** Confirms the video name: shows the interstitial first when it has an ad, else renders at once. */
final class VideoNameConfirmListener implements DialogInterface.OnClickListener {
    private final PreviewVideoActivity activity;
    private final EditText nameInput;

    VideoNameConfirmListener(PreviewVideoActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.interstitialAd.isLoaded()) {
            // InterstitialListener starts the render under this name when the ad closes.
            this.activity.videoName = this.nameInput.getText().toString().trim();
            this.activity.interstitialAd.show();
        } else {
            PreviewVideoActivity.createVideo(this.activity, this.nameInput);
        }
    }
}
