package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.terminal.roam.RuaResponse;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;

import java.util.List;
import java.util.Map;

/**
 * Do-nothing implementation of CardReadListener, so a caller overrides only the callbacks it
 * needs. onReady is left unimplemented, so every subclass must still supply it. All other
 * callbacks, including onStatusUpdate from StatusListener, default to no action.
 */
public abstract class CardReadAdapter implements CardReadListener {

    /**
     * Reader events.
     * @param response details about the reader event
     */
    @Override
    public void onReaderEvent(final RuaResponse response) {
    }

    /**
     * Card data is available.
     * @param responseType Response type
     * @param cardData Card Data Details instance.
     * @param cardMetadata Card Metadata Details instance.
     * @param cardExtendedData Map of additional Parameter values
     */
    @Override
    public void onResponse(final ResponseType responseType,
                           final RuaCardData cardData,
                           final RuaTlvData cardMetadata,
                           final Map<Parameter, Object> cardExtendedData) {
    }

    /**
     * A failure has occurred.
     * @param error Error code, response message, and details
     */
    @Override
    public void onFailure(final RuaWrapperError error) {
    }

    /**
     * Choice of EMV applications required. Called as soon as multiple applications are detected.
     * @param apps EMV applications available
     */
    @Override
    public void onEmvApplicationSelectionRequired(final List<ECLEmvApplication> apps) {
    }

    /**
     * Status updates from wrapper.
     * @param status Status update
     */
    @Override
    public void onStatusUpdate(final RuaWrapperStatus status) {
    }
}
