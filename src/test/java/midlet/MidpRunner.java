package midlet;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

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
public final class MidpRunner extends BlockJUnit4ClassRunner {

	private static ReleaseServer server;

	public MidpRunner(Class<?> testClass) throws InitializationError {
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
}
