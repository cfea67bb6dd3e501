// Stand-in for the cross-promotion ad SDK (not served anywhere): its start call does nothing.
package com.smartcross.app;

import android.content.Context;

public class k {

    public static void b(Context context) {
    }
}
