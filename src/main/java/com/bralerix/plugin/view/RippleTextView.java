/*
 * Draws a white circle over the text whose size and transparency follow one animator's fraction.
 * startRipple records the centre and runs from 0 to 1 over 600 ms, each update stores the fraction
 * and invalidates, and onDraw paints the circle after the text. stopRipple cancels, zeroes the
 * fraction and redraws, so no circle remains.
 */
package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that can show a ripple: a circle that grows from a point and fades out.
 */
public class RippleTextView extends TextView {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private float rippleX;
    private float rippleY;
    /**
     * Runs from 0 to 1 during a ripple; at 0 nothing is drawn.
     */
    private float rippleFraction;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(Color.WHITE);
    }

    /**
     * Starts a ripple at (x, y), in this view's coordinates, replacing any running one.
     */
    public void startRipple(int x, int y) {
        // Cancels any running ripple first, so two animators never write the fraction at once.
        stopRipple();
        rippleX = x;
        rippleY = y;
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(600);
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rippleFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
        rippleFraction = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleAnimator != null && rippleFraction > 0f) {
            // Alpha falls from 160 to 0 as the fraction grows, and the radius is the longer side
            // times the fraction; on a 200 by 100 view at fraction 0.5, the alpha is 80 and the
            // radius is 100. An animator that ended on its own stays set at fraction 1, so it
            // draws at alpha 0, which is invisible.
            ripplePaint.setAlpha((int) (160 * (1f - rippleFraction)));
            canvas.drawCircle(rippleX, rippleY, Math.max(getWidth(), getHeight()) * rippleFraction, ripplePaint);
        }
    }
}
