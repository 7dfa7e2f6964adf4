package com.google.android.gms.ads.initialization;

/** Stand-in for the ad network's start-up listener (no ad service here). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
