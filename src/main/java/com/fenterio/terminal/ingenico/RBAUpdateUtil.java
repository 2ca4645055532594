package com.fenterio.terminal.ingenico;

/**
 * Abstract class with no members; it cannot be instantiated directly.
 */
public abstract class RBAUpdateUtil {
}
