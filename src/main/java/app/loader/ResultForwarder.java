/*
 * Wraps a continuation as a one-argument function. invoke casts its argument to UserInfoData,
 * resumes the continuation with it, and returns Unit.
 */
package app.loader;

import app.auth.UserInfoClient;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ResultForwarder extends Lambda implements Function1 {
    public final Continuation<UserInfoClient.UserInfoData> resultCallback;

    @Override
    public Object invoke(Object o) {
        // A null argument passes the cast and resumes the continuation with null; any other type
        // throws ClassCastException.
        UserInfoClient.UserInfoData userInfoData = (UserInfoClient.UserInfoData) o;
        resultCallback.resumeWith(userInfoData);
        return Unit.INSTANCE;
    }
    public ResultForwarder(Continuation<? super UserInfoClient.UserInfoData> callback) {
        // Arity 1 matches Function1.
        super(1);
        this.resultCallback = (Continuation<UserInfoClient.UserInfoData>) callback;
    }
}
