package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaTerminalType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Date;
import java.util.EnumMap;

/**
 * Transaction type and date are fixed at construction. Every other field is optional and stays
 * null until its setter is called.
 */
public class RuaCardReaderTransactionRequest
{
  /**
   * The EnumMap keeps one value per Parameter, iterates in enum declaration order and rejects a
   * null key.
   */
  private final EnumMap<Parameter, Object> additionalProcessingParams = new EnumMap<>(Parameter.class);

  private final Date transactionDate;

  private final RuaTransactionType transactionType;

  private ECLMoney authAmount = null;

  private String authResponseCodeList = null;

  private String additionalTerminalCapabilities = null;

  private String defaultDdolValue = null;

  private String p2field = null;

  private ECLMoney otherAmount = null;

  private String terminalId = null;

  private String terminalCapabilities = null;

  private RuaTerminalType terminalType = null;

  public RuaCardReaderTransactionRequest(final RuaTransactionType transactionType,
                                          final Date transactionDate)
  {
    this.transactionType = transactionType;
    this.transactionDate = transactionDate;
  }

  /**
   * adds an additional processing parameter to this request.
   *
   * {@link com.valnetia.roamreaderunifiedapi.constants.Parameter} for more details.
   *
   * @param parameter the parameter/setting to change.
   * @param value the value to use/set for {@code parameter}
   */
  public void addAdditionalProcessingParam(final Parameter parameter, final Object value)
  {
    // A second call with the same parameter replaces the earlier value. A null value is stored as
    // a mapping rather than removing the entry.
    this.additionalProcessingParams.put(parameter, value);

  }

  /**
   * @return Returns the amount to check the card against while completing the transaction.
   */
  public ECLMoney getAuthAmount()
  {
    return authAmount;
  }

  /**
   * @return Returns the p2 field.
   */
  public String getP2field()
  {
    return p2field;
  }

  /**
   * @param additionalTerminalCapabilities - String The additional terminal capabilities.
   */
  public void setAdditionalTerminalCapabilities(final String additionalTerminalCapabilities)
  {
    this.additionalTerminalCapabilities = additionalTerminalCapabilities;
  }

  /**
   * Set the authorization amount which is used to complete the transaction.
   *
   * @param newAuthAmount amount to be set
   */
  public void setAuthAmount(final ECLMoney newAuthAmount)
  {
    // Stored as given, without a copy.
    this.authAmount = newAuthAmount;
  }

  /**
   * @param authResponseCodeList The response code list of available response codes
   */
  public void setAuthResponseCodeList(final String authResponseCodeList)
  {
    this.authResponseCodeList = authResponseCodeList;
  }

  /**
   * @param defaultDDOLvalue String containing a valid default DDOL value.
   */
  public void setDefaultDdolValue(final String defaultDDOLvalue)
  {
    defaultDdolValue = defaultDDOLvalue;
  }

  /**
   * Set the other amount which is used to complete the transaction.
   *
   * @param otherAmount is the money amount to set as other amount
   */
  public void setOtherAmount(final ECLMoney otherAmount)
  {
    // Kept separately from authAmount; neither is derived from the other.
    this.otherAmount = otherAmount;
  }

  /**
   * @param p2field - String representing the contents of the p2field.
   */
  public void setP2field(final String p2field)
  {
    this.p2field = p2field;
  }

  /**
   * @param terminalCapabilities A String describing the terminal capabilities
   */
  public void setTerminalCapabilities(final String terminalCapabilities)
  {
    this.terminalCapabilities = terminalCapabilities;
  }

  /**
   * @param terminalId String value holding the terminal ID.
   */
  public void setTerminalId(final String terminalId)
  {
    this.terminalId = terminalId;
  }

  /**
   * @param newTerminalType - RuaTerminalType The new terminal type
   */
  public void setTerminalType(final RuaTerminalType newTerminalType)
  {
    this.terminalType = newTerminalType;
  }

}
