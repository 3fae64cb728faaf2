/*
 * A service that cannot be bound, since onBind always throws, with a zero constant and a nested
 * helper that returns a fixed flag value of 512.
 */
package app.misc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AppService extends Service {
  public static final int NO_FLAGS;

  static {
    NO_FLAGS = 0;
  }

  public AppService() {
  }

  public static class Defaults {
    public static int flags() {
      return 512;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException();
  }
}
