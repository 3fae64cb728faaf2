/*
 * Component factory that builds one LibraryVersion for each call to create. It takes the Context
 * from the component container, asks the version provider for a version string from it, and pairs
 * that string with the fixed library name; createComponent declares Context as a required
 * dependency for this lookup.
 */
package app.libraryversion;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionFactory implements ComponentFactory {

  public final String libraryName;

  public final LibraryVersionRegistrar.VersionNameProvider<Context> versionProvider;

  public LibraryVersionFactory(
      String libraryName, LibraryVersionRegistrar.VersionNameProvider<Context> versionProvider) {
    this.libraryName = libraryName;
    this.versionProvider = versionProvider;
  }

  @Override
  public final Object create(ComponentContainer container) {
    String libraryName = this.libraryName;
    // A null version from the provider makes the LibraryVersion constructor throw
    // NullPointerException.
    LibraryVersion libraryVersion =
        new LibraryVersion(
            libraryName, versionProvider.provideVersion(container.get(Context.class)));
    return libraryVersion;
  }
}
