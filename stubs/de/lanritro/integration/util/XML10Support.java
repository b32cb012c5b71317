// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util;

public class XML10Support {

	/**
	 * Drops every character that XML 1.0 does not allow: #x9, #xA, #xD, #x20-#xD7FF, #xE000-#xFFFD
	 * and #x10000-#x10FFFF stay.
	 */
	public static String filterToValidXmlString(String s) {
		StringBuilder buff = new StringBuilder(s.length());
		s.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)).forEach(buff::appendCodePoint);
		return buff.toString();
	}

}
