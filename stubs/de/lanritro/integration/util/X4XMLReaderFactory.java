// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class X4XMLReaderFactory {

	/**
	 * The JDK's SAX reader, namespace-aware so that handlers get each element's localName.
	 */
	public static XMLReader createXMLReader() throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			return factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

}
