// Stand-in for the outside image loader (Glide, under the obfuscated names the app calls): its entry point.
package com.bumptech.glide;

import android.content.Context;

public class h_2 {

    public static k a(Context context) {
        return new k(context);
    }
}
