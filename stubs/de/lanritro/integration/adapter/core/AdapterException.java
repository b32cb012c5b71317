// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.core;

public class AdapterException extends Exception {

	private static final long serialVersionUID = 1L;

}
