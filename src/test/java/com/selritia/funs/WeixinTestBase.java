package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.selritia.NLFactory;
import com.selritia.example.AirHost;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The AIR runtime's and WeChat's parts for the WeChat and payment tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class WeixinTestBase {
	static final String[] APPS = {"ydt", "dgkyt", "hainankyt", "hykyt", "jmkyt", "yjkyt", "zskyt"};
	final List<String> events = new ArrayList<>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A context made by NLFactory; its events are recorded as "NAME CODE:level". */
	FREContext context(String name) {
		FREContext context = new NLFactory().createContext(name);
		context.setActivity(activity);
		context.setStatusEventListener((c, code, level) -> events.add(name + " " + code + ":" + level));
		return context;
	}

	void call(FREContext context, String function, Object... args) {
		context.getFunctions().get(function).call(context, AirHost.objects(args));
	}

	List<String> events() {
		shadowOf(Looper.getMainLooper()).idle();
		return events;
	}

	/** Runs the main looper until done, for work on other threads. */
	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void installWeChat() {
		AirHost.install(activity, IWXAPI.WX_PACKAGE, 1);
	}

	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The request handed to WeChat with the app key. */
	@SuppressWarnings("unchecked")
	<T> T sent(String appKey) {
		Intent intent = nextStarted();
		assertEquals(IWXAPI.WX_PACKAGE, intent.getPackage());
		assertEquals(appKey, intent.getStringExtra(IWXAPI.EXTRA_APP_ID));
		return (T) intent.getSerializableExtra(IWXAPI.EXTRA_REQ);
	}

	/** WeChat starts air.com.selritia.APP.wxapi.ENTRY with its response; the activity after it. */
	Activity respond(String app, String entry, int type, int errCode, String code) throws Exception {
		Intent intent = new Intent().putExtra(IWXAPI.EXTRA_RESP_TYPE, type)
				.putExtra(IWXAPI.EXTRA_ERR_CODE, errCode).putExtra(IWXAPI.EXTRA_CODE, code);
		Class<? extends Activity> entryClass = Class.forName("air.com.selritia." + app + ".wxapi." + entry).asSubclass(Activity.class);
		return Robolectric.buildActivity(entryClass, intent).setup().get();
	}
}
