package balancer.graceful;

import java.util.List;

import og.j0;
import og.v_2;

/**
 * Subchannel that delegates all method calls to the subchannel it wraps.
 * The wrapped subchannel is held by the only subclass, {@link SubchannelWrappers.WrappedSubchannel}.
 */
public abstract class ForwardingSubchannel extends j0.h_2 {

  /**
   * Every forwarder casts this to WrappedSubchannel to reach delegate, so an instance of any other
   * subclass throws ClassCastException here.
   */
  @Override
  public List<v_2> b() {
    return ((SubchannelWrappers.WrappedSubchannel) this).delegate.b();
  }
  

  @Override
  public Object d() {
    return ((SubchannelWrappers.WrappedSubchannel) this).delegate.d();
  }

  @Override
  public void e() {
    ((SubchannelWrappers.WrappedSubchannel) this).delegate.e();
  }

  @Override
  public void f() {
    ((SubchannelWrappers.WrappedSubchannel) this).delegate.f();
  }
  

  @Override
  public String toString() {
    o7.d_2.b_2 toStringHelper = o7.d_2.a(this);
    // Reports the wrapped subchannel, not this wrapper, under the delegate key.
    toStringHelper.c("delegate", ((SubchannelWrappers.WrappedSubchannel) this).delegate);
    return toStringHelper.toString();
  }
}
