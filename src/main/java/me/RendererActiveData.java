/*
 * Bundles mutable session state into one object with public fields: frame poses, location and RTK
 * tracking objects, Android service and receiver handles, capture and blur counters, log and CSV
 * writers, and status flags that are compared from one frame to the next. The constructor runs
 * four reference arguments through Preconditions2.checkNotNull before assigning fields; afterwards
 * callers read and write the fields directly, and setSessionState is the one setter, repeating the
 * sessionState check. equals, hashCode and toString cover every field in the same order, so a
 * field added to the class must be added to all three. Because the fields are mutable, the hash of
 * an instance changes as its state changes.
 */
package me;

import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.location.Location;

import hashing.HashMath;

import com.gardelio.location.LocationRecorder;
import com.gardelio.location.LocationService;
import com.gardelio.location.LocationSources;

import hashing.HashMath;

import app.common.ElapsedTimer;
import app.crs.CsvLog;
import app.ar.ArFrameController;
import app.gnss2.ExtendedNmeaMessage;
import app.gnss2.NmeaCsvLogger;
import app.gnss2.RtkLocation;
import app.gnss2.TrackSession;

import camera.takephoto.CaptureTrigger;

import midedex.log.LogFile;
import midedex.log.SessionLog;

import app.ar.ArSession;

import app.tracking.ArFrameState;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import json.time.FrameTimeReference;

import calrorex.CalroRexHelper;
import calrorex.TagObservationWriter;

import checks.Preconditions2;

public final class RendererActiveData {

    /**
     * With lastCameraPose, a nullable ArFrameState; hashCode folds a null pose to 0 and equals
     * compares poses through Preconditions2.equal.
     */
    public ArFrameState currentPose;
    public File sessionRootDirectory;
    /**
     * Compared with Double.compare and folded into the hash through HashMath.combine, the only
     * double handled that way.
     */
    public double distanceTravelled;
    /**
     * Booleans here compare with != and add 1 or 0 to the hash.
     */
    public boolean bound;
    public long previousFrameTimestamp;
    public LocationRecorder locationTracker;
    public Location firstGpsLocation;
    public boolean wasVidocConnectedOnPreviousFrame;
    public ArFrameState cameraPoseForFirstGpsLocation;
    public boolean hasSetTextureNames;
    /**
     * Plain int, compared by value in equals and folded into the hash through HashMath.combine.
     */
    public int trackingLostCount;
    public ElapsedTimer fpsCounter;
    /**
     * Kept non-null by the constructor check; equals compares it by reference with != and hashCode
     * calls its hashCode without a guard.
     */
    public ArSession.TriState isDepthSupported;
    public float averageBlurryValue;
    /**
     * AtomicInteger does not override equals or hashCode, so this holder is hashed by identity;
     * its count can change without changing the hash of this object.
     */
    public AtomicInteger blurAboveThresholdCount;
    public CaptureTrigger captureTrigger;
    public LocationService locationService;
    public LogFile catchLogFrames;
    /**
     * AtomicBoolean also keeps Object's identity hashCode, so flipping this flag leaves hashCode
     * unchanged.
     */
    public AtomicBoolean isSavingImage;
    public Date projectDateCreated;
    /**
     * Kept non-null by the constructor and setSessionState; equals compares it by reference, and
     * its hash seeds hashCode.
     */
    public ArFrameController.SessionState sessionState;
    public ExtendedNmeaMessage nmeaMessage;
    /**
     * Non-null from the constructor check and compared by reference in equals, like arType.
     */
    public LocationSources.RtkStatus viDocStatusOnPreviousFrame;
    public boolean isViDocFailureIsShown;
    public boolean checkVpsAvailability;
    /**
     * Shared counter; like blurAboveThresholdCount it is hashed by identity, not by its current
     * count.
     */
    public AtomicInteger capturedImagesCount;
    /**
     * Plain int counter, unlike the AtomicInteger capturedImagesCount; compared by value and
     * folded through HashMath.combine.
     */
    public int captureCount;
    public boolean isRtkFixLost;
    public SessionLog catchLog;
    public RtkLocation rtkLocation;
    public boolean isRtkConnectionLost;
    public TrackSession vidocLocationTracker;
    public ArSession.ArType arType;
    /**
     * serviceConnection and receiver are Android handles compared through Preconditions2.equal and
     * hashed by their own hashCode, adding 0 when null.
     */
    public ServiceConnection serviceConnection;
    public BroadcastReceiver receiver;
    public boolean registered;
    /**
     * ArrayList equality and hash depend on the elements, so adding an accuracy changes hashCode;
     * an instance stored in a hash set must be removed before the list is modified and re-added
     * afterwards.
     */
    public ArrayList<Float> accuraciesArrayList;
    public CsvLog xyzPositionsCsvWriter;
    public NmeaCsvLogger nmeaWriter;
    public TagObservationWriter tagMarker;
    public ArFrameState lastCameraPose;
    public boolean isAborted;
    public boolean photoTakenSkipped;
    public CalroRexHelper tagDetection;
    public FrameTimeReference frameTimeUtil;

