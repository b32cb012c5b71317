/*
 * Builds a layout descriptor from XML by running a SAX parse with the stack-based handler and
 * returning the object left on its stack.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DocumentDescriptorFactory {

	public static DocumentDescriptor createDescriptor(InputSource descriptorDoc) throws SAXException, IOException {

		XMLReader reader = X4XMLReaderFactory.createXMLReader();
		DocumentDescriptorParserHandler ch = new DocumentDescriptorParserHandler();
		reader.setContentHandler(ch);
		// getDescriptor is called only after parse has returned, once every element end has been
		// processed.
		reader.parse(descriptorDoc);

		return ch.getDescriptor();
	}

}
