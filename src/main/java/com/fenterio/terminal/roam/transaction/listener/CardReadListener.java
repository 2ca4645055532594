package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for a card read. Card data arrives through onResponse and failures through onFailure.
 * onEmvApplicationSelectionRequired lets the caller choose among the card's EMV applications.
 * Reader events and status updates may arrive before any of these.
 */
public interface CardReadListener extends StatusListener {
    /**
     * Reader events.
     * @param response details about the reader event
     */
    void onReaderEvent(RuaResponse response);

    /**
     * Card data is available.
     * @param responseType Response type
     * @param cardData Card Data Details instance.
     * @param cardMetadata Card Metadata Details instance.
     * @param cardExtendedData Map of additional Parameter values
     */
    void onResponse(ResponseType responseType, RuaCardData cardData, RuaTlvData cardMetadata, Map<Parameter, Object> cardExtendedData);

    /**
     * A failure has occurred.
     * @param error Error code, response message, and details
     */
    void onFailure(RuaWrapperError error);

    /**
     * Choice of EMV applications required. Called as soon as multiple applications are detected.
     * @param apps EMV applications available
     */
    void onEmvApplicationSelectionRequired(List<ECLEmvApplication> apps);
}
