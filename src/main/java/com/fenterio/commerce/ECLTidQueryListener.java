package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.List;

/**
 * Handles the SDK tid query.
 */

@SupportedSince(Version = "5.3.0")
public interface ECLTidQueryListener {
    /**
     * Tid query has started
     */
    void started();

    /**
     * Tid query has completed.
     *
     * @param success Tid query success result.
     * @param tid The queried tid.
     * @param allTidsInGroup The list of tids associated with the Tid.
     * @param error Error.
     */
    void completed(boolean success, String tid, List<String> allTidsInGroup, ECCError error);
}
