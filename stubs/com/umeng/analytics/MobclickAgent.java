// Stand-in for the Umeng analytics SDK's MobclickAgent: logs each call and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onError(Context context) {
        Log.i(TAG, "onError " + context.getClass().getName());
    }

    public static void setAutoLocation(boolean autoLocation) {
        Log.i(TAG, "setAutoLocation " + autoLocation);
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig " + context.getClass().getName());
    }
}
