// Stand-in for the Weibo Android SDK's WeiboException: a failure with a message.
package com.weibo.sdk.android;

public class WeiboException extends Exception
{
    public WeiboException(String message)
    {
        super(message);
    }
}
