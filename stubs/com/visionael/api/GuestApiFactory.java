// Stand-in for the NRM server's client factory: each project API call goes over its own socket to an NrmServer.
package com.visionael.api;

import com.visionael.api.project.ProjectApiRemote;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;

import javax.naming.ConfigurationException;

public class GuestApiFactory {
	private final String host;
	private final int port;

	public GuestApiFactory(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public ProjectApiRemote getProjectApi() throws ConfigurationException {
		try {
			new Socket(host, port).close();
		} catch (IOException e) {
			ConfigurationException failure = new ConfigurationException("No NRM server at " + host + ":" + port);
			failure.setRootCause(e);
			throw failure;
		}
		return (ProjectApiRemote) Proxy.newProxyInstance(ProjectApiRemote.class.getClassLoader(),
				new Class<?>[] { ProjectApiRemote.class }, (proxy, method, args) -> {
					try (Socket socket = new Socket(host, port);
							ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
						out.writeObject(new Object[] { method.getName(), method.getParameterTypes(), args });
						out.flush();
						Object result = new ObjectInputStream(socket.getInputStream()).readObject();
						if (result instanceof Throwable) {
							throw (Throwable) result;
						}
						return result;
					}
				});
	}
}
