/*
 * A single-method contract for objects that can render themselves as a line of text.
 */
package app.libraryversion;

public interface Describable {
  String describe();
}
