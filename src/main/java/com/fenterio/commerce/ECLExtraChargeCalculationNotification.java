package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Notification interface that indicates receiver if {@link ECLExtraChargeLookupOutcome}
 * has been set for a sale.
 *
 */
@SupportedSince(Version = "5.1.0")
public interface ECLExtraChargeCalculationNotification {
    /**
     * Notifies if that {@link ECLExtraChargeLookupOutcome} has been set for a sale.
     * If an {@link ECLExtraChargeLookupOutcome} has been set then it will be advertised in the
     * notification parameter.
     *
     * @param result
     *
     *           gives extension callback the result from the extra charge lookup
     */
    public void completed(ECLExtraChargeLookupOutcome result);
}
