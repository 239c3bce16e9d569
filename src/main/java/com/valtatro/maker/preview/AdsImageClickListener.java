package com.valtatro.maker.preview;

import android.view.View;

/** A tap on the gift icon shows its ad when one is loaded. */
final class AdsImageClickListener implements View.OnClickListener {
    private final PreviewVideoActivity activity;

    AdsImageClickListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (this.activity.fullScreenAd.isLoaded()) {
            this.activity.fullScreenAd.show();
        }
    }
}
