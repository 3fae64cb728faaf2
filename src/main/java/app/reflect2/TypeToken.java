package app.reflect2;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Captures a generic type {@code T}. Unlike {@link java.lang.Class}, this class allows you to
 * capture parameterized types like {@code List<Integer>} and exposes their raw type.
 */
public class TypeToken<T> {

    /**
     * Every constructor canonicalizes before computing the raw type and hash, so all three fields
     * describe the same canonical form.
     */
    public final Type type;
    public final Class<? super T> rawType;
    public final int cachedHash;

    /**
     * Constructs a type token based on the generic superclass of this anonymous instance.
     * <br><br>
     * If this is constructed on a {@code TypeToken} instance without a
     * {@link java.lang.reflect.ParameterizedType}, an exception is thrown. Always instantiate as
     * {@code new TypeToken<T>() {}}.
     */
    @SuppressWarnings("unchecked") // Use a cast to retrieve the passed type.
    public TypeToken() {
        Type superclass = getClass().getGenericSuperclass();

        // A plain Class here means the subclass gave no type argument, including direct `new
        // TypeToken<T>()` with no braces. Without this check the cast below would throw
        // ClassCastException.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType parameterized = (ParameterizedType) superclass;
        type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // Computed once, which is possible because type is final and never changes after
        // construction.
        cachedHash = type.hashCode();
    }

    /**
     * Determines the equality of this TypeToken to an {@link java.lang.Object} by comparing the
     * captured types.
     */
    @Override
    public final boolean equals(Object object) {
        // The subclass is not compared, so two different anonymous tokens that capture the same
        // type are equal.
        return (object instanceof TypeToken)
                && $Gson$Types.equals(type, ((TypeToken<?>) object).type);
    }

    /**
     * Returns the hashcode of the {@link java.lang.reflect.Type} that was passed to this TypeToken.
     */
    @Override
    public final int hashCode() {
        return cachedHash;
    }

    /**
     * As {@link #TypeToken()} but accepts the type to use.
     *
     * @param type The type to use for this TypeToken.
     */
    public TypeToken(Type type) {
        // A null type throws NullPointerException before canonicalize sees it.
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        cachedHash = this.type.hashCode();
    }

    /**
     * Returns a string representation of the captured type.
     */
    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

}
