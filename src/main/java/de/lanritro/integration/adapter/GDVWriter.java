package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptor;
import de.lanritro.integration.adapter.gdvwriter.descriptor.DocumentDescriptorFactory;
import de.lanritro.integration.adapter.gdvwriter.gdv.ASCIIWriter;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

/**
 * Converts an XML document to an ASCII string
 * 
 */
@RequiresLicense(violationReaction = Reaction.Log )
public class GDVWriter implements Adapter, Serializable {
	private static final long serialVersionUID = 5679790078155224034L;

	private static final int OK = 1;
	private static final int ERROR = -1;

	/**
	 * the activated engine context
	 */
	private EngineContext engContext;

	/**
	 * the current status of this module, used to check the correct execution
	 */
	private int status = OK;

	private static final String DESCRIPTOR_FILE = "DescFile";

	/**
	 * Method getInputDocument()
	 * 
	 * @return X4Document
	 */
	private X4Document getInputDocument(Hashtable params) {
		return (X4Document) params.get("input");
	}

	/**
	 * Sets the engine context for this module
	 * 
	 * @param ctx
	 *            the engine context for this module
	 */
	public void setProcessContext(EngineContext ctx) {
		engContext = ctx;
	}

	/**
	 * executes the module with the given parameters
	 */
	public X4Document execute(Hashtable params) {
		status = OK;
		try {
			// DescFile names a descriptor fetched through the xstore URL scheme; a missing
			// parameter gives the URL "xstore:null".
			String strDescriptorFile = (String) params.get(DESCRIPTOR_FILE);
			String xstoreUrl = "xstore:" + strDescriptorFile;
			try (InputStream is = new URL(xstoreUrl).openStream()) {
				DocumentDescriptor descr = DocumentDescriptorFactory.createDescriptor(new InputSource(is));

				X4Document inputDocument = getInputDocument(params);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				ContentHandler chandler = new ASCIIWriter(descr, baos);
				// ASCIIWriter receives the parse events and writes the ASCII records into baos.
				inputDocument.parseWithHandler(chandler);
				baos.close();

				// Output bytes are labelled ISO-8859-1, the charset the columns are written with.
				return X4DocumentFactory.createX4Document(baos.toByteArray(), "ISO-8859-1", "text/plain");
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = ERROR;
			// On failure the exception text is returned as the document, so callers must check
			// getStatus to tell it from output.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 * returns the status of the module (Response Code)
	 * 
	 * @return the current status (-1 = error)
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Activates the module
	 * 
	 * @return true if successfully activated
	 */
	public boolean Activate() {

		// nothing to do in here
		return true;
	}

	/**
	 * Passivates the module
	 * 
	 * @return true if successfully passivated
	 */
	public boolean Passivate() {
		// nothing to do for now
		return true;
	}

	
	public void init(ProjectExplorer projectExplorer) {
		this.projectExplorer = projectExplorer;
	}

	
	private ProjectExplorer projectExplorer;

}
