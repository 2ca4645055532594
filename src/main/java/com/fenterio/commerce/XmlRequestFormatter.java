/*
 * Serializes the collected fields as a form body of the shape xmldata=<txn>…</txn>, one element
 * per field in the formatter's order, as UTF-8 bytes. Values are rendered by type: booleans as
 * true or false, and Long values through ECLMoneyUtil with the currency factor. Sensitive data and
 * other objects are XML-escaped and then URL-encoded, and attributed fields become nested elements
 * with attributes. Only values go through escape; tag names and the wrapper are written as they
 * are.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class XmlRequestFormatter  extends RequestFormatter {
    /**
     * The xmldata= key makes the XML the value of one form parameter.
     */
    private static final String REQUEST_PREFIX = "xmldata=<txn>";
    private static final String ROOT_CLOSE = "</txn>";
    private static final String TAG_OPEN = "<";
    private static final String TAG_CLOSE = ">";
    private static final String END_TAG_OPEN = "</";

    public XmlRequestFormatter(
            AbstractTransactionRequest transaction,
            long currencyFactor) {
        super(transaction, currencyFactor);
    }

    @Override
    public byte[] serialize() {
        StringBuilder buffer = new StringBuilder();

        buffer.append(REQUEST_PREFIX);
        // i follows fieldValues in step with fieldNames, which relies on the two lists staying
        // parallel.
        int i = 0;
        for (String fname : fieldNames) {
            Object value = fieldValues.get(i);
            i++;
            appendField(buffer, fname, value);
        }
        buffer.append(ROOT_CLOSE);

        return buffer.toString().getBytes(StandardCharsets.UTF_8);
    }

    protected void appendField(StringBuilder xmlSoFar, String fname, Object value) {
        appendOpenTag(xmlSoFar, fname);
        appendValue(xmlSoFar, value);
        appendCloseTag(xmlSoFar, fname);
    }

    protected boolean appendList(StringBuilder xmlSoFar, List<?> list) {
        return false;
    }

    protected void appendOpenTag(StringBuilder tag, String fname) {
        tag.append(TAG_OPEN);
        tag.append(fname);
        tag.append(TAG_CLOSE);
    }

    protected void appendCloseTag(StringBuilder tag, String fname) {
        tag.append(END_TAG_OPEN);
        tag.append(fname);
        tag.append(TAG_CLOSE);
    }

    protected void appendElement(StringBuilder xmlSoFar, String elementName, Map<String, String> attributes, Object elementValue) {
        appendOpenTagWithAttributes(xmlSoFar, elementName, attributes);
        appendValue(xmlSoFar, elementValue);
        appendCloseTag(xmlSoFar, elementName);
    }

    /**
     * Writes each map entry as key="value", in the map's iteration order.
     */
    protected void appendOpenTagWithAttributes(StringBuilder tag, String fname, Map<String, String> attributeMap) {
        tag.append(TAG_OPEN);
        tag.append(fname);
        Iterator<Map.Entry<String, String>> it = attributeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            String key = pair.getKey();
            String value = pair.getValue();
            tag.append(" ");
            tag.append(key);
            tag.append("=\"");
            tag.append(value);
            tag.append("\"");
        }

        tag.append(TAG_CLOSE);
    }

    /**
     * Long values go to ECLMoneyUtil with the currency factor that was fixed when the formatter
     * was built; integers and other numbers fall through to the toString branch.
     */
    protected void appendValue(StringBuilder xmlSoFar, Object value) {
        if (value instanceof Boolean) {
            if((Boolean) value) {
                xmlSoFar.append("true");
            }
            else {
                xmlSoFar.append("false");
            }
        }
        else if (value instanceof Long) {
            xmlSoFar.append(ECLMoneyUtil.formatLongAmountAsStringAmount((Long) value, Long.valueOf(currencyFactor)));
        }
        else if (value instanceof ECCSensitiveData) {
            xmlSoFar.append(escape(((ECCSensitiveData)value).getData()));
        }
        else if (value instanceof List) {
            // A list is written only when its first element is an attributed field; any other
            // list, or an empty one, leaves the element empty, so a List<String> gives
            // <name></name>.
            List list = (List) value;
            if (!list.isEmpty() && list.get(0) instanceof ConvergeAttributedRequestField)  {
                appendAttributedFields( xmlSoFar,  list);
            }
        }
        else if (value instanceof ConvergeAttributedRequestField) {
            appendAttributedField(xmlSoFar, (ConvergeAttributedRequestField) value);
        }
        else {
            // Strings and all other objects are written through toString and escape.
            xmlSoFar.append(escape(value.toString()));
        }
    }

    private void appendAttributedFields(StringBuilder xmlSoFar, List<?> value) {
        for (Object item : value) {
            // Items that are not attributed fields are skipped.
            if (item instanceof ConvergeAttributedRequestField) {
                appendAttributedField(xmlSoFar, (ConvergeAttributedRequestField) item);
            }
        }
    }
    private void appendAttributedField(StringBuilder xmlSoFar, ConvergeAttributedRequestField attributedField) {
        appendElement(xmlSoFar, attributedField.getName(), attributedField.getAttributes(), attributedField.getValue());
    }

    /**
     * XML-escapes first, replacing & before the others so the new entities are not escaped again,
     * then URL-encodes for the form body. For example, "a&b" becomes "a&amp;b" and then
     * "a%26amp%3Bb". Null returns null.
     */
    private String escape(String value) {
        if (value == null) {
            return value;
        } else {
            value = value.replaceAll("&","&amp;");
            value = value.replaceAll("\"","&quot;");
            value = value.replaceAll("'","&apos;");
            value = value.replaceAll(">","&gt;");
            value = value.replaceAll("<","&lt;");

            try {
                // URL-encoding turns spaces into '+' and characters such as & and ; into percent
                // escapes.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported; keep the XML-escaped value.
            }

            return value;
        }
    }
}
