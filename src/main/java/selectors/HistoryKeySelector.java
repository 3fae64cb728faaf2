package selectors;

import app.gnss2.ConnectionManager;
import app.gnss2.ExtendedNmeaMessage;
import io.reactivex.functions.Function;

/**
 * Keys a message by the epoch time of its fix, so that one fix is delivered once. A message
 * without a fix time is its own key.
 */
public final class HistoryKeySelector implements Function<ExtendedNmeaMessage, Object> {
    public static final HistoryKeySelector INSTANCE = new HistoryKeySelector();

    @Override
    public final Object apply(ExtendedNmeaMessage message) {
        Double time = ConnectionManager.instance.toTimestamp(message.time);
        return time != null ? time : message;
    }
}
