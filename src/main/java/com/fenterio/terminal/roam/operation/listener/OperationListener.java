/*
 * Declares an empty interface with no methods or constants.
 */
package com.fenterio.terminal.roam.operation.listener;

public interface OperationListener {
}
