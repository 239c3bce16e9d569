// Stand-in for the outside ad service (Google Mobile Ads): a full-screen ad. No ad ever loads:
// each load is reported as failed, unless a test's own call to fillForTest() says one loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!InterstitialAd.this.loaded && InterstitialAd.this.listener != null) {
                    InterstitialAd.this.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Shows the ad; the user closes it at once.
     */
    public void show() {
        if (this.loaded) {
            this.loaded = false;
            if (this.listener != null) {
                this.listener.onAdClosed();
            }
        }
    }

    /**
     * For tests only: an ad has loaded.
     */
    public void fillForTest() {
        this.loaded = true;
        if (this.listener != null) {
            this.listener.onAdLoaded();
        }
    }
}
