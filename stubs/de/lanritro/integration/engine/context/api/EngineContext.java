// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.engine.context.api;

/**
 * The context of the engine that runs an adapter; the adapters only store it.
 */
public interface EngineContext {
}
