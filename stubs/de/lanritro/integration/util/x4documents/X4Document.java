// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util.x4documents;

import de.lanritro.integration.util.X4XMLReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A document the server passes between adapters: its bytes with their encoding and MIME type.
 */
public class X4Document {

	private final byte[] data;
	private final String encoding;
	private final String mimeType;

	X4Document(byte[] data, String encoding, String mimeType) {
		this.data = data;
		this.encoding = encoding;
		this.mimeType = mimeType;
	}

	public byte[] getAsByteArray() {
		return data;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Parses the bytes as XML and hands every event to the handler.
	 */
	public void parseWithHandler(ContentHandler handler) throws SAXException, IOException {
		XMLReader reader = X4XMLReaderFactory.createXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new ByteArrayInputStream(data)));
	}

}
