/*
 * Does arithmetic, totals, parsing and formatting for ECLMoney values, which hold a long count of
 * a currency's smallest unit. The money-to-money add and subtract methods require a usable,
 * matching currency and return null on a mismatch, and the subtract methods also return null on a
 * negative result. The parsing and formatting methods convert between minor units and whole-unit
 * decimals by powers of ten of the fraction digits. Some take those digits from ECLCurrencyCode
 * and others from java.util.Currency. The only static state is an immutable MathContext, so calls
 * need no order.
 */
package com.fenterio.commerce.datatype;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Currency;
import java.util.Locale;

public class ECLMoneyUtil
{
  /**
   * Holds 50 significant digits, rounding half up, and is used by multiplyAsBigDecimal and
   * divideAsBigDecimal. Results that would not terminate, such as 1000 / 3, are cut to that
   * precision.
   */
  private static final MathContext mathContext = new MathContext(50, RoundingMode.HALF_UP);

  public static ECLMoney add(ECLMoney eclMoneyOne, ECLMoney eclMoneyTwo)
  {
    ECLMoney rc = null;
    // A null first operand, or one whose currency is UNKNOWN or UNSET, yields null even when the
    // second operand is valid.
    if ((eclMoneyOne == null) || (eclMoneyOne.getCurrencyCode() == ECLCurrencyCode.UNKNOWN) || (eclMoneyOne.getCurrencyCode() == ECLCurrencyCode.UNSET))
    {
      return rc;
    }

    if(eclMoneyTwo == null)
    {
      // The first operand instance itself is returned, not a new object.
      return eclMoneyOne;
    }

    if (eclMoneyOne.getCurrencyCode() != eclMoneyTwo.getCurrencyCode())
    {
      return rc;
    }
    // Amounts add in minor units, for example USD 150 + USD 275 gives USD 425.
    rc = new ECLMoney(eclMoneyOne.getCurrencyCode(), eclMoneyOne.getAmount() + eclMoneyTwo.getAmount());
    return rc;
  }

  /**
   * With a null eclMoney, the result is inputAmount alone in UNKNOWN currency. A negative
   * inputAmount that drives the sum below zero, such as 500 + -700, makes the ECLMoney constructor
   * throw, because this overload does not catch it.
   */
  public static ECLMoney add(ECLMoney eclMoney, long inputAmount)
  {
    long amount = inputAmount;
    ECLCurrencyCode currencyCode = ECLCurrencyCode.UNKNOWN;
    if(eclMoney != null)
    {
      amount += eclMoney.getAmount();
      currencyCode = eclMoney.getCurrencyCode();
    }

    return new ECLMoney(currencyCode, amount);
  }

  public static ECLMoney subtract(ECLMoney eclMoney, long amountToSubtract)
  {
    // A null eclMoney starts from 0 in UNKNOWN currency, so subtracting 100 gives -100, which
    // becomes null below.
    long amount = 0;
    ECLCurrencyCode currencyCode = ECLCurrencyCode.UNKNOWN;
    if(eclMoney != null)
    {
      amount = eclMoney.getAmount();
      currencyCode = eclMoney.getCurrencyCode();
    }

    long newAmount = amount - amountToSubtract;
    ECLMoney response = null;
    try
    {
      response = new ECLMoney(currencyCode, newAmount);
    }
    catch (Exception e)
    {
      // The constructor rejects negative amounts, so any result below zero is returned as null
      // instead of throwing.
      response = null;
    }

    return response;
  }

  /**
   * Subtracts eclMoneyTwo from eclMoneyOne.
   * @param eclMoneyOne the money to subtract from
   * @param eclMoneyTwo the money to subtract
   * @return eclMoneyOne - eclMoneyTwo result
   */
  public static ECLMoney subtract(ECLMoney eclMoneyOne, ECLMoney eclMoneyTwo)
  {
    ECLMoney rc = null;
    if ((eclMoneyOne == null) || (eclMoneyOne.getCurrencyCode() == ECLCurrencyCode.UNKNOWN) || (eclMoneyOne.getCurrencyCode() == ECLCurrencyCode.UNSET))
    {
      return rc;
    }

    if(eclMoneyTwo == null)
    {
      return eclMoneyOne;
    }

    if (eclMoneyOne.getCurrencyCode() != eclMoneyTwo.getCurrencyCode())
    {
      return rc;
    }

    // For example, USD 500 - USD 700 gives -200, which the constructor rejects, so the method
    // returns null.
    long newAmount = eclMoneyOne.getAmount() - eclMoneyTwo.getAmount();
    try
    {
      rc = new ECLMoney(eclMoneyOne.getCurrencyCode(), newAmount);
    }
    catch (Exception e)
    {
      rc = null;
    }
    return rc;
  }

