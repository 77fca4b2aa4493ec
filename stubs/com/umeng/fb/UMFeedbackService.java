// Stand-in for the Umeng feedback SDK's UMFeedbackService: logs each call and opens nothing.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
    private static final String TAG = "UMFeedbackService";

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i(TAG, "enableNewReplyNotification " + context.getClass().getName() + " " + type);
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i(TAG, "openUmengFeedbackSDK " + context.getClass().getName());
    }
}
