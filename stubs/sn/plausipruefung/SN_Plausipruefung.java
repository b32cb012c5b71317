// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.plausipruefung;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import sn.hilfsklassen.SN_Fehler;
import sn.hilfsklassen.SN_FehlerListe;
import sn.hilfsklassen.SN_Nachrichteninfo;

/**
 * Walks a message record by record: the first four characters name the Satzart, whose length the
 * record-definition file gives as SATZART;LAENGE lines. The structure and value files must exist;
 * nothing else in them is checked.
 */
public class SN_Plausipruefung {

	private final Map<String, Integer> laengen = new HashMap<>();

	public SN_Plausipruefung(String structureFile, String recordFile, String valueFile, Object uFabrik) throws IOException {
		for (String file : new String[] { structureFile, valueFile }) {
			if (!Files.isRegularFile(Paths.get(file))) {
				throw new FileNotFoundException(file);
			}
		}
		for (String line : Files.readAllLines(Paths.get(recordFile), StandardCharsets.ISO_8859_1)) {
			String[] satz = line.trim().split(";");
			if (satz.length == 2) {
				laengen.put(satz[0].trim(), Integer.valueOf(satz[1].trim()));
			}
		}
	}

	/**
	 * An unknown Satzart ends the walk with one error, and so does a record cut short by the end
	 * of the message; CR and LF between records are skipped.
	 */
	public SN_FehlerListe pruefe(SN_Nachrichteninfo info) {
		SN_FehlerListe liste = new SN_FehlerListe();
		String data = new String(info.gibNachricht().bytearray, StandardCharsets.ISO_8859_1);
		int pos = 0;
		for (int nummer = 1;; nummer++) {
			while (pos < data.length() && (data.charAt(pos) == '\r' || data.charAt(pos) == '\n')) {
				pos++;
			}
			if (pos >= data.length()) {
				return liste;
			}
			String satzart = data.substring(pos, Math.min(pos + 4, data.length()));
			Integer laenge = laengen.get(satzart);
			if (laenge == null) {
				liste.fuegeHinzu(new SN_Fehler("Satz " + nummer + ": Satzart >" + satzart + "< ist nicht definiert"));
				return liste;
			}
			if (pos + laenge > data.length()) {
				liste.fuegeHinzu(new SN_Fehler("Satz " + nummer + ": Satz endet nach " + (data.length() - pos) + " von " + laenge + " Zeichen"));
				return liste;
			}
			pos += laenge;
		}
	}

}
