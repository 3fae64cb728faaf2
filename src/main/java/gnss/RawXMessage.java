/*
 * Pairs a required message string with a raw byte payload, both checked non-null at construction,
 * with equality and hashing over both and a "RAWX(" string form.
 */
package gnss;

import checks.Preconditions2;

import java.util.Arrays;

public final class RawXMessage {
    public final String message;
    
    public final byte[] payload;
    
    public RawXMessage(String message,
                       byte[] byteArray) {
        Preconditions2.checkNotNullParameter(
                message, "message");
        Preconditions2.checkNotNullParameter(
                byteArray, "byteArray");

        this.message = message;
        // The array is stored as given, not copied, so hashCode and toString read its contents as
        // they stand at call time.
        this.payload = byteArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof RawXMessage)) {
            return false;
        }
        
        RawXMessage m = (RawXMessage) o;
        
        if (!Preconditions2.areEqual(message, m.message)) {
            return false;
        }
        
        if (!Preconditions2.areEqual(payload, m.payload)) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // Message hash times 31 plus the content hash of the array; for a one-byte payload {1},
        // Arrays.hashCode gives 31 * 1 + 1 = 32.
        int result = message.hashCode() * 31;
        return result + Arrays.hashCode(payload);
    }
    
    @Override
    public String toString() {
        return "RAWX(" +
                "message=" + message +
                ", byteArray=" + Arrays.toString(payload) +
                ')';
    }
}
