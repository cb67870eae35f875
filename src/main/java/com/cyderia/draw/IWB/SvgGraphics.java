/*
 * Static helpers for building and writing an SVG DOM. getDocument creates an empty Document, and
 * makeNode and makeTextNode create elements whose attributes come as alternating name/value pairs.
 * transformTheDom serialises the finished tree to a file. makeNode attaches each new element
 * itself, but makeTextNode leaves the attaching to the caller.
 */
package com.cyderia.draw.IWB;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SvgGraphics {

	//Create Element (rectangle or even Image) then set its attributes
	public static Element makeNode(Document doc,
			Element elt,
			String nodeType,
			String[] data) {

		Element el = doc.createElement(nodeType);
		// With no parent the element becomes the document root. A Document accepts only one
		// element child, so a second null-parent call raises a DOM hierarchy error.
		if (elt == null) {
			doc.appendChild(el);
		} else {
			elt.appendChild(el);
		}

		if (data == null) {
			return el;
		}

		// data holds pairs, so {"x","10","fill","red"} sets x=10 and fill=red. An odd-length array
		// throws ArrayIndexOutOfBoundsException on its last key.
		for (int i = 0; i < data.length; i += 2) {
			String key = data[i];
			String val = data[i+1];
			el.setAttribute(key, val);
		}

		return el;
	}

    /*
     *  SVG basic text element
     *      <!ELEMENT text (#PCDATA | a | tspan | tref |
     *                      altGlyph | textPath | tbreak |
     *                      desc | metadata | title | animate | set)*>
     */

	public static Element makeTextNode(Document doc,
			Element   elt,
			String    nodeType,
			String[]  data,
			String    txt) {
		// Unlike makeNode, data must not be null here, and the new element is not appended to elt.
		Element el = doc.createElement(nodeType);

		for (int i = 0; i < data.length; i += 2) {
			String key = data[i];
			String val = data[i+1];
			el.setAttribute(key, val);
		}

		Text ltext = doc.createTextNode(txt);
		el.appendChild(ltext);

		return el;
	}

	public static Document getDocument () {
		Document document = null;

		try{
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();


			DocumentBuilder db = dbf.newDocumentBuilder();
			document = db.newDocument();
		}
		catch(Exception exc){
			exc.printStackTrace(System.err);
			// Exiting the JVM on a parser failure means this method never returns null to its
			// callers.
			System.exit(0);
		}
		return document;
	}

	public static void transformTheDom (Document doc, String path)	
	{
		try {    
			TransformerFactory xformFactory = TransformerFactory.newInstance();
			// With no stylesheet this is an identity transform, which copies the DOM unchanged to
			// the output.
			Transformer idTransform = xformFactory.newTransformer();
			Source input = new DOMSource(doc);

			//Mark the SVG as not standalone
			idTransform.setOutputProperty(OutputKeys.STANDALONE, "no");

			// PrintWriter(String) creates or truncates the file at path. Any failure from here on
			// is only printed and is not rethrown to the caller.
			PrintWriter outStream = new PrintWriter (path);
			Result output = new StreamResult(outStream);

			idTransform.transform(input, output);

			outStream.flush ();
			outStream.close ();

			System.gc();
			File svgFile = new File(path);
			if(svgFile.exists()){
				svgFile.isFile();
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace (System.err);
		}
	}

}