  public static ECLMoney subtract(ECLMoney minuend, ECLMoney... subtractList)
  {
    ECLMoney rc = null;

    if ((minuend == null) || (minuend.getCurrencyCode() == ECLCurrencyCode.UNKNOWN) || (minuend.getCurrencyCode() == ECLCurrencyCode.UNSET))
    {
      return rc;
    }

    long newAmount = minuend.getAmount();

    // Null entries are skipped, and any entry in another currency aborts with null. For example,
    // 1000 minus (200, null, 300) gives 500. An empty list returns a new ECLMoney equal to the
    // minuend.
    for(ECLMoney item: subtractList)
    {
      if(item == null)
      {
        continue;
      }
      if (minuend.getCurrencyCode() != item.getCurrencyCode())
      {
        return rc;
      }
      newAmount -= item.getAmount();
    }

    try
    {
      rc = new ECLMoney(minuend.getCurrencyCode(), newAmount);
    }
    catch (Exception e)
    {
      rc = null;
    }
    return rc;
  }

  public static ECLMoney getTaxesTotal(Collection<ECLTax> taxes)
  {
    if(taxes == null)
    {
      return null;
    }
    ECLMoney taxTotal = null;

    for(ECLTax tax : taxes)
    {
      if(tax == null || tax.getMoney() == null)
      {
        continue;
      }

      if(taxTotal == null)
      {
        // The first non-null tax money is kept as is. Its currency is checked only when a second
        // tax is added to it.
        taxTotal = tax.getMoney();
      }
      else
      {
        taxTotal = ECLMoneyUtil.add(taxTotal, tax.getMoney());
        if(taxTotal == null)
        {
          // add returns null on a currency mismatch, or when the running total's currency is
          // UNKNOWN or UNSET, and then the whole total is abandoned.
          return null;
        }
      }
    }

    return taxTotal;
  }

  public static BigDecimal multiplyAsBigDecimal(ECLMoney decimalValue, BigDecimal multiplicand)
  {
    // Works on the minor-unit amount. For example, 1000 times 0.075 gives 75.000, which
    // normalizeDecimal turns into 75.
    return normalizeDecimal(multiplicand.multiply(BigDecimal.valueOf(decimalValue.getAmount()), mathContext));
  }

  public static BigDecimal divideAsBigDecimal(ECLMoney decimalValue, BigDecimal divisor)
  {
    // A zero divisor makes BigDecimal throw ArithmeticException.
    return normalizeDecimal(BigDecimal.valueOf(decimalValue.getAmount()).divide(divisor, mathContext));
  }

  /**
   * Create an ECLMoney where the entered value is using standard fraction second representation
   * Ex. Instead of giving 1000 cents for $10.00, the BigDecimal would simply have "10.00"
   * @param currencyCode the currency code of the money
   * @param value the amount in whole currency units
   * @return the ECLMoney with the amount in the currency's smallest fractional unit
   */
  public static ECLMoney mintMoneyFromBigDecimal(ECLCurrencyCode currencyCode, BigDecimal value)
  {
    //Round at the currency code's fraction digits, then move the decimal by that many digits.  I.e., if there
    //are 2 fractional digits, then move the decimal 2 places right to get our money amount in fractional terms
    int fractionDigits = currencyCode.getFractionDigits();
    // For example, 10.005 with 2 fraction digits rounds to 10.01, and moving the point gives 1001.
    // A negative value makes the ECLMoney constructor throw.
    long amount = value.setScale(fractionDigits, RoundingMode.HALF_UP).movePointRight(fractionDigits).longValue();

    return new ECLMoney(currencyCode, amount);
  }

