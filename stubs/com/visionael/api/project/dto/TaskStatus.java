// Stand-in for the NRM server's task states.
package com.visionael.api.project.dto;

public enum TaskStatus {
	PENDING, STARTED, FINISHED
}
