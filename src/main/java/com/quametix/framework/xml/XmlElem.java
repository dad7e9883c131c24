package com.quametix.framework.xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A DOM element with lookups by tag name.
 */
public class XmlElem {

    private final Element elem;

    private XmlElem(Element elem) {
        this.elem = elem;
    }

    public static XmlElem create(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE makes parse throw, which rules out entity declarations and external
        // entities.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return new XmlElem(f.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    /**
     * All descendant elements with this tag.
     */
    public List<XmlElem> nlist(String tag) {
        // Searches all descendants in document order, not only direct children.
        NodeList nl = elem.getElementsByTagName(tag);
        List<XmlElem> list = new ArrayList<XmlElem>(nl.getLength());
        for (int i = 0; i < nl.getLength(); i++) {
            list.add(new XmlElem((Element) nl.item(i)));
        }
        return list;
    }

    /**
     * The trimmed text of the first descendant with this tag, or null when there is none.
     */
    public String ntext$(String tag) {
        NodeList nl = elem.getElementsByTagName(tag);
        // getTextContent includes the text of nested elements too.
        return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
    }
}
