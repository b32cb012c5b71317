// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.hilfsklassen;

import java.util.ArrayList;
import java.util.List;

public class SN_FehlerListe {

	private final List<SN_Fehler> fehler = new ArrayList<>();

	public void fuegeHinzu(SN_Fehler f) {
		fehler.add(f);
	}

	public int gibGroesse() {
		return fehler.size();
	}

	public SN_Fehler gibFehler(int i) {
		return fehler.get(i);
	}

}
