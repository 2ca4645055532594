package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Indicates terminal capabilty to print and display.
 *
 * @since 6.5.0
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLTerminalOutputCapability {

    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    PRINTER, DISPLAY
}
