package midlet;

import items.Resources;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Reads user_id and password from the application properties at construction. getInstance returns
 * the last constructed instance.
 */
public class Ostrie extends MIDlet implements Runnable {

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
		userId = getAppProperty("user_id");
		password = getAppProperty("password");
		instance = this;
	}

	protected final void startApp() {

		// A resume after pauseApp only clears the flag, so the splash and loading run once.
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

		// No next screen is passed, so the splash stays current until setScreen below replaces it.
		splash = new SplashScreen(Display.getDisplay(this), null, splashImage, 1500);
		splash.start();

		new Thread(this).start();

	}

	protected final void pauseApp() {
		paused = true;
	}

	protected final void destroyApp(final boolean unconditional) {
		System.out.println("destroyApp " + unconditional);
		
		AppCanvas core = AppCanvas.getInstance();		
		
		// Screen 2 copies its control values and screen 4 closes its logs. Settings are saved on
		// every exit.
		switch (core.screen) {
			case 2:
				Settings.values[0] = core.setting0Control.getValue();
				Settings.values[1] = core.setting1Control.getValue();
				Settings.values[5] = core.setting5Control.getValue();				
				Settings.values[8] = core.setting8Control.getValue();			
				break;
			case 4:
				core.closeLogs();
				break;
		}
		
		Settings.save();
	}

	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run() {
		Resources.loadTexts("/data/text.ru");
		Resources.loadFont("/pictures/Arial_13.ffp");
		Resources.loadFont("/pictures/Arial_16.ffp");
		Resources.loadFont("/pictures/font-clock.ffp");

		// A failure here is ignored, and the font images after the failing one stay unset.
		try {
			Resources.getFont(0).image = Image.createImage("/pictures/Arial_13.png");
			Resources.getFont(1).image = Image.createImage("/pictures/Arial_16.png");
			Resources.getFont(2).image = Image.createImage("/pictures/font-clock.png");
		} catch (IOException err) {
		}

		Settings.load();

		// Loading runs alongside the splash, and this yields until finish sets the flag.
		while (! splash.finished) {
			Thread.yield();
		}

		// Screen 9 is shown when either credential is missing, otherwise screen 1.
		if (userId == null || password == null) {
			AppCanvas.getInstance().setScreen((byte)9);
		} else {
			AppCanvas.getInstance().setScreen((byte)1);
		}

	}
}
