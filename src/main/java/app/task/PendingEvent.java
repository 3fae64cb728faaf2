/*
 * Pairs an AccountState builder with its AccountCallback as two final fields, with no behavior of
 * its own.
 */
package app.task;

import metrics.AccountCallback;
import app.auth.AccountState;

public final class PendingEvent {

    public final AccountState.Builder builder;
    public final AccountCallback info;

    public PendingEvent(AccountState.Builder builder, AccountCallback info) {
        this.builder = builder;
        this.info = info;
    }
}
