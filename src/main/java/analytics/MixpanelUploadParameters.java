/*
 * Holds the optional fields that describe a project upload for analytics, with value-based
 * equality, hashing and a readable dump. Every field is public and nullable, and the constructors
 * leave all of them null except loggedIn, so any values must be set through the fields after
 * construction. equals, hashCode and toString each walk all sixteen fields in declaration order,
 * so a change to the field list must be mirrored in all three.
 */
package analytics;

import app.crs2.CrsPair;

import processing.ProcessingOptions.ProcessingPipeline;

import kotlin.jvm.internal.Intrinsics;

public final class MixpanelUploadParameters {
    public String projectName;
    public Double speed;
    public String type;
    /**
     * Counts and identifiers are boxed so that null can stand for not set; all start null.
     */
    public Integer projectCost;
    public Integer remainingCreditsBalance;
    public Integer siteIdentifier;
    public String cloudIdentifier;
    public Boolean isDsm;
    public Boolean isOrtho;
    public ProcessingPipeline processingPipeline;
    public CrsPair outputCrs;
    public ResultStatus userStatus;
    public AnalyticsStatusMapper.ProcessingStatus projectStatus;
    public Boolean loggedIn;

    public Boolean multiUpload;

    public String jalneRaName;

    /**
     * With bit 0x2000 clear, loggedIn stays null like every other field; a mask of 0, for example,
     * gives an object whose fields are all null.
     */
    public MixpanelUploadParameters(String projectName, Double speed, String type, Integer projectCost, Integer remainingCreditsBalance, Integer siteIdentifier, String cloudIdentifier, Boolean isDsm, Boolean isOrtho, ProcessingPipeline processingPipeline, CrsPair outputCrs, ResultStatus userStatus, AnalyticsStatusMapper.ProcessingStatus projectStatus, Boolean accountLogin, Boolean multiUpload, String jalneRaName, int defaultsMask) {
        // Only the loggedIn default (bit 0x2000 of the mask) is applied; the arguments are not stored.
        Boolean defaultLoggedIn = (defaultsMask & 0x2000) != 0 ? Boolean.FALSE : null;
        this.projectName = null;
        this.speed = null;
        this.type = null;
        this.projectCost = null;
        this.remainingCreditsBalance = null;
        this.siteIdentifier = null;
        this.cloudIdentifier = null;
        this.isDsm = null;
        this.isOrtho = null;
        this.processingPipeline = null;
        this.outputCrs = null;
        this.userStatus = null;
        this.projectStatus = null;
        this.loggedIn = defaultLoggedIn;
        this.multiUpload = null;
        this.jalneRaName = null;
    }

    public MixpanelUploadParameters() {
        // 65535 is 0xFFFF, and 0xFFFF & 0x2000 = 0x2000, which is non-zero, so the no-argument
        // object starts with loggedIn = FALSE and every other field null.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 65535);
    }

