package de.lanritro.integration.adapter.gdvwriter.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object that writes its GDV form to a stream.
 */
public interface Writeable {

	/**
	 * Stream failures reach the caller as IOException.
	 */
	public void writeIt(OutputStream out) throws IOException;

}
