/*
 * Validates receipt requests and sends them to printer, email, SMS, file or plain-text output, and
 * builds current and historical receipts with a chosen locale. Each public output method returns
 * at once when the listener is null and otherwise posts its work to the dispatcher taken from the
 * commerce factories at construction. Inside that task it wraps the listener with queue, checks
 * that the receipt's type supports the output (text skips this check), validates the target and
 * then the receipt, and only then calls the matching protected step. Results reach the caller only
 * through listener callbacks, never through return values. The account is held weakly, so receipt
 * creation must cope with it having been collected.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses can override the protected output steps; prvEmailReceipt and prvSmsReceipt do nothing
 * in this class.
 */
abstract class ReceiptProcessor implements ECLReceiptProcessorInterface
{
	private final static Logger logger = LoggerFactory.getLogger(ReceiptProcessor.class);
	/**
	 * Every message from this class goes through this wrapper around the SLF4J logger.
	 */
	private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ReceiptProcessor.class.getName());

	/**
	 * Passed to every listener wrapper built here; it is separate from dispatcher, which runs the
	 * posted tasks.
	 */
	protected ECLDispatcher queue;
	/**
	 * Weak, so this processor does not keep the account alive; get() may return null, which aborts
	 * current-transaction receipts but only drops account data from historical ones.
	 */
	protected WeakReference<Account> account;
	/**
	 * Runs the posted validation-and-output tasks; it is null when ECLCommerce.commerceFactories
	 * was null at construction.
	 */
	private ECLDispatcher dispatcher;

	protected ReceiptProcessor(ECLDispatcher queue, Account account)
	{
		this.queue = queue;
		this.account = new WeakReference<>(account);
		final CommerceFactory factories = ECLCommerce.commerceFactories;
		// The factories are read once here, so a factory set later is not picked up by this
		// instance.
		this.dispatcher = factories != null ? factories.getDispatcher() : null;
	}

	@Override
	public void printReceipt(final ECLReceiptInterface receipt, final ECLPrinterInterface printer, final ECLReceiptProcessingListener listener)
	{
		// Without a listener there is nowhere to report the outcome, so nothing is posted.
		if (listener == null)
		{
			commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not printed");
			return;
		}

		// The checks and the printing run inside the posted task, not on the caller's stack.
		dispatcher.postRunnable(() -> {
			// Every outcome of this task is reported through this wrapper, which pairs the
			// caller's listener with queue.
			PostingReceiptListener pl = new PostingReceiptListener(listener, queue);
			// A missing receipt or printer is reported as ReceiptNotSent, not as a validation
			// error.
			if (receipt != null && printer != null)
			{
				List<ECLReceiptOutputType> supportedOutput = supportedOutputsForReceipt(receipt);
				// Example: a receipt whose type lists no PRINTER entry fails with
				// UnsupportedOutputType before the printer or the receipt is validated.
				if (!supportedOutput.contains(ECLReceiptOutputType.PRINTER))
				{
					pl.receiptDidFail(receipt,
							ECLReceiptOutputType.PRINTER,
							new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
					return;
				}
				else
				{
					// The printer is validated first and the receipt only if the printer passes,
					// so at most one error is reported.
					ECLCommerceError error = printer.validate();

					if (error == null)
					{
						error = receipt.validate();
					}

					if (error == null)
					{
						// Precondition: the receipt must be a BaseReceipt, as this cast requires.
						prvPrintReceipt((BaseReceipt) receipt, printer, pl);
					}
					else
					{
						pl.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, error);
					}

				}
			}
			else
			{
				pl.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
			}
		});
		commerceLogger.info("printReceipt exit");
	}

	@Override
	public void emailReceipt(final ECLReceiptInterface receipt, final String emailAddress, final ECLReceiptProcessingListener listener)
	{
		// fromUIEvent defaults to false and is passed through to prvEmailReceipt.
		emailReceipt(receipt, emailAddress, false, listener);
	}

	@Override
	public void emailReceipt(final ECLReceiptInterface receipt, final String emailAddress, final boolean fromUIEvent, final ECLReceiptProcessingListener listener)
	{
		if (listener == null)
		{
			commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not emailed");
			return;
		}

		dispatcher.postRunnable(() -> {
			PostingReceiptListener pl = new PostingReceiptListener(listener, queue);

			//If the receipt is nil, post an error
			if (receipt == null)
			{
				// A null receipt is reported with null as the receipt argument.
				pl.receiptDidFail(null, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
				return;
			}

			else
			{
				List<ECLReceiptOutputType> supportedOutput = supportedOutputsForReceipt(receipt);
				if (!supportedOutput.contains(ECLReceiptOutputType.EMAIL))
				{
					pl.receiptDidFail(receipt,
							ECLReceiptOutputType.EMAIL,
							new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
					return;
				}
				else
				{
					// The address is checked before the receipt, so a blank address is reported
					// even if the receipt is also invalid.
					ECLCommerceError error = validateEmailAddress(emailAddress);
					if (error == null)
					{
						error = receipt.validate();
					}

					if (error == null)
					{
						// Precondition: the receipt must be a BaseReceipt, as this cast requires.
						prvEmailReceipt((BaseReceipt) receipt, emailAddress, fromUIEvent, pl);
					}
					else
					{
						pl.receiptDidFail(receipt, ECLReceiptOutputType.EMAIL, error);
					}
				}
			}
		});
	}

	@Override
	public void smsReceipt(final ECLReceiptInterface receipt, final String phoneNumber, final ECLReceiptProcessingListener listener)
	{
		if (listener == null)
		{
			commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not SMS-ed");
			return;
		}

		dispatcher.postRunnable(() -> {
			PostingReceiptListener pl = new PostingReceiptListener(listener, queue);

			//If the receipt is nil, post an error
			if (receipt == null)
			{
				pl.receiptDidFail(null, ECLReceiptOutputType.SMS, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
				return;
			}
			else

			{
				// The same output check as email and print, here for SMS.
				List<ECLReceiptOutputType> supportedOutput = supportedOutputsForReceipt(receipt);
				if (!supportedOutput.contains(ECLReceiptOutputType.SMS))
				{
					pl.receiptDidFail(receipt,
							ECLReceiptOutputType.SMS,
							new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
					return;
				}
				else
				{
					// The phone number is checked before the receipt, as email does with the
					// address.
					ECLCommerceError error = validatePhoneNumber(phoneNumber);
					if (error == null)
					{
						error = receipt.validate();
					}
					if (error == null)
					{
						prvSmsReceipt((BaseReceipt) receipt, phoneNumber, pl);
					}
					else
					{
						pl.receiptDidFail(receipt, ECLReceiptOutputType.SMS, error);
					}
				}
			}
		});
	}

	@Override
	public void saveReceiptToFile(final ECLReceiptInterface receipt, final ECLReceiptProcessingListener listener, final File folder)
	{
		if (listener == null)
		{
			commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
			return;
		}

		dispatcher.postRunnable( () -> {
			PostingReceiptListener pl = new PostingReceiptListener(listener, queue);

			//Nullable check.
			if ( receipt == null )
			{
				commerceLogger.error("required parameter 'receipt' is null, receipt not saved");
				pl.receiptDidFail(null, ECLReceiptOutputType.FILE, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
				return;
			}

			// FILE must be among the outputs listed for the receipt's type.
			List<ECLReceiptOutputType> supportedOutput = supportedOutputsForReceipt(receipt);
			if (!supportedOutput.contains(ECLReceiptOutputType.FILE))
			{
				pl.receiptDidFail(receipt,
						ECLReceiptOutputType.FILE,
						new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationUnsupportedOutputType));
				return;
			}

			// No target is validated here: a null folder is allowed and is handled in
			// writeReceiptToFile.
			ECLCommerceError error = receipt.validate();

			if ( error != null  )
			{
				pl.receiptDidFail(receipt, ECLReceiptOutputType.FILE, error);
				return;
			}

			this.writeReceiptToFile( (BaseReceipt) receipt, pl, folder );

		});
	}

	@Override
	public void generateReceiptText(final ECLReceiptInterface receipt, final ECLReceiptContentListener listener)
	{
		if (listener == null)
		{
			commerceLogger.warn("ECLReceiptProcessingListener null in ReceiptProcessor. Receipt not saved");
			return;
		}

		dispatcher.postRunnable( () -> {
			// This wrapper is also handed to ReceiptToTextFormatProvider, which reads alignment
			// bytes and line width from it.
			DispatchingReceiptContentListener dispatchingReceiptContentListener = new DispatchingReceiptContentListener(listener, queue);

			//Nullable check.
			if ( receipt == null ) {
				commerceLogger.error("required parameter 'receipt' is null, receipt not saved");
				// A null receipt maps to ReceiptFailure here, unlike the ReceiptNotSent used by
				// the other outputs.
				dispatchingReceiptContentListener.receiptDidFail(null, ECLReceiptOutputType.TEXT, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptFailure));
				return;
			}

			// No supported-output check comes first: text can be generated for any receipt that
			// validates.
			ECLCommerceError error = receipt.validate();

			if ( error != null  ) {
				dispatchingReceiptContentListener.receiptDidFail(receipt, ECLReceiptOutputType.TEXT, error);
				return;
			}

			prvGenerateReceiptText( (BaseReceipt) receipt, dispatchingReceiptContentListener );

		});
	}

	//region Private Implementation
	/**********************************************************************************************
	 * Private Implementation
	 **********************************************************************************************/
	ECLCommerceError validateEmailAddress(String emailAddress)
	{
		// Only null and blank are rejected: "  " trims to empty and gives NoEmailAddress, while
		// any other text, well formed or not, returns null.
		if (emailAddress != null && !emailAddress.trim().isEmpty())
		{
			return null;
		}
		else
		{
			return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoEmailAddress);
		}
	}

	ECLCommerceError validatePhoneNumber(String phoneNumber)
	{
		// The same rule as the email check: null or whitespace-only gives NoPhoneNumber, anything
		// else passes.
		if (phoneNumber != null && !phoneNumber.trim().isEmpty())
		{
			return null;
		}
		else
		{
			return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptValidationNoPhoneNumber);
		}
	}

	/**
	 * Returns a new empty list for a null receipt, a null type or a type other than TRANSACTION
	 * and HISTORICAL, so each caller's contains() check fails with UnsupportedOutputType.
	 */
	List<ECLReceiptOutputType> supportedOutputsForReceipt(ECLReceiptInterface receipt)
	{
		ECLReceiptType receiptType = (receipt != null ? receipt.getType() : null);

		if ( receiptType == null )
		{
			return new ArrayList<>();
		}

		switch (receiptType)
		{
			case TRANSACTION:
				return supportedOutputsForCurrentTransaction();

			case HISTORICAL:
				return supportedOutputsForHistoricalTransaction();

			default:
				return new ArrayList<>();
		}
	}

	//endregion

	@Override
	public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction,
			ECLTenderInterface tender,
			ECLTransactionOutcome outcome,
			ECLAccountInformation accountInfo )
	{
		// Passes no requestor and no language, so the defaults below apply: CUSTOMER, with the
		// language taken from the transaction.
		return createReceiptForCurrentTransaction(transaction, tender, outcome, accountInfo, null, null);
	}

	@Override
	public ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction,
			ECLTenderInterface tender,
			ECLTransactionOutcome outcome,
			ECLAccountInformation accountInformation,
			ECLReceiptRequestor receiptRequestor,
			ECLLanguageInformation languageInformation)
	{
		// A missing transaction, tender or outcome makes the method return null rather than throw,
		// so callers must check the result.
		if (transaction == null || tender == null || outcome == null)
		{
			commerceLogger.error("a required input parameter was null, unable to create receipt");
			return null;
		}

		// The account is required here: if it has been collected, no receipt is built.
		Account account = this.account.get();
		if (account == null)
		{
			commerceLogger.error("couldn't retrieve account");
			return null;
		}

		TransactionReceipt toReturn = ECLCommerceExtension.Instance.getCommerceFactory().createTransactionReceipt( transaction, tender, outcome );
		// A null accountInformation falls back to the account's own information.
		if (accountInformation == null)
		{
			accountInformation = account.getAccountInformation();
		}

		if ( receiptRequestor == null)
		{
			receiptRequestor = ECLReceiptRequestor.CUSTOMER;
		}

		toReturn.setAccountInformation(accountInformation);
		toReturn.setReceiptRequestor(receiptRequestor);

		// Pick the receipt language: the given one, else by requestor (transaction language for the
		// customer, account language for the merchant); unsupported languages fall back to the
		// account language or English (US).

		ECLLanguageInformation languageInfo = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

		// Only an explicitly passed language skips this branch. Example: for a customer with a
		// transaction language set but country UNSET, the language becomes getFallbackLanguage of
		// it. A requestor that is neither customer nor merchant gets the UNSET/UNSET value, which
		// then meets the support check below.
		if (languageInformation == null)
		{
			if (receiptRequestor == ECLReceiptRequestor.CUSTOMER)
			{
				languageInformation = transaction.getLanguageInformation();
				if (ECLLanguageUtils.hasLanguageValue(languageInformation)
						&& languageInformation.getCountryCode() == ECLCountryCode.UNSET)
				{
					languageInformation = ECLLanguageUtils.getFallbackLanguage(languageInformation);
				}
			}
			else if (receiptRequestor == ECLReceiptRequestor.MERCHANT)
			{
				languageInformation = account.getLanguageInformation(true);
			}
			else
			{
				languageInformation = languageInfo;
			}
		}

		// This fallback runs for explicit and derived languages alike: the account language if it
		// is supported, else English with country US.
		if (!ECLLanguageUtils.isLanguageSupported(languageInformation))
		{
			if (ECLLanguageUtils.isLanguageSupported(account.getLanguageInformation(true)))
			{
				languageInformation = account.getLanguageInformation(true);
			}
			else
			{
				languageInformation = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
			}
		}

		// The receipt stores the locale derived from the language, not the language object itself.
		toReturn.setLocale(ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation));

		return toReturn;
	}

	@Override
	public ECLReceiptInterface createReceiptForHistoricalTransaction(final ECLTransactionSearchResult result)
	{
		// Passes no requestor and no language, so the defaults below apply.
		return createReceiptForHistoricalTransaction(result, null, null);
	}

	@Override
	public ECLReceiptInterface createReceiptForHistoricalTransaction(final ECLTransactionSearchResult result,
			ECLReceiptRequestor requestor,
			ECLLanguageInformation languageInformation)
	{
		if (result == null)
		{
			commerceLogger.error("search result parameter was null, unable to create receipt");
			return null;
		}

		// Unlike the current-transaction path, a collected account does not abort: account
		// information is simply left unset.
		HistoricalReceipt toReturn = ECLCommerceExtension.Instance.getCommerceFactory().createHistoricalReceipt( result );
		Account account = this.account.get();
		if (account != null)
		{
			toReturn.setAccountInformation( account.getAccountInformation() );
		}

		if ( requestor == null )
		{
			requestor = ECLReceiptRequestor.CUSTOMER;
		}

		toReturn.setReceiptRequestor( requestor );

		// Pick the receipt language: the given one, else by requestor (account language for the
		// merchant, the transaction's recorded language for the customer); unsupported languages
		// fall back to the account language or English (US).

		ECLLanguageInformation languageInfo = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

		if (languageInformation == null)
		{
			if (requestor == ECLReceiptRequestor.MERCHANT)
			{
				// Without an account the merchant gets the UNSET/UNSET value, which the support
				// check below may then replace.
				languageInformation = account != null ? account.getLanguageInformation(true) : languageInfo;
			}
			else if (requestor == ECLReceiptRequestor.CUSTOMER)
			{
				// The recorded language string becomes a code with country UNSET, so any language
				// found always goes through getFallbackLanguage.
				ECLLanguageInformation transactionLanguageInfo = new ECLLanguageInformation(ECLLanguageCode.getLanguageCodeFromString(result.getTransactionLanguage()), ECLCountryCode.UNSET);
				if (ECLLanguageUtils.hasLanguageValue(transactionLanguageInfo))
				{
					languageInformation = ECLLanguageUtils.getFallbackLanguage(transactionLanguageInfo);
				}
				else
				{
					languageInformation = languageInfo;
				}
			}
			else
			{
				languageInformation = languageInfo;
			}
		}

		if (!ECLLanguageUtils.isLanguageSupported(languageInformation))
		{
			// The null check lets the fallback go straight to English US when the account has been
			// collected.
			if (account != null && ECLLanguageUtils.isLanguageSupported(account.getLanguageInformation(true)))
				languageInformation = account.getLanguageInformation(true);
			else
				languageInformation = new ECLLanguageInformation(ECLLanguageCode.ENGLISH, ECLCountryCode.US);
		}

		toReturn.setLocale(ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation));

		return toReturn;
	}

	/**
	 * Builds a formatter with the printer itself as the FormatProvider, generates the bytes, sends
	 * them and reports exactly one callback based on the resulting error.
	 */
	protected void prvPrintReceipt(BaseReceipt receipt, ECLPrinterInterface printer, ECLReceiptProcessingListener listener)
	{
		// Precondition: the printer must be a Printer, which createFormatter then uses as its
		// format provider.
		Printer thePrinter = (Printer) printer;
		commerceLogger.info("prvPrintReceipt");
		// Holds the result of sendToPrinter or a ReceiptNotSent error; null means success.
		ECCError error = null;
		try
		{
			ReceiptGenerator receiptWriter = createFormatter( receipt, thePrinter );
			if (receiptWriter != null )
			{
				byte[] dataToSend = receiptWriter.generate();
				error = thePrinter.sendToPrinter( dataToSend );
			}
			else{
				commerceLogger.error("failed to create formatter");
				error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
			}
		}
		catch (Throwable thrown)
		{
			// Catching Throwable turns any failure in generating or sending into ReceiptNotSent,
			// so the listener still gets a callback.
			commerceLogger.error("prvPrintReceipt", thrown);
			error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
		}

		if (error == null) {
			listener.receiptDidSucceed(receipt, ECLReceiptOutputType.PRINTER);
		}
		else {
			listener.receiptDidFail(receipt, ECLReceiptOutputType.PRINTER, error);
		}
	}

	/**
	 * Does nothing in this class; a subclass that supports email overrides it.
	 */
	protected void prvEmailReceipt(BaseReceipt receipt, String emailAddress, boolean fromUIEvent,  ECLReceiptProcessingListener listener)
	{}

	/**
	 * Does nothing in this class; a subclass that supports SMS overrides it.
	 */
	protected void prvSmsReceipt(BaseReceipt receipt, String phoneNumber, ECLReceiptProcessingListener listener)
	{}

	/**
	 * Formats the receipt through a ReceiptToTextFormatProvider backed by the same listener that
	 * receives the result.
	 */
	protected void prvGenerateReceiptText(final BaseReceipt receipt, DispatchingReceiptContentListener listener)
	{
		ReceiptGenerator receiptWriter = createFormatter( receipt, new ReceiptToTextFormatProvider(listener) );
		if ( receiptWriter != null ){
			try{
				byte[] dataToSend = receiptWriter.generate();
				// The contents are delivered first and success second, so the listener has the
				// text before the completion callback.
				listener.notifyReceiptContents(receipt, new String( dataToSend ));
				listener.receiptDidSucceed(receipt, ECLReceiptOutputType.TEXT);
			}
			catch (IOException e)
			{
				// Only an IOException from generate is mapped here, to ReceiptFailure.
				listener.receiptDidFail(receipt, ECLReceiptOutputType.TEXT, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptFailure));
			}
		}
		else {
			commerceLogger.warn("Failed to create formatter");
			listener.receiptDidFail(receipt, ECLReceiptOutputType.TEXT, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptFailure));
		}
	}

	/**
	 * Writes the generated bytes to TransactionReceipt<id>.txt inside folder, or relative to the
	 * working directory when folder is null. It acts only on ReceiptInfoProvider receipts.
	 */
	protected void writeReceiptToFile(BaseReceipt receipt, ECLReceiptProcessingListener listener, File folder) {
		if (receipt instanceof ReceiptInfoProvider) {
			FileOutputStream receiptWriter = null;
			ECLCommerceError error = null;
			try
			{
				// Example: a transaction identifier of 42 gives the file name
				// TransactionReceipt42.txt.
				String filename = "TransactionReceipt" + ((ReceiptInfoProvider) receipt).getTransactionIdentifier() + ".txt";
				if (folder == null)
				{
					// SentryFileOutputStream wraps the plain stream so the Sentry SDK can
					// instrument the file write.
					receiptWriter = SentryFileOutputStream.Factory.create(new FileOutputStream(filename), filename);
				}
				else
				{
					final File fileToWrite = new File(folder, filename);
					receiptWriter = SentryFileOutputStream.Factory.create(new FileOutputStream(fileToWrite), fileToWrite);
					commerceLogger.info("SaveTo " + fileToWrite.getAbsolutePath());
				}

				// ReceiptToFileFormatProvider supplies no control bytes, so the file holds plain
				// text only.
				ReceiptGenerator formatter = createFormatter(receipt, new ReceiptToFileFormatProvider() );
				if (formatter != null)
				{
					final byte[] bytes = formatter.generate();
					receiptWriter.write(bytes);
				}
				else
				{
					commerceLogger.warn("Failed to create formatter");
					error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
				}
			}
			catch (IOException e)
			{
				commerceLogger.warn("An IOException occurred while writing receipt to file: ");
				commerceLogger.warn(e.getLocalizedMessage());
				error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
			}
			finally
			{
				try
				{
					// If the stream was never opened, for example because the FileOutputStream
					// constructor threw, error is set here as well.
					if ( receiptWriter != null )
					{
						receiptWriter.close();
					}
					else
					{
						commerceLogger.warn("Receipt writer was null");
						error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
					}
				}
				catch (IOException e){
					commerceLogger.warn("An IOException occurred while writing receipt to file: ");
					commerceLogger.warn(e.getLocalizedMessage());
					error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent);
				}
			}

			// error is null only if opening, formatting, writing and closing all succeeded.
			if (error == null)
			{
				listener.receiptDidSucceed(receipt, ECLReceiptOutputType.FILE);
			}
			else
			{
				listener.receiptDidFail(receipt, ECLReceiptOutputType.FILE, error);
			}
		}

	}

	/**
	 * Returns null for receipts that are not ReceiptInfoProvider; each caller turns that null into
	 * a failure callback.
	 */
	private ReceiptGenerator createFormatter(BaseReceipt receipt, FormatProvider formatProvider)
	{
		if (receipt instanceof ReceiptInfoProvider) {
			return ECLCommerceExtension.Instance.getCommerceFactory().createFormatterForReceipt(((ReceiptInfoProvider)receipt), formatProvider);
		}
		else
		{
			commerceLogger.error( "getFormatterForReceipt - NULL" );
			return null;
		}
	}
}
