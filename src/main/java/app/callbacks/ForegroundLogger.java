/*
 * Groups a shared RxJava consumer that logs each foreground rate-limit value it receives with two
 * static helpers, one that checks three numbers for null and one that builds an OkHttp request.
 */
package app.callbacks;

import checks.Preconditions2;
import io.reactivex.functions.Consumer;
import logging.Logger2;
import okhttp3.Request;

public final class ForegroundLogger implements Consumer<Object> {
    public static final ForegroundLogger INSTANCE = new ForegroundLogger();

    @Override
    public void accept(Object it) {
        Logger2.log("App foreground rate limited ? : " + it);
    }

    public static float checkedFloat(Number first, String firstName, Number second, String secondName, Number third, String thirdName) {
        Preconditions2.checkNotNull(first, firstName);
        Preconditions2.checkNotNull(second, secondName);
        Preconditions2.checkNotNull(third, thirdName);
        // The result comes from first alone: for (2.5, 7, 9) it is 2.5f.
        return first.floatValue();
    }

    public static Request buildRequest(String url, String headerName, String headerValue) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // header() replaces any earlier value with the same name instead of adding a second one.
        builder.header(headerName, headerValue);
        return builder.build();
    }
}
