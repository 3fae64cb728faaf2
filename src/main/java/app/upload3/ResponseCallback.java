/*
 * Adapts an OkHttp Callback to a three-argument function of success flag, body text and status
 * code. A network failure is reported as false, with the exception message and code -1.
 */
package app.upload3;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ResponseCallback implements Callback {
   public final Function3<Boolean, String, Integer, Unit> onResult;

   public ResponseCallback(Function3<? super Boolean, ? super String, ? super Integer, Unit> onResult) {
      this.onResult = (Function3<Boolean, String, Integer, Unit>) onResult;
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      Function3<Boolean, String, Integer, Unit> onResult = this.onResult;
      Boolean successful = response.isSuccessful();
      ResponseBody body = response.body();
      // body.string() reads and closes the whole body, and a read error escapes as IOException.
      // For enqueued calls OkHttp runs this off the main thread, so onResult runs there too.
      onResult.invoke(successful, body != null ? body.string() : null, response.code());
   }

   @Override
   public void onFailure(Call call, IOException e) {
      this.onResult.invoke(Boolean.FALSE, e.getMessage(), -1);
   }
}
