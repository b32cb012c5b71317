package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Background: 
 * <ul>
 * <li>The structure of the gdv-files is meta-driven and described by a {@link DocumentDescriptor}.
 * <li>The structure of the incoming data-events is heavily based on the structure of XML-files, so a 
 * {@link org.xml.sax.ContentHandler} is used.
 * </ul> 
 * 
 * Unfolding:
 * <ul>
 * <li> When the first Data-event occurs, the meta-information is pushed onto the metaStack
 * and a DocumentInstance is created and pushed onto the instanceStack.
 * <li> When a startElement-event is issued, a StringBuffer for the elements value is created, the 
 * elements name is compared with the allowable elements in the current context--if it is not allowed, a 
 * SAXException is thrown.
 * <li> This valid metaobject is pushed onto the metaStack.
 * <li> If this element is a record, a corresponding RecordInstance is created and pushed onto the instanceStack.
 * <li> If this element is a column a ColumnInstance is created and pushed onto the instanceStack.
 * <li> As soon as an endElement-event occurs, the previous metaObject is popped from the metaStack.
 * <li> If it is a column the top-element of the instanceStack should be a ColumnInstance and is popped from 
 * the instanceStack, the buffered value is set to it.
 * <li> The ColumnInstance is then added to the enclosing holder on the instanceStack.
 * <li> If it is a Record, the top-element of the instanceStack should be a RecordInstance and is popped from 
 * the instanceStack.
 * <li> The RecordInstance is then added to the enclosing RecordInstance or DocumentInstance on the instanceStack.
 * <li> If it is a descriptor, the top-element of the instanceStack should be a DocumentInstance and is popped from 
 * the instanceStack. The obtained DocumentInstance encapsulates the complete ::gdv::-File and is now
 * written to the output stream. 
 */

public class ASCIIWriter implements ContentHandler {

	/**Meta-information about allowable structure of ::gdv::-file.*/
	private final DocumentDescriptor descriptor;
	
	/**Stack of instance-objects.*/
	private final Stack instanceStack = new Stack();
	
	/**Stack of meta-object from which the allowed structure is obtained.*/
	private final Stack metaStack = new Stack();
	
	/**Buffer for the value of elements.*/
	private StringBuffer buff = null;
	
	/**Plain ASCII contents are written onto this stream.*/
	private final OutputStream os;
	
	/**Constructor.
	 * @param descriptor -- Meta-information describing the allowed structure.
	 * @param os -- The lose ASCII data is written onto this stream.
	 */
	public ASCIIWriter(DocumentDescriptor descriptor, OutputStream os) {
		super();
		this.descriptor = descriptor;
		this.os=os;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside an element is dropped, because the buffer is only present between a
		// startElement and the next endElement.
		if(buff!=null) buff.append(ch, start, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Every element pushes exactly one meta object in startElement, so each end pops its own
		// partner; elements that are neither record, column nor descriptor still pop here but
		// leave the instance stack untouched.
		Object metaObj = this.metaStack.pop();
    	
        if(ElementRegistry.isColumn(metaObj)) {
        	// The top of the instance stack is always the column opened by the matching
        	// startElement, with its enclosing holder directly below it.
        	ColumnInstance instance = (ColumnInstance)this.instanceStack.pop();
        	instance.addValue(this.buff.toString());
        	// Clearing the buffer stops further character events, such as whitespace between
        	// sibling elements, from being collected until the next start.
        	this.buff = null;
        	// The holder is popped and pushed back so it stays on top while the child is attached,
        	// leaving the stack as it was before the column opened.
        	Holder holder = (Holder)this.instanceStack.pop();
        	holder.add(instance);
        	this.instanceStack.push(holder);
        	return;
        }

        if(ElementRegistry.isRecord(metaObj)) {
        	// A finished record is attached to its parent holder in the same way, which keeps
        	// nested records in document order inside their parent.
        	RecordInstance instance = (RecordInstance)this.instanceStack.pop();
        	Holder holder = (Holder)this.instanceStack.pop();
        	holder.add(instance);
        	this.instanceStack.push(holder);
        	return;
        }

        if(ElementRegistry.isDescriptor(metaObj)) {
        	// Only the descriptor end writes anything, so no bytes reach the stream until the
        	// whole document has been collected.
        	DocumentInstance instance = (DocumentInstance)this.instanceStack.pop();
        	try {
				instance.writeIt(this.os);
			} catch (IOException ioex) {
				// IO failures are wrapped so they travel through the SAX interface, which only
				// allows SAXException.
				throw new SAXException(ioex);
			}
        	return;
        }
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// A fresh buffer on every start means only text after the last opened element counts; text
		// before a child element is discarded.
		this.buff = new StringBuffer();
		// Only a "Data" element seen while the instance stack is still empty opens the document,
		// and the match ignores case.
		if(this.instanceStack.size()==0 && localName.equalsIgnoreCase("Data")) {

			this.instanceStack.push(new DocumentInstance(this.descriptor));
            this.metaStack.push(this.descriptor);
			return;
		}
		// Before Data has opened the document no element is allowed.
		if(this.metaStack.isEmpty()) {
			throw new SAXException("Unallowed element ["+localName+"].");
		}
		// Every meta object pushed here is a Holder, either the descriptor or a record; a column
		// as parent would fail this cast.
		Holder holder = (Holder)this.metaStack.peek();
        Object metaObj = holder.toElementRegistry().getElement(localName);
        
        if(metaObj==null) {
        	// Any name the current parent does not allow stops parsing at once, and nothing is
        	// written.
        	throw new SAXException("Unallowed element ["+localName+"].");
        }
        if(ElementRegistry.isRecord(metaObj)) {
        	// Block 4990 needs special handling, the element Satz4900 is used as indicator for that
        	if (localName.equalsIgnoreCase("Satz4900")){
        		Record4990Instance instance = new Record4990Instance((Record)metaObj);
        		this.instanceStack.push(instance);
        	}
        	else {
        		RecordInstance instance = new RecordInstance((Record)metaObj);
        		this.instanceStack.push(instance);
        	}
        	
            this.metaStack.push(metaObj);
            return;
        }
        
        if(ElementRegistry.isColumn(metaObj)) {
        	ColumnInstance instance = new ColumnInstance((Column)metaObj);
        	this.instanceStack.push(instance);
            this.metaStack.push(metaObj);
            return;
        }
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}
}
