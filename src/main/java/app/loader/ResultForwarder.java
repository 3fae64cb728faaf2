package app.loader;

import app.auth.UserInfoClient;
import bi.d_2;
import ii.l_2;
import ji.j_2;
import yh.s_2;

/**
 * Casts its single argument to user info and passes it unchanged to resultCallback.
 */
public final class ResultForwarder extends j_2 implements l_2 {
    public final d_2<UserInfoClient.UserInfoData> resultCallback;

    @Override
    public Object p(Object o) {
        UserInfoClient.UserInfoData userInfoData = (UserInfoClient.UserInfoData) o;
        resultCallback.g(userInfoData);
        return s_2.a;
    }
    public ResultForwarder(d_2<? super UserInfoClient.UserInfoData> callback) {
        super(1);
        this.resultCallback = (d_2<UserInfoClient.UserInfoData>) callback;
    }
}
