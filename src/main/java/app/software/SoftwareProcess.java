/*
 * The contract for a device software update: set a version listener, start an update that reports
 * status and progress through callbacks, cancel the chunk sending, and ask whether an update is
 * pending.
 */
package app.software;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import status.ByteHolder;
import tracker.DeviceStatus;

public interface SoftwareProcess {

    public abstract void setListener(
            DeviceStatus.FullVersion listener
    );
    public abstract void update(
            Function2<? super ByteHolder, ? super String, Unit>
                    statusCallback,
            Function1<? super Double, Unit> progressCallback
    );
    public abstract void setCancelled(boolean cancelled);
    public abstract boolean isUpdatePending();
}
