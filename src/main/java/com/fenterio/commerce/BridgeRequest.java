/*
 * Builds the XML body of a GetUuid bridge request and parses the XML reply into a BridgeResponse.
 * parseResponse walks the reply with a pull parser, recursing through readInTag and readTagBody so
 * that each leaf element's text lands in the response field of the same name. It then hands any
 * error derived from the status to failed. createResponse and the read methods are protected, so a
 * subclass can supply its own response type or tag handling.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class BridgeRequest extends TransportRequest {
	private static final int timeoutSeconds = 30;
	private static final String defaultCustomerName = "CSDK";

	public String OP;
	public String BridgeName;
	public String CustomerName;
	public String LocationName;
    
    protected BridgeResponse response;
	
	public BridgeRequest(String bridgeName, String locationName) {
		super(timeoutSeconds, "application/xml");
	    
		this.OP = "GetUuid";
		this.BridgeName = bridgeName;
		this.CustomerName = defaultCustomerName;
		this.LocationName = locationName;
	}

	public BridgeRequest(BridgeRequest other) {
		super(other);
		
		OP               = other.OP;
		BridgeName       = other.BridgeName;
		CustomerName     = other.CustomerName;
		LocationName     = other.LocationName;
	}
	
	@Override
	public byte[] getContent() {
		// For bridge name B1 and location L, the body is a BridgeRequest element holding OP
		// GetUuid, BridgeName B1, CustomerName CSDK and LocationName L, in that order, encoded as
		// UTF-8.
		StringBuilder sb = new StringBuilder();
		
		sb.append("<BridgeRequest>");
		sb.append("<OP>").append(escapeXml(OP)).append("</OP>");
		sb.append("<BridgeName>").append(escapeXml(BridgeName)).append("</BridgeName>");
		sb.append("<CustomerName>").append(escapeXml(CustomerName)).append("</CustomerName>");
		sb.append("<LocationName>").append(escapeXml(LocationName)).append("</LocationName>");
		sb.append("</BridgeRequest>");
		
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	// Escapes markup characters so values cannot break the request XML
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the ampersands added by the later entities are not escaped
		// again: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Values only appear as element text,
		// where quotes need no escaping.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected BridgeResponse createResponse() {
		return new BridgeResponse();
	}
	
	public BridgeResponse getResponse()
	{
		return response;
	}

    @Override
    public void parseResponse(InputStream stream) throws IOException {
        response = createResponse();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();

            // The root must be BridgeResponse or require throws, which surfaces as an IOException
            // below; text and other non-start events between children are skipped.
            parser.require(XmlPullParser.START_TAG, null, "BridgeResponse");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                readInTag(parser, stream);
            }
        } catch (XmlPullParserException ex) {
            throw new IOException("xml parser exception", ex);
        }

		// Checked only after the whole reply is read, so the Status element may appear anywhere
		// among the children.
		ECCError error = response.checkForErrorCode();
		if (error != null) {
            failed(error);
        }
    }

	protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// If the next event is not text (a child tag or an immediate end tag), the empty string is
		// returned and the parser stays on that event; after text, nextTag moves past it.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	protected void readInTag(XmlPullParser parser, InputStream stream) throws XmlPullParserException, IOException {
		String tagName = parser.getName();
		parser.require(XmlPullParser.START_TAG, null, tagName);

		readTagBody(parser, stream, tagName);

		parser.require(XmlPullParser.END_TAG, null, tagName);
	}

	protected void readTagBody(XmlPullParser parser, InputStream stream, String tagName) throws XmlPullParserException, IOException {
		String currentText = readText(parser);

		// After readText the parser sits on a child start tag for a container element, or on this
		// element's end tag for a leaf. nextTag after each child moves to the next sibling, or to
		// the end tag that ends the loop.
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			while (parser.getEventType() == XmlPullParser.START_TAG) {
				// Any nested tags in this object body are delegated to readInTag
				// which are expected to fill in all object fields
				readInTag(parser, stream);
				parser.nextTag();
			}
		} else if (tagName != null) {
			// For example, a Status element with text 0 sets response.Status to 0, and an empty
			// element sets its field to the empty string.
			setFieldInResponseIfExists(response, tagName, currentText);
		}
	}

	protected void setFieldInResponseIfExists(BridgeResponse bridgeResponse, String tagName, String currentText) {
		bridgeResponse.setValueForProperty(tagName, currentText);
	}
}
