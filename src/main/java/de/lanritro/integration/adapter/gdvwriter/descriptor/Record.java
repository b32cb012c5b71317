/*
 * A record layout that holds nested records and columns, filled by the parser through add and
 * written by defaultFlush with all sub-records first and then all columns.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class Record implements Holder, Element {

	private final List<Record> subRecords = new Vector<Record>();
	private final List<Column> columns = new Vector<Column>();

	private String name;

	/**
	 * The identifier attribute is accepted from the parser but not stored.
	 */
	public void setIdentifier(String identifier) {
		// nothing
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("Record[" + name + "]:\n");

		for (Record rec : subRecords) {
			buff.append(" " + rec.toString());
		}

		for (Column col : columns) {
			buff.append(" " + col.toString());
		}

		return buff.toString();
	}

	/**
	 * Objects that are neither Column nor Record are dropped without error.
	 */
	public void add(Object obj) {
		if (obj instanceof Column) {
			columns.add((Column) obj);
		}
		if (obj instanceof Record) {
			subRecords.add((Record) obj);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * The registry lists sub-records before columns and holds only this record's direct children.
	 */
	public ElementRegistry toElementRegistry() {
		ElementRegistry reg = new ElementRegistry();

		for (Record rec : subRecords) {
			reg.store(rec.getName(), rec);
		}

		for (Column col : columns) {
			reg.store(col.getName(), col);
		}

		return reg;
	}

	/**
	 * Because sub-records are written before columns, a column declared ahead of a sub-record in
	 * the XML still comes after it in the output.
	 */
	public void defaultFlush(OutputStream out) throws IOException {
		for (Record rec : subRecords) {
			rec.defaultFlush(out);
		}
		for (Column col : columns) {
			col.defaultFlush(out);
		}
	}

}
