/*
 * Holds the exported metadata as plain public fields that Gson writes under the snake_case keys of
 * their annotations. Equality, hashing and text form cover all eleven fields and treat the two
 * arrays by content, so two bodies built from equal but separate arrays compare equal and hash
 * alike.
 */
package metadata;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import app.opf.CrsDefinitionOpfData;
import site.opf.JalneRaPointOpfData;

/**
 * Metadata of an exported point collection: its format and version, title and creation time, the
 * kind of project, the app that wrote it, the coordinate systems its points use and, for site
 * localization, the RMSE, the CRS and the localization points (null when there are none).
 */
public final class MetadataBody {

    /**
     * The annotation, not the Java field name, fixes the JSON key. Renaming the field keeps the
     * file format; changing the annotation string changes it.
     */
    @SerializedName("format")
    public String format;

    @SerializedName("title")
    public String title;

    @SerializedName("creation_timestamp")
    public double creationTimestamp;

    @SerializedName("creation_date")
    public String creationDate;

    @SerializedName("version")
    public String version;

    @SerializedName("project_type")
    public String projectType;

    @SerializedName("generator")
    public String generator;

    @SerializedName("coordinate_systems")
    public CrsDefinitionOpfData[] coordinateSystems;

    /**
     * Boxed, so it can be null, unlike creationTimestamp, which defaults to 0.0.
     */
    @SerializedName("max_rmse")
    public Double maxRmse;

    @SerializedName("crs")
    public String crs;

    @SerializedName("site_localization_points")
    public JalneRaPointOpfData[] jalneRaPoints;

    public MetadataBody(String format, String title, double creationTimestamp, String creationDate, String version,
                        String projectType, String generator, CrsDefinitionOpfData[] coordinateSystems, Double maxRmse,
                        String crs, JalneRaPointOpfData[] jalneRaPoints) {
        this.format = format;
        this.title = title;
        this.creationTimestamp = creationTimestamp;
        this.creationDate = creationDate;
        this.version = version;
        this.projectType = projectType;
        this.generator = generator;
        this.coordinateSystems = coordinateSystems;
        this.maxRmse = maxRmse;
        this.crs = crs;
        this.jalneRaPoints = jalneRaPoints;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MetadataBody)) return false;
        MetadataBody that = (MetadataBody) other;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, as
        // Double.equals does. The arrays go through Arrays.equals, element by element.
        return Double.compare(creationTimestamp, that.creationTimestamp) == 0
                && Objects.equals(format, that.format)
                && Objects.equals(title, that.title)
                && Objects.equals(creationDate, that.creationDate)
                && Objects.equals(version, that.version)
                && Objects.equals(projectType, that.projectType)
                && Objects.equals(generator, that.generator)
                && Arrays.equals(coordinateSystems, that.coordinateSystems)
                && Objects.equals(maxRmse, that.maxRmse)
                && Objects.equals(crs, that.crs)
                && Arrays.equals(jalneRaPoints, that.jalneRaPoints);
    }

    @Override
    public int hashCode() {
        // The arrays are left out of Objects.hash, which would hash them by identity. They are
        // folded in afterwards by content, so hashCode agrees with equals. Objects.hash boxes
        // creationTimestamp, and Double.hashCode matches the Double.compare test above.
        int result = Objects.hash(format, title, creationTimestamp, creationDate, version, projectType, generator, maxRmse, crs);
        result = 31 * result + Arrays.hashCode(coordinateSystems);
        result = 31 * result + Arrays.hashCode(jalneRaPoints);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the elements, or prints "null" for a null array.
        return "MetadataBody(format=" + format + ", title=" + title + ", creationTimestamp=" + creationTimestamp
                + ", creationDate=" + creationDate + ", version=" + version + ", projectType=" + projectType
                + ", generator=" + generator + ", coordinateSystems=" + Arrays.toString(coordinateSystems)
                + ", maxRmse=" + maxRmse + ", crs=" + crs + ", jalneRaPoints=" + Arrays.toString(jalneRaPoints) + ')';
    }
}
