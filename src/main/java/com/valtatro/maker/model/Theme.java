/*
 * Each constant paints one transition frame onto a canvas from two bitmaps and a progress t from 0
 * to 1. Both constants first draw the from bitmap whole at the origin and then draw the to bitmap
 * over it.
 */
package com.valtatro.maker.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The transitions between two images. draw paints the transition frame at t (0 = from, 1 = to).
 */
public enum Theme {

    FADE("Fade") {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float t) {
            Paint paint = new Paint();
            canvas.drawBitmap(from, 0, 0, null);
            // Alpha scales with t: at t = 0.5 it is round(127.5) = 128, about half opaque.
            paint.setAlpha(Math.round(255 * t));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    SLIDE("Slide") {
        public void draw(Canvas canvas, Bitmap from, Bitmap to, float t) {
            canvas.drawBitmap(from, 0, 0, null);
            // The incoming image enters from the right: on a 720-wide canvas at t = 0.25 its left
            // edge is at 540.
            canvas.drawBitmap(to, canvas.getWidth() * (1 - t), 0, null);
        }
    };

    public final String title;

    Theme(String title) {
        this.title = title;
    }

    public abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float t);
}
