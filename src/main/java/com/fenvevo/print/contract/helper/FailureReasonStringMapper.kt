/*
 * Maps each print job failure reason to a fixed English title and message, with one branch per
 * reason in both functions.
 */
package com.fenvevo.print.contract.helper

import com.fenvevo.print.contract.model.PrintJobFailureReason
import javax.inject.Inject

/**
 * The texts the notification of a failed print job shows.
 */
class FailureReasonStringMapper @Inject constructor() {

    /**
     * The when is exhaustive over PrintJobFailureReason, so adding a new reason fails compilation
     * until both functions give it text. UNKNOWN gets the generic text.
     */
    fun getTitleForFailureReason(reason: PrintJobFailureReason): String = when (reason) {
        PrintJobFailureReason.OUT_OF_PAPER -> "Printer is out of paper"
        PrintJobFailureReason.COVER_OPEN -> "Printer cover is open"
        PrintJobFailureReason.PRINTER_NOT_CONNECTED -> "Printer not connected"
        PrintJobFailureReason.UNKNOWN -> "Printing failed"
    }

    fun getMessageForFailureReason(reason: PrintJobFailureReason): String = when (reason) {
        PrintJobFailureReason.OUT_OF_PAPER -> "Load a new paper roll and try again."
        PrintJobFailureReason.COVER_OPEN -> "Close the printer cover and try again."
        PrintJobFailureReason.PRINTER_NOT_CONNECTED -> "Turn the printer on, connect it and try again."
        PrintJobFailureReason.UNKNOWN -> "Something went wrong. Try again."
    }
}
