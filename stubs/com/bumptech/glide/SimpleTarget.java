// Stand-in for the outside image loader (Glide): a target that receives the decoded bitmap.
package com.bumptech.glide;

import android.graphics.Bitmap;

public abstract class SimpleTarget {

    public abstract void onResourceReady(Bitmap bitmap);
}
