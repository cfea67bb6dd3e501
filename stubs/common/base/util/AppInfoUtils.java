// Stand-in for the maker's app-info helper (not served anywhere): reads this app's channel and
// version and the keyboard app's version from the package manager.
package common.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /** The manifest meta-data "CHANNEL", "" when absent. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not reachable for this app's own package
        }
        return "";
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /** The versionCode of the keyboard app (string resource "keyboard_package"), 0 when not installed. */
    public static int getKeyboardVersion(Context context, String channel) {
        int id = context.getResources().getIdentifier("keyboard_package", "string", context.getPackageName());
        return getVersionCode(context, context.getString(id));
    }

    private static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
