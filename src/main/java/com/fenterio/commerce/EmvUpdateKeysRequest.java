/*
 * Requests EMV public key updates and parses the XML reply itself. parseResponse walks the
 * children of the root txn element. readInTag and readTagBody recurse through nested elements,
 * sharing currentKey and currentTag to decide whether a value belongs to an emv_key block or to
 * the top-level response. Each completed emv_key block is added to the
 * ConvergeEmvUpdateKeysResponse. After parsing, any error code in the response fails the request.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class EmvUpdateKeysRequest extends AbstractTransactionRequest {

    private final static Logger logger = LoggerFactory.getLogger(EmvUpdateKeysRequest.class);

    private final static CommerceLogger commerceLogger =
            CommerceLogger.getLogger(logger, EmvUpdateKeysRequest.class.getName());

    /**
     * currentKey is non-null only while the parser is inside an emv_key element. currentTag names
     * the child element whose text is being read within it.
     */
    ECLPublicKeyData currentKey;
    String currentTag;

    public EmvUpdateKeysRequest(ECLTerminalConfiguration terminalConfig,
                                MerchantCredentials credentials) {
        super(terminalConfig, credentials, ConvergeTransactionType.EMV_UPDATE_KEYS);
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeEmvUpdateKeysResponse();
    }

    @Override
    public void parseResponse(InputStream inputStream) throws IOException {

        // An existing response is reused, so parsed keys accumulate into it; otherwise one is
        // created here.
        if(response == null)
            response = createResponse();

        try {

            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(false);
            XmlPullParser parser = parserFactory.newPullParser();
            // With namespace processing off, getName returns the raw tag text that is compared
            // below.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);


            // auto-detect the encoding from the stream
            parser.setInput(inputStream, null);
            parser.nextTag();
            // A root other than txn throws XmlPullParserException, which is rethrown below as
            // IOException.
            parser.require(XmlPullParser.START_TAG, null, "txn");

            // The loop ends at the root's END_TAG, and events that are not start tags, such as
            // whitespace text, are skipped.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                readInTag(parser,inputStream);
            }

        } catch (XmlPullParserException e) {
            // The cause is kept, and the error-code check below is skipped on this path.
            throw new IOException("xml parser exception", e);
        }

        ECCError error = response.checkForErrorCode();
        if (error != null)
           this.failed(error);


    }

    @Override
    protected void readInTag(XmlPullParser parser,InputStream inputStream) throws XmlPullParserException,
            IOException {
        String name = parser.getName();
        // Entering emv_key creates the key but leaves currentTag null. Each child element then
        // sets currentTag, for example "rid".
        if (currentKey != null){
            currentTag = name;
        }else{
           if( name.equalsIgnoreCase("emv_key")){
               currentKey = new ECLPublicKeyData();
           }
        }

        parser.require(XmlPullParser.START_TAG, null, name);
        readTagBody(parser,inputStream, name);
        parser.require(XmlPullParser.END_TAG, null, name);
        // Closing a child inside a key clears currentTag. Closing emv_key itself adds the key to
        // the response and clears currentKey, so later elements map to response fields again.
        if( currentKey != null){
            currentTag = null;
            if( name.equalsIgnoreCase("emv_key")){
                ((ConvergeEmvUpdateKeysResponse)response).addPublicKey(currentKey);
                currentKey = null;
            }
        }
    }

    @Override
    protected void readTagBody(XmlPullParser parser,InputStream inputStream,String name) throws XmlPullParserException,
            IOException {
        // If the parser sits on a START_TAG after the text read, the element has children. Each
        // child is read in turn, and nextTag moves to the following sibling or to the closing tag.
        String value = readText(parser);
        if (parser.getEventType() == XmlPullParser.START_TAG) {

            while (parser.getEventType() == XmlPullParser.START_TAG) {
                readInTag(parser,inputStream);
                parser.nextTag();
            }

        } else {
            if(name == null)
                return;
            // Outside a key, the value goes to the response field named after the tag, if such a
            // field exists.
            if(currentKey == null ) {
                setFieldInResponseIfExists(response, name, value);
            }else{
                // A null currentTag means the text belongs to the emv_key element itself, and that
                // text is dropped.
                if(currentTag == null)
                    return;

                // Tag names are compared case-insensitively, and unrecognized tags inside a key
                // are ignored.
                if(currentTag.equalsIgnoreCase("rid")){
                    currentKey.setrId(value);
                }else if(currentTag.equalsIgnoreCase("public_key_index")){
                    currentKey.setcAPublicKeyIndex(value);
                }else if(currentTag.equalsIgnoreCase("hash_id")){
                    currentKey.setHashId(value);
                }else if(currentTag.equalsIgnoreCase("signature_id")){
                    currentKey.setDigitalSignatureId(value);
                }else if(currentTag.equalsIgnoreCase("public_key")){
                    currentKey.setcAPublicKey(value);
                }else if(currentTag.equalsIgnoreCase("public_key_length")){
                    currentKey.setcAPublicKeyLength(value);
                }else if(currentTag.equalsIgnoreCase("exponent")){
                    currentKey.setExponent(value);
                }else if(currentTag.equalsIgnoreCase("checksum")){
                    currentKey.setCheckSum(value);
                }
            }
        }
    }
}
