package app.tasks;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import app.api.MessageResponse;
import app.rx.ResultConsumer;
import app.ui.bindings.ViewBindings;
import midedex.log.SessionLog;

public final class MessageCountConsumer implements ResultConsumer {

    public static final MessageCountConsumer INSTANCE = new MessageCountConsumer();

    @Override
    public void accept(Object message) {
        MessageResponse response = (MessageResponse) message;
        // message must be a MessageResponse, or the cast throws. Locale.US keeps the count's
        // digits ASCII.
        ViewBindings.log(String.format(Locale.US, "Successfully fetched %d messages from backend", response.getMessages().size()));
    }

    /**
     * Modifies the builder and returns its whole contents, not only what was appended.
     */
    public static String appendValue(StringBuilder builder, int value, String text) {
        builder.append(value);
        builder.append(text);
        return builder.toString();
    }

    /**
     * Throws on a null log. Otherwise it returns a new empty object without reading the log.
     */
    public static JSONObject newJsonPayload(SessionLog log) {
        Objects.requireNonNull(log);
        return new JSONObject();
    }
}
