// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util.x4documents;

import java.nio.charset.Charset;

public class MimeTypeUtils {

	/**
	 * The IANA name of a Java charset name.
	 */
	public static String getIANAEncodingName(String name) {
		return Charset.forName(name).name();
	}

}
