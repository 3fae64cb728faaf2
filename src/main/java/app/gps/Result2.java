/*
 * Wraps either a Success holding data or a Failure holding an exception together with data, so
 * callers can read the data in both cases. Both subclasses compare by value and print their
 * fields.
 */
package app.gps;


import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import checks.Preconditions2;

/**
 * Wrapper to return the object and the error messages
 */

public abstract class Result2<R> {

    public Result2() {
    }

    /**
     * Both constructors do nothing; the subclasses call this one with a null marker.
     */
    public Result2(DefaultConstructorMarker marker) {
    }

	// Result in success with the calculated value or data
    public static final class Success<T> extends Result2<T> {
        @Nullable
        public final T data;

        public Success(T data) {
            super((DefaultConstructorMarker) null);
            this.data = data;
        }

        @Override
        public boolean equals(Object other) {
            // Identity returns true at once; otherwise only another Success whose data
            // Preconditions2.areEqual accepts is equal.
            if (this != other) {
                if (!(other instanceof Success)) {
                    return false;
                } else {
                    Success that = (Success)other;
                    if (!Preconditions2.areEqual(this.data, that.data)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            T current = this.data;
            // Null data hashes to 0.
            return current == null ? 0 : current.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("Success(data=");
            return builder.append(this.data).append(')').toString();
        }
    }

    public static final class Failure<T> extends Result2<T> {
        @NotNull
        public final Exception exception;
        @Nullable
        public final T data;

        public Failure(Exception exception, T data) {
            super((DefaultConstructorMarker) null);
            this.exception = exception;
            this.data = data;
        }

        @Override
        public boolean equals(Object other) {
            // Equal only when both the exception and the data pass Preconditions2.areEqual; a
            // Success never equals a Failure, even with the same data.
            if (this != other) {
                if (!(other instanceof Failure)) {
                    return false;
                } else {
                    Failure that = (Failure)other;
                    if (!Preconditions2.areEqual(this.exception, that.exception)) {
                        return false;
                    } else if (!Preconditions2.areEqual(this.data, that.data)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // exception is read without a null check, so it must be non-null as its annotation
            // states; the result is the exception hash times 31 plus the data hash, or plus 0 for
            // null data.
            int result = this.exception.hashCode() * 31;
            T current = this.data;
            return result + (current == null ? 0 : current.hashCode());
        }

        @Override
        public String toString() {
            // Printed as Error(...) rather than Failure(...).
            StringBuilder builder = new StringBuilder("Error(exception=");
            builder.append(this.exception).append(", data=").append(this.data).append(')');
            return builder.toString();
        }
    }
}
