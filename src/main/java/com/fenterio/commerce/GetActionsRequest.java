/*
 * Builds a GetActions bridge request as a small UTF-8 XML body and parses the XML reply into an
 * ActionsResponse. Parsing is recursive: readInTag reads one element, and readTagBody either
 * stores the element's text as a response property or descends into its children. Each closed
 * Action element calls addAction on the response. After parsing, an error code found in the
 * response is reported through failed.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class GetActionsRequest extends TransportRequest {
    private static final int timeoutSeconds = 30;
    private static final String version = ECLCoreInformation.getVersion();
    protected ActionsResponse response;
    public String OP = "GetActions";
    public String BridgeID;

    public GetActionsRequest(String bridgeID) {
        super(30, "application/xml");
        this.BridgeID = bridgeID;
    }

    public GetActionsRequest(GetActionsRequest copy) {
        super(copy);
        this.OP = copy.OP;
        this.BridgeID = copy.BridgeID;
    }

    @Override
    public byte[] getContent() {
        // Body elements appear in order OP, BridgeID, then the library version.
        String xmlString = "<BridgeRequest><OP>" + this.OP + "</OP><BridgeID>" + this.BridgeID + "</BridgeID><Version>" + version + "</Version></BridgeRequest>";
        byte[] bytes = xmlString.getBytes(StandardCharsets.UTF_8);
        return bytes;
    }

    protected ActionsResponse createResponse() {
        return new ActionsResponse();
    }

    public ActionsResponse getResponse() {
        return this.response;
    }

    @Override
    public void parseResponse(InputStream inputStream) throws IOException {
        // A fresh response is created on every parse, so no values carry over from an earlier one.
        this.response = this.createResponse();

        String tag;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(inputStream, (String)null);
            parser.nextTag();
            tag = "BridgeResponse";
            // 2 is XmlPullParser.START_TAG; a root other than BridgeResponse makes require throw,
            // which surfaces as an IOException.
            parser.require(2, (String)null, tag);

            // 3 is END_TAG, so the loop ends at the root's closing tag and only child start tags
            // are read.
            while(parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    this.readInTag(parser, inputStream);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }

        ECCError error = this.response.checkForErrorCode();
        if (error != null) {
            this.failed(error);
        }

    }

    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // 4 is TEXT; an element with text is read and the parser moves on to the next tag, while
        // an element without text returns an empty string.
        if (parser.next() == 4) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    protected void readInTag(XmlPullParser parser, InputStream inputStream) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        parser.require(2, (String)null, tag);
        this.readTagBody(parser, inputStream, tag);
        parser.require(3, (String)null, tag);
        // Matched case-insensitively, after all of the Action element's children have been stored,
        // so for example <Action><Name>x</Name></Action> sets Name before addAction runs.
        if (tag.equalsIgnoreCase("Action")) {
            this.response.addAction();
        }

    }

    protected void readTagBody(XmlPullParser parser, InputStream inputStream, String tag) throws XmlPullParserException, IOException {
        String value = this.readText(parser);
        // A start tag right after the text means the element has children, which are read one by
        // one. Otherwise it is a leaf and its text becomes a property named after the tag.
        if (parser.getEventType() == 2) {
            while(parser.getEventType() == 2) {
                this.readInTag(parser, inputStream);
                parser.nextTag();
            }
        } else if (tag != null) {
            this.setFieldInResponseIfExists(this.response, tag, value);
        }

    }

    protected void setFieldInResponseIfExists(BridgeResponse response, String fieldName, String valueString) {
        response.setValueForProperty(fieldName, valueString);
    }
}