  public static boolean isNonZero(ECLMoney money)
  {
    boolean response = false;
    if (money != null)
    {
      // A null money counts as zero, so the method returns false.
      response = money.getAmount() != 0;
    }
    return response;
  }

  public static String formatECLMoneyAsStringCurrency(ECLMoney moneyValue, Locale locale)
  {
    return formatECLMoneyAsStringCurrency(moneyValue, locale, false);
  }

  public static String formatECLMoneyAsStringCurrency(ECLMoney moneyValue, Locale locale, boolean hideDecimalValueIfZero)
  {
    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
    try
    {
      // The currency code's string form must be an ISO 4217 code. If it is not, the formatter
      // falls back to the locale's own currency.
      currencyFormatter.setCurrency(Currency.getInstance(moneyValue.getCurrencyCode().toString()));
    }
    catch (Exception e)
    {
      currencyFormatter.setCurrency(Currency.getInstance(locale));
    }

    //if zero don't show decimal digits
    if (hideDecimalValueIfZero)
    {
      // With no minimum, trailing fraction zeros are dropped. Since the maximum is still the
      // currency's digits, 1000 cents prints as 10 and 1050 cents prints as 10.5.
      currencyFormatter.setMinimumFractionDigits(0);
    }
    else
    {
      currencyFormatter.setMinimumFractionDigits(moneyValue.getCurrencyCode().getFractionDigits());
    }
    currencyFormatter.setMaximumFractionDigits(moneyValue.getCurrencyCode().getFractionDigits());

    if (moneyValue.getAmount() >= 0)
    {
      return currencyFormatter.format(toDecimal(moneyValue));
    }
    else
    {
      // A negative amount is formatted from its absolute value and wrapped in parentheses, for
      // example -250 USD gives ($2.50).
      return "(" + currencyFormatter.format(toDecimal(new ECLMoney(moneyValue.getCurrencyCode(), moneyValue.getAmount() * -1))) + ")";
    }
  }

  private static BigDecimal toDecimal(ECLMoney money)
  {
    // Divides minor units by ten to the fraction digits, for example 1234 / 100 gives 12.34. A
    // power of ten always gives an exact quotient.
    return BigDecimal.valueOf(money.getAmount()).divide(new BigDecimal(Math.pow(10, money.getCurrencyCode().getFractionDigits())));
  }

  private static BigDecimal normalizeDecimal(BigDecimal value)
  {
    BigDecimal ZERO = new BigDecimal("0");
    if (value.compareTo(ZERO) == 0)
    {
      // Any zero comes back as plain 0 with scale 0, whatever its scale was, so 0.00 is returned
      // as 0.
      return ZERO;
    }
    return value.stripTrailingZeros();
  }

  /**
   * Formats an ECLMoney object into a numeric string using a period to separate the whole
   * monetary units (e.g. dollars) and the currency unit (e.g. cents).
   *
   * @param amount the amount to format
   * @return A formatted String expressing the monetary value of the ECLMoney object. Has two
   * digits after the period (if currency uses cents), and uses no '$' or thousands separators.
   */
  public static String formatECLMoneyAsStringAmount(final ECLMoney amount)
  {
    return formatLongAmountAsStringAmount(amount.getAmount(), getCurrencyFactor(amount.getCurrencyCode()));
  }

  public static String formatLongAmountAsStringAmount(final Long amount, final Long currencyFactor)
  {
    if (currencyFactor != 0L)
    {
      // Splits the amount into whole and fractional parts by the factor. For example, 1234 with
      // factor 100 gives "12.34", and 5 gives "0.05".
      return String.format(Locale.US, "%d.%02d",
                           amount / currencyFactor,
                           amount % currencyFactor);
    }
    else
    {
      // A factor of 0 comes from a null currency in getCurrencyFactor, and then the amount is
      // printed as a bare integer.
      return String.format(Locale.US, "%d",
                           amount);
    }
  }

  public static long getCurrencyFactor(final ECLCurrencyCode currencyCode)
  {
    if (currencyCode == null)
    {
      return 0;
    }

    // For example, 2 fraction digits give 100, and 0 digits give 1.
    return (long)Math.pow(10, currencyCode.getFractionDigits());
  }

