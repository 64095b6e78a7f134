package belvevik;

import java.util.TimerTask;

/**
 * This task creates animation effect for some GUI elements
 * 
 * Эта задача создает анимированный эффект для некоторых элементов пользовательского интерфейса
 * 
 */
final class AnimationTask extends TimerTask {
    private MarqueeItem item;
    private int offset;
    /**
     * tick counts the first 8 runs as a start delay. step counts the runs held at the end.
     */
    private byte tick;
	private byte step;

	/**
	 * Constructor
	 * 
	 * @param item родительский элемент
	 */
    public AnimationTask(MarqueeItem item) {
        this.item = item;
        this.tick = 0;
		this.step = 0;
		this.offset = 0;
    }
	
	private void advance() {
		int width = item.width;
		
		ImageStrip icon = Resources.getStyle(item.getIconIndex());
		
		if (icon != null) {
			if (item.getIconFrame() >= 0 && item.getIconFrame() < icon.getFrameCount()) {
                // The icon and gap take space only when the frame index is valid for the strip.
                width -= (icon.getFrameWidth() + item.getGap());
            }
		}
		
		// Scrolling ends once the text tail plus 8 pixels has passed: text 150 wide in 100 stops
		// once offset exceeds 58. There each run undoes the 2 pixel move for 8 runs, then restarts
		// from 0 with the delay.
		if (offset > ((item.stringWidth(item.text) - width + 8))) {
			if (step == 8) {
				offset = 0;
				tick = 0;
				step = 0;
			} else {
				 step++;
				 offset -= 2;
			}
		}
	}

	/**
	 * When this task is executed, it increases visual offset and repaints screen with it
	 * 
	 * Когда выполняет это задание, оно увеличивает визуальное смещение и перерисовывает экран с ним
	 * 
	 */
    public final void run() {
        if (item.getOwner().isHidden()) return;

        if (tick == 8) {
            offset += 2;
			advance();
            item.requestRepaint();
        } else {
            tick++;
        }
    }

	/**
	 * Returns current offset of the marquee item
	 * 
	 * Возвращает текущее смещение элемента
	 * 
	 */
    public final int getOffset() {
        return offset;
    }
}
