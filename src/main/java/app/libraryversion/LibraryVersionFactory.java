package app.libraryversion;

import android.content.Context;

import component.ComponentContainer;
import component.ComponentFactory;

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
    LibraryVersion libraryVersion =
        new LibraryVersion(
            libraryName, versionProvider.provideVersion((Context) container.getInstance(Context.class)));
    return libraryVersion;
  }
}
