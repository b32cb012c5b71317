// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util.x4documents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class X4DocumentFactory {

	/**
	 * Serialises the document in the given encoding, as plain output: a pretty format would trim
	 * the whitespace inside text values.
	 */
	public static X4Document createX4Document(Document doc, String encoding, String mimeType) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			XMLWriter writer = new XMLWriter(baos, new OutputFormat(null, false, encoding));
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new X4Document(baos.toByteArray(), encoding, mimeType);
	}

	public static X4Document createX4Document(String text, String encoding, String mimeType) {
		return new X4Document(text.getBytes(Charset.forName(encoding)), encoding, mimeType);
	}

	public static X4Document createX4Document(byte[] data, String encoding, String mimeType) {
		return new X4Document(data, encoding, mimeType);
	}

}
