/*
 * Shows a theme preview screen: a keyboard screenshot loaded with Glide, a blurred copy of it as
 * the background, an optional animated keyboard preview, and a finger that bounces over the
 * install or set-as-wallpaper button. Sizing work waits for the first onLayout, which calls
 * refreshPreview once to center the preview, place the finger and start the animations. The finger
 * animator and its ripple listener are created lazily by positionFinger and shared, so each repeat
 * ripples whichever button the listener holds. The attached flag gates blur results and wallpaper
 * clicks, and detaching tears down the listener, the animator and the keyboard preview.
 */
package com.bralerix.plugin.view;

import common.base.analytics.Analytics;
import app.graphics.image.util.BlurUtils;
import storage.prefs.shared.util.PrefsUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout {
    private ImageView backgroundBlur;
    private View installContainer;
    private TextView installDescription;
    private RippleTextView installButton;
    private KeyboardPreview keyboardPreview;
    private ImageView keyboardScreenshot;
    private RelativeLayout previewLayout;
    private RippleTextView setAsWallpaper;
    /**
     * Set by setSource; "splash" changes where positionFinger puts the finger, and the value is
     * passed to WallpaperActivity as the "source" extra.
     */
    private String source;
    private ImageView logo;
    private TextView cta;
    private ImageView finger;
    private RippleFingerListener rippleListener;
    /**
     * Null until the first positionFinger call and kept after that, so callers check it before
     * they cancel or start it.
     */
    private ValueAnimator fingerAnimator;
    // avoid refreshing the preview again and again when it is already initialized
    private boolean initialized;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; read from the blur worker thread
     * and from Glide callbacks so they skip work on a detached view.
     */
    private boolean attached;

    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * On each repeat of the finger animation, starts a ripple on the held button at the finger's
     * position; the owning view swaps or clears the held views instead of building a new listener.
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

        /**
         * Stops any ripple on the outgoing button before the swap, so only the held button ripples
         * from this listener; passing null just clears it.
         */
        public void replaceRipple(RippleTextView ripple) {
            if (this.ripple != null) {
                this.ripple.stopRipple();
            }
            this.ripple = ripple;
        }

        public void onAnimationRepeat(Animator animation) {
            // The offsets are the finger's left and top minus the button's, both taken relative to
            // their parent; for example, finger left 810 and button left 60 give x 750.
            ripple.startRipple(image.getLeft() - ripple.getLeft(), image.getTop() - ripple.getTop());
        }
    }

    /**
     * Points the existing listener at the new button so the animator never gets a second listener;
     * otherwise builds one with the finger and registers it, which needs fingerAnimator to be
     * non-null.
     */
    private void attachRippleListener(RippleTextView installButton) {
        if (rippleListener != null) {
            rippleListener.replaceRipple(installButton);
        } else {
            rippleListener = new RippleFingerListener(installButton, finger);
            fingerAnimator.addListener(rippleListener);
        }
    }

    /**
     * Blurs with radius 25 on a new single-thread executor, then posts the result to the UI
     * thread. attached is checked on the worker and again in the posted runnable, because the view
     * may detach while the blur runs. Any exception from the blur is caught, and the background
     * stays as it was.
     */
    private void blurBackground(final Bitmap bitmap) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurBitmap = BlurUtils.blur(bitmap, 25);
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
        // shutdown lets the queued blur task finish and then lets the thread end; this executor
        // takes no more tasks.
        executor.shutdown();
    }

    /**
     * Moves the target diagonally up and left by move pixels on both axes over duration ms, then
     * restarts from the origin without end; each restart fires onAnimationRepeat.
     */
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
     * Logs the click, then opens WallpaperActivity only when the view is attached and shown.
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, and a failure to start
     * is swallowed. The finger is then placed again, which can move it to another button because
     * positionFinger reads stored preferences.
     */
    private void onSetWallpaperClicked(View v) {
        Analytics.logClick(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (attached && isShown()) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source", source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {

            }
            positionFinger();
        }
    }

    /**
     * The first matching case wins. A visible description puts the finger below it. A "splash"
     * source or an unset "apply_kb" flag puts it below the icon. An unset "apply_wallpaper" flag
     * targets the set-as-wallpaper button below the install container. Otherwise the flag is reset
     * and the finger goes below the icon. The view must already be measured, because getWidth
     * feeds the margin.
     */
    private void positionFinger() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) installButton.getLayoutParams();
        LayoutParams params = (LayoutParams) finger.getLayoutParams();

        RippleTextView button = installButton;
        if (installDescription.getVisibility() == View.VISIBLE) {
            params.addRule(BELOW, R.id.description);
        } else if ("splash".equals(source)) {
            params.addRule(BELOW, R.id.ic_icon);
        } else if (!PrefsUtils.getBoolean(App.getAppContext(), "apply_kb")) {
            params.addRule(BELOW, R.id.ic_icon);
        } else if (!PrefsUtils.getBoolean(App.getAppContext(), "apply_wallpaper")) {
            button = setAsWallpaper;
            layoutParams = (MarginLayoutParams) button.getLayoutParams();
            params.addRule(BELOW, R.id.install_container);
        } else {
            // Writing false means the next call in the same state takes the branch above and
            // targets the wallpaper button.
            PrefsUtils.putBoolean(App.getAppContext(), "apply_wallpaper", false);
            params.addRule(BELOW, R.id.ic_icon);
        }
        // The left margin is three quarters of this view's width, and the top margin is half the
        // chosen button's layout height plus its top margin; width 1080, height 120 and topMargin
        // 20 give 810 and 80.
        params.setMargins(
                getWidth() * 3 / 4, layoutParams.height / 2 + layoutParams.topMargin, 0, 0);
        finger.setLayoutParams(params);
        finger.setVisibility(VISIBLE);

        // Only the first call builds and starts the animator; later calls rebind the listener, so
        // an animator cancelled elsewhere is not restarted here. Travel is 8 px per 1080 px of
        // screen height, using integer division: 1920 px gives 15360 / 1080 = 14 px.
        if (fingerAnimator == null) {
            fingerAnimator = createFingerAnimator(finger,
                    getResources().getDisplayMetrics().heightPixels * 8 / 1080, 1000);
            // The listener can only be attached once the animator exists
            attachRippleListener(button);
            fingerAnimator.start();
        } else {
            attachRippleListener(button);
        }
    }

    /**
     * The preview gets a top margin of half the space left below the install container. For
     * example, with height 1600 and container bottom 1800 the offset is -100, so the scroll view
     * scrolls by the 200 px overflow and the margin becomes 0.
     */
    private void updateScrollOffset() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) previewLayout.getLayoutParams();
        int offset = (getHeight() - installContainer.getBottom()) / 2;
        if (offset < 0) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installContainer.getBottom() - getHeight());
            offset = 0;
        }
        layoutParams.topMargin = offset;
        previewLayout.setLayoutParams(layoutParams);
    }

    /**
     * Stops both animations without releasing anything, so restartAnimations can run them again.
     */
    public void cancelAnimation() {
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
        }
    }

    /**
     * The null check keeps the stub from being inflated twice, since the stub leaves the hierarchy
     * after the first inflate.
     */
    public void inflatePreview() {
        if (keyboardPreview == null) {
            ViewStub viewStub = findViewById(R.id.theme_preview);
            keyboardPreview = new KeyboardPreview(viewStub.inflate());
        }
    }

    /**
     * The refresh runs before the layout steps and the animation starts after them; if
     * inflatePreview was never called, only the offset and finger steps run.
     */
    public void refreshPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.refresh();
        }
        updateScrollOffset();
        positionFinger();
        if (keyboardPreview != null) {
            keyboardPreview.startAnimation();
        }
    }

    public void pauseKeyboardPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.pause();
        }
    }

    public void resumeKeyboardPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.resume();
        }
    }

    /**
     * Placing the finger first creates and starts the animator if it is absent; cancel and then
     * start rewinds an existing one, including one stopped by cancelAnimation or a detach.
     */
    public void restartAnimations() {
        positionFinger();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
        if (keyboardPreview != null) {
            keyboardPreview.startAnimation();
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
        // Takes the listener off the animator and drops the views it holds. The next positionFinger
        // builds a fresh listener.
        if (rippleListener != null) {
            // rippleListener is only set after fingerAnimator exists, so fingerAnimator is
            // non-null here.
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
        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
            keyboardPreview.release();
        }
    }

    /**
     * Finds the child views once the XML children exist; the setters and positionFinger depend on
     * these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundBlur = findViewById(R.id.iv_bg_blur);
        installDescription = findViewById(R.id.description);
        keyboardScreenshot = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewLayout = findViewById(R.id.rlPreview);
        logo = findViewById(R.id.ic_icon);
        cta = findViewById(R.id.ctaBtn);
        finger = findViewById(R.id.finger);
        // An empty listener makes this view clickable, so it takes taps that would otherwise reach
        // the views behind it.
        findViewById(R.id.blockView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setAsWallpaper = findViewById(R.id.setAsWallpaperTV);
        setAsWallpaper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetWallpaperClicked(v);
            }
        });
    }

    /**
     * Runs refreshPreview on the first layout only, once sizes are known; initialized keeps later
     * passes from moving the finger and restarting animations.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            refreshPreview();
            initialized = true;
        }
    }

    public void setCta(int resId) {
        if (cta != null) {
            cta.setText(resId);
        }
    }

    /**
     * Null or empty text leaves the description as it is and does not hide it; a visible
     * description makes positionFinger point below it.
     */
    public void setInstallDescription(CharSequence description) {
        if (installDescription != null && !TextUtils.isEmpty(description)) {
            installDescription.setText(description);
            installDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning false from both callbacks lets Glide still put the bitmap into the screenshot
     * view; a successful load also starts the background blur if the view is attached.
     */
    public void setKeyboardScreenshotImageUrl(String url) {
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            blurBackground(resource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void setKeyboardScreenshotRes(int resId) {
        Glide.with(getContext())
                .load(resId)
                .asBitmap()
                .listener(new RequestListener<Integer, Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            blurBackground(resource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(keyboardScreenshot);
    }

    public void setLogo(int resId) {
        logo.setImageResource(resId);
    }

    /**
     * A null listener is ignored rather than clearing an existing one; the preview-layout setter
     * below does the same.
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

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Pads the logo by the push icon padding before loading the URL into it, unlike the resource
     * overload, which only sets the image.
     */
    public void setLogo(String logoUrl) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        logo.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(logoUrl).into(logo);
    }

    public void setCta(String s) {
        if (cta != null) {
            cta.setText(s);
        }
    }
}
