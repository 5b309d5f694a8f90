package com.ralrevik.android.wink.api;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlUtils {

    /**
     * @return the parsed document, or null when the text is not XML
     */
    public static Document getXmlDoc(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the text that the XPath expression selects under node, or null when it fails
     */
    public static String getExpression(Node node, String expression) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(expression, node);
        } catch (Exception e) {
            return null;
        }
    }
}
