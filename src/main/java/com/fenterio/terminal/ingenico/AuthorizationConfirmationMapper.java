/*
 * Turns an authorization confirmation read from the terminal into a typed result. The confirmation
 * builder produces the TLV data, three non-EMV tags are read from it as hex strings and mapped to
 * enums, and those enums travel with the raw TLV in one confirmation object.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationConfirmationMapper {
	private static final Logger logger = LoggerFactory.getLogger(AuthorizationConfirmationMapper.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, AuthorizationConfirmationMapper.class.getName());

	private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
	/**
	 * Produces the IngenicoTlvData that every lookup in buildAuthorizationConfirmation reads, and
	 * one builder instance serves every call on this mapper.
	 */
	private final IngenicoEmvConfirmationBuilder tlvReader = new IngenicoEmvConfirmationBuilder();

	public IngenicoEmvAuthorizationConfirmation buildAuthorizationConfirmation(IngenicoRbaWrapper rbaWrapper) {
		IngenicoTlvData tlvData = this.tlvReader.buildAuthorizationConfirmation(rbaWrapper);

		// Each lookup takes its tag's value as a hex string, so the enum factories receive text
		// codes, not raw bytes. The full TLV is still passed on at the end, so callers can read
		// tags that are not mapped here.
		IngenicoEmvTransactionType transactionType = IngenicoEmvTransactionType.getTransactionTypeById(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.TRANSACTION_TYPE_NON_EMV.getTagId()));
		IngenicoConfirmationResponseCode confirmationResponseCode = IngenicoConfirmationResponseCode.getByCode(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId()));
		IngenicoEmvErrorResponseCode errorResponseCode = IngenicoEmvErrorResponseCode.getFromCode(tlvData.getNonEmvTagHexValueAsString(IngenicoNonEmvTag.ERROR_RESPONSE_CODE.getTagId()));

		return new IngenicoEmvAuthorizationConfirmation(transactionType, confirmationResponseCode, errorResponseCode, tlvData);
	}
}
