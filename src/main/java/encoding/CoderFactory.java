package encoding;

import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;

/** Creates {@link Transport}s for typed data. */
public interface CoderFactory {

  /** Creates a {@link Transport} that encodes data with the given {@link Encoding}. */
  <T> Transport<T> createCoder(
          String id, Class<T> dataClass, Encoding encoding, Transformer<T, byte[]> transformer);

  /** Creates a {@link Transport} without an explicit {@link Encoding}. */
  @Deprecated
  <T> Transport<T> createLegacyCoder(
          String id, Class<T> dataClass, Transformer<T, byte[]> transformer);
}
