/*
 * Receives a launch from another app, turns its string extras into a JSON object, and starts this
 * package's AppEntry activity with that JSON text as the intent's data, then finishes itself.
 * Which fields go into the JSON depends on the extras: salt and key present, otherwise a non-empty
 * platformKey, otherwise a non-empty access_token; with none of them the data is "{}".
 */
package com.selritia.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeActivity extends Activity {
    private static final String TAG = "Bridge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "BridgeActivity onCreate");
        super.onCreate(savedInstanceState);
        try {
            Log.d(TAG, "BridgeActivity 桥梁打开了");
            // The layout is looked up by name at runtime; if it is missing the id is 0,
            // setContentView throws, and the catch below skips the launch.
            int resId = getResources().getIdentifier("birge_main", "layout", getPackageName());
            setContentView(resId);
            String username = getIntent().getStringExtra("username");
            String encodePassword = getIntent().getStringExtra("encodePassword");
            String platformKey = getIntent().getStringExtra("platformKey");
            String salt = getIntent().getStringExtra("salt");
            String key = getIntent().getStringExtra("key");
            String token = getIntent().getStringExtra("token");
            String appId = getIntent().getStringExtra("appId");
            String requestToken = getIntent().getStringExtra("requestToken");
            String access_token = getIntent().getStringExtra("access_token");
            JSONObject param = new JSONObject();
            // Only null is checked here, so empty salt or key strings still take this branch,
            // unlike the other branches.
            if (salt != null && key != null) {
                Log.d(TAG, "东莞平台跳转");
                // JSONObject.put with a null value removes the key, so absent extras simply don't
                // appear.
                param.put("username", username);
                param.put("encodePassword", encodePassword);
                param.put("salt", salt);
                param.put("key", key);
                param.put("token", token);
                param.put("appId", appId);
                param.put("requestToken", requestToken);
                // A fixed marker value that tells the receiver which branch built the JSON.
                param.put("dtkytBridge", "2015-09-11");
            } else if (platformKey != null && (!platformKey.equals(""))) {
                Log.d(TAG, "翼校通平台跳转");
                param.put("platformKey", platformKey);
                param.put("requestToken", requestToken);
            }else if(access_token != null && (!access_token.equals(""))){
                Log.d(TAG, "教育云平台跳转");
                // The platform key is a fixed constant here rather than an extra.
                param.put("platformKey", "JY210000");
                param.put("zhxyBridge", "2016-03-02");
                param.put("accessToken", access_token);
            }
            Log.d(TAG, getPackageName());
            Intent intent = new Intent();
            // The JSON text is passed as-is to Uri.parse, which does not validate it.
            intent.setData(Uri.parse(param.toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName component = new ComponentName(getPackageName(),
                    getPackageName() + ".AppEntry");
            intent.setComponent(component);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure is only printed; the receiving activity is then never started.
            e.printStackTrace();
        }
        // Runs in every case, so this activity never stays on screen.
        finish();
    }

    /**
     * Logs each key and its value at info level; a null object logs a single notice instead.
     */
    private void logJSONObject(JSONObject jsonBean) {
        if (jsonBean != null) {
            try {
                Iterator it = jsonBean.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object o = jsonBean.get(key);
                    Log.i(TAG, "key:" + key + "value:" + o.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "logJSONObject null");
        }
    }

    /**
     * False for null and for a zero-length string.
     */
    private boolean isNotEmpty(String value) {
        return value != null && value.length() != 0;
    }
}
