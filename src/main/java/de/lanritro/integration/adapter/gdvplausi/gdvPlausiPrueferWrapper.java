/*
 * Validates a GDV message against the rules named in an INI file and returns either the error
 * descriptions or the unchanged message. doExecute reads the INI path from the configuration bean
 * and takes the structure, record and value definition paths and the SG value from section
 * PLAUSIPRUEFUNG. It places the input bytes into a message info built from SG and runs the
 * plausibility check on it. Any exception becomes a text document holding the exception. init must
 * run before doExecute, because both the error-list path and the exception path call the status
 * field that init sets.
 */
package de.lanritro.integration.adapter.gdvplausi;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.SN_Data_Bytearray;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Plausipruefung;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "GDV Message Plausibility Checker", category = "Insurance", description = "Checks a GDV message's plausibility according to the rules of a configuration file.", configurationBeanClass = gdvPlausiPrueferWrapper.Configuration.class, version = "1.0.0")
public class gdvPlausiPrueferWrapper implements Adapter, Serializable {

	private static final long serialVersionUID = -2554694481022564064L;

	private static final Logger LOGGER = LoggerFactory.getLogger(gdvPlausiPrueferWrapper.class);

	/**
	 * Assigned only in init; doExecute updates it when the check finds errors or an exception is
	 * thrown.
	 */
	private Status status;

	public static class Configuration {

		/**
		 * Marked optional here, but doExecute needs a path to an existing file and returns an
		 * error document otherwise.
		 */
		@AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "iniFile", description = "Path to the configuration file (.ini format)", optional = true)
		private String iniFile;

		public String getIniFile() {
			return iniFile;
		}

		public void setIniFile(String iniFile) {
			this.iniFile = iniFile;
		}

	}

	/**
	 * The same instance is returned by getConfigurationBean and read by doExecute, so values set
	 * on it are the ones the check uses.
	 */
	private final Configuration cbean = new Configuration();

	@AdapterOperation(name = "Execute")
	public X4Document doExecute(X4Document input) {
		try {
			byte[] data = input.getAsByteArray();
			String iniPath = cbean.getIniFile();

			// An unset path makes the File constructor throw NullPointerException, which the catch
			// below turns into an error document like any other failure.
			File file = new File(iniPath);
			if (!file.exists()) {
				throw new Exception("Ini File not found!");
			}

			IniFile ini = new IniFile(iniPath, false);
			// The section must contain at least one entry; an absent or empty section stops here
			// before any definition file is read.
			String[] variables = ini.getVariables("PLAUSIPRUEFUNG");
			if(variables.length == 0) {
				throw new Exception("Kein Feld fuer Plausipruefung!");
			}
			String structureFile = ini.getValue("PLAUSIPRUEFUNG","STRUKTUR");
			String recordFile = ini.getValue("PLAUSIPRUEFUNG","DATENSAETZE");
			String valueFile = ini.getValue("PLAUSIPRUEFUNG","WERTE");
			String sg = ini.getValue("PLAUSIPRUEFUNG","SG");

			// An empty SG is only logged, while each empty definition path below aborts the check.
			if(sg.length() == 0) LOGGER.debug("Parameterfehler s3");
			if(structureFile.equals("")) throw new Exception("keine Strukturdef-datei");
			if(recordFile.equals("")) throw new Exception("keine Datenstazdefinition");
			if(valueFile.equals("")) throw new Exception("keine Wertedefinition");

			// Message finden
			SN_Nachrichteninfo sn_nachrichteninfo = new SN_Nachrichteninfo(sg);
			// The input bytes go into the byte array object returned by the message info, so the
			// check below runs on the caller's payload.
			SN_Data_Bytearray sn_data_bytearray = sn_nachrichteninfo.gibNachricht();
			sn_data_bytearray.bytearray = data;

			// Prüfung mit Fehlerbestimmung
			SN_Plausipruefung sn_plausipruefung = new SN_Plausipruefung(structureFile,recordFile,valueFile,sn_nachrichteninfo.gibUFabrik());
			SN_FehlerListe sn_fehlerliste = sn_plausipruefung.pruefe(sn_nachrichteninfo);

			// Fehlerbeschreibungen als Text zurückgeben
			String errorText = "";
			// Descriptions are joined with CRLF after each one, so errors "A" and "B" give
			// "A\r\nB\r\n".
			if(sn_fehlerliste.gibGroesse()>0) {
				for(int i = 0; i < sn_fehlerliste.gibGroesse(); i++){
					errorText += sn_fehlerliste.gibFehler(i).gibBeschreibung();
					errorText += "\r\n";
				}
				status.setTimeoutExceed();
				LOGGER.debug(errorText);
				// getBytes() uses the default charset, and the document is labelled with the IANA
				// name of the file.encoding property so the label matches those bytes.
				return X4DocumentFactory.createX4Document(errorText.getBytes(),MimeTypeUtils.getIANAEncodingName(System.getProperty("file.encoding")),"text/plain");
			} else { 
					// Ausgabe der Nachricht
					return X4DocumentFactory.createX4Document(data, input.getEncoding(), input.getMimeType());
	    }
			
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			// The exception text is returned in UTF-8 with no MIME type.
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
	}

	@Override
	public Object getConfigurationBean() {
		return cbean;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	@Override
	public void cleanup() throws AdapterException {
	}

}
