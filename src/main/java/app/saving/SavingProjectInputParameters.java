/*
 * Carries everything a project-saving run takes as input: project name and dates, point cloud,
 * session log, image info, location trackers and GPS source, capture thresholds and counts, and
 * accuracy data. The constructor rejects null for ten reference arguments, while pointCloudNode
 * and tagMarkHelper may be null. equals, hashCode and toString use the same field-by-field value
 * pattern as MideDexParameters, and two fields stay mutable after construction.
 */
package app.saving;

import hashing.HashMath;

import app.gnss2.TrackSession;

import app.renderer.PointCloudNode;

import calrorex.TagObservationWriter;

import com.gardelio.location.LocationRecorder;

import com.gardelio.location.LocationSources;

import midedex.log.SessionLog;

import hashing.StringHash;

import me.NamedLink;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import hashing.HashMath;

import checks.Preconditions2;

public final class SavingProjectInputParameters {
    public final String projectName;
    public final boolean isDepthSupported;
    public final PointCloudNode pointCloudNode;
    public final SessionLog catchLog;
    public final ArrayList<NamedLink> updatedImageInfo;
    public final LocationRecorder locationTracker;
    public final LocationSources.PositionSource gpsType;
    public final File sessionRootDirectory;
    public final String creationDateAsString;
    public final Date projectDateCreated;
    /**
     * distanceThreshold and angleThreshold are stored unchecked; no range is enforced here, so
     * zero or negative values pass through.
     */
    public final float distanceThreshold;
    public final int angleThreshold;
    /**
     * distanceTravelled is compared with Double.compare in equals, which treats NaN as equal to
     * itself and 0.0 as different from -0.0, unlike ==.
     */
    public final double distanceTravelled;
    public final TrackSession vidocLocationTracker;
    public final int captureCountAfterPause;
    public final int imagesCount;
    /**
     * Held by reference and not copied, so adding accuracies to the caller's list later changes
     * this object's equals and hashCode results.
     */
    public final ArrayList<Float> accuraciesArrayList;
    /**
     * optimalAccuracyPercentage and tagMarkHelper are not final and can be reassigned after
     * construction; both feed equals and hashCode, so changing them while the object sits in a
     * hash-based collection leaves it filed under its old hash.
     */
    public int optimalAccuracyPercentage;
    public TagObservationWriter tagMarkHelper;

