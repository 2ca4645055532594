/*
 * Flags choosing which card entry methods a read may use; each starts false, and only the
 * magstripe flag can be changed through this class.
 */
package com.fenterio.terminal.roam.dto;

public class RuaCardReadRequest {
  private boolean contactlessEnabled = false;
  private boolean magstripeEnabled = false;
  private boolean smartcardEnabled = false;
  private boolean manualEntryEnabled = false;

  public void enableMagstripe(final boolean magstripeEnabled) {
    this.magstripeEnabled = magstripeEnabled;
  }

  public boolean isContactlessEnabled() {
    return this.contactlessEnabled;
  }

  public boolean isMagstripeEnabled() {
    return this.magstripeEnabled;
  }

  public boolean isSmartcardEnabled() {
    return this.smartcardEnabled;
  }
}
