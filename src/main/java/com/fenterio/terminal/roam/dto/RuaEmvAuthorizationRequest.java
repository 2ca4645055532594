package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.util.RuaTlvData;

/**
 * Input for EMV authorization. Booleans default to false and objects to null until set. The base,
 * gratuity and auth amounts are set independently, and none is derived from another.
 */
public class RuaEmvAuthorizationRequest
{

  private boolean bypassDcc;

  private boolean emvContactlessSupported;

  private RuaCardReadSource cardSource;

  private RuaTlvData tlvData;

  private ECLMoney transactionBaseAmount;

  private ECLMoney transactionGratuityAmount;

  private ECLMoney transactionAuthAmount;

  private boolean mposAcceptanceDevice;

  private ECLEmvCardEntryType emvCardEntryType;

  public RuaCardReadSource getCardSource()
  {
    return cardSource;
  }

  public ECLEmvCardEntryType getEmvCardEntryType()
  {
    return emvCardEntryType;
  }

  public RuaTlvData getTlvData()
  {
    return tlvData;
  }

  public boolean isBypassDcc()
  {
    return bypassDcc;
  }

  public boolean isEmvContactlessSupported()
  {
    return emvContactlessSupported;
  }

  public void setBypassDcc(final boolean bypassDcc)
  {
    this.bypassDcc = bypassDcc;
  }

  /**
   * Set the card read source.
   */
  public void setCardSource(final RuaCardReadSource cardSource)
  {
    this.cardSource = cardSource;
  }

  /**
   * Sets the emv card entry type.
   */
  public void setEmvCardEntryType(final ECLEmvCardEntryType emvCardEntryType)
  {
    this.emvCardEntryType = emvCardEntryType;
  }

  /**
   * Sets whether the emv chip supports contactless.
   *
   * @param emvContactlessSupported the new emv contactless supported
   */
  public void setEmvContactlessSupported(final boolean emvContactlessSupported)
  {
    this.emvContactlessSupported = emvContactlessSupported;
  }

  /**
   * a isMposAcceptanceDevice boolean
   */
  public void setMposAcceptanceDevice(final boolean isMposAcceptanceDevice)
  {
    this.mposAcceptanceDevice = isMposAcceptanceDevice;
  }

  public void setTlvData(final RuaTlvData tlvData)
  {
    // Stored as given, without a copy.
    this.tlvData = tlvData;
  }

  /**
   * the authorization amount for this request.
   *
   * @param transactionAuthAmount The amount to use during EMV authorization.
   */
  public void setTransactionAuthAmount(final ECLMoney transactionAuthAmount)
  {
    this.transactionAuthAmount = transactionAuthAmount;
  }

  /**
   * Set the transaction base amount.
   *
   * @param transactionBaseAmount the transaction base amount
   */
  public void setTransactionBaseAmount(final ECLMoney transactionBaseAmount)
  {
    this.transactionBaseAmount = transactionBaseAmount;
  }

  /**
   * Set the transaction gratuity amount.
   *
   * @param transactionGratuityAmount the new transaction gratuity amount
   */
  public void setTransactionGratuityAmount(final ECLMoney transactionGratuityAmount)
  {
    this.transactionGratuityAmount = transactionGratuityAmount;
  }
}
