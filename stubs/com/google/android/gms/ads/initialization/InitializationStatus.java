package com.google.android.gms.ads.initialization;

/** Stand-in for the ad network's start-up status (no ad service here); it carries nothing. */
public class InitializationStatus {
}
