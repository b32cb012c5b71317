/*
 * Turns fixed-length GDV records into an XML document, following a descriptor XML read from the
 * xstore. execute resets its state and reads record length and Teilsatz position from the
 * descriptor. It then strips an optional 16-byte iXcon header, reads the record count from the
 * trailing record, and seeds the default version from a leading 0001 record. createXml walks the
 * records, and createRecord, createColumn and getBinary share the cursor fields recordPos and
 * columnPos, so they only work in the order execute drives them. Versions found in the 0001 record
 * steer descriptor lookup for all later records.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.dom4j.DOM4jUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaBean class: ASCIIGDV / Adapter for converting an ASCII-String to XML.
 * 
 */
@RequiresLicense(violationReaction = Reaction.Log )
public class ASCIIGDV implements Adapter, Serializable {
	private static final long serialVersionUID = 6479593229163856642L;

	/**
	 * Joins Satzart, Sparte and version into descriptor identifiers of the form
	 * Satzart_Sparte_Version.
	 */
	private static final String SEPERATOR = "_";

	private static final String MODULE_NAME = "iXadMan[ASCIIGDV]";

	/**
	 * Element names in the 0001 record that start with this prefix carry versions, and the rest of
	 * the name is the versions key; for example Satzart_0200 gives key 0200.
	 */
	private static final String VERSION_PREFIX = "Satzart_";

	private static final Logger LOGGER = LoggerFactory.getLogger(ASCIIGDV.class);

	/**
	 * Stride between records; every record and column substring is cut relative to multiples of
	 * it.
	 */
	private int recordLength = 0;
	private int idPos = 0;
	private int idLength = 0;
	/**
	 * Input after any iXcon header, decoded one character per byte; every record and column
	 * substring comes from it.
	 */
	private String strData = null;
	/**
	 * Same bytes as strData kept raw, so getBinary can copy binary payloads without charset
	 * conversion.
	 */
	private byte[] byteData = null;
	/**
	 * Start offset of the current record in strData; createXml and createRecord advance it by
	 * recordLength.
	 */
	private int recordPos = 0;
	/**
	 * Offset inside the current record; createRecord resets it and each createColumn moves it past
	 * its column.
	 */
	private int columnPos = 0;
	private int status = 1; // response code
	private int recordNumber = 0;
	/**
	 * Offset where the binary area starts, computed by getRecordCount.
	 */
	private int binaryPos = 0;
	/**
	 * Offset of the one-character Teilsatz inside a record; 0 makes every sub record descriptor
	 * match.
	 */
	private int teilsatzPos = 0;

	private EngineContext engContext;

	/**
	 * Keys are a Satzart or Satzart_Sparte, values are version strings; cleared on each execute
	 * and filled from the 0001 record.
	 */
	private final Map versions = new HashMap();
	private String defaultVersion = null;

	/**
	 * Static and shared by all instances; Sparte numbers not listed here are used unchanged in
	 * descriptor identifiers.
	 */
	private static Map spartenMapping = new HashMap();
	static {
		// maps Sparte numbers to the Sparte identifier used for the descriptor lookup
		spartenMapping.put("080", "SV");
		spartenMapping.put("081", "SV");
		spartenMapping.put("082", "SV");
		spartenMapping.put("083", "SV");
		spartenMapping.put("231", "SV");
		spartenMapping.put("089", "SV");
		spartenMapping.put("090", "SV");
		spartenMapping.put("099", "SV");
		spartenMapping.put("100", "SV");
		spartenMapping.put("109", "SV");
		spartenMapping.put("110", "SV");
		spartenMapping.put("120", "SV");
		spartenMapping.put("150", "SV");
		spartenMapping.put("180", "SV");
		spartenMapping.put("181", "SV");
		spartenMapping.put("210", "SV");

		spartenMapping.put("171", "TV");
		spartenMapping.put("172", "TV");
		spartenMapping.put("174", "TV");
		spartenMapping.put("175", "TV");
		spartenMapping.put("176", "TV");
		spartenMapping.put("179", "TV");
		spartenMapping.put("232", "TV");
	}

	/**
	 * Constructor for the ASCIIGDV adapter
	 */
	public ASCIIGDV(Integer moduleNumber) {
	}

	public ASCIIGDV() {
	}

	/**
	 * sets the context for this engine
	 * 
	 * @see de.lanritro.integration.adapter.Adapter#setProcessContext(EngineContext)
	 */
	public void setProcessContext(EngineContext ctx) {
		engContext = ctx;
	}

