// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.hilfsklassen;

public class SN_Fehler {

	private final String beschreibung;

	public SN_Fehler(String beschreibung) {
		this.beschreibung = beschreibung;
	}

	public String gibBeschreibung() {
		return beschreibung;
	}

}
