/*
 * Shared stateless comparator for sorting campaigns; when both have the same test flag and equal
 * priorities it returns 0, so a stable sort keeps their input order.
 */
package app.actions;

import campaigns.Campaign;

import java.util.Comparator;

public final class PayloadComparator implements Comparator {
    public static final PayloadComparator INSTANCE = new PayloadComparator();

    // Test campaigns first, then ascending priority value
    @Override
    public final int compare(Object obj, Object obj2) {
        Campaign campaign = (Campaign) obj;
        Campaign campaign2 = (Campaign) obj2;
        boolean isTest = campaign.isTestCampaign();
        if (isTest != campaign2.isTestCampaign()) {
            // The flags differ here, so a non-test first campaign goes after the test one.
            if (!isTest) {
                return 1;
            }
            return -1;
        }
        int priority = campaign.getPriority().getValue();
        int priority2 = campaign2.getPriority().getValue();
        // Example: priorities 3 and 1 return 1, so the priority-1 campaign sorts first.
        if (priority <= priority2) {
            return priority == priority2 ? 0 : -1;
        }
        return 1;
    }
}
