/*
 * Launches the bridge activities with string extras under Robolectric. Each must finish at once
 * and start the AppEntry activity, with the extras packed into the started intent's data string:
 * JSON for BridgeActivity, and comma-joined key=value text for ExActivity.
 */
package com.selritia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private String start(Class<? extends Activity> type, String... extras) {
		Intent intent = new Intent();
		// Extras are taken as name, value pairs, so the count passed must be even.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Activity activity = Robolectric.buildActivity(type, intent).create().get();
		// The activity has to call finish during onCreate, since isFinishing is checked right
		// after create().
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("air.com.selritia.ydt.AppEntry", next.getComponent().getClassName());
		return next.getDataString();
	}

	@Test
	public void bridgePacksSaltAndKeyLogin() throws Exception {
		JSONObject data = new JSONObject(start(BridgeActivity.class, "salt", "S", "key", "K", "username", "u",
				"platformKey", "P"));
		assertEquals("S", data.getString("salt"));
		assertEquals("K", data.getString("key"));
		assertEquals("u", data.getString("username"));
		assertEquals("2015-09-11", data.getString("dtkytBridge"));
		// There are exactly four keys: platformKey is not copied into the payload when salt and
		// key are present.
		assertEquals(4, data.length());
	}

	@Test
	public void bridgeOtherLogins() {
		// access_token is dropped when requestToken is present; the raw string comparison also
		// fixes the key order.
		assertEquals("{\"platformKey\":\"P\",\"requestToken\":\"R\"}",
				start(BridgeActivity.class, "platformKey", "P", "requestToken", "R", "access_token", "A"));
		// An empty platformKey together with access_token yields a default platformKey and puts
		// the token under accessToken.
		assertEquals("{\"platformKey\":\"JY210000\",\"zhxyBridge\":\"2016-03-02\",\"accessToken\":\"A\"}",
				start(BridgeActivity.class, "platformKey", "", "access_token", "A"));
		// salt without key packs nothing, giving an empty object.
		assertEquals("{}", start(BridgeActivity.class, "salt", "S"));
	}

	@Test
	public void exPassesTokenAndKey() {
		assertEquals("requestToken=R,platformKey=P,activity=ExActivity",
				start(ExActivity.class, "requestToken", "R", "platformKey", "P"));
		// With no extras, the text keeps only its leading comma and the activity name.
		assertEquals(",activity=ExActivity", start(ExActivity.class));
	}
}
