/*
 * Abstract base for authorization requests. It holds values about how the card was read and what
 * the terminal can do. Subclasses write the protected fields directly;
 * IngenicoTransactionFlowAuthorizationRequest.setCardData, for example, sets posEntryMode and
 * trackDataFormat. The private fields are reached only through accessors. Every getter returns its
 * field exactly as stored.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardReaderPinLengthCapability;
import com.fenterio.commerce.ECLDccDecision;
import com.fenterio.commerce.ECLTerminalOutputCapability;
import com.fenterio.commerce.ECLTrackDataFormat;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMposAcceptanceDeviceMode;
import com.fenterio.commerce.datatype.ECLPosEntryMode;

import java.util.List;

public abstract class IngenicoTransactionFlowAuthorizationRequestBase {
	
	/**
	 * Null until a subclass assigns it, for example from the card data.
	 */
	protected ECLPosEntryMode        posEntryMode = null;
	protected ECLTrackDataFormat     trackDataFormat;
	/**
	 * Defaults to false. It is returned by supportPinEntryOnCardReader, not by a get-style method.
	 */
	protected boolean                pinEntryOnCardReaderSupported;
	/**
	 * Held as a String, and getBypassSurcharge returns it unchanged.
	 */
	protected String                 bypassSurcharge;               
	/**
	 * The getter hands out this list reference directly, so callers share it with the request.
	 */
	protected List<ECLTerminalOutputCapability>   terminalOutputCapabilities;
	protected ECLMposAcceptanceDeviceMode mPosAcceptanceDeviceMode;
	private   ECLExtraChargeInfo          extraChargeInfo;
	private   ECLDccDecision              dccDecision;
	private   ECLCardReaderPinLengthCapability pinLengthCapability;

	
	/**
	 * @return the pin entry on card reader supported flag
	 */
	public boolean supportPinEntryOnCardReader() {
	   return pinEntryOnCardReaderSupported;
	}
	
   /**
    * Gets bypassSurcharge
    * @return bypassSurcharge
    */
   public String getBypassSurcharge(){
      return bypassSurcharge;
   }
   
	public ECLPosEntryMode getPosEntryMode() {
		return posEntryMode;
	}

   public ECLMposAcceptanceDeviceMode getMPosAcceptanceDeviceMode() {
      return this.mPosAcceptanceDeviceMode;
   }
	
	public ECLExtraChargeInfo getExtraChargeInfo() {
		return extraChargeInfo;
	}
	
	public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo) {
		this.extraChargeInfo = extraChargeInfo;
	}

	
	public ECLDccDecision getDccDecision() {
		return dccDecision;
	}
	
	public void setDccDecision(ECLDccDecision dccDecision) {
		this.dccDecision = dccDecision;
	}
	
	public ECLTrackDataFormat getTrackDataFormat() {
	   return trackDataFormat;
	}
	
	/**
	 * @return the terminalOutputCapabilities
	 */
	public List<ECLTerminalOutputCapability> getTerminalOutputCapabilities() {
		return terminalOutputCapabilities;
	}
		
	public ECLCardReaderPinLengthCapability getPinLengthCapability() {
		return pinLengthCapability;
	}
}
