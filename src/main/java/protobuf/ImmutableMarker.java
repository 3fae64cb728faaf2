/*
 * Memberless marker interface; IntArrayList is one type that implements it.
 */
package protobuf;

public interface ImmutableMarker {}
