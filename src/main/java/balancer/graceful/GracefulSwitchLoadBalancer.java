/*
 * Holds two balancers, a current one and a pending one, and moves traffic from the first to the
 * second once the second can serve. Channel calls go to the pending balancer when one is set, and
 * otherwise to the current one. State reports come back through SwitchHelper, which stores the
 * pending balancer's latest state and picker in lastState and lastPicker. promotePending publishes
 * that saved report, shuts down the current balancer and moves the pending balancer and its
 * factory into the current slots.
 */
package balancer.graceful;

import com.google.common.base.MoreObjects;
import io.grpc.ConnectivityState;
import io.grpc.LoadBalancer;
import io.grpc.Status;

public final class GracefulSwitchLoadBalancer extends ForwardingLoadBalancer { 
  public final LoadBalancer.Helper helper;

  /**
   * State and picker last reported by the pending balancer.
   */
  public ConnectivityState lastState;
  public LoadBalancer.SubchannelPicker lastPicker;

  /**
   * Every pick returns withNoResult, which in gRPC leaves the call waiting for a later picker.
   */
  public static final LoadBalancer.SubchannelPicker bufferPicker = new LoadBalancer.SubchannelPicker() {
    @Override
    public LoadBalancer.PickResult pickSubchannel(LoadBalancer.PickSubchannelArgs args) {
      return LoadBalancer.PickResult.withNoResult();
    }

    @Override
    public String toString() {
      return "BUFFER_PICKER";
    }
  };

  /**
   * Fills both slots while no real balancer is set; getDelegate and SwitchHelper compare against
   * it by identity.
   */
  public final LoadBalancer noopBalancer = new LoadBalancer() {
    @Override
    public void handleNameResolutionError(final Status error) {
      // Local picker that captures the error, so every pick through it fails with that status.
      class ErrorPicker extends LoadBalancer.SubchannelPicker {
        @Override
        public LoadBalancer.PickResult pickSubchannel(LoadBalancer.PickSubchannelArgs args) {
          return LoadBalancer.PickResult.withError(error);
        }

        @Override
        public String toString() {
          MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(ErrorPicker.class.getSimpleName());
          toStringHelper.add("error", error);
          return toStringHelper.toString();
        }
      }
      helper.updateBalancingState(
          ConnectivityState.TRANSIENT_FAILURE,
          new ErrorPicker());
    }

    @Override
    public void handleResolvedAddresses(LoadBalancer.ResolvedAddresses resolvedAddresses) {
      // Addresses reaching the no-op balancer mean no policy has been switched to yet.
      throw new IllegalStateException(
          "GracefulSwitchLoadBalancer must switch to a load balancing policy "
          + "before handling ResolvedAddresses");
    }

    @Override
    public void shutdown() {
    }
  };
  @Override
  public LoadBalancer getDelegate() {
    // A real pending balancer takes new addresses and errors, so they reach the balancer being
    // switched to.
    return (pendingLb == noopBalancer) ? currentLb : pendingLb;
  }

  @Override
  public void shutdown() {
    // Shutting down the no-op balancer has no effect, so an empty slot needs no check.
    pendingLb.shutdown();
    currentLb.shutdown();
  }
  
  public GracefulSwitchLoadBalancer(LoadBalancer.Helper helper) {
    this.helper = helper;
  }

  /**
   * Whether the current balancer last reported READY.
   */
  public boolean currentReady;

  /**
   * The active balancer and the balancer waiting to replace it;
   * both start as the no-op balancer.
   */
  public LoadBalancer currentLb = noopBalancer;
  public LoadBalancer pendingLb = noopBalancer;

  /**
   * Factories that go with currentLb and pendingLb; pendingState is set back to null on promotion.
   */
  public LoadBalancer.Factory currentState;
  public LoadBalancer.Factory pendingState;

  public final void promotePending() {
    // The channel gets the pending balancer's picker before the old balancer is shut down.
    helper.updateBalancingState(lastState, lastPicker);
    currentLb.shutdown();

    currentLb = pendingLb;
    currentState = pendingState;

    // With pending back to the no-op balancer, getDelegate routes to the promoted balancer from
    // now on.
    pendingLb = noopBalancer;
    pendingState = null;
  }

}
