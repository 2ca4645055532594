/*
 * Collects BMS fields that arrive one at a time into a single pending BmsInformation, which
 * takeBmsInformation hands out and then clears. The first record call after a take adopts the
 * caller's working object as the pending one. Later calls set the value on working and also copy
 * it onto the pending object, so fields from separate record calls stay together until the next
 * take.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.BmsInformation;

class BmsInformationRecorder {
    private BmsInformation bmsInformation;

    /**
     * Returns the pending object, or null if nothing was recorded since the last take, and resets
     * so the next record call starts a new one.
     */
    BmsInformation takeBmsInformation() {
        BmsInformation bms = bmsInformation;
        bmsInformation = null;

        return bms != null  ? bms : null;
    }

    void recordUuid(BmsInformation working, String uuid) {
        working.setUuid(uuid);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            // working is already updated. If the caller passes the same working instance every
            // time, it is the pending object, and this line sets the same value twice.
            bmsInformation.setUuid(uuid);
        }
    }

    void recordDailyCallTime(BmsInformation working, String dailyCallTime) {
        working.setDailyCallTime(dailyCallTime);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            bmsInformation.setDailyCallTime(dailyCallTime);
        }
    }

    void recordLastCallTimestamp(BmsInformation working, String lastCallTimestamp) {
        working.setLastCallTimestamp(lastCallTimestamp);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            bmsInformation.setLastCallTimestamp(lastCallTimestamp);
        }
    }

    void recordActionResult(BmsInformation working, String actionResult) {
        working.setActionResult(actionResult);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            bmsInformation.setActionResult(actionResult);
        }
    }

    void recordCertDate(BmsInformation working, String certDate) {
        working.setCertDate(certDate);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            bmsInformation.setCertDate(certDate);
        }
    }

    void recordBinDate(BmsInformation working, String binDate) {
        working.setBinDate(binDate);
        if (bmsInformation == null) {
            bmsInformation = working;
        } else {
            bmsInformation.setBinDate(binDate);
        }
    }
}
