/*
 * Adapts a one-argument UserInfoData callback to a two-argument function. invoke casts the first
 * argument to UserInfoData, reads the second as a Number and drops it, then passes the data on and
 * returns Unit.
 */
package app.loader;

import app.auth.UserInfoClient;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class CallbackContinuation extends Lambda implements Function2 {
    public final Function1<UserInfoClient.UserInfoData, Unit> callback;

    @Override
    public Object invoke(Object o, Object o2) {
        UserInfoClient.UserInfoData userInfoData = (UserInfoClient.UserInfoData) o;
        ((Number) o2).intValue();
        this.callback.invoke(userInfoData);
        return Unit.INSTANCE;
    }
    public CallbackContinuation(Function1<? super UserInfoClient.UserInfoData, Unit> callback) {
        // Arity 2 matches Function2.
        super(2);
        this.callback = (Function1<UserInfoClient.UserInfoData, Unit>) callback;
    }
}