	/**
	 * activates the adapter
	 * 
	 * @see de.lanritro.integration.adapter.Adapter#Activate()
	 */
	public boolean Activate() {
		return true;
	}

	/**
	 * passivates the adapter
	 * 
	 * @see de.lanritro.integration.adapter.Adapter#Passivate()
	 */
	public boolean Passivate() {
		return true;
	}

	/**
	 * executes the adapter
	 * 
	 * @see de.lanritro.integration.adapter.Adapter#execute(Hashtable)
	 */
	public X4Document execute(Hashtable params) {
		// each call starts afresh: status OK, first record, no Teilsatz position, no versions
		status = 1;
		recordPos = 0;
		teilsatzPos = 0;
		versions.clear();
		defaultVersion = null;
		// get the descriptor file (and inputstream)
		String strDescriptorFile = (String) params.get("DescFile");
		// new URL throws unless a handler for the xstore scheme is registered in the runtime.
		String xstoreUrl = "xstore:" + strDescriptorFile;
		// The descriptor stream is closed by try-with-resources, and any exception below ends in
		// the error document of the catch block.
		try (InputStream is = new URL(xstoreUrl).openStream()) {
			Document resultXML = null;
			Document xmlDescriptor = null;
			org.dom4j.Element helpElem = null;

			// get the input as XML document
			//
			X4Document x4doc = DocumentUtil.getInputDocument(params);

			LOGGER.debug(MODULE_NAME + "Descriptor: " + strDescriptorFile);

			// create descriptor document
			xmlDescriptor = DOM4jUtils.readDocument(is);

			// header information is taken from descriptor
			String helper = xmlDescriptor.selectSingleNode("/Descriptor/@RecordLength").getText();
			// A missing attribute makes selectSingleNode return null so getText throws; a
			// non-numeric value throws NumberFormatException; both end in the error document.
			recordLength = Integer.parseInt(helper);
			helper = xmlDescriptor.selectSingleNode("/Descriptor/@IdentifierLength").getText();
			idLength = Integer.parseInt(helper);
			helper = xmlDescriptor.selectSingleNode("/Descriptor/@IdentifierPos").getText();
			idPos = Integer.parseInt(helper);
			if(xmlDescriptor.selectSingleNode("/Descriptor/@TeilsatzPos")!=null){
			helper = xmlDescriptor.selectSingleNode("/Descriptor/@TeilsatzPos").getText();
			teilsatzPos = Integer.parseInt(helper);
			}
			LOGGER.debug(MODULE_NAME + "RecordLength: " + recordLength);
			// Descriptor values are read once per execute and stored in fields; TeilsatzPos stays 0
			// when the attribute is absent.
			LOGGER.debug(MODULE_NAME + "IdentifierLength: " + idLength);
			LOGGER.debug(MODULE_NAME + "IdentifierPos: " + idPos);
			LOGGER.debug(MODULE_NAME + "TeilsatzPos: " + teilsatzPos);

			// The root element Data receives the iXcon element and every top-level record element.
			resultXML = DOM4jUtils.createDocumentWithRootElement("Data");

			// get the input data
			byte[] helpData = x4doc.getAsByteArray();
			// GDV data is decoded as ISO-8859-1, one character per byte, so character positions
			// match the byte positions of the binary data. Input shorter than 16 bytes throws and
			// execute returns the error document.
			String helpString = new String(helpData, 0, 16, StandardCharsets.ISO_8859_1);
			LOGGER.debug(MODULE_NAME + "iXcon ident: " + helpString);
			// The marker may appear anywhere in the first 16 characters and is matched
			// case-insensitively.
			if (((helpString.toUpperCase()).indexOf("IXCON")) >= 0) {
				LOGGER.debug(MODULE_NAME + "iXcon ident gefunden");
				// input starts with a 16 byte iXcon header
				strData = new String(helpData, 16, helpData.length - 16, StandardCharsets.ISO_8859_1);
				byteData = new byte[helpData.length - 16];
				System.arraycopy(helpData, 16, byteData, 0, helpData.length - 16);
				helpElem = resultXML.getRootElement().addElement("iXcon");
				// Keeps the header text from its sixth character on.
				helpElem.setText(XML10Support.filterToValidXmlString(helpString.substring(5)));
			} else {
				// no iXcon header
				LOGGER.debug(MODULE_NAME + "iXcon ident NICHT gefunden");
				strData = new String(helpData, 0, helpData.length, StandardCharsets.ISO_8859_1);
				byteData = new byte[helpData.length];
				System.arraycopy(helpData, 0, byteData, 0, helpData.length);
			}
			helpString = null;

			// how many records must be read?
			getRecordCount();
			LOGGER.debug(MODULE_NAME + "Number of Records: " + recordNumber);

			// Runs after getRecordCount so recordLength and strData are set. A leading 0001 record
			// gives a default version from its characters at offsets 95 to 97, so lookups have a
			// version before fillVersionlist runs.
			if (strData.startsWith("0001")) {
				defaultVersion = strData.substring(95, 98);
				versions.put("0001", defaultVersion);
			}
			LOGGER.debug("Default Version: >" + defaultVersion + "<");

			createXml(xmlDescriptor, resultXML);
			return X4DocumentFactory.createX4Document(resultXML, "UTF-8", "text/xml");
		} catch (Exception e) {
			LogHelper.generalError(e);
			status = -1;
			// On failure the exception text is returned instead of XML, and getStatus reports -1.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	/**
	 * returns the status of the adapter.
	 * 
	 * @return status of the process context
	 * @see de.lanritro.integration.adapter.Adapter#getStatus()
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * creates the XML according to the specified descriptor document by reading the internal data (String strData)
	 * 
	 */
	private int createXml(Document i_xmlDesc, Document io_xmlResult) throws Exception {
		// Only full records are read, so a short tail is ignored; for example with length 1000 and
		// recordLength 256 the records at 0, 256 and 512 are read, and at 768 the loop stops
		// because 1024 exceeds 1000.
		while (recordPos + recordLength <= strData.length()) {
			Element xmlRecordDescriptor = null;
			String record = strData.substring(recordPos, recordPos + recordLength);
			xmlRecordDescriptor = getRecordDescriptor(i_xmlDesc, record);
			if (xmlRecordDescriptor != null) {
				createRecord(xmlRecordDescriptor, io_xmlResult.getRootElement());
			} else {
				// A record without a matching descriptor produces no element and is skipped by one
				// stride.
				recordPos += recordLength;
			}
			// Once the binary area start is reached, jump to the last full record so the binary
			// bytes are not parsed as records. Example: length 2560, recordLength 256 gives
			// recordPos 2304.
			if (recordPos >= binaryPos) {
				if (recordPos + recordLength <= strData.length()) {
					recordPos = strData.length() - recordLength;
				}
			}
		}
		return 1;
	}

	/**
	 * looks up the record descriptor with the given identifier; the identifier is passed as XPath variable
	 */
	private Element findRecordDescriptor(Document i_xmlDesc, String id) {
		// The identifier is bound as an XPath variable, so record text needs no quoting inside the
		// expression.
		XPath xpath = i_xmlDesc.createXPath("/Descriptor/Record[@Identifier=$id]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("id", id);
		xpath.setVariableContext(variables);
		return (Element) xpath.selectSingleNode(i_xmlDesc);
	}

	private Element getRecordDescriptor(Document i_xmlDesc, String record) {
		// Satzart is the first four characters and Sparte the characters at offsets 10 to 12.
		String satzart = record.substring(0, 4);
		String sparte = record.substring(10, 13);
		if (spartenMapping.containsKey(sparte)) {
			sparte = (String) spartenMapping.get(sparte);
		}
		String version = getVersion(satzart, sparte);

		Element ret = null;
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Doing descriptor lookup with the following values");
			LOGGER.debug("  Satzart: >" + satzart + "<");
			LOGGER.debug("  Sparte : >" + sparte + "<");
			LOGGER.debug("  Version: >" + version + "<");
		}

		// Full Descriptor ID found ?
		String id = satzart + SEPERATOR + sparte + SEPERATOR + version;
		// Lookup order is Satzart_Sparte_Version, Satzart_Sparte, Satzart_Version, then Satzart
		// alone, and the first hit wins. For example Satzart 0200 with Sparte 081 mapped to SV
		// tries 0200_SV_v, 0200_SV, 0200_v and 0200. A null version is concatenated as the text
		// null.
		ret = findRecordDescriptor(i_xmlDesc, id);
		if (ret != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("using Descriptor >" + id + "<");
			}
			return ret;
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Descriptor >" + id + "< not found, using fallback mechanism");
			}
		}

		// Fallback 1: Descriptor with Satzart and Sparte
		id = satzart + SEPERATOR + sparte;
		ret = findRecordDescriptor(i_xmlDesc, id);
		if (ret != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("using Descriptor >" + id + "<");
			}
			return ret;
		}

