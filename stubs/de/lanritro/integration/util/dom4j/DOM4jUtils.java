// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.util.dom4j;

import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;

public class DOM4jUtils {

	public static Document readDocument(InputStream is) throws DocumentException {
		return new SAXReader().read(is);
	}

	public static Document createDocumentWithRootElement(String name) {
		Document doc = DocumentHelper.createDocument();
		doc.addElement(name);
		return doc;
	}

}
