/*
 * Measures itself as the largest box with MyApplication's videoWidth:videoHeight ratio that fits
 * the offered size. It then passes exact specs to CardView, so children lay out inside that box.
 */
package com.valtatro.maker.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.valtatro.maker.MyApplication;

/**
 * The preview's container: the largest box of the video's aspect that fits the space given.
 */
public class ScaleCardLayout extends CardView {

    public ScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Compares the ratios by cross-multiplying in long, so large products do not overflow int,
        // and a zero height is treated as width-bound. Example, 1:1 video offered 1080×900: 1080 >
        // 900, so the width becomes 900.
        if (height == 0 || (long) width * MyApplication.videoHeight <= (long) height * MyApplication.videoWidth) {
            height = width * MyApplication.videoHeight / MyApplication.videoWidth;
        } else {
            width = height * MyApplication.videoWidth / MyApplication.videoHeight;
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
