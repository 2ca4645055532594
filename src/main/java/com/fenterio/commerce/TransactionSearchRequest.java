/*
 * Builds a query request from search criteria and parses a reply that holds either a single txn
 * element or a txnlist of them. Each txn becomes a ConvergeEmvResponse in responses. A non-blank
 * transaction id searches for that one transaction; otherwise card and date filters apply, and the
 * merchant reference, client reference and note are added in both cases. Unlike the base class,
 * parsing fills the list rather than the single response field. An error code is checked only when
 * exactly one transaction came back.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class TransactionSearchRequest extends AbstractTransactionRequest {
    public String ssl_track_data;

    /**
     * Not an ssl_ field, so it is not serialized. Parsed transactions are appended in document
     * order, and parseResponse does not clear the list first.
     */
    protected List<ConvergeEmvResponse> responses = new ArrayList<>();

    public String ssl_txn_id;
    /**
     * A primitive boolean is boxed by reflection and is never null, so it is always sent, as true
     * or false.
     */
    public boolean ssl_include_signature;

    public String ssl_card_number;
    public String ssl_card_suffix;

    public String ssl_search_start_date;
    public String ssl_search_end_date;

    public boolean ssl_include_merchant_txn_id;

    public String ssl_search_description;

    TransactionSearchRequest(ECLTerminalConfiguration terminalConfiguration, MerchantCredentials credentials,
                             ECLTransactionSearchCriteriaInterface searchCriteria, ECLCurrencyCode currencyCode) {
        super(terminalConfiguration, credentials, ConvergeTransactionType.QUERY, currencyCode);

        // A null or whitespace-only id falls through to the filter branch. A non-blank id is sent
        // untrimmed: " 123 " passes the check and is sent with its spaces.
        if (searchCriteria.getTransactionIdentifier() != null && searchCriteria.getTransactionIdentifier().trim().length() > 0) {
            ssl_txn_id = searchCriteria.getTransactionIdentifier();
            if (searchCriteria.getShouldRetrieveSignatureForIndividualTransaction()) {
                ssl_include_signature = true;
            }
        } else {
            // A full card number takes priority over the last four digits, and only one of the two
            // is sent.
            if(searchCriteria.getCardNumber() != null) {
                ssl_card_number = searchCriteria.getCardNumber().getData();
            } else if (searchCriteria.getLastFourDigitsOfCardNumber() != null) {
                ssl_card_suffix = searchCriteria.getLastFourDigitsOfCardNumber();
            }

            if (searchCriteria.getFrom() != null || searchCriteria.getTo() != null) {
                // Month and day are zero-padded to two digits and the year has four. The format
                // uses the default time zone, and either end of the range may be missing.
                DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                if (searchCriteria.getFrom() != null) {
                    ssl_search_start_date = dateFormat.format(searchCriteria.getFrom());
                }
                if (searchCriteria.getTo() != null) {
                    ssl_search_end_date = dateFormat.format(searchCriteria.getTo());
                }
            }
        }

        // The merchant transaction id is always requested in the results, whatever the criteria.
        ssl_include_merchant_txn_id = true;
        // References that are blank after trimming are dropped; all others are sent trimmed.
        if (searchCriteria.getMerchantTransactionReference() != null) {
            String ref = searchCriteria.getMerchantTransactionReference().trim();
            if (ref.length() > 0) {
                ssl_merchant_txn_id = ref;
            }
        }

        if (searchCriteria.getClientTransactionIdentifier() != null) {
            String ref = searchCriteria.getClientTransactionIdentifier().trim();
            if (ref.length() > 0) {
                ssl_client_txn_id = ref;
            }
        }

        // The note is sent even when trimming leaves it empty, because an empty string is not null
        // and so is not skipped.
        if (searchCriteria.getNote() != null) {
            ssl_search_description = searchCriteria.getNote().trim();
        }
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Replaces the base parsing entirely; the inherited response field is not set by this method.
     */
    @Override
    public void parseResponse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);

            parser.nextTag();

            String startTag = parser.getName();

            // The root tag name is compared case-insensitively.
            if (startTag.equalsIgnoreCase("txn")) {
                handleTransaction(parser);
            } else if (startTag.equalsIgnoreCase("txnlist")) {
                // Inside txnlist, each txn child becomes a response; any other child is read as
                // text and thrown away.
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Ignore anything that is not a START_TAG (e.g. TEXT).
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = parser.getName();
                    parser.require(XmlPullParser.START_TAG, null, name);

                    if (name.equalsIgnoreCase("txn")) {
                        handleTransaction(parser);
                    }
                    else {
                        readText(parser);
                        parser.require(XmlPullParser.END_TAG, null, name);
                    }
                }
            } else {
                // Any other root ends up as an IOException through the catch below.
                throw new XmlPullParserException("invalid start tag for txn query");
            }
        }
        catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }

        // When several transactions came back, their error codes are not checked here.
        if (responses.size() == 1) {
            final ECCError error = ((ConvergeResponse) responses.get(0)).checkForErrorCode();
            if (error != null) {
                this.failed(error);
            }
        }
    }

    /**
     * Reads the children of one txn as flat name/value pairs until its end tag. A nested element
     * inside a child makes the END_TAG require fail, which surfaces as an IOException. The
     * response is added only when the whole txn has been read.
     */
    protected void handleTransaction(XmlPullParser parser) throws IOException {
        try {
            ConvergeEmvResponse response = ECLConvergeExtension.Instance.getConvergeFactory().createConvergeEmvResponse();

            while (parser.next() != XmlPullParser.END_TAG) {
                // Ignore anything that is not a START_TAG (e.g. TEXT).
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Read the name of the tag we're currently in.
                String name = parser.getName();
                parser.require(XmlPullParser.START_TAG, null, name);

                String value = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, name);

                handleTag(response, name, value);
            }

            responses.add(response);
        }
        catch (XmlPullParserException e) {
            throw new IOException("xml parser exception", e);
        }
    }

    /**
     * Hook for subclasses that need to treat particular tags differently; by default the value is
     * stored on the response.
     */
    protected void handleTag(ConvergeResponse response, String name, String value) {
        setFieldInResponseIfExists(response, name, value);
    }

    /**
     * Returns the live list, not a copy.
     */
    List<ConvergeEmvResponse> getResponses() {
        return responses;
    }
}
