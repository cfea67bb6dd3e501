/*
 * Listens for package added and removed broadcasts, which name the package in a package: URI, and
 * ignores every package but the one named by keyboard_package. For that package it refreshes
 * AppManager first, so that MainActivity, started on an add, reads the new state and builds the
 * theme screen.
 */
package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralerix.plugin.activity.MainActivity;
import com.bralerix.plugin.manager.AppManager;
import com.ikeyboard.theme.gold.allah_3d.gravity.R;

/**
 * When the keyboard app is added or removed, looks again whether it is installed. Once it is
 * added, opens the launcher screen so that the user can apply the theme.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        context.registerReceiver(new PackageInstallReceiver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package:other.app the part after the scheme is other.app, which does not match, so
        // the method returns before touching AppManager.
        if (!context.getString(R.string.keyboard_package).equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        AppManager.getInstance().start();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Intent launch = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
