package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the exit code of a card read to a status. Codes are single characters except "-1", and they
 * are case sensitive.
 */
public enum IngenicoCardReadExitStatus {

    /**
     * Unknown exit status.
     */
    UNKNOWN("-1"),

    /**
     * The card was read successfully.
     */
    SUCCESS("0"),

    /**
     * A bad read of the card occurred during card processing.
     */
    BAD_READ("1"),

    /**
     * The reading process was cancelled on the device.
     */
    CANCELLED_ON_DEVICE("2"),

    /**
     * A button was pressed during the reading process.
     */
    BUTTON_PRESSED("3"),

    /**
     * The amount is greater than the card floor limit.
     */
    CARD_FLOOR_LIMIT_EXCEEDED("4"),

    /**
     * The amount is greater than the card contactless floor limit.
     */
    CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED("5"),

    /**
     * Invalid prompt.
     */
    INVALID_PROMPT("6"),

    /**
     * Encryption process failed.
     */
    ENCRYPTION_FAILED("7"),

    /**
     * Bad key card processing.
     */
    BAD_KEY_CARD("8"),

    /**
     * The card is declined.
     */
    CARD_DECLINED("9"),

    /**
     * Amount has not been set.
     */
    AMOUNT_NOT_SET("A"),

    /**
     * Contactless card collision.
     */
    CONTACTLESS_CARD_COLLISION("C"),

    /**
     * Interface switch requested.
     */
    INTERFACE_SWITCH_REQUESTED("I"),

    /**
     * MSD Contactless not supported.
     */
    MSD_CONTACTLESS_NOT_SUPPORTED("M"),

    /**
     * No AID match.
     */
    NO_AID_MATCH("N"),

    /**
     * At least one reader is disabled.
     */
    AT_LEAST_ONE_READER_DISABLED("R"),

    /**
     * Card was read successfully by an Axium device.
     */
    SUCCESS_AXIUM("Z");

    /**
     * Built once at class load. Ids must stay unique, or the later constant replaces the earlier
     * one in lookups.
     */
    private static final Map<String, IngenicoCardReadExitStatus> exitStatusesById = new HashMap<>();
    static {
        for (final IngenicoCardReadExitStatus exitStatus : EnumSet.allOf(IngenicoCardReadExitStatus.class)) {
            exitStatusesById.put(exitStatus.getId(), exitStatus);
        }
    }

    private String id;

    IngenicoCardReadExitStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Null, unlisted or lowercase ids (e.g. "a") return UNKNOWN, never null.
     */
    public static IngenicoCardReadExitStatus getExitStatusById(String id) {
        if (exitStatusesById.containsKey(id)) {
            return exitStatusesById.get(id);
        }
        return UNKNOWN;
    }
}
