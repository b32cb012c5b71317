/*
 * Holds the column type codes and the element and attribute names that the descriptor XML parser
 * matches.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

public interface Constants {

	/**
	 * INTEGER_CODE selects zero padding in Column; any other code selects space padding.
	 */
	public static final int INTEGER_CODE = 0;
	public static final int STRING_CODE = 1;

	/**
	 * Only a Type attribute exactly equal to "Integer" maps to INTEGER_CODE; every other value, or
	 * no value, maps to STRING_CODE.
	 */
	public static final String INTEGER = "Integer";
	public static final String STRING = "String";

	public static final String DESCRIPTOR = "Descriptor";
	public static final String NAME = "Name";
	public static final String REC_SEPARATOR = "RecordSeparator";
	public static final String REC_LENGTH = "RecordLength";

	public static final String RECORD = "Record";
	public static final String IDENTIFIER = "Identifier";

	public static final String COL_COUNT = "Columns";
	public static final String COLUMN = "Column";
	public static final String COL_LENGTH = "Length";
	public static final String TYPE = "Type";

}
