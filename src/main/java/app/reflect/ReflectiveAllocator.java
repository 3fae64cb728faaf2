package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.google.gson.internal.UnsafeAllocator;

/** Reflection-based {@link UnsafeAllocator} implementation. */
public class ReflectiveAllocator extends UnsafeAllocator {
    /**
     * Must be static and accept a Class followed by a Class, since newInstance passes clazz and then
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
    public <T> T newInstance(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        // Interfaces and abstract classes have no instances to allocate.
        if (Modifier.isInterface(clazz.getModifiers()) || Modifier.isAbstract(clazz.getModifiers())) {
            throw new UnsupportedOperationException("Cannot allocate interface or abstract class " + clazz.getName());
        }
        return (T)
                method.invoke(
                        null /* static */,
                        clazz,
                        Object.class);
    }
}
