/*
 * Tests the SYSTEM context's functions under Robolectric. Each test gets a fresh context bound to
 * a set-up activity, and status events are recorded as "code level" strings. call() looks a
 * function up by name, converts plain Java values with AirHost.objects, and idles the main looper
 * so that posted work runs. It returns the result as text, "null" when there is none. The tests
 * then check return values, started intents, sent messages and events.
 */
package com.selritia.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.selritia.NLFactory;
import com.selritia.example.AirHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemContTest {
	private FREContext ctx;
	private Activity activity;
	/**
	 * The listener in setUp fills this list, and tests compare its toString, so both the order and
	 * the count of events matter.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		ctx = new NLFactory().createContext("SYSTEM");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ctx.setActivity(activity);
		ctx.setStatusEventListener((c, code, level) -> events.add(code + " " + level));
	}

	private String call(String name, Object... args) throws Exception {
		// An unknown function name makes get return null, and the call then throws
		// NullPointerException.
		FREObject result = ctx.getFunctions().get(name).call(ctx, AirHost.objects(args));
		shadowOf(Looper.getMainLooper()).idle();
		// String.valueOf turns a null result into "null", so every case can be compared as a
		// string.
		return String.valueOf(result);
	}

	@Test
	public void commandReturnsOutput() throws Exception {
		// The command's output keeps its trailing newline.
		assertEquals("hi\n", call("SYSTEM_COMMAND", "echo hi"));
	}

	@Test
	public void infoNamesApp() throws Exception {
		JSONObject info = new JSONObject(call("SYSTEM_INFO"));
		assertEquals("air.com.selritia.ydt", info.getString("packageName"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(35, info.getInt("sdk"));
	}

	@Test
	public void settingsAndUriStartActivities() throws Exception {
		call("SYSTEM_SETUP");
		// getNextStartedActivity consumes each started intent once, so the checks must follow the
		// call order.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		call("SET_NETWORK");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		call("SYSTEM_URI", "http://localhost/a");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/a", view.getDataString());
	}

	@Test
	public void networkOnAndOff() throws Exception {
		// Robolectric's default active network is connected, so the result is true until it is
		// replaced with DISCONNECTED network info.
		assertEquals("true", call("NETCONNECTION"));
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertEquals("false", call("NETCONNECTION"));
	}

	@Test
	public void smsShortLongAndEmpty() throws Exception {
		// SmsManager needs the isms binder service registered before getDefault is used.
		AirHost.addSmsService();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// With an empty number the call returns false and sends nothing, so the last sent text
		// stays null.
		assertEquals("false", call("SMS", "", "hi"));
		assertNull(sms.getLastSentTextMessageParams());
		assertEquals("true", call("SMS", "10086", "hi"));
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hi", sms.getLastSentTextMessageParams().getText());
		// 200 characters exceed one GSM message of 160, so divideMessage returns 2 parts and the
		// multipart send is used.
		call("SMS", "10086", "x".repeat(200));
		assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());
	}

	@Test
	public void receivedSmsBecomesEvent() throws Exception {
		// RECEIVE_SMS registers the receiver, so the broadcast below must come after this call.
		call("RECEIVE_SMS");
		// A GSM deliver PDU from +13800138000 with the text "hello".
		byte[] pdu = new BigInteger("0100040B913108108300F000005211213100000005E8329BFD06", 16).toByteArray();
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {java.util.Arrays.copyOfRange(pdu, 1, pdu.length)});
		// The "format" extra tells the platform to parse the PDU as 3GPP (GSM) rather than CDMA.
		intent.putExtra("format", "3gpp");
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The event code is RECEIVE_SMS, and its level is the sender and body as JSON.
		assertEquals("[RECEIVE_SMS {\"address\":\"+13800138000\",\"body\":\"hello\"}]", events.toString());
	}

	@Test
	public void recordStopGivesPath() throws Exception {
		call("RECORD", 1, "rec/a.3gp");
		// Starting a recording (1) raises no event; stopping it (2) raises onRecordStop with the
		// absolute path under external storage.
		assertTrue(events.isEmpty());
		call("RECORD", 2, "rec/a.3gp");
		assertEquals("[onRecordStop " + new File(Environment.getExternalStorageDirectory(), "rec/a.3gp") + "]",
				events.toString());
	}

	@Test
	public void freeBytes() throws Exception {
		// The free space comes back as a number string, and only its sign is checked.
		assertTrue(Double.parseDouble(call("SYSTEM_FREE")) > 0);
	}

	@Test
	public void installedAndAbsent() throws Exception {
		AirHost.install(activity, "com.example.other", 1);
		assertEquals("true", call("ISAPPINSTALLED", "com.example.other"));
		// parseBoolean gives false for anything other than "true", so this passes for a false
		// result and for a null one.
		assertFalse(Boolean.parseBoolean(call("ISAPPINSTALLED", "com.example.absent")));
	}
}
