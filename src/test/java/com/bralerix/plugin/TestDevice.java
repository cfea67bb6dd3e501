/*
 * Static helpers shared by the tests and the start. installKeyboardApp registers a package under
 * the keyboard_package name with Robolectric's package manager, plus an activity answering MAIN
 * with LAUNCHER, which is what getLaunchIntentForPackage looks for. waitFor polls a condition
 * while idling the main looper, since results from background threads reach the views only through
 * main-thread work.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** What the tests and the start need of the device: the keyboard app, and waiting on Glide. */
public final class TestDevice {

    /** Installs the keyboard app (another program) with a launcher activity. */
    public static String installKeyboardApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String keyboard = app.getString(R.string.keyboard_package);
        PackageInfo info = new PackageInfo();
        info.packageName = keyboard;
        info.versionCode = 500;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = keyboard;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // After this install, AppManager.start finds the keyboard app, which the tests confirm
        // through isKeyboardInstalled.
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(keyboard, keyboard + ".Launcher");
        // Without a MAIN and LAUNCHER activity, getLaunchIntentForPackage returns null and
        // MainActivity.applyTheme starts nothing.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        return keyboard;
    }

    /** Runs the main looper while other threads (Glide, the blur) work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds with a 20 ms sleep each, about five seconds, before giving up.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that is still false fails the test
        // instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
