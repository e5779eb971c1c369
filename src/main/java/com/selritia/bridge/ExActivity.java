/*
 * Forwards a launch to this package's AppEntry activity, passing requestToken, platformKey and a
 * fixed activity name as a comma-separated "key=value" string in the intent data, then finishes.
 * For requestToken "abc" and no platformKey the data is "requestToken=abc,activity=ExActivity".
 */
package com.selritia.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class ExActivity extends Activity {
    private static final String TAG = "ExActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "ExActivity onCreate");
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ExActivity打开了");
        int resId = getResources().getIdentifier("birge_main", "layout", getPackageName());
        setContentView(resId);
        String requestToken = getIntent().getStringExtra("requestToken");
        String platformKey = getIntent().getStringExtra("platformKey");
        String activity = "ExActivity";
        String param = "";
        if (isNotEmpty(requestToken)) {
            param = "requestToken=" + requestToken;
        }
        // With no requestToken the string starts with a comma, as in
        // ",platformKey=X,activity=ExActivity".
        if (isNotEmpty(platformKey)) {
            param += ",platformKey=" + platformKey;
        }
        // activity is a non-empty literal, so this part is always appended.
        if (isNotEmpty(activity)) {
            param += ",activity=" + activity;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(param));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName(getPackageName(), getPackageName() + ".AppEntry");
        intent.setComponent(cn);
        startActivity(intent);
        // Finishes right after starting AppEntry, so this activity only relays the launch.
        finish();
    }

    /**
     * False for null and for a zero-length string.
     */
    private boolean isNotEmpty(String value) {
        return value != null && value.length() != 0;
    }
}
