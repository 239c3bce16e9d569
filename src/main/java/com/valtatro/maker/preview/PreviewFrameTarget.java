/*
 * Hands a bitmap decoded by the Glide loader to the preview activity, which shows it in
 * previewImage; the target keeps only the activity reference.
 */
package com.valtatro.maker.preview;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Image loader target: the decoded frame goes into the preview image. */
final class PreviewFrameTarget extends SimpleTarget<Bitmap> {
    private final PreviewVideoActivity activity;

    PreviewFrameTarget(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * The animation argument is ignored, so frames swap with no transition.
     */
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        this.activity.previewImage.setImageBitmap(bitmap);
    }
}
