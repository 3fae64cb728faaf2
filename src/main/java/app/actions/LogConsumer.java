/*
 * Logs to the FIAM.Headless tag. Kind 0 treats the value as an event name and logs it at debug
 * level; any other kind treats it as a Throwable and logs its message as a warning. The two shared
 * instances cover both cases.
 */
package app.actions;

import android.util.Log;

import io.reactivex.functions.Consumer;

public final class LogConsumer implements Consumer {

    public static final LogConsumer EVENT_LOG = new LogConsumer(0);
    public static final LogConsumer IMPRESSION_ERROR_LOG = new LogConsumer(1);

    public final int kind;

    public LogConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Log.d("FIAM.Headless", "Event Triggered: " + ((String) obj));
                return;
            default:
                Log.w("FIAM.Headless", "Impression store read fail: " + ((Throwable) obj).getMessage());
                return;
        }
    }
}
