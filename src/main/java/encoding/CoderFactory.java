package encoding;

/** Creates {@link TransportHolder}s for typed data. */
public interface CoderFactory {

  /** Creates a {@link TransportHolder} that encodes data with the given {@link Encoding}. */
  <T> TransportHolder<T> createCoder(
          String id, Class<T> dataClass, Encoding encoding, Transformer<T, byte[]> transformer);

  /** Creates a {@link TransportHolder} without an explicit {@link Encoding}. */
  @Deprecated
  <T> TransportHolder<T> createLegacyCoder(
          String id, Class<T> dataClass, Transformer<T, byte[]> transformer);
}
