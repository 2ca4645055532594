package com.fenterio.commerce;

/**
 * Kind of device a device plugin definition provides.
 */
public enum DevicePluginType {
	CardReader,
	CardReaderPlugin,
	Printer,
	CheckReader
}
