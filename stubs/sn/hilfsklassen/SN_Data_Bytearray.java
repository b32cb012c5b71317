// Stand-in for the third-party plausibility library, which no registry serves: a plain record check, not its rule engine (see README.md).
package sn.hilfsklassen;

public class SN_Data_Bytearray {

	public byte[] bytearray;

}
