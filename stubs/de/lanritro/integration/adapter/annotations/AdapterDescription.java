// Stand-in for the integration server's API, which can't be had here (see README.md).
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterDescription {

	String displayName();

	String category();

	String description();

	Class<?> configurationBeanClass();

	String version();

}
