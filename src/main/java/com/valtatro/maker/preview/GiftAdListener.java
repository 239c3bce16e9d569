package com.valtatro.maker.preview;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/** The gift icon shows once its ad has loaded. */
final class GiftAdListener extends AdListener {
    private final PreviewVideoActivity activity;

    GiftAdListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onAdLoaded() {
        this.activity.adsImage.setVisibility(View.VISIBLE);
    }
}
