// Stand-in for the RINA framework (see README): one flow, a TCP connection on loopback that
// carries framed text messages (a length, then the UTF-8 bytes).
package rina.irm.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HandleEntry {

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public HandleEntry(Socket socket) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	public synchronized void send(String message) throws IOException {
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
	}

	/**
	 * blocks for the next message; throws once the flow is closed
	 */
	public String receive() throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
