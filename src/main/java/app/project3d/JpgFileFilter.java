/*
 * A shared, stateless FileFilter that can be passed to File.listFiles and accepts files by the
 * suffix of their name.
 */
package app.project3d;

import java.io.File;
import java.io.FileFilter;

import checks.Preconditions2;

import kotlin.text.StringsKt;
public final class JpgFileFilter implements FileFilter {
  public static final JpgFileFilter instance = new JpgFileFilter();

  /** Accepts only files whose name ends with ".jpg". */
  @Override
  public final boolean accept(File f) {
    int defaultIndex = ProjectImagesFragment.defaultIndex;
    Preconditions2.checkParameter(f, "f");
    String string = f.getName();
    Preconditions2.checkExpression(string, "f.name");
    // ignoreCase is false, so "photo.jpg" passes while "photo.JPG" and "photo.jpeg" are rejected.
    if (StringsKt.endsWith(string, ".jpg", false)) {
      return true;
    }
    return false;
  }
}
