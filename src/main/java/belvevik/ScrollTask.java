package belvevik;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
    private SegmentGauge gauge;
    private int dir;

    public ScrollTask(SegmentGauge gauge, int dir) {
	this.gauge = gauge;
	this.dir = dir;
    }
    //Сдвигает список в направлении dir и перерисовывает его, если канвас не скрыт
    public final void run() {
	// Skipped while hidden so no repaint is requested for an invisible canvas.
	if (gauge.getOwner().isHidden()) return;
	gauge.advance(dir);
	gauge.requestRepaint();

    }

}
