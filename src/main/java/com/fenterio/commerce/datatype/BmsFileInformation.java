/*
 * Bundles a downloaded file's name, content stream and action id, and classifies the file from its
 * name once, at construction. The class never reads or closes the stream, and getInputStream
 * returns that same object on each call.
 */
package com.fenterio.commerce.datatype;

import java.io.InputStream;

public class BmsFileInformation {

	//*******************************************************************
	// Private Fields
	//*******************************************************************
	private final String fileName;
	private final InputStream inputStream;
	private final String actionId;
	private final BmsFileType fileType;	

	
	//*******************************************************************
	// Public Constructors
	//*******************************************************************
	public BmsFileInformation(final String fileName, final InputStream inputStream, final String actionId) {
		this.fileName = fileName;
		this.inputStream = inputStream;
		this.actionId = actionId;
		
		// A null fileName throws NullPointerException here. The match is case-sensitive and BIN is
		// tested first, so "BIN_CERT.dat" maps to BIN and "cert.pem" maps to UNSET.
		if (fileName.contains("BIN")) {
			fileType = BmsFileType.BIN;

		} else if(fileName.contains("CERT")) {
			fileType = BmsFileType.CERT;

		} else {
			fileType = BmsFileType.UNSET;
		}
	}
	
	
	//*******************************************************************
	// Public Methods
	//*******************************************************************
	public String getFileName() {
		return fileName;
	}
	
	public InputStream getInputStream() {
		return inputStream;
	}
	
	public String getActionId() {
		return actionId;
	}
	
	public BmsFileType getFileType() {
		return fileType;
	}

}
