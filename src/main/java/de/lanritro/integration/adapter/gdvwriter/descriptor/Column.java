/*
 * Describes one fixed-width field of an output record: its name, width and type code decide how a
 * value is padded or cut before being written as ISO-8859-1 bytes.
 */
package de.lanritro.integration.adapter.gdvwriter.descriptor;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Column implements Element {

	private String name;
	private int length;
	private int type;

	public void setLength(int length) {
		this.length = length;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Column[" + name + ", length:" + length + "]";
	}

	public int getLength() {
		return length;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Columns are equal when their names match; width and type are not compared.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Column) {
			Column col = (Column) obj;
			return name.equals(col.name);
		} else {
			return false;
		}
	}

	/**
	 * Integer columns are padded with leading zeros, all others with trailing spaces, and overlong
	 * values are cut. With width 5, "42" gives "00042" for an integer column and "42   " for a
	 * string column, and "abcdefg" gives "abcde". Null counts as empty, and width 0 yields no
	 * bytes. Characters that ISO-8859-1 cannot encode become '?'.
	 */
	public byte[] getValueForFlush(String value) {

		if (value == null)
			value = "";

		int diff = length - value.length();

		// error overflow
		if (diff < 0)
			value = value.substring(0, length);

		// fill with space or leading zeros
		if (type == Constants.INTEGER_CODE) {
			for (int i = 0; i < diff; i++)
				value = "0" + value;
		} else {
			for (int i = 0; i < diff; i++)
				value = value + " ";
		}
			
		return value.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Writes a field made only of zeros or only of spaces, as wide as the column.
	 */
	public void defaultFlush(OutputStream out) throws IOException {
		out.write(getValueForFlush(null));
	}

}
