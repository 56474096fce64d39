package BrimeVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class testNFVStateTest {

	@Test
	void printsOneReportAndRecordsEachAttackerOnce() throws Exception {
		// The stats file, the alert file and the address file are all restored on close.
		try (SavedFiles saved = new SavedFiles(SavedFiles.STATS, SavedFiles.ALERT, "attacker.txt")) {
			SavedFiles.write(SavedFiles.STATS, "time,loss\n1,3.0\n2,12.5\n");
			SavedFiles.write(SavedFiles.ALERT, "[**] ICMP ping [**]\n[**] SSH scan [**]\n");
			Files.deleteIfExists(Path.of("attacker.txt"));
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true));
			try {
				testNFVState.main(new String[0]);
			} finally {
				// Restored in finally so later tests print to the real stream.
				System.setOut(out);
			}
			// The regex demands text and a newline before "cpu:", so the report must not be the
			// first output.
			assertTrue(printed.toString().matches("(?s).*\ncpu:[^\n]+=12\\.5\nattacker:\\[\\*\\*\\]\n.*"),
					printed.toString());
			assertEquals("10.0.0.1\n10.0.0.2\n", Files.readString(Path.of("attacker.txt")));
		}
	}
}
