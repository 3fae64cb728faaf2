/*
 * Builds a space-separated "name/version" string from LibraryVersionBase entries. The constructor
 * formats the given set once and stores the result. Each describe call then appends whatever
 * entries are currently in the ValueHolder's set, so the holder's value must be a Set.
 */
package app.libraryversion;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionSummary implements Describable {
  public final String description;
  public final ValueHolder libraries;

  public LibraryVersionSummary(Set<LibraryVersionBase> versions, ValueHolder libraries) {
    this.description = formatVersions(versions);
    this.libraries = libraries;
  }

  /**
   * Entries follow the set's iteration order: {a/1, b/2} gives "a/1 b/2", and an empty set gives
   * an empty string.
   */
  public static String formatVersions(Set<LibraryVersionBase> components) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<LibraryVersionBase> iterator = components.iterator(); iterator.hasNext(); ) {
      LibraryVersionBase libraryVersion = iterator.next();
      builder.append(libraryVersion.getLibraryName()).append('/').append(libraryVersion.getVersion());
      if (iterator.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String describe() {
    Set<LibraryVersionBase> libraries = this.libraries.getUnmodifiableSet();
    // When the holder is empty the joining space is left out, so the result is exactly the
    // constructor's string.
    if (libraries.isEmpty()) {
      return description;
    } else {
      return (description + ' ' + formatVersions(libraries));
    }
  }
}
