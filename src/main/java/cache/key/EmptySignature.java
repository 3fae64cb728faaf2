package cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A key that adds nothing to the disk cache key. */
public final class EmptySignature implements Key {
  /**
   * equals is not overridden, so keys match only by identity; reuse this instance.
   */
  public static final EmptySignature INSTANCE = new EmptySignature();

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Nothing to do here.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
