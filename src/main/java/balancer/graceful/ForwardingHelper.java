package balancer.graceful;

import java.util.concurrent.ScheduledExecutorService;

import og.e_2;
import og.f1_2;
import og.j0;

/**
 * Each override forwards to getDelegate(), looked up on every call. f is not forwarded here;
 * SwitchHelper overrides it with its own routing.
 */
public abstract class ForwardingHelper extends j0.d_2 {
  /**
   * Returns the underlying helper to which calls on this {@code ForwardingHelper} will be
   * forwarded.
   */
  public abstract j0.d_2 getDelegate();

  @Override
  public j0.h_2 a(j0.b_2 args) {
    return getDelegate().a(args);
  }

  @Override
  public e_2 b() {
    return getDelegate().b();
  }

  @Override
  public ScheduledExecutorService c() {
    return getDelegate().c();
  }

  @Override
  public f1_2 d() {
    return getDelegate().d();
  }

  @Override
  public void e() {
    getDelegate().e();
  }

  @Override
  public String toString() {
    o7.d_2.b_2 toStringHelper = o7.d_2.a(this);
    toStringHelper.c("delegate", getDelegate());
    return toStringHelper.toString();
  }
}
