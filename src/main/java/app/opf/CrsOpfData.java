/*
 * Wraps a single coordinate reference system definition string, read from the JSON key definition.
 * Equality, hash and string form all come from that one string.
 */
package app.opf;

import kotlin.jvm.internal.Intrinsics;

public final class CrsOpfData {

    @com.google.gson.annotations.SerializedName("definition")
    public String definition;

    public CrsOpfData(String definition) {
        // Rejects a null definition, which hashCode relies on when it calls definition.hashCode()
        // directly.
        Intrinsics.checkNotNullParameter(definition, "definition");
        this.definition = definition;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CrsOpfData)) {
            return false;
        }
        CrsOpfData o = (CrsOpfData) other;

        if (Intrinsics.areEqual(definition, o.definition)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return definition.hashCode();
    }

    public String toString() {
        return "CrsOpfData(definition=" + definition + ')';
    }
}
