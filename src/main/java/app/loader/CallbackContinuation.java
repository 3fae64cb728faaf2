package app.loader;

import app.auth.UserInfoClient;
import ii.l_2;
import ii.p_2;
import ji.j_2;
import yh.s_2;

/**
 * Passes the user info on to callback; the second argument is only unboxed and then dropped.
 */
public final class CallbackContinuation extends j_2 implements p_2 {
    public final l_2<UserInfoClient.UserInfoData, s_2> callback;

    @Override
    public Object m(Object o, Object o2) {
        UserInfoClient.UserInfoData userInfoData = (UserInfoClient.UserInfoData) o;
        ((Number) o2).intValue();
        this.callback.p(userInfoData);
        return s_2.a;
    }
    public CallbackContinuation(l_2<? super UserInfoClient.UserInfoData, s_2> callback) {
        super(2);
        this.callback = (l_2<UserInfoClient.UserInfoData, s_2>) callback;
    }
}
