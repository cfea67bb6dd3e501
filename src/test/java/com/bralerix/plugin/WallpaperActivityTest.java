/*
 * Tests WallpaperActivity with a WallpaperManager shadow that decodes whatever stream setStream
 * receives into a static bitmap, reset to null before each test. open starts the screen with
 * source push. The tests compare the decoded wallpaper with the saved file by size and check the
 * apply_wallpaper flag, the set_wallpaper event, whether the activity finishes, the missing-file
 * path and a reattached view.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;

import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.view.WallpaperInstallView;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import storage.prefs.shared.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperActivityTest.DeviceWallpaperService.class)
public class WallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Test-side stand-in for the device's wallpaper service: Robolectric 4.18.1's own shadow of
     * WallpaperManager does not load on SDK 35. It keeps the wallpaper that was set.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaperService {
        /**
         * Static so the test can read it after the activity has used its own WallpaperManager; it
         * would carry over between tests without the reset in noWallpaperYet.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setStream(InputStream bitmapData) {
            // Decoding into a Bitmap lets the test compare dimensions with the file rather than
            // raw bytes.
            wallpaper = BitmapFactory.decodeStream(bitmapData);
        }
    }

    /** Opens the screen as the "set as wallpaper" buttons do. */
    private WallpaperActivity open() {
        Intent intent = new Intent(app, WallpaperActivity.class).putExtra("source", "push");
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    @Before
    public void noWallpaperYet() {
        DeviceWallpaperService.wallpaper = null;
    }

    @Test
    public void installSetsSavedWallpaperAndCloses() {
        WallpaperActivity activity = open();
        // wallpaper.jpg already exists once the screen is set up, so it is decoded here to learn
        // its size.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), "wallpaper.jpg").getPath());
        activity.findViewById(R.id.install).performClick();
        assertEquals(saved.getWidth(), DeviceWallpaperService.wallpaper.getWidth());
        assertEquals(saved.getHeight(), DeviceWallpaperService.wallpaper.getHeight());
        assertTrue(PrefsUtils.getBoolean(app, "apply_wallpaper"));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(item -> item.msg.equals("set_wallpaper package=" + app.getPackageName() + " {source=push}")));
        // finish marks the activity as finishing, which isFinishing reports.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingWallpaperFileLeavesWallpaperUnset() {
        WallpaperActivity activity = open();
        // delete must return true, proving the file existed, before the click finds it gone.
        assertTrue(new File(activity.getExternalFilesDir(null), "wallpaper.jpg").delete());
        activity.findViewById(R.id.install).performClick();
        assertNull(DeviceWallpaperService.wallpaper);
        assertFalse(PrefsUtils.getBoolean(app, "apply_wallpaper"));
        // The IOException path returns early, so neither the flag nor finish is reached.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reattachedScreenKeepsLoopingFinger() {
        WallpaperActivity activity = open();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WallpaperInstallView view = (WallpaperInstallView) content.getChildAt(0);
        content.removeView(view);
        content.addView(view);
        // resumePreview is what WallpaperActivity calls on return from a pause; here it restarts
        // the finger after the reattach.
        view.resumePreview();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.findViewById(R.id.finger).isShown());
    }
}
