package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.ECLCardReaderTransactionOrigin;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAuthResponseListener;

/**
 * State that displays on the pin pad the approved, declined or reenter pin result of the transaction.
 */
public class AuthResponseState extends BaseTransactionFlowState {

    private IngenicoRbaWrapper wrapper;
    private TransactionFlowAuthResponseListener listener = null;
    private IngenicoAuthorizationResponse response = null;
    private DefaultTransactionFlow flow;
    private ECLExtraChargeType extraChargeType;
    private ECLCardReaderTransactionOrigin origin;

    /**
     * Call this and setResponse() before execute(), which uses the listener, response, flow and
     * wrapper.
     */
    public void init(IngenicoRbaWrapper wrapper, DefaultTransactionFlow flow, ECLExtraChargeType extraChargeType,
        TransactionFlowAuthResponseListener listener, ECLCardReaderTransactionOrigin origin) {
        this.wrapper = wrapper;
        this.flow = flow;
        this.extraChargeType = extraChargeType;
        this.listener = listener;
        this.origin = origin;
    }

    public void setAuthorizationResponse(IngenicoAuthorizationResponse response) {
        this.response = response;
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.TXN_AUTH_RESPONSE;
    }

    @Override
    public void execute() {
        processResponse();
    }

    void setResponse(IngenicoAuthorizationResponse response) {
        this.response = response;
    }

    /**
     * Empty public hook that runs first in processResponse(), before the listener sees any data.
     */
    public void onAuthResponseStarted() {

    }

    private void processResponse() {
        onAuthResponseStarted();
        // The listener gets the response data for every outcome, balance inquiries included,
        // before anything is displayed.
        listener.onAuthResponseDataAvailable(response);

        // A balance inquiry shows the balance and hands completion to the flow manager. It returns
        // without a delayed move to the next state.
        if (isBalanceInquiry()) {
            // balance inquiry: show balance
            new IngenicoOperation(wrapper).showAccountBalance(response);

            DeviceOperationSelector.FlowManagerHolder.getInstance().completeAuthResponseHandling(listener, response);
            return;
        }

        IngenicoAuthorizationResponsePrompt responsePrompt = response.getResponsePrompt();
        IngenicoPredefinedMessageType messagetype = null;
        // A null prompt makes this switch throw NullPointerException.
        switch (responsePrompt) {
            case APPROVED:
                // A partial approval takes precedence over a declined surcharge. The
                // without-surcharge message applies only to CREDIT_SURCHARGE.
                if (response.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                    messagetype = IngenicoPredefinedMessageType.TXN_PARTIALLY_APPROVED;
                } else if (response.getSurchargeStatus() == ECLSurchargeStatus.DECLINED
                    && extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE) {
                    messagetype = IngenicoPredefinedMessageType.TXN_APPROVED_WITHOUT_SURCHARGE;
                } else {
                    messagetype = IngenicoPredefinedMessageType.TXN_APPROVED;
                }
                break;
            case DECLINED:
                messagetype = IngenicoPredefinedMessageType.TXN_DECLINED;
                break;
            case REENTER_PIN:
                messagetype = IngenicoPredefinedMessageType.INVALID_PIN_REENTER;
                break;
            default:
                break;
        }
        IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest(messagetype, -1);

        // On-demand transactions use a fixed delay of 2. Other origins use the display time of the
        // chosen message.
        int delay = (origin == ECLCardReaderTransactionOrigin.ON_DEMAND)
            ? 2
            : messagetype.getDisplayTime();

        new IngenicoOperation(wrapper).showPredefinedMessage(request, null);
        // The flow moves on from this state only after the delay.
        flow.gotoNextStateAfterDelay(this, delay);
    }

    private boolean isBalanceInquiry() {
        return response.getTransactionType() == IngenicoTransactionType.BALANCE_INQUIRY
            && response.getAccountBalance() != null;
    }
}
