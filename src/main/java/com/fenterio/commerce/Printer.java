/*
 * Base class for printers: it turns a text receipt or a bitmap into printer bytes, hands them to
 * the subclass's sendToPrinter, and reports the outcome to an ECLPrinterListener. Each print job
 * makes two hops. Formatting and sending run on printDispatcher, then the success or failure
 * callback is posted back to dispatcher. Status listeners are kept in a local list and also
 * registered with a broadcaster, and refreshStatus answers through that broadcaster. Pairing is
 * not supported, and validate only checks isPrinterOnline.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for handling the common printer operations.
 */
abstract class Printer implements ECLPrinterInterface, FormatProvider {

    private final static Logger logger;
    private final static CommerceLogger commerceLogger;
    /**
     * Carries listener callbacks and the pairing error; it is the constructor argument, unlike
     * printDispatcher, which comes from the commerce factories.
     */
    private ECLDispatcher dispatcher;
    /**
     * Holds each listener at most once because of the contains check; the broadcaster is told
     * about every add call whether or not it was a duplicate.
     */
    private List<ECLDeviceStatusListener> statusListeners = new ArrayList<>();
    private DeviceStatusListenerBroadcaster statusListener;
    private ECLDispatcher printDispatcher;

    static {
        logger = LoggerFactory.getLogger(Printer.class);
        commerceLogger = CommerceLogger.getLogger(logger, Printer.class.getName());
    }

    public Printer(ECLDispatcher theDispatcher) {
        dispatcher = theDispatcher;
        this.printDispatcher = ECLCommerce.commerceFactories.getDispatcher();
        statusListener = new DeviceStatusListenerBroadcaster(dispatcher);
    }

    @Override
    public void pair(final ECLDevicePairingListener pairingListener) {
        // A null listener means nothing is posted. Otherwise ECLDevicePairingNotSupported arrives
        // on dispatcher after pair has returned.
        if (pairingListener != null) {
            dispatcher.postRunnable(() -> {
                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported);
                pairingListener.deviceOperationError(this, error);
            });
        }
    }

    /**
     * Both print paths treat a null return as success; any non-null error is passed unchanged to
     * printDidFail.
     */
    abstract ECCError sendToPrinter(byte [] p_imageBytes);

    abstract String getPrinterName();

    abstract boolean isPrinterOnline();

    abstract int getPaperSize();

    @Override
    public void printFormattedText(final String theReceipt, final ECLPrinterListener theListener) {
        // The caller returns at once; formatting, where this object supplies the format settings,
        // and sending both happen later on printDispatcher.
        printDispatcher.postRunnable(() -> {
            ECCError error;
            try {
                byte[] textBytes = ReceiptFormatter.formatReceipt(theReceipt, this);
                error = sendToPrinter(textBytes);
            } catch (Exception e) {
                commerceLogger.info( e.getMessage());
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
            }
            // error is assigned on two branches, so the lambda below needs this single-assignment
            // copy to capture it.
            final ECCError finalError = error;
            dispatcher.postRunnable(() -> {
                if (finalError == null) {
                    theListener.printDidSucceed(this);
                } else {
                    theListener.printDidFail(this, finalError);
                }
            });
        });
    }

    @Override
    public void printImage(final Bitmap theBitmap, final ECLPrinterListener theListener) {
        // Same two-hop flow as printFormattedText; only the byte source differs, here
        // getPrintImageBytes on the bitmap.
        printDispatcher.postRunnable(() -> {
            ECCError error;
            try {
                byte[] imageBytes = getPrintImageBytes(theBitmap, true);
                error = sendToPrinter(imageBytes);
            } catch (Exception e) {
                commerceLogger.info( e.getMessage());
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterBadFormatting);
            }
            final ECCError finalError = error;
            dispatcher.postRunnable(() -> {
                if (finalError == null) {
                    theListener.printDidSucceed(this);
                } else {
                    theListener.printDidFail(this, finalError);
                }
            });
        });
    }

    @Override
    public ECLCommerceError validate() {
        commerceLogger.info("printer.validate");
        if(!isPrinterOnline()) {
            commerceLogger.info("printer.validate failed");
            return new ECLCommerceError(ECLCommerceError.Codes.ECLPrinterOffline);
        }
        commerceLogger.info("printer.validate ok");
        return null;
    }

    @Override
    public boolean isNameEqual(String theName) {
        // Case-insensitive, so "Receipt" matches a printer named "RECEIPT".
        return (theName.equalsIgnoreCase(getPrinterName()));
    }

    @Override
    public void addStatusListener(ECLDeviceStatusListener listener) {
        if(!statusListeners.contains(listener))
            statusListeners.add(listener);
        statusListener.addListener(listener);
    }

    @Override
    public void removeStatusListener(ECLDeviceStatusListener listener) {
        statusListeners.remove(listener);
        statusListener.removeListener(listener);
    }

    @Override
    public void deviceWillBeReleased() {
        // not used here
    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public void addDevicePairingListener(ECLDevicePairingListener listener) {
        // not used here
    }

    @Override
    public void refreshStatus() {
        // The device is not queried; every call reports a single ECLTransactionUnimplemented
        // failure through the broadcaster.
        List<ECCError> errors = new ArrayList<>();
        ECLCommerceError er = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnimplemented);
        errors.add(er);
        statusListener.refreshStatusDidFail(this, errors);

    }

    @Override
    public ReceiptTextInterface getReceiptTextInterface() {
        // Each call builds a new writer over a fresh empty buffer, with width, alignment bytes and
        // charset taken from this object's FormatProvider methods.
        return new ReceiptTextWriter(new ByteArrayOutputStream(), getWidthInCharacters(),
            getLeftAlignmentBytes(), getRightAlignmentBytes(), getCharset());
    }
}
