// Part of the ROAM reader stand-in: the test card that the stand-in reader reads. Each value can be set
// here or by a system property (rua.card.entry = swipe or emv, rua.card.pan, rua.card.expiry as YYMM,
// rua.card.name, rua.card.serviceCode, rua.card.aid, rua.card.label).
package com.valnetia.roamreaderunifiedapi.communicationadapter;

public class TestCardData {
    public static String entry = System.getProperty("rua.card.entry", "emv");
    public static String pan = System.getProperty("rua.card.pan", "4111111111111111");
    public static String expiry = System.getProperty("rua.card.expiry", "3012");
    public static String name = System.getProperty("rua.card.name", "TEST/CARDHOLDER");
    public static String serviceCode = System.getProperty("rua.card.serviceCode", "201");
    public static String aid = System.getProperty("rua.card.aid", "A0000000031010");
    public static String label = System.getProperty("rua.card.label", "CREDIT");

    static boolean isChip() {
        return "emv".equalsIgnoreCase(entry);
    }

    static String track1() {
        return "%B" + pan + "^" + name + "^" + expiry + serviceCode + "0000000000?";
    }

    static String track2() {
        return ";" + pan + "=" + expiry + serviceCode + "0000000000?";
    }
}
