package midlet;

import java.util.TimerTask;

import belvevik.ItemCanvas;

final class StartGameTask extends TimerTask {

	public final void run() {
		MainCanvas game = MainCanvas.getInstance();

		// Waits for the game to finish its current work before enabling keys and repainting.
		while (game.busy)
			Thread.yield();

		game.splashShowing = false;
		((ItemCanvas) game).keysEnabled = true;

		((ItemCanvas) game).repaintNow();
	}
}
