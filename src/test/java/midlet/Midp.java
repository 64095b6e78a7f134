package midlet;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

/**
 * What the tests use inside the running MIDlet (see MidpRunner), where the MIDlet's class loader
 * loads no junit class: the keys, the waits and the assertions.
 */
public final class Midp {

	/**
	 * Puts a key into the host's event queue. The MIDlet's class loader does not reach the host's
	 * classes, so they are reached through the loader of the lcdui classes.
	 */
	static void key(int code) {
		try {
			ClassLoader host = Display.class.getClassLoader();
			Object access = host.loadClass("org.microemu.MIDletBridge").getMethod("getMIDletAccess").invoke(null);
			Object display = host.loadClass("org.microemu.MIDletAccess").getMethod("getDisplayAccess").invoke(access);
			host.loadClass("org.microemu.DisplayAccess").getMethod("keyPressed", int.class).invoke(display, code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	private static volatile boolean served;

	/**
	 * Waits until the display has handled every event put before this call, or until the program
	 * has exited: the host then no longer knows it and has no display for it.
	 */
	static void settle() {
		served = false;
		try {
			Display.getDisplay(Ostrie.getInstance()).callSerially(new Runnable() {
				public void run() {
					served = true;
				}
			});
		} catch (NullPointerException e) {
			return;
		}
		for (int i = 0; i < 500 && !served; i++)
			sleep(10);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Waits for the canvas to show the screen, with no task running.
	 */
	static MainCanvas waitScreen(int screen) {
		for (int i = 0; i < 1000; i++) {
			if (Ostrie.getInstance() != null && Display.getDisplay(Ostrie.getInstance()).getCurrent() instanceof MainCanvas) {
				MainCanvas canvas = MainCanvas.getInstance();
				// Before the first screen the canvas is shown with no items.
				if (canvas.screenState == screen && canvas.getItemCount() + screen > 0 && !canvas.busy
						&& !canvas.loadingShowing && canvas.keysEnabled) {
					return canvas;
				}
			}
			sleep(10);
		}
		MainCanvas canvas = MainCanvas.getInstance();
		throw new AssertionError("screen " + screen + " was not shown: screen " + canvas.screenState + (canvas.busy ? ", busy" : "")
				+ (canvas.keysEnabled ? "" : ", keys off"));
	}

	/**
	 * Opens a main menu entry (1 to 5) with the keys, as a user does.
	 */
	static void open(int entry) {
		MainCanvas canvas = mainMenu();
		while (canvas.focusIndex > entry)
			key(-1);
		while (canvas.focusIndex < entry)
			key(-2);
		key(-5);
	}

	/**
	 * Brings the canvas back to the main menu.
	 */
	static MainCanvas mainMenu() {
		MainCanvas canvas = waitScreen(MainCanvas.getInstance().screenState);
		if (canvas.screenState != 0) {
			canvas.showScreen((byte) 0);
		}
		return waitScreen(0);
	}

	public static void assertTrue(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}

	public static void assertFalse(boolean condition) {
		assertTrue(!condition);
	}

	public static void assertEquals(long expected, long actual) {
		assertEquals(Long.valueOf(expected), Long.valueOf(actual));
	}

	public static void assertEquals(Object expected, Object actual) {
		if (expected == null ? actual != null : !expected.equals(actual))
			throw new AssertionError("expected:<" + expected + "> but was:<" + actual + ">");
	}

	public static void assertSame(Object expected, Object actual) {
		if (expected != actual)
			throw new AssertionError("expected same:<" + expected + "> was not:<" + actual + ">");
	}

	public static void assertNull(Object object) {
		assertSame(null, object);
	}

	public static void assertNotNull(Object object) {
		assertTrue(object != null);
	}

	public static void assertArrayEquals(Object expected, Object actual) {
		assertEquals(Arrays.deepToString(new Object[] { expected }), Arrays.deepToString(new Object[] { actual }));
	}
}
