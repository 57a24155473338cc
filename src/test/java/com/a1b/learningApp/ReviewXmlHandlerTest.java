/*
 * Parses a reply with two success elements through ReviewXmlHandler and checks that its static
 * message keeps the text of the first one only.
 */
package com.a1b.learningApp;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReviewXmlHandlerTest {

	@Test
	public void theMessageIsTheTextOfTheFirstSuccessElement() throws Exception {
		// Namespace-aware, as android.util.Xml.parse is, so that the handler gets local names.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(new ReviewXmlHandler());
		reader.parse(new InputSource(new StringReader(
				"<reply>\n <success>Thanks for your review</success>\n <success>Second</success>\n</reply>")));
		// message is static, so it outlives the parse and is read from the class, not the handler.
		assertEquals("Thanks for your review", ReviewXmlHandler.message);
	}
}
