/*
 * Wraps one view, which refresh casts to ImageView, and drives a scale pulse on it with a single
 * lazily built animator shared by start, stop, pause and resume. Every method checks for null, so
 * once release has cleared the view and animator, every call returns without effect. reset only
 * restores the scale and does not stop a running animator.
 */
package com.bralerix.plugin.keyboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import com.ikeyboard.theme.gold.allah_3d.gravity.R;

/**
 * The keyboard preview that the screens inflate from their ViewStub (layout keyboard_preview): the
 * theme's keyboard image and a looping pulse of it. After release() it does nothing.
 */
public class KeyboardPreview {
    private View view;
    /**
     * Built by the first startAnimation and reused; it is null before then and after release,
     * which the pause and resume guards depend on.
     */
    private ValueAnimator animator;

    public KeyboardPreview(View view) {
        this.view = view;
    }

    public void refresh() {
        if (view != null) {
            ((ImageView) view).setImageResource(R.drawable.keyboard_background);
        }
    }

    /** Starts the pulse, or restarts it from its beginning. */
    public void startAnimation() {
        if (view == null) {
            return;
        }
        if (animator == null) {
            // Scales both axes from 1 to 1.05 over 1000 ms; REVERSE with INFINITE repeats plays it
            // back down, so one full in-and-out cycle takes 2000 ms and never ends on its own.
            animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f));
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Calling start on a running animator begins it again from the start values.
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Before the first startAnimation the animator is null, so pause and resume do nothing.
     */
    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    /** Puts the image back at its start size. */
    public void reset() {
        if (view != null) {
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void release() {
        // Cancels before dropping the references, so no running animator keeps changing the
        // dropped view.
        stopAnimation();
        animator = null;
        view = null;
    }
}
