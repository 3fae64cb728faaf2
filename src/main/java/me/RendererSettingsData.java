/*
 * Holds display and capture settings as public mutable fields: show and visibility switches for
 * cameras, mesh and feature points, a float distance threshold, int angle, overlap and density
 * values, feature flags, and two android.graphics.Color values. Construction checks only the two
 * colors with Preconditions2.checkNotNull, since every other field is a primitive. equals,
 * hashCode and toString each visit the fields in declaration order and cover all of them, so
 * adding a setting means extending all three and the constructor. Because any field can be
 * reassigned, the hash of an instance changes with its settings.
 */
package me;

import android.graphics.Color;

import hashing.HashMath;

import checks.Preconditions2;

public final class RendererSettingsData {
    /**
     * Booleans in this class each compare with != and contribute 1 or 0 to the hash instead of
     * Boolean.hashCode's 1231 or 1237.
     */
    public boolean showCameraState;
    public boolean showMeshState;
    /**
     * equals compares it with Float.compare and hashCode uses Float.hashCode, so both treat NaN as
     * equal to itself and separate 0.0f from -0.0f.
     */
    public float distanceThreshold;
    /**
     * angleThreshold, overlapValue, pointsDensityPerFrame and meshDensity are plain ints folded
     * into the hash through HashMath.combine rather than the inline add-and-multiply step.
     */
    public int angleThreshold;
    public int overlapValue;
    public boolean showFeaturePointsState;
    public boolean useGeospatial;
    public boolean isOverlapTriggered;
    public boolean isBlurIndicatorEnabled;
    public boolean isFrameLogsEnabled;
    public boolean isElectronicImageStabilizationSupported;
    public boolean isElectronicImageStabilizationEnabled;
    public boolean isAutoFocusEnabled;
    public boolean isVendorUser;
    public boolean isSaveDepthImageEnabled;
    public int pointsDensityPerFrame;
    /**
     * camerasColor and meshColor must stay non-null: the constructor checks them and hashCode
     * calls their hashCode with no null guard.
     */
    public Color camerasColor;
    public Color meshColor;
    public int meshDensity;
    public boolean meshPointsVisibility;
    public boolean meshLinesVisibility;
    public boolean meshTrianglesVisibility;

    /**
     * Arguments follow field declaration order, which is also the order equals, hashCode and
     * toString use; every argument is stored unchanged.
     */
    public RendererSettingsData(boolean showCameraState, boolean showMeshState, float distanceThreshold, int angleThreshold,
                                int overlapValue, boolean showFeaturePointsState, boolean useGeospatial, boolean isOverlapTriggered,
                                boolean isBlurIndicatorEnabled, boolean isFrameLogsEnabled, boolean isElectronicImageStabilizationSupported,
                                boolean isElectronicImageStabilizationEnabled, boolean isAutoFocusEnabled, boolean isVendorUser,
                                boolean isSaveDepthImageEnabled, int pointsDensityPerFrame, Color camerasColor, Color meshColor,
                                int meshDensity, boolean meshPointsVisibility, boolean meshLinesVisibility, boolean meshTrianglesVisibility) {
        // Only the two Color references are checked; every other argument is a primitive and
        // cannot be null.
        Preconditions2.checkNotNull(camerasColor, "camerasColor");
        Preconditions2.checkNotNull(meshColor, "meshColor");

        this.showCameraState = showCameraState;
        this.showMeshState = showMeshState;
        this.distanceThreshold = distanceThreshold;
        this.angleThreshold = angleThreshold;
        this.overlapValue = overlapValue;
        this.showFeaturePointsState = showFeaturePointsState;
        this.useGeospatial = useGeospatial;
        this.isOverlapTriggered = isOverlapTriggered;
        this.isBlurIndicatorEnabled = isBlurIndicatorEnabled;
        this.isFrameLogsEnabled = isFrameLogsEnabled;
        this.isElectronicImageStabilizationSupported = isElectronicImageStabilizationSupported;
        this.isElectronicImageStabilizationEnabled = isElectronicImageStabilizationEnabled;
        this.isAutoFocusEnabled = isAutoFocusEnabled;
        this.isVendorUser = isVendorUser;
        this.isSaveDepthImageEnabled = isSaveDepthImageEnabled;
        this.pointsDensityPerFrame = pointsDensityPerFrame;
        this.camerasColor = camerasColor;
        this.meshColor = meshColor;
        this.meshDensity = meshDensity;
        this.meshPointsVisibility = meshPointsVisibility;
        this.meshLinesVisibility = meshLinesVisibility;
        this.meshTrianglesVisibility = meshTrianglesVisibility;
    }

