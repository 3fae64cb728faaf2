/*
 * A value holder for one saved capture: the TriggerData that led to it, a frame timestamp, three
 * optional depth images, the required image, horizontal and vertical accuracy and the AR type.
 * equals, hashCode and toString cover all nine fields in declaration order, so two instances with
 * equal field values are interchangeable as map keys. Hashing or comparing one also hashes or
 * compares its whole TriggerData, including its feature-point map.
 */
package me;

import app.ar.ArSession;

import kotlin.jvm.internal.Intrinsics;

public final class SaveData
{
    public TriggerData triggerData;
    public long frameTimestamp;
    public ImageParameters fullDepthImage;
    public ImageParameters rawDepthImage;
    public ImageParameters rawDepthConfidenceImage;
    public ImageParameters image;
    public float horizontalAccuracy;
    public float verticalAccuracy;
    public ArSession.ArType arType;


    public SaveData(TriggerData triggerData, long frameTimestamp, ImageParameters fullDepthImage, ImageParameters rawDepthImage, ImageParameters rawDepthConfidenceImage, ImageParameters image, float horizontalAccuracy, float verticalAccuracy, ArSession.ArType arType) {
        // Only image and arType are rejected when null; triggerData and the three depth images may
        // be null, and hashCode and equals both allow for that.
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(arType, "arType");
        this.triggerData = triggerData;
        this.frameTimestamp = frameTimestamp;
        this.fullDepthImage = fullDepthImage;
        this.rawDepthImage = rawDepthImage;
        this.rawDepthConfidenceImage = rawDepthConfidenceImage;
        this.image = image;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.arType = arType;
    }

    @Override
    public String toString() {
        return "SaveData(triggerData=" + this.triggerData + ", frameTimestamp=" + this.frameTimestamp + ", fullDepthImage=" + this.fullDepthImage + ", rawDepthImage=" + this.rawDepthImage + ", rawDepthConfidenceImage=" + this.rawDepthConfidenceImage + ", image=" + this.image + ", horizontalAccuracy=" + this.horizontalAccuracy + ", verticalAccuracy=" + this.verticalAccuracy + ", arType=" + this.arType + ')';
    }

    @Override
    public int hashCode() {
        // Each step computes (result + h) · 31 with int wraparound, and a null field contributes
        // 0; the final arType hash is added without a further multiply.
        int result = (this.triggerData == null ? 0 : this.triggerData.hashCode()) * 31;
        result = (Long.hashCode(this.frameTimestamp) + result) * 31;
        // The depth images are optional
        result = (result + (this.fullDepthImage == null ? 0 : this.fullDepthImage.hashCode())) * 31;
        result = (result + (this.rawDepthImage == null ? 0 : this.rawDepthImage.hashCode())) * 31;
        result = (result + (this.rawDepthConfidenceImage == null ? 0 : this.rawDepthConfidenceImage.hashCode())) * 31;
        // Unlike the fields before it, image is hashed without a null guard, so this relies on
        // image staying non-null after construction.
        result = (this.image.hashCode() + result) * 31;
        result = (Float.hashCode(this.horizontalAccuracy) + result) * 31;
        result = (Float.hashCode(this.verticalAccuracy) + result) * 31;
        return this.arType.hashCode() + result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SaveData)) {
            return false;
        }
        SaveData saveData = (SaveData) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode so that equal objects hash alike; arType is compared by reference.
        return Intrinsics.areEqual(this.triggerData, saveData.triggerData) && this.frameTimestamp == saveData.frameTimestamp && Intrinsics.areEqual(this.fullDepthImage, saveData.fullDepthImage) && Intrinsics.areEqual(this.rawDepthImage, saveData.rawDepthImage) && Intrinsics.areEqual(this.rawDepthConfidenceImage, saveData.rawDepthConfidenceImage) && Intrinsics.areEqual(this.image, saveData.image) && Float.compare(this.horizontalAccuracy, saveData.horizontalAccuracy) == 0 && Float.compare(this.verticalAccuracy, saveData.verticalAccuracy) == 0 && this.arType == saveData.arType;
    }
}
