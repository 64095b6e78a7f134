package midlet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.Assert;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import releaseserver.ReleaseServer;

/**
 * Runs a test class's methods inside the running MIDlet: the class is loaded again through the
 * MIDlet's class loader, so it sees the program's instances with package access. The program is
 * started once a test JVM, in MicroEmulator's headless host, with the release server stand-in on
 * a free port; without user_id and password when the system property ostrie.credentials is false.
 */
public final class Midp extends BlockJUnit4ClassRunner {

	private static ReleaseServer server;

	public Midp(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				start();
				ClassLoader app = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
				Class<?> inApp = app.loadClass(getTestClass().getName());
				try {
					inApp.getMethod(method.getName()).invoke(inApp.newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	private static synchronized void start() throws Exception {
		if (server != null)
			return;
		server = new ReleaseServer(0, new File("stubs/releases"));
		new Thread(server).start();
		File outbox = File.createTempFile("outbox", ".txt");
		System.setProperty("flysms.outbox", outbox.getPath());
		File jad = File.createTempFile("ostrie", ".jad");
		FileWriter out = new FileWriter(jad);
		for (String line : Files.readAllLines(new File("Ostrie.jad").toPath())) {
			if (!line.startsWith("Server-URL"))
				out.write(line + "\n");
		}
		out.write("Server-URL: socket://127.0.0.1:" + server.getPort() + "\n");
		if (!"false".equals(System.getProperty("ostrie.credentials")))
			out.write("user_id: tester\npassword: secret\n");
		out.close();
		Headless.main(new String[] { "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
				"--propertiesjad", jad.getPath(), "midlet.Ostrie" });
		// Started once the program has made its canvas, after loading and the splash.
		for (int i = 0; i < 1000 && !started(); i++)
			Thread.sleep(20);
	}

	private static boolean started() {
		if (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getMIDletAccess() == null)
			return false;
		Object current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
		return current != null && current.getClass().getName().equals("midlet.MainCanvas");
	}

	/* --- used by the tests, inside the MIDlet --- */

	/**
	 * Puts a key into the host's event queue. The MIDlet's class loader holds a copy of the host's
	 * classes of its own, so the host's are reached through the loader of the lcdui classes.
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
	 * Waits until the display has handled every event put before this call.
	 */
	static void settle() {
		served = false;
		Display.getDisplay(Ostrie.getInstance()).callSerially(new Runnable() {
			public void run() {
				served = true;
			}
		});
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
						&& !canvas.splashShowing && canvas.keysEnabled) {
					// The host's timer misses a task put in while it runs one, until the next is put
					// in: give the task that turned the keys on time to end.
					sleep(250);
					return canvas;
				}
			}
			sleep(10);
		}
		MainCanvas canvas = MainCanvas.getInstance();
		Assert.fail("screen " + screen + " was not shown: screen " + canvas.screenState + (canvas.busy ? ", busy" : "")
				+ (canvas.keysEnabled ? "" : ", keys off"));
		return null;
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
			canvas.onTick((byte) 0);
		}
		return waitScreen(0);
	}
}
