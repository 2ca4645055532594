package com.fenterio.terminal.roam;

/**
 * Account type chosen on the reader for a transaction. The ROAM flow offers no account type
 * selection, so none is defined.
 */
public enum RuaAccountType {
}
