/*
 * Holds a collection's settings as a mutable record of twenty public fields: folder, id, creation
 * value and name, input and output reference systems by name and code, geoid values, three axis
 * units, two PositionStats values, a nested CrsPair and two flags. equals, hashCode and toString
 * each walk all twenty fields in declaration order. A new field must therefore be added to all
 * three and to the full constructor to keep equal objects hashing alike.
 */
package app.gcp2;

import app.crs2.CrsPair;

import app.site.PositionStats;

import app.geo.AxisUnit;

import checks.Preconditions2;

public final class GcpCollection {

    public String folderName;

    public String collectionId;

    public Double dateCreated;

    public String name;

    public String inputCrsName;

    /**
     * Held separately from inputCrsName; nothing here keeps the name and code in step.
     */
    public Integer inputCrsCode;

    public String horizontalOutputCrsName;

    /**
     * The output codes are plain fields beside outputCrs, which carries its own horizontal and
     * vertical codes; no code here synchronises them.
     */
    public Integer horizontalOutputCrsCode;

    public String verticalOutputCrsName;

    public Integer verticalOutputCrsCode;

    public String geoid;

    public Float geoidHeight;

    /**
     * The three unit fields are the only ones equals compares by reference (==) instead of through
     * Preconditions2.areEqual.
     */
    public AxisUnit horizontalUnit;

    public AxisUnit verticalUnit;

    public AxisUnit arbitraryUnit;

    /**
     * hashCode delegates to PositionStats.hashCode, so this object's hash follows the contents of
     * the stats object it references.
     */
    public PositionStats jalneRaData;

    public PositionStats assignedJalneRaData;

    /**
     * Its equality and hash feed into this object's, so changing the nested pair after storing the
     * collection in a hash-based set changes the collection's hash too.
     */
    public CrsPair outputCrs;

    /**
     * The no-argument constructor sets both flags to Boolean.FALSE rather than null, unlike every
     * other field.
     */
    public Boolean isJalneRa;

    public Boolean isLocalized;

    /**
     * Assigns each argument to the field of the same name without validation. PositionStats and
     * CrsPair arguments are stored as references, so later changes to those objects show through
     * this collection.
     */
    public GcpCollection(String folderName, String collectionId,
            Double dateCreated, String name, String inputCrsName,
            Integer inputCrsCode, String horizontalOutputCrsName,
            Integer horizontalOutputCrsCode, String verticalOutputCrsName,
            Integer verticalOutputCrsCode, String geoid,
            Float geoidHeight, AxisUnit horizontalUnit,
            AxisUnit verticalUnit, AxisUnit arbitraryUnit,
            PositionStats jalneRaData,
            PositionStats assignedJalneRaData, CrsPair outputCrs,
            Boolean isJalneRa, Boolean isLocalized) {

        this.folderName = folderName;
        this.collectionId = collectionId;
        this.dateCreated = dateCreated;
        this.name = name;
        this.inputCrsName = inputCrsName;
        this.inputCrsCode = inputCrsCode;
        this.horizontalOutputCrsName = horizontalOutputCrsName;
        this.horizontalOutputCrsCode = horizontalOutputCrsCode;
        this.verticalOutputCrsName = verticalOutputCrsName;
        this.verticalOutputCrsCode = verticalOutputCrsCode;
        this.geoid = geoid;
        this.geoidHeight = geoidHeight;
        this.horizontalUnit = horizontalUnit;
        this.verticalUnit = verticalUnit;
        this.arbitraryUnit = arbitraryUnit;
        this.jalneRaData = jalneRaData;
        this.assignedJalneRaData = assignedJalneRaData;
        this.outputCrs = outputCrs;
        this.isJalneRa = isJalneRa;
        this.isLocalized = isLocalized;
    }

    /**
     * Passes eighteen nulls followed by two Boolean.FALSE flags. Every instance built this way
     * hashes to 39584 (see hashCode).
     */
    public GcpCollection() {
        this(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                Boolean.FALSE,
                Boolean.FALSE
        );
    }

