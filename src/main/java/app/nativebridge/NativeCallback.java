/*
 * Marks implementers as JNA callbacks that native code can call.
 */
package app.nativebridge;

import com.sun.jna.Callback;

public interface NativeCallback extends Callback {
    public static final int DLL_FPTRS = 16;
}
