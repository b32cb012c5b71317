package de.lanritro.integration.adapter.gdvwriter.util;

import de.lanritro.integration.adapter.gdvwriter.descriptor.ElementRegistry;

/**
 * An object that collects child elements and tells which child elements it allows.
 */
public interface Holder {

	/**
	 * Attaches a finished child element.
	 */
	public void add(Object obj);

	/**
	 * The child elements allowed here, in the order they are written.
	 */
	public ElementRegistry toElementRegistry();

}
