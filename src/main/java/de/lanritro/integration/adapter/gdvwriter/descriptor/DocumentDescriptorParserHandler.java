/*
 * Builds the descriptor tree from SAX events with a stack. Each Descriptor, Record or Column start
 * tag pushes a new object. A Record or Column end tag pops that object and adds it to the holder
 * below it. The Descriptor is never popped, so after the parse the stack holds only the root,
 * which getDescriptor returns. The root element must be Descriptor; other element names are
 * ignored.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class DocumentDescriptorParserHandler implements ContentHandler {

	/**
	 * Bottom entry is the DocumentDescriptor and each entry above it is nested inside the one
	 * below.
	 */
	private final Stack stack = new Stack();

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		if (localName.equals(Constants.DESCRIPTOR)) {
			createDescriptor(atts);
		}

		if (localName.equals(Constants.RECORD)) {
			createRecord(atts);
		}

		if (localName.equals(Constants.COLUMN)) {
			createColumn(atts);
		}

	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// For Descriptor>Record>Column the stack [D,R,C] becomes [D,R] with C added to R, then [D]
		// with R added to D. The object below must be a Holder, so an element nested inside a
		// Column fails the cast.
		if (localName.equals(Constants.RECORD) || localName.equals(Constants.COLUMN)) {
			Object o = stack.pop();
			Holder holder = (Holder) stack.pop();
			holder.add(o);
			stack.push(holder);
		}
	}

	private void createDescriptor(Attributes atts) {
		DocumentDescriptor desc = new DocumentDescriptor();
		desc.setName(atts.getValue(Constants.NAME));
		desc.setRecordSeparator(atts.getValue(Constants.REC_SEPARATOR));
		stack.push(desc);
	}

	private void createRecord(Attributes atts) {
		Record rec = new Record();
		rec.setName(atts.getValue(Constants.NAME));
		rec.setIdentifier(atts.getValue(Constants.IDENTIFIER));
		stack.push(rec);
	}

	private void createColumn(Attributes atts) {
		Column col = new Column();

		// length is optional
		try {
			// A missing or non-numeric Length makes parseInt throw, which is ignored, so the width
			// stays 0 and the column writes no bytes.
			col.setLength(Integer.parseInt(atts.getValue(Constants.COL_LENGTH)));
		} catch (Exception e) {
		}

		col.setName(atts.getValue(Constants.NAME));
		// The comparison is case-sensitive, so "integer" gives a string column.
		col.setType(Constants.INTEGER.equals(atts.getValue(Constants.TYPE)) ? Constants.INTEGER_CODE : Constants.STRING_CODE);
		stack.push(col);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		// nothing
	}

	public void endDocument() throws SAXException {
		// nothing
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		// nothing
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		// nothing
	}

	public void processingInstruction(String target, String data) throws SAXException {
		// nothing
	}

	public void setDocumentLocator(Locator locator) {
		// nothing
	}

	public void skippedEntity(String name) throws SAXException {
		// nothing
	}

	public void startDocument() throws SAXException {
		// nothing
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		// nothing
	}

	public DocumentDescriptor getDescriptor() {
		// Throws EmptyStackException if no Descriptor element was parsed.
		return (DocumentDescriptor) stack.peek();
	}

}
