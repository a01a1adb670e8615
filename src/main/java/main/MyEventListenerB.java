/*
 * Mirrors the lifecycle of Activiti user tasks into tasks held by a remote project API reached
 * through GuestApiFactory on localhost port 3700. onEvent first filters events with
 * isRequireHandling and then picks one branch by event type. On assignment, if no DetachedTask has
 * the Activiti task id as its taskId, it creates one and attaches a web link to the Activiti task.
 * On assignment and on update, it copies assignee, description, times and status across. On
 * completion it marks the matching task FINISHED. Any failure is printed and swallowed, so the
 * engine is never interrupted.
 */
package main;

import com.visionael.api.GuestApiFactory;
import com.visionael.api.project.ProjectApiRemote;
import com.visionael.api.project.dto.DetachedProject;
import com.visionael.api.project.dto.DetachedTask;
import com.visionael.api.project.dto.TaskStatus;
import com.visionael.api.vnd.exception.VndPersistenceException;
import com.visionael.api.vnd.query.FindResult;
import com.visionael.api.vnd.query.Query;

import java.util.Date;

import javax.naming.ConfigurationException;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.impl.persistence.entity.TaskEntity;

/**
 * Holds no fields; every remote call builds its own GuestApiFactory, so nothing is shared between
 * events or between the helper methods.
 */