    /**
     * Returns false at the first differing field in declaration order; booleans and ints use !=,
     * the float uses Float.compare, and the two colors go through Preconditions2.equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RendererSettingsData)) {
            return false;
        } else {
            RendererSettingsData that = (RendererSettingsData) other;
            // Display switches are compared first; the order only affects which mismatch ends the
            // comparison.
            if (this.showCameraState != that.showCameraState) {
                return false;
            } else if (this.showMeshState != that.showMeshState) {
                return false;
            } else if (Float.compare(this.distanceThreshold, that.distanceThreshold) != 0) {
                return false;
            } else if (this.angleThreshold != that.angleThreshold) {
                return false;
            } else if (this.overlapValue != that.overlapValue) {
                return false;
            } else if (this.showFeaturePointsState != that.showFeaturePointsState) {
                return false;
            } else if (this.useGeospatial != that.useGeospatial) {
                return false;
            } else if (this.isOverlapTriggered != that.isOverlapTriggered) {
                return false;
            } else if (this.isBlurIndicatorEnabled != that.isBlurIndicatorEnabled) {
                return false;
            } else if (this.isFrameLogsEnabled != that.isFrameLogsEnabled) {
                return false;
            } else if (this.isElectronicImageStabilizationSupported != that.isElectronicImageStabilizationSupported) {
                return false;
            } else if (this.isElectronicImageStabilizationEnabled != that.isElectronicImageStabilizationEnabled) {
                return false;
            } else if (this.isAutoFocusEnabled != that.isAutoFocusEnabled) {
                return false;
            } else if (this.isVendorUser != that.isVendorUser) {
                return false;
            } else if (this.isSaveDepthImageEnabled != that.isSaveDepthImageEnabled) {
                return false;
            } else if (this.pointsDensityPerFrame != that.pointsDensityPerFrame) {
                return false;
            } else if (!Preconditions2.equal(this.camerasColor, that.camerasColor)) {
                return false;
            } else if (!Preconditions2.equal(this.meshColor, that.meshColor)) {
                return false;
            } else if (this.meshDensity != that.meshDensity) {
                return false;
            } else if (this.meshPointsVisibility != that.meshPointsVisibility) {
                return false;
            } else if (this.meshLinesVisibility != that.meshLinesVisibility) {
                return false;
            } else {
                // All earlier fields matched, so the last visibility flag decides the result.
                return this.meshTrianglesVisibility == that.meshTrianglesVisibility;
            }
        }
    }

    /**
     * Applies result = (fieldHash + result) * 31 per field, with booleans as 1 or 0, ending with
     * the last flag added unmultiplied. Example: showCameraState true, showMeshState false and
     * distanceThreshold 0.0f give 1 * 31 = 31, then (31 + 0) * 31 = 961, then (0 + 961) * 31 =
     * 29791, since Float.hashCode(0.0f) is 0. A settings object used as a hash key must not have
     * its public fields changed while stored.
     */
    @Override
    public int hashCode() {
        int result = (this.showCameraState ? 1 : 0) * 31;
        result = (result + (this.showMeshState ? 1 : 0)) * 31;
        result = (Float.hashCode(this.distanceThreshold) + result) * 31;
        // HashMath.combine receives the int, the running result and the multiplier 31, the same
        // multiplier the inline steps use.
        result = HashMath.combine(this.angleThreshold, result, 31);
        result = HashMath.combine(this.overlapValue, result, 31);
        result = (result + (this.showFeaturePointsState ? 1 : 0)) * 31;
        result = (result + (this.useGeospatial ? 1 : 0)) * 31;
        result = (result + (this.isOverlapTriggered ? 1 : 0)) * 31;
        result = (result + (this.isBlurIndicatorEnabled ? 1 : 0)) * 31;
        result = (result + (this.isFrameLogsEnabled ? 1 : 0)) * 31;
        result = (result + (this.isElectronicImageStabilizationSupported ? 1 : 0)) * 31;
        result = (result + (this.isElectronicImageStabilizationEnabled ? 1 : 0)) * 31;
        result = (result + (this.isAutoFocusEnabled ? 1 : 0)) * 31;
        result = (result + (this.isVendorUser ? 1 : 0)) * 31;
        result = (result + (this.isSaveDepthImageEnabled ? 1 : 0)) * 31;
        result = HashMath.combine(this.pointsDensityPerFrame, result, 31);
        result = (this.camerasColor.hashCode() + result) * 31;
        result = (this.meshColor.hashCode() + result) * 31;
        result = HashMath.combine(this.meshDensity, result, 31);
        result = (result + (this.meshPointsVisibility ? 1 : 0)) * 31;
        result = (result + (this.meshLinesVisibility ? 1 : 0)) * 31;
        // The final boolean adds 0 or 1 without a trailing multiply.
        return result + (this.meshTrianglesVisibility ? 1 : 0);
    }

