package BrimeVo;

import application.impl.Application;

import node.impl.Node;

import rina.object.internal.SubscriptionEvent;

/**
 * Publishes a cpuUsage event once, from the constructor.
 */
public class VNF2 extends Application {

	private String vnf = null;
	private String vnfInstance = null;
	
	private int time = -1;
	private int cupUsagePeriod = 2000;
	
	public VNF2(String apName, String apInstance, String vnf, String vnfInstance,
			int time, int cupUsagePeriod) {
		super(apName, apInstance);
		this.vnf = vnf;
		this.vnfInstance = vnfInstance;
		this.time = time;
		this.cupUsagePeriod = cupUsagePeriod;
		// Relies on ribDaemon being usable as soon as super returns.
		initPub();
	}

	/**
	 * pub cpu usage
	 */
	private void initPub() {
		
		// create a subscription event
		SubscriptionEvent event = new SubscriptionEvent(
				SubscriptionEvent.EventType.PUB, cupUsagePeriod / 1000,
				"cpuUsage");
		// create subscription event on RIB
		ribDaemon.createEvent(event);
	}

	public static void main(String[] args) {
		String file = args[0];
        new Node(file);
        
	}
}
