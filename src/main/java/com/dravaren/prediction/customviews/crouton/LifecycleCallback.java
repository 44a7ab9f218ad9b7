package com.dravaren.prediction.customviews.crouton;

/**
 * Classes that want to use set a callback on when the Crouton has been removed
 * and when a Crouton is displayed can implement this interface.
 * 
 */
public interface LifecycleCallback {

    /**
     * Called when the Crouton has been displayed.
     */
    void onDisplayed();

    /**
     * Called when the Crouton has been removed from the ViewGroup and is no
     * longer visible.
     */
    void onRemoved();
}
