// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter;

import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.util.x4documents.X4Document;

import java.util.Hashtable;

/**
 * A classic adapter: the server sets its context, activates it, executes it with a parameter table,
 * reads its status and passivates it.
 */
public interface Adapter {

	public void setProcessContext(EngineContext ctx);

	public boolean Activate();

	public boolean Passivate();

	public X4Document execute(Hashtable params);

	public int getStatus();

}
