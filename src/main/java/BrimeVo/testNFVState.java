/*
 * Standalone check that prints one NfvState report, splits it with a whitespace-based parser, and
 * then passes two sample "key=value" strings to a routine that appends new values to a text file.
 */
package BrimeVo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class testNFVState {

	public static void main(String[] args) {
		NfvState test = new NfvState("");
		String info = test.getCPU();
		System.out.println(info);
		String[] re = parseInfo(info);
		System.out.println("cpu:" + re[0]);
		System.out.println("attacker:" + re[1]);
		
		String a1 = "attacker=10.0.0.1";
		String a2 = "attacker=10.0.0.2";
		processAttackerInfo(a1);
		
		processAttackerInfo(a2);
	}

	public static String[] parseInfo(String info) {
		String[] re = new String[2];
		// The default delimiters are whitespace, so only the first two tokens are kept; a report
		// with no alert text has one token, and the second nextToken throws
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(info);
		String cpuInfo = st.nextToken();
		String attackerInfo = st.nextToken();
		re[0] = cpuInfo;
		re[1] = attackerInfo;
		return re;
	}

	public static LinkedList<String> attackerList = new LinkedList<String>();
	/**
	 * Appends the part after the first "=" to a file in the working directory, skipping input
	 * containing "null" and values already seen in this run; the file is opened and closed even
	 * when nothing is written.
	 */
	private static void processAttackerInfo(String attackerInfo) {
		try {
			File file = new File("attacker.txt");
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			
			String attacker = null;
			if (!attackerInfo.contains("null")) {
				attacker = attackerInfo.split("=")[1];
				if (!attackerList.contains(attacker)) {
					attackerList.add(attacker);
					System.out.println("New Attacker found, ip: " + attacker);
					out.write(attacker+"\n");
				}
			}
			out.close();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
}
