/*
 * Runs a controller that waits an initial delay, subscribes to "cpuUsage" reports from four
 * publishers named VNF1 to VNF4, and then polls all four every cpuUsagePeriod milliseconds without
 * end. Each report's first line is a "timestamp=value" pair and any further lines are alert text,
 * which parseInfo separates. Values from complete polls are summed over averageEntries polls,
 * averaged per publisher and added to four parallel lists capped at entriesToSave, and each list
 * is rewritten in full to its own NFVn.txt file. Alert text is appended to an alert file unless it
 * equals the last message recorded.
 */
package BrimeVo;

import application.component.util.ControllerHandler;
import application.impl.Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import node.impl.Node;

import rina.irm.util.HandleEntry;
import rina.object.internal.SubscriptionEvent;

public class ControllerDis extends Application {

	/**
	 * Static, so the last recorded alert message is shared by every instance in the JVM; it starts
	 * empty.
	 */
	private static String previousAttackerMsg = "";
	
	// period in ms for the CPU usage subscriptions
	private int cpuUsagePeriod = 2000;
	// initial wait time for subscriptions
	private int timeToSleep = 20000;
	/**
	 * Maximum number of averaged lines kept in each NFVn.txt file.
	 */
	private int entriesToSave = 20;
	/**
	 * Number of complete polls whose values are summed before one average is written.
	 */
	private int averageEntries = 5;
	
	/**
	 * timeToSleep and cpuUsagePeriod are in milliseconds, since both are passed straight to
	 * Thread.sleep.
	 */
	public ControllerDis(String apName, String apInstance, 
			int timeToSleep, int cpuUsagePeriod, int entriesToSave, int averageEntries) {
		super(apName, apInstance);
		this.cpuUsagePeriod = cpuUsagePeriod;
		this.timeToSleep = timeToSleep;
		this.entriesToSave = entriesToSave;
		log.debug("app info:" + apName + "/" + apInstance);		
		this.averageEntries = averageEntries;
	}

