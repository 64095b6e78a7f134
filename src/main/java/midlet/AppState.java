package midlet;

public final class AppState {

	/**
	 * Set by RecordStoreIo.writeChunked and cleared by readChunked.
	 */
	public static boolean savedDataPending = false;
}
