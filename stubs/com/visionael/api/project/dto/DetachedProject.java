// Stand-in for the NRM server's project record: a name.
package com.visionael.api.project.dto;

import java.io.Serializable;

public class DetachedProject implements Serializable {
	private final String name;

	public DetachedProject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
