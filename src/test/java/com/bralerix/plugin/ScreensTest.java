/*
 * Robolectric tests of the launcher and its two screens, built through launch, which installs the
 * keyboard app and refreshes AppManager when asked. The finger hint's position is read from its
 * RelativeLayout BELOW rule, so each test checks which view the finger sits under after creation,
 * after pause and resume, or after restartAnimations. Clicks are checked through the next started
 * activity, the stored preferences and the Analytics log.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.manager.AppManager;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import storage.prefs.shared.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as the device does, with or without the keyboard app installed. */
    private ActivityController<MainActivity> launch(boolean keyboard, String source) throws Exception {
        if (keyboard) {
            TestDevice.installKeyboardApp();
            // AppManager keeps the answer from application start, so it must look again after the
            // install for MainActivity to build the theme screen.
            AppManager.getInstance().start();
        }
        Intent intent = new Intent(app, MainActivity.class).putExtra("source", source);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static View screen(Activity activity) {
        // The first child of the content frame is the view passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int fingerAnchor(Activity activity) {
        View finger = activity.findViewById(R.id.finger);
        assertTrue(finger.isShown());
        // Returns the id of the view the finger sits below, or 0 when there is no BELOW rule; the
        // assert first requires the finger to be visible.
        return ((RelativeLayout.LayoutParams) finger.getLayoutParams()).getRule(RelativeLayout.BELOW);
    }

    @Test
    public void themeScreenAppliesThemeInKeyboardApp() throws Exception {
        ActivityController<MainActivity> controller = launch(true, null);
        MainActivity activity = controller.get();
        assertTrue(screen(activity) instanceof PreviewThemeView);
        // The blurred background arrives from other threads, so the test waits for it before
        // checking the screen.
        TestDevice.waitFor(() -> ((ImageView) activity.findViewById(R.id.iv_bg_blur)).getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.keyboard_screenshot)).getDrawable());
        // With apply_kb not yet stored, the finger starts under the icon.
        assertEquals(R.id.ic_icon, fingerAnchor(activity));

        activity.findViewById(R.id.install).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.keyboard_package), started.getComponent().getPackageName());
        assertEquals(app.getPackageName(), started.getStringExtra("theme"));
        assertTrue(PrefsUtils.getBoolean(app, "apply_kb"));

        // Once the theme was applied, a pause and resume move the finger under the install
        // container.
        controller.pause().resume();
        assertEquals(R.id.install_container, fingerAnchor(activity));

        // The preview shares the install button's listener, so it launches the keyboard app with
        // the same theme extra.
        activity.findViewById(R.id.rlPreview).performClick();
        assertEquals(app.getPackageName(), shadowOf(activity).getNextStartedActivity().getStringExtra("theme"));
    }

    @Test
    public void installScreenOpensKeyboardStorePage() throws Exception {
        MainActivity activity = launch(false, null).get();
        assertTrue(screen(activity) instanceof PreviewInstallView);
        // The install screen keeps the finger hidden.
        assertFalse(activity.findViewById(R.id.finger).isShown());

        activity.findViewById(R.id.install).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getString(R.string.keyboard_package)), started.getData());
    }

    @Test
    public void setAsWallpaperOnBothScreensOpensWallpaperScreenWithSource() throws Exception {
        // Both screens are checked in one run; the second pass installs the keyboard app, so the
        // theme screen is built.
        for (boolean keyboard : new boolean[] {false, true}) {
            MainActivity activity = launch(keyboard, "push").get();
            // Cleared after launch so that entry 0 is the click's own event.
            ShadowLog.clear();
            activity.findViewById(R.id.setAsWallpaperTV).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("push", started.getStringExtra("source"));
            assertEquals("set_wallpaper_button action=set_click", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        }
    }

    @Test
    public void fingerFollowsDescriptionSplashAndClearsWallpaperWhenBothApplied() throws Exception {
        // With both flags stored before launch, the screen clears apply_wallpaper and the finger
        // still starts under the icon.
        PrefsUtils.putBoolean(app, "apply_kb", true);
        PrefsUtils.putBoolean(app, "apply_wallpaper", true);
        MainActivity activity = launch(true, null).get();
        assertEquals(R.id.ic_icon, fingerAnchor(activity));
        assertFalse(PrefsUtils.getBoolean(app, "apply_wallpaper"));

        // Source splash also leaves the finger under the icon.
        activity = launch(true, "splash").get();
        assertEquals(R.id.ic_icon, fingerAnchor(activity));

        PreviewThemeView view = (PreviewThemeView) screen(activity);
        TextView description = activity.findViewById(R.id.description);
        // An empty description hides the text view with GONE.
        view.setInstallDescription("");
        assertEquals(View.GONE, description.getVisibility());
        view.setInstallDescription("Tap to apply");
        // Once a description is shown, restartAnimations moves the finger under it.
        view.restartAnimations();
        assertEquals(R.id.description, fingerAnchor(activity));
    }

    @Test
    public void reattachedThemeScreenKeepsLoopingFinger() throws Exception {
        MainActivity activity = launch(true, null).get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        PreviewThemeView view = (PreviewThemeView) screen(activity);
        // Removing and adding the view detaches and reattaches it, which must not leave the finger
        // hidden or misplaced.
        content.removeView(view);
        content.addView(view);
        view.restartAnimations();
        // Lets the finger's animations run on for three seconds of main-looper time before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.ic_icon, fingerAnchor(activity));
    }
}
