// Stand-in for the Weibo Android SDK's SsoHandler: signs in through the Weibo client's sign-in screen.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler
{
    private static final int REQUEST_CODE_SSO = 0x5350;
    private static final String CLIENT_PACKAGE = "com.sina.weibo";
    private static final String CLIENT_SIGN_IN_ACTIVITY = "com.sina.weibo.SSOActivity";

    private Activity activity;
    private Weibo weibo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, Weibo weibo)
    {
        this.activity = activity;
        this.weibo = weibo;
    }

    public void authorize(WeiboAuthListener listener)
    {
        this.listener = listener;
        Intent intent = new Intent();
        intent.setClassName(CLIENT_PACKAGE, CLIENT_SIGN_IN_ACTIVITY);
        intent.putExtra("app_key", weibo.getAppKey());
        intent.putExtra("redirect_uri", weibo.getRedirectUrl());
        // When no installed app can take this intent, this stub reports a WeiboException, unlike
        // the Weibo SDK, which falls back to its own web sign-in dialog.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null)
        {
            listener.onWeiboException(new WeiboException("Weibo client not installed"));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SSO);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE_SSO)
        {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED)
        {
            listener.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        Intent result = data != null ? data : new Intent();
        String error = result.getStringExtra("error");
        String token = result.getStringExtra("access_token");
        String expiresIn = result.getStringExtra("expires_in");
        if (error != null)
        {
            listener.onError(new WeiboDialogError(error));
        }
        else if (token == null || expiresIn == null)
        {
            listener.onError(new WeiboDialogError("No access token returned"));
        }
        else
        {
            Bundle values = new Bundle();
            values.putString("access_token", token);
            values.putString("expires_in", expiresIn);
            listener.onComplete(values);
        }
    }
}
