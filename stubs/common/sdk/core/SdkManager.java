// Stand-in for the maker's SDK (not served anywhere): its start call does nothing.
package common.sdk.core;

import android.content.Context;

public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
