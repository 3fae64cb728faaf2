package cache.key;

import com.bumptech.glide.load.Key;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** A global registry of cache keys by name. */
public final class KeyRegistry {
  /**
   * Shared across threads without extra locking; ConcurrentHashMap rejects null names and null
   * keys.
   */
  public static final ConcurrentMap<String, Key> registry =
          new ConcurrentHashMap<>();
}
