/*
 * A SAX ContentHandler that prints each parse event to standard output: document start and end,
 * namespace mappings, opening tags with their attributes, closing tags, character data, ignorable
 * whitespace and processing instructions. It builds no result; the stored locator is not read in
 * any shown method.
 */
package com.cyderia.draw.IWB;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.LocatorImpl;

public class IwbContentHandler
implements ContentHandler {
    private Locator locator = new LocatorImpl();

    public void setDocumentLocator(Locator value) {
        this.locator = value;
    }

    public void startDocument() throws SAXException {
        System.out.println("Start Document");
    }

    public void endDocument() throws SAXException {
        System.out.println("End Document");
    }

    public void startPrefixMapping(String prefix, String URI) throws SAXException {
        System.out.println(new StringBuilder().append("Traitement de l'espace de nommage : ").append(URI).append(", prefixe choisi : ").append(prefix).toString());
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        System.out.println(new StringBuilder().append("Fin de traitement de l'espace de nommage : ").append(prefix).toString());
    }

    /**
     * Each attribute is printed on its own line by local name and value, after the tag line.
     */
    public void startElement(String nameSpaceURI, String localName, String rawName, Attributes attributs) throws SAXException {
        System.out.println(new StringBuilder().append("Opening tag : ").append(localName).toString());
        if ("".equals(nameSpaceURI)) {
        }
        System.out.println("  tag attributes : ");
        for (int index = 0; index < attributs.getLength(); ++index) {
            System.out.println(new StringBuilder().append("     - ").append(attributs.getLocalName(index)).append(" = ").append(attributs.getValue(index)).toString());
        }
    }

    public void endElement(String nameSpaceURI, String localName, String rawName) throws SAXException {
        System.out.println(new StringBuilder().append("closing tag : ").append(localName).toString());
        if ("".equals(nameSpaceURI)) {
        }
    }

    /**
     * The third argument is the character count SAX passes, not an end index: start 4 with 3
     * prints ch[4] to ch[6]. A text run may arrive split over several calls, each printed
     * separately.
     */
    public void characters(char[] ch, int start, int end) throws SAXException {
        System.out.println(new StringBuilder().append("#PCDATA : ").append(new String(ch, start, end)).toString());
    }

    public void ignorableWhitespace(char[] ch, int start, int end) throws SAXException {
        System.out.println(new StringBuilder().append("useless whitespace found : ...").append(new String(ch, start, end)).append("...").toString());
    }

    /**
     * Skipped entities are neither printed nor recorded.
     */
    public void skippedEntity(String name) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
        System.out.println(new StringBuilder().append("Processing Instruction : ").append(target).toString());
        System.out.println(new StringBuilder().append("  with arguments : ").append(data).toString());
    }
}
