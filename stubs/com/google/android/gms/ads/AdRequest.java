package com.google.android.gms.ads;

/** Stand-in for the ad network's load request (no ad service here); it carries nothing. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