    /**
     * Takes one argument per field, listed in the same order that equals, hashCode and toString
     * visit the fields. Fields share the references passed in, so a counter, list or writer given
     * here is the same object the caller holds, and updates through either side are seen by both.
     */
    public RendererActiveData(ArFrameController.SessionState sessionState, LocationRecorder locationTracker, TrackSession vidocLocationTracker,
                              AtomicInteger capturedImagesCount, AtomicInteger blurAboveThresholdCount,
                              CaptureTrigger captureTrigger, ElapsedTimer fpsCounter,
                              CsvLog xyzPositionsCsvWriter,
                              ArFrameState cameraPoseForFirstGpsLocation,
                              ArSession.TriState isDepthSupported,
                              boolean hasSetTextureNames,
                              FrameTimeReference frameTimeUtil,
                              NmeaCsvLogger nmeaWriter,
                              Location firstGpsLocation,
                              boolean checkVpsAvailability,
                              LocationService locationService,
                              boolean bound,
                              boolean registered,
                              ServiceConnection serviceConnection,
                              BroadcastReceiver receiver,
                              long previousFrameTimestamp,
                              Date projectDateCreated,
                              File sessionRootDirectory,
                              int captureCount,
                              ArFrameState lastCameraPose,
                              ArFrameState currentPose,
                              double distanceTravelled,
                              SessionLog catchLog,
                              LogFile catchLogFrames,
                              boolean isAborted,
                              boolean photoTakenSkipped,
                              ArrayList<Float> accuraciesArrayList,
                              float averageBlurryValue,
                              AtomicBoolean isSavingImage,
                              RtkLocation rtkLocation,
                              ExtendedNmeaMessage nmeaMessage,
                              boolean wasVidocConnectedOnPreviousFrame,
                              LocationSources.RtkStatus viDocStatusOnPreviousFrame,
                              boolean isRtkConnectionLost,
                              boolean isRtkFixLost,
                              boolean isViDocFailureIsShown,
                              ArSession.ArType arType,
                              int trackingLostCount,
                              CalroRexHelper tagDetection,
                              TagObservationWriter tagMarker) {
        // Only these four arguments are checked; equals compares each of them with != and hashCode
        // calls hashCode on each of them.
        Preconditions2.checkNotNull(sessionState, "sessionState");
        Preconditions2.checkNotNull(isDepthSupported, "isDepthSupported");
        Preconditions2.checkNotNull(viDocStatusOnPreviousFrame, "viDocStatusOnPreviousFrame");
        Preconditions2.checkNotNull(arType, "arType");

        this.sessionState = sessionState;
        this.locationTracker = locationTracker;
        this.vidocLocationTracker = vidocLocationTracker;
        this.capturedImagesCount = capturedImagesCount;
        this.blurAboveThresholdCount = blurAboveThresholdCount;
        this.captureTrigger = captureTrigger;
        this.fpsCounter = fpsCounter;
        this.xyzPositionsCsvWriter = xyzPositionsCsvWriter;
        this.cameraPoseForFirstGpsLocation = cameraPoseForFirstGpsLocation;
        this.isDepthSupported = isDepthSupported;
        this.hasSetTextureNames = hasSetTextureNames;
        this.frameTimeUtil = frameTimeUtil;
        this.nmeaWriter = nmeaWriter;
        this.firstGpsLocation = firstGpsLocation;
        this.checkVpsAvailability = checkVpsAvailability;
        this.locationService = locationService;
        this.bound = bound;
        this.registered = registered;
        this.serviceConnection = serviceConnection;
        this.receiver = receiver;
        this.previousFrameTimestamp = previousFrameTimestamp;
        this.projectDateCreated = projectDateCreated;
        this.sessionRootDirectory = sessionRootDirectory;
        this.captureCount = captureCount;
        this.lastCameraPose = lastCameraPose;
        this.currentPose = currentPose;
        this.distanceTravelled = distanceTravelled;
        this.catchLog = catchLog;
        this.catchLogFrames = catchLogFrames;
        this.isAborted = isAborted;
        this.photoTakenSkipped = photoTakenSkipped;
        this.accuraciesArrayList = accuraciesArrayList;
        this.averageBlurryValue = averageBlurryValue;
        this.isSavingImage = isSavingImage;
        this.rtkLocation = null;
        this.nmeaMessage = null;
        this.wasVidocConnectedOnPreviousFrame = wasVidocConnectedOnPreviousFrame;
        this.viDocStatusOnPreviousFrame = viDocStatusOnPreviousFrame;
        this.isRtkConnectionLost = isRtkConnectionLost;
        this.isRtkFixLost = isRtkFixLost;
        this.isViDocFailureIsShown = isViDocFailureIsShown;
        this.arType = arType;
        this.trackingLostCount = trackingLostCount;
        this.tagDetection = tagDetection;
        this.tagMarker = tagMarker;
    }


