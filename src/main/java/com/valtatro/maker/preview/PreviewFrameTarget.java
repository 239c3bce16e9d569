package com.valtatro.maker.preview;

import android.graphics.Bitmap;

import com.bumptech.glide.SimpleTarget;

/** Image loader target: the decoded frame goes into the preview image. */
final class PreviewFrameTarget extends SimpleTarget {
    private final PreviewVideoActivity activity;

    PreviewFrameTarget(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    public void onResourceReady(Bitmap bitmap) {
        this.activity.previewImage.setImageBitmap(bitmap);
    }
}
