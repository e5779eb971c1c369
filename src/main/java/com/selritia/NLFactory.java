/*
 * Entry point of an Adobe AIR native extension: the runtime calls createContext with a name, and
 * the factory returns the context object that handles that name's functions. Names are the
 * constants in NLContext, compared case-sensitively; an unknown name, or AISPEECH or OralevalCont,
 * yields null. initialize and dispose hold no state and do nothing.
 */
package com.selritia;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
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

public class NLFactory implements FREExtension {
    private static final String TAG = "NLFactory";

    /**
     * Nothing is set up here; each context is created on demand in createContext.
     */
    @Override
    public void initialize() {

    }

    @Override
    public FREContext createContext(String name) {
        Log.d(TAG, "createContext: " + name);
        // Stays null unless a branch below assigns it, and null is what the runtime receives for
        // an unhandled name.
        FREContext context = null;
        // Matching is case-sensitive.
        if (NLContext.HEEPAY.equals(name)){
            /*
           Hee支付
          */
            context = new HeePayCont();
        }else if(NLContext.PUSH.equals(name)){
            context = new PushCont();
        }else if (NLContext.AISPEECH.equals(name)){
            /*
            思必驰
            */
            Log.w(TAG, "这里注释思必驰的桥梁");
        }
        // A separate chain rather than an else-if; because all names differ, a name matched above
        // matches nothing here and its context is kept.
        if (NLContext.SYSTEM.equals(name)) {
            context = new SystemCont();
        }else if (NLContext.ALIPAY.equals(name)) {
            /*
            支付宝
             */
            context = new AlipayCont();
        }else if (NLContext.OralevalCont.equals(name)) {
            /*
            云知声
             */
            Log.w(TAG, "这里注释云知声的桥梁");
        }else if(NLContext.SSoundCont.equals(name)){
            context = new SSoundCont();
        }else if(NLContext.SHARE.equals(name)){
            /*
            社会化分享
            */
            context = new ShareCont();
        }else if(NLContext.ERWEIMA.equals(name)){
            /*
            二维码扫描能力
           */
            context = new ErweimaCont();
        }else if(NLContext.UMENG.equals(name)){
            /*
            友盟统计Cont
           */
            context= new UmengCont();
        } else if (NLContext.DOWNLOAD.equals(name)) {
            context = new DownloadCont();
        } else if (NLContext.OAUTHLOGIN.equals(name)) {
            context = new OauthLoginCont();
        } else if(NLContext.WEIXINPAY.equals(name)){
            /*
            微信支付
            */
            context = new WeixinPayCont();
        }

        // Each call creates a new context object; nothing is cached between calls.
        return context;
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void dispose() {

    }

}
