package belvevik;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    private SegmentGauge list;
    private int dir;

    public ScrollTask(SegmentGauge list, int dir) {
	this.list = list;
	this.dir = dir;
    }
    //Сдвигает список в направлении dir и перерисовывает его, если канвас не скрыт
    public final void run() {
	// Skipped while hidden so no repaint is requested for an invisible canvas.
	if (list.getOwner().isHidden()) return;
	list.advance(dir);
	list.requestRepaint();

    }

}
