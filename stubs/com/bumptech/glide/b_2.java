// Stand-in for the outside image loader (Glide): a bitmap request with its options, delivered to a target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;

public class b_2 {

    private final String path;

    public b_2(d_2 request, Context context, String path, Class<Bitmap> resourceClass) {
        this.path = path;
    }

    /**
     * The cache signature; every file is read anew here, so it changes nothing.
     */
    public b_2 a(com.bumptech.glide.h.c signature) {
        return this;
    }

    /**
     * The disk cache strategy; nothing is cached here.
     */
    public b_2 a(com.bumptech.glide.d.b.e strategy) {
        return this;
    }

    public void a(SimpleTarget target) {
        Bitmap bitmap = d_2.decode(this.path);
        if (bitmap != null) {
            target.onResourceReady(bitmap);
        }
    }
}
