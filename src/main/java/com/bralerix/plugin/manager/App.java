/*
 * Sets up process-wide state when the app starts: it keeps itself as a static context, starts one
 * shared background worker thread, initializes analytics and SDKs, registers receivers, and logs
 * either a first-launch or an ordinary start event. runInBackground and reportAppLaunch both use
 * the worker handler that getWorkerHandler creates lazily, and onCreate calls that getter early so
 * the thread exists before later steps post work. A stored "last_version" int decides whether the
 * first-install task runs. Activity creation and destruction are forwarded to ActivityTracker, and
 * low-memory callbacks clear or trim Glide's memory cache.
 */
package com.bralerix.plugin.manager;

import common.base.analytics.Analytics;
import common.base.util.AppInfoUtils;
import common.base.util.DebugSettings;
import common.sdk.core.SdkManager;
import common.tools.event.EventData;
import common.tools.view.util.ActivityTracker;
import storage.prefs.shared.util.PrefsUtils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.FirstInstallTask;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.k;

public class App extends MultiDexApplication {

    /**
     * Set in onCreate, so getAppContext returns null if called before the application has been
     * created.
     */
    private static App instance;
    private static Handler workerHandler;
    private static HandlerThread workerThread;

    /**
     * Work posted here runs one task at a time, in order, on the shared "Worker" thread; a null
     * runnable is ignored, and a fresh thread is used only if no handler is available.
     */
    public static void runInBackground(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        Handler workHandler = getWorkerHandler();
        if (workHandler != null) {
            workHandler.post(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create a single HandlerThread; the thread is
     * never quit, so every later call returns the same handler and looper.
     */
    public static synchronized Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.register(activity);
                ActivityTracker.setup(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.unregister(activity);
            }
        });
    }

    /**
     * The "app_launch" flag defaults to true, so the first run logs app_launch with the app name
     * and versions; the flag is then written as false on the worker thread, so later runs log
     * app_start with no parameters.
     */
    public void reportAppLaunch() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_launch", true)) {
            String channel = AppInfoUtils.getChannel(this);

            EventData.Params params = new EventData.Params();
            params.put("name", getString(R.string.app_name));
            // Appending an empty string turns the returned version into the String that params.put
            // takes.
            params.put("app_version", AppInfoUtils.getAppVersion(this) + "");
            params.put("kbd_version", AppInfoUtils.getKeyboardVersion(this, channel) + "");
            Analytics.logEvent(this, "app_launch", getPackageName(), params);

            runInBackground(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(App.this.getApplicationContext())
                            .edit().putBoolean("app_launch", false).commit();
                }
            });
        } else {
            Analytics.logEvent(this, "app_start", getPackageName(), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new DebugSettings.Builder().setDebug(false);
        getWorkerHandler();
        Analytics.init(this, "YOUR_APP_ID", "YOUR_CID");
        k.b(getApplicationContext());
        SdkManager.getInstance().init(getApplicationContext());
        AppManager.getInstance().start();
        reportAppLaunch();
        BootReceiver.register(this);
        PackageInstallReceiver.register(this);
        // A stored value of 0, the default when no key exists, marks a first install and triggers
        // FirstInstallTask.
        int lastVersion = PrefsUtils.getInt(this, "last_version", 0);
        if (lastVersion == 0) {
            new FirstInstallTask(this).execute();
        }
        // 21 is the version stored as "last_version" for this build
        if (21 != lastVersion) {
            PrefsUtils.putInt(this, "last_version", 21);
        }
        registerLifecycleCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's whole in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lets Glide trim its cache according to the same level the system passes in.
        Glide.get(this).trimMemory(level);
    }
}
