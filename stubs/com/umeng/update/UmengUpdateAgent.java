// Stand-in for the Umeng update SDK's UmengUpdateAgent: logs each call and checks nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        Log.i(TAG, "update " + context.getClass().getName());
    }

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        Log.i(TAG, "setUpdateOnlyWifi " + updateOnlyWifi);
    }
}
