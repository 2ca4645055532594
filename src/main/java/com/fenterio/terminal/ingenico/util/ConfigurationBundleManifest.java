package com.fenterio.terminal.ingenico.util;

/**
 * Declares no members, and as an abstract class it cannot be instantiated directly.
 */
public abstract class ConfigurationBundleManifest {
}
