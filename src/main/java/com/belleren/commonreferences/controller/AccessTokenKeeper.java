/*
 * Saves a Weibo OAuth token's string and its expiry under two keys in one private preference file,
 * and rebuilds a token object from those keys. Writing and reading must use the same file name and
 * keys.
 */
package com.belleren.commonreferences.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Weibo access token and its expiry time (ms) in the app's private preferences.
 * readAccessToken gives an empty, not valid token when none was kept.
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	/**
	 * Overwrites any token kept before. Only the token string and its expiry are saved.
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes before it returns, so a readAccessToken call right after this sees the new
		// values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
