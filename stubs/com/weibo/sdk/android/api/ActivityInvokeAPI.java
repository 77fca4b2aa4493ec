// Stand-in for the Weibo Android SDK's ActivityInvokeAPI: opens Weibo client screens by sinaweibo:// uris.
package com.weibo.sdk.android.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ActivityInvokeAPI
{
    public static void openUserInfoByUid(Activity activity, String uid)
    {
        open(activity, "userinfo", "uid", uid);
    }

    public static void openShake(Activity activity)
    {
        open(activity, "shake");
    }

    public static void openSendWeibo(Activity activity, String content, String picPath, String poiId, String poiName,
            String longitude, String latitude)
    {
        open(activity, "sendweibo", "content", content, "pic", picPath, "poiid", poiId, "poiname", poiName,
                "longitude", longitude, "latitude", latitude);
    }

    // params are name, value pairs; null values are left out.
    private static void open(Activity activity, String action, String... params)
    {
        Uri.Builder builder = new Uri.Builder().scheme("sinaweibo").authority(action);
        for (int i = 0; i < params.length; i += 2)
        {
            if (params[i + 1] != null)
            {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }
}
