// Stand-in for the RINA framework (see README): the flows of one node, by handle ID, and the
// directory ("VNF1 = localhost:7001") it allocates new flows by.
package rina.irm;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rina.irm.util.HandleEntry;

public class IPCManager {

	private final Map<Integer, HandleEntry> flows = new ConcurrentHashMap<Integer, HandleEntry>();
	private final AtomicInteger lastHandleID = new AtomicInteger();
	private Properties directory = new Properties();

	public void setDirectory(Properties directory) {
		this.directory = directory;
	}

	/**
	 * keep an incoming flow and return its new handle ID
	 */
	public int addFlow(HandleEntry he) {
		int handleID = lastHandleID.incrementAndGet();
		flows.put(handleID, he);
		return handleID;
	}

	public HandleEntry getHandleEntry(int handleID) {
		return flows.get(handleID);
	}

	/**
	 * open a flow to the application that the directory names
	 */
	public HandleEntry allocateFlow(String apName) throws IOException {
		String[] address = directory.getProperty(apName).trim().split(":");
		return new HandleEntry(new Socket(address[0], Integer.parseInt(address[1])));
	}
}
