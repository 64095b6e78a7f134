package lannetix;

import static midlet.Midp.assertArrayEquals;
import static midlet.Midp.assertEquals;

import java.io.File;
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
		client.close2();
	}
}
