/*
 * Builds a form-encoded request body from the public ssl_ fields of a transaction and parses the
 * XML reply into a ConvergeResponse. The constructors fill those fields from the terminal
 * configuration, the merchant credentials and the transaction type. The first getContent or
 * getSensitiveFields call builds and caches an XmlRequestFormatter, which copies the field values
 * by reflection, so fields changed after that call are not sent. parseResponse walks the children
 * of a root txn element with a pull parser. Each child passes through readInTag and its hooks into
 * the response, and any error code found there is reported through failed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

abstract class AbstractTransactionRequest extends HostTransactionRequest {
    /**
     * Passed to the superclass together with the form content type by the no-argument constructor,
     * which every constructor except the copy constructor reaches.
     */
    private static final int DEFAULT_REQUEST_TYPE = 50;
    private static final String APP_ID = "VMM";
    private static final String CLIENT_API_SOURCE = "COMMERCE_SDK";

    /**
     * A nullable Boolean: while it is null, RequestFormatter.addField skips it and the field is
     * left out of the body.
     */
    public Boolean ssl_show_form = null;

    protected ECLTerminalConfiguration terminalConfiguration;
    protected ConvergeTransactionType transactionType;
    public String ssl_transaction_type;
    /**
     * The formatter marks a field as sensitive only when its value is an ECCSensitiveData
     * instance, not merely this interface.
     */
    public ECCSensitiveDataInterface ssl_merchant_id;
    public ECCSensitiveDataInterface ssl_user_id;
    public ECCSensitiveDataInterface ssl_pin;
    public ECCSensitiveDataInterface ssl_partner_app_id;
    public ECCSensitiveDataInterface ssl_vendor_app_name;
    public ECCSensitiveDataInterface ssl_vendor_app_version;
    public ECCSensitiveDataInterface ssl_vendor_id;
    public String ssl_client_api_platform;
    public String ssl_client_api_platform_version;
    public String ssl_client_api_source;
    public String ssl_client_api_source_version;
    public String ssl_app_id;
    public String ssl_mobile_id;
    public String ssl_vm_mobile_source;
    protected ECLCurrencyCode currencyCode;
    protected ConvergeResponse response;
    protected RequestFormatter formatter;

    public String ssl_merchant_txn_id;
    public String ssl_client_txn_id;

    public AbstractTransactionRequest() {
        super(DEFAULT_REQUEST_TYPE, "application/x-www-form-urlencoded");
    }

    /**
     * Shallow copy: every field is shared by reference, including response and the cached
     * formatter. A copy made after the formatter was built serializes the values that were
     * captured from the original, not fields later changed on the copy.
     */
    public AbstractTransactionRequest(
            AbstractTransactionRequest original) {
        super(original);
        transactionType = original.transactionType;
        ssl_transaction_type = original.ssl_transaction_type;
        ssl_show_form = original.ssl_show_form;
        response = original.response;
        currencyCode = original.currencyCode;
        terminalConfiguration = original.terminalConfiguration;
        formatter = original.formatter;
        ssl_pin = original.ssl_pin;
        ssl_user_id = original.ssl_user_id;
        ssl_merchant_id = original.ssl_merchant_id;
        ssl_vm_mobile_source = original.ssl_vm_mobile_source;
        ssl_mobile_id = original.ssl_mobile_id;
        ssl_app_id = original.ssl_app_id;
        ssl_merchant_txn_id = original.ssl_merchant_txn_id;
        ssl_client_txn_id = original.ssl_client_txn_id;
        ssl_partner_app_id = original.ssl_partner_app_id;
        ssl_vendor_id = original.ssl_vendor_id;
        ssl_vendor_app_name = original.ssl_vendor_app_name;
        ssl_vendor_app_version = original.ssl_vendor_app_version;
        ssl_client_api_source = original.ssl_client_api_source;
        ssl_client_api_source_version = original.ssl_client_api_source_version;
        ssl_client_api_platform = original.ssl_client_api_platform;
        ssl_client_api_platform_version = original.ssl_client_api_platform_version;
    }

    /**
     * Fills the identity and client ssl_ fields from the credentials and leaves currencyCode null.
     * name() is called on the platform, so a null platform throws NullPointerException.
     */
    public AbstractTransactionRequest(
            ECLTerminalConfiguration terminalConfiguration,
            MerchantCredentials credentials,
            ConvergeTransactionType transactionType) {
        this();
        this.terminalConfiguration = terminalConfiguration;
        this.transactionType = transactionType;
        ssl_transaction_type = transactionType.toString();
        ssl_merchant_id = credentials.getMerchantId();
        ssl_user_id = credentials.getUserId();
        ssl_pin = credentials.getPin();
        ssl_partner_app_id = credentials.getPartnerAppId();
        ssl_vendor_app_name = credentials.getVendorAppName();
        ssl_vendor_app_version = credentials.getVendorAppVersion();
        ssl_vendor_id = credentials.getVendorId();
        ssl_client_api_platform = credentials.getPlatform().name();
        ssl_client_api_platform_version = credentials.getPlatformVersion();
        ssl_client_api_source = AbstractTransactionRequest.CLIENT_API_SOURCE;
        ssl_client_api_source_version = ECLCoreInformation.getVersion();
        ssl_app_id = AbstractTransactionRequest.APP_ID;
        ssl_mobile_id = credentials.getMobileId();
        ssl_vm_mobile_source = credentials.getPlatformId();
    }

    /**
     * Adds the currency, which getCurrencyFactor turns into the scale used for Long amounts when
     * the body is serialized.
     */
    public AbstractTransactionRequest(
            ECLTerminalConfiguration configuration,
            MerchantCredentials credentials,
            ConvergeTransactionType transactionType,
            ECLCurrencyCode currencyCode
            ) {
        this(configuration, credentials, transactionType);
        this.currencyCode = currencyCode;
    }

    @Override
    public byte[] getContent() {
        // The bytes come from the cached formatter, so they reflect the fields as they were when
        // the formatter was first requested.
        return getRequestFormatter().serialize();
    }

    public boolean isIVUEnabled() {
        // Returns false when no configuration was given.
        return terminalConfiguration != null && terminalConfiguration.isIvuEnabled();
    }

    /**
     * Builds the XML formatter once and reuses it. The currency factor is fixed at this point, so
     * currencyCode must be set before the first call.
     */
    protected RequestFormatter getRequestFormatter() {
        if (formatter == null) {
            long currencyFactor = getCurrencyFactor();
            formatter = new XmlRequestFormatter(this, currencyFactor);
        }
        return formatter;
    }

    /**
     * Replaces the formatter. Passing null makes the next getRequestFormatter call rebuild one
     * from the current field values.
     */
    public void setRequestFormatter(RequestFormatter formatter) {
        this.formatter = formatter;
    }

    protected long getCurrencyFactor() {
        return ECLMoneyUtil.getCurrencyFactor(currencyCode);
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    ECLTerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    protected ConvergeResponse createResponse() {
        return ECLConvergeExtension.Instance.getConvergeFactory().createConvergeResponse();
    }

    public ConvergeResponse getResponse() {
        return response;
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        // A fresh response replaces any earlier one before parsing starts, so an earlier result is
        // gone even if this parse fails.
        response = createResponse();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace handling is off, so tags are matched by their plain names.
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);

            parser.nextTag();

            // The root must be txn; any other root makes require throw, and the catch below turns
            // that into an IOException.
            parser.require(XmlPullParser.START_TAG, null, "txn");

            // The loop stops at the first END_TAG at this level, the closing txn, because
            // readInTag consumes each child through its own end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Ignore anything that is not a START_TAG (e.g. TEXT).
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                readInTag(parser, in);
            }
        }
        catch (XmlPullParserException e) {
            // Wraps parser errors so that callers only have to handle IOException.
            throw new IOException("xml parser exception", e);
        }

        // Runs only after a successful parse. An error code marks the request failed but does not
        // throw.
        final ECCError error = this.response.checkForErrorCode();
        if(error != null) {
            this.failed(error);
        }
    }

    /**
     * Returns the element's text and then moves to the next tag, which for a simple element is its
     * end tag. If the next event is not TEXT, it returns "" and leaves the parser on that event,
     * which readTagBody uses to detect children. Example: <a>5</a> yields "5" with the parser on
     * </a>; <a></a> yields "" with the parser on </a>.
     */
    protected String readText(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    /**
     * The parser must be on the tag's start tag on entry and must be on its end tag once the body
     * has been read; otherwise require throws. The two hooks bracket every tag, nested ones
     * included.
     */
    protected void readInTag(XmlPullParser parser, InputStream in)
            throws org.xmlpull.v1.XmlPullParserException, IOException {
        String tag = parser.getName();

        readyToProcessTag(tag);

        parser.require(XmlPullParser.START_TAG, null, tag);

        readTagBody(parser, in, tag);

        parser.require(XmlPullParser.END_TAG, null, tag);

        finishedProcessingTag(tag);
    }

    /**
     * Empty hook called before a tag's body is read; subclasses can override it to track nesting.
     */
    protected void readyToProcessTag(String tag) { }

    /**
     * Empty hook called after a tag's end tag has been checked.
     */
    protected void finishedProcessingTag(String tag) { }

    protected void readTagBody(XmlPullParser parser, InputStream in, String tag)
            throws org.xmlpull.v1.XmlPullParserException, IOException {
        String fieldValue = readText(parser);

        // A start tag directly after the opening tag marks a container. Its children are read
        // recursively, and the container itself is not stored in the response.
        if(parser.getEventType() == XmlPullParser.START_TAG) {
            // List-type tag. Children are complex types.
            while(parser.getEventType() == XmlPullParser.START_TAG) {
                this.readInTag(parser, in);
                // Moves to the next sibling's start tag or to the container's end tag, and the end
                // tag ends the loop.
                parser.nextTag();
            }
        } else if (tag != null) {
            this.setFieldInResponseIfExists(this.response, tag, fieldValue);
        }
    }

    protected void setFieldInResponseIfExists(
            ConvergeResponse response,
            String field,
            String fieldValue) {
        // Delegates to the response's property setter; subclasses can override this to route
        // values elsewhere.
        response.setValueForProperty(field, fieldValue);
    }

    /**
     * Cuts the string to at most maxLength characters, and returns null or a shorter string
     * unchanged. Example: "ABCDEFG" with 4 gives "ABCD".
     */
    protected String ensureMaxLength(String field, int maxLength) {
        if (field != null && field.length() > maxLength) {
            return field.substring(0,maxLength);
        }
        return field;
    }

    @Override
    public List<String> getSensitiveFields() {
        // Names come from the formatter, so calling this also builds and caches the formatter if
        // it does not exist yet.
        return getRequestFormatter().sensitiveFieldNames;
    }

}
