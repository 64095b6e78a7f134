package midlet;

import java.util.TimerTask;

import belvevik.ItemCanvas;

final class LoadingDoneTask extends TimerTask {

	public final void run() {
		MainCanvas canvas = MainCanvas.getInstance();

		// Waits for the canvas to finish its current work before enabling keys and repainting.
		while (canvas.busy)
			Thread.yield();

		canvas.loadingShowing = false;
		((ItemCanvas) canvas).keysEnabled = true;

		((ItemCanvas) canvas).repaintNow();
	}
}
