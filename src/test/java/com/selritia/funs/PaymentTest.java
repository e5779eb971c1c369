/*
 * Tests the ALIPAY and WEIXINPAY functions using helpers inherited from WeixinTestBase. The ALIPAY
 * tests check the single status event that each order outcome yields; a Robolectric shadow makes
 * the pay call report paid for one test. The WEIXINPAY tests check the PayReq sent for a key,
 * built both from a given order JSON and from a local order server. They also check the events for
 * a missing app, an empty order, and each pay result forwarded by the entry activities.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adobe.fre.FREContext;
import com.alipay.sdk.app.PayTask;
import com.selritia.example.AirHost;
import com.selritia.funs.alipay.AlipayFuns;
import com.selritia.funs.pay.mm.WeixinOrderInfo;
import com.selritia.funs.pay.mm.WeixinPayFuns;
import com.selritia.funs.pay.mm.WeixinPayMSG;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import orderserver.WeixinOrderServer;

public class PaymentTest extends WeixinTestBase {
	/**
	 * A complete order with lower-case keys; weixinPayHandsWeChatTheOrder checks that each field
	 * reaches its PayReq field.
	 */
	private static final String ORDER = "{\"appid\":\"wxapp\",\"partnerid\":\"p1\",\"prepayid\":\"wx123\","
			+ "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"S1\"}";
	private HttpServer server;

	@After
	public void tearDown() {
		// Only the tests that start an order server set this field; stop(0) frees its port at
		// once.
		if (server != null) {
			server.stop(0);
		}
	}

	private void alipay(String order, String expected) throws Exception {
		call(context("ALIPAY"), "ALIPAY", order);
		await(() -> !events.isEmpty());
		// Exactly one event is expected, and it must have this form.
		assertEquals(Collections.singletonList("ALIPAY " + expected + ":"), events());
	}

	@Test
	public void alipayUnpaidOrderIsCancelled() throws Exception {
		alipay("partner=\"2088\"&total_fee=\"0.01\"", "ALIPAY_PAY_CANCEL");
	}

	/** Alipay answering paid, for one test alone. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * While the shadow is active, this replaces PayTask.pay and returns resultStatus 9000 with
		 * the order echoed back, which ALIPAY reports as ALIPAY_PAY_SUCCESS.
		 */
		@Implementation
		protected String pay(String orderInfo) {
			return "resultStatus={9000};memo={paid};result={" + orderInfo + "}";
		}
	}

	/**
	 * Config applies PaidPayTask to this test only; the other ALIPAY tests use the default pay
	 * call, which the first test shows ending in cancel.
	 */
	@Test
	@Config(shadows = PaidPayTask.class)
	public void alipayPaidOrderSucceeds() throws Exception {
		alipay("partner=\"2088\"&total_fee=\"0.01\"", "ALIPAY_PAY_SUCCESS");
	}

	@Test
	public void alipayEmptyOrderIsPartnerError() throws Exception {
		alipay("", "ALIPAY_PARTNER_ERROR");
	}

	@Test
	public void olderAlipayAlsoReportsTheAccountCheck() throws Exception {
		// AlipayFuns is called directly here, and it emits two events in no fixed order, so the
		// events are compared as sorted sets.
		new AlipayFuns().call(context("ALIPAY"), AirHost.objects("partner=\"2088\""));
		await(() -> events.size() == 2);
		assertEquals(new TreeSet<>(Arrays.asList("ALIPAY ALIPAY_CHECK_FALSE:", "ALIPAY ALIPAY_PAY_CANCEL:")),
				new TreeSet<>(events()));
	}

	@Test
	public void weixinPayHandsWeChatTheOrder() {
		installWeChat();
		call(context("WEIXINPAY"), "WEIXINPAY", ORDER, "payKey");
		PayReq req = sent("payKey");
		assertEquals(Arrays.asList("wxapp", "p1", "wx123", "n1", "1700000000", "Sign=WXPay", "S1"), Arrays.asList(
				req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign));
		// WX_KEY is a static field set from the second argument.
		assertEquals("payKey", WeixinPayMSG.WX_KEY);
		// Handing the order over raises no event.
		assertTrue(events().isEmpty());
	}

	@Test
	public void weixinPay21SendsTheServersOrder() throws Exception {
		installWeChat();
		server = WeixinOrderServer.start(0);
		// ORDER_URL is static; pointing it at the local server's port makes the order argument
		// "21" fetch its order from there.
		WeixinOrderInfo.ORDER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
		call(context("WEIXINPAY"), "WEIXINPAY", "21", "payKey");
		// The fetch finishes after call returns, so the test waits until an activity start is
		// queued.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		PayReq req = sent("payKey");
		JSONObject order = WeixinPayFuns.m_orderInfo;
		assertEquals(order.getString("prepayId"), req.prepayId);
		assertEquals(order.getString("nonceStr"), req.nonceStr);
		assertEquals(WeixinOrderServer.APP_ID, req.appId);
		assertTrue(req.sign.matches("[0-9A-F]{32}"));
	}

	@Test
	public void weixinPayOrderServerErrorIsLogged() throws Exception {
		installWeChat();
		server = WeixinOrderServer.start(0);
		WeixinOrderInfo.ORDER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/nothing";
		call(context("WEIXINPAY"), "WEIXINPAY", "21", "payKey");
		// A wrong path makes the server answer with an error, which WeixinPayFuns logs; the test
		// waits for that log line.
		await(() -> ShadowLog.getLogsForTag("WeixinPayFuns").stream().anyMatch(l -> l.msg.startsWith("返回错误")));
		// The failed order leaves retcode -1 in m_orderInfo, and no activity is started.
		assertEquals(-1, WeixinPayFuns.m_orderInfo.getInt("retcode"));
		assertNull(nextStarted());
	}

	@Test
	public void weixinPayEmptyOrderOrNoWeChat() {
		FREContext pay = context("WEIXINPAY");
		// Before installWeChat the order is refused with WX_APP_UNINSTALLED; afterwards an empty
		// order gives WX_ORDERINFO_ARGSERROR.
		call(pay, "WEIXINPAY", ORDER, "payKey");
		installWeChat();
		call(pay, "WEIXINPAY", "", "payKey");
		assertEquals(Arrays.asList("WEIXINPAY WX_APP_UNINSTALLED:", "WEIXINPAY WX_ORDERINFO_ARGSERROR:"), events());
		assertNull(nextStarted());
	}

	@Test
	public void payEntryActivitiesForwardPayResults() throws Exception {
		call(context("WEIXINPAY"), "WEIXINPAY", "", "payKey");
		for (String app : APPS) {
			// The events are cleared for each app, so each app's four results are checked on their
			// own.
			events().clear();
			// The codes 0, -2, -1 and -5 map in this order to the four events asserted below, and
			// each entry activity must finish after forwarding.
			for (int errCode : new int[] {0, -2, -1, -5}) {
				assertTrue(respond(app, "WXPayEntryActivity", 5, errCode, null).isFinishing());
			}
			assertEquals(Arrays.asList("WEIXINPAY WX_PAY_SUCCESS:", "WEIXINPAY WX_PAY_CANCEL:", "WEIXINPAY WX_PAY_ERROR:",
					"WEIXINPAY WX_ERR_UNSUPPORT:"), events());
		}
	}
}
