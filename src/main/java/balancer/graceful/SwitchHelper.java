/*
 * Serves as the helper for one balancer under GracefulSwitchLoadBalancer, which ownerLb
 * identifies. Each state update is routed by comparing ownerLb with the parent's pending and
 * current slots. Updates from a balancer in neither slot are dropped, and all other helper calls
 * go to the parent's helper.
 */
package balancer.graceful;

import com.google.common.base.Preconditions;
import io.grpc.ConnectivityState;
import io.grpc.LoadBalancer;

public class SwitchHelper extends ForwardingHelper {

  public final GracefulSwitchLoadBalancer parent;
  public LoadBalancer ownerLb;

  public SwitchHelper(GracefulSwitchLoadBalancer parent) {
    this.parent = parent;
  }

  @Override
  public LoadBalancer.Helper getDelegate() {
    return parent.helper;
  }

  @Override
  public void updateBalancingState(ConnectivityState newState, LoadBalancer.SubchannelPicker newPicker) {
    // The pending balancer's reports are only saved unless it reaches READY, which promotes it.
    // checkState throws IllegalStateException if the current balancer is not marked READY.
    if (ownerLb == parent.pendingLb) {
      Preconditions.checkState(parent.currentReady,
          "there's pending lb while current lb has been out of READY");

      parent.lastState = newState;
      parent.lastPicker = newPicker;

      // promote pending if pending is ready
      if (newState == ConnectivityState.READY) {
        parent.promotePending();
      }

      return;
    }

    if (ownerLb == parent.currentLb) {
      parent.currentReady = newState==ConnectivityState.READY;
      // When the current balancer leaves READY while a pending one exists, the switch happens at
      // once. For example, current reports CONNECTING with pending's saved state IDLE: the channel
      // gets IDLE and pending's picker.
      if (!parent.currentReady) {
        if (parent.pendingLb != parent.noopBalancer) {
          parent.promotePending();
          return;
        }
      }
      parent.helper.updateBalancingState(newState, newPicker);
    }
  }
}
