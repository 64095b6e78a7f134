/*
 * Draws a vertically scrolling list of ListItem objects between a header image and a footer image,
 * with a scroll bar drawn by a MainCanvas. The list moves either by a selected cursor item
 * (scrollMode 0) or by pixels (scrollMode 1). Key handlers call moveCursor, pageCursor or
 * scrollPixels, which update cursor, topIndex and topOffset through scrollToCursor or applyScroll
 * and then repaint synchronously. layoutScroll recomputes lastIndex, maxOffset and the scroll bar
 * range, and the scrolling methods clamp the bottom of the list against these values. When
 * topIndex moves, header items are kept on screen together with the item that follows them.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class ItemListCanvas extends Canvas {
	
	/**
	 * True while paintContent runs. clearItems waits on it before emptying the list, and empties it
	 * holding the canvas lock, which paintContent holds while it runs.
	 */
	protected volatile boolean painting = false;

	/**
	 * Pending pixel scroll for applyScroll, negative for upward; applyScroll sets it back to 0
	 * after use.
	 */
	private int scrollTarget;
	
	protected boolean keysEnabled;
	protected boolean measureEnabled;

	public int itemGap;
	
	private Vector menuItems;

	protected Image headerImage;
	protected Image footerImage;
	protected Image backgroundImage;

	public int stepLine;
	public int stepPage;
	
	public int bgColor;

	public int scrollMode;

	public int cursor;
	protected boolean handled;	
	public int topIndex;
	/**
	 * Cursor before the last moveCursor; clampCursor deselects the item at this index.
	 */
	public int prevCursor;
	/**
	 * Pixels of the topIndex item hidden above the header; paintItems starts drawing at header
	 * height minus this value.
	 */
	public int topOffset;
	/**
	 * Largest topOffset allowed while topIndex equals lastIndex, set by layoutScroll; it is 0
	 * while the scroll bar is hidden.
	 */
	public int maxOffset;
	/**
	 * Lowest index that can be the top item, found by layoutScroll, so that the end of the list
	 * stays at the footer.
	 */
	public int lastIndex;

	public int spareW;
	public int spareX;

	protected Font font;
	
	protected ItemFont customFont;

	protected MainCanvas scrollBar;

	/**
	 * Off-screen image shared by all instances; it is created on the first paint at that canvas's
	 * size and is used only when the device does not double-buffer.
	 */
	static Image buffer = null;

	public ItemListCanvas() {
		menuItems = new Vector();
		scrollBar = new MainCanvas();
		measureEnabled = true;
		keysEnabled = true;
		// Any colour from 0 (black) up fills the screen, so -1 means backgroundImage is used instead.
		bgColor = -1;
		itemGap = 4;
		scrollMode = 0;
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

 	public final void show(MIDlet midlet) {
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	public final void setScrollMode(int scrollMode) {
		this.scrollMode = scrollMode;
		
		layoutScroll();
		
		// Cursor mode aligns the top item to its top edge; pixel mode runs applyScroll with the
		// pending target, normally 0, to clamp topIndex and topOffset to the new lastIndex and
		// maxOffset.
		if (scrollMode == 0) {
			topOffset = 0;
		} else {
			applyScroll();
		}
	}

	public final ListItem currentItem() {
		return getItem(cursor);
	}

	public final void clearItems() {
				
		// Drawing thread may access while clearing
		while (painting) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException err) {
				err.printStackTrace();
			}
		}
		// Only cursor mode keeps a selected item, so only then is the current one deselected
		// before removal.
		if (scrollMode == 0
				&& menuItems.size() > 0) {
			currentItem().deselect();
		}
		synchronized (this) {
			menuItems.removeAllElements();
			topIndex = 0;
			cursor = 0;
		}
	}
	
	public final void selectIndex(int index) {
		cursor = index;
		// The visible count is taken before topIndex changes and tells scrollToCursor whether the
		// cursor lies below the visible rows.
		scrollToCursor(countVisible());
	}

	public final int itemCount() {
		return menuItems.size();
	}
	
	public final int getContentWidth() {
		// Width left for items after the scroll bar track.
		return getWidth() - scrollBar.width;
	}	

	protected final int getHeaderHeight() {
		// headerImage and footerImage must be set before any layout or paint, because these
		// heights are read from them.
		return headerImage.getHeight();
	}

	protected final int getFooterHeight() {
		return footerImage.getHeight();	
	}

	public final int getListHeight() {
		return getHeight() - getFooterHeight() - getHeaderHeight();
	}

	public final ListItem getItem(int index) {
		return (ListItem) menuItems.elementAt(index);
	}

	public final void addItem(ListItem li) {
		menuItems.addElement(li);
	}

	public abstract int getWidth();

	public abstract int getHeight();
	
	protected final int heightBefore(int endIndex) {
		// Sums height plus gap over indices below endIndex, and header items count 0; with 30 px
		// items and gap 4, heightBefore(3) is 102 if none is a header.
		int height = 0;
		for (int idx = 0; idx < endIndex; idx++) {
			ListItem item = getItem(idx);
			height += (item.isHeader ? 0 : item.getHeight() + itemGap);
		}
		return height;
	}
	
	protected final int getLineHeight() {
		if (customFont != null) {
			return customFont.lineHeight;
		} else {
			return font.getHeight();
		}
	}
	
	protected final int measureText(String str) {
		if (customFont != null) {
			return customFont.stringWidth(str);
		} else {
			return font.stringWidth(str);
		}
	}

	protected void paintFooter(Graphics g) {
		g.drawImage(footerImage, 0, getHeight() - footerImage.getHeight(), 0);
	}

	protected final void paintBackground(Graphics g) {
		if (bgColor >= 0) {
			g.setColor(bgColor);
			g.fillRect(0, 0, getWidth(), getHeight());	
		} else {
			if (backgroundImage != null) {
				g.drawImage(backgroundImage, 0, headerImage.getHeight(), 0);
			}			
		}
	}
	
	protected final void paintHeader(Graphics g) {
		g.drawImage(headerImage, 0, 0, 0);
	}

	// Какая часть элементов, какая высота видимых

	protected final void layoutScroll() {
		int totalHeight = heightBefore(menuItems.size());
		int listHeight = getListHeight();
		int scrollHeight = scrollBar.trackHeight;
		int pos0 = getHeaderHeight();
		int pos = getHeight() - getFooterHeight();

		// Определим самый нижний виденный элемент
		lastIndex = menuItems.size() - 1;

		// Walks up from the last item, subtracting height plus gap from the footer edge until the
		// header edge is reached. With header 20, footer edge 180 and 50 px items with gap 4, pos
		// goes 126, 72, 18, so lastIndex lands on the third item from the end and maxOffset is 20
		// - 18 = 2.
		while (pos > pos0 && lastIndex >= 0) {
			pos -= getItem(lastIndex--).getHeight() + itemGap;
		}
		lastIndex++;

		// Headers directly above lastIndex are included so they stay with it.
		while (lastIndex > 0 && getItem(lastIndex - 1).isHeader) {
			lastIndex--;
		}

		// The thumb is the visible share of the track, at least 10 px; the bar shows only if the
		// thumb plus 4 px fits in the track.
		int barHeight = listHeight * scrollHeight / totalHeight;
		scrollBar.thumbHeight = barHeight < 10 ? 10 : barHeight;
		scrollBar.visible = (scrollBar.thumbHeight + 4 <= scrollHeight);
		maxOffset = scrollBar.visible ? pos0 - pos : 0;

		// The range is in items for cursor mode and in pixels for pixel mode, matching the
		// position set in paintContent.
		switch (scrollMode) {
		case 0:
			scrollBar.range = lastIndex;			
			break;
		case 1:
			scrollBar.range = heightBefore(lastIndex) + maxOffset;
			break;
		}
	}

	protected final int countVisible() {
		int count = 0;
		int total = 0;
		int pos0 = getHeight() - getFooterHeight();
		int pos = getHeaderHeight() - topOffset;
		int itemsSize = menuItems.size();
		ListItem li;

		// Counts entries from topIndex whose bottom fits above the footer, starting at header
		// height minus topOffset. A header counts only together with the item after it, so a
		// header, a 40 px item and another 40 px item give 2 in a 70 px area with gap 4.
		for (int idx = topIndex; idx < itemsSize; idx++) {
			li = getItem(idx);
			if (li.isHeader) {
				total++;
				continue;
			} else {
				pos += li.measure() + itemGap;
				if (pos > pos0) {
					return count;
				}
				count += ++total;
				total = 0;
			}
		}
		return count;
	}

	// Параметры: положение, возвращаем новое положение для рисования следующих
	// элементов
	private int paintItem(Graphics g, ListItem li, int xpos) {
		// The value passed in and returned is a y position; li.y keeps it for repaintItem, and
		// headers get no gap after them.
		li.y = xpos;
		if (li.needsMeasure() && measureEnabled) {
			li.measure();
		}
		xpos = li.paint(g, xpos);
		return (li.isHeader ? xpos : xpos + itemGap);
	}

	private int paintItems(Graphics g, int xpos) {
		int ypos = getHeight() - getFooterHeight();
		int itemsSize = menuItems.size();
		xpos -= topOffset;

		for (int idx = topIndex; idx < itemsSize; idx++) {
			xpos = paintItem(g, getItem(idx), xpos);
			// Stops after the first item that reaches the footer edge; the footer painted later
			// covers its lower part.
			if (xpos >= ypos) {
				break;
			}
		}
		return xpos;
	}

	// Проверяем, стоит ли курсор на видимой части списка, и сдвигаем её, если нет

	private void scrollToCursor(int countVisible) {
		int pos0;

		// Если мы ниже самого нижнего видимого элемента
		if (cursor > topIndex + countVisible - 1) {
			// Walks back from the cursor item, subtracting heights from the footer edge until the
			// header edge is passed, so the cursor item ends at the bottom; topOffset is that
			// overshoot plus 2 px.
			int idx = cursor + 1;
			int pos = getHeight() - getFooterHeight();
			int newTop = getHeaderHeight();
			while (pos > newTop) {
				pos -= getItem(--idx).measure() + itemGap;
			}
			topOffset = newTop - pos + 2;
			// Откатываемся назад, пока не перестанем видеть первый заголовок
			while (idx > 0 && getItem(idx - 1).isHeader) {
				idx--;
			}
			topIndex = idx;
			// At lastIndex the maxOffset from layoutScroll is used, so the end of the list stays
			// aligned.
			if (topIndex == lastIndex) {
				topOffset = maxOffset;
			}
			return;
		}
		// Если мы выше самого верхнего видимого элемента
		if (cursor < topIndex) {
			// Cursor above the view: it becomes the top item together with its preceding headers,
			// fully shown.
			pos0 = cursor;
			while (pos0 > 0 && getItem(pos0 - 1).isHeader) {
				pos0--;
			}
			topIndex = pos0;
			topOffset = 0;
			return;
		}
		// Если мы находимся внутри видимой области
		pos0 = cursor;		
		// Cursor inside the view: the offset is cleared only when the cursor's group starts at
		// topIndex, which brings a partly hidden top cursor item fully into view.
		while (pos0 > 0 && getItem(pos0 - 1).isHeader) {
			pos0--;			
		}
		if (topIndex == pos0) {
			topOffset = 0;
		}
	}

	private void clampCursor() {
		// Limits the cursor to the item range; if the value ends unchanged, as on a move past
		// either end, no selection change or callback happens.
		if (cursor < 0) {
			cursor = 0;
		} else if (cursor > menuItems.size() - 1) {
			cursor = menuItems.size() - 1;
		}
		if (cursor == prevCursor) {
			return;
		}
		getItem(prevCursor).deselect();		
		currentItem().select();
		onCursorChanged();
	}

	protected final void scrollPixels(int direction, boolean pageAmount) {
		// direction is +1 or -1, multiplied by the page or line step in pixels.
		scrollTarget = direction * (pageAmount ? stepPage : stepLine);
		applyScroll();
		repaintNow();
	}

	protected final void moveCursor(int increment) {
		// prevCursor must be set before the change, since clampCursor deselects the item at it.
		prevCursor = cursor;		
		cursor += increment;
		clampCursor();
		scrollToCursor(countVisible());		
		repaintNow();
	}

	protected final void pageCursor(int direction) {
		// The size of direction is a pixel budget and its sign gives the way; the loop counts the
		// items that fit in it. Forward, with 30 px items, gap 4 and a step of 100, height goes
		// 34, 68, 102, so i ends at 3 and the cursor moves 2; backward starts at i 0 and reaches
		// the same count.
		boolean forward = direction > 0;
		int i = forward ? 1 : 0;
		int mul = forward ? 1 : -1;
		int zero = 0;
		int itemsSize = menuItems.size();
		int height = forward ? currentItem().getHeight() + itemGap : 0;
		int maxHeight = Math.abs(direction);
		
		while (height < maxHeight) {
			if (forward ? (cursor + i < itemsSize) : (cursor - i >= zero)) {
				height += getItem(cursor + mul * i).getHeight() + itemGap;
				i++;
			} else {
				break;
			}
		}
		i--;		
		moveCursor(mul * i);
	}

	// Индекс, с которого начать прокрутку в ту сторону, в которую прокручиваем -
	// topOffset
	protected final void applyScroll() {
		int i = topIndex;
		if (scrollTarget < 0) {
			// Upward: diff0 starts at minus topOffset and drops by each item above topIndex until
			// it passes scrollTarget. With topIndex 5, topOffset 10, target -30 and 50 px items
			// with gap 4, diff0 goes -10 to -64, item 4 becomes the top item, and topOffset is -30
			// + 64 = 34.
			int diff0 = -topOffset;
			i--;
			while (diff0 >= scrollTarget) {
				if (i >= 0) {
					diff0 -= getItem(i).getHeight() + (getItem(i).isHeader ? 0: itemGap);
					i--;
				} else {
					break;
				}
			}
			i++;

			while (i > 0 && getItem(i - 1).isHeader) {
				i--;
			}
			topIndex = i;
			topOffset = scrollTarget - diff0;

			// Scrolling above the first item stops at offset 0.
			if (topIndex == 0 && topOffset < 0) {
				topOffset = 0;
			}
			if (topIndex < 0) {
				topIndex = 0;
				topOffset = 0;
			}
		} else {
			int itemsSize = menuItems.size();
			// Downward: diff starts at minus topOffset and gap and grows by each item until it
			// passes scrollTarget. With topOffset 10, target 30 and 50 px items with gap 4, diff
			// is 40 on the first item, so topIndex stays and topOffset is 50 - 40 + 30 = 40.
			int diff = -(topOffset + itemGap);
			while ((diff += getItem(i).getHeight() + (getItem(i).isHeader ? 0 : itemGap)) <= scrollTarget && i < itemsSize - 1) {
				i++;
			}
			while (i > 0 && getItem(i - 1).isHeader) {
				i--;
			}
			topIndex = i;
			topOffset = getItem(topIndex).measure() - diff + scrollTarget;
			// The lowest position allowed is topIndex at lastIndex with offset maxOffset.
			if (topIndex == lastIndex && topOffset > maxOffset) {
				topOffset = maxOffset;
			}
			if (topIndex > lastIndex) {
				topIndex = lastIndex;
				topOffset = maxOffset;
			}
		}
		// Cleared so that a later call with no new target, as from setScrollMode, does not scroll
		// again.
		scrollTarget = 0;
	}

	/**
	 * 0 paints the whole canvas and 1 paints only focusItem; repaintItem sets 1 for a single
	 * synchronous paint.
	 */
	protected int mode;

	private ListItem focusItem;

	public final void repaintNow() {
		// Nothing is painted while the canvas is hidden; serviceRepaints finishes the paint before
		// this method returns.
		if (!isShown()) {
			return;
		}
		mode = 0;
		repaint();
		serviceRepaints();
	}

	public final void repaintItem(ListItem li) {
		if (!isShown()) {
			return;
		}
		focusItem = li;
		mode = 1;
		repaint();
		serviceRepaints();
		// Later paints, including those the system asks for, redraw the whole canvas again.
		mode = 0;
	}

	public void setScreen(byte screen) {
		if (scrollMode == 0) {
			currentItem().select();
		}
	}

	public abstract void onSelect();

	public abstract void onOptions();

	public abstract void onCursorChanged();

	protected final void paint(Graphics g) {
		// Double-buffering devices are painted directly; otherwise content is drawn into buffer
		// and copied with anchor 20, TOP | LEFT, and any exception falls back to direct painting.
		if (isDoubleBuffered()) {
			paintContent(g);
			return;
		} else {
			try {
				if (buffer == null) {
					buffer = Image.createImage(getWidth(), getHeight());
				}
				paintContent(buffer.getGraphics());
				g.drawImage(buffer, 0, 0, 20);
			} catch (Exception e) {
				e.printStackTrace();
				paintContent(g);
			}
		}
	}

	protected synchronized void paintContent(Graphics g) {
		painting = true;
		
		switch (mode) {
		case 0:
			paintBackground(g);
			// Items are drawn first, so the header and footer painted after them cover the parts
			// scrolled beyond the list area.
			paintItems(g, getHeaderHeight());
			paintHeader(g);
			paintFooter(g);			
			if (scrollBar.visible) {
				switch (scrollMode) {
				case 0:
					scrollBar.position = topIndex;
					break;
				case 1:
					scrollBar.position = heightBefore(topIndex) + topOffset;
					break;
				}
				scrollBar.draw(g);
			}
			break;
		case 1:
			// Only the focus item's rectangle is redrawn with the background under it, and then
			// the clip is reset for later paints.
			g.setClip(focusItem.x, focusItem.y, focusItem.width, focusItem.measure());
			paintBackground(g);
			paintItem(g, focusItem, focusItem.y);
			g.setClip(0, 0, getWidth(), getHeight());
			break;
		}
		
		painting = false;
	}

	protected final void showNotify() {
		repaintNow();
	}
	
	protected final void keyPressed(int keyCode) {
		handleKey(keyCode);
	}
	
	protected final void keyRepeated(int keyCode) {
		handleKey(keyCode);
	}

	protected void handleKey(int keyCode) {
		if (!keysEnabled) return;
		
		// In cursor mode the current item gets the key first, and the list reacts only if it
		// returns false.
		handled = (scrollMode == 0) ? currentItem().handleKey(keyCode) : false;

		if (!handled) {
			switch (keyCode) {
			// Each numeric key shares its action with the raw code listed beside it; in cursor
			// mode, paging moves the cursor by the number of items that fit in stepPage pixels.
			case Canvas.KEY_NUM2:
			case 1:
				if (scrollMode == 0) {
					moveCursor(-1);
				} else {
					scrollPixels(-1, false);
				}
				break;
			case Canvas.KEY_NUM8:
			case 2:
				if (scrollMode == 0) {
					moveCursor(1);
				} else {
					scrollPixels(1, false);
				}
				break;
			case Canvas.KEY_NUM4:
			case 3:
				if (scrollMode == 1) {
					scrollPixels(-1, true);
				} else {
					pageCursor(-stepPage);
				}
				break;
			case Canvas.KEY_NUM6:
			case 4:
				if (scrollMode == 1) {
					scrollPixels(1, true);
				} else {
					pageCursor(stepPage);
				}
				break;
			case 6:
				onOptions();
				break;
			case 7:
			case 11:
				onSelect();
			}
		}
	}
}
