/*
 * register creates a fresh receiver on each call and attaches it to the given context for
 * ACTION_BOOT_COMPLETED. onReceive ignores the intent's contents and only refreshes AppManager's
 * cached flag.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.manager.AppManager;

/**
 * On boot, looks again whether the keyboard app is installed.
 */
public class BootReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        context.registerReceiver(new BootReceiver(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppManager.getInstance().start();
    }
}
