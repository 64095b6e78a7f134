package lannetix;

import static midlet.Midp.assertArrayEquals;
import static midlet.Midp.assertEquals;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

import belvevik.TextParser;
import midlet.MidpRunner;
import midlet.Ostrie;
import utils.ByteDecoder;

@RunWith(MidpRunner.class)
public class SocketClientTest {

	@Test
	public void firstAndSecondAnswerOnOneConnection() throws Exception {
		SocketClient client = new SocketClient(Ostrie.getInstance().getAppProperty("Server-URL"));
		client.open();
		client.send("getList useragent:test\0");
		String list = ByteDecoder.decode(client.getResponse(), 0, client.getResponse().length);
		int[] ids = TextParser.parseIntArray(list);
		assertArrayEquals(new int[] { 101, 102, 103 }, ids);
		String[] names = TextParser.parseLines(list, ids.length);
		assertEquals("Выпуск третий", names[2]);

		client.send("getRelease release:103\u0001size:1000\u0001port:1\u0001useragent:test\0");
		assertArrayEquals(Files.readAllBytes(new File("stubs/releases/103.txt").toPath()), client.getResponse());
		client.close();
	}

	@Test
	public void aResponseCutShortIsAnError() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket peer = server.accept();
					peer.getInputStream().read();
					// Ten bytes announced, three sent.
					peer.getOutputStream().write(new byte[] { 0, 10, 'a', 'b', 'c' });
					peer.close();
				} catch (IOException e) {
				}
			}
		}.start();
		SocketClient client = new SocketClient("socket://127.0.0.1:" + server.getLocalPort());
		client.open();
		try {
			client.send("getList useragent:test\0");
			throw new AssertionError("no error for a response cut short");
		} catch (EOFException e) {
		}
		client.close();
		server.close();
	}
}