		// Fallback 2: Descriptor with Satzart and Version
		id = satzart + SEPERATOR + version;
		ret = findRecordDescriptor(i_xmlDesc, id);
		if (ret != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("using Descriptor >" + id + "<");
			}
			return ret;
		}

		// Fallback 3: Descriptor with Satzart only
		ret = findRecordDescriptor(i_xmlDesc, satzart);

		// A null result makes createXml skip this record.
		if (ret == null) {
			LOGGER.error("no Descriptor found for Satzart >" + satzart + "< Sparte >" + sparte + "< Version >" + version
					+ "<. Full Descriptor ID would be >" + satzart + SEPERATOR + sparte + SEPERATOR + version + "<");
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("using Descriptor >" + satzart + "<");
			}
		}

		return ret;
	}

	private String getVersion(String satzart, String sparte) {
		Object ret;

		// A Satzart_Sparte entry wins over a plain Satzart entry, and defaultVersion, possibly
		// null, is the last resort.
		ret = versions.get(satzart + SEPERATOR + sparte);
		if (ret != null) {
			return ret.toString();
		}

		ret = versions.get(satzart);
		if (ret != null) {
			return ret.toString();
		}

		return defaultVersion;
	}

	private int createRecord(Element i_xmlRecDescriptor, Element xmlRecResult) throws Exception {
		Element xmlResult = null;
		int columnCount = 0;
		int subRecCount = 0;
		// Reads at the current recordPos, so the caller must have checked that a full record fits;
		// teilsatzPos must be below recordLength.
		String record = strData.substring(recordPos, recordPos + recordLength);
		String teilsatz = record.substring(teilsatzPos, teilsatzPos + 1);

		// create record element
		xmlResult = xmlRecResult.addElement(i_xmlRecDescriptor.attributeValue("Name"));
		LOGGER.debug(MODULE_NAME + "Enter Create Record at: " + recordPos);
		LOGGER.debug(MODULE_NAME + "CreateRecord: " + i_xmlRecDescriptor.attributeValue("Name"));

		// check existing sub records and call recursively
		List xmlSubRecList = i_xmlRecDescriptor.selectNodes("Record");
		subRecCount = xmlSubRecList.size();
		boolean found = false;
		for (int i = 0; i < subRecCount; i++) {
			Element xmlSubRecordDescriptor = (Element) xmlSubRecList.get(i);
			LOGGER.debug(MODULE_NAME + "CreateRecord TS: " + teilsatz);
			// Every child descriptor needs an Identifier attribute, or this comparison throws.
			if (xmlSubRecordDescriptor.attributeValue("Identifier").equalsIgnoreCase(teilsatz)|| teilsatzPos==0) {
				LOGGER.debug(MODULE_NAME + "Found SubRecord: " + teilsatz);
				createRecord(xmlSubRecordDescriptor, xmlResult);
				// The recursive call may have advanced recordPos, so the record and its Teilsatz
				// are reread for the next sub record test, unless the data ends there.
				if (recordPos + recordLength <= strData.length()) {
					record = strData.substring(recordPos, recordPos + recordLength);
					teilsatz = record.substring(teilsatzPos, teilsatzPos + 1);
				}
				found = true;
			}
		}
		LOGGER.debug(MODULE_NAME + "Finished search loop.");

		// create columns
		List xmlColList = i_xmlRecDescriptor.selectNodes("Column");
		columnCount = xmlColList.size();
		// Columns are cut from the record at recordPos after the sub records have moved it,
		// starting at offset 0 of that record.
		columnPos = 0;
		for (int j = 0; j < columnCount; j++) {
			Element xmlColumnDescriptor = (Element) xmlColList.get(j);
			createColumn(xmlColumnDescriptor, xmlResult);
		}

		// special handling for the binary data within the 4900 moduls
		int identifier = 0;

		// A one-character identifier is a Teilsatz, so the parent's Identifier is used. Longer
		// ones are cut to four digits: 4900_SV gives 4900, and 0001 parses to 1.
		String id = i_xmlRecDescriptor.attributeValue("Identifier");
		if (id.length() == 1) {
			id = i_xmlRecDescriptor.getParent().attributeValue("Identifier");

		}
		if (id.length() > 4) {
			identifier = Integer.parseInt(id.substring(0, 4));
		} else {
			identifier = Integer.parseInt(id);
		}
		if (identifier == 4900) {
			// Runs after the columns, because getBinary reads the Offset and Laenge elements
			// created from them.
			getBinary(xmlResult);
		}
		if (identifier == 1) {
			// Versions read here apply to every later record in this execute call.
			fillVersionlist(xmlResult);
		}
		// The record is consumed when it has columns, is a leaf, or had no matching sub record. A
		// container with only matching sub records relies on them to have advanced recordPos.
		if (columnCount > 0 || (columnCount == 0 && subRecCount == 0) || !found) {
			recordPos += recordLength;
		}
		LOGGER.debug(MODULE_NAME + "Leave Create Recorda at: " + recordPos);
		return 1;
	}

	private void fillVersionlist(Element record) {
		Iterator it = record.elementIterator();
		while (it.hasNext()) {
			Element e = (Element) it.next();

			if (e.getName().startsWith(VERSION_PREFIX)) {
				String key = e.getName().substring(VERSION_PREFIX.length());
				String value = e.getText().trim();

				// Blank values leave any earlier entry for the key in place.
				if (value.length() > 0) {
					versions.put(key, value);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("setting Version for >" + key + "< to >" + value + "<");
					}

					// A 0001 entry in the version list replaces the default read in execute.
					if (key.equals("0001")) {
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("setting default Version to >" + value + "<");
						}
						defaultVersion = value;
					}
				}
			}
		}
	}

	private int createColumn(Element i_xmlColDescriptor, Element xmlColResult) throws Exception {
		Element xmlResult = null;
		// Length is required and must be numeric. A value of zero or less adds no element and
		// leaves columnPos unchanged.
		int columnLength = Integer.parseInt(i_xmlColDescriptor.attributeValue("Length"));
		LOGGER.debug(MODULE_NAME + "CreateColumn: " + columnLength);
		if (columnLength > 0) {
			// Columns are consecutive; if the lengths sum past recordLength the text runs into the
			// next record, or substring throws at the end of the data.
			String strColumn = strData.substring(recordPos + columnPos, recordPos + columnPos + columnLength);
			columnPos += columnLength;

			xmlResult = xmlColResult.addElement(i_xmlColDescriptor.attributeValue("Name"));
			xmlResult.setText(XML10Support.filterToValidXmlString(strColumn.trim()));
		}
		return 1;
	}

	private void getRecordCount() throws NumberFormatException, Exception {
		// The count is the ten characters starting 249 before the end of strData; with
		// 256-character records these are offsets 7 to 16 of the last record.
		String helper = strData.substring(strData.length() - 249, strData.length() - 239);
		recordNumber = Integer.parseInt(helper);
		// The binary area starts after one leading record plus recordNumber records; for example 3
		// records of length 256 give 256 + 768 = 1024.
		binaryPos = recordLength + (recordNumber * recordLength);
	}

	private void getBinary(Element xmlBinaryResult) throws Exception {
		int offset = 0;
		int length = 0;

		String helper = xmlBinaryResult.selectSingleNode("Offset").getText();
		offset = Integer.parseInt(helper);
		helper = xmlBinaryResult.selectSingleNode("Laenge").getText();
		length = Integer.parseInt(helper);

		LOGGER.debug("Offset: " + offset);
		LOGGER.debug("Offset: " + length);

		// Offset counts from 1 relative to binaryPos, so binaryPos 1024 with Offset 1 starts at
		// byte 1024; long keeps the sum from overflowing before the range check.
		long start = (long) binaryPos + offset - 1;
		// Rejects negative lengths and ranges outside byteData, so arraycopy below cannot run past
		// either end.
		if (length < 0 || start < 0 || start + length > byteData.length) {
			throw new IllegalArgumentException("Binary data out of range: Offset " + offset + ", Laenge " + length);
		}

		byte[] helpData = new byte[length];
		System.arraycopy(byteData, (int) start, helpData, 0, length);
		// The MIME encoder breaks output into lines of at most 76 characters separated by CRLF.
		String helpString = Base64.getMimeEncoder().encodeToString(helpData);

		// Binary_Data is appended to the 4900 record element after its columns.
		Element xmlResult = xmlBinaryResult.addElement("Binary_Data");
		xmlResult.setText(XML10Support.filterToValidXmlString(helpString));

	}

	public void init(ProjectExplorer projectExplorer) {
		this.projectExplorer = projectExplorer;
	}

	
	private ProjectExplorer projectExplorer;

}
