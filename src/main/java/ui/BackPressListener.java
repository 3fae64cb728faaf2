package ui;

/**
 * Callback of PressFadeListener and DelayedPressFadeListener, run when a press is released.
 */
public interface BackPressListener {
    void onPress();
}
