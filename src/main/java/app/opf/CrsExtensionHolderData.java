/*
 * The top-level holder: it pairs a required definition string with an optional GeolocationOpfData
 * and an optional CrsDefinitionOpfData extension, read from the JSON keys definition, geolocation
 * and extension.
 */
package app.opf;

import kotlin.jvm.internal.Intrinsics;

public final class CrsExtensionHolderData {

    @com.google.gson.annotations.SerializedName("definition")
    public String definition;

    @com.google.gson.annotations.SerializedName("geolocation")
    public GeolocationOpfData geolocation;

    @com.google.gson.annotations.SerializedName("extension")
    public CrsDefinitionOpfData extension;

    public CrsExtensionHolderData(String definition, GeolocationOpfData geolocation,
                                  CrsDefinitionOpfData extension) {
        // A null definition is rejected here with an exception. That is what lets hashCode call
        // definition.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(definition, "definition");
        this.definition = definition;
        this.geolocation = geolocation;
        this.extension = extension;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CrsExtensionHolderData)) {
            return false;
        }

        CrsExtensionHolderData o = (CrsExtensionHolderData) other;

        if (!Intrinsics.areEqual(definition, o.definition)) {
            return false;
        }
        if (!Intrinsics.areEqual(geolocation, o.geolocation)) {
            return false;
        }
        if (!Intrinsics.areEqual(extension, o.extension)) {
            return false;
        }

        return true;
    }

    /**
     * The hash is definition's hash times 31 plus geolocation's, times 31 plus extension's, with a
     * null part counting as 0. Hashing cascades into the nested objects' own hashCode.
     */
    public int hashCode() {
        int i = 0;
        int hashCode = (definition.hashCode() * 31);
        GeolocationOpfData geolocationOpfData = geolocation;
        int hashCode2 = (((hashCode) + (geolocationOpfData == null ? 0 : geolocationOpfData.hashCode()))
                * 31);
        CrsDefinitionOpfData crsDefinitionOpfData = extension;
        if (crsDefinitionOpfData != null) {
            i = crsDefinitionOpfData.hashCode();
        }

        return ((hashCode2) + i);
    }

    public String toString() {
        return "CrsExtensionHolderData(definition=" + definition + ", geolocation=" + geolocation +
                ", extension=" + extension + ')';
    }
}
