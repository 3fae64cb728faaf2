/*
 * Holds small static helpers for arithmetic, setting alpha with a new Handler, string building,
 * and a fixed coroutine dispatcher provider list.
 */
package app.textfield.endicon;

import android.os.Handler;
import android.widget.ImageView;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public final class EndIconUtils {

    /**
     * For example, (4, 0.5F, 1F) gives 4 × 0.5 + 1 = 3.0.
     */
    public static float scaleWithOffset(Number number, float scale, float offset) {
        return number.floatValue() * scale + offset;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a looper thread
     * such as the main thread.
     */
    public static Handler createHandlerWithAlpha(ImageView imageView, float alpha) {
        imageView.setAlpha(alpha);
        Handler handler = new Handler();
        return handler;
    }

    /**
     * Appends to the caller's builder, which stays modified, and returns all of its content, not
     * just the class name.
     */
    public static String buildClassName(Class clazz, StringBuilder sb) {
        sb.append(clazz.getName());
        return sb.toString();
    }

    public static String concatLong(String prefix, long value) {
        String result = prefix + value;
        return result;
    }

    // Fixed provider list in place of a service lookup
    public static Iterator loadServices() {
        // Each call returns one new AndroidDispatcherFactory, and any failure is rethrown as
        // ServiceConfigurationError, the type ServiceLoader iteration throws.
        try {
            List providers = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()});
            return providers.iterator();
        } catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }
}
