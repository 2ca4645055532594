package com.fenvevo.print.contract.model

/**
 * Why the printer did not print a job.
 */
enum class PrintJobFailureReason {
    OUT_OF_PAPER,
    COVER_OPEN,
    PRINTER_NOT_CONNECTED,
    UNKNOWN,
}
