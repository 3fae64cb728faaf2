/*
 * Stateless callback, shared through INSTANCE, that only logs a FixStatus: the name of its detail
 * and its flag, filled into the two placeholders.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import gnss.FixStatus;
import logging.Logger2;

public final class EnabledStatusCallback implements Function1 {
    public static final EnabledStatusCallback INSTANCE = new EnabledStatusCallback();

    @Override
    public final Object invoke(Object o) {
        FixStatus fixStatus = (FixStatus) o;
        Logger2.logger.log("Status for %s: isEnabled: %s", new Object[] { fixStatus.detail.name(), fixStatus.flag});
        return null;
    }
}
