package ads;

import android.content.Context;

import adinit.InitListener;
import adinit.InitStatus;

/** Stand-in for the ad network's start-up call (no ad service here): it completes at once. */
public class AdsInitializer {
    public static void initialize(Context context, InitListener listener) {
        listener.onInitializationComplete(new InitStatus());
    }
}
