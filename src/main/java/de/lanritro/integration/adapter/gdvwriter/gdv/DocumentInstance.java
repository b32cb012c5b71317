package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Element;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A DocumentInstance encapsulates the following records. Each record may have one or more
 * responsibilities, but there are no common responsibilities.
 * Via {@link Writeable#writeIt(OutputStream)} the document is able to write itself to the given OutputStream.  
 */

public class DocumentInstance
	implements Holder, Writeable
{
	/**
	 * Meta-information describing the valid structure of this document.
	 */
	private final DocumentDescriptor descriptor;
	private final List records = new Vector();
	
	
	/**
	 * Constructor.
	 * @param descriptor -- Meta-information describing the valid structure of this document.
	 */
	public DocumentInstance(DocumentDescriptor descriptor) {
		super();
		this.descriptor = descriptor;
	}
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Holder#add(java.lang.Object)
	 */
	public void add(Object rec) {
		// further 4990 records are attached to the first one
		if (rec instanceof Record4990Instance) {
			// Only the first 4990 record stays in the list; later ones are chained to it, so the
			// whole block is written once, in one place.
			Iterator recIterator = this.records.iterator();
			while (recIterator.hasNext()) {
				RecordInstance recInstance = (RecordInstance)recIterator.next();
				if (recInstance instanceof Record4990Instance) {
					((Record4990Instance)recInstance).addNewRecord((Record4990Instance)rec);
					return;
				}
			}
		}
		// Records of every other kind, and the first 4990 record, are kept in arrival order.
		this.records.add(rec);		
	}	
	
	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Holder#toElementRegistry()
	 */
	public ElementRegistry toElementRegistry() {
		return this.descriptor.toElementRegistry();
	}
	/**
	 * The whole gdv-file will be prettyPrinted using this method. 
	 */
	public String toString(){
		StringBuffer buff = new StringBuffer("Descriptor");
		Iterator it = this.records.iterator();
		while(it.hasNext()){
			buff.append(" \n" + it.next().toString());
		}
		return buff.toString();
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Writeable#writeIt(java.io.OutputStream)
	 */
	public void writeIt(OutputStream out) throws IOException {
		//walk through the registry so that the order defined by the descriptor is used
		ElementRegistry reg = this.descriptor.toElementRegistry();
        // The descriptor's order is the outer loop, so the output follows the descriptor, not the
        // input; records whose name is not in the registry are never written.
        Iterator metait = reg.iterator();
        while(metait.hasNext()) {
			Iterator it = this.records.iterator();
			Element el = (Element)metait.next();
			// Several instances of the same record type keep their arrival order among themselves.
			while(it.hasNext()){
				RecordInstance recInstance = (RecordInstance)it.next();
				if(el.getName().equalsIgnoreCase(recInstance.getRecord().getName())) {
					recInstance.writeIt(out);
				}
			}
        }
	}
}
