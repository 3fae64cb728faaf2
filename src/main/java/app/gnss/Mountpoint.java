/*
 * Represents a named NTRIP mountpoint as a value type with optional coordinates. The only
 * constructor takes a name and sets latitude and longitude to null. Because those fields are
 * final, both stay null, so equality and hashing in practice depend only on the name.
 */
package app.gnss;

import checks.Preconditions2;

public final class Mountpoint {

    public final String name;
    public final Double latitude;
    public final Double longitude;

    public Mountpoint(String name) {
        Preconditions2.checkNotNull(name, "name");
        this.name = name;
        this.latitude = null;
        this.longitude = null;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Mountpoint)) {
            return false;
        } else {
            Mountpoint other = (Mountpoint)o;
            if (!Preconditions2.equal(this.name, other.name)) {
                return false;
            } else if (!Preconditions2.equal(this.latitude, other.latitude)) {
                return false;
            } else if (!Preconditions2.equal(this.longitude, other.longitude)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * A null coordinate adds 0, so two mountpoints with the same name produce the same hash.
     */
    public int hashCode() {
        int hash = this.name.hashCode() * 31;
        Double coordinate = this.latitude;
        hash = (hash + (coordinate == null ? 0 : coordinate.hashCode())) * 31;
        coordinate = this.longitude;
        return hash + (coordinate != null ? coordinate.hashCode() : 0);
    }

    public String toString() {
        return "Mountpoint(name=" + this.name + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ')';
    }
}
