// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.server.license;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an adapter that needs a licence; the server applies the violation reaction when it holds
 * none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequiresLicense {

	Reaction violationReaction();

}
