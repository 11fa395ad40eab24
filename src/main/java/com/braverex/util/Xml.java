package com.braverex.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * One element of a parsed XML document. A parsed object stands for the root element; navigation
 * returns new objects for other elements, or null when there is no such element. Only element
 * nodes are visited: text, comments and whitespace between elements are skipped. Tag names given
 * to getChild and getNext are compared ignoring case, as the sync classes compare them.
 */
public class Xml {

	/**
	 * Parse errors are reported through the return value of setDoc, so the parser is kept from
	 * printing them.
	 */
	private static final ErrorHandler SILENT_ERROR_HANDLER = new ErrorHandler() {
		@Override
		public void warning(SAXParseException exception) {
		}

		@Override
		public void error(SAXParseException exception) {
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXParseException {
			// Rethrowing stops the parse, and the catch in setDoc turns it into false.
			throw exception;
		}
	};

	private Element element;
	private boolean isValid;

	/**
	 * Empty holder, filled later by setDoc.
	 */
	public Xml() {
		element = null;
		isValid = false;
	}

	/**
	 * Parses the text; invalid text gives an object whose isValid is false.
	 * 
	 * @param doc
	 *            XML text, possibly followed by NUL padding
	 */
	public Xml(String doc) {
		this();
		setDoc(doc);
	}

	private Xml(Element element) {
		this.element = element;
		// Built only from an element found in a parsed document, so it is valid from the start.
		this.isValid = true;
	}

	/**
	 * Parses the text into this object, which then stands for the root element. Trailing NUL
	 * characters (the block padding of the sync frames) and surrounding whitespace are removed
	 * first. Never throws.
	 * 
	 * @param doc
	 *            XML text, may be null
	 * @return true if the text was parsed
	 */
	public boolean setDoc(String doc) {
		// Cleared first so that a failed parse never leaves the previous document in place.
		element = null;
		isValid = false;
		if (doc == null) {
			return false;
		}
		// trim also drops the NUL padding of decrypted frames, which the parser would reject.
		String text = doc.trim();
		if (text.length() == 0) {
			return false;
		}
		try {
			// A new factory and builder on every call; none is kept in static state.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness a prefixed tag keeps its prefix in getTagName, e.g.
			// "a:item".
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(SILENT_ERROR_HANDLER);
			Document document = builder.parse(new InputSource(new StringReader(text)));
			element = document.getDocumentElement();
			isValid = element != null;
		} catch (Exception e) {
			element = null;
			isValid = false;
		}
		return isValid;
	}

	/**
	 * @return true when the last parse succeeded
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * @return tag name of this element, or null if nothing was parsed
	 */
	public String getName() {
		if (element == null) {
			return null;
		}
		return element.getTagName();
	}

	/**
	 * @param name
	 *            attribute name
	 * @return attribute value, or null when the attribute is absent
	 */
	public String getAttrib(String name) {
		if (element == null) {
			return null;
		}
		// Returns "" for an attribute that is present but empty, and null only when it is absent.
		Attr attr = element.getAttributeNode(name);
		if (attr == null) {
			return null;
		}
		return attr.getValue();
	}

	/**
	 * @return text content of this element and its descendants, trimmed
	 */
	public String getData() {
		if (element == null) {
			return null;
		}
		String data = element.getTextContent();
		return data == null ? "" : data.trim();
	}

	/**
	 * @return first child element of any name, or null
	 */
	public Xml getChild() {
		if (element == null) {
			return null;
		}
		return findElement(element.getFirstChild(), null);
	}

	/**
	 * @param name
	 *            tag name, compared ignoring case
	 * @return first child element with that name, or null
	 */
	public Xml getChild(String name) {
		if (element == null) {
			return null;
		}
		return findElement(element.getFirstChild(), name);
	}

	/**
	 * @return next sibling element of any name, or null
	 */
	public Xml getNext() {
		if (element == null) {
			return null;
		}
		// A document has one root element, so getNext on the object filled by setDoc always
		// returns null.
		return findElement(element.getNextSibling(), null);
	}

	/**
	 * @param name
	 *            tag name, compared ignoring case
	 * @return next sibling element with that name, or null
	 */
	public Xml getNext(String name) {
		if (element == null) {
			return null;
		}
		return findElement(element.getNextSibling(), name);
	}

	/**
	 * Walks from node along its siblings to the first element whose name matches (any element
	 * when name is null).
	 */
	private static Xml findElement(Node node, String name) {
		while (node != null) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element candidate = (Element) node;
				// Matches the tag name as written, so "x:notify" does not equal "notify".
				if (name == null || name.equalsIgnoreCase(candidate.getTagName())) {
					// Each lookup wraps the node in a new object, so two lookups of the same
					// element give distinct Xml objects.
					return new Xml(candidate);
				}
			}
			node = node.getNextSibling();
		}
		return null;
	}
}
