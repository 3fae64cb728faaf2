package balancer.graceful;

import com.google.common.base.MoreObjects;
import io.grpc.LoadBalancer;
import io.grpc.Status;

/**
 * Passes handleResolvedAddresses, handleNameResolutionError and canHandleEmptyAddressListFromNameResolution to getDelegate(), which is looked up again on every call, so the target may
 * change between calls.
 */
public abstract class ForwardingLoadBalancer extends LoadBalancer {
  /**
   * Returns the underlying balancer to which calls on this {@code ForwardingLoadBalancer} will be
   * forwarded.
   */
  public abstract LoadBalancer getDelegate();

  @Override
  public void handleResolvedAddresses(LoadBalancer.ResolvedAddresses resolvedAddresses) {
    getDelegate().handleResolvedAddresses(resolvedAddresses);
  }

  @Override
  public void handleNameResolutionError(Status error) {
    getDelegate().handleNameResolutionError(error);
  }

  @Override
  public boolean canHandleEmptyAddressListFromNameResolution() {
    return getDelegate().canHandleEmptyAddressListFromNameResolution();
  }

  @Override
  public String toString() {
    MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
    toStringHelper.add("delegate", getDelegate());
    return toStringHelper.toString();
  }
}
