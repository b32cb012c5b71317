/*
 * Holds the parsed columns and nested records of one record and writes them in the order the
 * descriptor registry lists its elements, not the order they arrived in. ASCIIWriter fills it
 * through add as column and record elements close, and DocumentInstance or an enclosing
 * RecordInstance then calls writeIt.
 */
package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Element;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;
import de.lanritro.integration.adapter.gdvwriter.util.Holder;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The Record descriptor should always be enclosed by a Record or DocumentDescriptor.
 */

public class RecordInstance
	implements Holder, Writeable
{
	/**Meta-information about the containing elements of this Record.*/
	private Record record;
	/**
	 * Nested record and column instances, each kept in arrival order; add sorts incoming objects
	 * into these lists.
	 */
	private final List records = new Vector();
	private final List columns = new Vector();
	
	/**
	 * This constructor is used by subclasses that keep their own record. 
	 */
	protected RecordInstance() {
	}	
	
	public RecordInstance(Record record) {
		super();
		this.record = record;
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Holder#add(java.lang.Object)
	 */
	public void add(Object obj) {
		// An object of any other type is silently ignored.
		if(obj instanceof ColumnInstance) {
			this.columns.add(obj);
		}
		if(obj instanceof RecordInstance) {
			this.records.add(obj);
		}
		
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Holder#toElementRegistry()
	 */
	public ElementRegistry toElementRegistry() {
		return this.record.toElementRegistry();
	}
	
	public String toString(){
		StringBuffer buff = new StringBuffer("Record: ["+this.record.getName()+"]");
		Iterator it = this.records.iterator();
		while(it.hasNext()){
			buff.append(" \n" + it.next().toString());
		}
		it = this.columns.iterator();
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
		ElementRegistry reg = this.record.toElementRegistry();
        Iterator metait = reg.iterator();
        while(metait.hasNext()) {
        	boolean flushed = false; 
        	Element metaObj = (Element)metait.next();
        	// For a nested record element, every instance whose name matches case-insensitively is
        	// written, so repeated records come out together at this position.
        	if(ElementRegistry.isRecord(metaObj)) {
				Iterator it = this.records.iterator();
				while(it.hasNext()) {
					RecordInstance recInstance = (RecordInstance)it.next();
					if(metaObj.getName().equalsIgnoreCase(recInstance.getRecord().getName())) {
						recInstance.writeIt(out);
					}
				}
				// Set even when no nested instance matched, so a missing record writes nothing
				// instead of a default.
				flushed = true; 
        	} else {
				Iterator it = this.columns.iterator();
				while(it.hasNext()){
					ColumnInstance colInstance = (ColumnInstance)it.next();
					// Every matching column is written, so a column added twice appears twice in
					// the output.
					if(metaObj.getName().equalsIgnoreCase(colInstance.getColumn().getName())) {
						colInstance.writeIt(out);
						flushed = true;
					}
				}
        	}
			// A column the input never supplied is written through the descriptor element's
			// defaultFlush instead of being left out.
			if(!flushed) metaObj.defaultFlush(out);
        }
	}

	/**
	 * @return record
	 */
	public Record getRecord() {
		return this.record;
	}
}