  public static String formatLongAmountAsStringCurrency(final long amount, final String currencyCode, Locale locale)
  {
    // The code is parsed by java.util.Currency and is not caught here, so an unknown or null code
    // propagates that class's exception.
    Currency currency = Currency.getInstance(currencyCode);
    int fractionDigits = currency.getDefaultFractionDigits();

    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(locale);
    currencyFormatter.setCurrency(currency);
    currencyFormatter.setMinimumFractionDigits(fractionDigits);
    currencyFormatter.setMaximumFractionDigits(fractionDigits);

    if (amount >= 0)
    {
      return currencyFormatter.format(BigDecimal.valueOf(amount).divide(new BigDecimal(Math.pow(10, fractionDigits))));
    }
    else
    {
      return "(" + currencyFormatter.format(BigDecimal.valueOf(-amount).divide(new BigDecimal(Math.pow(10, fractionDigits)))) + ")";
    }
  }

  public static String formatStringAmountAsStringCurrency(String amount, String currencyCode, Locale locale)
  {
    BigDecimal amountAsBigDecimal;
    Currency currency;

    try
    {
        amountAsBigDecimal = new BigDecimal(amount);
        currency           = Currency.getInstance(currencyCode);
    }
    catch (NullPointerException | IllegalArgumentException e)
    {
        // An amount that does not parse, or a currency code that is null or unknown, is returned
        // unchanged rather than formatted.
        return amount;
    }

    NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance((locale == null) ? new Locale("en", "US") : locale);
    currencyFormatter.setCurrency(currency);

    // Grouping commas are removed, then letters such as a code prefix, leaving only the symbol and
    // digits. A comma that is the locale's decimal separator stays.
    String result = currencyFormatter.format(amountAsBigDecimal);
    // A null locale formats as en_US, so its grouping commas are always removed, for example
    // $1,234.50 becomes $1234.50.
    if (locale == null || DecimalFormatSymbols.getInstance(locale).getDecimalSeparator() != ',')
    {
      result = result.replace(",", "");
    }
    // Only ASCII letters are removed, and the trim drops the space that can be left where a code
    // prefix stood.
    return result.replaceAll("[A-Za-z]*", "").trim();
  }

  public static ECLMoney convertStringToMoney(ECLCurrencyCode currencyCode, String amount)
  {
      ECLMoney money = null;

      if (currencyCode != null && amount != null && !amount.isEmpty())
      {
          // An unparsable amount becomes 0. A negative one makes the ECLMoney constructor throw
          // IllegalArgumentException.
          money = new ECLMoney(currencyCode, convertStringToAmount(amount, currencyCode.toString()));
      }

      return money;
  }

  public static long convertStringToAmount(String amount, String currencyCode)
  {
      int fractionDigits;

      try
      {
          Currency currency = Currency.getInstance(currencyCode);
          fractionDigits    = currency.getDefaultFractionDigits();
      }
      catch (Exception e)
      {
          // A code that java.util.Currency does not recognise uses the fraction digits of USD.
          fractionDigits = ECLCurrencyCode.USD.getFractionDigits();
      }

      long result;
      try
      {
          // Scales to minor units and truncates toward zero, for example "12.345" with 2 digits
          // gives 1234.5, which becomes 1234. A null or unparsable string gives 0.
          result = new BigDecimal(amount).scaleByPowerOfTen(fractionDigits).longValue();
      }
      catch (Exception e)
      {
          result = 0;
      }

      return result;
  }

    public static ECLMoney convertStringToAmountOrToIntegerMax(final String str, final ECLCurrencyCode currencyCode)
    {
        ECLMoney result = null;
        if (currencyCode != null && str != null && !str.isEmpty())
        {
            long amount = ECLMoneyUtil.convertStringToAmount(str, currencyCode.toString());
            // Caps the minor-unit amount, for example "99999999999" USD gives 9999999999900, which
            // is cut to 2147483647.
            if (amount > Integer.MAX_VALUE)
            {
                amount = Integer.MAX_VALUE;
            }
            result = new ECLMoney(currencyCode, amount);
        }

        return result;
    }
}
