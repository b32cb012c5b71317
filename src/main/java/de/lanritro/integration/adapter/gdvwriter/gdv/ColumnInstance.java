package de.lanritro.integration.adapter.gdvwriter.gdv;

import de.lanritro.integration.adapter.gdvwriter.descriptor.Column;
import de.lanritro.integration.adapter.gdvwriter.util.Writeable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The Column descriptor should always be enclosed by a Record descriptor.
 */

public class ColumnInstance 
	implements Writeable
{

	/**Meta-information about this Column.*/
	private final Column column;
	private String value;
	private byte[] decodedval;

	public ColumnInstance(Column column) {
		super();
		this.column = column;
	}
	
	public void addValue(String s){
		// Called again, it replaces the earlier value; Record4990Instance uses this to overwrite
		// the Offset and Laenge columns.
		this.value = s;
	}
	
	public String toString(){
		return("Column ["+this.column.getName()+"] ");
	}

	/* (non-Javadoc)
	 * @see de.lanritro.integration.adapter.gdvwriter.util.Writeable#writeIt(java.io.OutputStream)
	 */
	public void writeIt(OutputStream out) throws IOException {
		// Decoded bytes win over the text value and are written as they are, without going through
		// the column's flush conversion.
		if(this.decodedval==null) {
			out.write(this.column.getValueForFlush(this.value));
		} else {
			out.write(this.decodedval);
		}
	}
	public Column getColumn() {
		return this.column;
	}

	public String getValue() {
		return this.value;
	}
	
	/**
	 * To set base64-decoded values which need to be written in a binary form to the Output-Stream
	 * @param b
	 */
	public void setValue(byte[] b) {
		this.decodedval = b;
		// Clearing the text keeps only one form of the value.
		this.value = null;
	}
}
