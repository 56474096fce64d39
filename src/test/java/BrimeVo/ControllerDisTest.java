/*
 * Runs four VNF2 nodes and one ControllerDis node in this JVM, each built by Node from a
 * properties file written to a temporary directory and bound to a free loopback port, and then
 * checks only the files and log output they produce. The first test seeds the snort stats and
 * alert files, which SavedFiles saves and restores. It then polls NFV1.txt until it holds a
 * rolling pair of 12.5 averages, and polls /tmp/snortalert until each new alert block appears
 * exactly once. The second test opens a raw flow to the controller and waits for the message to
 * show up on System.err.
 */
package BrimeVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import node.impl.Node;
import rina.irm.util.HandleEntry;

class ControllerDisTest {

	/**
	 * String.matches needs the whole text to match, so the file must hold exactly two lines, each
	 * ending in "=12.5", with no trailing newline.
	 */
	private static final String TWO_AVERAGES = "(?s)[^\n]+=12\\.5\n[^\n]+=12\\.5";

	/**
	 * JUnit gives each test a fresh directory, so the properties files of one test never reach the
	 * nodes of another.
	 */
	@TempDir
	Path dir;

	@Test
	void vnfReportsAreAveragedIntoNfvFilesAndNewAlertsLoggedOnce() throws Exception {
		// Every file the run writes or deletes is restored on close, including when an assertion
		// fails; the NFV files are relative to the working directory.
		try (SavedFiles saved = new SavedFiles(SavedFiles.STATS, SavedFiles.ALERT, "/tmp/snortalert",
				"NFV1.txt", "NFV2.txt", "NFV3.txt", "NFV4.txt")) {
			// Every VNF reads this same file, so each one reports 12.5, the second field of the
			// last line, and every average of those reports is 12.5 too.
			SavedFiles.write(SavedFiles.STATS, "time,loss\n1,3.0\n2,12.5\n");
			SavedFiles.write(SavedFiles.ALERT, "");
			// Old output is removed first, so the waits below cannot pass on text left over from
			// an earlier run.
			Files.deleteIfExists(Path.of("/tmp/snortalert"));
			Files.deleteIfExists(Path.of("NFV1.txt"));
			int controllerPort = freePort();
			String directory = "";
			for (int n = 1; n <= 4; n++) {
				int port = freePort();
				// These "VNFn = localhost:port" lines are appended to the controller's properties,
				// where its IPCManager looks up each VNF by name when it opens a flow.
				directory += "VNF" + n + " = localhost:" + port + "\n";
				// writes a report every 1.5 s; the PUB period (1500 / 1000 = 1 s) sends each one
				VNF2 vnf = (VNF2) node("vnf" + n, port, "BrimeVo.VNF2",
						"VNF" + n + ", 1, vnf" + n + ", 1, -1, 1500", "").getApp();
				// Runs on its own thread so the test thread is never held by it.
				new Thread(vnf::updateCpuUsage).start();
			}
			// reads every 0.5 s, so it sees each report twice; keeps 2 averages of 2 samples
			ControllerDis controller = (ControllerDis) node("controller", controllerPort,
					"BrimeVo.ControllerDis", "Controller, 1, 0, 500, 2, 2", directory).getApp();
			new Thread(controller::initSub).start();

			// the mean of two 12.5 loss rates, twice
			await("NFV1.txt", text -> text.matches(TWO_AVERAGES));
			// The alert text is written only after the averages have arrived; each new block is
			// expected to be logged behind a leading newline.
			SavedFiles.write(SavedFiles.ALERT, "A1\nA2\n");
			await("/tmp/snortalert", text -> text.equals("\nA1\nA2\n"));
			// The line is appended rather than the file rewritten, so only A3 is new and the log
			// should grow by "\nA3\n" alone.
			Files.writeString(Path.of(SavedFiles.ALERT), "A3\n", StandardOpenOption.APPEND);
			await("/tmp/snortalert", text -> text.equals("\nA1\nA2\n\nA3\n"));
			// the window moves on by one entry and keeps two
			String averages = await("NFV1.txt", text -> text.matches(TWO_AVERAGES));
			String secondAverage = averages.split("\n")[1];
			// Both averages are 12.5, so only the text before '=' can change. A new text that
			// begins with the old second line shows the oldest entry was dropped and one was
			// added.
			await("NFV1.txt", text -> text.matches(TWO_AVERAGES) && !text.equals(averages)
					&& text.startsWith(secondAverage + "\n"));
			// the repeated reports wrote no alert block twice
			assertEquals("\nA1\nA2\n\nA3\n", Files.readString(Path.of("/tmp/snortalert")));
		}
	}

	@Test
	void flowToControllerIsLoggedByControllerHandler() throws Exception {
		int port = freePort();
		// Empty directory and no initSub: this node only accepts flows.
		node("controller", port, "BrimeVo.ControllerDis", "Controller, 1, 0, 500, 2, 2", "");
		PrintStream err = System.err;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// System.err is captured so the handler's log line can be searched; the finally block
		// always puts the real stream back.
		System.setErr(new PrintStream(logged, true));
		try {
			// This is the first flow the node accepts, so IPCManager gives it handle ID 1, which
			// the expected log text contains.
			new HandleEntry(new Socket("localhost", port)).send("hello controller");
			long end = System.currentTimeMillis() + 5000;
			while (!logged.toString().contains("handle 1 message: hello controller")) {
				assertTrue(System.currentTimeMillis() < end, "not logged: " + logged);
				Thread.sleep(50);
			}
		} finally {
			System.setErr(err);
		}
	}

	/**
	 * Node splits app.args on commas to build the constructor arguments, and reads the directory
	 * lines as extra properties. The returned node is already accepting flows.
	 */
	private Node node(String name, int port, String appClass, String args, String directory) throws Exception {
		Path file = dir.resolve(name + ".properties");
		Files.writeString(file, "node.port = " + port + "\napp.class = " + appClass + "\napp.args = " + args
				+ "\n" + directory);
		return new Node(file.toString());
	}

	private static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port, which is released on close; another process could
		// take it before the node binds.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * wait until the file's text passes the check, and return that text
	 */
	private static String await(String file, Predicate<String> check) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Path path = Path.of(file);
			// A missing file reads as empty, so checks fail until the node has written it.
			String text = Files.exists(path) ? Files.readString(path) : "";
			if (check.test(text)) {
				return text;
			}
			// On timeout, the failure message shows the last text that was read.
			assertTrue(System.currentTimeMillis() < end, file + " holds: " + text);
			Thread.sleep(100);
		}
	}
}
