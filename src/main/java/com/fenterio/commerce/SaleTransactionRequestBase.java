package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is an abstract base class capable of constructing Sale transaction requests.
 * @param <TransactionResponse> mandates response type children classes must support.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
abstract class SaleTransactionRequestBase<DeviceInteraction extends UnifiedGatewayRequestData, TransactionResponse extends UnifiedGatewaySaleTransactionResponseBase<DeviceInteraction>, TransactionOutcome extends ECLTransactionOutcome>
        extends UnifiedGatewayBaseTransactionRequest<DeviceInteraction, TransactionResponse, TransactionOutcome> {

	@JsonProperty("signature")
	protected ProcessingFlags signature;

	@JsonProperty("customReference")
	protected final String customReference;

	@JsonProperty("total")
	protected final MoneyAmount total;

	@JsonProperty("salesTax")
	protected final MoneyAmount salesTax;

	@JsonProperty("partialAuthorization")
	protected PartialAuthorizationInfo partialAuthorization;

	@JsonIgnore
	protected final ECLCardReaderAttributes cardReaderAttributes;

	/**
	 * Constructor
	 * @param primarySensitiveData represents secure host credentials required to communicate with the back end.
	 * @param activeTerminal represents terminal information required to communicate with the back end.
	 * @param transactionResponseClass response type.
	 * @param saleTransaction represents raw sale transaction information: amounts, currency, invoice numbers (if any) etc.
	 * @param cardTender represents tender related information, i.e. all the relevant information a card can provide.
	 * @param logger the logger for use within the lifespan of this instance.
	 * @param cardReaderAttributes represents external card reader product information.
	 */
	SaleTransactionRequestBase(ECCSensitiveDataInterface primarySensitiveData,
                               ECCSensitiveDataInterface activeTerminal,
                               Class<TransactionResponse> transactionResponseClass,
                               CurrencyTransaction saleTransaction,
                               Tender cardTender,
                               CommerceLogger logger,
                               ECLCardReaderAttributes cardReaderAttributes) {

		// Shopper interaction and source are assigned after super so these values are the ones
		// sent.
		super(primarySensitiveData,
				activeTerminal,
				UnifiedGatewayEnumTransactionType.SALE,
				saleTransaction,
				transactionResponseClass,
				logger);
		this.shopperInteraction = UnifiedGatewayEnumShopperInteraction.IN_PERSON;
		this.source = "physicalTerminal";
		this.orderReference = saleTransaction != null
							? saleTransaction.getInvoiceNumber()
							: null;
		this.customReference = saleTransaction != null
							? saleTransaction.getMerchantTransactionReference()
							: null;
		// The total is left out when the transaction carries a surcharge advice ID; see
		// shouldIncludeTransactionTotalAmount.
		this.total = shouldIncludeTransactionTotalAmount(saleTransaction)
									? new MoneyAmount(saleTransaction.getTotal())
									: null;
		// Sales tax is sent only when the transaction has a tax amount.
		this.salesTax = (saleTransaction != null
						&& saleTransaction.getTax() != null)
						? new MoneyAmount(saleTransaction.getTax())
						: null;

		// Partial authorization is sent only for an explicit YES or NO; any other state leaves the
		// field null and out of the JSON.
		if (saleTransaction != null) {
			if (saleTransaction.isPartialApprovalAllowed() == ECLTriState.YES) {
				this.partialAuthorization = new PartialAuthorizationInfo(true);
			}
			else if (saleTransaction.isPartialApprovalAllowed() == ECLTriState.NO) {
				this.partialAuthorization = new PartialAuthorizationInfo(false);
			}
		}

		this.cardReaderAttributes = cardReaderAttributes;
	}

    /**
     * Constructor
     * @param primarySensitiveData represents secure host credentials required to communicate with the back end.
     * @param activeTerminal represents terminal information required to communicate with the back end.
     * @param transactionResponseClass response type.
     * @param total sales total amount for this transaction.
     * @param salesTax sales tax amount for this transaction.
     * @param logger the logger for use within the lifespan of this instance.
     */
    SaleTransactionRequestBase(ECCSensitiveDataInterface primarySensitiveData,
                               ECCSensitiveDataInterface activeTerminal,
                               Class<TransactionResponse> transactionResponseClass,
                               MoneyAmount total,
                               MoneyAmount salesTax,
                               CommerceLogger logger) {

        // No transaction is supplied here, so the order reference and partial authorization are
        // not set and card reader headers are never added.
        super(primarySensitiveData,
                activeTerminal,
                UnifiedGatewayEnumTransactionType.SALE,
                null,
                transactionResponseClass,
                logger);
        this.shopperInteraction = UnifiedGatewayEnumShopperInteraction.IN_PERSON;
        this.source = "physicalTerminal";
        this.customReference = null;
        this.salesTax = salesTax;
        this.total = total;
        this.cardReaderAttributes = null;
	}

	/**
	 * Prepares the corresponding set of HTTP headers for this request.
	 * @return list of {@link Transport.HttpHeader} objects.
	 */
	@Override
	@JsonIgnore
	public List<Transport.HttpHeader> getHttpHeaders() {
		// Without reader attributes only the base client headers are sent.
		if (cardReaderAttributes == null) {
			return ClientHeaderProvider.getHttpHeaders(null, null);
		}

		// The base headers are copied so the device fields below are added to a new list, not the
		// one the provider returned.
		ArrayList<Transport.HttpHeader> headers = new ArrayList<>(ClientHeaderProvider.getHttpHeaders(null, null));
		addDeviceAuditFieldIfExists(headers, "Device-Fenterio-Config-Version", cardReaderAttributes.getFenterioConfigVersion());
		addDeviceAuditFieldIfExists(headers, "Device-Serial-Number", cardReaderAttributes.getSerialNumber());
		addDeviceAuditFieldIfExists(headers, "Device-Name", cardReaderAttributes.getName());
		addDeviceAuditFieldIfExists(headers, "Device-Model", cardReaderAttributes.getModel());
		addDeviceAuditFieldIfExists(headers, "Device-Manufacturer", cardReaderAttributes.getManufacturer());
		addDeviceAuditFieldIfExists(headers, "Device-Manufacture-Date", cardReaderAttributes.getManufactureDate());
		addDeviceAuditFieldIfExists(headers, "Device-Payment-App", cardReaderAttributes.getPaymentAppName());
		addDeviceAuditFieldIfExists(headers, "Device-Payment-App-Version", cardReaderAttributes.getPaymentAppVersion());
		addDeviceAuditFieldIfExists(headers, "Device-OS-Version", cardReaderAttributes.getOsVersion());
		addDeviceAuditFieldIfExists(headers, "Device-SDK-Version", cardReaderAttributes.getSdkVersion());
		addDeviceAuditFieldIfExists(headers, "Device-Security-Module-Version", cardReaderAttributes.getSecurityModuleVersion());

		AbstractCollection<ECLCardEntryType> commerceEntryModes = cardReaderAttributes.getEntryModes();
		// Without entry modes the capabilities header is omitted.
		if (commerceEntryModes == null || commerceEntryModes.size() == 0) {
			return headers;
		}

		StringBuilder entryCapabilitySerialized = new StringBuilder();
		for (ECLCardEntryType entryCapability: cardReaderAttributes.getEntryModes()) {
			UnifiedGatewayEnumPosEntryCapability posEntryCapability = UnifiedGatewayEnumPosEntryCapability.getPosEntryCapabilityFromCommerceCardEntryType(entryCapability);
			// Entry types with no POS entry capability mapping are dropped.
			if (posEntryCapability == null) {
				continue;
			}

			// Builds a comma-separated list such as "A,B". If nothing mapped, the string stays
			// empty and no header is added.
			if (entryCapabilitySerialized.length() != 0) {
				entryCapabilitySerialized.append(",");
			}

			entryCapabilitySerialized.append(posEntryCapability);
		}

		addDeviceAuditFieldIfExists(headers, "Device-Supported-POS-Entry-Capabilities", entryCapabilitySerialized.toString());
		return headers;
	}

	@Override
	protected ECLMoney constructBalanceDueFromTransactionResponse() {
		// A balance due is reported only for a partial authorization that includes a remaining
		// total; otherwise the result is null.
		PartialAuthorizationInfo partialAuthInfo = transactionResponse.getPartialAuthorization();
		if (partialAuthInfo == null) {
			return null;
		}

		if (partialAuthInfo.isPartiallyAuthorized()) {
			MoneyAmount totalRemaining = partialAuthInfo.getTotalRemaining();
			return totalRemaining != null
					? totalRemaining.getCommerceMoney()
					: null;
		}

		return null;
	}

    PartialAuthorizationInfo getPartialAuthorization2() {
        return this.partialAuthorization;
    }

    /**
     * Values that isNullOrEmpty rejects add no header; the rest are sent trimmed.
     */
    private void addDeviceAuditFieldIfExists(List<Transport.HttpHeader> headers, String fieldName, String fieldValue) {
		if (!ECLStringUtil.isNullOrEmpty(fieldValue, true)) {
			headers.add(new Transport.HttpHeader(fieldName, fieldValue.trim()));
		}
	}

	/**
	 * Null transaction gives false. With no extra-charge info or no custom attributes the total is
	 * included. Otherwise it is included only when the surcharge advice ID is blank.
	 */
	private boolean shouldIncludeTransactionTotalAmount(Transaction saleTransaction) {
		if (saleTransaction == null) {
			return false;
		}

		ECLExtraChargeInfo extraChargeInfo = saleTransaction.getExtraChargeInfo();
		if (extraChargeInfo == null) {
			return true;
		}

		Map<ECLCommerceAttributeName, String> attributes = extraChargeInfo.getCustomAttributes();
		if (attributes == null
			|| attributes.size() == 0) {
			return true;
		}

		return ECLStringUtil.isNullOrEmpty(attributes.get(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID), true);
	}
}
