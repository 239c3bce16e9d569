// Stand-in for the outside image loader (Glide): the request manager bound to a context.
package com.bumptech.glide;

import android.content.Context;

public class k {

    private final Context context;

    k(Context context) {
        this.context = context;
    }

    public d_2 a(String path) {
        return new d_2(this.context, path);
    }
}
