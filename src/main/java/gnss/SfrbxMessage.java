/*
 * Same shape as the raw-X message type: a required message string plus a byte payload, compared
 * and hashed over both and printed with an "SFRBX(" prefix.
 */
package gnss;

import checks.Preconditions2;

import java.util.Arrays;

public final class SfrbxMessage {
    public final String message;
    
    public final byte[] payload;
    
    public SfrbxMessage(String message,
                        byte[] byteArray) {
        // Both arguments must be non-null; hashCode calls message.hashCode() directly and relies
        // on this check having passed.
        Preconditions2.checkNotNullParameter(
                message,
                "message"
        );
        Preconditions2.checkNotNullParameter(
                byteArray,
                "byteArray"
        );

        this.message = message;
        // The caller's array is kept by reference, so later changes to it show up in hashCode and
        // toString.
        this.payload = byteArray;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if (!(o instanceof SfrbxMessage)) {
            return false;
        }
        
        SfrbxMessage m = (SfrbxMessage) o;
        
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
        int result = message.hashCode() * 31;
        return result + Arrays.hashCode(payload);
    }

    @Override
    public String toString() {
        // The payload prints under the label byteArray, the constructor parameter's name, as its
        // element list, e.g. [1, 2].
        return "SFRBX(" +
                "message=" +
                message +
                ", byteArray=" +
                Arrays.toString(payload) +
                ')';
    }

}
