/*
 * Immutable pair of a library name and its version, implementing LibraryVersionBase with value
 * equality. Both strings are checked for null in the constructor, so equals, hashCode and toString
 * never meet a null field.
 */
package app.libraryversion;

import java.util.Objects;

public final class LibraryVersion extends LibraryVersionBase {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    Objects.requireNonNull(libraryName, "Null libraryName");
    this.libraryName = libraryName;
    Objects.requireNonNull(version, "Null version");
    this.version = version;
  }

  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any LibraryVersionBase, not only this class, so a LibraryVersion equals another
    // subclass that reports the same two strings.
    if (o instanceof LibraryVersionBase) {
      LibraryVersionBase other = (LibraryVersionBase) o;
      return libraryName.equals(other.getLibraryName()) && version.equals(other.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The name hash is mixed with the 1000003 multiplier before the version hash is xor-ed in, so
    // swapping name and version gives a different input to the mix.
    return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
  }

  @Override
  public String toString() {
    return new StringBuilder("LibraryVersion{libraryName=")
        .append(libraryName).append(", version=").append(version).append("}").toString();
  }
}
