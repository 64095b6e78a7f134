/*
 * Saves and loads data in MIDP record stores. writeChunked saves a byte array as a length record
 * plus numbered part stores, each holding one slice. readChunked rebuilds the array by reading
 * parts from index 0 up to the first empty one, and the two calls set and clear
 * AppState.savedDataPending. writePart reports success only through a shared static flag, which
 * writeChunked reads right after each call. countRecords opens stores with creation enabled, so
 * checking a name leaves an empty store behind, and most failures are caught and printed or
 * ignored rather than rethrown.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreIo {
    /**
     * Result of the latest writePart call, true only when its record was added; writeChunked must
     * read it right after calling writePart, since the next call overwrites it.
     */
    private static boolean lastWriteOk = false;

    /**
     * Because countRecords opens with creation enabled, a name that did not exist is first created
     * empty and then deleted here, so the call leaves no store behind; a store with records is
     * kept.
     */
    public static void deleteIfEmpty(String storeName) {
        if(countRecords(storeName) > 0) return;

        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllParts() {
        try {
            // If the size store is missing or still open, the exception jumps to the catch and no
            // part store is deleted.
            RecordStore.deleteRecordStore ( "os3e_size" );

            int k = 0;
            while(true) {
                // k only advances when a store is deleted, and the loop stops at the first index
                // with no records, whose store countRecords has just created empty.
                if(RecordStoreIo.countRecords ( "os3e_part" + k ) > 0)
                    RecordStore.deleteRecordStore ( "os3e_part" + k++ );
                else
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call appends a new record of big-endian 4-byte ints, so an array of 3 gives a 12-byte
     * record; earlier records in the store are kept.
     */
    public static void writeInts(final String storeName, int[] values) {
    	RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore ( storeName, true );
            final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            final DataOutputStream dos = new DataOutputStream ( baos );
            for ( int val : values)
            	dos.writeInt ( val );
            rs.addRecord ( baos.toByteArray (), 0, baos.toByteArray ().length );
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
    }
    
    /**
     * Stores the length first and sets the pending flag once that record is added, then splits
     * source across numbered part stores.
     */
    public static void writeChunked(byte[] source) {
    	int total = source.length;
    	int partSize = total;
    	int start = 0;
    	int part = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore ( "os3e_size", true );
            final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            final DataOutputStream dos = new DataOutputStream ( baos );
            dos.writeInt ( total );
            rs.addRecord ( baos.toByteArray (), 0, baos.toByteArray ().length );
        	AppState.savedDataPending = true;
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
    	
    	int bytesToWrite = 0;
    	// A part that cannot be stored restarts the whole write with half the part size, until the
    	// part size reaches 0.
    	do {
    		// start moves past the part written in the previous pass; the loop condition runs
    		// before this, so the loop continues only while more than partSize bytes remain from
    		// the last part's start, e.g. total 100, partSize 50: after part 0, 100 > 50
    		// continues; after part 1, 50 > 50 stops.
    		start += bytesToWrite;
    		// Takes the smaller of the remaining bytes and partSize; total 100 after one failure
    		// gives partSize 50, writing bytes 0..49 to os3e_part0 and 50..99 to os3e_part1.
    		bytesToWrite = (total - start) < partSize ? total - start : partSize;
    		final String storeName = "os3e_part" + (part++);
    		writePart(storeName, source, start, bytesToWrite);
    		// bytesToWrite must be reset to 0 because the next pass adds it to start at the top of
    		// the loop.
    		if(!lastWriteOk) { start = 0; part = 0; bytesToWrite = 0; partSize = partSize / 2; }
    	} while ((total - start) > partSize && partSize > 0);
    }
    
    private static void writePart(String storeName, byte[] source, int start, int sz) {
    	RecordStore rs = null;
        try {
            // A part written by an earlier pass is replaced, so each part store holds one record.
            RecordStoreUtil.deleteStore(storeName);
            rs = RecordStore.openRecordStore ( storeName, true );
            final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
            final DataOutputStream dos = new DataOutputStream ( baos );
            // The record is exactly the slice of sz bytes from start, with no length prefix, so
            // readChunked uses each record's length to place it.
            dos.write ( source, start, sz );
            rs.addRecord ( baos.toByteArray (), 0, baos.toByteArray ().length );
            lastWriteOk = true;
        } catch (Exception e) {
            // Any failure, such as a full store, is swallowed and reported only through the flag.
            lastWriteOk = false;
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {

            }
        }
    }
    
    public static InputStream readChunked() {
    	int total = 0;
        RecordStore rs = null;
        try {
            // If the size store has no record, nextRecordId throws, the catch keeps total at 0,
            // and dest is empty.
            rs = RecordStore.openRecordStore ( "os3e_size", true );
            final RecordEnumeration re = rs.enumerateRecords ( null, null, true );
            final ByteArrayInputStream bais = new ByteArrayInputStream ( rs
                .getRecord ( re.nextRecordId () ) );
            final DataInputStream dis = new DataInputStream ( bais );
            total = dis.readInt ();
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
    	
        byte[] dest = new byte[total];
        int start = 0;
        int part = 0;
        while(true) {
            final String storeName = "os3e_part" + (part++);
            // Slices are appended in index order until an index with no records; their lengths
            // must sum to at most total, or arraycopy throws out of the method.
            if(countRecords(storeName) <= 0) break;
            byte[] temp = readFirstRecord(storeName);
            System.arraycopy ( temp, 0, dest, start, temp.length );
            start += temp.length;
        }
        // Cleared once the parts are copied, pairing with the set in writeChunked.
        AppState.savedDataPending = false;
        return new ByteArrayInputStream(dest);
    }
    
    /**
     * Returns null for a missing or empty store or on any read error; with a null comparator the
     * enumeration order is left to the platform, so "first" is whichever record it yields first.
     */
    private static byte[] readFirstRecord(String storeName) {
        if ( countRecords(storeName) <= 0 )
            return null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore ( storeName, true );
            final RecordEnumeration re = rs.enumerateRecords ( null, null, true );
            return rs.getRecord(re.nextRecordId());
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
        return null;
    }
    
    /**
     * Fills values in order from one record; a missing or empty store leaves the array untouched,
     * and a record shorter than values.length * 4 bytes fills the leading entries before readInt
     * fails, leaving the rest as they were.
     */
    public static void readInts(final String storeName, int[] values) {
        if ( countRecords(storeName) <= 0 )
            return;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore ( storeName, true );
            final RecordEnumeration re = rs.enumerateRecords ( null, null, true );
            final ByteArrayInputStream bais = new ByteArrayInputStream ( rs
                .getRecord ( re.nextRecordId () ) );
            final DataInputStream dis = new DataInputStream ( bais );
            for ( int i = 0; i < values.length; i++ )
                values[i] = dis.readInt ();
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
    }

    /**
     * Querying a missing name creates it with 0 records; any error also yields 0.
     */
    public static int countRecords(String store) {
        RecordStore rs = null;
        int result = 0;
        try {
            rs = RecordStore.openRecordStore ( store, true );
            result = rs.getNumRecords ();
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
        return result;
    }

    /**
     * Returns the bytes the platform reports as still free for this store, creating the store if
     * needed, or 0 on any error.
     */
    public static int availableSize(String store) {
        int result = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore ( store, true );
            result = rs.getSizeAvailable ();
        } catch (Exception e) {
            e.printStackTrace ();
        } finally {
            try {
                if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {
                e.printStackTrace ();
            }
        }
        return result;
    }

    /**
     * Appends one record per call to the debug store; nothing in this class removes them.
     */
    public static void logDebug(String data) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("debug",true);

            final java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            final java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
                        
            // writeUTF writes a 2-byte length before the modified UTF-8 bytes; a string encoding
            // to more than 65535 bytes throws, and that failure, like any other here, is silently
            // ignored.
            dos.writeUTF(data);

            rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
        }
        catch (Exception e)
        {
        }
        finally {
            try {
            	if (rs != null) rs.closeRecordStore ();
            } catch (RecordStoreException e) {

            }
        }
    }
}
