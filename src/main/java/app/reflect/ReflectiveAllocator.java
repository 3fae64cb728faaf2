package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflection-based {@link android.support.v4.media.b_2} implementation. */
public class ReflectiveAllocator extends android.support.v4.media.b_2 {
    /**
     * Must be static and accept a Class followed by a Class, since H passes clazz and then
     * Object.class.
     */
    public final Method method;

    public ReflectiveAllocator(Method method) {
        this.method = method;
    }

    /**
     * The cast is unchecked, so a result of the wrong type surfaces only where the caller uses it.
     */
    @Override
    @SuppressWarnings("unchecked") // Type parameter lost in bytecode.
    public <T> T H(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        android.support.v4.media.b_2.G(clazz);
        return (T)
                method.invoke(
                        null /* static */,
                        clazz,
                        Object.class);
    }
}
