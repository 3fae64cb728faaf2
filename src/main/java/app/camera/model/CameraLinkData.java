/*
 * Holds one camera entry, an id and a uri, mapped to the JSON keys "id" and "uri" by Gson, with
 * value-style equality so two entries with the same id and uri compare and hash alike.
 */
package app.camera.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class CameraLinkData {
    @SerializedName("id")
    public long id;
    @SerializedName("uri")
    public String uri;

    public CameraLinkData(long id, String uri) {
        // A null uri is rejected here, before any field is set.
        Intrinsics.checkNotNullParameter(uri, "uri");
        this.id = id;
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraLinkData)) return false;

        CameraLinkData other = (CameraLinkData) o;

        if (id != other.id) return false;
        return Intrinsics.areEqual(uri, other.uri);
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(id);
        result = 31 * result + uri.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CameraLinkData(id=" + id + ", uri=" + uri + ')';
    }
}
