/*
 * Declares an empty public class with no fields, constructors of its own or methods.
 */
package app.actions;

public class ActionsConfig {
}
