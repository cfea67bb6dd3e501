/*
 * Holds a process-wide singleton with one cached flag. start recomputes the flag from the keyboard
 * app's version for the app's channel, and any version above zero counts as installed.
 */
package com.bralerix.plugin.manager;

import common.base.util.AppInfoUtils;

import android.content.Context;

/**
 * Knows whether the keyboard app that applies this theme is installed. start() looks it up again;
 * the receivers call it when packages change and on boot.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    /**
     * False until start has run at least once.
     */
    private boolean keyboardInstalled;

    public static AppManager getInstance() {
        return instance;
    }

    public void start() {
        Context context = App.getAppContext();
        // Each call replaces the flag with a fresh lookup, so removals are reflected as well as
        // installs.
        keyboardInstalled = AppInfoUtils.getKeyboardVersion(context, AppInfoUtils.getChannel(context)) > 0;
    }

    public boolean isKeyboardInstalled() {
        return keyboardInstalled;
    }
}
