/*
 * Finds card reader bundle files on the classpath, under a directory named from a path and a
 * country's ISO numeric code. It returns either the open stream or a temporary file copy of it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.TempFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IngenicoFileAccessManager {
	/**
	 * The caller owns the returned stream and must close it. A missing resource is reported with
	 * the ModelNotSupported error.
	 */
	public InputStream getCardReaderBundleInputStream(String path, ECLCountryCode countryCode, String filename) throws IngenicoRbaWrapperException {
		String resourcePath = buildResourcePath(filename, path, countryCode);
		InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourcePath);
		
		if (inputStream == null) {
			throw new IngenicoRbaWrapperException("IngenicoFileAccessManager::getCardReaderBundleFileInputStream couldn't find file: " + resourcePath, IngenicoRbaWrapperError.ConfigurationUpdateError.ModelNotSupported);
		}
		
		return inputStream;
	}
	
	public File getCardReaderBundleTempFile(String path, ECLCountryCode countryCode, String filename) throws IngenicoRbaWrapperException {
		String resourcePath = buildResourcePath(filename, path, countryCode);

		// try-with-resources closes the resource stream once the copy is made, whether the copy
		// succeeds or fails.
		try (InputStream inputStream = IngenicoRbaWrapper.class.getResourceAsStream(resourcePath)) {
			if (inputStream == null) {
				throw new IngenicoRbaWrapperException("IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't find file: " + resourcePath);
			}

			File tempFile = null;
			
			try {
				tempFile = TempFileUtil.writeStreamToTempFile(inputStream, true);
			} catch (IOException e) {
				throw new IngenicoRbaWrapperException(String.format("IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't create temp file - %s (%s)", resourcePath, e.getMessage()));
			}
			
			return tempFile;
		} catch (IOException e) {
			throw new IngenicoRbaWrapperException(String.format("IngenicoFileAccessManager::getCardReaderBundleResourceTempFile couldn't get resource as stream - %s (%s)", resourcePath, e.getMessage()));
		}
	}
	
	private static String buildResourcePath(String filename, String path, ECLCountryCode countryCode) {
        String pathToBundle = buildBundleDirectory(path, countryCode);
		return String.format("%s/%s", pathToBundle, filename);
	}
	
	private static String buildBundleDirectory(String path, ECLCountryCode countryCode) {
        // Example: path "bundles" and a country whose ISO numeric code is 840 give "/bundles_840",
        // and buildResourcePath then appends "/config.zip". The leading slash makes
        // getResourceAsStream search from the classpath root. A null country code throws
        // NullPointerException here.
        return String.format("/%s_%s", path, countryCode.getIsoNumericCode());		
	}
}
