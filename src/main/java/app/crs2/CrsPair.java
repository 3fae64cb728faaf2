/*
 * Holds a horizontal and a vertical coordinate reference system by name and EPSG code, plus a
 * geoid name and height, as a mutable value with field-wise equality and hashing. The two
 * availability checks each build a new CrsRepository, load a list from it and scan for the first
 * entry matching the horizontal code. toString builds a label that adds codes only when both names
 * are set.
 */
package app.crs2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import checks.Preconditions2;

public final class CrsPair {

    public String horizontalName;

    /**
     * Null means no horizontal code: both availability checks then return false before any list is
     * loaded. toString treats -1 the same as null.
     */
    public Integer horizontalEpsg;

    public String verticalName;

    /**
     * Printed by toString only when the horizontal code is also present and not -1.
     */
    public Integer verticalEpsg;

    /**
     * The geoid name and height take part in equals and hashCode but are never printed by
     * toString.
     */
    public String geoidName;

    public Float geoidHeight;

    /**
     * Leaves every field null, so toString returns an empty string and both availability checks
     * return false.
     */
    public CrsPair() {
        this(null, null, null, null, null, null);
    }

    // True when the horizontal EPSG code is listed and the listed entry reports true for isGeographic().
    public final boolean isEpsgAvailable(Context context) {
        Preconditions2.checkNotNull(context, "context");
        // This is never reassigned, so every exit through it returns false.
        boolean result = false;
        if (this.horizontalEpsg == null) {
            return false;
        } else {

            int x = this.horizontalEpsg.intValue();

            // Passes false to the loader, where isProjectedCrsAvailable passes true.
            ArrayList<EpsgCoordinateReferenceSystem> list
                    = new CrsRepository().loadProjectedCrs(context, false);

            if (list.isEmpty()) {
                return result;
            } else {
                Iterator iterator = list.iterator();

                while (true) {

                    EpsgCoordinateReferenceSystem crs;
                    boolean isSameCrs;

                    // The do-while skips entries until one has the same code and also reports
                    // isGeographic() true. The first such entry ends the scan with true, and
                    // running out of entries returns false. An entry with the right code but not
                    // geographic is skipped, so later entries sharing that code are still tried.
                    do {
                        if (iterator.hasNext()) {
                            crs = (EpsgCoordinateReferenceSystem) iterator.next();

                            isSameCrs = x == crs.code;

                            if (isSameCrs)
                                isSameCrs = crs.isGeographic();
                        } else {
                            return result;
                        }
                    } while (!isSameCrs);

                    return true;
                }
            }
        }
    }

    // True when the horizontal EPSG code is listed as a projected ("PROJCS") system.
    public final boolean isProjectedCrsAvailable(Context context) {
        Preconditions2.checkNotNull(context, "context");
        boolean result = false;
        if (this.horizontalEpsg == null) {
            return false;
        } else {

            int x = this.horizontalEpsg.intValue();

            // Same scan as isEpsgAvailable, but the loader is called with true, and a match needs
            // the entry's type to equal "PROJCS" instead of the geographic flag.
            ArrayList<EpsgCoordinateReferenceSystem> list
                    = new CrsRepository().loadProjectedCrs(context, true);

            if (list.isEmpty()) {
                return result;
            } else {
                Iterator iterator = list.iterator();

                while (true) {

                    EpsgCoordinateReferenceSystem crs;
                    boolean isSameCrs;

                    do {
                        if (iterator.hasNext()) {
                            crs = (EpsgCoordinateReferenceSystem) iterator.next();

                            isSameCrs = crs.code == x;
                            if (isSameCrs)
                                isSameCrs = Preconditions2.areEqual(crs.type, "PROJCS");

                        } else {
                            return result;
                        }
                    } while (!isSameCrs);

                    return true;
                }
            }
        }
    }

    /**
     * Example: names A and B with codes 1234 and 5678 give "A + B - EPSG:1234+EPSG:5678". A null
     * or -1 vertical code stops at "A + B - EPSG:1234". A null or -1 horizontal code gives "A + B"
     * even if a vertical code is set. A null horizontal name gives "", and a null vertical name
     * returns the horizontal name alone, ignoring both codes.
     */
    @Override
    public String toString() {
        String s = this.horizontalName;

        if (s == null)
            return "";
        else {
            String s2 = this.verticalName;

            if (s2 == null)
                return s;
            else {
                s = s + " + " + s2;

                String s3 = s;

                Integer horizontalCode = this.horizontalEpsg;

                if (horizontalCode != null) {

                    if (horizontalCode != -1) {

                        String text = "EPSG:";

                        s3 = s + " - " + text + horizontalCode;

                        Integer verticalCode = this.verticalEpsg;

                        if (verticalCode != null) {

                            if (verticalCode != -1)
                                s3 = s3 + "+" + "EPSG:" + verticalCode;
                        }

                    }
                }

                return s3;
            }
        }
    }

    /**
     * Stores each argument as given, nulls included; nothing is validated.
     */
    public CrsPair(String horizontalName, Integer horizontalEpsg,
            String verticalName, Integer verticalEpsg, String geoidName,
            Float geoidHeight) {
        this.horizontalName = horizontalName;
        this.horizontalEpsg = horizontalEpsg;
        this.verticalName = verticalName;
        this.verticalEpsg = verticalEpsg;
        this.geoidName = geoidName;
        this.geoidHeight = geoidHeight;
    }

    /**
     * Identity returns true at once. Otherwise the argument must be a CrsPair, and all six fields
     * are compared pairwise through Preconditions2.areEqual, stopping at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CrsPair) {
                CrsPair o1 = (CrsPair) o;
                if (Preconditions2.areEqual(this.horizontalName, o1.horizontalName)
                        && Preconditions2.areEqual(this.horizontalEpsg, o1.horizontalEpsg)
                        && Preconditions2.areEqual(this.verticalName, o1.verticalName)
                        && Preconditions2.areEqual(this.verticalEpsg, o1.verticalEpsg)
                        && Preconditions2.areEqual(this.geoidName, o1.geoidName)
                        && Preconditions2.areEqual(this.geoidHeight, o1.geoidHeight)) {

                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the six fields in declaration order as hash = (hash + fieldHash) * 31, with a null
     * field counting as 0. The last field is added without the final multiply. If only geoidHeight
     * is set, every earlier step stays 0 and the result is geoidHeight.hashCode(); if all fields
     * are null it is 0.
     */
    @Override
    public int hashCode() {
        String text = this.horizontalName;
        int hashCode = 0;
        int result;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        int hash = result * 31;
        Integer code = this.horizontalEpsg;
        if (code == null) {
            result = 0;
        } else {
            result = code.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.verticalName;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        code = this.verticalEpsg;
        if (code == null) {
            result = 0;
        } else {
            result = code.hashCode();
        }

        hash = (hash + result) * 31;
        text = this.geoidName;
        if (text == null) {
            result = 0;
        } else {
            result = text.hashCode();
        }

        hash = (hash + result) * 31;
        Float height = this.geoidHeight;
        if (height != null) {
            hashCode = height.hashCode();
        }

        return hash + hashCode;
    }
}
