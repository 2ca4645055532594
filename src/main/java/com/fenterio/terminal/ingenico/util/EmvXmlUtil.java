/*
 * Builds and queries DOM documents where every element is named "node" and is identified by its
 * "tag" attribute. findNodeByTag and getOrCreateNode look up a node by tag anywhere in the
 * document. createPublicKeyNode assembles a key entry from IngenicoPublicKeyData, and
 * findNodeByRid uses XPath to find a sibling of a given RID node. clearChildNodes empties a node,
 * and parseNodeAsLong reads a node's text as a number. The static AID-to-brand map is filled once
 * when the class loads.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class EmvXmlUtil {

    /**
     * Filled by initAidCardBrands in the static initializer. Each key has a leading and trailing
     * space, so a lookup must use exactly that spacing.
     */
    private static final Map<String, ECLCardBrand> aidToCardBrand = new HashMap<>();

    static {
        initAidCardBrands();
    }

    private static void initAidCardBrands() {
        aidToCardBrand.put(" A0 00 00 00 03 10 10 ", ECLCardBrand.VISA);
        aidToCardBrand.put(" A0 00 00 00 04 10 10 ", ECLCardBrand.MASTERCARD);
        aidToCardBrand.put(" A0 00 00 00 25 01 ", ECLCardBrand.AMERICAN_EXPRESS);
        aidToCardBrand.put(" A0 00 00 01 52 30 10 ", ECLCardBrand.DISCOVER);
        aidToCardBrand.put(" A0 00 00 03 33 01 01 ", ECLCardBrand.CUP);
        aidToCardBrand.put(" A0 00 00 00 65 10 10 ", ECLCardBrand.JCB);
        aidToCardBrand.put(" A0 00 00 06 20 06 20 ", ECLCardBrand.DNA);
        aidToCardBrand.put(" A0 00 00 02 77 10 10 ", ECLCardBrand.INTERAC); // interac
    }

    /**
     * Scans every element named "node" in document order and returns the first whose tag attribute
     * matches, ignoring case, so "0x9f06" finds tag="0x9F06". Null arguments or no match give
     * null.
     */
    private static Element findNodeByTag(Document doc, String tag) {
        if (doc != null && tag != null) {
            NodeList nodesByTag = doc.getElementsByTagName("node");
            if (nodesByTag != null && nodesByTag.getLength() > 0) {
                for (int i = 0; i < nodesByTag.getLength(); i++) {
                    Element node = (Element) nodesByTag.item(i);
                    if (node.hasAttribute("tag") && node.getAttribute("tag").equalsIgnoreCase(tag)) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds the five children in a fixed order: RID under 0x9F06, index under 0x9F22, then key,
     * exponent and checksum under the caller's tags. The returned element belongs to document but
     * is not attached anywhere in it.
     */
    public static Element createPublicKeyNode(Document document,
                                              String keyNodeTag,
                                              String caPublicKeyTag,
                                              String exponentTag,
                                              String checkSumTag,
                                              IngenicoPublicKeyData publicKeyData) {
        // Builds:
        // <node tag="keyNodeTag">
        //     <node tag="0x9F06">RID</node>
        //     <node tag="0x9F22">INDEX</node>
        //     <node tag="caPublicKeyTag">CA public key</node>
        //     <node tag="exponentTag">exponent</node>
        //     <node tag="checkSumTag">checksum</node>
        // </node>

        Element publicKeyNode = document.createElement("node");
        publicKeyNode.setAttribute("tag", keyNodeTag);

        Element rid = document.createElement("node");
        rid.setAttribute("tag", "0x9F06");
        Text ridText = document.createTextNode(publicKeyData.getRid());
        rid.appendChild(ridText);
        publicKeyNode.appendChild(rid);

        Element index = document.createElement("node");
        index.setAttribute("tag", "0x9F22");
        Text indexText = document.createTextNode(publicKeyData.getCaPublicKeyIndex());
        index.appendChild(indexText);
        publicKeyNode.appendChild(index);

        Element publicKey = document.createElement("node");
        publicKey.setAttribute("tag", caPublicKeyTag);
        Text publicKeyText = document.createTextNode(publicKeyData.getCaPublicKey());
        publicKey.appendChild(publicKeyText);
        publicKeyNode.appendChild(publicKey);

        Element exponent = document.createElement("node");
        exponent.setAttribute("tag", exponentTag);
        Text exponentText = document.createTextNode(publicKeyData.getExponent());
        exponent.appendChild(exponentText);
        publicKeyNode.appendChild(exponent);

        Element checksum = document.createElement("node");
        checksum.setAttribute("tag", checkSumTag);
        Text checksumText = document.createTextNode(publicKeyData.getCheckSum());
        checksum.appendChild(checksumText);
        publicKeyNode.appendChild(checksum);

        return publicKeyNode;
    }

    public static void clearChildNodes(Node parent) {
        if (parent != null && parent.hasChildNodes()) {
            NodeList children = parent.getChildNodes();
            // getChildNodes returns a live list that shrinks on each removal. Walking from the end
            // keeps every index valid, where a forward loop would skip every other child.
            for (int i = children.getLength() - 1; i >= 0; i--) {
                parent.removeChild(children.item(i));
            }
        }
    }

    /**
     * Checks each 0x9F06 node whose text equals rid exactly, with no trimming or case folding, and
     * returns the first following sibling tagged 0x9F92810E. If one matching RID has no such
     * sibling, the search goes on to the next match. An XPath error or no match gives null.
     */
    public static Node findNodeByRid(Document document, String rid) {
        if (document != null && rid != null) {
            try {
                XPath xpath = XPathFactory.newInstance().newXPath();
                // Unlike findNodeByTag, this XPath attribute test is case-sensitive.
                NodeList nodes = (NodeList) xpath.compile("//node[@tag='0x9F06']").evaluate(document, XPathConstants.NODESET);
                if (nodes != null && nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getTextContent().equals(rid)) {
                            NodeList siblings = (NodeList)
                                    xpath.compile("following-sibling::node[@tag='0x9F92810E']").evaluate(node, XPathConstants.NODESET);
                            if (siblings != null && siblings.getLength() > 0) {
                                return siblings.item(0);
                            }
                        }
                    }
                }

            } catch (XPathExpressionException e) {
                // swallow
            }
        }
        return null;
    }

    public static long parseNodeAsLong(Node node) {
        // Whitespace is stripped first, so " 1 500 " parses as 1500; any other non-digit text
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(StringUtil.removeWhitespace(node.getTextContent()));
    }

    /**
     * With create set and no match, returns a new element with its tag set but not appended to
     * doc. With create unset, a missing tag gives null.
     */
    public static Element getOrCreateNode(Document doc, String tag, boolean create) {
        if (doc != null) {
            Element node = findNodeByTag(doc, tag);
            if (node == null && create) {
                Element ele = doc.createElement("node");
                ele.setAttribute("tag", tag);
                return ele;
            }
            return node;
        }
        return null;
    }

}
