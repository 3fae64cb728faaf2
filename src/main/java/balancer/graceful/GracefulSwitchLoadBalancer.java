package balancer.graceful;

import og.c1_2;
import og.j0;
import og.o;

public final class GracefulSwitchLoadBalancer extends ForwardingLoadBalancer { 
  public final j0.d_2 helper;

  /**
   * State and picker last reported by the pending balancer.
   */
  public o lastState;
  public j0.i_2 lastPicker;

  public static final j0.i_2 bufferPicker = new j0.i_2() {
    @Override
    public j0.e_2 a(j0.f_2 args) {
      return j0.e_2.e;
    }

    @Override
    public String toString() {
      return "BUFFER_PICKER";
    }
  };

  public final j0 noopBalancer = new j0() {
    @Override
    public void c(final c1_2 error) {
      class ErrorPicker extends j0.i_2 {
        @Override
        public j0.e_2 a(j0.f_2 args) {
          return j0.e_2.a(error);
        }

        @Override
        public String toString() {
          o7.d_2.b_2 toStringHelper = new o7.d_2.b_2(ErrorPicker.class.getSimpleName(), null);
          toStringHelper.c("error", error);
          return toStringHelper.toString();
        }
      }
      // With no real policy installed, an error reports TRANSIENT_FAILURE with a picker failing
      // every pick with that error.
      helper.f(
          o.TRANSIENT_FAILURE,
          new ErrorPicker());
    }

    @Override
    public void d(j0.g resolvedAddresses) {
      // Addresses must not reach the no-op balancer; a real policy has to be installed first.
      throw new IllegalStateException(
          "GracefulSwitchLoadBalancer must switch to a load balancing policy "
          + "before handling ResolvedAddresses");
    }

    @Override
    public void e() {
    }
  };
  @Override
  public j0 getDelegate() {
    // Calls go to the pending balancer while one exists, otherwise to the current one; both start
    // as noopBalancer, which then receives them.
    return (pendingLb == noopBalancer) ? currentLb : pendingLb;
  }

  @Override
  public void e() {
    pendingLb.e();
    currentLb.e();
  }
  
  public GracefulSwitchLoadBalancer(j0.d_2 helper) {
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
  public j0 currentLb = noopBalancer;
  public j0 pendingLb = noopBalancer;

  public j0.c_2 currentState;
  public j0.c_2 pendingState;

  /**
   * Publishes the pending balancer's last state and picker, shuts down the old current one, then
   * makes pending current and resets pending to noop.
   */
  public final void promotePending() {
    helper.f(lastState, lastPicker);
    currentLb.e();

    currentLb = pendingLb;
    currentState = pendingState;

    pendingLb = noopBalancer;
    pendingState = null;
  }

}
