/*
 * Defines the screens a payment flow can ask a host UI to show, such as card read, PIN, manual
 * entry, amount, gratuity, signature and plain messages. Each display method takes a payload or
 * amount, the language to render in, and a listener that receives the outcome. Prompts that
 * collect input take a listener typed to the value they return, such as a String of digits, manual
 * card data or signature data. setUiElementId returns the framework type, so element ids can be
 * set in a chain; reset and finishDisplaying take no listener.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLGeneralOperationListener;
import com.fenterio.commerce.ECLGeneralOperationWithReturnPayloadListener;
import com.fenterio.commerce.ECLSignatureData;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import nornelin.content.Activity;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public interface ECLUiFramework {
    /**
     * Returns the framework type, so calls such as setUiElementId(a, x).setUiElementId(b, y) can
     * be chained; each call pairs one UI element id with an int resource id.
     */
    ECLUiFramework setUiElementId(ECLUiElementID id, int elementResourceId);
    void reset();
    void finishDisplaying();
    void displayEmvApplicationSelectionPrompt(ECLEmvApplicationSelectionPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayCardReadPrompt(ECLCardReadPromptPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayAvsPostalCodePrompt(ECLNumberInputPayload payload, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<String> listener);
    void displayPhoneNumberPrompt(ECLNumberInputPayload payload, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<String> listener);
    void displayManualKeyEntry(Boolean includeCvv, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<ECLCardReaderTransactionDetails.ManualCardData> listener);
    void displaySurchargeConfirmationPrompt(ECLSurchargeConfirmationPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayPinEntryPrompt(ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<Activity> listener);
    /**
     * Neither PIN update method takes a listener, so any result of PIN entry reaches the caller
     * only through the listener passed to displayPinEntryPrompt; count and isPinRequired are boxed
     * and so may be null.
     */
    void updatePinEntryPrompt(ECLLanguageInformation language, Integer count, Boolean isPinRequired);
    void updatePinEntryPromptWithErrorMessage(ECLLanguageInformation language, String errorMessage);
    void displayDccConfirmation(ECLDccEligibilityInfo dccInfo, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayMessage(ECLDisplayMessagePayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayAmountConfirmationPrompt(ECLMoney amount, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayGratuitySelectionPrompt(ECLGratuitySelectionPayload payload, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayGratuityAmountConfirmationPrompt(ECLMoney amount, ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayGratuityCustomizedAmountPrompt(ECLNumberInputPayload payload, ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<String> listener);
    void displaySignatureCapturePrompt(ECLLanguageInformation language, ECLGeneralOperationWithReturnPayloadListener<ECLSignatureData> listener);
    void displayPaymentTypeSelectionPrompt(ECLLanguageInformation language, ECLGeneralOperationListener listener);
    void displayCardPresentCheckPrompt(ECLLanguageInformation language, ECLGeneralOperationListener listener);
}