    /**
     * Prints every field as name=value in declaration order; the float prints in Java's decimal
     * form, so 1.5f appears as 1.5, and the colors print through their own toString.
     */
    @Override
    public String toString() {
        return new StringBuilder("RendererSettingsData(showCameraState=")
                .append(this.showCameraState)
                .append(", showMeshState=")
                .append(this.showMeshState)
                .append(", distanceThreshold=")
                .append(this.distanceThreshold)
                .append(", angleThreshold=")
                .append(this.angleThreshold)
                .append(", overlapValue=")
                .append(this.overlapValue)
                .append(", showFeaturePointsState=")
                .append(this.showFeaturePointsState)
                .append(", useGeospatial=")
                .append(this.useGeospatial)
                .append(", isOverlapTriggered=")
                .append(this.isOverlapTriggered)
                .append(", isBlurIndicatorEnabled=")
                .append(this.isBlurIndicatorEnabled)
                .append(", isFrameLogsEnabled=")
                .append(this.isFrameLogsEnabled)
                .append(", isElectronicImageStabilizationSupported=")
                .append(this.isElectronicImageStabilizationSupported)
                .append(", isElectronicImageStabilizationEnabled=")
                .append(this.isElectronicImageStabilizationEnabled)
                .append(", isAutoFocusEnabled=")
                .append(this.isAutoFocusEnabled)
                .append(", isVendorUser=")
                .append(this.isVendorUser)
                .append(", isSaveDepthImageEnabled=")
                .append(this.isSaveDepthImageEnabled)
                .append(", pointsDensityPerFrame=")
                .append(this.pointsDensityPerFrame)
                .append(", camerasColor=")
                .append(this.camerasColor)
                .append(", meshColor=")
                .append(this.meshColor)
                .append(", meshDensity=")
                .append(this.meshDensity)
                .append(", meshPointsVisibility=")
                .append(this.meshPointsVisibility)
                .append(", meshLinesVisibility=")
                .append(this.meshLinesVisibility)
                .append(", meshTrianglesVisibility=")
                .append(this.meshTrianglesVisibility)
                .append(')')
                .toString();
    }
}
