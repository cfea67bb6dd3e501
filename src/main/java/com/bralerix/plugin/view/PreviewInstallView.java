/*
 * Shows a keyboard theme preview screen, with a screenshot over a blurred copy of itself, an icon,
 * a description, a call-to-action and install and set-as-wallpaper buttons. Child views are looked
 * up in onFinishInflate, but the KeyboardPreview only exists once ensurePreviewInflated is called;
 * until then every preview control method does nothing. The first onLayout runs refreshPreview,
 * which refreshes the preview, centers it vertically and starts its animation. Loaded screenshots
 * are blurred on a background thread, and the attached flag, kept by the window attach and detach
 * callbacks, stops results from being applied after the view leaves the window.
 */
package com.bralerix.plugin.view;

import common.base.analytics.Analytics;
import app.graphics.image.util.BlurUtils;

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

public class PreviewInstallView extends RelativeLayout {

    private ImageView bgBlurView;
    private TextView descriptionView;
    private ImageView screenshotView;
    private RippleTextView installButton;
    private View installContainer;
    private RelativeLayout previewLayout;
    /**
     * Makes onLayout run refreshPreview only on the first layout pass.
     */
    private boolean layoutDone;
    private ImageView iconView;
    private TextView ctaButton;
    private KeyboardPreview themePreview;
    /**
     * Read from the blur thread and from Glide callbacks to skip work once the view has left the
     * window.
     */
    private boolean attached;
    private RippleTextView wallpaperButton;
    /**
     * Passed to WallpaperActivity as the "source" extra.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attrs){
        super(context,attrs);
    }


    /**
     * Each call makes its own single-thread executor, and shutdown right after execute still lets
     * the queued blur finish before the thread ends. The blurred bitmap is posted back to the UI
     * thread, and attached is checked both before posting and again on the UI thread because the
     * view can detach in between. Any exception from blurring is swallowed, leaving the background
     * unchanged.
     */
    private void applyBlurBackground(final Bitmap original) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurred = BlurUtils.blur(original,25);
                    if(attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    bgBlurView.setImageBitmap(blurred);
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

    /**
     * The click is logged even when the view is detached or hidden, but the activity starts only
     * when it is both attached and shown. Because it starts from the application context,
     * FLAG_ACTIVITY_NEW_TASK is needed; launch failures are swallowed.
     */
    private void onWallpaperClick(View view) {
        Analytics.logClick(App.getAppContext(), "set_wallpaper_button","set_click");
        if(!attached)
            return;
        if(isShown()){
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source",source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The top margin is half the space left below the install container, which centers the
     * content: a height of 1200 with the container bottom at 1000 gives a margin of 100. With the
     * bottom at 1300 the margin would be -50, so the scroll view scrolls down 100 and the margin
     * becomes 0.
     */
    private void adjustPreviewMargin() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) previewLayout.getLayoutParams();
        int margin = (getHeight() - installContainer.getBottom()) / 2;
        if(margin < 0){
            ScrollView scrollView = findViewById(R.id.scrollView);
            scrollView.scrollTo(0,installContainer.getBottom() - getHeight());
            margin = 0;
        }
        layoutParams.topMargin = margin;
        previewLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only stops the animation, keeping preview state; stopPreview also resets it.
     */
    public void pausePreview() {
        if(themePreview != null) {
            themePreview.stopAnimation();
        }
    }

    public void stopPreview() {
        if(themePreview != null){
            themePreview.stopAnimation();
            themePreview.reset();
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null check keeps this to a single inflation;
     * call it before the other preview methods, which do nothing without it.
     */
    public void ensurePreviewInflated() {
        if(themePreview == null) {
            ViewStub stub = findViewById(R.id.theme_preview);
            themePreview = new KeyboardPreview(stub.inflate());
        }
    }

    /**
     * Relies on getHeight and child positions, so it is meaningful only after layout, which is why
     * onLayout calls it.
     */
    public void refreshPreview(){
        if(themePreview != null){
            themePreview.refresh();
        }
        adjustPreviewMargin();
        if(themePreview != null){
            themePreview.startAnimation();
        }
    }

    public void showPreview(){
        if(themePreview != null){
            themePreview.show();
        }
    }

    public void hidePreview(){
        if(themePreview != null){
            themePreview.hide();
        }
    }

    public void startPreviewAnimation() {
        if(themePreview != null) {
            themePreview.startAnimation();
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
        if(themePreview != null){
            themePreview.stopAnimation();
            themePreview.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgBlurView = findViewById(R.id.iv_bg_blur);
        descriptionView = findViewById(R.id.description);
        screenshotView = findViewById(R.id.keyboard_screenshot);
        installButton = findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewLayout = findViewById(R.id.rlPreview);
        iconView = findViewById(R.id.ic_icon);
        ctaButton = findViewById(R.id.ctaBtn);

        //not let click event through to the background
        findViewById(R.id.blockView).setOnClickListener(view -> {});

        wallpaperButton = findViewById(R.id.setAsWallpaperTV);
        wallpaperButton.setOnClickListener(view -> onWallpaperClick(view));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!layoutDone){
            refreshPreview();
            layoutDone = true;
        }
    }

    public void setCta(int res) {
        if(ctaButton != null) {
            ctaButton.setText(res);
        }
    }

    public void setInstallDescription(CharSequence description) {
        if (descriptionView == null){
            return;
        }

        // A null or empty description leaves the previous text and visibility as they are.
        if (TextUtils.isEmpty(description)){
            return;
        }

        descriptionView.setText(description);
        descriptionView.setVisibility(VISIBLE);
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        // Both callbacks return false, so Glide still puts the bitmap into screenshotView; a ready
        // bitmap is also handed off to be blurred as the background. Load errors are ignored.
        Glide.with(getContext()).load(url)
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>(){
                    public boolean onException(Exception e, String model,
                                               Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                    public boolean onResourceReady(Bitmap resource, String model,
                                                   Target<Bitmap> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        if(attached)
                            applyBlurBackground(resource);
                        return false;
                    }})
                .into(screenshotView);
    }

    public void setKeyboardScreenshotRes(int res) {
        // Same flow as the URL loader, but the screenshot comes from a resource id.
        Glide.with(getContext()).load(res)
                .asBitmap()
                .listener(new RequestListener<Integer, Bitmap>(){
                    public boolean onException(Exception e, Integer model,
                                               Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    public boolean onResourceReady(Bitmap resource, Integer model,
                                                   Target<Bitmap> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        if (attached)
                            applyBlurBackground(resource);
                        return false;
                    }
                })
                .into(screenshotView);

    }

    /**
     * Unlike the URL overload, this one does not change the icon padding.
     */
    public void setLogo(int res) {
        iconView.setImageResource(res);
    }

    public void setOnInstallListener(View.OnClickListener listener) {
        // A null listener is ignored, so an existing install listener cannot be cleared through
        // this method.
        if(listener == null)
            return;
        if (installButton != null)
            installButton.setOnClickListener(listener);
    }

    public void setSource(String source){
        this.source = source;
    }

    public void setLogo(String url) {
        // The push_icon_padding dimension is applied on all four sides before the remote icon
        // loads.
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        iconView.setPadding(padding,padding,padding,padding);
        Glide.with(getContext()).load(url).into(iconView);
    }

    public void setCta(String cta) {
        if(ctaButton != null) {
            ctaButton.setText(cta);
        }
    }
}
