package com.fenterio.terminal.roam.dto;

/**
 * A request to stop the card reader's transaction; it carries no data.
 */
public class RuaCardReaderTransactionStopRequest {
}
