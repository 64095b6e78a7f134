/*
 * Sends request strings over a socket connection and reads one length-prefixed binary reply per
 * request. open must come first; send then blocks in receive until the whole body arrives, and
 * getResponse returns it. firstRead carries framing state between replies, and each open resets
 * it.
 */
package lannetix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient {

	private String url = null;

	private SocketConnection connection = null;

	public boolean connected = false;
	
	private DataOutputStream output = null;
	private DataInputStream input = null;

	private byte[] response;
	
	private boolean firstRead = true;
	
	private byte sizeHigh;
	private byte sizeLow;

	public SocketClient(String url) {
		this.url = url;
	}

	final void open() throws IOException, SecurityException {
		connection = null;
		response = null;

		connection = (SocketConnection) Connector.open(url);
		
		output = connection.openDataOutputStream();
		input = connection.openDataInputStream();
		
		connected = true;
		firstRead = true;
	}

	final void send(String data) throws IOException {
		if (connection == null)
			return;

		output.write(data.getBytes());
		output.flush();
		
		receive();
	}

	private void receive() throws IOException {
		sizeHigh = input.readByte();
		sizeLow = input.readByte();
		
		// After the first reply on a connection, three bytes come before each body: the first is
		// dropped and the size comes from the next two.
		if(!firstRead) {
			sizeHigh = sizeLow;
			sizeLow = input.readByte();
		} else
			firstRead = false;
		
		// Masking keeps each byte unsigned, so 0x01 and 0x2C give 256 + 44 = 300.
		int size = ((sizeHigh & 0xFF) << 8) + (sizeLow & 0xFF);
		
		// A size of zero reads no body and leaves response holding the previous reply.
		if (size > 0) {
			int cnt = 0, total = 0;

			response = new byte[size];

			while (total != size && cnt != -1) {
				cnt = input.read(response, total, size - total);
				total += cnt;
			}
			// A stream that ends before the whole response is an error, not a response.
			if (cnt == -1)
				throw new EOFException();

		}
	}

	final void close() throws IOException {
		connected = false;
		
		if (connection != null)
			connection.close();

		if (input != null)
			input.close();

		if (output != null)
			output.close();
	}

	final byte[] getResponse() {
		return response;
	}
}
