/*
 * A Batik DOM extension element for a textarea tag with no namespace. The factory creates it
 * through its constructors, and its local name is fixed. newNode gives Batik a blank instance of
 * the same class.
 */
package com.cyderia.draw.IWB;

import org.apache.batik.dom.AbstractDocument;
import org.apache.batik.extension.PrefixableStylableExtensionElement;
import org.w3c.dom.Node;

public class TextAreaElement
	extends PrefixableStylableExtensionElement {

	/**
     * The serialVersionUID 
     */
    private static final long serialVersionUID = 1L;

    /**
     * getLocalName returns its own literal and never reads this field, so reassigning this value
     * does not change the tag name.
     */
    public static String TEXT_AREA_ELEMENT = "textarea";
	
	/**
	 * Constructor for use by the Factory
	 */
	protected TextAreaElement() {}
	
	/**
	 * Constructor for use by the Factory
	 * @param prefix The new element's prefix.
	 * @param owner  The new element's owner document.
	 */
	public TextAreaElement(String prefix, AbstractDocument owner) {
		super(prefix, owner);
		System.out.println("new TextArea, prefix = " + prefix);
		}


	/**
	 * Tag Name: "textarea"
	 */
	public String getLocalName() {
		return "textarea";
	}

	/**
	 * <b>DOM</b>: Implements {@link org.w3c.dom.Node#getNamespaceURI()}.
	 */
	public String getNamespaceURI() {
		return null;
	}

	/**
	 * Returns a new uninitialized instance of this element.
	 */
	protected Node newNode(){
		return new TextAreaElement();
	}
}
