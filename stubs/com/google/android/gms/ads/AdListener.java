package com.google.android.gms.ads;

/** Stand-in for the ad network's listener of banner events (no ad service here). */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
