// Stand-in for the maker's analytics service (not served anywhere): each event becomes one logcat
// line, tag "Analytics", with its name and values.
package common.base.analytics;

import android.content.Context;
import android.util.Log;

import common.tools.event.EventData;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void init(Context context, String appId, String cid) {
    }

    public static void logEvent(Context context, String name, String packageName, EventData.Params params) {
        Log.i(TAG, name + " package=" + packageName + " " + (params == null ? "{}" : params));
    }

    public static void logClick(Context context, String name, String action) {
        Log.i(TAG, name + " action=" + action);
    }
}
