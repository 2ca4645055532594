package com.alrolio;

/**
 * Colour resource ids. The values must match the packaged resource table.
 */
public final class R$color {

    public static int appColor = 2131099682;
    public static int notificationBkg = 2131100860;

    private R$color() {
    }
}
