/*
 * Gson UnsafeAllocator that creates instances by calling a static reflective Method with the class
 * and a stored integer id. Interfaces and abstract classes are rejected first with
 * UnsupportedOperationException. Failures inside the invoked method surface as
 * InvocationTargetException.
 */
package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.google.gson.internal.UnsafeAllocator;

public class ReflectiveAllocatorWithId extends UnsafeAllocator {
    public final Method method;
    public final int index;

    public ReflectiveAllocatorWithId(Method method, int constructorId) {
        this.method = method;
        this.index = constructorId;
    }

    @Override
    @SuppressWarnings("unchecked") // Type parameter lost in bytecode.
    public <T> T newInstance(Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        // Interfaces and abstract classes have no instances to allocate.
        if (Modifier.isInterface(clazz.getModifiers()) || Modifier.isAbstract(clazz.getModifiers())) {
            throw new UnsupportedOperationException("Cannot allocate interface or abstract class " + clazz.getName());
        }
        // method must be static and accept (Class, int); index is boxed to Integer for invoke, and
        // the result is cast unchecked to T.
        return (T) method.invoke(
                null, /* static */
                clazz,
                index
                );
    }
}
