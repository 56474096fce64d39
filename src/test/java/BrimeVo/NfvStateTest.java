/*
 * Unit tests of the report that NfvState.getCPU builds from the snort files, which SavedFiles
 * saves and restores. The report's first line is "name=value" for the metric, and everything after
 * the first newline is alert text; the helpers cut out those two parts. Each expectation calls
 * getCPU once, and the call order matters because NfvState keeps a read position in the alert file
 * between calls.
 */
package BrimeVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class NfvStateTest {

	@Test
	void alertTextIsTheWholeFileFirstThenWhatIsNew() throws Exception {
		try (SavedFiles saved = new SavedFiles(SavedFiles.ALERT)) {
			NfvState state = new NfvState("");
			// an empty file puts the shared read position back at the start
			SavedFiles.write(SavedFiles.ALERT, "");
			state.getCPU();
			SavedFiles.write(SavedFiles.ALERT, "a1\na2\n");
			// The first read returns the whole file with each line preceded by a newline and the
			// final newline dropped.
			assertEquals("\na1\na2", alerts(state));
			SavedFiles.write(SavedFiles.ALERT, "a1\na2\na3\n");
			// Only the line past the previous position (byte 6) is returned.
			assertEquals("\na3", alerts(state));
			SavedFiles.write(SavedFiles.ALERT, "b1\n");
			// The file shrank from 9 bytes to 3, so reading starts over at the beginning.
			assertEquals("\nb1", alerts(state));
			SavedFiles.write(SavedFiles.ALERT, "c1\n");
			// Same length as before (3 bytes), so nothing counts as new even though the text
			// changed.
			assertEquals("", alerts(state));
		}
	}

	@Test
	void lossRateIsTheSecondFieldOfTheLastStatsLine() throws Exception {
		try (SavedFiles saved = new SavedFiles(SavedFiles.STATS)) {
			NfvState state = new NfvState("");
			SavedFiles.write(SavedFiles.STATS, "time,loss\n1,3.0\n2,12.5,7\n");
			// Only the second field of the last line counts; the extra ",7" is ignored.
			assertEquals("12.5", metric(state));
			SavedFiles.write(SavedFiles.STATS, "1,3.0\ntime,loss\n");
			// A last line that is not numeric gives -1.0, the same value a missing file gives
			// below.
			assertEquals("-1.0", metric(state));
			Files.delete(Path.of(SavedFiles.STATS));
			assertEquals("-1.0", metric(state));
		}
	}

	@Test
	void cpuTypeReportsTheSumOfTopsCpuColumn() {
		NfvState state = new NfvState("");
		state.type = "cpu";
		// The value depends on the machine's load, so only a non-negative number is checked.
		assertTrue(Double.parseDouble(metric(state)) >= 0);
	}

	private static String alerts(NfvState state) {
		String report = state.getCPU();
		return report.substring(report.indexOf('\n') + 1);
	}

	private static String metric(NfvState state) {
		// split("=")[1] takes the text between the first and second '='.
		return state.getCPU().split("\n")[0].split("=")[1];
	}
}
