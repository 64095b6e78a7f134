package lannetix;

import java.io.IOException;

import midlet.MainCanvas;

public final class SocketWorker implements Runnable {

	public volatile boolean stopped = true;

	private volatile String request = null;

	private SocketClient client = null;

	private MainCanvas game;

	public SocketWorker(MainCanvas game) {
		this.game = game;
	}

	/**
	 * Starts a thread only when stopped, so repeated calls never run two loops.
	 */
	public final void start2() {
		if (stopped) {
			stopped = false;
			(new Thread(this)).start();
		}
	}

	public final void stop() {
		stopped = true;
		try {
			client.close2();
		} catch (IOException error) {
			game.onNetworkError(error);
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
	 * pending request once before handing its response to the game.
	 */
	public final void run() {
		while (!stopped)
			if (client != null) {

				try {
					if (!client.connected)
						client.open();

					if (request != null) {
						client.send(request);
						request = null;
						game.onDataReceived(client.getResponse());
					}

				} catch (IOException error) {
					stopped = true;
					game.onNetworkError(error);
				} catch (SecurityException error) {
					stopped = true;
					game.onDelayElapsed();
				}
			}
	}
}
