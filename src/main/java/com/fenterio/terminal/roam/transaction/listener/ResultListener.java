package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.TrackResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Callbacks for delivering collected track data. onResultError is raised when sending the result
 * fails.
 */
public interface ResultListener extends StatusListener {
    /**
     * Track data collected successfully.
     * @param trackResult Object containing card track data
     */
    void onResult(TrackResponse trackResult);

    /**
     * The sending of the result has failed.
     * @param error Error code, response message, and details
     */
    void onResultError(RuaWrapperError error);
}
