/*
 * A View that draws an arc with its stroke paint: onDraw sweeps 360 degrees times progress over
 * getMaxProgress, starting at -90 (12 o'clock), and setProgress triggers a redraw.
 */
package com.misafen.paris.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to its maximum (100).
 */
public class CircleProgressBar extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, converted to pixels with the screen density; subclasses may recolour the
        // protected paint.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        paint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the ring inside the view, because a stroke is
        // centred on the arc's path.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Progress 25 sweeps 360*25/100 = 90 degrees, a quarter ring ending at 3 o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / getMaxProgress(), false, paint);
    }
}
