/*
 * Parses an XML stream into a DOM Document, first with external general and parameter entities
 * turned off. If the factory rejects those features, it parses once more without them. Any parse
 * failure is logged under the given name, reported to the listener as a WriteKeysFileFailed keys
 * update failure, and returned as null.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class XmlDocumentParser {

    public static Document parseXml(String name,
                                    InputStream inputStream,
                                    IngenicoRbaWrapperOperationListener operationListener,
                                    CommerceLogger logger) throws ParserConfigurationException {
        // If the factory rejects the external entity features, retry without setting them
        try {
            // The retry can reuse the same stream: ParserConfigurationException comes from setting
            // features or building the parser, before anything is read. Parse errors are caught
            // inside and never trigger it, and a second one propagates to the caller.
            return parseXmlWithOptions(name, inputStream, operationListener, true, logger);
        } catch (ParserConfigurationException e) {
            return parseXmlWithOptions(name, inputStream, operationListener, false, logger);
        }
    }

    private static Document parseXmlWithOptions(String name,
                                                InputStream inputStream,
                                                IngenicoRbaWrapperOperationListener operationListener,
                                                boolean setFeatures,
                                                CommerceLogger logger) throws ParserConfigurationException {

        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        if (setFeatures) {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }

        DocumentBuilder documentBuilder = factory.newDocumentBuilder();

        // Every external entity resolves to empty content, so nothing outside the stream is
        // loaded; its public and system ids are logged.
        documentBuilder.setEntityResolver((publicId, systemId) -> {
            if (logger != null) {
                logger.info("Parsing XML: Ignoring " + publicId + ", " + systemId);
            }
            return new InputSource(new StringReader(""));
        });

        try {
            doc = documentBuilder.parse(inputStream);
            if (doc == null) {
                if (logger != null) {
                    logger.error("Couldn't parse {} into an XML document", name);
                }
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                }
            }
            return doc;
        } catch (Exception e) {
            if (logger != null) {
                logger.error("Couldn't parse: {} because: {}", name, e);
            }
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
            }
            return doc;
        }
    }

}