    /**
     * Walks the fields in constructor order and returns false at the first one that differs. Ints,
     * longs and booleans use !=, the double and float use Double.compare and Float.compare, the
     * four constructor-checked references use != by reference, and every other reference goes
     * through Preconditions2.equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RendererActiveData)) {
            return false;
        } else {
            RendererActiveData that = (RendererActiveData) other;
            if (this.sessionState != that.sessionState) {
                return false;
            } else if (!Preconditions2.equal(this.locationTracker, that.locationTracker)) {
                return false;
            } else if (!Preconditions2.equal(this.vidocLocationTracker, that.vidocLocationTracker)) {
                return false;
            } else if (!Preconditions2.equal(this.capturedImagesCount, that.capturedImagesCount)) {
                return false;
            } else if (!Preconditions2.equal(this.blurAboveThresholdCount, that.blurAboveThresholdCount)) {
                return false;
            } else if (!Preconditions2.equal(this.captureTrigger, that.captureTrigger)) {
                return false;
            } else if (!Preconditions2.equal(this.fpsCounter, that.fpsCounter)) {
                return false;
            } else if (!Preconditions2.equal(this.xyzPositionsCsvWriter, that.xyzPositionsCsvWriter)) {
                return false;
            } else if (!Preconditions2.equal(this.cameraPoseForFirstGpsLocation, that.cameraPoseForFirstGpsLocation)) {
                return false;
            } else if (this.isDepthSupported != that.isDepthSupported) {
                return false;
            } else if (this.hasSetTextureNames != that.hasSetTextureNames) {
                return false;
            } else if (!Preconditions2.equal(this.frameTimeUtil, that.frameTimeUtil)) {
                return false;
            } else if (!Preconditions2.equal(this.nmeaWriter, that.nmeaWriter)) {
                return false;
            } else if (!Preconditions2.equal(this.firstGpsLocation, that.firstGpsLocation)) {
                return false;
            } else if (this.checkVpsAvailability != that.checkVpsAvailability) {
                return false;
            } else if (!Preconditions2.equal(this.locationService, that.locationService)) {
                return false;
            } else if (this.bound != that.bound) {
                return false;
            } else if (this.registered != that.registered) {
                return false;
            } else if (!Preconditions2.equal(this.serviceConnection, that.serviceConnection)) {
                return false;
            } else if (!Preconditions2.equal(this.receiver, that.receiver)) {
                return false;
            } else if (this.previousFrameTimestamp != that.previousFrameTimestamp) {
                return false;
            } else if (!Preconditions2.equal(this.projectDateCreated, that.projectDateCreated)) {
                return false;
            } else if (!Preconditions2.equal(this.sessionRootDirectory, that.sessionRootDirectory)) {
                return false;
            } else if (this.captureCount != that.captureCount) {
                return false;
            } else if (!Preconditions2.equal(this.lastCameraPose, that.lastCameraPose)) {
                return false;
            } else if (!Preconditions2.equal(this.currentPose, that.currentPose)) {
                return false;
            } else if (Double.compare(this.distanceTravelled, that.distanceTravelled) != 0) {
                return false;
            } else if (!Preconditions2.equal(this.catchLog, that.catchLog)) {
                return false;
            } else if (!Preconditions2.equal(this.catchLogFrames, that.catchLogFrames)) {
                return false;
            } else if (this.isAborted != that.isAborted) {
                return false;
            } else if (this.photoTakenSkipped != that.photoTakenSkipped) {
                return false;
            } else if (!Preconditions2.equal(this.accuraciesArrayList, that.accuraciesArrayList)) {
                return false;
            } else if (Float.compare(this.averageBlurryValue, that.averageBlurryValue) != 0) {
                return false;
            } else if (!Preconditions2.equal(this.isSavingImage, that.isSavingImage)) {
                return false;
            } else if (!Preconditions2.equal(this.rtkLocation, that.rtkLocation)) {
                return false;
            } else if (!Preconditions2.equal(this.nmeaMessage, that.nmeaMessage)) {
                return false;
            } else if (this.wasVidocConnectedOnPreviousFrame != that.wasVidocConnectedOnPreviousFrame) {
                return false;
            } else if (this.viDocStatusOnPreviousFrame != that.viDocStatusOnPreviousFrame) {
                return false;
            } else if (this.isRtkConnectionLost != that.isRtkConnectionLost) {
                return false;
            } else if (this.isRtkFixLost != that.isRtkFixLost) {
                return false;
            } else if (this.isViDocFailureIsShown != that.isViDocFailureIsShown) {
                return false;
            } else if (this.arType != that.arType) {
                return false;
            } else if (this.trackingLostCount != that.trackingLostCount) {
                return false;
            } else if (!Preconditions2.equal(this.tagDetection, that.tagDetection)) {
                return false;
            } else {
                return Preconditions2.equal(this.tagMarker, that.tagMarker);
            }
        }
    }

    /**
     * Builds the hash with result = (fieldHash + result) * 31 for each field in equals order, then
     * adds the last field without multiplying. Example: if sessionState hashes to 2 and
     * locationTracker to 5, the first two steps give 2 * 31 = 62 and (5 + 62) * 31 = 2077.
     * Products overflow and wrap as normal int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = this.sessionState.hashCode() * 31;
        result = (this.locationTracker.hashCode() + result) * 31;
        result = (this.vidocLocationTracker.hashCode() + result) * 31;
        // AtomicInteger keeps Object's identity hash, so two holders with equal counts hash
        // differently and incrementing the count leaves this step unchanged.
        result = (this.capturedImagesCount.hashCode() + result) * 31;
        result = (this.blurAboveThresholdCount.hashCode() + result) * 31;
        result = (this.captureTrigger.hashCode() + result) * 31;
        result = (this.fpsCounter.hashCode() + result) * 31;
        CsvLog csvWriter = this.xyzPositionsCsvWriter;
        // A null writer adds 0, so the step reduces to result * 31; the same holds for each
        // locally guarded field below.
        result = (result + (csvWriter == null ? 0 : csvWriter.hashCode())) * 31;
        ArFrameState firstPose = this.cameraPoseForFirstGpsLocation;
        result = (result + (firstPose == null ? 0 : firstPose.hashCode())) * 31;
        result = (this.isDepthSupported.hashCode() + result) * 31;
        // Booleans add 1 or 0 rather than Boolean.hashCode's 1231 or 1237.
        result = (result + (this.hasSetTextureNames ? 1 : 0)) * 31;
        FrameTimeReference timeUtil = this.frameTimeUtil;
        result = (result + (timeUtil == null ? 0 : timeUtil.hashCode())) * 31;
        NmeaCsvLogger nmeaLogger = this.nmeaWriter;
        result = (result + (nmeaLogger == null ? 0 : nmeaLogger.hashCode())) * 31;
        Location gpsLocation = this.firstGpsLocation;
        result = (result + (gpsLocation == null ? 0 : gpsLocation.hashCode())) * 31;
        result = (result + (this.checkVpsAvailability ? 1 : 0)) * 31;
        LocationService service = this.locationService;
        result = (result + (service == null ? 0 : service.hashCode())) * 31;
        result = (result + (this.bound ? 1 : 0)) * 31;
        result = (result + (this.registered ? 1 : 0)) * 31;
        ServiceConnection connection = this.serviceConnection;
        result = (result + (connection == null ? 0 : connection.hashCode())) * 31;
        BroadcastReceiver broadcastReceiver = this.receiver;
        result = (result + (broadcastReceiver == null ? 0 : broadcastReceiver.hashCode())) * 31;
        // Long.hashCode XORs the upper and lower 32 bits: a timestamp of 2^32 + 5 gives 1 ^ 5 = 4.
        result = (Long.hashCode(this.previousFrameTimestamp) + result) * 31;
        Date dateCreated = this.projectDateCreated;
        result = (result + (dateCreated == null ? 0 : dateCreated.hashCode())) * 31;
        File rootDirectory = this.sessionRootDirectory;
        result = (result + (rootDirectory == null ? 0 : rootDirectory.hashCode())) * 31;
        result = HashMath.combine(this.captureCount, result, 31);
        ArFrameState lastPose = this.lastCameraPose;
        result = (result + (lastPose == null ? 0 : lastPose.hashCode())) * 31;
        ArFrameState pose = this.currentPose;
        result = (result + (pose == null ? 0 : pose.hashCode())) * 31;
        result = HashMath.combine(this.distanceTravelled, result, 31);
        SessionLog log = this.catchLog;
        result = (result + (log == null ? 0 : log.hashCode())) * 31;
        LogFile logFrames = this.catchLogFrames;
        result = (result + (logFrames == null ? 0 : logFrames.hashCode())) * 31;
        result = (result + (this.isAborted ? 1 : 0)) * 31;
        result = (result + (this.photoTakenSkipped ? 1 : 0)) * 31;
        result = (this.accuraciesArrayList.hashCode() + result) * 31;
        // Float.hashCode uses the float's bit pattern, so 0.0f and -0.0f hash differently,
        // consistent with Float.compare in equals.
        result = (Float.hashCode(this.averageBlurryValue) + result) * 31;
        result = (this.isSavingImage.hashCode() + result) * 31;
        RtkLocation rtk = this.rtkLocation;
        result = (result + (rtk == null ? 0 : rtk.hashCode())) * 31;
        ExtendedNmeaMessage message = this.nmeaMessage;
        result = (result + (message != null ? message.hashCode() : 0)) * 31;
        result = (result + (this.wasVidocConnectedOnPreviousFrame ? 1 : 0)) * 31;
        // Non-null by the constructor check, so this and arType are hashed without a guard.
        result = (this.viDocStatusOnPreviousFrame.hashCode() + result) * 31;
        result = (result + (this.isRtkConnectionLost ? 1 : 0)) * 31;
        result = (result + (this.isRtkFixLost ? 1 : 0)) * 31;
        result = (result + (this.isViDocFailureIsShown ? 1 : 0)) * 31;
        result = (this.arType.hashCode() + result) * 31;
        result = HashMath.combine(this.trackingLostCount, result, 31);
        result = (this.tagDetection.hashCode() + result) * 31;
        // The final field is added without the trailing multiply, so the result ends on
        // tagMarker's own hash.
        return this.tagMarker.hashCode() + result;
    }

    /**
     * Lists every field as name=value in equals order. StringBuilder writes null references as the
     * text null, AtomicInteger and AtomicBoolean print their current value, and the accuracy list
     * prints all its elements, so the string grows with that list and each atomic is read at a
     * separate moment.
     */
    @Override
    public String toString() {
        return new StringBuilder("RendererActiveData(sessionState=")
                .append(this.sessionState)
                .append(", locationTracker=")
                .append(this.locationTracker)
                .append(", vidocLocationTracker=")
                .append(this.vidocLocationTracker)
                .append(", capturedImagesCount=")
                .append(this.capturedImagesCount)
                .append(", blurAboveThresholdCount=")
                .append(this.blurAboveThresholdCount)
                .append(", captureTrigger=")
                .append(this.captureTrigger)
                .append(", fpsCounter=")
                .append(this.fpsCounter)
                .append(", xyzPositionsCsvWriter=")
                .append(this.xyzPositionsCsvWriter)
                .append(", cameraPoseForFirstGpsLocation=")
                .append(this.cameraPoseForFirstGpsLocation)
                .append(", isDepthSupported=")
                .append(this.isDepthSupported)
                .append(", hasSetTextureNames=")
                .append(this.hasSetTextureNames)
                .append(", frameTimeUtil=")
                .append(this.frameTimeUtil)
                .append(", nmeaWriter=")
                .append(this.nmeaWriter)
                .append(", firstGpsLocation=")
                .append(this.firstGpsLocation)
                .append(", checkVpsAvailability=")
                .append(this.checkVpsAvailability)
                .append(", locationService=")
                .append(this.locationService)
                .append(", bound=")
                .append(this.bound)
                .append(", registered=")
                .append(this.registered)
                .append(", serviceConnection=")
                .append(this.serviceConnection)
                .append(", receiver=")
                .append(this.receiver)
                .append(", previousFrameTimestamp=")
                .append(this.previousFrameTimestamp)
                .append(", projectDateCreated=")
                .append(this.projectDateCreated)
                .append(", sessionRootDirectory=")
                .append(this.sessionRootDirectory)
                .append(", captureCount=")
                .append(this.captureCount)
                .append(", lastCameraPose=")
                .append(this.lastCameraPose)
                .append(", currentPose=")
                .append(this.currentPose)
                .append(", distanceTravelled=")
                .append(this.distanceTravelled)
                .append(", catchLog=")
                .append(this.catchLog)
                .append(", catchLogFrames=")
                .append(this.catchLogFrames)
                .append(", isAborted=")
                .append(this.isAborted)
                .append(", photoTakenSkipped=")
                .append(this.photoTakenSkipped)
                .append(", accuraciesArrayList=")
                .append(this.accuraciesArrayList)
                .append(", averageBlurryValue=")
                .append(this.averageBlurryValue)
                .append(", isSavingImage=")
                .append(this.isSavingImage)
                .append(", rtkLocation=")
                .append(this.rtkLocation)
                .append(", nmeaMessage=")
                .append(this.nmeaMessage)
                .append(", wasVidocConnectedOnPreviousFrame=")
                .append(this.wasVidocConnectedOnPreviousFrame)
                .append(", viDocStatusOnPreviousFrame=")
                .append(this.viDocStatusOnPreviousFrame)
                .append(", isRtkConnectionLost=")
                .append(this.isRtkConnectionLost)
                .append(", isRtkFixLost=")
                .append(this.isRtkFixLost)
                .append(", isViDocFailureIsShown=")
                .append(this.isViDocFailureIsShown)
                .append(", arType=")
                .append(this.arType)
                .append(", trackingLostCount=")
                .append(this.trackingLostCount)
                .append(", tagDetection=")
                .append(this.tagDetection)
                .append(", tagMarker=")
                .append(this.tagMarker)
                .append(')')
                .toString();
    }

    /**
     * Runs the new state through the same Preconditions2.checkNotNull call the constructor uses
     * before assigning; it is the only setter, and every other field is public and can be assigned
     * directly.
     */
    public final void setSessionState(final ArFrameController.SessionState sessionState) {
        Preconditions2.checkNotNull(sessionState, "<set-?>");
        this.sessionState = sessionState;
    }
}
