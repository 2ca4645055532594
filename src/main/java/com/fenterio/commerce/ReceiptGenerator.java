/*
 * Base for receipt generators that write text to a ReceiptTextInterface taken from a
 * FormatProvider. The constructor fixes the charset, currency format and fraction scale once from
 * the providers, and the helpers build on them. printItems turns line items into item lines, and
 * printItemLine wraps long descriptions across lines. printLine writes left text and a
 * right-aligned value with alignment and font control bytes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionLineItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

/**
 * A base class that provides support for all the printable receipt generators.
 */

abstract class ReceiptGenerator {
    /**
     * Two spaces: this starts each continuation line of a wrapped item and serves as the value
     * printed on those lines.
     */
    private final static String indent = "  ";
    protected ReceiptInfoProvider infoProvider;
    protected FormatProvider formatProvider;
    protected Charset charset;
    protected NumberFormat currencyFormat;
    /**
     * Ten raised to the currency's fraction digits, for example 100.0 for two digits; ECLMoney
     * amounts are divided by it before formatting.
     */
    protected double fractionScale;
    protected ReceiptTextInterface textInterface;

    ReceiptGenerator(ReceiptInfoProvider infoProvider, FormatProvider formatProvider) {
        this.infoProvider = infoProvider;
        this.formatProvider = formatProvider;
        charset = formatProvider.getCharset();
        ECLCurrencyCode currencyCode = infoProvider.getCurrencyCode();
        // An unknown or unset currency falls back to USD, so the locale, symbol and fraction scale
        // below come from a concrete code.
        if (currencyCode == ECLCurrencyCode.UNKNOWN || currencyCode == ECLCurrencyCode.UNSET) {
            currencyCode = ECLCurrencyCode.USD;
        }
        Locale locale = ECLCurrencyCode.getLocaleForCurrencyCode(currencyCode);
        currencyFormat = NumberFormat.getCurrencyInstance(locale);
        // Currency.getInstance rejects codes that are not ISO 4217 currency codes; in that case
        // the catch keeps the locale's own currency.
        try {
            Currency currency = Currency.getInstance(currencyCode.toString());
            currencyFormat.setCurrency(currency);
        } catch (Exception e) {
            // If the currency is not recognized, keep the locale's default.
        }
        fractionScale = Math.pow(10, currencyCode.getFractionDigits());
        textInterface = formatProvider.getReceiptTextInterface();
    }

    /**
     * Generate the receipt data for the current instance.
     *
     * @return A byte array of data representing the receipt.
     * @throws IOException If converting the receipt to a byte array fails.
     */
    public abstract byte[] generate() throws IOException;

    protected void printItems(ECLItemizableInterface itemizable) throws IOException {
        if (itemizable != null) {
            for (ECLTransactionLineItem item : itemizable.getItems()) {
                ECLMoney unitPrice = item.getPricePerUnit();
                ECLMoney lineTotal; // Unit price multiplied by quantity.
                Locale displayLocale = null;
                if (unitPrice != null) {
                    // BigDecimal.equals also compares scale, so only a quantity of exactly 1 with
                    // scale zero skips the multiplication; 1.00 goes through it.
                    if (item.getQuantity().equals(BigDecimal.ONE)) {
                        lineTotal = unitPrice;
                    } else {
                        BigDecimal exactTotal = ECLMoneyUtil.multiplyAsBigDecimal(unitPrice,
                                item.getQuantity());
                        // Shifts the product left by the currency's fraction digits before minting
                        // the money, so for two digits 750 becomes 7.50.
                        exactTotal = exactTotal.movePointLeft(unitPrice.getCurrencyCode().getFractionDigits());
                        lineTotal = ECLMoneyUtil.mintMoneyFromBigDecimal(unitPrice.getCurrencyCode(),
                                exactTotal);
                    }
                    displayLocale = ECLCurrencyCode.getLocaleForCurrencyCode(unitPrice.getCurrencyCode());
                } else {
                    // With no unit price, the total prints as zero and the quantity uses the
                    // default locale, because displayLocale stays null.
                    lineTotal = null;
                }
                String displayLineTotal = formatMoney(lineTotal);
                String displayQuantity = formatQuantity(item.getQuantity(), displayLocale);

                // Each item prints as "description x quantity", with the line total on the right.
                printItemLine(item.getDescription() + " x " + displayQuantity,
                        displayLineTotal);
            }
        }
    }

