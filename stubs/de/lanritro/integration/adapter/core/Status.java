// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.core;

/**
 * The outcome of one adapter call: OK until the adapter sets otherwise; toString is how the server
 * reads it.
 */
public class Status {

	private String outcome = "OK";

	public void setError() {
		outcome = "ERROR";
	}

	public void setTimeoutExceed() {
		outcome = "TIMEOUT_EXCEEDED";
	}

	@Override
	public String toString() {
		return outcome;
	}

}
