/*
 * Builds the report a publisher sends: a "timestamp=metric" line followed by any alert-log text
 * added since the previous call. updateCPU picks the metric source by type: a remote cgroup
 * counter sampled twice one second apart, a process-list CPU sum averaged over five runs, or, by
 * default, a field from the last line of a stats file. The amount of alert log already reported is
 * tracked in a static field, so all instances in one JVM share that progress.
 */
package BrimeVo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class NfvState {
	private double cpuUsage = 0;

	/**
	 * Static, holding the full alert-log text as of the last change, so every instance compares
	 * against the same history.
	 */
	private static String previousFile = "";
	private static String previousStats = "";
	
	private String alertFile = "/var/log/snort/alert";
	
	// other supported types: "cpu", "mininet"
	String type = "snortloss";
	
	String vnf = "";
	/**
	 * The cgroup rate is divided by this figure and multiplied by 100 to give a percentage.
	 */
	double cpuQuota = 30.0;
	
	/**
	 * The metric is computed at construction, so with the default type creating an instance
	 * already reads the stats file.
	 */
	public NfvState(String vnf) {
		this.vnf = vnf;
		updateCPU();
	}
	/**
	 * update the usage metric and return it with the new alert lines
	 */
	public String getCPU() {
		updateCPU();
		// The millisecond time is held as a double, so String.valueOf renders it in scientific
		// notation such as 1.23456789E12; the controller only splits on "=", so the form does not
		// matter there.
		double t = System.currentTimeMillis();
		String cpuInfo = String.valueOf(t)+"=" +  String.valueOf(cpuUsage);
		String alertString = parseAlertFile();
		
		// When there is no new alert text the report ends in a newline, which the controller's
		// tokenizer ignores.
		return cpuInfo + "\n" + alertString;
	}
	
	private String parseAlertFile() {
		String fileString = "";
		String sendStr = "";
		
		try {
			BufferedReader in = new BufferedReader(
			new FileReader(alertFile));
			
			// Each line read is prefixed with a newline, so the assembled text starts with one; a
			// missing or unreadable file returns "" and leaves previousFile unchanged.
			while (in.ready()) {
				String s = in.readLine();
				fileString = fileString + "\n" + s;
			}
			in.close();
		}
		catch (Exception e) {
			System.out.println("Exception when reading alert file");
			return sendStr;
		}
		try {
			// If the file grew, only the new suffix is sent: with 100 characters seen before and
			// 130 now, characters 100 to 129 are returned. A shorter file is sent whole and
			// becomes the new baseline, and an equal length sends nothing even if the content
			// changed.
			if(fileString.length() > previousFile.length()) 
			{
				sendStr = fileString.substring(previousFile.length());
				
				previousFile = fileString;
			} else if (previousFile.length() > fileString.length()) {
				sendStr = fileString;
				previousFile = fileString;
			} else {
				sendStr = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception when getting new data from alert file");
			return "";
		}
		
		return sendStr;
	}

	// update the usage metric according to the configured type
	private void updateCPU() {
		double cpuU = 0;
		double counter = 0;

		// The same remote command runs twice one second apart; the first output line is a
		// cumulative usage counter and the second a millisecond timestamp.
		if (type.equals("mininet")) {
			String cmd[] = { "/bin/sh", "-c",
					"sshpass -p 'mininet' ssh mininet@10.123.123.1 '(cat /sys/fs/cgroup/cpuacct/"+vnf+"/cpuacct.usage; date +%s%3N )'"
					};
			String metrics = executeCommand(cmd);
			
			try
			{
				TimeUnit.SECONDS.sleep(1);
			}
			catch (Exception e)
			{
				System.out.println("In Exception Alex!!!");
			}
			
			String metrics2 = executeCommand(cmd);
			
			// Empty output from either run marks the metric unavailable with -1.
			if (metrics.equals("") || metrics2.equals(""))
			{
				cpuUsage = -1;
			} else {
				metrics = metrics.trim();
				metrics2 = metrics2.trim();
				
				String metricsArray[] = metrics.split("\n");
				String metricsArray2[] = metrics2.split("\n");
				
				// The counter difference is divided by the elapsed seconds, then by the constant,
				// and then expressed as a percentage of cpuQuota.
				double vnfCycles = Double.parseDouble(metricsArray2[0]) - Double.parseDouble(metricsArray[0]);
				double interval = Double.parseDouble(metricsArray2[1])/1000 - Double.parseDouble(metricsArray[1])/1000;
				
				double cpuValue = vnfCycles/interval/1E+7;
				cpuValue = cpuValue/cpuQuota*100;
				
				cpuUsage = cpuValue;
			}
		} else if (type.equals("cpu")) {
			// Up to five samples are taken; runs with empty output are skipped, the successful
			// ones are averaged, and -1 is used when none succeed.
			for(int i = 0; i < 5; i++) {
				String[] cmd = { "/bin/sh", "-c",
					 "top -bn 1 | awk '{print $9}' | tail -n +8 | awk '{s+=$1} END {print s}' "};
				
				String cpu = executeCommand(cmd);
				cpu = cpu.trim();
				if(cpu.equals("")) {
					continue;
				}
				cpuU = cpuU + Double.parseDouble(cpu);

				counter++;
			}
			if (counter > 0)
			{
			cpuUsage = cpuU / counter;
			}
			else
			{
				cpuUsage = -1;
			}
		}else if(type.equals("snortloss")) {
			// The stats helper returns either a string it has already parsed as a double or
			// "-1.0", so this parse succeeds.
			cpuUsage = Double.parseDouble(getSnortLoss());
		}
	}
	
	/**
	 * execute command and return the result
	 */
	private String executeCommand(String[] command) {
		StringBuffer output = new StringBuffer();

		try {
			// The process is awaited before its output is read; each line gets a trailing newline,
			// and on any exception the stack trace is printed and whatever was collected is
			// returned.
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));

			String line = "";
			while ((line = reader.readLine()) != null) {
				output.append(line + "\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return output.toString();
	}

	/**
	 * return the loss rate captured by snort, or "-1.0" if unavailable
	 */
	private String getSnortLoss() {
		String filename = "/etc/snort.stats";
		String lastline ="";
		String sendStr = "";
		Double lossRate = -1.0;
		
		try {
			BufferedReader in = new BufferedReader(
			new FileReader(filename));
			
			// Only the last line read is kept.
			while (in.ready()) {
				String s = in.readLine();
				lastline = s;
			}
			in.close();
		}
		catch (Exception e) {
			System.out.println("Exception when reading snort statistics file");
			return lossRate.toString();
		}
		try {
			// The second comma-separated field is returned only if it parses as a double;
			// otherwise "-1.0" is returned. An empty file leaves lastline as "", whose split has
			// no second element, so the index error is caught and "-1.0" comes back.
			sendStr = lastline.split(",")[1];
			try
			{
				Double.parseDouble(sendStr);
				return sendStr;
			}
			catch (Exception e)
			{
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception when getting new data from snort stats file");
			return lossRate.toString();
		}
		
		return lossRate.toString();
	}
	
	
}
