/*
 * Combines another key with an int version, so changing the version changes both equality and the
 * disk cache key.
 */
package cache.key;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** A key that combines another key with an int version. */
public final class VersionedKey implements Key {
  public final Key key;
  public final int version;

  public VersionedKey(int version, Key key) {
    this.version = version;
    this.key = key;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    key.updateDiskCacheKey(messageDigest);
    // Appends the version as four big-endian bytes after the wrapped key's bytes; version 1 adds
    // 00 00 00 01.
    messageDigest.update(ByteBuffer.allocate(4).putInt(version).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof VersionedKey) {
      VersionedKey other = (VersionedKey) o;
      return version == other.version && key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(key, version);
  }
}
