/*
 * A CircleProgressBar whose ring is painted red, with a float overload of setProgress for callers
 * that work in fractional percentages.
 */
package com.misafen.beautyui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.misafen.paris.commonview.CircleProgressBar;

/**
 * The red ring round the capture button that shows how much of a recording's 60 s is used.
 */
public class RoundProgressBar extends CircleProgressBar {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    /**
     * progress: 0..100.
     */
    public void setProgress(float progress) {
        // The cast drops the fraction, so 42.9 is drawn as 42; the base setProgress then stores it
        // and triggers a redraw.
        setProgress((int) progress);
    }
}
