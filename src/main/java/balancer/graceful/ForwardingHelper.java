package balancer.graceful;

import java.util.concurrent.ScheduledExecutorService;

import com.google.common.base.MoreObjects;
import io.grpc.ChannelLogger;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;
import io.grpc.ManagedChannel;
import io.grpc.SynchronizationContext;

/**
 * Each override forwards to getDelegate(), looked up on every call. updateBalancingState is not forwarded here;
 * SwitchHelper overrides it with its own routing.
 */
public abstract class ForwardingHelper extends LoadBalancer.Helper {
  /**
   * Returns the underlying helper to which calls on this {@code ForwardingHelper} will be
   * forwarded.
   */
  public abstract LoadBalancer.Helper getDelegate();

  @Override
  public LoadBalancer.Subchannel createSubchannel(LoadBalancer.CreateSubchannelArgs args) {
    return getDelegate().createSubchannel(args);
  }

  @Override
  public ChannelLogger getChannelLogger() {
    return getDelegate().getChannelLogger();
  }

  @Override
  public ScheduledExecutorService getScheduledExecutorService() {
    return getDelegate().getScheduledExecutorService();
  }

  @Override
  public SynchronizationContext getSynchronizationContext() {
    return getDelegate().getSynchronizationContext();
  }

  @Override
  public void refreshNameResolution() {
    getDelegate().refreshNameResolution();
  }

  @Override
  public ManagedChannel createOobChannel(EquivalentAddressGroup eag, String authority) {
    return getDelegate().createOobChannel(eag, authority);
  }

  @Override
  public String getAuthority() {
    return getDelegate().getAuthority();
  }

  @Override
  public String toString() {
    MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
    toStringHelper.add("delegate", getDelegate());
    return toStringHelper.toString();
  }
}
