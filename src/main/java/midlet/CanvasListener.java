package midlet;

/**
 * Listener of an ItemCanvas: told of Back, of a selection and of a focus move.
 */
public interface CanvasListener {

	void onBack();

	void onSelect();

	void onFocusMoved();
}
