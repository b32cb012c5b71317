// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.server.license;

public enum Reaction {
	/** the missing licence is logged and the adapter runs on */
	Log
}