    /**
     * Identity returns true; otherwise the argument must be a GcpCollection and every field must
     * match in declaration order, stopping at the first mismatch. Seventeen fields go through
     * Preconditions2.areEqual, while the three units use ==. Two distinct unit objects therefore
     * count as different even if they hold the same value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (o instanceof GcpCollection) {
                GcpCollection o1 = (GcpCollection) o;
                if (Preconditions2.areEqual(this.folderName, o1.folderName)
                        && Preconditions2.areEqual(this.collectionId, o1.collectionId)
                        && Preconditions2.areEqual(this.dateCreated, o1.dateCreated)
                        && Preconditions2.areEqual(this.name, o1.name)
                        && Preconditions2.areEqual(this.inputCrsName, o1.inputCrsName)
                        && Preconditions2.areEqual(this.inputCrsCode, o1.inputCrsCode)
                        && Preconditions2.areEqual(this.horizontalOutputCrsName, o1.horizontalOutputCrsName)
                        && Preconditions2.areEqual(this.horizontalOutputCrsCode,
                        o1.horizontalOutputCrsCode) && Preconditions2.areEqual(this.verticalOutputCrsName,
                        o1.verticalOutputCrsName) && Preconditions2.areEqual(this.verticalOutputCrsCode,
                        o1.verticalOutputCrsCode) && Preconditions2.areEqual(this.geoid, o1.geoid)
                        && Preconditions2.areEqual(this.geoidHeight, o1.geoidHeight)
                        && this.horizontalUnit == o1.horizontalUnit
                        && this.verticalUnit == o1.verticalUnit
                        && this.arbitraryUnit == o1.arbitraryUnit
                        && Preconditions2.areEqual(this.jalneRaData, o1.jalneRaData)
                        && Preconditions2.areEqual(this.assignedJalneRaData,
                        o1.assignedJalneRaData) && Preconditions2.areEqual(this.outputCrs,
                        o1.outputCrs) && Preconditions2.areEqual(this.isJalneRa,
                        o1.isJalneRa) && Preconditions2.areEqual(this.isLocalized, o1.isLocalized)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Combines all twenty fields in declaration order with hash = (hash + fieldHash) * 31, a null
     * field counting as 0 and the last field added without the final multiply. For a default
     * instance every step stays 0 until isJalneRa: Boolean.FALSE hashes to 1237, giving (0 + 1237)
     * * 31 = 38347, and adding isLocalized's 1237 yields 39584.
     */
    @Override
    public int hashCode() {
        String text = this.folderName;
        // Holds only the last field's contribution, and stays 0 when isLocalized is null.
        int hashCode = 0;
        int result;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        int hash = result * 31;
        text = this.collectionId;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        Double date = this.dateCreated;
        if (date == null) {
            result = 0;
        } else {
            result = date.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.name;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.inputCrsName;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        Integer code = this.inputCrsCode;
        if (code == null) {
            result = 0;
        } else {
            result = code.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.horizontalOutputCrsName;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        code = this.horizontalOutputCrsCode;
        if (code == null) {
            result = 0;
        } else {
            result = code.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.verticalOutputCrsName;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        code = this.verticalOutputCrsCode;
        if (code == null) {
            result = 0;
        } else {
            result = code.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.geoid;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        Float height = this.geoidHeight;
        if (height == null) {
            result = 0;
        } else {
            result = height.hashCode();
        }

        hash = (hash + result) * 31;
        // Units use their own hashCode while equals compares them by reference; identical
        // references always give identical hashes, so equal collections still hash alike.
        AxisUnit unit = this.horizontalUnit;
        if (unit == null) {
            result = 0;
        } else {
            result = unit.hashCode();
        }

        hash = (hash + result) * 31;
        unit = this.verticalUnit;
        if (unit == null) {
            result = 0;
        } else {
            result = unit.hashCode();
        }

        hash = (hash + result) * 31;
        unit = this.arbitraryUnit;
        if (unit == null) {
            result = 0;
        } else {
            result = unit.hashCode();
        }

        hash = (hash + result) * 31;
        PositionStats stats = this.jalneRaData;
        if (stats == null) {
            result = 0;
        } else {
            result = stats.hashCode();
        }

        hash = (hash + result) * 31;
        stats = this.assignedJalneRaData;
        if (stats == null) {
            result = 0;
        } else {
            result = stats.hashCode();
        }

        hash = (hash + result) * 31;
        // Pulls in CrsPair.hashCode, which folds the pair's six fields, so any change inside
        // outputCrs changes this hash as well.
        CrsPair crs = this.outputCrs;
        if (crs == null) {
            result = 0;
        } else {
            result = crs.hashCode();
        }

        hash = (hash + result) * 31;
        Boolean flag = this.isJalneRa;
        if (flag == null) {
            result = 0;
        } else {
            result = flag.hashCode();
        }

        hash = (hash + result) * 31;
        flag = this.isLocalized;
        if (flag != null) {
            hashCode = flag.hashCode();
        }

        return hash + hashCode;
    }

    /**
     * Concatenation prints each null field as "null", and outputCrs prints through
     * CrsPair.toString, which is empty when its horizontal name is null. The prefix GCPCollection
     * and the key id= differ from the class and field names, so anything reading this text must
     * match the printed keys.
     */
    @Override
    public String toString() {

        // These locals only copy the references; each object's toString runs during the
        // concatenation below.
        Object siteData = this.jalneRaData;
        Object assignedSiteData = this.assignedJalneRaData;
        Object crs = this.outputCrs;

        return "GCPCollection(folderName=" + this.folderName + ", id=" + this.collectionId
                + ", dateCreated=" + this.dateCreated + ", name=" + this.name + ", inputCrsName="
                + this.inputCrsName + ", inputCrsCode=" + this.inputCrsCode
                + ", horizontalOutputCrsName=" + this.horizontalOutputCrsName
                + ", horizontalOutputCrsCode=" + this.horizontalOutputCrsCode
                + ", verticalOutputCrsName=" + this.verticalOutputCrsName
                + ", verticalOutputCrsCode=" + this.verticalOutputCrsCode + ", geoid=" + this.geoid
                + ", geoidHeight=" + this.geoidHeight + ", horizontalUnit=" + this.horizontalUnit
                + ", verticalUnit=" + this.verticalUnit + ", arbitraryUnit=" + this.arbitraryUnit
                + ", jalneRaData=" + siteData + ", assignedJalneRaData=" + assignedSiteData
                + ", outputCrs=" + crs + ", isJalneRa=" + this.isJalneRa
                + ", isLocalized=" + this.isLocalized + ')';

    }
}
