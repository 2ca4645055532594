/*
 * Thrown when terminal configuration was not initialized; carries a fixed message.
 */
package com.fenterio.commerce;

class TerminalNotInitializedException extends CommerceException {

  TerminalNotInitializedException() {
    super("Terminal Configuration is Not Initialized Properly!");
  }

}
