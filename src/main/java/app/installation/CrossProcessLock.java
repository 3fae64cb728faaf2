/*
 * Holds a pair of objects that serve one of two roles, decided only by what was passed to the
 * constructor. As a lock, acquire opens a file in the app's files directory and blocks until it
 * holds an exclusive file lock on it, and release2 gives both up; other processes locking the same
 * file wait until then. As a builder, the pair is an OPF holder and a GCP point, and
 * buildProjectInfo and buildCoordinates read the collection settings and the point to assemble CRS
 * and geolocation OPF records.
 */
package app.installation;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import app.collection.CollectionOpfHolder;
import app.core.ThreadJsonAdapter;
import app.crs.CrsLoader;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.crs3.EpsgCodes;
import app.gcp2.GcpCollection;
import app.geo.AxisLabel;
import app.geo.AxisUnit;
import app.geo.CoordinateAxes;
import app.geo.LocationCrs;
import app.opf.AxesOpfData;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsDetailsOpfData;
import app.opf.CrsOpfData;
import app.opf.GeolocationOpfData;
import gcp.GcpPoint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * CrossProcessLocks can be used to synchronize code among different processes. The synchronization
 * is enforced using file locks.
 *
 * The two fields hold either a file channel and its lock, or an OPF holder and a GCP point
 * for the builder methods.
 */
public class CrossProcessLock {

    private static final String TAG = "CrossProcessLock";

    /**
     * Either the FileChannel from acquire or a CollectionOpfHolder; the builder methods cast it to
     * the holder and release2 casts it to FileChannel, so each instance must be used only in the
     * role it was built for.
     */
    public Object channel;
    /**
     * Either the FileLock held on the channel or the GcpPoint read by the builder methods.
     */
    public Object lock;

    public CrossProcessLock(Object channel, Object lock) {
        this.channel = channel;
        this.lock = lock;
    }

