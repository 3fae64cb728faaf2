package metadata;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * The "extensions" object of an OPF input control points document: it carries the collection
 * metadata that ControlPointExporter.buildMetadata gathers.
 */
public final class MetadataDocument {

    @SerializedName("metadata")
    public MetadataBody metadata;

    public MetadataDocument(MetadataBody metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MetadataDocument)) return false;
        return Objects.equals(metadata, ((MetadataDocument) other).metadata);
    }

    @Override
    public int hashCode() {
        return metadata == null ? 0 : metadata.hashCode();
    }

    @Override
    public String toString() {
        return "MetadataDocument(metadata=" + metadata + ')';
    }
}
