/*
 * Shows the gratuity quick value form for a base amount and turns the key pressed into a gratuity
 * or a failure for its listener. start creates the operation and registers this object as its
 * listener; the setters then fill in amount, values and the enabled flag, and begin sends the
 * request built from them. The request and the key handler both use shownQuickValues, so key
 * positions are counted in the same list that the request received.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityQuickValueSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowQuickSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityQuickValueSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for executing the gratuity quick value selection using the RBA SDK.
 */
public class GratuityQuickValueSelection extends GratuityState implements IngenicoGratuityQuickValueSelectionOperationListener {

    private static final Logger logger = LoggerFactory.getLogger(GratuityQuickValueSelection.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, GratuityQuickValueSelection.class.getName());

    private GratuityFlowQuickSelectionListener listener = null;
    private ECLMoney amount = null;
    private final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    /**
     * Defaults to true here; GratuityFlow overwrites it from the config, whose own default is
     * false.
     */
    private boolean enabled = true;

    private IngenicoOperation operation = null;


    public void start(IngenicoRbaWrapper rba, GratuityFlowQuickSelectionListener listener) {
        this.listener = listener;

        operation = new IngenicoOperation(rba);
        operation.setGratuityQuickValueSelectionListener(this);
    }

    public void begin() {
        sendRequest();
    }

    public void setAmount(ECLMoney amount) {
        this.amount = amount;
    }


    public void setQuickValues(List<ECLGratuityQuickValue> quickValues) {
        this.quickValues.clear();
        // Null or empty leaves the list empty, which makes shownQuickValues fall back to the
        // defaults.
        if (null != quickValues && !quickValues.isEmpty()) {
            this.quickValues.addAll(quickValues);
        }
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    private void sendRequest() {
        // amount and enabled go into the request as set; amount stays null if setAmount was never
        // called.
        IngenicoGratuityQuickValueSelectionRequest request = new IngenicoGratuityQuickValueSelectionRequest(amount, enabled);

        request.addQuickValueSelections(shownQuickValues());

        operation.startGratuityQuickValueSelection(request);
    }


    /** The quick values the form shows: those set or, when none were set, the defaults. */
    private List<ECLGratuityQuickValue> shownQuickValues() {
        return quickValues.isEmpty() ? ECLGratuityUtil.getQuickValueDefaultsAsPercentages() : quickValues;
    }


    @Override
    public void onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError error) {
        listener.onGratuityQuickSelectionFailure(error);
    }

    /**
     * A quick value's key gives its gratuity on the base amount; another amount (btn4) has no entry
     * step here, so it fails as unsupported; any other key is a cancel on the device.
     */
    @Override
    public void onGratuityQuickValueSelectionKey(String keyId) {
        List<ECLGratuityQuickValue> shown = shownQuickValues();
        // For btn1 to btn3 the digit gives a zero-based index, so btn2 gives '2' - '1' = 1; any
        // other key, null included, gives -1.
        int index = keyId != null && keyId.matches("btn[1-3]") ? keyId.charAt(3) - '1' : -1;
        // With two shown values, btn3 gives index 2, which fails the bound and falls through to
        // the cancel failure.
        if (index >= 0 && index < shown.size()) {
            listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_COMPLETED);
            listener.onGratuityQuickSelectionAvailable(ECLGratuityUtil.getQuickValueAmount(shown.get(index), amount));
        } else if ("btn4".equals(keyId) && enabled) {
            onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError.GeneralError.UnsupportedFeature);
        } else {
            onGratuityQuickValueSelectionFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
        }
    }

    @Override
    public void onGratuityQuickValueSelectionStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_QUICK_VALUE_ENTRY_STARTED);
    }


}
