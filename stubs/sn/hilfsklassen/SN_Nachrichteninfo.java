// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.hilfsklassen;

/**
 * The message to check; the caller fills its byte array before the check runs.
 */
public class SN_Nachrichteninfo {

	private final SN_Data_Bytearray nachricht = new SN_Data_Bytearray();

	/**
	 * The stand-in check reads nothing of the SG setting.
	 */
	public SN_Nachrichteninfo(String sg) {
	}

	public SN_Data_Bytearray gibNachricht() {
		return nachricht;
	}

	/**
	 * The stand-in check needs no factory of its own, so this message info stands in for it.
	 */
	public Object gibUFabrik() {
		return this;
	}

}
