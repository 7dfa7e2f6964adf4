package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network's banner view (no ad service here). A load shows no ad; it only
 * reports onAdLoaded to the listener on the main thread, as a finished load would.
 */
public class AdView extends FrameLayout {
    private AdListener listener;
    private boolean destroyed = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Destroys the view: no further events are reported. */
    public void destroy() {
        destroyed = true;
    }
}
