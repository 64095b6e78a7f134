/*
 * Drives release downloads through key presses against the stub release server, checking the list
 * and part record stores and the canvas state. The methods run in name order and share one running
 * program and its record stores, so each one starts from what the one before left. The helpers
 * read private state: list reads the stored ids, title takes a stub file's text up to its first
 * '~', text reads an item's text field and gaugeLevel reads the progress gauge's level.
 */
package midlet;

import static midlet.Midp.assertEquals;
import static midlet.Midp.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

import belvevik.MarqueeItem;
import belvevik.SegmentGauge;
import belvevik.TextItem;
import lannetix.SocketClient;
import lannetix.SocketWorker;

@RunWith(MidpRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {

	private static int[] list() {
		// The array is sized from the record count first, because readAllInts fills an array it is
		// given.
		int[] ids = new int[RecordStoreUtil.getRecordCount("list")];
		RecordStoreUtil.readAllInts("list", ids);
		return ids;
	}

	private static String title(int id) throws Exception {
		// The stub files are cp1251, and a release title is everything before the first '~'.
		String text = new String(Files.readAllBytes(new File("stubs/releases/" + id + ".txt").toPath()), "windows-1251");
		return text.substring(0, text.indexOf('~'));
	}

	private static String text(TextItem item) throws Exception {
		java.lang.reflect.Field text = TextItem.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(item);
	}

	private static int gaugeLevel(MainCanvas canvas) throws Exception {
		Field progressBar = MainCanvas.class.getDeclaredField("progressBar");
		progressBar.setAccessible(true);
		Field level = SegmentGauge.class.getDeclaredField("level");
		level.setAccessible(true);
		return level.getInt(progressBar.get(canvas));
	}

	/**
	 * Selects a release on the list screen and waits for its reading screen.
	 */
	private static MainCanvas read(MainCanvas canvas, int index) {
		// The release at index i is canvas item i + 4, since four items come before the releases:
		// index 1 needs focus 5.
		while (canvas.focusIndex > index + 4)
			Midp.key(-1);
		while (canvas.focusIndex < index + 4)
			Midp.key(-2);
		Midp.key(-5);
		return Midp.waitScreen(4);
	}

	@Test
	public void listThenReleasesOpenAndAlternateBetweenParts() throws Exception {
		Midp.open(3);
		MainCanvas canvas = Midp.waitScreen(6);
		// Four leading items plus one per release in the stub list, three here.
		assertEquals(4 + 3, canvas.getItemCount());
		assertEquals(title(102), text((MarqueeItem) canvas.getItem(5)));
		assertEquals(11, ((MarqueeItem) canvas.getItem(5)).getIconFrame());

		canvas = read(canvas, 1);
		assertEquals(title(102), text((MarqueeItem) canvas.getItem(1)));
		// Only one of part1 and part2 holds a release. first records which one took 102, and the
		// next download has to go to the other.
		int first = RecordStoreUtil.getRecordCount("part1") > 0 ? 1 : 2;
		assertEquals(0, RecordStoreUtil.getRecordCount("part" + (3 - first)));
		// The id of the release just read is stored last in the list.
		assertEquals(102, list()[list().length - 1]);
		Midp.key(-7);
		canvas = Midp.waitScreen(6);
		// Downloaded and focused.
		assertEquals(4, ((MarqueeItem) canvas.getItem(5)).getIconFrame());

		canvas = read(canvas, 2);
		assertEquals(title(103), text((MarqueeItem) canvas.getItem(1)));
		// Reading 103 empties the part holding 102 and fills the other, so downloads alternate
		// between the two parts.
		assertEquals(0, RecordStoreUtil.getRecordCount("part" + first));
		assertEquals(1, RecordStoreUtil.getRecordCount("part" + (3 - first)));
		Midp.key(-7);

		// The loaded release opens again without asking the server.
		canvas = Midp.waitScreen(6);
		Midp.key(-5);
		// Screen 5, the progress screen, is never shown, since the release is already loaded.
		assertTrue(canvas.screenState != 5);
		Midp.waitScreen(4);
		assertEquals(title(103), text((MarqueeItem) canvas.getItem(1)));
		Midp.key(-7);
		Midp.waitScreen(6);
		Midp.key(-7);
		Midp.waitScreen(0);
	}

	@Test
	public void backOnTheProgressScreenCancelsAndStopsTheGauge() throws Exception {
		// A server that takes the request and never answers keeps the progress screen up.
		ServerSocket silent = new ServerSocket(0);
		// network and releaseIds are private, so reflection is used to swap the worker's client
		// and to clear the list.
		Field network = MainCanvas.class.getDeclaredField("network");
		network.setAccessible(true);
		Field releaseIds = MainCanvas.class.getDeclaredField("releaseIds");
		releaseIds.setAccessible(true);
		MainCanvas canvas = Midp.mainMenu();
		SocketWorker worker = (SocketWorker) network.get(canvas);
		// As before the first download: no list yet and no connection.
		releaseIds.set(canvas, null);
		// The worker is stopped, if it is still running, before its client is swapped.
		if (!worker.stopped)
			worker.stop();
		worker.setClient(new SocketClient("socket://127.0.0.1:" + silent.getLocalPort()));
		Midp.open(3);
		Midp.waitScreen(5);
		// The gauge steps from 200 ms on; once Back has closed the screen it stands still.
		Midp.sleep(400);
		Midp.key(-7);
		// Back leaves the progress screen straight for screen 0.
		assertEquals(0, canvas.screenState);
		int level = gaugeLevel(canvas);
		Midp.sleep(300);
		// The level is the same 300 ms later, so the gauge has stopped.
		assertEquals(level, gaugeLevel(canvas));
		silent.close();
		// Waits up to 2 s (100 × 20 ms) for the worker to stop, then points it back at the stub
		// server so the later tests download normally.
		for (int i = 0; i < 100 && !worker.stopped; i++)
			Midp.sleep(20);
		worker.setClient(new SocketClient(Ostrie.getInstance().getAppProperty("Server-URL")));
		// The worker's error puts the main menu up once more, half a second later.
		Midp.sleep(800);
		Midp.waitScreen(0);
	}

	@Test
	public void listKeepsTenDistinctIdsDroppingTheSmallest() {
		// Ten ids from 10 to 100 fill the store. Adding 50 again keeps the count at 10, and adding
		// 5 removes 10, the smallest, and keeps 5.
		for (int id = 1; id <= 10; id++)
			RecordStoreUtil.addIntRecord("ids", id * 10);
		RecordStoreUtil.addIntRecord("ids", 50);
		assertEquals(10, RecordStoreUtil.getRecordCount("ids"));
		RecordStoreUtil.addIntRecord("ids", 5);
		int[] ids = new int[RecordStoreUtil.getRecordCount("ids")];
		RecordStoreUtil.readAllInts("ids", ids);
		assertEquals(10, ids.length);
		boolean has10 = false, has5 = false;
		for (int i = 0; i < ids.length; i++) {
			has10 |= ids[i] == 10;
			has5 |= ids[i] == 5;
		}
		assertTrue(has5);
		assertTrue(!has10);
	}

	@Test
	public void releaseWhoseDownloadFailedIsAskedForAgain() throws Exception {
		Field network = MainCanvas.class.getDeclaredField("network");
		network.setAccessible(true);
		MainCanvas canvas = Midp.mainMenu();
		SocketWorker worker = (SocketWorker) network.get(canvas);
		Midp.open(3);
		canvas = Midp.waitScreen(6);
		// Taken before the failing download, to check afterwards that the download leaves it
		// unchanged.
		int loaded = canvas.loadedRelease;
		if (!worker.stopped)
			worker.stop();
		// A server that drops the first connection and answers on the next one.
		final ServerSocket flaky = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					// The first connection is closed after reading one byte, so the worker's
					// request fails.
					Socket dropped = flaky.accept();
					dropped.getInputStream().read();
					dropped.close();
					Socket peer = flaky.accept();
					// The second connection reads up to the request's closing zero byte (or end of
					// stream), then answers with a two-byte length and the 101 stub file.
					while (peer.getInputStream().read() > 0) {
					}
					byte[] release = Files.readAllBytes(new File("stubs/releases/101.txt").toPath());
					DataOutputStream out = new DataOutputStream(peer.getOutputStream());
					out.writeShort(release.length);
					out.write(release);
					out.flush();
					peer.close();
				} catch (IOException e) {
				}
			}
		}.start();
		worker.setClient(new SocketClient("socket://127.0.0.1:" + flaky.getLocalPort()));
		Midp.key(-5);
		// The worker's thread ends once its error has put the main menu up.
		Field thread = SocketWorker.class.getDeclaredField("thread");
		thread.setAccessible(true);
		((Thread) thread.get(worker)).join(10000);
		assertEquals(0, canvas.screenState);
		assertEquals(loaded, canvas.loadedRelease);

		// Asked for again, on a new connection.
		Midp.open(3);
		// Index 0 is 101, the release whose download failed, and it is fetched again over the
		// second connection.
		canvas = read(Midp.waitScreen(6), 0);
		assertEquals(title(101), text((MarqueeItem) canvas.getItem(1)));
		worker.setClient(new SocketClient(Ostrie.getInstance().getAppProperty("Server-URL")));
		flaky.close();
		Midp.key(-7);
		Midp.waitScreen(6);
	}

	@Test
	public void workerStopsAfterARefusedConnectionAndShowsTheMenu() throws Exception {
		MainCanvas canvas = Midp.mainMenu();
		// The canvas is put on screen 5 before the new worker starts; the refused connection has
		// to bring it back to 0.
		canvas.showScreen((byte) 5);
		ServerSocket closed = new ServerSocket(0);
		// The port is bound and then freed at once, so nothing listens on it and the connection is
		// refused.
		int port = closed.getLocalPort();
		closed.close();
		SocketWorker worker = new SocketWorker(canvas);
		worker.setClient(new SocketClient("socket://127.0.0.1:" + port));
		worker.start();
		Midp.waitScreen(0);
		// Another 1.5 s gives the worker time to set stopped after the menu is shown.
		Midp.sleep(1500);
		assertTrue(worker.stopped);
		assertEquals(0, canvas.screenState);
	}
}
