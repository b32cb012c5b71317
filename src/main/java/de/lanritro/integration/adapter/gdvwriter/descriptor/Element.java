package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.io.IOException;
import java.io.OutputStream;

public interface Element {

	/**
	 * Used for case-insensitive lookups in ElementRegistry.
	 */
	public String getName();

	// writes the element filled with default values
	public void defaultFlush(OutputStream out) throws IOException;

}
