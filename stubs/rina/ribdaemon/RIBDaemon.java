// Stand-in for the RINA framework (see README): the RIB of one application, its PUB events and
// its SUB events, each SUB fed over a flow to the publisher.
package rina.ribdaemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rina.irm.IPCManager;
import rina.irm.util.HandleEntry;
import rina.object.internal.SubscriptionEvent;

public class RIBDaemon {

	private final IPCManager ipcManager;
	private final AtomicInteger lastEventID = new AtomicInteger();
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private final Map<String, SubscriptionEvent> pubEvents = new ConcurrentHashMap<String, SubscriptionEvent>();
	private final Map<Integer, Object> subValues = new ConcurrentHashMap<Integer, Object>();

	public RIBDaemon(IPCManager ipcManager) {
		this.ipcManager = ipcManager;
	}

	/**
	 * record a PUB event, or start feeding a SUB event in the background; return the event ID
	 */
	public int createEvent(SubscriptionEvent event) {
		int eventID = lastEventID.incrementAndGet();
		if (event.getEventType() == SubscriptionEvent.EventType.PUB) {
			pubEvents.put(event.getAttribute(), event);
		} else {
			new Thread(() -> subscribe(eventID, event)).start();
		}
		return eventID;
	}

	private void subscribe(int eventID, SubscriptionEvent event) {
		while (true) {
			HandleEntry flow = null;
			try {
				flow = ipcManager.allocateFlow(event.getPublisherName());
				flow.send(event.getAttribute());
				while (true) {
					subValues.put(eventID, flow.receive());
				}
			} catch (Exception e) {
				// publisher not reachable yet, or gone: try again next period
				if (flow != null) {
					flow.close();
				}
				sleepSeconds(event.getPeriod());
			}
		}
	}

	/**
	 * the latest value received for a SUB event, null before the first
	 */
	public Object readSub(int eventID) {
		return subValues.get(eventID);
	}

	public void write(String attribute, Object value) {
		attributes.put(attribute, value);
	}

	/**
	 * send the attribute's value on the flow every period of its PUB event, until the flow fails
	 */
	public void publish(String attribute, HandleEntry flow) throws Exception {
		int period = pubEvents.get(attribute).getPeriod();
		while (true) {
			Object value = attributes.get(attribute);
			if (value != null) {
				flow.send(value.toString());
			}
			sleepSeconds(period);
		}
	}

	private static void sleepSeconds(int seconds) {
		try {
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
