/*
 * Holds descriptor elements for lookup by name. Lookup compares each element's own name, ignoring
 * case, in insertion order, and returns the first match or null.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registrierung evtl. wieder verwendeter bzw. globaler descriptor-Elemente.
 *
 */
public class ElementRegistry {

	private final List<Element> store = new Vector<Element>();

	/**
	 * The id argument is not stored; lookup goes by col.getName().
	 */
	public void store(String id, Column col) {
		store.add(col);
	}

	public void store(String id, Record rec) {
		store.add(rec);
	}

	/**
	 * Scans linearly, so with duplicate names the element stored first wins.
	 */
	public Object getElement(String id) {
		for (Element el : store) {
			if (el.getName().equalsIgnoreCase(id)) {
				return el;
			}
		}
		return null;
	}

	public static boolean isColumn(Object obj) {
		return obj instanceof Column;
	}

	public static boolean isRecord(Object obj) {
		return obj instanceof Record;
	}

	public static boolean isDescriptor(Object obj) {
		return obj instanceof DocumentDescriptor;
	}

	public Iterator<Element> iterator() {
		return store.iterator();
	}

}
