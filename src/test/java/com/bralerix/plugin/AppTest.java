/*
 * Robolectric tests of the application object and the receivers. They cover analytics events read
 * back from the Analytics log tag, the worker thread behind App.runInBackground, Glide's bitmap
 * pool under memory pressure, and AppManager's flag after package and boot broadcasts. Background
 * work is drained by hand with flushAsyncTasks and by idling the worker looper, since both run
 * outside the test thread.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.AppManager;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import storage.prefs.shared.util.PrefsUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Each message logged under Analytics, in order, as text such as first_install package=...
     * {channel=}.
     */
    private static List<String> events() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Waits for the AsyncTasks before it: they run one at a time. */
    private static void flushAsyncTasks() throws Exception {
        // get() blocks the test thread until this empty task has run, and it can run only after
        // the tasks queued before it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute().get();
    }

    @Test
    public void firstStartReportsLaunchAndInstallLaterStartReportsStart() throws Exception {
        // Application creation has already queued work on the AsyncTask executor and the worker
        // looper, so both are drained before checking events.
        flushAsyncTasks();
        shadowOf(App.getWorkerHandler().getLooper()).idle();
        // kbd_version is 0 because no keyboard app is installed in this test.
        assertTrue(events().contains("app_launch package=" + app.getPackageName() + " {name="
                + app.getString(R.string.app_name) + ", app_version=21, kbd_version=0}"));
        assertTrue(events().contains("first_install package=" + app.getPackageName() + " {channel=}"));
        assertEquals(21, PrefsUtils.getInt(app, "last_version", 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app_launch", true));

        // With the log cleared and last_version already stored, a second onCreate stands for a
        // later start and must log only app_start.
        ShadowLog.clear();
        app.onCreate();
        flushAsyncTasks();
        assertEquals(Arrays.asList("app_start package=" + app.getPackageName() + " {}"), events());
    }

    @Test
    public void runInBackgroundRunsTasksInOrderOnWorkerAndDropsNull() {
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            int task = i;
            // Each task records its thread name plus its index, so the expected list checks both
            // the thread and the order.
            App.runInBackground(() -> ran.add(Thread.currentThread().getName() + task));
        }
        // A null task must be dropped without adding an entry or failing.
        App.runInBackground(null);
        shadowOf(App.getWorkerHandler().getLooper()).idle();
        assertEquals(Arrays.asList("Worker0", "Worker1", "Worker2"), ran);
    }

    @Test
    public void lowMemoryClearsAndTrimMemoryTrimsGlide() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        // An 8 by 8 bitmap put into the pool would come back from get with those dimensions unless
        // the pool was cleared.
        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));

        pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void keyboardAddedOpensLauncherRemovedAndOtherPackagesDoNot() throws Exception {
        String keyboard = TestDevice.installKeyboardApp();
        // A package other than the keyboard one must neither set the flag nor start an activity.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.app")));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppManager.getInstance().isKeyboardInstalled());
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + keyboard)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppManager.getInstance().isKeyboardInstalled());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The package is deleted before the broadcast because the receiver recomputes the flag
        // from what is installed.
        shadowOf(app.getPackageManager()).deletePackage(keyboard);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + keyboard)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppManager.getInstance().isKeyboardInstalled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootLooksForKeyboardAgain() throws Exception {
        TestDevice.installKeyboardApp();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppManager.getInstance().isKeyboardInstalled());
    }
}
