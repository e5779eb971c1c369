package com.selritia.kytcordova;

import android.app.Activity;

/**
 * Stand-in for the Cordova app's own main activity, a host class. WeixinLoginFuns only declares
 * a field of this type.
 */
public class MainActivity extends Activity {
}
