/*
 * Holds a device's name, full name, hardware version and firmware version, with Gson field names
 * matching the Java names. Equality is based on the values of all four fields.
 */
package app.site;

import java.util.Objects;

public final class DeviceInfo {
    @com.google.gson.annotations.SerializedName("name")
    public String name;

    @com.google.gson.annotations.SerializedName("fullName")
    public String fullName;

    @com.google.gson.annotations.SerializedName("hardwareVersion")
    public String hardwareVersion;

    @com.google.gson.annotations.SerializedName("firmwareVersion")
    public String firmwareVersion;

    public DeviceInfo(String name, String fullName, String hardwareVersion, String firmwareVersion) {
        this.name = name;
        this.fullName = fullName;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Compares the four fields in order with null-tolerant equality; instances of any other class
     * are unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo rhs = (DeviceInfo) other;
        if (!Objects.equals(this.name, rhs.name)) {
            return false;
        }

        if (!Objects.equals(this.fullName, rhs.fullName)) {
            return false;
        }

        if (!Objects.equals(this.hardwareVersion, rhs.hardwareVersion)) {
            return false;
        }

        if (!Objects.equals(this.firmwareVersion, rhs.firmwareVersion)) {
            return false;
        }

        return true;
    }

    /**
     * Combines the fields with the multiplier 31. name and fullName are dereferenced directly, so
     * both must be non-null to hash, while a null version string contributes 0.
     */
    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31*result + this.fullName.hashCode();
        result = 31*result + (this.hardwareVersion == null ? 0 : this.hardwareVersion.hashCode());
        result = 31*result + (this.firmwareVersion == null ? 0 : this.firmwareVersion.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The text starts with "Device(" rather than the class name, and null fields print as
        // null.
        return "Device(name=" + this.name + ", fullName=" + this.fullName + ", " + "hardwareVersion=" + this.hardwareVersion + ", firmwareVersion=" + this.firmwareVersion + ')';
    }
}
