// Stand-in for the NRM server's query: the records of one class whose field equals a value.
package com.visionael.api.vnd.query;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Objects;

public class Query implements Serializable {
	private final Class<?> type;
	private String field;
	private Object value;

	private Query(Class<?> type) {
		this.type = type;
	}

	public static Query find(Class<?> type) {
		return new Query(type);
	}

	public Query matching(String field, Object value) {
		this.field = field;
		this.value = value;
		return this;
	}

	public boolean matches(Object record) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return type.isInstance(record) && Objects.equals(f.get(record), value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
