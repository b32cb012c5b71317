/*
 * Collects block-4990 records whose Binary_Data column holds base64 text and writes them so that
 * all record lines come first and all decoded bytes follow. DocumentInstance chains every later
 * 4990 record onto the first one through addNewRecord, so the first instance writes the whole
 * chain. Before each record line is written, its Offset and Laenge columns are filled from the
 * decoded length of its binary data.
 */
package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;
import de.lanritro.integration.adapter.gdvwriter.descriptor.Record;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * Record of block 4990 carrying base64 encoded binary data. All collected 4990 records are written
 * first, followed by their decoded binary data.
 */

public class Record4990Instance
	extends RecordInstance
{
	/**
	 * Separate from the superclass field, which stays null because the protected no-argument
	 * constructor is used, so getRecord and toElementRegistry are overridden to read this one.
	 */
	private final Record record;
	private final List columns = new Vector();
	/**
	 * Later 4990 records of the same document in arrival order; they are written after this record
	 * and take their offsets from the running total.
	 */
	private final List furtherRecords = new Vector();
	
	public Record4990Instance(Record record) {
		super();
		this.record = record;
	}
	
	public void addNewRecord(Record4990Instance rec) {
		this.furtherRecords.add(rec);		
	}

	/**
	 * Only column instances are kept; anything else, such as a nested record, is dropped.
	 */
	public void add(Object obj) {
		if(obj instanceof ColumnInstance) {
			this.columns.add(obj);
		}		
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Holder#toElementRegistry()
	 */
	public ElementRegistry toElementRegistry() {
		return this.record.toElementRegistry();
	}
	
	public String toString(){
		return "Record: ["+this.record.getName()+"]";
	}

	public void setOffset(long offset) {
		Iterator it = this.columns.iterator();
		while(it.hasNext()) {
			ColumnInstance colInstance = (ColumnInstance)it.next();
			if(colInstance.getColumn().getName().equalsIgnoreCase("Offset")){
				colInstance.addValue(String.valueOf(offset));
				return;
			}
		}
	}

	/**
	 * Unlike setOffset, every column named Laenge is set, not just the first; a record without
	 * such a column keeps no length.
	 */
	public void setLength(long length) {
		Iterator it = this.columns.iterator();
		while(it.hasNext()) {
			ColumnInstance colInstance = (ColumnInstance)it.next();
			if(colInstance.getColumn().getName().equalsIgnoreCase("Laenge")){
				colInstance.addValue(String.valueOf(length));
			}
		}
	}

	public void writeIt(OutputStream out) throws IOException {
		// Offsets are 1-based positions in the binary block written after all record lines: binary
		// lengths 10 and 5 give offsets 1 and 11, and the running offset ends at 16.
		long offset = this.flushInstance(out, this, 1) + 1;
		Iterator rec49Iterator = this.furtherRecords.iterator();
		while (rec49Iterator.hasNext()) {
			offset += this.flushInstance(out, (Record4990Instance)rec49Iterator.next(), offset);
		}
		
		// After the basic data is written finally flush the decoded binary data
		this.flushBinaryData(out, this);
		// The binary data follows in the same order as the record lines, so each block starts at
		// the offset stored for it.
		rec49Iterator = this.furtherRecords.iterator();
		while (rec49Iterator.hasNext()) {
			Record4990Instance recInstance = (Record4990Instance)rec49Iterator.next();
			this.flushBinaryData(out, recInstance);
		}
	}

	
	/**
	 * Decodes the record's binary data, stores its offset and length, then writes its other
	 * columns in descriptor order and returns the decoded length. Columns absent from the instance
	 * are skipped, not default-filled as in RecordInstance. Decoding replaces the base64 text, so
	 * writeIt must run only once per instance.
	 */
	private long flushInstance(OutputStream out, Record4990Instance recInstance, long offset) throws IOException {
		//walk through the registry so that the order defined by the descriptor is used

		long length = Record4990Instance.prepareBinaryData(recInstance);

		recInstance.setOffset(offset);
		recInstance.setLength(length);

		Iterator recIterator = this.record.toElementRegistry().iterator();
        while(recIterator.hasNext()) {
        	Column col = (Column)recIterator.next();
    		Iterator it = recInstance.columns.iterator();
    		while (it.hasNext()) {
    			ColumnInstance colInstance = (ColumnInstance)it.next();
    			// The binary column is held back here and written later by flushBinaryData.
    			if (colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
        			continue;	
    			}
    			if(col.getName().equalsIgnoreCase(colInstance.getColumn().getName())) {
					colInstance.writeIt(out);    				
    			}
    		}
        }
        return length;
	}
	
	/**
	 * Decode base64 and store the decoded value instead of the base64 String.
	 * @param rec -- The 4990 Flushinstance
	 * @return length of the binary data
	 */
	private static long prepareBinaryData(Record4990Instance rec) {
		// Only the first Binary_Data column is decoded; a record without one reports length 0 and
		// writes no binary data.
		Iterator it = rec.columns.iterator();
		while (it.hasNext()) {
			ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
				byte[] buff = Base64.decodeBase64(colInstance.getValue().getBytes());
				colInstance.setValue(buff);
				return buff.length;
			}
		}
		return 0;
	}

	/**
	 * Writes the bytes that setValue stored in the first Binary_Data column during
	 * prepareBinaryData.
	 */
	private void flushBinaryData(OutputStream out, Record4990Instance rec) throws IOException {
		Iterator it = rec.columns.iterator();
		while (it.hasNext()) {
			ColumnInstance colInstance = (ColumnInstance)it.next();
			if (colInstance.getColumn().getName().equalsIgnoreCase("Binary_Data")) {
				colInstance.writeIt(out);
				return;
			}
		}		
	}

	/**
	 * @return record
	 */
	public Record getRecord() {
		return this.record;
	}	
	
}
