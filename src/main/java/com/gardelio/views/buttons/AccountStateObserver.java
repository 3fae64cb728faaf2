/*
 * Two-argument function that routes account data to the button. Non-null user data goes to
 * updateAccountState and null to showNotLoggedIn, so exactly one runs per call. The second
 * argument must be a Number, or the cast throws.
 */
package com.gardelio.views.buttons;

import app.auth.AccountState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class AccountStateObserver extends Lambda implements Function2 {

    public final AccountButton accountButton;

    @Override
    public final Object invoke(Object state, Object index) {
        AccountState.UserData userInfo = (AccountState.UserData)state;
        int _index = ((Number)index).intValue();
        if (userInfo != null) {
            accountButton.updateAccountState(userInfo);
        }
        if (userInfo == null) {
            accountButton.showNotLoggedIn();
        }
        return Unit.INSTANCE;
    }

    public AccountStateObserver(AccountButton accountButton) {
        super(2);
        this.accountButton = accountButton;
    }
}
