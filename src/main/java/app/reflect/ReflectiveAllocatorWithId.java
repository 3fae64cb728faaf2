package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates instances by calling a static Method with the requested class and a fixed integer id.
 */
public class ReflectiveAllocatorWithId extends android.support.v4.media.b_2 {
    public final Method method;
    public final int index;

    public ReflectiveAllocatorWithId(Method method, int constructorId) {
        this.method = method;
        this.index = constructorId;
    }

    /**
     * Passes (clazz, index) to the static method. A null receiver works only for static methods,
     * and failures inside it arrive as InvocationTargetException.
     */
    @Override
    @SuppressWarnings("unchecked") // Type parameter lost in bytecode.
    public <T> T H(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        android.support.v4.media.b_2.G(clazz);
        return (T) method.invoke(
                null, /* static */
                clazz,
                index
                );
    }
}
