package midlet;

public final class SettingsStore {

	private static String storeName = "settings";

	/**
	 * Slots 0 to 4 are written by Ostrie.destroyApp; the initial ones apply while the store is empty.
	 */
	public static int[] values = new int[] { 3, 0, 0, 0, 1 };

	public static void load() {
		RecordStoreUtil.readFirstInts(storeName, values);
	}

	/**
	 * Delete, then write, so the store holds one record for readFirstInts.
	 */
	public static void save() {
		RecordStoreUtil.deleteStore(storeName);
		RecordStoreUtil.writeInts(storeName, values);
	}

}
