/*
 * Empty final class whose only feature is that it implements u4.a_2.
 */
package app.binder;

public final class StubHolder implements u4.a_2

    {}
