package midlet;

/**
 * Listener of an ItemCanvas: told of Back, of a selection and of a focus move.
 */
public interface MIDletMap {

	void computeVisibleCount();

	void notifyFocusChanged();

	void fixFocus();
}
