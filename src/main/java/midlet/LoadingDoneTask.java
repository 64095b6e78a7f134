package midlet;

import java.util.TimerTask;

final class LoadingDoneTask extends TimerTask {

	public final void run() {
		MainCanvas canvas = MainCanvas.getInstance();

		// Waits for the canvas to finish its current work before enabling keys and repainting.
		while (canvas.busy)
			Thread.yield();

		canvas.loadingShowing = false;
		canvas.keysEnabled = true;

		canvas.repaintNow();
	}
}
