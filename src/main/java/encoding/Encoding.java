/*
 * Holds a non-null encoding name and treats two encodings as equal exactly when their names are
 * equal, with hash and text form both derived from that name.
 */
package encoding;

import java.util.Objects;

/** An immutable object that contains an encoding name. */
public final class Encoding {
  public final String name;

  public Encoding(String name) {
    this.name = Objects.requireNonNull(name, "name is null");
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Encoding)) {
      return false;
    }

    Encoding that = (Encoding) obj;
    return this.name.equals(that.name);
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= name.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Encoding{" + "name=\"" + name + "\"}";
  }
}
