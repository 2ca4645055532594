package com.fenterio.commerce.datatype;

/**
 * Enumeration of the file types of Bms files to download.
 *
 */
public enum BmsFileType {

	CERT,
	BIN,
	/**
	 * Given to files whose name contains neither BIN nor CERT.
	 */
	UNSET
	
}
