/*
 * Logs, for each Boolean it receives, whether the owning campaign was already impressed, naming it
 * by campaign ID for vanilla payloads or by experiment ID for experimental ones; any other payload
 * case logs nothing.
 */
package app.actions;

import campaigns.Campaign;
import io.reactivex.functions.Consumer;
import logging.DebugLog;

public final class ImpressionLogger implements Consumer {
    public final Campaign owner;

    public ImpressionLogger(Campaign campaign) {
        this.owner = campaign;
    }

    @Override
    public final void accept(Object obj) {
        Campaign campaign = this.owner;
        Boolean alreadyImpressed = (Boolean) obj;
        if (campaign.getPayloadCase().equals(Campaign.PayloadCase.VANILLA_PAYLOAD)) {
            DebugLog.log(String.format("Already impressed campaign %s ? : %s", campaign.getVanillaPayload().getCampaignId(), alreadyImpressed));
        } else if (campaign.getPayloadCase().equals(Campaign.PayloadCase.EXPERIMENTAL_PAYLOAD)) {
            DebugLog.log(String.format("Already impressed experiment %s ? : %s", campaign.getExperimentalPayload().getExperimentId(), alreadyImpressed));
        }
    }
}
