/*
 * Holds what a credits-balance dialog shows: a credits state, the balance and two project counts,
 * with value equality, hashing and a readable string. All four fields are public and not final, so
 * anyone holding a reference can change them after construction.
 */
package app.uploaddialog;

import app.dialog2.CreditsDialog;

import checks.Preconditions2;
public final class CreditsBalanceDialogData {
    public CreditsDialog.CreditsState creditsBalanceType;
    public int creditsBalance;
    public int totalProjectsCount;
    public int projectsCountWithEnoughCredits;

    public CreditsBalanceDialogData(CreditsDialog.CreditsState creditsBalanceType, int creditsBalance, int totalProjectsCount, int projectsCountWithEnoughCredits) {
        // Only creditsBalanceType is checked, and hashCode needs it. The three counts accept any
        // int, including negatives, and projectsCountWithEnoughCredits is never checked against
        // totalProjectsCount.
        Preconditions2.checkNotNullParameter(creditsBalanceType, "creditsBalanceType");
        this.creditsBalanceType = creditsBalanceType;
        this.creditsBalance = creditsBalance;
        this.totalProjectsCount = totalProjectsCount;
        this.projectsCountWithEnoughCredits = projectsCountWithEnoughCredits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CreditsBalanceDialogData)) {
            return false;
        }
        CreditsBalanceDialogData other = (CreditsBalanceDialogData) o;
        // The state is compared with == rather than equals, so two instances match only when they
        // hold the same state object and all three ints are equal.
        return this.creditsBalanceType == other.creditsBalanceType && this.creditsBalance == other.creditsBalance && this.totalProjectsCount == other.totalProjectsCount && this.projectsCountWithEnoughCredits == other.projectsCountWithEnoughCredits;
    }

    @Override
    public int hashCode() {
        // This is a 31-multiplier chain in field order. If creditsBalanceType is set to null after
        // construction, this line throws because it dereferences that field.
        return (((((this.creditsBalanceType.hashCode() * 31) + Integer.hashCode(this.creditsBalance)) * 31) + Integer.hashCode(this.totalProjectsCount)) * 31) + Integer.hashCode(this.projectsCountWithEnoughCredits);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("CreditsBalanceDialogData(creditsBalanceType=");
        builder.append(this.creditsBalanceType);
        builder.append(", creditsBalance=");
        builder.append(this.creditsBalance);
        builder.append(", totalProjectsCount=");
        builder.append(this.totalProjectsCount);
        builder.append(", projectsCountWithEnoughCredits=");
        builder.append(this.projectsCountWithEnoughCredits);
        builder.append(')');
        return builder.toString();
    }
}