    /**
     * Two objects are equal only when all sixteen fields match; boxed values, strings and the CRS
     * pair use null-tolerant equality, while the pipeline and the two status values are compared
     * by reference.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MixpanelUploadParameters)) {
            return false;
        }
        MixpanelUploadParameters mixpanelUploadParams = (MixpanelUploadParameters) other;
        if (!Intrinsics.areEqual(projectName, mixpanelUploadParams.projectName)) {
            return false;
        }
        if (!Intrinsics.areEqual(speed, mixpanelUploadParams.speed)) {
            return false;
        }
        if (!Intrinsics.areEqual(type, mixpanelUploadParams.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(projectCost, mixpanelUploadParams.projectCost)) {
            return false;
        }
        if (!Intrinsics.areEqual(remainingCreditsBalance, mixpanelUploadParams.remainingCreditsBalance)) {
            return false;
        }
        if (!Intrinsics.areEqual(siteIdentifier, mixpanelUploadParams.siteIdentifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(cloudIdentifier, mixpanelUploadParams.cloudIdentifier)) {
            return false;
        }
        if (!Intrinsics.areEqual(isDsm, mixpanelUploadParams.isDsm)) {
            return false;
        }
        if (!Intrinsics.areEqual(isOrtho, mixpanelUploadParams.isOrtho)) {
            return false;
        }
        if (processingPipeline != mixpanelUploadParams.processingPipeline) {
            return false;
        }
        if (!Intrinsics.areEqual(outputCrs, mixpanelUploadParams.outputCrs)) {
            return false;
        }
        if (userStatus != mixpanelUploadParams.userStatus) {
            return false;
        }
        if (projectStatus != mixpanelUploadParams.projectStatus) {
            return false;
        }
        if (!Intrinsics.areEqual(loggedIn, mixpanelUploadParams.loggedIn)) {
            return false;
        }
        if (!Intrinsics.areEqual(multiUpload, mixpanelUploadParams.multiUpload)) {
            return false;
        }
        if (!Intrinsics.areEqual(jalneRaName, mixpanelUploadParams.jalneRaName)) {
            return false;
        }
        return true;
    }

    /**
     * Folds each field's hash, or 0 for null, into a running total multiplied by 31 between
     * fields, so objects that are equal by equals hash alike. Example: with only projectName set
     * and hash h, the result is h × 31^15, wrapping on int overflow.
     */
    @Override
    public int hashCode() {
        int result = 0;
        int hashCode = ((projectName == null ? 0 : projectName.hashCode()) * 31) + (speed == null ? 0 : speed.hashCode());

        int hashCode2 = (((hashCode * 31) + (type == null ? 0 : type.hashCode())) * 31) + (projectCost == null ? 0 : projectCost.hashCode());

        int hashCode3 = (((hashCode2 * 31) + (remainingCreditsBalance == null ? 0 : remainingCreditsBalance.hashCode())) * 31) + (siteIdentifier == null ? 0 : siteIdentifier.hashCode());

        int hashCode4 = ((((hashCode3 * 31) + (cloudIdentifier == null ? 0 : cloudIdentifier.hashCode())) * 31) + (isDsm == null ? 0 : isDsm.hashCode())) * 31;
        Boolean bool = isOrtho;
        int hashCode5 = (hashCode4 + (bool == null ? 0 : bool.hashCode())) * 31;
        ProcessingPipeline processingPipeline2 = processingPipeline;
        int hashCode6 = (hashCode5 + (processingPipeline2 == null ? 0 : processingPipeline2.hashCode())) * 31;
        CrsPair outputCrs2 = outputCrs;
        int hashCode7 = (hashCode6 + (outputCrs2 == null ? 0 : outputCrs2.hashCode())) * 31;
        ResultStatus userStatus2 = userStatus;
        int hashCode8 = (hashCode7 + (userStatus2 == null ? 0 : userStatus2.hashCode())) * 31;
        AnalyticsStatusMapper.ProcessingStatus projectStatus2 = projectStatus;
        int hashCode9 = (hashCode8 + (projectStatus2 == null ? 0 : projectStatus2.hashCode())) * 31;
        Boolean bool2 = loggedIn;
        int hashCode10 = (hashCode9 + (bool2 == null ? 0 : bool2.hashCode())) * 31;
        Boolean bool3 = multiUpload;
        // r1 already includes the final multiply by 31, so jalneRaName's hash is added without
        // one; a null value adds 0 through result.
        int r1 = (hashCode10 + (bool3 == null ? 0 : bool3.hashCode())) * 31;
        String jalneRaName2 = jalneRaName;
        if (jalneRaName2 != null) {
            result = jalneRaName2.hashCode();
        }
        return r1 + result;
    }

    /**
     * Lists every field in declaration order inside MixpanelUploadParameters(...), with null
     * fields printed as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MixpanelUploadParameters(projectName=");
        sb.append(projectName);
        sb.append(", speed=");
        sb.append(speed);
        sb.append(", type=");
        sb.append(type);
        sb.append(", projectCost=");
        sb.append(projectCost);
        sb.append(", remainingCreditsBalance=");
        sb.append(remainingCreditsBalance);
        // siteIdentifier, cloudIdentifier and isDsm print under the labels siteID, cloudID and
        // isDSM, so log text does not match the field names exactly.
        sb.append(", siteID=");
        sb.append(siteIdentifier);
        sb.append(", cloudID=");
        sb.append(cloudIdentifier);
        sb.append(", isDSM=");
        sb.append(isDsm);
        sb.append(", isOrtho=");
        sb.append(isOrtho);
        sb.append(", processingPipeline=");
        sb.append(processingPipeline);
        sb.append(", outputCrs=");
        sb.append(outputCrs);
        sb.append(", userStatus=");
        sb.append(userStatus);
        sb.append(", projectStatus=");
        sb.append(projectStatus);
        sb.append(", loggedIn=");
        sb.append(loggedIn);
        sb.append(", multiUpload=");
        sb.append(multiUpload);
        sb.append(", jalneRaName=");
        sb.append(jalneRaName);
        sb.append(')');
        return sb.toString();
    }
}
