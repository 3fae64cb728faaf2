package balancer.graceful;

import og.j0;
import og.o;

public class SwitchHelper extends ForwardingHelper {

  public final GracefulSwitchLoadBalancer parent;
  public j0 ownerLb;

  public SwitchHelper(GracefulSwitchLoadBalancer parent) {
    this.parent = parent;
  }

  @Override
  public j0.d_2 getDelegate() {
    return parent.helper;
  }

  @Override
  public void f(o newState, j0.i_2 newPicker) {
    // Pending balancer updates are stored, not forwarded, until READY triggers promotion.
    if (ownerLb == parent.pendingLb) {
      androidx.activity.o.p(parent.currentReady,
          "there's pending lb while current lb has been out of READY");

      parent.lastState = newState;
      parent.lastPicker = newPicker;

      // promote pending if pending is ready
      if (newState == o.READY) {
        parent.promotePending();
      }

      return;
    }

    if (ownerLb == parent.currentLb) {
      parent.currentReady = newState==o.READY;
      // If current leaves READY while a pending balancer waits, pending is promoted at once
      // instead of forwarding this update.
      if (!parent.currentReady) {
        if (parent.pendingLb != parent.noopBalancer) {
          parent.promotePending();
          return;
        }
      }
      parent.helper.f(newState, newPicker);
    }
  }
}