    /**
     * Checks the ten required references in this order and throws on the first null before
     * assigning anything; primitives and the two nullable references are taken as given.
     */
    public SavingProjectInputParameters(String projectName, boolean isDepthSupported, PointCloudNode pointCloudNode, SessionLog catchLog, ArrayList<NamedLink> updatedImageInfo, LocationRecorder locationTracker, LocationSources.PositionSource gpsType, File sessionRootDirectory, String creationDateAsString, Date projectDateCreated, float distanceThreshold, int angleThreshold, double distanceTravelled, TrackSession vidocLocationTracker, int captureCountAfterPause, int imagesCount, ArrayList<Float> accuraciesArrayList, int optimalAccuracyPercentage, TagObservationWriter tagMarkHelper) {
        Preconditions2.checkNotNull(projectName, "projectName");
        Preconditions2.checkNotNull(catchLog, "catchLog");
        Preconditions2.checkNotNull(updatedImageInfo, "updatedImageInfo");
        Preconditions2.checkNotNull(locationTracker, "locationTracker");
        Preconditions2.checkNotNull(gpsType, "gpsType");
        Preconditions2.checkNotNull(sessionRootDirectory, "sessionRootDirectory");
        Preconditions2.checkNotNull(creationDateAsString, "creationDateAsString");
        Preconditions2.checkNotNull(projectDateCreated, "projectDateCreated");
        Preconditions2.checkNotNull(vidocLocationTracker, "vidocLocationTracker");
        Preconditions2.checkNotNull(accuraciesArrayList, "accuraciesArrayList");
        this.projectName = projectName;
        this.isDepthSupported = isDepthSupported;
        this.pointCloudNode = pointCloudNode;
        this.catchLog = catchLog;
        this.updatedImageInfo = updatedImageInfo;
        this.locationTracker = locationTracker;
        this.gpsType = gpsType;
        this.sessionRootDirectory = sessionRootDirectory;
        this.creationDateAsString = creationDateAsString;
        this.projectDateCreated = projectDateCreated;
        this.distanceThreshold = distanceThreshold;
        this.angleThreshold = angleThreshold;
        this.distanceTravelled = distanceTravelled;
        this.vidocLocationTracker = vidocLocationTracker;
        this.captureCountAfterPause = captureCountAfterPause;
        this.imagesCount = imagesCount;
        this.accuraciesArrayList = accuraciesArrayList;
        this.optimalAccuracyPercentage = optimalAccuracyPercentage;
        this.tagMarkHelper = tagMarkHelper;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false without a separate check.
        if (!(obj instanceof SavingProjectInputParameters)) {
            return false;
        }
        SavingProjectInputParameters savingProjectInputParameters = (SavingProjectInputParameters) obj;
        if (!Preconditions2.areEqual(this.projectName, savingProjectInputParameters.projectName)) {
            return false;
        }
        if (this.isDepthSupported != savingProjectInputParameters.isDepthSupported) {
            return false;
        }
        if (!Preconditions2.areEqual(this.pointCloudNode, savingProjectInputParameters.pointCloudNode)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.catchLog, savingProjectInputParameters.catchLog)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.updatedImageInfo, savingProjectInputParameters.updatedImageInfo)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.locationTracker, savingProjectInputParameters.locationTracker)) {
            return false;
        }
        // gpsType is compared by reference with !=, so only the identical instance matches.
        if (this.gpsType != savingProjectInputParameters.gpsType) {
            return false;
        }
        if (!Preconditions2.areEqual(this.sessionRootDirectory, savingProjectInputParameters.sessionRootDirectory)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.creationDateAsString, savingProjectInputParameters.creationDateAsString)) {
            return false;
        }
        if (!Preconditions2.areEqual(this.projectDateCreated, savingProjectInputParameters.projectDateCreated)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(this.distanceThreshold, savingProjectInputParameters.distanceThreshold) != 0) {
            return false;
        }
        if (this.angleThreshold != savingProjectInputParameters.angleThreshold) {
            return false;
        }
        if (Double.compare(this.distanceTravelled, savingProjectInputParameters.distanceTravelled) != 0) {
            return false;
        }
        if (!Preconditions2.areEqual(this.vidocLocationTracker, savingProjectInputParameters.vidocLocationTracker)) {
            return false;
        }
        if (this.captureCountAfterPause != savingProjectInputParameters.captureCountAfterPause) {
            return false;
        }
        if (this.imagesCount != savingProjectInputParameters.imagesCount) {
            return false;
        }
        if (!Preconditions2.areEqual(this.accuraciesArrayList, savingProjectInputParameters.accuraciesArrayList)) {
            return false;
        }
        if (this.optimalAccuracyPercentage != savingProjectInputParameters.optimalAccuracyPercentage) {
            return false;
        }
        if (!Preconditions2.areEqual(this.tagMarkHelper, savingProjectInputParameters.tagMarkHelper)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Same fold as elsewhere, h = (h + fieldHash) * 31, with a null pointCloudNode
        // contributing 0; for example, a projectName hash of 3 with isDepthSupported true gives
        // hashCode2 = (93 + 1) * 31 = 2914.
        int hashCode = this.projectName.hashCode() * 31;
        int hashCode2 = (hashCode + (this.isDepthSupported ? 1 : 0)) * 31;
        PointCloudNode pointCloudNode = this.pointCloudNode;
        int hashCode3 = (hashCode2 + (pointCloudNode == null ? 0 : pointCloudNode.hashCode())) * 31;
        int hashCode4 = (this.catchLog.hashCode() + hashCode3) * 31;
        int hashCode5 = (this.updatedImageInfo.hashCode() + hashCode4) * 31;
        int hashCode6 = (this.locationTracker.hashCode() + hashCode5) * 31;
        int hashCode7 = (this.gpsType.hashCode() + hashCode6) * 31;
        int hashCode8 = (this.sessionRootDirectory.hashCode() + hashCode7) * 31;
        // Several steps from here delegate to StringHash and HashMath with multiplier 31 passed
        // in; their arithmetic is defined in those helpers, so a change there shifts every hash
        // value produced here.
        int hashCode9 = StringHash.addHash(this.creationDateAsString, hashCode8, 31);
        int hashCode10 = (this.projectDateCreated.hashCode() + hashCode9) * 31;
        // Float.hashCode hashes the float's bit pattern, which agrees with the Float.compare used
        // in equals.
        int hashCode11 = (Float.hashCode(this.distanceThreshold) + hashCode10) * 31;
        int hashCode12 = HashMath.combine(this.angleThreshold, hashCode11, 31);
        int hashCode13 = HashMath.addHash(this.distanceTravelled, hashCode12, 31);
        int hashCode14 = (this.vidocLocationTracker.hashCode() + hashCode13) * 31;
        int hashCode15 = HashMath.combine(this.captureCountAfterPause, hashCode14, 31);
        int hashCode16 = HashMath.combine(this.imagesCount, hashCode15, 31);
        int hashCode17 = (this.accuraciesArrayList.hashCode() + hashCode16) * 31;
        int hashCode18 = HashMath.combine(this.optimalAccuracyPercentage, hashCode17, 31);
        TagObservationWriter tagMarkHelper = this.tagMarkHelper;
        // tagMarkHelper is added last without a trailing multiply and contributes 0 when null.
        return hashCode18 + (tagMarkHelper != null ? tagMarkHelper.hashCode() : 0);
    }

    /**
     * Prints every field in declaration order as SavingProjectInputParameters(name=value, ...),
     * including the nullable ones, which print as null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("SavingProjectInputParameters(projectName=");
        builder.append(this.projectName);
        builder.append(", isDepthSupported=");
        builder.append(this.isDepthSupported);
        builder.append(", pointCloudNode=");
        builder.append(this.pointCloudNode);
        builder.append(", catchLog=");
        builder.append(this.catchLog);
        builder.append(", updatedImageInfo=");
        builder.append(this.updatedImageInfo);
        builder.append(", locationTracker=");
        builder.append(this.locationTracker);
        builder.append(", gpsType=");
        builder.append(this.gpsType);
        builder.append(", sessionRootDirectory=");
        builder.append(this.sessionRootDirectory);
        builder.append(", creationDateAsString=");
        builder.append(this.creationDateAsString);
        builder.append(", projectDateCreated=");
        builder.append(this.projectDateCreated);
        builder.append(", distanceThreshold=");
        builder.append(this.distanceThreshold);
        builder.append(", angleThreshold=");
        builder.append(this.angleThreshold);
        builder.append(", distanceTravelled=");
        builder.append(this.distanceTravelled);
        builder.append(", vidocLocationTracker=");
        builder.append(this.vidocLocationTracker);
        builder.append(", captureCountAfterPause=");
        builder.append(this.captureCountAfterPause);
        builder.append(", imagesCount=");
        builder.append(this.imagesCount);
        builder.append(", accuraciesArrayList=");
        builder.append(this.accuraciesArrayList);
        builder.append(", optimalAccuracyPercentage=");
        builder.append(this.optimalAccuracyPercentage);
        builder.append(", tagMarkHelper=");
        builder.append(this.tagMarkHelper);
        builder.append(')');
        return builder.toString();
    }
}
