// Stand-in for the NRM server's task record.
package com.visionael.api.project.dto;

import java.io.Serializable;
import java.util.Date;

public class DetachedTask implements Serializable {
	private final long id;
	private final DetachedProject project;
	private final String name;
	private final String taskId;
	private String assignedTo;
	private String description;
	private Date startedAt;
	private Date finishedAt;
	private TaskStatus status = TaskStatus.PENDING;

	public DetachedTask(long id, DetachedProject project, String name, String taskId) {
		this.id = id;
		this.project = project;
		this.name = name;
		this.taskId = taskId;
	}

	public long getId() {
		return id;
	}

	public DetachedProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(String assignedTo) {
		this.assignedTo = assignedTo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStartedAt(Date startedAt) {
		this.startedAt = startedAt;
	}

	public void setFinishedAt(Date finishedAt) {
		this.finishedAt = finishedAt;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "task " + id + " in " + project.getName() + ": " + name + " (taskId " + taskId + "), assignedTo "
				+ assignedTo + ", description " + description + ", startedAt " + startedAt + ", finishedAt "
				+ finishedAt + ", status " + status;
	}
}