    protected String formatQuantity(BigDecimal quantity, Locale locale) {
        NumberFormat formatter;
        if (locale != null) {
            formatter = NumberFormat.getNumberInstance(locale);
        } else {
            formatter = NumberFormat.getNumberInstance();
        }
        // Zero minimum fraction digits lets whole quantities print without decimals, for example 2
        // rather than 2.00, while 1.5 stays 1.5.
        formatter.setMinimumFractionDigits(0);
        return formatter.format(quantity);
    }

    protected String formatMoney(ECLMoney money) {
        return formatMoneyWithCode(money, false);
    }

    protected String formatMoneyWithCode(ECLMoney money, boolean withCurrencyCode) {
        String result = null;
        if (money == null) {
            // No amount given; show zero.
            result = currencyFormat.format(0L);
        } else {
            // Uses this generator's fractionScale, so an amount of 1234 with two fraction digits
            // formats as 12.34 in the locale's currency style.
            result = currencyFormat.format(money.getAmount() / fractionScale);
        }
        if (withCurrencyCode) {
            result = result + " " + money.getCurrencyCode();
        }

        /*
         * Special case for CAD: the "CA$" prefix from the formatter is replaced by a single $.
         */
        result = result.replace("CA$", "$");
        return result;
    }

    protected void printSeparator() throws IOException {
        byte[] stars = encodeText("------------------------------------------------");
        // Starts a fresh line only if the current line already has characters, so no blank line is
        // added.
        textInterface.writeNewLineIfCharactersOnLine();
        int widthInCharacters = formatProvider.getWidthInCharacters();
        // Whole copies of the encoded dashes are written while more width remains than one copy
        // holds, and the rest is cut from the start of a copy; with 48 encoded bytes and a width
        // of 64, that is 48 then 16.
        while (widthInCharacters > stars.length) {
            textInterface.writeViewableCharacters(stars);
            widthInCharacters -= stars.length;
        }
        textInterface.writeViewableCharacters(Arrays.copyOfRange(stars, 0, widthInCharacters));
        textInterface.writeNewLine();
    }

    protected void printItemLine(String item, String value) throws IOException {
        // Width left for the item text once the value is placed; for example, 32 columns with
        // "$7.50" leaves 27.
        int justifiedWidth = formatProvider.getWidthInCharacters() - value.length();
        // Wrapping starts only when the item does not fit in that width less the indent; shorter
        // items print on one line.
        if (item.length() > (justifiedWidth - indent.length())) {
            String words[] = item.split(" ");
            StringBuffer lineBuf = new StringBuffer();
            boolean firstLine = true;
            for (String word : words) {
                // A word that would push the buffer past justifiedWidth minus three flushes the
                // buffered text first; that limit is 24 with 27 columns.
                if (lineBuf.length() + word.length() > (justifiedWidth -
                        indent.length() - " ".length())) {
                    // The first flushed line carries the value. Later lines print the indent as
                    // their value, because printLine writes nothing when the value has fewer than
                    // two characters.
                    if (firstLine) {
                        printLine(lineBuf.toString(), value, false);
                        firstLine = false;
                    } else {
                        printLine(lineBuf.toString(), indent, false);
                    }
                    lineBuf = new StringBuffer();
                    lineBuf.append(indent);
                    lineBuf.length();
                }
                lineBuf.append(word);
                lineBuf.append(" ");
            }
            // Flushes the words left after the loop as a final continuation line.
            if (lineBuf.length() > 0) {
                printLine(lineBuf.toString(), indent, false);
            }
        } else {
            printLine(item, value, false);
        }
    }

    protected void printLine(String item, String value, boolean useDoubleSize) throws IOException {
        // Nothing is written when the value is null or shorter than two characters, so callers
        // need a value of at least two characters to print a line.
        if (value != null && value.length() > 1) {
            textInterface.writeUnviewableCharacters(formatProvider.getLeftAlignmentBytes());
            textInterface.writeViewableCharacters(item.getBytes(charset));
            if (useDoubleSize) {
                // Big font is switched on after the item text, so only the value prints enlarged;
                // it is switched off after the newline, and left alignment is then restored.
                textInterface.writeUnviewableCharacters(formatProvider.getBigFontBytes(true));
            }
            textInterface.writeUnviewableCharacters(formatProvider.getRightAlignmentBytes());
            textInterface.writeViewableCharacters(value.getBytes(charset));
            textInterface.writeNewLine();
            if (useDoubleSize) {
                textInterface.writeUnviewableCharacters(formatProvider.getBigFontBytes(false));
            }
            textInterface.writeUnviewableCharacters(formatProvider.getLeftAlignmentBytes());
        }
    }

    protected byte[] encodeText(String text) {
        return text.getBytes(charset);
    }
}
