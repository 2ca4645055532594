package com.fenterio.commerce;

/**
 * A ECLPrinterListener delivers notifications of important events relating to
 * a printer.
 * 
 *
 */
public interface ECLPrinterListener {

    /**
     * Called when a print operation succeeds.
     * 
     * This method is called to notify the caller that the specified print job
     * succeeded.
     * 
     * @param printer
     *            The printer that processed the job
     *
     */
    void printDidSucceed(ECLPrinterInterface printer);

    /**
     * Called when a print operation fails.
     * 
     * This method is called when the specified print job failed.
     * 
     * @param printer
     *            The printer that processed the job
     * @param error
     *            Error reason encountered while attempting to process job
     *
     */
    void printDidFail(ECLPrinterInterface printer, ECCError error);
}
