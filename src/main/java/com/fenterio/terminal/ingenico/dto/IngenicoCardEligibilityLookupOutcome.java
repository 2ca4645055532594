package com.fenterio.terminal.ingenico.dto;

/**
 * What the gateway's card eligibility lookup returned for the card: the extra charge (surcharge
 * or service fee) and the currency conversion offer, either of which may be null.
 */
public class IngenicoCardEligibilityLookupOutcome {
    private final IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome;
    private final IngenicoDccLookupOutcome dccLookupOutcome;

    public IngenicoCardEligibilityLookupOutcome(IngenicoExtraChargeLookupOutcome extraChargeLookupOutcome,
                                                IngenicoDccLookupOutcome dccLookupOutcome) {
        this.extraChargeLookupOutcome = extraChargeLookupOutcome;
        this.dccLookupOutcome = dccLookupOutcome;
    }

    public IngenicoExtraChargeLookupOutcome getExtraChargeLookupOutcome() {
        return extraChargeLookupOutcome;
    }

    public IngenicoDccLookupOutcome getDccLookupOutcome() {
        return dccLookupOutcome;
    }
}
