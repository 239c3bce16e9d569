package com.valtatro.maker.preview;

import com.google.android.gms.ads.AdListener;

/** Closing the interstitial starts the render and loads the next ad. */
final class InterstitialListener extends AdListener {
    private final PreviewVideoActivity activity;

    InterstitialListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onAdClosed() {
        PreviewVideoActivity.startVideoCreation(this.activity);
        PreviewVideoActivity.loadInterstitial(this.activity);
    }
}
