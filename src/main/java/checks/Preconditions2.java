/*
 * Static helpers that check values and throw with a message built from the name passed in. Most
 * methods are aliases that forward to one of three core checks: checkNotNullParameter,
 * checkNotNullExpressionValue and throwUninitializedPropertyAccessException. Each message text is
 * therefore built in one place, parameterIsNull or expressionIsNull. The two equality helpers
 * behave the same way.
 */
package checks;

import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

/**
 * Null and equality checks used by the Kotlin-style code of the app. A failed parameter or
 * value check throws a {@link NullPointerException} naming the parameter or expression.
 */
public final class Preconditions2 {

    /**
     * Only static members, so the class is never instantiated.
     */
    private Preconditions2() {
    }

    /**
     * Objects.equals gives true for two nulls, false when only one is null, and otherwise
     * first.equals(second).
     */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * Concatenation turns null into "null" on either side, e.g. (null, 5) gives "null5".
     */
    public static String stringPlus(String first, Object second) {
        return first + second;
    }

    /**
     * Throws with no message, unlike the named checks below.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw parameterIsNull(name);
        }
    }

    public static void checkParameter(Object value, String name) {
        // Like the three aliases after it, this gives the same "Parameter specified as non-null is
        // null: name" text.
        checkNotNullParameter(value, name);
    }

    public static void checkParameterNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkParameterIsNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkArgumentNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw expressionIsNull(expression);
        }
    }

    public static void checkExpression(Object value, String expression) {
        // The aliases down to checkValueNotNull all give the "expression must not be null" text.
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkValueNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    /** Throws when the text is null or empty. */
    public static void checkNotEmpty(CharSequence value, String name) {
        // Null is reported like a null expression, while empty text gets an
        // IllegalArgumentException; " " passes because only the length is checked.
        if (value == null) {
            throw expressionIsNull(name);
        }
        if (value.length() == 0) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }

    /**
     * Always throws, e.g. "lateinit property x has not been initialized".
     */
    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwUninitialized(String propertyName) {
        throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * Returned rather than thrown, so callers write throw and the compiler knows that branch ends.
     */
    private static NullPointerException parameterIsNull(String name) {
        return new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    private static NullPointerException expressionIsNull(String expression) {
        return new NullPointerException(expression + " must not be null");
    }
}
