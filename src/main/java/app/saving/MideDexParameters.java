/*
 * Groups, in final fields, what one save step needs: the session log and directory, image info,
 * geo origin, three arrays of image locations, and GPS details. The constructor requires seven
 * references to be non-null; the provider string, best location and camera pose may be null.
 * equals, hashCode and toString follow a field-by-field value pattern, with the arrays hashed and
 * printed by content through Arrays.
 */
package app.saving;

import android.location.Location;

import app.tracking.ArFrameState;

import db.MideDexLibrary;

import db.ImageLocation;

import midedex.log.SessionLog;

import me.NamedLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import checks.Preconditions2;

public final class MideDexParameters {
    public final SessionLog catchLog;
    public final File sessionRootDirectory;
    public final ArrayList<NamedLink> updatedImageInfo;
    public final MideDexLibrary.GeoOrigin.GeoOriginByValue geoOrigin;
    /**
     * The three location arrays are stored as given, not copied, so later writes to a caller's
     * array show through this object.
     */
    public final ImageLocation[] locationsGpsArCorrected;
    public final ImageLocation[] locationsGpsOffsetSampled;
    public final ImageLocation[] locationsGpsRawSampled;
    public final boolean isGps;
    /**
     * This field and the two after it are optional: the constructor leaves them unchecked, so they
     * may be null.
     */
    public final String rtkLocationProvider;
    public final Location bestDeviceGpsLocation;
    public final ArFrameState cameraPoseForBestGpsLocation;

    /**
     * Throws through Preconditions2 on the first null among the seven required arguments, checked
     * in parameter order, before any field is assigned.
     */
    public MideDexParameters(SessionLog catchLog, File sessionRootDirectory, ArrayList<NamedLink> updatedImageInfo, MideDexLibrary.GeoOrigin.GeoOriginByValue geoOrigin, ImageLocation[] locationsGpsArCorrected, ImageLocation[] locationsGpsOffsetSampled, ImageLocation[] locationsGpsRawSampled, boolean isGps, String rtkLocationProvider, Location bestDeviceGpsLocation, ArFrameState cameraPoseForBestGpsLocation) {
        Preconditions2.checkNotNull(catchLog, "catchLog");
        Preconditions2.checkNotNull(sessionRootDirectory, "sessionRootDirectory");
        Preconditions2.checkNotNull(updatedImageInfo, "updatedImageInfo");
        Preconditions2.checkNotNull(geoOrigin, "geoOrigin");
        Preconditions2.checkNotNull(locationsGpsArCorrected, "locationsGpsArCorrected");
        Preconditions2.checkNotNull(locationsGpsOffsetSampled, "locationsGpsOffsetSampled");
        Preconditions2.checkNotNull(locationsGpsRawSampled, "locationsGpsRawSampled");
        this.catchLog = catchLog;
        this.sessionRootDirectory = sessionRootDirectory;
        this.updatedImageInfo = updatedImageInfo;
        this.geoOrigin = geoOrigin;
        this.locationsGpsArCorrected = locationsGpsArCorrected;
        this.locationsGpsOffsetSampled = locationsGpsOffsetSampled;
        this.locationsGpsRawSampled = locationsGpsRawSampled;
        this.isGps = isGps;
        this.rtkLocationProvider = rtkLocationProvider;
        this.bestDeviceGpsLocation = bestDeviceGpsLocation;
        this.cameraPoseForBestGpsLocation = cameraPoseForBestGpsLocation;
    }

