/*
 * Stand-in for the phone's SMS library (flysms) and the network behind it, which can't be had
 * here. A sent message is appended to an outbox: the file named by the system property
 * flysms.outbox, or standard output when it is not set.
 */
package flysms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SmsSender {

	private final SmsListener listener;

	public SmsSender(SmsListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends on a thread of its own, then tells the listener.
	 */
	public void send(final SmsMessage message) {
		new Thread() {
			public void run() {
				try {
					deliver(message);
				} catch (Exception e) {
					listener.onError(e);
					return;
				}
				listener.onSent();
			}
		}.start();
	}

	private static void deliver(SmsMessage message) throws IOException {
		if (message.address == null || !message.address.matches("\\+?[0-9]+")) {
			throw new IOException("not a phone number: " + message.address);
		}
		byte[] line = (message.address + " " + message.text + "\n").getBytes("UTF-8");
		String outbox = System.getProperty("flysms.outbox");
		if (outbox == null) {
			System.out.write(line);
			System.out.flush();
			return;
		}
		OutputStream out = new FileOutputStream(outbox, true);
		try {
			out.write(line);
		} finally {
			out.close();
		}
	}
}
