/*
 * Tests that write fixed system paths wrap their work in try-with-resources: the constructor
 * records each file's bytes, or null when it is absent, write replaces a file's text, and close
 * puts back every recorded state. Running these tests needs write access to those paths.
 */
package BrimeVo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps what the given files hold (or that they are missing) and puts it back on close.
 */
class SavedFiles implements AutoCloseable {

	static final String STATS = "/etc/snort.stats";
	static final String ALERT = "/var/log/snort/alert";

	private final Map<Path, byte[]> saved = new HashMap<Path, byte[]>();

	SavedFiles(String... files) throws IOException {
		for (String file : files) {
			Path path = Path.of(file);
			saved.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
		}
	}

	static void write(String file, String text) throws IOException {
		Path path = Path.of(file);
		// toAbsolutePath gives a bare name such as "NFV1.txt" a parent, the working directory;
		// without it getParent would be null.
		Files.createDirectories(path.toAbsolutePath().getParent());
		Files.writeString(path, text);
	}

	@Override
	public void close() throws IOException {
		for (Map.Entry<Path, byte[]> entry : saved.entrySet()) {
			// A file that was missing at the start is deleted again, not left behind empty.
			if (entry.getValue() == null) {
				Files.deleteIfExists(entry.getKey());
			} else {
				Files.write(entry.getKey(), entry.getValue());
			}
		}
	}
}
