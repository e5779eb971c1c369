package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Adobe AIR runtime's extension context. The host gives the context its
 * activity and hears its status events, which arrive on the main looper as the runtime's do.
 */
public abstract class FREContext {

    /** The host's side of dispatchStatusEventAsync. */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    private Activity activity;
    private StatusEventListener listener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Host side: the activity the runtime runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: who hears this context's status events. */
    public void setStatusEventListener(StatusEventListener listener) {
        this.listener = listener;
    }

    /** Resolves "type.name", e.g. "drawable.ic_launcher", in the activity's own package. */
    public int getResourceId(String typeAndName) {
        int dot = typeAndName.indexOf('.');
        return activity.getResources().getIdentifier(typeAndName.substring(dot + 1),
                typeAndName.substring(0, dot), activity.getPackageName());
    }

    public void dispatchStatusEventAsync(final String code, final String level) {
        Log.d("FREContext", "status event " + code + ": " + level);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatusEvent(FREContext.this, code, level);
                }
            }
        });
    }
}
