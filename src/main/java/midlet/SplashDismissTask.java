/*
 * When the timer fires, passes its splash screen to SplashScreen.finish.
 */
package midlet;

import java.util.TimerTask;

final class SplashDismissTask extends TimerTask {
	private SplashScreen splash;

	SplashDismissTask(SplashScreen splash) {
		this.splash = splash;
	}

	public final void run() {
		SplashScreen.finish(splash);
	}
}
