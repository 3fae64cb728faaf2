/*
 * Turns a Custom Tabs service binding into a CustomTabsClient and warms the service up. It then
 * hands the client to the owner of the ConnectionHolder subclass and releases that owner's latch.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.support.customtabs.ICustomTabsService;

import androidx.browser.customtabs.CustomTabsClient;

import browser.ConnectionHolder;

import net.openid.appauth.internal.Logger;

public abstract class CustomTabsServiceConnection implements ServiceConnection {

    public Context appContext;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder serviceBinder) {
        // appContext must be set before the binding completes; otherwise the connection fails
        // here.
        if (appContext == null) {
            throw new IllegalStateException(
                    "Custom Tabs Service connected before an application"
                            + "context has been provided.");
        }

        ICustomTabsService session;
        if (serviceBinder == null) {
            session = null;
        } else {
            IInterface localInterface =
                    serviceBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // A same-process binder returns its own ICustomTabsService, so no proxy is needed.
            if (localInterface != null && localInterface instanceof ICustomTabsService) {
                session = (ICustomTabsService) localInterface;
            } else {
                // Remote binder: talk to it through the proxy
                session = ICustomTabsService.Stub.asInterface(serviceBinder);
            }
        }
        CustomTabsClient a1 = new CustomTabsClient(session, name, appContext) {};

        // This cast requires every concrete subclass to be a ConnectionHolder.
        ConnectionHolder holder = (ConnectionHolder) this;

        Logger.debug("CustomTabsService is connected");
        // Warm-up is best effort, and a RemoteException does not stop the client from being
        // published.
        try {
            session.warmup(0L);
        } catch (RemoteException e) {
            // ignored
        }

        // The client is stored before the latch counts down, so a thread released by the latch
        // finds it in clientRef.
        holder.owner.clientRef.set(a1);
        holder.owner.connectionLatch.countDown();
    }
}
