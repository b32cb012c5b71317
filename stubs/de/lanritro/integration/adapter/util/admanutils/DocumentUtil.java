// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.util.admanutils;

import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

public class DocumentUtil {

	/**
	 * The document the server hands in under the key "input".
	 */
	public static X4Document getInputDocument(Hashtable params) {
		return (X4Document) params.get("input");
	}

}
