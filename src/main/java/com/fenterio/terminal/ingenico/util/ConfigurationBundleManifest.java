package com.fenterio.terminal.ingenico.util;

/**
 * Declares no members; a bundle's manifest.json is read into it.
 */
public class ConfigurationBundleManifest {
}
