package app.auth;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Resumes a suspended request with its outcome: a reply as a {@link RequestResult}, a network
 * failure as the IOException it raised. Each call resumes the continuation once.
 */
public class ContinuationFailureHandler implements Callback {

    public final Continuation<RequestResult> continuation;

    public ContinuationFailureHandler(Continuation<RequestResult> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        continuation.resumeWith(ResultKt.createFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        boolean success = response.isSuccessful();
        // The status text is the message of a refused request; HTTP/2 replies have none.
        String message = success || response.message().isEmpty() ? null : response.message();
        response.close();
        continuation.resumeWith(new RequestResult(success, message));
    }
}
