package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The amount is held in the currency's smallest unit, and equality compares amount and currency.
 */
@SupportedSince(Version = "3.0.0")
public class ECLMoney implements Serializable
{
  @JsonProperty("currencyCode")
  private ECLCurrencyCode currencyCode;
  @JsonProperty("amount")
  private long amount;

  private ECLMoney()
  {

  }

  /**
   * Creates an ECLMoney with the entered value using its smallest possible fractional currency unit.
   * @param currencyCode the currency code ISO
   * @param amount The amount of your currency using its smallest fraction.
   * @throws IllegalArgumentException When the amount is a negative number
   */
  public ECLMoney(ECLCurrencyCode currencyCode, long amount) throws IllegalArgumentException
  {
    // Only the sign is checked. Unlike the double constructor, a null currency is accepted here.
    if (amount < 0)
    {
      throw new IllegalArgumentException("amount must not be negative");
    }
    this.currencyCode = currencyCode;
    this.amount = amount;
  }

  
  /**
   * Constructs an ECLMoney from a double amount.
   * @param currencyCode The ISO-4217 currency code
   * @param amount The total monetary amount.
   * @throws IllegalArgumentException When the amount represents a negative number
   * @throws IllegalArgumentException When the currency code is null or has negative fraction digits
   */
  public ECLMoney(ECLCurrencyCode currencyCode, double amount) throws IllegalArgumentException
  {
    if (currencyCode == null)
    {
      throw new IllegalArgumentException("currency code must not be null");
    }
    if (currencyCode.getFractionDigits() >= 0)
    {
      if (amount < 0)
      {
        throw new IllegalArgumentException("amount must not be negative");
      }
      this.currencyCode = currencyCode;
      // Scales to minor units and rounds to the nearest one: 6.5 with 2 fraction digits becomes
      // 650.
      this.amount = Math.round(amount * Math.pow(10, currencyCode.getFractionDigits()));
    }
    else
    {
      throw new IllegalArgumentException("The fraction digits of the currency code must not be negative");
    }
  }
  
  /**
   * Get the currency's amount, fractional units, minor units, or cents.
   * If non-decimal currency, then whole unit
   * @return the fractional currency amount in the currency's smallest fractional unit
   */
  public long getAmount()
  {
    return amount;
  }

  /**
   * Obtain the currency code, see the {@link ECLCurrencyCode}
   *
   * @return ECLCurrencyCode the currency code
   */
  public ECLCurrencyCode getCurrencyCode()
  {
    return this.currencyCode;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) 
    {
      return true;
    }
      
    // Exact class match, so a subclass instance never equals an ECLMoney.
    if ((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }

    ECLMoney eclMoney = (ECLMoney)o;

    // Currencies are compared by identity, so two null currencies count as equal.
    return getAmount() == eclMoney.getAmount() && getCurrencyCode() == eclMoney.getCurrencyCode();
  }

  @Override
  public int hashCode()
  {
    int result = Long.valueOf(getAmount()).hashCode();
    // A null currency hashes as 0, which matches equals treating null currencies alike.
    result = 31 * result + (getCurrencyCode() != null ? getCurrencyCode().hashCode() : 0);
    return result;
  }

  /**
   * The ECLMoney represented as a CurrencyCode and amount of the CurrencyCode given in its smallest possible fractional unit. Ex. USD 600 is $6.00, 600 cents
   * @return the ECLMoney presented as a String
   */
  public String presentation()
  {
    // Example: a USD amount of 600 gives "USD, 600".
    return currencyCode.name() + ", " + amount;
  }
}
