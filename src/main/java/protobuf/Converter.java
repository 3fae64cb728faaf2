/*
 * Generic interface over types F and T that declares no members.
 */
package protobuf;

public interface Converter<F, T> {


}
