// Stand-in for the outside image loader (Glide): a request for one image file.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class d_2 {

    public final Context a;
    /**
     * The image file's path.
     */
    public final String b;
    public final Class<Bitmap> c = Bitmap.class;

    d_2(Context context, String path) {
        this.a = context;
        this.b = path;
    }

    static Bitmap decode(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public void a(ImageView view) {
        Bitmap bitmap = decode(this.b);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
