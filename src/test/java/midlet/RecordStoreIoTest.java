/*
 * Checks RecordStoreIo. A 3000-byte array written in parts reads back whole, with
 * AppState.savedDataPending set by the write and cleared by the read. Three ints go into one
 * record and come back equal. Each debug log line adds one record, and a store that still has a
 * record survives deleteIfEmpty.
 */
package midlet;

import static midlet.Midp.assertArrayEquals;
import static midlet.Midp.assertEquals;
import static midlet.Midp.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidpRunner.class)
public class RecordStoreIoTest {

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 7);
		return data;
	}

	@Test
	public void bytesWrittenInPartsAreReadBackWhole() throws IOException {
		byte[] data = bytes(3000);
		// Parts are cleared first so the read sees only this write.
		RecordStoreIo.deleteAllParts();
		RecordStoreIo.writeChunked(data);
		assertEquals(true, AppState.savedDataPending);
		byte[] back = new byte[data.length];
		new DataInputStream(RecordStoreIo.readChunked()).readFully(back);
		assertArrayEquals(data, back);
		assertEquals(false, AppState.savedDataPending);
		RecordStoreIo.deleteAllParts();
		// After deleteAllParts the first part store holds no records.
		assertEquals(0, RecordStoreIo.countRecords("os3e_part0"));
	}

	@Test
	public void intsCountsFreeSizeAndTheDebugLog() {
		RecordStoreIo.writeInts("io_ints", new int[] { 7, -1, 65536 });
		int[] back = new int[3];
		RecordStoreIo.readInts("io_ints", back);
		assertArrayEquals(new int[] { 7, -1, 65536 }, back);
		assertEquals(1, RecordStoreIo.countRecords("io_ints"));
		assertTrue(RecordStoreIo.availableSize("io_ints") > 0);
		RecordStoreIo.logDebug("one");
		RecordStoreIo.logDebug("two");
		assertEquals(2, RecordStoreIo.countRecords("debug"));
		RecordStoreIo.deleteIfEmpty("io_ints");
		// deleteIfEmpty keeps io_ints, which still holds its record.
		assertEquals(1, RecordStoreIo.countRecords("io_ints"));
	}
}
