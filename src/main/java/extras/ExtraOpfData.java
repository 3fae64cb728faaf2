package extras;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Objects;

import app.opf2.Mark;

/**
 * One entry of the "mtps" list of an OPF input control points document: a point known only by
 * its marks in the images. ControlPointExporter writes the list empty.
 */
public final class ExtraOpfData {

    @SerializedName("id")
    public String id;

    @SerializedName("marks")
    public Mark[] marks;

    public ExtraOpfData(String id, Mark[] marks) {
        this.id = id;
        this.marks = marks;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ExtraOpfData)) return false;
        ExtraOpfData that = (ExtraOpfData) other;
        return Objects.equals(id, that.id) && Arrays.equals(marks, that.marks);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(id) + Arrays.hashCode(marks);
    }

    @Override
    public String toString() {
        return "ExtraOpfData(id=" + id + ", marks=" + Arrays.toString(marks) + ')';
    }
}
