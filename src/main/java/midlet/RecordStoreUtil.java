/*
 * Wraps MIDP record stores in static helpers. Each helper opens the named store, creating it if
 * absent, does one read or write, and closes the store again in a finally block. Failures are
 * printed and swallowed, so callers see defaults: zero counts, null streams or untouched arrays.
 * Records hold big-endian ints written by DataOutputStream. addIntRecord keeps a short sorted list
 * of distinct ints, while writeInts and readFirstInts store and restore a whole array in one
 * record.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {

	/**
	 * Deletion is skipped when the count is zero, and getRecordCount opens with create set, so a
	 * missing store is created and then left in place.
	 */
	public static void deleteStore(String storeName) {
		if (getRecordCount(storeName) > 0)
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (Exception error) {
				error.printStackTrace();
			}
	}

	/**
	 * An equal value already stored throws a bare Exception, which skips the add and is only
	 * printed.
	 */
	public static void addIntRecord(String storeName, int newData) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(storeName, true);
			// Sorted ascending by IntRecordComparator, so the first id seen holds the smallest
			// value; keepUpdated true lets numRecords count the record added below.
			RecordEnumeration enumeration = record.enumerateRecords(null,
					new IntRecordComparator(), true);

			int firstRecordId = 0;
			ByteArrayInputStream byain;
			DataInputStream dain = null;
			while (enumeration.hasNextElement()) {
				final int records = enumeration.nextRecordId();
				// Record ids start at 1, so 0 means no record has been seen yet.
				if (firstRecordId == 0)
					firstRecordId = records;
				byain = new ByteArrayInputStream(record.getRecord(records));
				dain = new DataInputStream(byain);
				if (newData == dain.readInt())
					throw new Exception();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(newData);
			record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);

			// Past ten records the smallest earlier value is dropped: with 10 stored, the add
			// makes 11 and firstRecordId goes. That id was taken before the add, so it belongs to
			// the old smallest even when newData is smaller.
			if (enumeration.numRecords() > 10)
				record.deleteRecord(firstRecordId);
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Packs the whole array into one record of 4 * data.length bytes, appended after any records
	 * already in the store.
	 */
	public static void writeInts(String storeName, int[] data) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);

			for (int d : data)
				dos.writeInt(d);

			record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Stores the bytes unchanged as one new record; the DataOutputStream adds no length or
	 * framing.
	 */
	public static void writeBytes(String storeName, byte[] data) {
		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(storeName, true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.write(data);

			record.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Puts the first int of each record, in the enumeration's unspecified order, into consecutive
	 * slots of data. With fewer slots than records, the ArrayIndexOutOfBoundsException is printed
	 * and reading stops.
	 */
	public static void readAllInts(String storeName, int[] data) {
		if (getRecordCount(storeName) <= 0)
			return;

		RecordStore record = null;

		try {
			record = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration enumeration = record.enumerateRecords(null,
					null, true);

			if (enumeration.numRecords() > 0) {
				ByteArrayInputStream byain;
				DataInputStream dain = null;

				int p = 0;

				while (enumeration.hasNextElement()) {
					byain = new ByteArrayInputStream(record
							.getRecord(enumeration.nextRecordId()));
					dain = new DataInputStream(byain);
					data[p++] = dain.readInt();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * The stream wraps record bytes already held in memory, so it stays readable after the finally
	 * block closes the store.
	 */
	public static DataInputStream readFirstStream(String storeName) {
		if (getRecordCount(storeName) <= 0)
			return null;

		RecordStore record = null;

		try {
			record = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration enumeration = record.enumerateRecords(null,
					null, true);

			ByteArrayInputStream byain = new ByteArrayInputStream(record
					.getRecord(enumeration.nextRecordId()));

			return new DataInputStream(byain);

		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A record shorter than 4 * data.length bytes stops at EOF, leaving the later slots with their
	 * previous values.
	 */
	public static void readFirstInts(String storeName, int[] data) {
		if (getRecordCount(storeName) <= 0)
			return;

		RecordStore record = null;

		try {
			record = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration enumeration = record.enumerateRecords(null,
					null, true);

			// With a null comparator the enumeration order is unspecified, so "first" is only well
			// defined when the store holds one record, as SettingsStore.save ensures.
			ByteArrayInputStream byain = new ByteArrayInputStream(record
					.getRecord(enumeration.nextRecordId()));

			DataInputStream dain = new DataInputStream(byain);

			for (int i = 0, n = data.length; i < n; i++)
				data[i] = dain.readInt();

		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
	}

	/**
	 * Even this query creates an empty store when none exists; any failure reports 0.
	 */
	public static int getRecordCount(String storeName) {
		RecordStore record = null;
		int num = 0;
		try {
			record = RecordStore.openRecordStore(storeName, true);
			num = record.getNumRecords();
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}
		return num;
	}

	/**
	 * Returns the bytes the store reports as still available, or 0 if opening fails.
	 */
	public static int getFreeSize(String storeName) {
		int s = 0;

		RecordStore record = null;
		try {
			record = RecordStore.openRecordStore(storeName, true);
			s = record.getSizeAvailable();
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				if (record != null)
					record.closeRecordStore();
			} catch (RecordStoreException error) {
				error.printStackTrace();
			}
		}

		return s;
	}

}
