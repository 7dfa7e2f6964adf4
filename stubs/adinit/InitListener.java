package adinit;

/** Stand-in for the ad network's start-up listener (no ad service here). */
public interface InitListener {
    void onInitializationComplete(InitStatus initializationStatus);
}
