/*
 * MIDlet entry point that keeps a static reference to itself and reads user_id and password from
 * the application properties. On first start it shows a splash screen while a separate thread
 * loads text, fonts, images, styles and settings. That thread waits for the splash to finish and
 * then asks MainCanvas for the first screen. A resume after pauseApp only clears the pause flag,
 * and destroyApp, which exit also calls, writes settings back through SettingsStore.
 */
package midlet;

import belvevik.Resources;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Ostrie extends MIDlet implements Runnable {

	/**
	 * Shared timer for delayed tasks, such as the LoadingDoneTask that NumberForm schedules.
	 */
	public static final Timer timer = new Timer();

	public String userId;
	public String password;
	
	private static Ostrie instance = null;

	private SplashScreen splash;

	private boolean paused;
	
	public static Ostrie getInstance() {
		return instance;
	}

	public Ostrie() {
		// Either value is null when the property is absent, which makes run show screen 9.
		userId = getAppProperty("user_id");
		password = getAppProperty("password");
		instance = this;
	}

	protected final void startApp() {

		// A resume keeps the current screen; loading runs only on the first start.
		if (paused) {
			paused = false;
			return;
		}

		Image splashImage = null;

		try {
			splashImage = Image.createImage("/pictures/splash.png");
		} catch (IOException err) {
			err.printStackTrace();
		}

		// No next screen is passed, so the splash stays current until showScreen below replaces it.
		splash = new SplashScreen(Display.getDisplay(this), null, splashImage, 1500);
		splash.start();

		new Thread(this).start();

	}

	protected final void pauseApp() {
		paused = true;
	}

	protected final void destroyApp(final boolean unconditional) {
		System.out.println("destroyApp " + unconditional);
		
		MainCanvas core = MainCanvas.getInstance();		
		
		// Screen 1 copies its toggle values and screen 4 keeps the reading position. Settings are
		// saved on every exit.
		switch (core.screenState) {
			case 1:
				SettingsStore.values[0] = core.colorToggle.getSelectedIndex();
				SettingsStore.values[1] = core.spacingToggle.getSelectedIndex();
				SettingsStore.values[4] = core.fontToggle.getSelectedIndex();
				break;
			case 4:
				SettingsStore.values[2] = core.topIndex;
				SettingsStore.values[3] = core.topOffset;
				break;
		}
		
		SettingsStore.save();
	}

	public final void exit() {
		// Settings are saved here, because the platform does not call destroyApp after
		// notifyDestroyed.
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run() {
		Resources.loadText("/data/text.ru");
		Resources.loadFont("/pictures/Arial_13.ffp");
		Resources.loadFont("/pictures/Arial_16.ffp");
		Resources.loadFont("/pictures/font-clock.ffp");

		// Images and styles are addressed by their load order.
		for (int i = 0; i < 11; i++) {
			Resources.loadImage("/pictures/image" + i + ".png");
		}
		final int[] frameWidths = { 12, 12, 12, 12, 12, 176 };
		for (int i = 0; i < frameWidths.length; i++) {
			Resources.loadStyle("/pictures/style" + i + ".png", frameWidths[i]);
			Resources.getStyle(i).buildFrames();
		}

		// Sheets are attached after the fonts load; one IOException skips the remaining sheets.
		try {
			Resources.getFont(0).setSheet(Image.createImage("/pictures/Arial_13.png"));
			Resources.getFont(1).setSheet(Image.createImage("/pictures/Arial_16.png"));
			Resources.getFont(2).setSheet(Image.createImage("/pictures/font-clock.png"));
		} catch (IOException err) {
		}

		SettingsStore.load();

		// Busy-waits until the splash timer marks the splash finished.
		while (! splash.finished) {
			Thread.yield();
		}

		// Screen 9 is shown when either credential is missing, otherwise the main menu, screen 0.
		if (userId == null || password == null) {
			MainCanvas.getInstance().showScreen((byte)9);
		} else {
			MainCanvas.getInstance().showScreen((byte)0);
		}

	}
}
