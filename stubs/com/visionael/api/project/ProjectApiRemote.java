// Stand-in for the NRM server's remote project API: only the calls that main.MyEventListenerB makes.
package com.visionael.api.project;

import com.visionael.api.project.dto.DetachedProject;
import com.visionael.api.project.dto.DetachedTask;
import com.visionael.api.vnd.exception.VndPersistenceException;
import com.visionael.api.vnd.query.FindResult;
import com.visionael.api.vnd.query.Query;

public interface ProjectApiRemote {
	FindResult find(Query query);

	DetachedTask createTask(DetachedProject project, String name, String taskId) throws VndPersistenceException;

	DetachedTask updateTask(DetachedTask task) throws VndPersistenceException;
}
