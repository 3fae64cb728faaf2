/*
 * Marker binder interface for the status-and-location callback used by location queries.
 */
package app.location;

import android.os.IInterface;

public interface LocationStatusCallback extends IInterface {
}
