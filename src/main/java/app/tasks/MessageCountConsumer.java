package app.tasks;

import java.util.Objects;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import midedex.log.SessionLog;

public final class MessageCountConsumer implements Consumer<Object> {

    public static final MessageCountConsumer INSTANCE = new MessageCountConsumer();

    @Override
    public void accept(Object message) {
        // In-app messaging's fetch response is not in the build and nothing in the app passes one here: its count log is dropped.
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
