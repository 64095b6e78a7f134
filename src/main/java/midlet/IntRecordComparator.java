/*
 * Orders record store records in ascending order by the big-endian int in their first four bytes,
 * so a sorted RecordEnumeration lists them from smallest to largest.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class IntRecordComparator implements RecordComparator {
	public final int compare(byte[] a, byte[] b) {
		ByteArrayInputStream byain1 = new ByteArrayInputStream(a);
		DataInputStream dain1 = new DataInputStream(byain1);
		ByteArrayInputStream byain2 = new ByteArrayInputStream(b);
		DataInputStream dain2 = new DataInputStream(byain2);
		int d1 = 0, d2 = 0;

		// A record shorter than four bytes fails the read, and its value stays 0; if a fails, b is
		// never read and also counts as 0.
		try {
			d1 = dain1.readInt();
			d2 = dain2.readInt();
		} catch (IOException error) {
			error.printStackTrace();
		}

		if (d1 < d2) {
			return RecordComparator.PRECEDES;
		} else if (d1 > d2) {
			return RecordComparator.FOLLOWS;
		} else
			return RecordComparator.EQUIVALENT;
	}
}
