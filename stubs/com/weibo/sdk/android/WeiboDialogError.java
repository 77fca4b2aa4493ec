// Stand-in for the Weibo Android SDK's WeiboDialogError: a sign-in error with a message.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable
{
    public WeiboDialogError(String message)
    {
        super(message);
    }
}
