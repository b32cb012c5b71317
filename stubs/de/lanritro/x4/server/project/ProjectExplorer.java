// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.x4.server.project;

/**
 * The server's view of the project an adapter belongs to; the adapters only store it.
 */
public interface ProjectExplorer {
}
