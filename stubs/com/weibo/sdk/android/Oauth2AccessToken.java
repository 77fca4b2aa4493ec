// Stand-in for the Weibo Android SDK's Oauth2AccessToken: a token text and its absolute expiry time in ms.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken
{
    private String token = "";
    private long expiresTime = 0;

    public Oauth2AccessToken()
    {
    }

    public Oauth2AccessToken(String token, String expiresIn)
    {
        this.token = token;
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid()
    {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public long getExpiresTime()
    {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime)
    {
        this.expiresTime = expiresTime;
    }
}
