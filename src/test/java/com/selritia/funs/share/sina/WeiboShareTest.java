/*
 * Tests the SINA function of a SHARE context and the two activities that carry the share to Weibo.
 * callSina builds a fresh context and host activity, then calls SINA with type, text, image,
 * title, description, action URL and data URL, and returns the intent it started. Tests launch
 * WeiboShareActivity or WeiboActivity with that intent, optionally after installing the Weibo
 * package at a given version code. Weibo's reply arrives as a new intent carrying an error code,
 * and every outcome is checked through the status codes recorded in events. installWeibo uses the
 * host set by callSina, so it must come after callSina.
 */
package com.selritia.funs.share.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.selritia.NLFactory;
import com.selritia.example.AirHost;
import com.sina.weibo.sdk.WeiboAppClient;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Replaced on every callSina call.
     */
    private Activity host;

    /** The AIR side calls SINA; returns the intent it started. */
    private Intent callSina(int type, String img) throws Exception {
        FREContext context = new NLFactory().createContext("SHARE");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        context.setActivity(host);
        // Only the event code is recorded; the level is dropped.
        context.setStatusEventListener((from, code, level) -> events.add(code));
        // SINA returns null; its only visible effect is the activity it starts from the host.
        assertNull(context.getFunctions().get("SINA").call(context, new FREObject[] {
                FREObject.newObject(type), FREObject.newObject("hi"), FREObject.newObject(img),
                FREObject.newObject("T"), FREObject.newObject("D"), FREObject.newObject("http://a/"),
                FREObject.newObject("http://a/d.mp3")}));
        return shadowOf(host).getNextStartedActivity();
    }

    private void installWeibo(int versionCode) {
        AirHost.install(host, WeiboAppClient.WEIBO_PACKAGE, versionCode);
    }

    /** Starts the activity with the SINA call's extras; returns the intent it sent to Weibo. */
    private Intent share(ActivityController<? extends Activity> controller) {
        // setup runs create, start and resume. Idling afterwards lets posted work finish before
        // the sent intent is read.
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static Intent response(int errCode) {
        // The reply carries only an error code, which the activities map to success or cancel.
        return new Intent().putExtra(BaseResponse.EXTRA_ERR_CODE, errCode);
    }

    @Test
    public void sinaStartsShareActivityWithValues() throws Exception {
        Intent intent = callSina(5, "a.png");
        assertEquals(WeiboShareActivity.class.getName(), intent.getComponent().getClassName());
        // The type travels as an int extra, and the six other arguments as string extras under the
        // names checked below.
        assertEquals(5, intent.getIntExtra("type", 0));
        assertEquals("hi a.png T D http://a/ http://a/d.mp3", String.join(" ",
                intent.getStringExtra("text"), intent.getStringExtra("imgUrl"), intent.getStringExtra("title"),
                intent.getStringExtra("description"), intent.getStringExtra("actionUrl"),
                intent.getStringExtra("dataUrl")));
    }

    @Test
    public void webpageShareSendsMultiMessageAndReportsSuccess() throws Exception {
        Intent intent = callSina(5, "a.png");
        // Version 10351 gets a WeiboMultiMessage and 10350 a single WeiboMessage, so the switch
        // between message kinds lies between these two codes.
        installWeibo(10351);
        ActivityController<WeiboShareActivity> controller = Robolectric.buildActivity(WeiboShareActivity.class, intent);
        Intent sent = share(controller);
        assertEquals(WeiboAppClient.WEIBO_PACKAGE, sent.getPackage());
        WeiboMultiMessage message = (WeiboMultiMessage) sent.getSerializableExtra(WeiboAppClient.EXTRA_MESSAGE);
        // The text object only has to end with the shared text, so anything may come before it.
        assertTrue(message.textObject.text.endsWith("hi"));
        assertEquals("http://a/", ((WebpageObject) message.mediaObject).actionUrl);

        // newIntent delivers Weibo's reply; error code 0 is reported as SINA_SHARE_SUCCESS and the
        // activity finishes.
        controller.newIntent(response(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SINA_SHARE_SUCCESS"), events);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void weiboActivityForwardsCancel() throws Exception {
        // setClass retargets the intent to WeiboActivity and keeps every extra SINA set.
        Intent intent = callSina(5, "a.png").setClass(host, WeiboActivity.class);
        installWeibo(10351);
        ActivityController<WeiboActivity> controller = Robolectric.buildActivity(WeiboActivity.class, intent);
        assertTrue(share(controller).getSerializableExtra(WeiboAppClient.EXTRA_MESSAGE) instanceof WeiboMultiMessage);

        // Error code 1 is reported as a cancel. WeiboActivity also starts the ydt app's AppEntry
        // after finishing.
        controller.newIntent(response(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("SINA_SHARE_CANCEL"), events);
        assertTrue(controller.get().isFinishing());
        assertEquals("air.com.selritia.ydt.AppEntry",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboActivitySendsNothingAfterAnError() throws Exception {
        Intent intent = callSina(5, "a.png").setClass(host, WeiboActivity.class);
        ActivityController<WeiboActivity> controller = Robolectric.buildActivity(WeiboActivity.class, intent);
        // Weibo is not installed, so nothing is sent, SINA_UNINSTALLED is reported and the
        // activity still finishes.
        assertNull(share(controller));
        assertTrue(controller.get().isFinishing());
        installWeibo(10351);
        // Type 2 with an image file that does not exist gives an image argument error.
        intent = callSina(2, "missing.png").setClass(host, WeiboActivity.class);
        assertNull(share(Robolectric.buildActivity(WeiboActivity.class, intent)));
        // Type 4 with an empty title gives a video argument error.
        intent = callSina(4, "a.png").setClass(host, WeiboActivity.class).putExtra("title", "");
        assertNull(share(Robolectric.buildActivity(WeiboActivity.class, intent)));
        assertEquals(List.of("SINA_UNINSTALLED", "SINA_IMAGE_ARGSERROR", "SINA_VIDEO_ARGSERROR"), events);
    }

    @Test
    public void recreatedShareActivityReportsTheResponseWithoutSharingAgain() throws Exception {
        // putExtras merges the reply into the starting intent. setup with a Bundle acts as a
        // restore from saved state, so the activity reports the reply without sending again.
        Intent intent = callSina(5, "a.png").putExtras(response(0));
        installWeibo(10351);
        ActivityController<WeiboShareActivity> controller = Robolectric.buildActivity(WeiboShareActivity.class, intent);
        controller.setup(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(List.of("SINA_SHARE_SUCCESS"), events);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutWeiboReportsUninstalled() throws Exception {
        ActivityController<WeiboShareActivity> controller =
                Robolectric.buildActivity(WeiboShareActivity.class, callSina(5, "a.png"));
        assertNull(share(controller));
        assertEquals(List.of("SINA_UNINSTALLED"), events);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void olderWeiboGetsSingleMessage() throws Exception {
        Intent intent = callSina(5, "a.png");
        // One version below the multi-message cutoff, so the older single-message format is sent.
        installWeibo(10350);
        Intent sent = share(Robolectric.buildActivity(WeiboShareActivity.class, intent));
        WeiboMessage message = (WeiboMessage) sent.getSerializableExtra(WeiboAppClient.EXTRA_MESSAGE);
        assertTrue(message.mediaObject instanceof WebpageObject);
    }

    @Test
    public void missingImageFileReportsArgsError() throws Exception {
        Intent intent = callSina(2, "missing.png");
        installWeibo(10351);
        ActivityController<WeiboShareActivity> controller = Robolectric.buildActivity(WeiboShareActivity.class, intent);
        share(controller);
        assertEquals(List.of("SINA_IMAGE_ARGSERROR"), events);
        assertTrue(controller.get().isFinishing());
    }
}
