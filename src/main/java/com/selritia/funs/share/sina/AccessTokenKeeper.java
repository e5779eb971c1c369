package com.selritia.funs.share.sina;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences, so that later shares can reuse it.
 */
public class AccessTokenKeeper {

	private static final String TAG = "AccessTokenKeeper";
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/** The stored token; its getToken is empty when none was stored. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString(KEY_ACCESS_TOKEN, ""));
	}

	/** A token without a value removes the stored one. */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		Log.d(TAG, "writeAccessToken");
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}
}