    /**
     * Returns true for the same reference and false for anything that is not a MideDexParameters,
     * including null since instanceof fails on null; otherwise compares fields in declaration
     * order and stops at the first difference.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MideDexParameters)) {
            return false;
        }
        MideDexParameters mideDexParameters = (MideDexParameters) obj;
        if (!Preconditions2.areEqual(this.catchLog, mideDexParameters.catchLog)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.sessionRootDirectory, mideDexParameters.sessionRootDirectory)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.updatedImageInfo, mideDexParameters.updatedImageInfo)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.geoOrigin, mideDexParameters.geoOrigin)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.locationsGpsArCorrected, mideDexParameters.locationsGpsArCorrected)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.locationsGpsOffsetSampled, mideDexParameters.locationsGpsOffsetSampled)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.locationsGpsRawSampled, mideDexParameters.locationsGpsRawSampled)) {
            return false;
        }
        // isGps is a primitive, so it is compared directly rather than through areEqual.
        if (this.isGps != mideDexParameters.isGps) {
            return false;
        }
        if (!Preconditions2.areEqual(this.rtkLocationProvider, mideDexParameters.rtkLocationProvider)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.bestDeviceGpsLocation, mideDexParameters.bestDeviceGpsLocation)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.cameraPoseForBestGpsLocation, mideDexParameters.cameraPoseForBestGpsLocation)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds fields in declaration order as h = (h + fieldHash) * 31, starting from catchLog's
        // hash times 31; for example, a catchLog hash of 2 and a directory hash of 5 give
        // hashCode2 = (5 + 62) * 31 = 2077. Overflow simply wraps in int arithmetic.
        int hashCode = this.catchLog.hashCode() * 31;
        int hashCode2 = (this.sessionRootDirectory.hashCode() + hashCode) * 31;
        int hashCode3 = (this.updatedImageInfo.hashCode() + hashCode2) * 31;
        int hashCode4 = (this.geoOrigin.hashCode() + hashCode3) * 31;
        // Arrays are hashed by element content with Arrays.hashCode, not by identity, so two
        // distinct arrays with equal elements contribute the same value.
        int hashCode5 = (Arrays.hashCode(this.locationsGpsArCorrected) + hashCode4) * 31;
        int hashCode6 = (Arrays.hashCode(this.locationsGpsOffsetSampled) + hashCode5) * 31;
        int hashCode7 = (Arrays.hashCode(this.locationsGpsRawSampled) + hashCode6) * 31;
        int hashCode8 = (hashCode7 + (this.isGps ? 1 : 0)) * 31;
        String rtkLocationProvider = this.rtkLocationProvider;
        // rtkLocationProvider, bestDeviceGpsLocation and cameraPoseForBestGpsLocation are guarded
        // for null; a null value contributes 0.
        int hashCode9 = (hashCode8 + (rtkLocationProvider == null ? 0 : rtkLocationProvider.hashCode())) * 31;
        int hashCode10 = ((this.bestDeviceGpsLocation == null ? 0 : this.bestDeviceGpsLocation.hashCode()) + hashCode9) * 31;
        // The last term is added without a trailing multiply by 31, which ends the chain.
        return (this.cameraPoseForBestGpsLocation == null ? 0 : this.cameraPoseForBestGpsLocation.hashCode()) + hashCode10;
    }

    /**
     * Builds a one-line text of the form MideDexParameters(name=value, ...); arrays are rendered
     * element by element with Arrays.toString, and null fields print as null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("MideDexParameters(catchLog=");
        builder.append(this.catchLog);
        builder.append(", sessionRootDirectory=");
        builder.append(this.sessionRootDirectory);
        builder.append(", updatedImageInfo=");
        builder.append(this.updatedImageInfo);
        builder.append(", geoOrigin=");
        builder.append(this.geoOrigin);
        builder.append(", locationsGpsArCorrected=");
        builder.append(Arrays.toString(this.locationsGpsArCorrected));
        builder.append(", locationsGpsOffsetSampled=");
        builder.append(Arrays.toString(this.locationsGpsOffsetSampled));
        builder.append(", locationsGpsRawSampled=");
        builder.append(Arrays.toString(this.locationsGpsRawSampled));
        // The label printed here is isGPS, spelled differently from the field isGps, so anything
        // that parses this text must match that label.
        builder.append(", isGPS=");
        builder.append(this.isGps);
        builder.append(", rtkLocationProvider=");
        builder.append(this.rtkLocationProvider);
        builder.append(", bestDeviceGpsLocation=");
        builder.append(this.bestDeviceGpsLocation);
        builder.append(", cameraPoseForBestGpsLocation=");
        builder.append(this.cameraPoseForBestGpsLocation);
        builder.append(')');
        return builder.toString();
    }
}
