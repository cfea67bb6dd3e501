/*
 * Chooses one of two screens at creation from AppManager's cached answer on whether the keyboard
 * app is installed. On the theme screen, both the install button and the preview launch the
 * keyboard app with this package name as the theme. On the install screen, the button opens the
 * store page. Exactly one of themeView and installView is set, and the pause and resume callbacks
 * branch on which one, pausing and resuming that view's preview. The source extra from the
 * starting intent goes to whichever view is shown.
 */
package com.bralerix.plugin.activity;

import storage.prefs.shared.util.PrefsUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.gold.allah_3d.gravity.R;
import com.bralerix.plugin.manager.AppManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

/**
 * Launcher screen: the theme screen when the keyboard app is installed, where install applies the
 * theme there; else the install screen, where install opens the keyboard app's store page.
 */
public class MainActivity extends Activity {
    /**
     * Set only on the theme branch; when it is null the install screen is showing, which onPause
     * and onResume rely on.
     */
    private PreviewThemeView themeView;
    private PreviewInstallView installView;
    /**
     * Becomes true at the first onPause and never goes back to false, so onResume can tell the
     * first resume after onCreate from a return.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent carries no source extra; it is passed to the view unchanged.
        String source = getIntent().getStringExtra("source");
        // The flag is read only here, so installing or removing the keyboard app while this screen
        // is open does not switch screens until the activity is created again.
        if (AppManager.getInstance().isKeyboardInstalled()) {
            themeView = (PreviewThemeView) getLayoutInflater().inflate(R.layout.preview_theme, null);
            themeView.setSource(source);
            themeView.inflatePreview();
            themeView.setCta(R.string.cta_apply);
            // One listener serves both the button and a tap on the preview, so both paths apply
            // the theme the same way.
            View.OnClickListener apply = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTheme();
                }
            };
            themeView.setOnInstallListener(apply);
            themeView.setOnPreviewInstallListener(apply);
            setContentView(themeView);
            themeView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
        } else {
            installView = (PreviewInstallView) getLayoutInflater().inflate(R.layout.preview_install, null);
            installView.setSource(source);
            installView.ensurePreviewInflated();
            installView.setCta(R.string.cta_install);
            installView.setOnInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStorePage();
                }
            });
            setContentView(installView);
            installView.setKeyboardScreenshotRes(R.drawable.keyboard_background);
        }
    }

    /**
     * Opens the keyboard app with this theme. Nothing happens if it was removed meanwhile.
     */
    private void applyTheme() {
        // The package manager builds the launch intent for the package named in keyboard_package;
        // it is null when that package is absent or has no launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getString(R.string.keyboard_package));
        if (intent == null) {
            return;
        }
        // The keyboard app receives this app's package name under the extra theme.
        intent.putExtra("theme", getPackageName());
        startActivity(intent);
        // Written only after startActivity returns, so the flag is never set when there was no
        // launch intent.
        PrefsUtils.putBoolean(this, "apply_kb", true);
    }

    private void openStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getString(R.string.keyboard_package))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (themeView != null) {
            themeView.pauseKeyboardPreview();
        } else {
            installView.pausePreview();
        }
    }

    /**
     * The first layout places the finger. Back from a pause, the theme screen restarts its
     * animations so that the finger follows what was applied meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (themeView != null) {
            themeView.resumeKeyboardPreview();
            // Skipped on the first resume after onCreate, because paused is still false then.
            if (paused) {
                themeView.restartAnimations();
            }
        } else {
            // The install screen starts its preview animation on every resume, the first one
            // included.
            installView.startPreviewAnimation();
        }
    }
}
