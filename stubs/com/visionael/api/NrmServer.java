// Stand-in for the NRM server, started as NrmServer PORT PROJECT...: holds projects and tasks in memory, answers the
// calls that GuestApiFactory sends, one a connection, and prints each task it creates or updates.
package com.visionael.api;

import com.visionael.api.project.ProjectApiRemote;
import com.visionael.api.project.dto.DetachedProject;
import com.visionael.api.project.dto.DetachedTask;
import com.visionael.api.vnd.exception.VndPersistenceException;
import com.visionael.api.vnd.query.FindResult;
import com.visionael.api.vnd.query.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NrmServer implements ProjectApiRemote {
	private final List<DetachedProject> projects = new ArrayList<>();
	private final Map<Long, DetachedTask> tasks = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		NrmServer server = new NrmServer();
		for (int i = 1; i < args.length; i++) {
			server.projects.add(new DetachedProject(args[i]));
		}
		try (ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("NRM stand-in listening on port " + args[0]);
			while (true) {
				try (Socket socket = serverSocket.accept();
						ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
					Object[] call = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
					Object result;
					try {
						result = ProjectApiRemote.class.getMethod((String) call[0], (Class<?>[]) call[1])
								.invoke(server, (Object[]) call[2]);
					} catch (InvocationTargetException e) {
						result = e.getCause();
					}
					out.writeObject(result);
				} catch (IOException e) {
					// a client that only checked the connection
				}
			}
		}
	}

	@Override
	public FindResult find(Query query) {
		List<Object> found = new ArrayList<>(projects);
		found.addAll(tasks.values());
		found.removeIf(record -> !query.matches(record));
		return new FindResult(found);
	}

	@Override
	public DetachedTask createTask(DetachedProject project, String name, String taskId)
			throws VndPersistenceException {
		if (project == null) {
			throw new VndPersistenceException("A task needs a project");
		}
		DetachedTask task = new DetachedTask(tasks.size() + 1, project, name, taskId);
		tasks.put(task.getId(), task);
		System.out.println("created " + task);
		return task;
	}

	@Override
	public DetachedTask updateTask(DetachedTask task) throws VndPersistenceException {
		if (!tasks.containsKey(task.getId())) {
			throw new VndPersistenceException("No task " + task.getId());
		}
		tasks.put(task.getId(), task);
		System.out.println("updated " + task);
		return task;
	}
}
