/*
 * Abstract read-only view of a library name and version, implemented by LibraryVersion and listed
 * by LibraryVersionSummary.
 */
package app.libraryversion;

public abstract class LibraryVersionBase {

  public abstract String getLibraryName();

  public abstract String getVersion();
}
