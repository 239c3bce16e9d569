/*
 * Paints the divider drawable under each visible row of the music list except the last. Each
 * divider spans the list's padded width at the drawable's own height.
 */
package com.valtatro.maker.preview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the divider drawable between the rows of the music list. */
final class MusicListDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    MusicListDivider(PreviewVideoActivity activity, Drawable divider) {
        this.divider = divider;
    }

    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops one short of the child count so no divider follows the last visible row; with 4
        // visible rows, 3 dividers are drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            this.divider.setBounds(parent.getPaddingLeft(), top, right, top + this.divider.getIntrinsicHeight());
            this.divider.draw(canvas);
        }
    }
}
