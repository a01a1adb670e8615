/*
 * Deploys the BPMN file named in the first argument, starts one instance of it, works through its
 * tasks as the user named in the second argument until the instance has none open, then shuts the
 * engines down.
 */
package main;

import java.io.FileInputStream;
import java.util.List;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.activiti.engine.TaskService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;

/** Runs one instance of the BPMN file given first, claiming and completing its tasks as the user given second. */
public class Main {
	public static void main(String[] args) throws Exception {
		ProcessEngine engine = ProcessEngines.getDefaultProcessEngine();
		Deployment deployment = engine.getRepositoryService().createDeployment()
				.addInputStream(args[0], new FileInputStream(args[0])).deploy();
		// The file path also serves as the resource name; singleResult expects exactly one process
		// definition in the deployment, and getId fails when there is none.
		String definitionId = engine.getRepositoryService().createProcessDefinitionQuery()
				.deploymentId(deployment.getId()).singleResult().getId();
		ProcessInstance instance = engine.getRuntimeService().startProcessInstanceById(definitionId);
		TaskService taskService = engine.getTaskService();
		// The query runs again after each completion because completing one task can open others;
		// the loop ends only when the instance has no open task.
		for (List<Task> open; !(open = taskService.createTaskQuery().processInstanceId(instance.getId()).list())
				.isEmpty();) {
			Task task = open.get(0);
			// Only unassigned tasks are claimed; a task that already has an assignee is completed
			// under that assignee.
			if (task.getAssignee() == null) {
				taskService.claim(task.getId(), args[1]);
			}
			taskService.complete(task.getId());
		}
		ProcessEngines.destroy();
	}
}
