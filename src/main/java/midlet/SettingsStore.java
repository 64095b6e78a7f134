package midlet;

public final class SettingsStore {

	private static String storeName = "settings";

	/**
	 * Slots 0 to 4 are written by Ostrie.destroyApp; these values apply while the store is empty.
	 */
	public static int[] defaults = new int[] { 3, 0, 0, 0, 1 };

	public static void load() {
		RecordStoreUtil.readFirstInts(storeName, defaults);
	}

	/**
	 * Delete, then write, so the store holds one record for readFirstInts.
	 */
	public static void reset() {
		RecordStoreUtil.deleteStore(storeName);
		RecordStoreUtil.writeInts(storeName, defaults);
	}

}
