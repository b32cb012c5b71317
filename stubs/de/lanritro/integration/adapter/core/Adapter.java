// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.core;

/**
 * An adapter of the newer kind: the server hands it a Status through init, fills its configuration
 * bean, calls its operations, reads the Status and cleans it up.
 */
public interface Adapter {

	public Object getConfigurationBean();

	public Status getStatus();

	public void init(Status status, long actionId) throws AdapterException;

	public void cleanup() throws AdapterException;

}
