package midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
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
		RecordStoreIo.deleteAllParts();
		RecordStoreIo.writeChunked(data);
		assertEquals(true, AppState.savedDataPending);
		byte[] back = new byte[data.length];
		new DataInputStream(RecordStoreIo.readChunked()).readFully(back);
		assertArrayEquals(data, back);
		assertEquals(false, AppState.savedDataPending);
		RecordStoreIo.deleteAllParts();
		assertEquals(0, RecordStoreIo.countRecords("os3e_part0"));
	}
}
