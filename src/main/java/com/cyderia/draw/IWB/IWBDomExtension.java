/*
 * Registers a custom element with Batik's extensible DOM: registerTags maps the text-area tag name
 * in the SVG namespace to a factory, so documents built through that implementation create
 * TextAreaElement objects for it. The other methods return fixed descriptive metadata.
 */
package com.cyderia.draw.IWB;

import org.apache.batik.dom.AbstractDocument;
import org.apache.batik.dom.DomExtension;
import org.apache.batik.dom.ExtensibleDOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IWBDomExtension
implements DomExtension {
    public void registerTags(ExtensibleDOMImplementation di) {
        di.registerCustomElementFactory("http://www.w3.org/2000/svg", TextAreaElement.TEXT_AREA_ELEMENT, new TextAreaElementFactory());
    }

    public float getPriority() {
        return 1.0f;
    }

    public String getAuthor() {
        return "author";
    }

    public String getContactAddress() {
        return "contact@mail.example";
    }

    public String getURL() {
        return "http:/www.w3.org/2000/svg";
    }

    public String getDescription() {
        return "Extension to standard SVG shape tags";
    }

    protected static class TextAreaElementFactory
    implements ExtensibleDOMImplementation.ElementFactory {
        public TextAreaElementFactory() {
        }

        /**
         * Called by the DOM implementation for each such tag; the cast assumes the owner document
         * is a Batik AbstractDocument.
         */
        public Element create(String prefix, Document doc) {
            return new TextAreaElement(prefix, (AbstractDocument)doc);
        }
    }
}
