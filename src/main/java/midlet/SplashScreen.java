package midlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen splash image shown for a fixed delay.
 */

public final class SplashScreen extends Canvas {

	private Image splashImage;

	private Display display;
	private Displayable nextDisplayable;
	private Timer timer;
	private int delayMs;
	public boolean finished = false;

	public SplashScreen(Display display_, Displayable nextDisplayable_,
			Image image, int delay) {
		setFullScreenMode(true);
		timer = new Timer();
		display = display_;
		nextDisplayable = nextDisplayable_;
		splashImage = image;
		delayMs = delay;
	}

	public final void start() {
		finished = false;
		display.setCurrent(this);
	}

	/**
	 * Cancelling the timer stops any further scheduled task. finished is set last, so a waiter
	 * sees it only after the display has switched.
	 */
	static void finish(SplashScreen splash) {
		splash.timer.cancel();
		if (splash.nextDisplayable != null) {
			splash.display.setCurrent(splash.nextDisplayable);
		}
		splash.finished = true;
	}

	/**
	 * Start the timer when SplashScreen is shown
	 */
	protected final void showNotify() {
		// Scheduled each time the canvas is shown. With a delay of 0 or less nothing is scheduled,
		// and finished stays false unless finish is called directly.
		if (delayMs > 0) {
			timer.schedule(new SplashDismissTask(this), delayMs);
		}
	}

	/**
	 * Method for SplashScreen to draw itself
	 * @param g Graphics context to be used for rendering the Canvas.
	 */
	protected final void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0x00000000);
		g.fillRect(0, 0, w, h);
		g.drawImage(splashImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
	}
}
