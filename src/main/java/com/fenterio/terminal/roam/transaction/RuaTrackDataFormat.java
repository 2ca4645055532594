/*
 * Lists four track data formats; the card reader state reads one from configuration for TLV data
 * and card mapping.
 */
package com.fenterio.terminal.roam.transaction;

public enum RuaTrackDataFormat {
    MSD,
    EMV,
    EMV_V2,
    MSD_CONTACTLESS
}
