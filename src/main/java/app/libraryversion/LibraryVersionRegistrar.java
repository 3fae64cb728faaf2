package app.libraryversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {

  public static Component<?> createComponent(
      String libraryName, VersionNameProvider<Context> versionProvider) {
    // Exposed as LibraryVersionBase and declares Context as required, which matches what the
    // factory reads.
    // A set component (type 1): intoSetBuilder is the library's way to set that type.
    Component.Builder builder = Component.intoSetBuilder(LibraryVersionBase.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(new LibraryVersionFactory(libraryName, versionProvider));
    return builder.build();
  }

  public interface VersionNameProvider<T> {
    String provideVersion(T t);
  }
}
