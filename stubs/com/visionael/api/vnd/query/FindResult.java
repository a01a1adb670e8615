// Stand-in for the NRM server's query result.
package com.visionael.api.vnd.query;

import java.io.Serializable;
import java.util.List;

public class FindResult implements Serializable {
	private final List<Object> records;

	public FindResult(List<Object> records) {
		this.records = records;
	}

	public Object getFirst() {
		return records.isEmpty() ? null : records.get(0);
	}
}
