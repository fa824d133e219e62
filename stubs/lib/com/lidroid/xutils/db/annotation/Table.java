/* Stand-in for xUtils 2's @Table (com.lidroid.xutils), which no registry serves: the table an entity is kept in. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * Required here; xUtils gives it a default.
	 */
	String name();
}
