/* Stand-in for xUtils 2's Selector (com.lidroid.xutils), which no registry serves: a query on one entity's table. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	final Class<?> entityType;
	final StringBuilder where = new StringBuilder();
	final List<String> args = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where.append(where.length() == 0 ? "" : " AND ").append('"').append(columnName).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where.length() == 0 ? null : where.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