public class MyEventListenerB implements ActivitiEventListener {
	@Override
	public void onEvent(ActivitiEvent event) {
		/** Handle only events that this listener is interested in */
		if (!isRequireHandling(event)) {
			return;
		}
		try {
			// handle event!
			if (isTaskCreated(event)) {
				System.out.println("Task created---problem every thing is null");
			} else if (isTaskAssigned(event)) {
				// The casts depend on isRequireHandling having already confirmed an
				// ActivitiEntityEvent that carries a TaskEntity.
				TaskEntity actTask = (TaskEntity) ((ActivitiEntityEvent) event).getEntity();
				System.out.println(actTask.getName());
				// Create must run first, because the attachment and update steps look up the NRM
				// task by taskId and do nothing if it is absent. Only the first assignment creates it.
				if (new GuestApiFactory("localhost", 3700).getProjectApi()
						.find(Query.find(DetachedTask.class).matching("taskId", actTask.getId())).getFirst() == null) {
					createNrmTask(actTask);
					createWebLinkAttacementOnActivitiTask(actTask);
				}
				updateNrmTask(actTask);
			} else if (isTaskUpdated(event)) {
				System.out.println("Task updated");
				TaskEntity actTask = (TaskEntity) ((ActivitiEntityEvent) event).getEntity();
				System.out.println(actTask.getName());
				updateNrmTask(actTask);
			} else if (isTaskcompleted(event)) {
				System.out.println("Task completed");
				TaskEntity actTask = (TaskEntity) ((ActivitiEntityEvent) event).getEntity();
				System.out.println(actTask.getName());
				completedNrmTask(actTask);
			}

		} catch (Exception e) {
			// Exceptions from the remote API or the task service end the handling at the failing
			// step, and the engine sees a normal return.
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only task entity events of six types and logs the type, entity class, name,
	 * definition id, instance id and task id of each one. Every other event returns false with no
	 * output.
	 */
	private boolean isRequireHandling(ActivitiEvent event) {
		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent activitiEvent = (ActivitiEntityEvent) event;
			if (activitiEvent.getEntity() instanceof TaskEntity) {
				if (event.getType().equals(ActivitiEventType.ENTITY_CREATED)
						|| event.getType().equals(ActivitiEventType.ENTITY_UPDATED)
						|| event.getType().equals(ActivitiEventType.TASK_ASSIGNED)
						|| event.getType().equals(ActivitiEventType.TASK_COMPLETED)
						|| event.getType().equals(ActivitiEventType.ENTITY_INITIALIZED)
						|| event.getType().equals(ActivitiEventType.ENTITY_ACTIVATED)) {
					TaskEntity actTask = (TaskEntity) activitiEvent.getEntity();
					System.out.println(event.getType());
					System.out.println("\t" + actTask.getClass().getSimpleName());
					System.out.println("\t" + actTask.getName());
					System.out.println("\t" + actTask.getProcessDefinitionId());
					System.out.println("\tinstanceIs =" + actTask.getProcessInstanceId());
					System.out.println("\tinstanceIs =" + actTask.getId());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the remote task by the Activiti task id and does nothing if it is absent. Otherwise it
	 * copies assignee, description and create time, and sets the finish time to the current clock
	 * rather than the due date.
	 */
	private void completedNrmTask(TaskEntity actTask) throws ConfigurationException, VndPersistenceException {
		GuestApiFactory apiFactory = new GuestApiFactory("localhost", 3700);
		ProjectApiRemote projectApi = apiFactory.getProjectApi();

		Query q = Query.find(DetachedTask.class).matching("taskId", actTask.getId());
		FindResult result = projectApi.find(q);
		DetachedTask nrmTask = (DetachedTask) result.getFirst();

		if (nrmTask == null) {
			return;
		}
		nrmTask.setAssignedTo(actTask.getAssignee());
		nrmTask.setDescription(actTask.getDescription());
		nrmTask.setStartedAt(actTask.getCreateTime());
		nrmTask.setFinishedAt(new Date());
		nrmTask.setStatus(TaskStatus.FINISHED);
		projectApi.updateTask(nrmTask);

	}

	private boolean isTaskcompleted(ActivitiEvent event) {
		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent activitiEvent = (ActivitiEntityEvent) event;
			if (activitiEvent.getEntity() instanceof TaskEntity) {
				if (event.getType().equals(ActivitiEventType.TASK_COMPLETED)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same lookup and the same silent return as completion. The finish time comes from
	 * the Activiti due date. Status follows suspension: a suspended task becomes PENDING and any
	 * other becomes STARTED.
	 */
	private void updateNrmTask(TaskEntity actTask) throws ConfigurationException, VndPersistenceException {
		GuestApiFactory apiFactory = new GuestApiFactory("localhost", 3700);
		ProjectApiRemote projectApi = apiFactory.getProjectApi();

		Query q = Query.find(DetachedTask.class).matching("taskId", actTask.getId());
		FindResult result = projectApi.find(q);
		DetachedTask nrmTask = (DetachedTask) result.getFirst();

		if (nrmTask == null)
			return;
		nrmTask.setAssignedTo(actTask.getAssignee());
		nrmTask.setDescription(actTask.getDescription());
		nrmTask.setStartedAt(actTask.getCreateTime());
		nrmTask.setFinishedAt(actTask.getDueDate());
		if (actTask.isSuspended()) {
			nrmTask.setStatus(TaskStatus.PENDING);
		} else {
			nrmTask.setStatus(TaskStatus.STARTED);
		}
		projectApi.updateTask(nrmTask);

	}

	private boolean isTaskAssigned(ActivitiEvent event) {
		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent activitiEvent = (ActivitiEntityEvent) event;
			if (activitiEvent.getEntity() instanceof TaskEntity) {
				if (event.getType().equals(ActivitiEventType.TASK_ASSIGNED)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isTaskUpdated(ActivitiEvent event) {

		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent activitiEvent = (ActivitiEntityEvent) event;
			if (activitiEvent.getEntity() instanceof TaskEntity) {
				if (event.getType().equals(ActivitiEventType.ENTITY_UPDATED)
						|| event.getType().equals(ActivitiEventType.TASK_ASSIGNED)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a web link attachment to the Activiti task if a matching NRM task exists.
	 * 
	 * @param actTask
	 * @throws ConfigurationException
	 */
	private void createWebLinkAttacementOnActivitiTask(TaskEntity actTask) throws ConfigurationException {

		GuestApiFactory apiFactory = new GuestApiFactory("localhost", 3700);
		ProjectApiRemote projectApi = apiFactory.getProjectApi();

		// Re-queries instead of taking the task returned by createNrmTask, so the attachment is
		// skipped if creation left no task with this taskId.
		Query q = Query.find(DetachedTask.class).matching("taskId", actTask.getId());
		FindResult result = projectApi.find(q);
		DetachedTask nrmTask = (DetachedTask) result.getFirst();

		if (nrmTask == null)
			return;
		String attachmentType = "test";
		String taskId = actTask.getId();
		String processInstanceId = actTask.getProcessInstanceId();
		String attachmentName = "NRM10 task";
		String attachmentDescription = "nrm10 task description";
		String url = "http://localhost:8080/nrm/";
		// The attachment goes through the default process engine's TaskService and ties the
		// Activiti task and its process instance to the fixed URL, using a fixed type, name and
		// description.
		ProcessEngine processEngine = ProcessEngines.getDefaultProcessEngine();
		processEngine.getTaskService().createAttachment(attachmentType, taskId, processInstanceId, attachmentName,
				attachmentDescription, url);

	}

	/**
	 * 
	 * @param actTask
	 * @throws VndPersistenceException
	 * @throws ConfigurationException
	 */
	private DetachedTask createNrmTask(TaskEntity actTask)
			throws VndPersistenceException, ConfigurationException {

		GuestApiFactory apiFactory = new GuestApiFactory("localhost", 3700);
		ProjectApiRemote projectApi = apiFactory.getProjectApi();

		// New tasks are filed under the first project whose name matches activiti_tasks.
		// createTask receives the Activiti task name and id, and that id is the taskId every later
		// lookup matches on.
		Query q = Query.find(DetachedProject.class).matching("name", "activiti_tasks");
		FindResult result = projectApi.find(q);
		DetachedProject project = (DetachedProject) result.getFirst();
		DetachedTask nrmTask = projectApi.createTask(project, actTask.getName(), actTask.getId());
		// createTask takes only project, name and id, so the description is set afterwards and
		// saved with a second updateTask call.
		nrmTask.setDescription(actTask.getDescription());
		projectApi.updateTask(nrmTask);
		return nrmTask;
	}

	/**
	 * ENTITY_CREATED on a task only reaches the logging branch in onEvent. The remote task is not
	 * made until the first assignment.
	 */
	private boolean isTaskCreated(ActivitiEvent event) {

		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent activitiEvent = (ActivitiEntityEvent) event;
			if (activitiEvent.getEntity() instanceof TaskEntity) {
				if (event.getType().equals(ActivitiEventType.ENTITY_CREATED)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isFailOnException() {
		// Exceptions from onEvent do not fail the engine operation
		return false;
	}

}
