package balancer.graceful;

import og.c1_2;
import og.j0;

/**
 * Passes d, c and b to getDelegate(), which is looked up again on every call, so the target may
 * change between calls.
 */
public abstract class ForwardingLoadBalancer extends j0 {
  /**
   * Returns the underlying balancer to which calls on this {@code ForwardingLoadBalancer} will be
   * forwarded.
   */
  public abstract j0 getDelegate();

  @Override
  public void d(j0.g resolvedAddresses) {
    getDelegate().d(resolvedAddresses);
  }

  @Override
  public void c(c1_2 error) {
    getDelegate().c(error);
  }

  @Override
  public boolean b() {
    return getDelegate().b();
  }

  @Override
  public String toString() {
    o7.d_2.b_2 toStringHelper = o7.d_2.a(this);
    toStringHelper.c("delegate", getDelegate());
    return toStringHelper.toString();
  }
}
