package com.fenterio.commerce;

/**
 * Whether a Converge reply asks for an intermediate step before the transaction completes: DCC
 * when it offers currency conversion choices.
 */
enum ConvergeIntermediateResponseType {
    NONE,
    DCC
}
