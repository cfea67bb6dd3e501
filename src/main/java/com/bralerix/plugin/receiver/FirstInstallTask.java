/*
 * An AsyncTask whose background step builds an event holding the channel from AppInfoUtils and
 * sends it through Analytics as first_install under this package name.
 */
package com.bralerix.plugin.receiver;

import common.base.analytics.Analytics;
import common.base.util.AppInfoUtils;
import common.tools.event.EventData;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Reports the first install, with the channel, off the main thread.
 */
public class FirstInstallTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public FirstInstallTask(Context context) {
        // Keeps the application context rather than the caller's, so the task holds no reference
        // to an activity while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        EventData.Params params = new EventData.Params();
        params.put("channel", AppInfoUtils.getChannel(context));
        Analytics.logEvent(context, "first_install", context.getPackageName(), params);
        return null;
    }
}