    /**
     * create the lock file and lock the file in an exclusive mode
     * FileLocks are released if the corresponding JVM is shut down or no longer has the channel
     */
    public static CrossProcessLock acquire(Context context, String lockfile) {
        //noinspection resource
        FileLock lock = null;
        FileChannel channel = null;
        try {
            // The app's files directory is shared by all processes of the app, so the same
            // lockfile name refers to one file for each of them.
            File file = new File(context.getFilesDir(), lockfile);

            // Mode rw creates the file when it does not exist, so no separate creation step is
            // needed.
            channel = new RandomAccessFile(file, "rw").getChannel();

// NOTE:
// method blocks until the lock on the file is acquired
            lock = channel.lock();

            // The channel has to stay open while the lock is held, because closing it releases the
            // lock, so both are kept in the returned instance.
            return new CrossProcessLock(channel, lock);
        } catch (IOException | Error | OverlappingFileLockException exception) {
            // OverlappingFileLockException is thrown when this JVM already holds a lock on the
            // file, e.g. a second acquire in the same process before release2; every caught
            // failure yields null instead of a lock, so callers must check for null.
            Log.e(TAG, "encountered error while creating and acquiring the lock, ignoring", exception);

            // Whatever was obtained before the failure is undone, lock first and then channel;
            // errors there are swallowed so that null is still returned.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }

            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }

            return null;
        }
    }

    /**
     * A few helper methods to build the sub-data structures
     */

    public CrsDefinitionOpfData buildProjectInfo() {
        // Only valid on a builder instance, where channel is a CollectionOpfHolder and lock a
        // GcpPoint.
        CrsOpfData crsOpfData = new CrsOpfData(EpsgCodes.toFullString(((CollectionOpfHolder) channel).collection));

        CollectionOpfHolder collection = (CollectionOpfHolder) channel;
        GcpPoint gcpPoint = (GcpPoint) lock;
        AssetManager assets = collection.assetManager;
        GcpCollection settings = collection.collection;
        // A missing vertical code becomes -1 for the lookup, the same value the vertical details
        // below treat as having no code.
        int verticalCode = settings.verticalOutputCrsCode != null ? settings.verticalOutputCrsCode : -1;
        int horizontalCode = settings.horizontalOutputCrsCode;

        // the horizontal system is looked up as projected first, then as geographic
        EpsgCoordinateReferenceSystem[] projectedResult = new EpsgCoordinateReferenceSystem[1];
        projectedResult[0] = null;
        // The matcher is handed the one-element array while loadCrs runs over the projected
        // entries, and the slot is read back afterwards.
        CrsCodeArrayMatcher projectedMatcher = new CrsCodeArrayMatcher(horizontalCode, projectedResult);
        CrsLoader.ErrorHandler options = ThreadJsonAdapter.alwaysRetry;
        CrsLoader.loadCrs(assets, CrsLoader.CrsType.PROJECTED_CRS, projectedMatcher, options);
        EpsgCoordinateReferenceSystem horizontalCrs = projectedResult[0];
        // A code that matches no projected system is retried as geographic. It can still end up
        // null, and null is then passed to LocationCrs.
        if (horizontalCrs == null) {
            EpsgCoordinateReferenceSystem[] geographicResult = {null};
            CrsLoader.loadCrs(assets, CrsLoader.CrsType.GEOGRAPHIC_CRS, new CrsCodeArrayMatcher(horizontalCode, geographicResult), options);
            horizontalCrs = geographicResult[0];
        }
        EpsgCoordinateReferenceSystem[] verticalResult = {null};
        CrsLoader.loadCrs(assets, CrsLoader.CrsType.VERTICAL_CRS, new CrsCodeArrayMatcher(verticalCode, verticalResult), options);
        EpsgCoordinateReferenceSystem verticalCrs = verticalResult[0];

        LocationCrs axes = new LocationCrs(collection.collection.outputCrs, gcpPoint.source,
                gcpPoint.coordinates != null, horizontalCrs, verticalCrs);
        CoordinateAxes defaultAxisNames = new CoordinateAxes();
        String[] labels;
        // Labels come from the LocationCrs; if any of the three resource ids is not found, all
        // three fall back to East, North and orthometric height.
        try {
            labels = new String[] {
                    collection.resources.getString(axes.getFirstAxisLabel()),
                    collection.resources.getString(axes.getSecondAxisLabel()),
                    collection.resources.getString(axes.getThirdAxisLabel())
            };
        } catch (Resources.NotFoundException exception) {
            labels = new String[] {
                    collection.resources.getString(defaultAxisNames.labelResId(AxisLabel.EAST)),
                    collection.resources.getString(defaultAxisNames.labelResId(AxisLabel.NORTH)),
                    collection.resources.getString(defaultAxisNames.labelResId(AxisLabel.ORTHOMETRIC_HEIGHT))
            };
        }

        // The type is Geographic only when the horizontal unit is DEGREE, otherwise Projected;
        // both horizontal axes carry that unit's enum name.
        CrsDetailsOpfData horizontalCrsDetails = new CrsDetailsOpfData(
                collection.collection.horizontalOutputCrsName,
                "EPSG",
                collection.collection.horizontalOutputCrsCode,
                collection.collection.horizontalUnit == AxisUnit.DEGREE ? "Geographic"
                                                                     : "Projected",
                new AxesOpfData[] {
                        new AxesOpfData(labels[0], collection.collection.horizontalUnit.name()),
                        new AxesOpfData(labels[1], collection.collection.horizontalUnit.name())
                }
        );

        // Authority, code and type are filled only for a real vertical code: null or -1 give null
        // for all three while the name and the single height axis from labels[2] are still set,
        // and a code of 5703 gives EPSG, 5703 and Vertical.
        CrsDetailsOpfData verticalCrsDetails = new CrsDetailsOpfData(
                collection.collection.verticalOutputCrsName,
                collection.collection.verticalOutputCrsCode != null && collection.collection.verticalOutputCrsCode != -1 ? "EPSG" : null,
                collection.collection.verticalOutputCrsCode != null && collection.collection.verticalOutputCrsCode != -1 ? collection.collection.verticalOutputCrsCode : null,
                collection.collection.verticalOutputCrsCode != null && collection.collection.verticalOutputCrsCode != -1
                        ? "Vertical"
                        : null,
                new AxesOpfData[] {
                        new AxesOpfData(labels[2], collection.collection.verticalUnit.name())
                }
        );

        return new CrsDefinitionOpfData(
                crsOpfData,
                collection.collection.geoid,
                collection.collection.geoidHeight,
                horizontalCrsDetails,
                verticalCrsDetails
        );
    }

    /**
     * Needs the same builder pair as buildProjectInfo and does no CRS lookup; it packs the CRS
     * string, the geoid data, the point's coordinates and its point array into one geolocation
     * record.
     */
    public GeolocationOpfData buildCoordinates() {
        CollectionOpfHolder collection = (CollectionOpfHolder) channel;
        GcpPoint gcpPoint = (GcpPoint) lock;
        CrsOpfData crsOpfData = new CrsOpfData(EpsgCodes.toFullString(collection.collection));

        return new GeolocationOpfData(
                crsOpfData,
                collection.collection.geoid,
                collection.collection.geoidHeight,
                gcpPoint.coordinates,
                EpsgCodes.toPointArray(gcpPoint)
        );
    }

    /**
     * Release the lock and close the file
     */
    public void release2() {
        // Only for an instance returned by acquire, since the casts fail on a builder pair; errors
        // are logged and not rethrown.
        try {
            ((FileLock) lock).release();
            ((FileChannel) channel).close();
        } catch (IOException exception) {
            Log.e(TAG, "encountered error while releasing, ignoring", exception);
        }
    }

}
