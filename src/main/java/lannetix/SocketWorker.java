package lannetix;

import java.io.IOException;

import midlet.MainCanvas;

public final class SocketWorker implements Runnable {

	public volatile boolean stopped = true;

	private volatile String request = null;

	private SocketClient client = null;

	private MainCanvas canvas;

	private volatile Thread thread = null;

	public SocketWorker(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Starts a thread only when stopped, so repeated calls never run two loops. A loop that was
	 * stopped ends even if it sees stopped cleared again, since only the last started thread runs.
	 */
	public final synchronized void start() {
		if (stopped) {
			thread = new Thread(this);
			stopped = false;
			thread.start();
		}
	}

	public final void stop() {
		stopped = true;
		try {
			client.close();
		} catch (IOException error) {
			canvas.onNetworkError(error);
		}
	}

	public final void setClient(SocketClient client) {
		this.client = client;
	}

	public final void setRequest(String request) {
		this.request = request;
	}

	/**
	 * Runs until stopped or a connection fails, opening the connection when needed and sending each
	 * pending request once before handing its response to the canvas.
	 */
	public final void run() {
		while (!stopped && thread == Thread.currentThread())
			if (client != null) {

				try {
					if (!client.connected)
						client.open();

					if (request != null) {
						// Cleared before the send, so a request set meanwhile waits for the next pass.
						String sending = request;
						request = null;
						client.send(sending);
						canvas.onDataReceived(client.getResponse());
					}

				} catch (IOException error) {
					stopped = true;
					// The broken connection is closed, so the next start opens a new one.
					try {
						client.close();
					} catch (IOException closing) {
					}
					canvas.onNetworkError(error);
				} catch (SecurityException error) {
					stopped = true;
					canvas.onConnectionDenied();
				}
			}
	}
}
