// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType {
	STRING
}
