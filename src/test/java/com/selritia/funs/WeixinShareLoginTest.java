/*
 * Drives the WEIXIN function of SHARE and OAUTHLOGIN contexts through the base-class helpers and
 * checks what reaches WeChat. Each test may install the WeChat package, calls the function with a
 * type code and its arguments, then reads either the request from the next started intent via
 * sent() or the recorded status events via events(). The entry-activity test sends responses
 * through each app's WXEntryActivity and expects each one to reach the context that started the
 * matching action. Because sent() takes the next started intent, requests must be read in the
 * order they were issued.
 */
package com.selritia.funs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.selritia.funs.oauthlogin.mm.WeixinLoginMSG;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class WeixinShareLoginTest extends WeixinTestBase {

	/**
	 * Arguments go as type, text, image, title, description, url and data, then the flag and the
	 * share key. This fills the title, description and key with fixed values and passes false for
	 * the flag that the timeline test sets to true.
	 */
	private void share(FREContext share, int type, String text, String img, String url, String data) {
		call(share, "WEIXIN", type, text, img, "title", "about", url, data, false, "shareKey");
	}

	@Test
	public void textShareHandsWeChatARequest() {
		installWeChat();
		// Passing true as the flag selects the timeline scene, as the scene assertion below shows.
		call(context("SHARE"), "WEIXIN", 1, "hello", "", "title", "about", "", "", true, "shareKey");
		SendMessageToWX.Req req = sent("shareKey");
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("about", req.message.description);
		// events() idles the main looper first, so an empty list means no status event was queued
		// at all, not just one that has not yet been delivered.
		assertTrue(events().isEmpty());
	}

	@Test
	public void loginHandsWeChatAnAuthRequest() {
		installWeChat();
		call(context("OAUTHLOGIN"), "WEIXIN", 9, "loginKey");
		SendAuth.Req req = sent("loginKey");
		assertEquals("snsapi_userinfo", req.scope);
		// Besides sending the auth request, the login call stores its key in the static
		// WeixinLoginMSG.WX_KEY.
		assertEquals("loginKey", WeixinLoginMSG.WX_KEY);
		assertTrue(events().isEmpty());
	}

	@Test
	public void entryActivitiesForwardShareCancelAndLoginSuccess() throws Exception {
		share(context("SHARE"), 1, "hello", "", "", "");
		call(context("OAUTHLOGIN"), "WEIXIN", 9, "loginKey");
		for (String app : APPS) {
			events().clear();
			// Response type 2 with error code -2 is reported to the share context as a cancel with
			// an empty level. Type 1 with code 0 is reported to the login context as a success
			// whose level is the returned code. Every entry activity finishes after forwarding.
			assertTrue(respond(app, "WXEntryActivity", 2, -2, null).isFinishing());
			assertTrue(respond(app, "WXEntryActivity", 1, 0, "code-" + app).isFinishing());
			assertEquals(Arrays.asList("SHARE WX_SHARE_CANCEL:", "OAUTHLOGIN WX_LOGIN_SUCCESS:code-" + app), events());
		}
	}

	@Test
	public void withoutWeChatNothingIsSent() {
		share(context("SHARE"), 1, "hello", "", "", "");
		call(context("OAUTHLOGIN"), "WEIXIN", 9, "loginKey");
		assertEquals(Arrays.asList("SHARE WX_UNINSTALLED:", "OAUTHLOGIN WX_UNINSTALLED:"), events());
		// Nothing is started for WeChat, so the started-activity queue is empty and returns null.
		assertNull(nextStarted());
	}

	@Test
	public void emptySharesAreArgumentErrors() {
		installWeChat();
		FREContext share = context("SHARE");
		// The five error codes show that types 1 to 5 map in order to text, image, music, video
		// and webpage. Empty text, url and data, together with an image file that does not exist,
		// make each type an argument error.
		for (int type = 1; type <= 5; type++) {
			share(share, type, "", "missing.png", "", "");
		}
		assertEquals(Arrays.asList("SHARE WX_TEXT_ARGSERROR:", "SHARE WX_IMAGE_ARGSERROR:", "SHARE WX_MUSIC_ARGSERROR:",
				"SHARE WX_VIDEO_ARGSERROR:", "SHARE WX_WEBPAGE_ARGSERROR:"), events());
		assertNull(nextStarted());
	}

	@Test
	public void eachShareTypeSendsItsRequest() throws Exception {
		installWeChat();
		// Writes a real 300×200 PNG so the image share has a file to load. The share names it
		// relative to external storage.
		File pic = new File(Environment.getExternalStorageDirectory(), "pic.png");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FREContext share = context("SHARE");
		share(share, 2, "", "pic.png", "", "");
		SendMessageToWX.Req image = sent("shareKey");
		// The music URL goes in the data slot, while video and webpage URLs go in the url slot.
		share(share, 3, "", "", "", "http://a/m.mp3");
		SendMessageToWX.Req music = sent("shareKey");
		share(share, 4, "", "", "http://a/v", "");
		SendMessageToWX.Req video = sent("shareKey");
		share(share, 5, "", "", "http://a/page", "");
		SendMessageToWX.Req page = sent("shareKey");
		assertTrue(image.message.mediaObject instanceof WXImageObject);
		assertEquals("http://a/m.mp3", ((WXMusicObject) music.message.mediaObject).musicUrl);
		assertEquals("http://a/v", ((WXVideoObject) video.message.mediaObject).videoLowBandUrl);
		assertEquals("http://a/page", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		// Every media request, music included, carries a non-empty thumbnail.
		for (SendMessageToWX.Req req : new SendMessageToWX.Req[] {image, music, video, page}) {
			assertTrue(req.message.thumbData.length > 0);
		}
		// On SHARE, type 10 opens a biz profile: the text slot becomes toUserName and the image
		// slot becomes extMsg.
		call(share, "WEIXIN", 10, "gh_account", "hi", "", "", "", "", false, "shareKey");
		JumpToBizProfile.Req biz = sent("shareKey");
		assertArrayEquals(new String[] {"gh_account", "hi"}, new String[] {biz.toUserName, biz.extMsg});
		assertTrue(events().isEmpty());
	}

	@Test
	public void logoutReportsSuccess() {
		installWeChat();
		// On OAUTHLOGIN, type 10 is logout: it reports success at once and starts nothing.
		call(context("OAUTHLOGIN"), "WEIXIN", 10, "loginKey");
		assertEquals(Arrays.asList("OAUTHLOGIN WX_LOGOUT_SUCCESS:"), events());
		assertNull(nextStarted());
	}
}
