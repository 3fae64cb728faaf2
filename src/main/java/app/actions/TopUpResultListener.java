package app.actions;

import app.account.CreditBalanceData;
import app.account.InternalPropertiesLoader;
import app.account.TopUpContext;

/**
 * Last step of the internal properties load for an account that uses cloud credits: the credit
 * balance is known, so the allowance is not unlimited, and the auto top-up flag completes the
 * result handed to the properties listener.
 */
public final class TopUpResultListener implements TopUpContext.TopUpListener {
    public final InternalPropertiesLoader.PropertiesListener listener;
    public final CreditBalanceData balanceData;

    public TopUpResultListener(InternalPropertiesLoader.PropertiesListener listener, CreditBalanceData balanceData) {
        this.listener = listener;
        this.balanceData = balanceData;
    }

    /**
     * autoTopUp is the account's auto top-up flag; loaded tells whether it could be read.
     */
    public void onResult(boolean autoTopUp, boolean loaded) {
        // The arguments after the balance are: unlimited allowance, auto top-up, loaded.
        listener.onPropertiesLoaded(balanceData, false, autoTopUp, loaded);
    }

    /**
     * Same as onResult, for the flag read from the account endpoint.
     */
    public void onAutoTopUpResult(boolean autoTopUp, boolean loaded) {
        onResult(autoTopUp, loaded);
    }
}
