package app.actions;

/**
 * Action run by a press that is held long enough (see ui.DelayedPressFadeListener).
 */
public interface Action {
    void onLongPress();
}
