/*
 * Forwards each subchannel call to the delegate field of SubchannelWrappers.WrappedSubchannel by
 * casting this object to that class. Every instance must therefore be a WrappedSubchannel, or each
 * call throws ClassCastException. Nothing is added or changed on the way through.
 */
package balancer.graceful;

import java.util.List;

import com.google.common.base.MoreObjects;
import io.grpc.EquivalentAddressGroup;
import io.grpc.LoadBalancer;

/**
 * Subchannel that delegates all method calls to the subchannel it wraps.
 * The wrapped subchannel is held by the only subclass, {@link SubchannelWrappers.WrappedSubchannel}.
 */
public abstract class ForwardingSubchannel extends LoadBalancer.Subchannel {

  @Override
  public List<EquivalentAddressGroup> getAllAddresses() {
    return ((SubchannelWrappers.WrappedSubchannel) this).delegate.getAllAddresses();
  }
  

  @Override
  public Object getInternalSubchannel() {
    return ((SubchannelWrappers.WrappedSubchannel) this).delegate.getInternalSubchannel();
  }

  @Override
  public void requestConnection() {
    ((SubchannelWrappers.WrappedSubchannel) this).delegate.requestConnection();
  }

  @Override
  public void shutdown() {
    ((SubchannelWrappers.WrappedSubchannel) this).delegate.shutdown();
  }
  

  @Override
  public String toString() {
    // The string shows this wrapper's class name, with the delegate's own string under "delegate".
    MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
    toStringHelper.add("delegate", ((SubchannelWrappers.WrappedSubchannel) this).delegate);
    return toStringHelper.toString();
  }
}
