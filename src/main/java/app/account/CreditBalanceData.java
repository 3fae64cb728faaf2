/*
 * Immutable value that pairs an account uuid with its credit balance. Equality, hashing and text
 * form all use both fields.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;
public final class CreditBalanceData {
    public final String uuid;
    public final int creditBalance;

    public CreditBalanceData(String uuid, int creditBalance) {
        // The Kotlin check throws on a null uuid, which lets hashCode and equals rely on a
        // non-null uuid.
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        this.uuid = uuid;
        this.creditBalance = creditBalance;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CreditBalanceData)) {
            return false;
        }
        CreditBalanceData data = (CreditBalanceData) other;
        if (!Intrinsics.areEqual(this.uuid, data.uuid)) {
            return false;
        }
        return this.creditBalance == data.creditBalance;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, a uuid hash of 10 and a balance of 5
        // give 10 * 31 + 5 = 315.
        return (this.uuid.hashCode() * 31) + Integer.hashCode(this.creditBalance);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CreditBalanceData(uuid=");
        sb.append(this.uuid);
        sb.append(", creditBalance=");
        sb.append(this.creditBalance);
        sb.append(')');
        return sb.toString();
    }
}
