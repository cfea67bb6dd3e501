// Stand-in for the maker's activity tracker (not served anywhere): it keeps the live activities
// and the current one.
package common.tools.view.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    private static final List<Activity> activities = new ArrayList<>();
    private static Activity current;

    public static void register(Activity activity) {
        activities.add(activity);
    }

    public static void setup(Activity activity) {
        current = activity;
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
        if (current == activity) {
            current = null;
        }
    }
}
