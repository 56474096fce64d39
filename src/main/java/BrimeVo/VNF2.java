/*
 * Publishes this node's usage report: the constructor registers a PUB event for "cpuUsage", and
 * updateCpuUsage then writes a fresh NfvState report to that object every cpuUsagePeriod
 * milliseconds, without end, for subscribers to read.
 */
package BrimeVo;

import application.impl.Application;

import node.impl.Node;

import rina.object.internal.SubscriptionEvent;

public class VNF2 extends Application {

	private String vnf = null;
	private String vnfInstance = null;
	
	private int time = -1;
	private int cpuUsagePeriod = 2000;
	
	public VNF2(String apName, String apInstance, String vnf, String vnfInstance,
			int time, int cpuUsagePeriod) {
		super(apName, apInstance);
		this.vnf = vnf;
		this.vnfInstance = vnfInstance;
		this.time = time;
		this.cpuUsagePeriod = cpuUsagePeriod;
		// Runs after the fields are set, so the event uses the configured period rather than the
		// default.
		initPub();
	}

	/**
	 * pub cpu usage
	 */
	private void initPub() {
		
		// create a subscription event
		SubscriptionEvent event = new SubscriptionEvent(
				SubscriptionEvent.EventType.PUB, cpuUsagePeriod / 1000,
				"cpuUsage");
		// create subscription event on RIB
		ribDaemon.createEvent(event);
	}

	/**
	 * write the NfvState report into cpuUsage every period
	 */
	public void updateCpuUsage() {
		// The vnf name only affects the cgroup path used by the remote metric type.
		NfvState nfvState = new NfvState(vnf);
		while (true) {
			ribDaemon.write("cpuUsage", nfvState.getCPU());
			try {
				Thread.sleep(cpuUsagePeriod);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The cast requires the node's application to be a VNF2, and the loop never returns.
	 */
	public static void main(String[] args) {
		String file = args[0];
        Node node = new Node(file);
        ((VNF2) node.getApp()).updateCpuUsage();
        
	}
}
