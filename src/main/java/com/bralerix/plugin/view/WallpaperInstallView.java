/*
 * Shows a wallpaper install screen. It copies the app's wallpaper drawable to a file, loads that
 * file into the screenshot view with Glide, sets a blurred copy as the background, and bounces a
 * finger over the install button. The screenshot load starts as soon as the children are inflated,
 * while the first onLayout calls showPreview to center the preview and place the finger from the
 * measured sizes. The finger animator and its ripple listener are built lazily and shared; the
 * attached flag gates blur results and is cleared on detach along with the listener.
 */
package com.bralerix.plugin.view;

import app.graphics.image.util.BitmapUtils;
import app.graphics.image.util.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {
    private ImageView backgroundBlur;
    private TextView installDescription;
    private RippleTextView installButton;
    private RelativeLayout previewLayout;
    private ImageView keyboardScreenshot;
    private ImageView finger;
    private RippleFingerListener rippleListener;
    private ValueAnimator fingerAnimator;

    private boolean initialized;
    private boolean attached;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On each repeat of the finger animation, starts a ripple on the held button at the finger's
     * offset from that button.
     */
    public static class RippleFingerListener extends AnimatorListenerAdapter {
        RippleTextView ripple;
        ImageView image;

        public RippleFingerListener(RippleTextView ripple, ImageView image) {
            this.ripple = ripple;
            this.image = image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public void replaceRipple(RippleTextView ripple) {
            if (this.ripple != null) {
                this.ripple.stopRipple();
            }
            this.ripple = ripple;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            ripple.startRipple(image.getLeft() - ripple.getLeft(), image.getTop() - ripple.getTop());
        }
    }

    /**
     * Points the existing listener at the button instead of adding another; a new one is made and
     * registered only when none exists, which needs fingerAnimator to be set.
     */
    private void attachRippleListener(RippleTextView install) {
        if (rippleListener != null) {
            rippleListener.replaceRipple(install);
        } else {
            rippleListener = new RippleFingerListener(install, finger);
            fingerAnimator.addListener(rippleListener);
        }
    }

    /**
     * Blurs with radius 25 off the UI thread on a one-off executor; the result is posted back and
     * applied only if the view is attached at both checks, and any exception leaves the background
     * unchanged.
     */
    private void blurBackground(final Bitmap resource) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurBitmap = BlurUtils.blur(resource, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundBlur.setImageBitmap(blurBitmap);
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        });
        executor.shutdown();
    }

    private ValueAnimator createFingerAnimator(View target, int move, int duration) {
        ValueAnimator va = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -move), PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_Y, 0, -move));
        va.setDuration(duration);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        return va;
    }

    /**
     * getIdentifier returns 0 when no drawable named "wallpaper" exists in the package; that, or a
     * thrown exception, falls back to the bundled keyboard background.
     */
    private int findWallpaperResId(Resources res, String packageName) {
        int wallpaperResId = 0;
        try {
            wallpaperResId = res.getIdentifier("wallpaper", "drawable", packageName);
        } catch (Exception e) {
            // ignore
        }
        if (wallpaperResId == 0) {
            wallpaperResId = R.drawable.keyboard_background;
        }
        return wallpaperResId;
    }

    /**
     * Decodes the chosen drawable and saves it as wallpaper.jpg in the app's external files
     * directory. Returns null when that directory is unavailable, the save reports false, or
     * anything throws.
     */
    private File saveWallpaperToFile(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return null;
            }
            Resources resources = context.getResources();
            Bitmap wallpaper = BitmapFactory.decodeResource(resources,
                    findWallpaperResId(resources, context.getPackageName()));
            File targetFile = new File(dir, "wallpaper.jpg");
            if (BitmapUtils.save(wallpaper, targetFile)) {
                return targetFile;
            }
        } catch (Exception ignored) {
            //do nothing
        }
        return null;
    }

    /**
     * Always points below the description and at the install button; the margins follow the same
     * rule as the theme preview, so a width of 1080 gives a left margin of 810.
     */
    private void showFinger() {
        LayoutParams params = (LayoutParams) finger.getLayoutParams();
        params.addRule(BELOW, R.id.description);
        MarginLayoutParams layoutParams = (MarginLayoutParams) installButton.getLayoutParams();

        params.setMargins(
                getWidth() * 3 / 4, layoutParams.height / 2 + layoutParams.topMargin, 0, 0);
        finger.setLayoutParams(params);
        finger.setVisibility(VISIBLE);

        // Only the first call creates and starts the animator, with 8 px of travel per 1080 px of
        // screen height (1920 px gives 14 px); later calls rebind the listener and do not restart
        // a cancelled animator.
        if (fingerAnimator == null) {
            fingerAnimator = createFingerAnimator(finger,
                    getResources().getDisplayMetrics().heightPixels * 8 / 1080, 1000);
            // The listener can only be attached once the animator exists
            attachRippleListener(installButton);
            fingerAnimator.start();
        } else {
            attachRippleListener(installButton);
        }
    }

    /**
     * The install button's bottom marks the end of the content: half the free space below it
     * becomes the preview's top margin, or, if it overflows, the scroll view scrolls by the
     * overflow and the margin is 0.
     */
    private void updateScrollOffset() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) previewLayout.getLayoutParams();
        int offset = (getHeight() - installButton.getBottom()) / 2;
        if (offset < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installButton.getBottom() - getHeight());
            offset = 0;
        }
        layoutParams.topMargin = offset;
        previewLayout.setLayoutParams(layoutParams);
    }

    public void cancelAnimation() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    public void showPreview() {
        updateScrollOffset();
        showFinger();
    }

    /**
     * Pausing and resuming only cancel and restart the finger animation.
     */
    public void pausePreview() {
        cancelAnimation();
    }

    public void resumePreview() {
        restartAnimation();
    }

    /**
     * The wallpaper file is written on the calling thread before Glide loads it; returning false
     * lets Glide still place the result in the screenshot view.
     */
    public void loadScreenshot() {
        File wallpaperFile = saveWallpaperToFile(getContext());
        Glide.with(getContext())
                .load(wallpaperFile)
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            blurBackground(resource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    /**
     * showFinger creates and starts the animator if needed; the cancel and start after it rewind
     * an existing one, including after a detach.
     */
    public void restartAnimation() {
        showFinger();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Takes the listener off the animator and releases its views. A later showFinger creates a
        // new listener.
        if (rippleListener != null) {
            // rippleListener is only set once fingerAnimator exists, so the animator is non-null
            // here.
            fingerAnimator.removeListener(rippleListener);
            rippleListener.setImage(null);
            rippleListener.replaceRipple(null);
            rippleListener = null;
        }
        if (finger != null) {
            finger.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    /**
     * The screenshot load starts here, before attachment; a bitmap that arrives before attach
     * skips the blur, because attached is still false.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundBlur = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        previewLayout = findViewById(R.id.rlPreview);
        finger = findViewById(R.id.finger);
        loadScreenshot();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only the first layout pass shows the preview; later passes keep the finger and margins
        // as they were set.
        if (!initialized) {
            showPreview();
            initialized = true;
        }
    }

    /**
     * Empty text leaves the description untouched; the finger is placed below it whether it is
     * visible or not.
     */
    public void setInstallDescription(CharSequence description) {
        if (installDescription != null && !TextUtils.isEmpty(description)) {
            installDescription.setText(description);
            installDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null listener is ignored rather than clearing an existing one, here and for the preview
     * layout.
     */
    public void setOnInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }
}
