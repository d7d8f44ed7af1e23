package com.lanmerix.soft.route_new.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Circles that grow from the centre of the view, from the start to the end diameter (in dp),
 * fading out as they grow; a new circle starts at regular intervals once onStart is called.
 */
public class RippleView extends View {

    private static final long DURATION = 1500;
    private static final int CIRCLES = 3;
    private static final long FRAME = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleColor = Color.WHITE;
    private int startDiameter;
    private int endDiameter;
    private long startTime = -1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (startTime >= 0) {
                postDelayed(this, FRAME);
            }
        }
    };

    public RippleView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRippleColor(int color) {
        this.rippleColor = color;
        invalidate();
    }

    public void setStartDiameter(int diameter) {
        this.startDiameter = diameter;
    }

    public void setEndDiameter(int diameter) {
        this.endDiameter = diameter;
    }

    /**
     * Starts the ripples; they run until the view is detached.
     */
    public void onStart() {
        startTime = System.currentTimeMillis();
        removeCallbacks(frame);
        post(frame);
    }

    @Override
    protected void onDetachedFromWindow() {
        startTime = -1;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float startRadius = dp(startDiameter) / 2f;
        float endRadius = dp(endDiameter) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < CIRCLES; i++) {
            long t = elapsed - i * DURATION / CIRCLES;
            if (t < 0) {
                continue;
            }
            float progress = (t % DURATION) / (float) DURATION;
            float radius = startRadius + (endRadius - startRadius) * progress;
            int alpha = (int) (Color.alpha(rippleColor) * (1 - progress));
            paint.setColor(rippleColor);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
