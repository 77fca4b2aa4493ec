// Stand-in for the Weibo Android SDK's Weibo entry point: keeps the app key and redirect url.
package com.weibo.sdk.android;

public class Weibo
{
    public static boolean isWifi = false;

    private static Weibo instance;

    private String appKey;
    private String redirectUrl;

    public static Weibo getInstance(String appKey, String redirectUrl)
    {
        if (instance == null)
        {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        return instance;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public String getRedirectUrl()
    {
        return redirectUrl;
    }
}
