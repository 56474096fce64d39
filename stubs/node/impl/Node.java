// Stand-in for the RINA framework (see README): one node a process. It loads a properties file
// (node.port, app.class, app.args and a "name = host:port" line for each application it
// reaches), creates the application and hands it every flow accepted on node.port.
package node.impl;

import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import application.impl.Application;
import rina.irm.IPCManager;
import rina.irm.util.HandleEntry;

public class Node {

	private Application app;

	public Node(String configFile) {
		try (FileReader in = new FileReader(configFile)) {
			Properties config = new Properties();
			config.load(in);
			String[] args = config.getProperty("app.args").split(",");
			for (Constructor<?> c : Class.forName(config.getProperty("app.class")).getConstructors()) {
				if (c.getParameterCount() == args.length) {
					Object[] values = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						String arg = args[i].trim();
						values[i] = c.getParameterTypes()[i] == int.class ? Integer.valueOf(arg) : arg;
					}
					app = (Application) c.newInstance(values);
				}
			}
			IPCManager ipcManager = app.getIPCManager();
			ipcManager.setDirectory(config);
			ServerSocket server = new ServerSocket(Integer.parseInt(config.getProperty("node.port").trim()),
					50, InetAddress.getLoopbackAddress());
			new Thread(() -> {
				while (true) {
					try {
						HandleEntry he = new HandleEntry(server.accept());
						app.attachHandler(ipcManager.addFlow(he), he);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			throw new IllegalStateException("cannot start node from " + configFile, e);
		}
	}

	public Application getApp() {
		return app;
	}
}
