package com.fenterio.terminal.ingenico;

/**
 * Signals that one or more of the phases of the initialization effort have failed.
 */
@SuppressWarnings("serial")
public class IngenicoRbaInitializationException extends Exception {
}
