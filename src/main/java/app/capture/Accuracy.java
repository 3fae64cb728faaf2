/*
 * Immutable pair of an accuracy value and an RTK flag, either of which may be null. Equality and
 * hashing use both fields, so instances act as plain values inside ProjectInfo.
 */
package app.capture;

import checks.Preconditions2;

public final class Accuracy {
    public final Double value;

    public final Boolean isRtk;

    public Accuracy(Double value, Boolean isRtk) {
        this.value = value;
        this.isRtk = isRtk;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;

        if (!(obj instanceof Accuracy)) return false;

        Accuracy other = (Accuracy) obj;

        if (!Preconditions2.equal(value, other.value)) return false;

        if (!Preconditions2.equal(isRtk, other.isRtk)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null field counts as 0. For example, with value null and isRtk true the hash is 31*0+0
        // = 0 after this line and 31*0+1231 = 1231 after the next.
        hash = 31 * hash + (value == null ? 0 : value.hashCode());
        hash = 31 * hash + (isRtk == null ? 0 : isRtk.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return "Accuracy" + "(value="

                + value + ", " + "isRtk=" + isRtk +

                ')';
    }
}
