package com.fenterio.commerce;

/**
 * What the RBA connector is told of the platform when the reader SDK is initialized
 * (RbaOperation.initialize). The connector here needs nothing from it.
 */
public class PlatformInformation {
}
