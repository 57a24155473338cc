package com.a1b.learningApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler class to parse the review xml.
 */
public class ReviewXmlHandler extends DefaultHandler {
	private String element;
	private String value;
	private boolean flag = false;
	/** True while the chunks of the first success element's text arrive. */
	private boolean reading = false;
	/**
	 * Static and shared by every handler instance. A new handler starts with flag false, so the
	 * next parse that finds success text replaces this value.
	 */
	public static String message = "";

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		super.startElement(uri, localName, name, atts);
		this.element = localName;
		if (element.equals("success")) {

		}
	}

	@Override
	/*
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 * 
	 * Get the message from the first success element of the xml
	 */
	public void characters(char[] ch, int start, int length) {
		try {
			value = new String(ch, start, length);
			// SAX may deliver one element's text in several chunks: those of the first success
			// element are joined, and later success elements are ignored.
			if (element.equals("success") && (!flag || reading)) {
				message = flag ? message + value : value;
				flag = true;
				reading = true;

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Text after an element's end belongs to no element
		element = "";
		reading = false;
	}
}
