/*
 * Checks NLFactory's name-to-context mapping: each listed NLContext constant yields an instance of
 * exactly its context class, and names without a bridge yield null.
 */
package com.selritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selritia.context.AlipayCont;
import com.selritia.context.DownloadCont;
import com.selritia.context.ErweimaCont;
import com.selritia.context.HeePayCont;
import com.selritia.context.OauthLoginCont;
import com.selritia.context.PushCont;
import com.selritia.context.SSoundCont;
import com.selritia.context.ShareCont;
import com.selritia.context.SystemCont;
import com.selritia.context.UmengCont;
import com.selritia.context.WeixinPayCont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NLFactoryTest {

    @Test
    public void createsTheContextOfEachName() {
        NLFactory factory = new NLFactory();
        // Each row pairs a name constant with its expected class; getClass is compared for
        // equality, so a subclass would fail.
        Object[][] expected = {
                {NLContext.SYSTEM, SystemCont.class}, {NLContext.ALIPAY, AlipayCont.class},
                {NLContext.WEIXINPAY, WeixinPayCont.class}, {NLContext.HEEPAY, HeePayCont.class},
                {NLContext.SSoundCont, SSoundCont.class}, {NLContext.SHARE, ShareCont.class},
                {NLContext.ERWEIMA, ErweimaCont.class}, {NLContext.UMENG, UmengCont.class},
                {NLContext.DOWNLOAD, DownloadCont.class}, {NLContext.OAUTHLOGIN, OauthLoginCont.class},
                {NLContext.PUSH, PushCont.class}};
        for (Object[] pair : expected) {
            // The name is the assertion message, so a failure shows which entry broke.
            assertEquals((String) pair[0], pair[1], factory.createContext((String) pair[0]).getClass());
        }
    }

    @Test
    public void givesNullForNamesWithoutABridge() {
        NLFactory factory = new NLFactory();
        assertNull(factory.createContext(NLContext.AISPEECH));
        assertNull(factory.createContext(NLContext.OralevalCont));
        // Names are matched exactly: "SYSTEM" gives a context in SystemContTest, but "system"
        // gives null.
        assertNull(factory.createContext("system"));
    }
}
