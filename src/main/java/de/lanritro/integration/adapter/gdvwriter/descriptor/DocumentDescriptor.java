/*
 * Root of a parsed layout descriptor: a named, ordered list of top-level records that the parser
 * fills through add and that defaultFlush writes in that order.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import de.lanritro.integration.adapter.gdvwriter.util.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

public class DocumentDescriptor implements Holder, Element {

	private final List<Record> records = new Vector<Record>();
	private String name;

	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append("Descriptor[" + name + "]:\n");
		buff.append("Records:\n");
		for (Record rec : records) {
			buff.append("\t" + rec.toString() + "\n");
		}

		return buff.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The separator attribute is accepted from the parser but not stored.
	 */
	public void setRecordSeparator(String recordSeparator) {
		// nothing
	}

	/**
	 * Anything that is not a Record fails the cast with ClassCastException, so only Record
	 * elements may sit directly under the root.
	 */
	public void add(Object obj) {
		Record rec = (Record) obj;
		records.add(rec);
	}

	public ElementRegistry getElementRegistry() {
		return toElementRegistry();
	}

	/**
	 * A new registry is built on each call and covers only the top-level records, not their
	 * sub-records or columns.
	 */
	public ElementRegistry toElementRegistry() {
		ElementRegistry reg = new ElementRegistry();
		for (Record rec : records) {
			reg.store(rec.getName(), rec);
		}
		return reg;
	}

	public String getName() {
		return name;
	}

	public void defaultFlush(OutputStream out) throws IOException {
		for (Record rec : records) {
			rec.defaultFlush(out);
		}
	}

}
