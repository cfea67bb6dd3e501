/*
 * Shows the wallpaper preview and, when either listener fires, streams wallpaper.jpg from the
 * app's external files directory into WallpaperManager. On success it stores apply_wallpaper, logs
 * set_wallpaper with the source extra taken at creation, and finishes; an IOException leaves all
 * of that undone. onPause always pauses the preview, while onResume resumes it only after a pause.
 */
package com.bralerix.plugin.activity;

import common.base.analytics.Analytics;
import common.tools.event.EventData;
import storage.prefs.shared.util.PrefsUtils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;

import com.ikeyboard.theme.gold.allah_3d.gravity.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wallpaper screen: install, or a tap on the preview, sets the wallpaper that the view saved to
 * wallpaper.jpg as the device wallpaper, then closes.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;
    /**
     * Kept from onCreate so applyWallpaper can report where the screen was opened from; it may be
     * null.
     */
    private String source;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getStringExtra("source");
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.activity_wallpaper, null);
        View.OnClickListener apply = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
            }
        };
        wallpaperView.setOnInstallListener(apply);
        wallpaperView.setOnPreviewInstallListener(apply);
        setContentView(wallpaperView);
    }

    /**
     * Without the saved file nothing is set and the screen stays.
     */
    private void applyWallpaper() {
        File file = new File(getExternalFilesDir(null), "wallpaper.jpg");
        // try-with-resources closes the file stream whether setStream returns or throws.
        try (InputStream in = new FileInputStream(file)) {
            WallpaperManager.getInstance(this).setStream(in);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, which is an IOException, so that case
            // also returns here without finishing.
            return;
        }
        // Reached only after setStream returned, so the flag and the event are recorded only once
        // the stream was handed over.
        PrefsUtils.putBoolean(this, "apply_wallpaper", true);
        EventData.Params params = new EventData.Params();
        params.put("source", source);
        Analytics.logEvent(this, "set_wallpaper", getPackageName(), params);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        wallpaperView.pausePreview();
    }

    /**
     * The first layout starts the finger; back from a pause it starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            wallpaperView.resumePreview();
        }
    }
}
