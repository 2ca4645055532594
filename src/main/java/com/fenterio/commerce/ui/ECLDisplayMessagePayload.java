/*
 * Carries a message, a display period in milliseconds and whether it is the last one. The
 * no-argument form uses null, -1 and false, while the two-argument form marks the message as the
 * last one.
 */
package com.fenterio.commerce.ui;

public class ECLDisplayMessagePayload {
    public final String message;
    public final int displayPeriodInMills;
    public final boolean isLastOne;

    public ECLDisplayMessagePayload() {
        this.message = null;
        this.displayPeriodInMills = -1;
        this.isLastOne = false;
    }

    public ECLDisplayMessagePayload(String message, int displayPeriodInMills, boolean lastOne) {
        this.message = message;
        this.displayPeriodInMills = displayPeriodInMills;
        this.isLastOne = lastOne;
    }

    public ECLDisplayMessagePayload(String message, int displayPeriodInMills) {
        this(message, displayPeriodInMills, true);
    }
}
