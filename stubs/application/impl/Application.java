// Stand-in for the RINA framework (see README): an application on a node, with its RIB daemon,
// its IPC manager and its log.
package application.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rina.irm.IPCManager;
import rina.irm.util.HandleEntry;
import rina.ribdaemon.RIBDaemon;

public class Application {

	protected IPCManager ipcManager = new IPCManager();
	protected RIBDaemon ribDaemon = new RIBDaemon(ipcManager);
	protected Logger log;

	public Application(String apName, String apInstance) {
		log = LoggerFactory.getLogger(apName + "/" + apInstance);
	}

	public IPCManager getIPCManager() {
		return ipcManager;
	}

	/**
	 * Called by the node for every incoming flow: the first message names the attribute the
	 * subscriber wants, which is then published on the flow.
	 */
	public void attachHandler(int handleID, HandleEntry he) {
		new Thread(() -> {
			try {
				ribDaemon.publish(he.receive(), he);
			} catch (Exception e) {
				log.debug("flow " + handleID + " closed: " + e);
				he.close();
			}
		}).start();
	}
}
