package app.callbacks;

import app.checks.Preconditions2;
import app.http.HttpRequest;
import app.logging.DebugLog;
import app.reactive.ResultConsumer;

/**
 * Logs each value it receives. checkedFloat and buildRequest are static helpers beside it.
 */
public final class ForegroundLogger implements ResultConsumer {
    public static final ForegroundLogger INSTANCE = new ForegroundLogger();

    @Override
    public void accept(Object it) {
        DebugLog.log("App foreground rate limited ? : " + it);
    }

    /**
     * All three values are null-checked, but only the first is converted and returned.
     */
    public static float checkedFloat(Number first, String firstName, Number second, String secondName, Number third, String thirdName) {
        Preconditions2.checkNotNull(first, firstName);
        Preconditions2.checkNotNull(second, secondName);
        Preconditions2.checkNotNull(third, thirdName);
        return first.floatValue();
    }

    /**
     * Builds a request for url carrying exactly one header.
     */
    public static HttpRequest buildRequest(String url, String headerName, String headerValue) {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url(url);
        builder.header(headerName, headerValue);
        return builder.build();
    }
}
