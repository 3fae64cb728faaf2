/*
 * Groups the account facts the upload dialog works from: the credit balance, the
 * unlimited-allowance and auto top-up flags, the license name and the license list. It provides
 * value equality, hashing and toString over all five fields, and every field is public and not
 * final.
 */
package app.uploaddialog;

import com.gardelio.cloud.license.License;

import app.account.CreditBalanceData;
import app.tasks.PathUtils;

import java.util.List;

import checks.Preconditions2;
public final class UploadCloudPermissionData {
    public CreditBalanceData creditBalanceData;
    public boolean hasUnlimitedAllowance;
    public boolean isAutoTopUpEnabled;
    public String licenseName;
    public List<? extends License> licensesList;

    public UploadCloudPermissionData(CreditBalanceData creditBalanceData, boolean hasUnlimitedAllowance, boolean isAutoTopUpEnabled, String licenseName, List<? extends License> licensesList) {
        // licenseName and licensesList are required at construction. creditBalanceData may be
        // null, and it then contributes 0 to the hash.
        Preconditions2.checkNotNullParameter(licenseName, "licenseName");
        Preconditions2.checkNotNullParameter(licensesList, "licensesList");
        this.creditBalanceData = creditBalanceData;
        this.hasUnlimitedAllowance = hasUnlimitedAllowance;
        this.isAutoTopUpEnabled = isAutoTopUpEnabled;
        this.licenseName = licenseName;
        this.licensesList = licensesList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadCloudPermissionData)) {
            return false;
        }
        UploadCloudPermissionData other = (UploadCloudPermissionData) o;
        // Equality goes field by field in declaration order and stops at the first mismatch. The
        // whole license list takes part, so a change to any License element can make two instances
        // unequal.
        return Preconditions2.areEqual(this.creditBalanceData, other.creditBalanceData) && this.hasUnlimitedAllowance == other.hasUnlimitedAllowance && this.isAutoTopUpEnabled == other.isAutoTopUpEnabled && Preconditions2.areEqual(this.licenseName, other.licenseName) && Preconditions2.areEqual(this.licensesList, other.licensesList);
    }

    @Override
    public int hashCode() {
        CreditBalanceData creditBalanceData = this.creditBalanceData;
        int hash = (creditBalanceData == null ? 0 : creditBalanceData.hashCode()) * 31;
        hash = (hash + (this.hasUnlimitedAllowance ? 1 : 0)) * 31;
        hash = (hash + (this.isAutoTopUpEnabled ? 1 : 0)) * 31;
        int combined = PathUtils.combineHash(this.licenseName, hash, 31);
        // The license list's hash is added last, with no further multiply, and is computed over
        // every element. If licensesList is set to null after construction, this line throws.
        return this.licensesList.hashCode() + combined;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UploadCloudPermissionData(creditBalanceData=");
        builder.append(this.creditBalanceData);
        builder.append(", hasUnlimitedAllowance=");
        builder.append(this.hasUnlimitedAllowance);
        builder.append(", isAutoTopUpEnabled=");
        builder.append(this.isAutoTopUpEnabled);
        builder.append(", licenseName=");
        builder.append(this.licenseName);
        builder.append(", licensesList=");
        builder.append(this.licensesList);
        builder.append(')');
        return builder.toString();
    }
}
