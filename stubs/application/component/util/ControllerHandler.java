// Stand-in for the RINA framework (see README): logs each message read on one flow of the
// controller, until the flow closes.
package application.component.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rina.irm.IPCManager;
import rina.irm.util.HandleEntry;

public class ControllerHandler {

	private final Logger log = LoggerFactory.getLogger(ControllerHandler.class);

	public ControllerHandler(int handleID, IPCManager ipcManager) {
		HandleEntry he = ipcManager.getHandleEntry(handleID);
		new Thread(() -> {
			try {
				while (true) {
					log.debug("handle " + handleID + " message: " + he.receive());
				}
			} catch (IOException e) {
				log.debug("handle " + handleID + " closed");
				he.close();
			}
		}).start();
	}
}
