/*
 * Builds the printable byte stream for one transaction receipt by pulling every value from
 * infoProvider and writing it through textInterface. Visible text is mixed with printer control
 * bytes from formatProvider for alignment, emphasis, images and paper feed. generate fixes the
 * section order: header, date, amounts, transaction type, card and chip details, reference,
 * balance, currency-conversion consent, signature, disclosure, custom message and copy label.
 * Alignment stays in force on the printer until changed, so sections that switch to center or
 * right alignment are followed by a switch back to left. Labels pass through localize, which falls
 * back to the key itself.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class formats the receipt for printing.
 */
public class SingleReceiptFormatter extends ReceiptGenerator {
   private static final Logger logger = LoggerFactory.getLogger(SingleReceiptFormatter.class);
   /**
    * Wraps the slf4j logger; used to report signature formats that cannot be printed.
    */
   private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SingleReceiptFormatter.class.getName());

   /**
    * Creates a formatter to generate the receipt.
    * @param infoProvider provides the information needed to generate the receipt text.
    *
    * @param formatProvider provides help with text formatting on the receipt.
    */
   SingleReceiptFormatter(ReceiptInfoProvider infoProvider, FormatProvider formatProvider) {
      super(infoProvider, formatProvider);
   }

   @Override
   public byte[] generate() throws IOException {
      // Initial formatting also turns on center alignment, so the account header prints centered
      // until writeAccountHeader switches to left.
      writeInitialFormatting();

      writeAccountHeader();
      writeDateTime();
      ECLTransactionType transactionType = infoProvider.getTransactionType();
      writeAmounts(transactionType);
      printSeparator();

      // Prints the localized label, then the transaction name in emphasis, with an Offline suffix
      // for offline transactions.
      writeEmphasizedField(transactionLabel(transactionType), "TransactionType", infoProvider.isTransactionOffline());
      writeNewLine();
      writeNewLine();

      writeCardDetails();

      writeRightAlignedField("TransRef", infoProvider.getTransactionIdentifier());

      // The client reference is only a fallback: it prints when the processor reference is null,
      // and in that case the TransRef line above still prints with its label and no value.
      if (infoProvider.getTransactionIdentifier() == null && infoProvider.getClientTransactionIdentifier() != null) {
         writeRightAlignedField("ClientTransRef", infoProvider.getClientTransactionIdentifier());
      }
      // writeRightAlignedField leaves right alignment on, so it is reset before the balance lines.
      writeLeftAlignment();

      writeBalance();

      writeDccConfirmation();

      printSeparator();
      writeSignatureSection();
      writeNewLine();

      writeCenterAlignment();
      writeAutoDisclosure();

      writeNewLine();
      writeNewLine();

      String customMessage = infoProvider.getCustomMessage();
      // Null or empty custom messages are skipped, with no extra line.
      if(!ECLStringUtil.isNullOrEmpty( customMessage, true )) {
         writeText( customMessage );
         writeNewLine();
      }
      writeNewLine();
      writeCopyType();

      writeLeftAlignment();
      writeNewLine();

      // Feed bytes are written last; the returned buffer holds all text and control bytes in the
      // order written.
      writeFeed();
      return textInterface.getReceiptText();
   }

   /**
    * Writes out the name/address/phone information.
    */
   protected void writeAccountHeader()
         throws IOException {
      ECLAccountInformation accountInfo = infoProvider.getAccountInformation();
      // Address, city and phone print only when the account has a name; without one, a single
      // blank line replaces the whole header.
      if(accountInfo != null && accountInfo.getName() != null) {
         writeText( accountInfo.getName() );
         writeNewLine();
         String address = infoProvider.getAddress();
         if(!ECLStringUtil.isNullOrEmpty( address, true )) {
            writeText( address );
            writeNewLine();
         }
         String city = infoProvider.getCityAndStateInfo();
         if(!ECLStringUtil.isNullOrEmpty( city, true )) {
            writeText( city );
            writeNewLine();
         }
         String phone = infoProvider.getContactPhone();
         if(!ECLStringUtil.isNullOrEmpty( phone, true )) {
            writeText( phone );
            writeNewLine();
         }
      } else {
         // If we don't have account info, write an empty line.
         writeNewLine();
      }
      // Runs on both branches, ending the centered mode begun by writeInitialFormatting.
      textInterface.writeUnviewableCharacters( formatProvider.getLeftAlignmentBytes() );
   }

   /**
    * Writes out the auto assertion/disclosure.
    */
   protected void writeAutoDisclosure()
         throws IOException {
      writeText( localize( "ReceiptAutoDisclosure" ));
   }

   /**
    * Writes out the signature as a bitmap.
    * @param signatureData - the signature data.
    */
   protected void writeSignatureImage(ECLSignatureData signatureData)
         throws IOException {
      Bitmap image = signatureData.getBitmap();
      // A null bitmap writes nothing, so only the blank line and separator that
      // writeSignatureSection adds afterwards appear.
      if (image != null) {
         byte[] imageBytes = formatProvider.getPrintImageBytes(image, false);
         textInterface.writeUnviewableCharacters( imageBytes );
      }
   }

   /**
    * Writes out the signature in our signature binary format.
    *
    * @param signatureData - the signature data.
    */
   protected void writeSignatureBinary(ECLSignatureData signatureData)
         throws IOException {
      // Decodes the raw signature bytes into a bitmap through formatProvider, then prints it with
      // the same image encoding used for JPG signatures.
      Bitmap image = formatProvider.convertSigBin2ToBitmap(signatureData.getData());
      byte[] imageBytes = formatProvider.getPrintImageBytes(image, false);
      textInterface.writeUnviewableCharacters(imageBytes);
   }

   /**
    * Writes out instructions to center-align following text.
    */
   protected void writeCenterAlignment()
         throws IOException {
      textInterface.writeUnviewableCharacters( formatProvider.getCenterAlignmentBytes() );
   }

   /**
    * Writes the date and time if the transaction date is available.
    */
   protected void writeDateTime()
         throws IOException {
      Date transactionDate = infoProvider.getTransactionDate();
      if (transactionDate != null) {
         // Fresh formatters on each call use the default locale and time zone; hh is the 12-hour
         // clock with the marker from a, so 14:05:09 prints as 02:05:09 PM.
         final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
         final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
         writeNewLine();
         writeLabelValue(localize("Date"), dateFormat.format(transactionDate));
         writeLabelValue(localize("Time"), timeFormat.format(transactionDate));
         // The separator belongs to the date block, so it is absent when there is no transaction
         // date.
         printSeparator();
      }
   }

   /**
    * Writes the EBT balance information unless the transaction type is balance inquiry.
    * @throws IOException
    */
   protected void writeBalance() throws IOException {
      // Balance inquiries already print the balance as their main amount in writeAmounts; here
      // only EBT cash-benefit and food-stamp cards get a line, and other card types print nothing.
      if (infoProvider.getTransactionType() != ECLTransactionType.BALANCE_INQUIRY) {
         if (infoProvider.getCardType() == ECLCardType.EBT_CASH_BENEFIT) {
            printLine(localize("CashBenefitBalance"), formatMoney(infoProvider.getAccountBalance()), false);
         } else if (infoProvider.getCardType() == ECLCardType.EBT_FOOD_STAMP) {
            printLine(localize("FoodStampBalance"), formatMoney(infoProvider.getAccountBalance()), false);
         }
      }
   }

   /**
    * Writes out instructions to return the printer to print feed position after a print job.
    */
   protected void writeFeed()
         throws IOException {
      textInterface.writeUnviewableCharacters(formatProvider.getFeedBytes());
   }

   /**
    * Writes out instructions to set the printer to the initial state.
    */
   protected void writeInitialFormatting()
         throws IOException {
      textInterface.writeUnviewableCharacters( formatProvider.getInitialFormattingBytes() );
      // Leaves the printer center-aligned after resetting it.
      textInterface.writeUnviewableCharacters( formatProvider.getCenterAlignmentBytes() );
   }

   /**
    * Writes out instructions to left-align following text.
    */
   protected void writeLeftAlignment()
         throws IOException {
      textInterface.writeUnviewableCharacters( formatProvider.getLeftAlignmentBytes() );
   }

   /**
    * Writes a line-item with a label and value, followed by a new line.
    * @param label - a string containing the label text.
    * @param value - a string containing the value text.
    */
   protected void writeLabelValue(String label, String value)
         throws IOException {
      // A null value drops the whole line including its label, which is how optional fields vanish
      // from the receipt; an empty string still prints the label.
      if(value != null) {
         writeText( label + " " + value );
         writeNewLine();
      }
   }

   /**
    * Writes a right-aligned text.
    *
    * @param label - the name of the value
    * @param value - the value to be printed
    */
   protected void writeRightAlignedField(String label, String value) throws IOException {
      // Unlike writeLabelValue, the label is localized here and printed even when the value is
      // null; the right-alignment bytes go between label and value and are not undone, so callers
      // must restore left alignment.
      writeText(localize(label) + " ");
      if (value != null) {
         textInterface.writeUnviewableCharacters(formatProvider.getRightAlignmentBytes());
         writeText(value);
      }
      writeNewLine();
   }

   /**
    * Writes out the copy type.
    */
   protected void writeCopyType()
         throws IOException {
      // No newline follows, and requestors other than CUSTOMER and MERCHANT get no copy label.
      if (infoProvider.getReceiptRequestor() == ECLReceiptRequestor.CUSTOMER) {
         textInterface.writeViewableCharacters( localize("CustomerCopy") );
      } else if (infoProvider.getReceiptRequestor() == ECLReceiptRequestor.MERCHANT) {
         textInterface.writeViewableCharacters( localize("MerchantCopy") );
      }
   }

   protected void fillLine(char c)
         throws IOException {
      textInterface.fillLineWithCharacter( c );
   }

   protected void writeNewLine()
         throws IOException {
      textInterface.writeNewLine();
   }

   protected void writeText(String text)
         throws IOException {
      textInterface.writeViewableCharacters( text );
   }

   protected void writeWrappedText(String text)
         throws IOException {
      textInterface.writeViewableCharactersWithWordWrap(text);
   }

   protected void writeEmphasizedField(String field, String valueKey, boolean transactionOffline)
         throws IOException {
      writeText(localize(valueKey) + " ");
      // Emphasis brackets only the value, e.g. "<label> " plain then "SALE (Offline)" emphasized,
      // and is switched off so later text prints plain.
      textInterface.writeUnviewableCharacters(formatProvider.getEmphasizedText(true));
      writeText(field + (transactionOffline ? " (" + localize("Offline") + ")" : ""));
      textInterface.writeUnviewableCharacters(formatProvider.getEmphasizedText(false));
   }

   protected void writeAmounts(ECLTransactionType transactionType)
           throws IOException {
      // Healthcare amounts, when any are positive, print before items and totals.
      if ( hasHealthcareAmounts() ) {
         writeHealthcareAmounts();
      }

      ECLItemizableInterface itemizedList = this.infoProvider.getItemizedList();
      // An empty item list is treated like none: no items and no trailing blank line.
      if(itemizedList != null && !itemizedList.getItems().isEmpty()) {
         this.printItems(itemizedList);
         this.writeNewLine();
      }

      // Fee lines print only for these transaction types; any other type goes straight to the
      // totals.
      switch(transactionType) {
      case SALE:
      case TIP_ADJUST:
      case PRE_AUTH:
      case PRE_AUTH_INCREMENT:
      case PRE_AUTH_COMPLETE:
      case LINKED_REFUND:
      case VOID:
      case CASH_ADVANCE:
         this.writeFees(transactionType);
         break;
      }

      // PRE_AUTH_DELETE prints no separator, total, balance or DCC section.
      if(transactionType != ECLTransactionType.PRE_AUTH_DELETE) {
         this.printSeparator();
         // A balance inquiry prints the account balance in place of a total, labelled by EBT card
         // type where one applies.
         if(transactionType == ECLTransactionType.BALANCE_INQUIRY) {
            if(this.infoProvider.getCardType() == ECLCardType.EBT_FOOD_STAMP) {
               this.printLine(this.localize("FoodStampBalance"), formatMoney(this.infoProvider.getAccountBalance()), true);
            } else if(this.infoProvider.getCardType() == ECLCardType.EBT_CASH_BENEFIT) {
               this.printLine(this.localize("CashBenefitBalance"), formatMoney(this.infoProvider.getAccountBalance()), true);
            } else {
               this.printLine(this.localize("AccountBalance"), formatMoney(this.infoProvider.getAccountBalance()), true);
            }
         } else {
            // The second argument is true exactly when a DCC amount exists.
            this.printLine(this.localize("Total"), formatMoneyWithCode(infoProvider.getTotal(), infoProvider.getDccAmount() != null), true);
            // A partial approval adds the authorized amount and the balance due, each left off
            // when null.
            if(this.infoProvider.getTransactionAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
               if(this.infoProvider.getAmountAuthorized() != null) {
                  this.printLine(this.localize("AmountAuthorized"), formatMoneyWithCode(this.infoProvider.getAmountAuthorized(), this.infoProvider.getDccAmount() != null), true);
               }

               if(this.infoProvider.getBalanceDue() != null) {
                  this.printLine(this.localize("BalanceDue"), formatMoneyWithCode(this.infoProvider.getBalanceDue(), this.infoProvider.getDccAmount() != null), true);
               }
            }

            if(this.infoProvider.getTenderType() == ECLTenderType.CASH && this.infoProvider.getAmountTendered() != null) {
               // Change due is the total subtracted from the amount tendered, e.g. 20.00 tendered
               // on a 13.50 total prints 6.50.
               ECLMoney changeDue = ECLMoneyUtil.subtract(this.infoProvider.getAmountTendered(), this.infoProvider.getTotal());
               this.printLine(this.localize("AmountTendered"), formatMoney(this.infoProvider.getAmountTendered()), true);
               this.printLine(this.localize("ChangeDue"), formatMoney(changeDue), true);
            }
         }

         // DCC details follow the totals for every type but PRE_AUTH_DELETE, and print only when a
         // DCC amount exists.
         this.writeDccDetails();
      }

   }

   protected String localize(String key) {
      // Looks the key up for the receipt locale; a missing translation returns the key itself, so
      // an untranslated "Tip" prints as Tip rather than null.
      String localized = StringManager.getString( infoProvider.getLocale(), key );

      return localized != null
            ? localized
            : key;
   }

   private void writeCardDetails()
         throws IOException {
      // Non-card tenders get only a tender-type line, but the OCT block and chip tags below still
      // run.
      if (!infoProvider.isCardTransaction()) {
         writeLabelValue(localize("TenderType"), EnumLabels.getTenderTypeName( infoProvider.getLocale(), infoProvider.getTenderType() ));
      } else {
         writeLabelValue(localize("CardNumber"), infoProvider.getMaskedPAN());
         // Null, UNKNOWN and UNSET entry types print no entry-method line.
         if (infoProvider.getCardEntryType() != null && infoProvider.getCardEntryType() != ECLCardEntryType.UNKNOWN && infoProvider.getCardEntryType() != ECLCardEntryType.UNSET) {
            String cardEntryType;

            // Fallback wording is used only when mode and actual entry agree, e.g.
            // ICC_FALLBACK_TO_SWIPE_MODE with a SWIPE entry prints ChipCardSwiped; the same mode
            // with any other entry uses the generic entry-type name.
            if ((infoProvider.getIccMode() == ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE) &&
                  (infoProvider.getCardEntryType() == ECLCardEntryType.SWIPE)) {
               cardEntryType = localize("ChipCardSwiped");
            } else if ((infoProvider.getIccMode() == ECLTransactionMode.ICC_FALLBACK_TO_EMV_CONTACT) &&
                  (infoProvider.getCardEntryType() == ECLCardEntryType.EMV_CONTACT)) {
               cardEntryType = localize("ChipCardInsertedAsFallback");
            } else {
               cardEntryType = EnumLabels.getCardEntryTypeName( infoProvider.getLocale(), infoProvider.getCardEntryType() );
            }

            // Write the card entry type.
            writeLabelValue(localize("EntryMethod"), cardEntryType);
         }

         if (infoProvider.getCardType() != null && infoProvider.getCardType() != ECLCardType.UNKNOWN) {
            writeLabelValue(localize("CardType"), EnumLabels.getCardTypeName( infoProvider.getLocale(), infoProvider.getCardType() ));
         }

         if(infoProvider.getCardScheme() != null && infoProvider.getCardScheme() != ECLCardTenderScheme.UNKNOWN) {
            writeLabelValue(localize("CardScheme"), EnumLabels.getCardSchemeName( infoProvider.getLocale(), infoProvider.getCardScheme() ));
         }

         // Only CHECKING and SAVINGS map to a localization key; any other or null account type
         // gives accountTypeName a null result here.
         String debitAccountType = localize(accountTypeName(infoProvider.getDebitAccountType()));

         writeLabelValue(localize("DebitAccountType"), debitAccountType);
         writeLabelValue(localize("AuthorizationMode"), infoProvider.getAuthorizationMode());
         writeLabelValue(localize("Application"), infoProvider.getIccAppName());
         writeLabelValue(localize("ApprovalCode"), infoProvider.getAuthCode());
         writeVerificationMethod();
         // The result message is skipped when the authorization result is unknown.
         if (infoProvider.getTransactionAuthorizationResult() != null) {
            writeLabelValue( localize("ResultMessage"), EnumLabels.getAuthorizationResultName( infoProvider.getLocale(), infoProvider.getTransactionAuthorizationResult() ));
         }
      }

      writeNewLine();
      // OCT money transfers add the reference and cardholder name between the two blank lines.
      if (infoProvider.getTransactionType() == ECLTransactionType.MONEY_TRANSFER_OCT) {
         writeOctCardholder();
      }
      writeNewLine();

      // Chip tags are written for card and non-card transactions alike; each line is left off when
      // its value is null.
      writeIccTags();
   }

   /**
    * Returns a localization key, not display text.
    */
   private String accountTypeName( ECLAccountType accountType ) {
      if ( accountType != null ) {
         switch ( accountType ) {
         case CHECKING:
            return "Checking";
         case SAVINGS:
            return "Savings";
         default:
            return null;
         }
      }
      return null;
   }

   private void writeVerificationMethod()
         throws IOException {
      // Null or UNKNOWN methods print nothing; the negated signature-enabled flag goes to
      // EnumLabels together with the method.
      if ((infoProvider.getIccCardholderVerificationMethodResult() != null) &&
            (infoProvider.getIccCardholderVerificationMethodResult() != ECLCardholderVerificationMethod.UNKNOWN)) {
         String method = EnumLabels.getCardholderVerificationMethodName(
               infoProvider.getLocale(),
               infoProvider.getIccCardholderVerificationMethodResult(),
               !infoProvider.isSignatureEnabled() );
         writeLabelValue(localize("VerificationMethod"), method);
      }
   }

   private void writeIccTags()
         throws IOException {
      // Labels are the EMV tag abbreviations, localized like any other key.
      writeLabelValue(localize("AID"), infoProvider.getIccApplicationId());
      writeLabelValue(localize("TVR"), infoProvider.getIccTerminalVerificationResult());
      writeLabelValue(localize("IAD"), infoProvider.getIssuerApplicationData());
      writeLabelValue(localize("TSI"), infoProvider.getIccTransactionStatusInfo());
      writeLabelValue(localize("ARC"), infoProvider.getAuthorizationResponseCode());
      writeLabelValue(localize("AC"), infoProvider.getApplicationCryptogram());
      writeLabelValue(localize("ATC"), infoProvider.getApplicationTransactionCounter());
      writeLabelValue(localize("CSN"), infoProvider.getIccPanSequenceNumber());
   }

   private void writeDccDetails() throws IOException {
      ECLDccAmount dccAmount = infoProvider.getDccAmount();
      // The whole block depends on a DCC amount, bracketed by separators and ending with the
      // amount in the cardholder currency.
      if(dccAmount != null) {
         this.printSeparator();
         this.writeLabelValue(this.localize("TransactionCurrency"), dccAmount.getCardholderCurrency());
         this.writeText(this.localize("ConversionRate"));
         this.writeNewLine();
         // The rate's toString is decorated with both currencies by formatConversionRate.
         String dccConversionRate = formatConversionRate(infoProvider.getDccConversionRate().toString(), dccAmount);
         this.writeText( dccConversionRate);
         this.writeNewLine();

         this.writeLabelValue(this.localize("DccRateProvider"), infoProvider.getDccRateProvider());
         // The markup's toString gets a literal percent sign, e.g. 3.5 prints as 3.5%.
         this.writeLabelValue(this.localize("ConversionMarkup"), infoProvider.getDccConversionMarkup().toString() + "%");
         this.printSeparator();
         String totalLabel = this.localize("TransactionAmount");
         // Amount and currency are joined by a space, e.g. "25.00 EUR".
         String totalAmount = dccAmount.getCardholderAmountString() + " " + dccAmount.getCardholderCurrency();
         this.printLine(totalLabel, totalAmount, true);
      }
   }

   /**
    * Formats the DCC conversion rate with its currencies,
    *   eg, 1 GBP = 1.99871 CHF
    *
    * If the amount is invalid or it does not specify a base currency,
    * the rate is returned unchanged, eg, 1.99871
    *
    * @param rate the conversion rate
    * @param dccAmount the DCC amount giving the currencies
    * @return the formatted conversion rate
    */
   protected static String formatConversionRate(String rate, ECLDccAmount dccAmount) {
      // The cardholder currency must be non-empty as well, so a DCC amount with an empty
      // cardholder currency returns the bare rate even when its base currency code is valid.
      if(dccAmount != null && dccAmount.getBaseAmount() != null && !ECLStringUtil.isNullOrEmpty(dccAmount.getCardholderCurrency(), true)) {
         ECLCurrencyCode baseCurrencyCode = dccAmount.getBaseAmount().getCurrencyCode();
         // With an invalid base currency code, fall back to just printing the conversion rate.
         if(ECLCurrencyCode.isValidCurrencyCode(baseCurrencyCode)) {
            rate = "1 " + baseCurrencyCode + " = " + rate + " " + dccAmount.getCardholderCurrency();
         }
      }
      return rate;
   }

   private void writeOctCardholder() throws IOException {
      // The reference prints right-aligned, followed by an extra blank line.
      if (infoProvider.getOctRefNumber() != null) {
         writeRightAlignedField( localize("OctReferenceNumber"), infoProvider.getOctRefNumber() );
         writeNewLine();
      }

      // Names are trimmed before the emptiness test, so a name of only spaces counts as absent.
      String firstName = infoProvider.getCardHoldersFirstName() != null ? infoProvider.getCardHoldersFirstName().trim() : null;
      String lastName = infoProvider.getCardHoldersLastName() != null ? infoProvider.getCardHoldersLastName().trim() : null;

      boolean noFirstName = ECLStringUtil.isNullOrEmpty( firstName, true );
      boolean noLastName = ECLStringUtil.isNullOrEmpty( lastName, true );

      // The centered name block appears only when at least one name part remains.
      if (!noFirstName || !noLastName) {
         writeNewLine();
         writeCenterAlignment();

         final StringBuilder cardHolderName = new StringBuilder();
         if (!noFirstName) {
            cardHolderName.append( firstName );
         }
         if (!noLastName) {
            // A space goes in only after a first name, e.g. first A and last B print "A B", while
            // B alone prints "B".
            cardHolderName.append( !noFirstName ? " " + lastName : lastName );
         }
         writeText( cardHolderName.toString() );
         writeNewLine();
      }

      // Left alignment is restored in every case, including after the right-aligned reference.
      writeLeftAlignment();
   }

   private void writeDccConfirmation() throws IOException {
      if(infoProvider.getDccAmount() != null) {
         writeNewLine();
         writeWrappedText( localize("DccCardholderConfirmation") );
         writeNewLine();
         writeNewLine();
         // The merchant name from the account information follows the localized lead-in.
         String dccConductedBy = localize("DccConductedBy") + " "+ infoProvider.getAccountInformation().getName();
         writeWrappedText( dccConductedBy );
         writeNewLine();
         writeNewLine();
         writeWrappedText( localize("DccAcceptStatement") );
         writeNewLine();
         writeNewLine();
         writeCenterAlignment();
         // The accept line is centered, then alignment returns to left before the blank lines.
         writeText( "[x] " + localize("DccIAccept") );
         writeLeftAlignment();
         writeNewLine();
         writeNewLine();
      }
   }

   private void writeSignatureSection() throws IOException {
      // With signature capture disabled, the whole section, including the X line, is left out.
      if(!infoProvider.isSignatureEnabled()) {
         return;
      }

      ECLTransactionType transactionType = infoProvider.getTransactionType();
      ECLSignatureData digitalSignature = infoProvider.getDigitalSignature();
      // The label prints only for an approved transaction verified by signature with captured data
      // that is not a pre-auth completion or deletion.
      if ( transactionType != ECLTransactionType.PRE_AUTH_COMPLETE &&
            transactionType != ECLTransactionType.PRE_AUTH_DELETE &&
            digitalSignature != null &&
      infoProvider.getIccCardholderVerificationMethodResult() == ECLCardholderVerificationMethod.SIGNATURE &&
      ECLTransactionAuthorizationResult.APPROVED == infoProvider.getTransactionAuthorizationResult()) {
         writeNewLine();
         writeText( localize("SignatureLabel") );
         writeNewLine();
      }

      // A cancelled capture is handled like no capture, so the X line may print in its place.
      if (digitalSignature != null && !digitalSignature.isCancelled()) {
         switch(digitalSignature.getFormat()) {
         case SIG_BIN_2:
            writeSignatureBinary(digitalSignature);
            break;
         case JPG:
            writeSignatureImage(digitalSignature);
            break;
         // Legacy base64 and unrecognized formats print no image, only a logged error, but still
         // get the blank lines and separator below.
         case RBA_LEGACY_BASE64:
            commerceLogger.error("legacy image type unsupported");
            break;
         default:
            commerceLogger.error("unknown image type unsupported");
            break;
         }
         writeNewLine();
         printSeparator();
         writeNewLine();
      } else {
         writeSignatureMark();
      }
   }

   private String taxLabel(ECLTaxType type) {
      // Only the two IVU tax types get their own labels; every other type uses the generic Tax
      // label.
      switch(type) {
      case IVU_MUNICIPALITY:
         return localize("MunicipalityTax");
      case IVU_STATE:
         return localize( "StateTax" );
      default:
         return localize( "Tax" );
      }
   }

   private String transactionLabel(ECLTransactionType type) {
      // A forced sale gets its own label; other types use the name for the locale and card type,
      // falling back to the enum's toString when none exists.
      if(ECLTransactionType.SALE.equals(type) && this.infoProvider.isForced()) {
         return this.localize("SaleForcedLabel");
      } else {
         String name = EnumLabels.getTransactionTypeName(this.infoProvider.getLocale(), type, this.infoProvider.getCardType());

         return name == null?type.toString():name;
      }
   }

   /**
    * Decides whether a blank signature line is needed. Disabled options never need one;
    * ENABLED_MSR_ONLY goes on only for swiped or keyed cards, and OPTIONAL stops when device
    * capture was cancelled. Past that gate, it is needed for an approved SIGNATURE verification, a
    * cancelled capture, or TOKEN entry. E.g. ENABLED_MSR_ONLY with a swipe and an approved
    * SIGNATURE method returns true; the same with an EMV_CONTACT entry returns false.
    */
   private boolean needsSignature() {
      ECLSignatureOption option = infoProvider.getSignatureOption();
      if (ECLSignatureOption.isUnset(option)) {
         return false;
      }
      switch (option) {
      case UNSET:
      case DISABLED:
         return false;
      case ENABLED_MSR_ONLY: {
         ECLCardEntryType cardEntryType = infoProvider.getCardEntryType();
         if ((cardEntryType != ECLCardEntryType.SWIPE) &&
               (cardEntryType != ECLCardEntryType.MANUALLY_ENTERED)) {
            return false;
         }
         break;
      }
      case OPTIONAL: {
         ECLSignatureRequestReason reason = infoProvider.getSignatureActionOnCardReader();
         if (reason == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED) {
            return false;
         }
         break;
      }
      }

      // Options that pass the gate, including any not named in the switch, reach these shared
      // checks.
      ECLCardholderVerificationMethod cvm = infoProvider.getIccCardholderVerificationMethodResult();
      if ((cvm != null) &&
            (cvm == ECLCardholderVerificationMethod.SIGNATURE) &&
            (ECLTransactionAuthorizationResult.APPROVED == infoProvider.getTransactionAuthorizationResult())) {
         return true;
      }
      ECLSignatureData data = infoProvider.getDigitalSignature();
      if ((data != null) && data.isCancelled()) {
         return true;
      }
      return ECLCardEntryType.TOKEN == infoProvider.getCardEntryType();
   }

   private boolean writeSignatureMark()
         throws IOException {
      // Prints an X followed by underscores to the end of the line; the result tells whether the
      // mark was written.
      if (needsSignature()) {
         writeNewLine();
         writeText("X");
         fillLine('_');
         return true;
      }
      return false;
   }

   private void writeFees(ECLTransactionType transactionType) throws IOException {
      // Subtotal, service fee and surcharge each print only when non-null; tax labels come from
      // taxLabel.
      if (infoProvider.getSubtotal() != null) {
         printLine(localize("Subtotal"), formatMoney(infoProvider.getSubtotal()), false);
      }
      // getTaxes is null for a historical result without taxes. Null or an empty list prints no
      // tax lines.
      if (infoProvider.getTaxes() != null) {
         for (ECLTax tax : infoProvider.getTaxes()) {
            printLine(taxLabel(tax.getType()), formatMoney(tax.getMoney()), false);
         }
      }
      // For SALE and TIP_ADJUST, tip and discount are always written.
      if (transactionType == ECLTransactionType.SALE || transactionType == ECLTransactionType.TIP_ADJUST) {
         printLine(localize("Tip"), formatMoney(infoProvider.getGratuity()), false);
         printLine(localize("Discount"), formatMoney(infoProvider.getDiscount()), false);
      } else if ((infoProvider.getGratuity() != null) && (infoProvider.getGratuity().getAmount() > 0)) {
         printLine(localize("Tip"), formatMoney(infoProvider.getGratuity()), false);
      }
      // The service fee always precedes the surcharge.
      writeServiceFee();
      writeSurcharge();
   }

   private void writeSurcharge() throws IOException {
      if (infoProvider.getSurchargeAmount() != null) {
         printLine(localize("CreditSurcharge"), formatMoney( infoProvider.getSurchargeAmount() ), false);
      }
   }

   private void writeServiceFee() throws IOException {
      final ECLMoney serviceFee = infoProvider.getServiceFeeAmount();

      if(serviceFee != null) {
         printLine(localize("ServiceFee"), formatMoney(serviceFee), false);
      }
   }

   /**
    * The header prints whenever this is called; generate calls it only when hasHealthcareAmounts
    * holds, so at least one line follows, and each category prints only when strictly positive.
    */
   protected void writeHealthcareAmounts() throws IOException {
      writeNewLine();
      writeCenterAlignment();
      writeText( localize("PreAuthorizedHealthcare") );
      writeLeftAlignment();
      writeNewLine();
      writeNewLine();
      ECLMoney overTheCounterAmount = infoProvider.getOverTheCounterAmount();
      if ((overTheCounterAmount != null) && (overTheCounterAmount.getAmount() > 0)) {
         printLine(localize("OverTheCounterAmount"), formatMoney(overTheCounterAmount), false);
      }
      ECLMoney prescriptionAmount = infoProvider.getPrescriptionAmount();
      if ((prescriptionAmount != null) && (prescriptionAmount.getAmount() > 0)) {
         printLine(localize("PrescriptionAmount"), formatMoney(prescriptionAmount), false);
      }
      ECLMoney clinicAmount = infoProvider.getClinicAmount();
      if ((clinicAmount != null) && (clinicAmount.getAmount() > 0)) {
         printLine(localize("ClinicOtherAmount"), formatMoney(clinicAmount), false);
      }
      ECLMoney dentalAmount = infoProvider.getDentalAmount();
      if ((dentalAmount != null) && (dentalAmount.getAmount() > 0)) {
         printLine(localize("DentalAmount"), formatMoney(dentalAmount), false);
      }
      ECLMoney visionAmount = infoProvider.getVisionAmount();
      if ((visionAmount != null) && (visionAmount.getAmount() > 0)) {
         printLine(localize("VisionAmount"), formatMoney(visionAmount), false);
      }
      ECLMoney transitAmount = infoProvider.getTransitAmount();
      if ((transitAmount != null) && (transitAmount.getAmount() > 0)) {
         printLine(localize("TransitAmount"), formatMoney(transitAmount), false);
      }
   }

   /**
    * Uses the same per-category tests as writeHealthcareAmounts, so the header appears exactly
    * when at least one amount line will.
    */
   private boolean hasHealthcareAmounts() {

      return ((infoProvider.getOverTheCounterAmount() != null) && (infoProvider.getOverTheCounterAmount().getAmount() > 0)) ||
            ((infoProvider.getPrescriptionAmount() != null) && (infoProvider.getPrescriptionAmount().getAmount() > 0)) ||
            ((infoProvider.getClinicAmount() != null) && (infoProvider.getClinicAmount().getAmount() > 0)) ||
            ((infoProvider.getDentalAmount() != null) && (infoProvider.getDentalAmount().getAmount() > 0)) ||
            ((infoProvider.getVisionAmount() != null) && (infoProvider.getVisionAmount().getAmount() > 0)) ||
            ((infoProvider.getTransitAmount() != null) && (infoProvider.getTransitAmount().getAmount() > 0));
   }
}
