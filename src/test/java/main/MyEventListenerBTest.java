/*
 * Checks how Activiti task events on the example report process show up as NRM tasks, against an
 * NrmServer run in a child JVM on port 3700 with the single project activiti_tasks. The engine and
 * the report deployment are static, so every test shares them and process instances pile up across
 * tests. Each test gets a fresh server, so NRM records start empty. Tests start a report instance
 * through startReport and mostly read the NRM record back with nrmTask, keyed by the Activiti task
 * id.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.visionael.api.GuestApiFactory;
import com.visionael.api.NrmServer;
import com.visionael.api.project.dto.DetachedTask;
import com.visionael.api.project.dto.TaskStatus;
import com.visionael.api.vnd.query.Query;

import java.io.FileInputStream;

import javax.naming.ConfigurationException;

import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngines;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Attachment;
import org.activiti.engine.task.Task;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MyEventListenerBTest {
	/**
	 * Static, so one default engine serves all tests, and the deployment made in deployExample is
	 * made only once.
	 */
	private static ProcessEngine engine = ProcessEngines.getDefaultProcessEngine();
	private static TaskService taskService = engine.getTaskService();
	private Process server;

	@BeforeClass
	public static void deployExample() throws Exception {
		engine.getRepositoryService().createDeployment()
				.addInputStream("report.bpmn20.xml", new FileInputStream("example/report.bpmn20.xml")).deploy();
	}

	@Before
	public void startNrmServer() throws Exception {
		// Runs the server in its own JVM with this class path, so destroying the process really
		// frees the port.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), NrmServer.class.getName(), "3700", "activiti_tasks")
				.inheritIO().start();
		// Blocks until the server answers; the record for the dummy id is ignored.
		nrmTask("none");
	}

	@After
	public void stopNrmServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/**
	 * Finds the NRM task whose taskId equals the Activiti task id, or null if there is none; while
	 * no server answers, getProjectApi throws ConfigurationException and this waits 100 ms and
	 * tries again, with no retry limit.
	 */
	private static DetachedTask nrmTask(String taskId) throws Exception {
		try {
			return (DetachedTask) new GuestApiFactory("localhost", 3700).getProjectApi()
					.find(Query.find(DetachedTask.class).matching("taskId", taskId)).getFirst();
		} catch (ConfigurationException e) {
			Thread.sleep(100);
			return nrmTask(taskId);
		}
	}

	private Task startReport() {
		String id = engine.getRuntimeService().startProcessInstanceByKey("report").getId();
		// singleResult assumes the new instance opens exactly one task at its start.
		return taskService.createTaskQuery().processInstanceId(id).singleResult();
	}

	@Test
	public void assignedTaskIsCreatedInNrmWithAttachment() throws Exception {
		Task task = startReport();
		DetachedTask nrm = nrmTask(task.getId());
		assertEquals("activiti_tasks", nrm.getProject().getName());
		assertEquals("Write report", nrm.getName());
		assertEquals("kermit", nrm.getAssignedTo());
		assertEquals("Write the monthly network report", nrm.getDescription());
		assertEquals(TaskStatus.STARTED, nrm.getStatus());
		Attachment attachment = taskService.getTaskAttachments(task.getId()).get(0);
		assertEquals("NRM10 task", attachment.getName());
		assertEquals("http://localhost:8080/nrm/", attachment.getUrl());

		// Reassigning must change the existing record: the server numbers tasks from 1 in order of
		// creation, so a record with id 2 would be a second copy, and no second attachment may
		// appear.
		taskService.setAssignee(task.getId(), "gonzo");
		assertEquals("gonzo", nrmTask(task.getId()).getAssignedTo());
		assertNull(new GuestApiFactory("localhost", 3700).getProjectApi()
				.find(Query.find(DetachedTask.class).matching("id", 2L)).getFirst());
		assertEquals(1, taskService.getTaskAttachments(task.getId()).size());
	}

	@Test
	public void savedTaskIsUpdatedAndSuspendedOneIsPending() throws Exception {
		Task task = startReport();
		task.setDescription("Write it again");
		taskService.saveTask(task);
		assertEquals("Write it again", nrmTask(task.getId()).getDescription());

		engine.getRuntimeService().suspendProcessInstanceById(task.getProcessInstanceId());
		// The task is read again after suspension, so the saved copy carries the suspended state
		// rather than the one from startReport.
		taskService.saveTask(taskService.createTaskQuery().taskId(task.getId()).singleResult());
		assertEquals(TaskStatus.PENDING, nrmTask(task.getId()).getStatus());
	}

	@Test
	public void completedTaskIsFinishedAndCreatedOneOnlyLoggedUntilClaimed() throws Exception {
		Task task = startReport();
		taskService.complete(task.getId());
		assertEquals(TaskStatus.FINISHED, nrmTask(task.getId()).getStatus());

		// Completing the first task leaves one new open task in the instance, which must stay out
		// of NRM until it is claimed.
		Task review = taskService.createTaskQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
		assertNull(nrmTask(review.getId()));
		taskService.claim(review.getId(), "gonzo");
		assertEquals("gonzo", nrmTask(review.getId()).getAssignedTo());
	}

	@Test
	public void engineGoesOnWithoutNrmServer() throws Exception {
		// Leaves nothing listening on port 3700; the test passes as long as complete does not
		// throw. The @After method then runs on a process that has already ended.
		stopNrmServer();
		taskService.complete(startReport().getId());
	}
}
