// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogHelper.class);

	/**
	 * Logs an exception with its stack trace at error level.
	 */
	public static void generalError(Exception e) {
		LOGGER.error(e.toString(), e);
	}

}
