package app.libraryversion;

import android.content.Context;

import component.Component;
import component.Dependency;

public class LibraryVersionRegistrar {

  public static Component<?> createComponent(
      String libraryName, VersionNameProvider<Context> versionProvider) {
    // Exposed as LibraryVersionBase and declares Context as required, which matches what the
    // factory reads.
    Component.Builder builder = Component.builder(LibraryVersionBase.class);
    builder.type = 1;
    builder.add(Dependency.required(Context.class));
    builder.factory = new LibraryVersionFactory(libraryName, versionProvider);
    return builder.build();
  }

  public interface VersionNameProvider<T> {
    String provideVersion(T t);
  }
}