	/**
	 * Subscribe to the four VNFs, then keep reading their reports,
	 * averaging the usage values into NFV*.txt and logging attacker info
	 */
	public void initSub() {
		// initially wait for a certain timeframe
		try {
			Thread.sleep(timeToSleep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String vnf = "VNF1";
		// The period is passed in whole seconds by integer division, so 2000 becomes 2 and any
		// value below 1000 becomes 0.
		SubscriptionEvent event = new SubscriptionEvent(
				SubscriptionEvent.EventType.SUB, cpuUsagePeriod/ 1000, "cpuUsage", vnf);

		// The returned id is the handle readSub uses on each poll to fetch this publisher's latest
		// report.
		int eventID1 = ribDaemon.createEvent(event);
		log.debug("sub to VNF1 eventID1:" + eventID1);

		/**
		 * VNF2 subscription
		 */
		String vnf2 = "VNF2";
		SubscriptionEvent event2 = new SubscriptionEvent(
				SubscriptionEvent.EventType.SUB, cpuUsagePeriod/ 1000, "cpuUsage", vnf2);
		int eventID2 = ribDaemon.createEvent(event2);
		log.debug("sub to VNF2 eventID2:" + eventID2);

		String vnf3 = "VNF3";
		SubscriptionEvent event3 = new SubscriptionEvent(
				SubscriptionEvent.EventType.SUB, cpuUsagePeriod/ 1000, "cpuUsage", vnf3);
		int eventID3 = ribDaemon.createEvent(event3);
		log.debug("sub to VNF3 eventID3:" + eventID3);

		String vnf4 = "VNF4";
		SubscriptionEvent event4 = new SubscriptionEvent(
				SubscriptionEvent.EventType.SUB, cpuUsagePeriod/ 1000, "cpuUsage", vnf4);
		int eventID4 = ribDaemon.createEvent(event4);
		log.debug("sub to VNF4 eventID4:" + eventID4);
		
		// The four lists are always added to and trimmed together, so they stay the same length
		// and the write loop can index all of them with one counter.
		LinkedList<String> nfv1 = new LinkedList<String>();		
		LinkedList<String> nfv2 = new LinkedList<String>();
		LinkedList<String> nfv3 = new LinkedList<String>();
		LinkedList<String> nfv4 = new LinkedList<String>();
		
		// count and the four sums hold only the samples gathered since the last average was
		// written.
		int count = 0;
		double val_1 = 0.0;
		double val_2 = 0.0;
		double val_3 = 0.0;
		double val_4 = 0.0;
		
		while (true) {
			System.out.println("Controller Reading Subinfo");
			try {
				Thread.sleep(cpuUsagePeriod);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The cast assumes a String payload, which is what the publishers write from
			// NfvState.getCPU; a publisher that has not reported yet yields null.
			String subInfo1 = (String) ribDaemon.readSub(eventID1);
			String subInfo2 = (String) ribDaemon.readSub(eventID2);
			String subInfo3 = (String) ribDaemon.readSub(eventID3);
			String subInfo4 = (String) ribDaemon.readSub(eventID4);

			System.out.println("VNF1 Message: " + subInfo1 + "\n");
			System.out.println("VNF2 Message: " + subInfo2 + "\n");
			System.out.println("VNF3 Message: " + subInfo3 + "\n");
			System.out.println("VNF4 Message: " + subInfo4 + "\n");
			
			
			// A poll is used only when all four publishers have reported; otherwise it is skipped
			// entirely and count does not change.
			if(subInfo1 != null && subInfo2 != null && subInfo3 != null && subInfo4 != null) {
				/**
				 * parse subInfo1
				 */
				String[] info1 = parseInfo(subInfo1);
				String cpuV1 = info1[0];
				String attackerInfo1 = info1[1];
				if(attackerInfo1 != "") {
					processAttackerInfo(attackerInfo1);
				}
				

				String[] info2 = parseInfo(subInfo2);
				String cpuV2 = info2[0];
				String attackerInfo2 = info2[1];
				if(attackerInfo2 != "") {
					processAttackerInfo(attackerInfo2);
				}
				
				String[] info3 = parseInfo(subInfo3);
				String cpuV3 = info3[0];
				String attackerInfo3 = info3[1];
				if(attackerInfo3 != "") {
					processAttackerInfo(attackerInfo3);
				}
				
				/**
				 * vnf4
				 */
				String[] info4 = parseInfo(subInfo4);
				String cpuV4 = info4[0];
				String attackerInfo4 = info4[1];
				if(attackerInfo4 != "") {
					processAttackerInfo(attackerInfo4);
				}
				
				try {
				if(cpuV1 != null && cpuV2 != null && cpuV3 != null && cpuV4 != null) {
					// On the poll where count has reached averageEntries, that poll's values are
					// not summed and only its timestamps are used. With averageEntries 5, polls
					// one to five add their values, and poll six writes the five-sample averages
					// and resets, so one line is written per six complete polls.
					if(count >= averageEntries) {
						// The timestamp is the part before "=", so each saved line keeps the
						// "timestamp=value" shape.
						String t1 = cpuV1.split("=")[0];
						String t2 = cpuV2.split("=")[0];
						String t3 = cpuV3.split("=")[0];
						String t4 = cpuV4.split("=")[0];
						
						// With an averageEntries of 0 the first pass divides 0.0 by a count of 0,
						// which gives NaN rather than throwing.
						Double r1 = val_1/count;
						Double r2 = val_2/count;
						Double r3 = val_3/count;
						Double r4 = val_4/count;
						
						nfv1.add(t1 + "=" + String.valueOf(r1));
						nfv2.add(t2 + "=" + String.valueOf(r2));
						nfv3.add(t3 + "=" + String.valueOf(r3));
						nfv4.add(t4 + "=" + String.valueOf(r4));
						
						count = 0;
						val_1 = 0.0;
						val_2 = 0.0;
						val_3 = 0.0;
						val_4 = 0.0;
						
						// Since exactly one entry is added per pass, removing one from each list
						// keeps every list at no more than entriesToSave entries.
						if(nfv1.size() > entriesToSave) {
							nfv1.removeFirst();
							nfv2.removeFirst();
							nfv3.removeFirst();
							nfv4.removeFirst();
						}
						
						String dataNfv1 = "";
						String dataNfv2 = "";
						String dataNfv3 = "";
						String dataNfv4 = "";
						
						for(int i = 0; i < nfv1.size(); i++) {
							
							// The first entry starts each string and later ones are joined with a
							// newline, so the files carry no leading or trailing newline.
							if(dataNfv1.equals("") && dataNfv2.equals("") && dataNfv3.equals("") 
									&& dataNfv4.equals("")) {
								dataNfv1 = nfv1.get(i);
								dataNfv2 = nfv2.get(i);
								dataNfv3 = nfv3.get(i);
								dataNfv4 = nfv4.get(i);
							} else {
								dataNfv1 = dataNfv1 + '\n' + nfv1.get(i);
								dataNfv2 = dataNfv2 + '\n' + nfv2.get(i);
								dataNfv3 = dataNfv3 + '\n' + nfv3.get(i);
								dataNfv4 = dataNfv4 + '\n' + nfv4.get(i);
							}
						}
						
						File file1 = new File("NFV1.txt");
						File file2 = new File("NFV2.txt");
						File file3 = new File("NFV3.txt");
						File file4 = new File("NFV4.txt");
						
						// FileWriter without the append flag truncates, so each file holds only
						// the current window; the paths are relative to the working directory.
						BufferedWriter out1 = new BufferedWriter(new FileWriter(file1));
						BufferedWriter out2 = new BufferedWriter(new FileWriter(file2));
						BufferedWriter out3 = new BufferedWriter(new FileWriter(file3));
						BufferedWriter out4 = new BufferedWriter(new FileWriter(file4));
						
						out1.write(dataNfv1);
						out2.write(dataNfv2);
						out3.write(dataNfv3);
						out4.write(dataNfv4);
						
						out1.close();
						out2.close();
						out3.close();
						out4.close();
						
					} else {
						// The value after "=" is added to the running sum; a value that does not
						// parse throws NumberFormatException, which the catch below prints before
						// the loop moves on.
						count++;
						val_1 = val_1 + Double.parseDouble(cpuV1.split("=")[1]);
						val_2 = val_2 + Double.parseDouble(cpuV2.split("=")[1]);
						val_3 = val_3 + Double.parseDouble(cpuV3.split("=")[1]);
						val_4 = val_4 + Double.parseDouble(cpuV4.split("=")[1]);
					}
					
				}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}

	/**
	 * parse information received from the network function
	 */
	private String[] parseInfo(String info) {
		// Splits on newlines: the first token is the usage pair, and every later token is joined
		// with a leading newline, so "t=3.0\nA\nB" gives {"t=3.0", "\nA\nB"} and a single-line
		// report gives an empty second element. StringTokenizer drops empty tokens, so blank lines
		// vanish, and input with no token makes nextToken throw NoSuchElementException.
		String[] re = new String[2];
		StringTokenizer st = new StringTokenizer(info, "\n");
		String cpuInfo = st.nextToken();
		String attackerInfo = "";
		while(st.hasMoreTokens()) {
			attackerInfo = attackerInfo + "\n" + st.nextToken();
		}
		re[0] = cpuInfo;
		re[1] = attackerInfo;
		return re;
	}
	
	LinkedList<String> attackerList = new LinkedList<String>();
	
	/**
	 * Process attacker information received from the VNF
	 * Append it to the alert file unless it repeats the previous message
	 */
	private void processAttackerInfo(String attackerInfo) {
		try {
			// Only consecutive repeats are dropped; a message that returns after a different one
			// is written again.
			if(previousAttackerMsg.equals(attackerInfo)) {
				return;
			}
			previousAttackerMsg = attackerInfo;
			File file = new File("/tmp/snortalert");
			// The file is opened in append mode and closed after every message, so earlier entries
			// are kept.
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(attackerInfo + "\n");
			out.close();
			
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * args[0] is handed to Node; the cast fails with ClassCastException unless that node's
	 * application is a ControllerDis, and initSub never returns.
	 */
	public static void main(String[] args) {
		String file = args[0];
		Node control =new Node(file);
		((ControllerDis)control.getApp()).initSub();
        
	}

	/**
	 * A new ControllerHandler is built for each handle with its id and the IPC manager; the object
	 * is not stored here.
	 */
	@Override
	public void attachHandler(int handleID, HandleEntry he) {
		new ControllerHandler(handleID, ipcManager);
		
	}
}
