package belvevik;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Item is an object that displays on the ItemCanvas
 *
 * Item выводится на ItemCanvas
 *
 */
public abstract class Item {

    private ItemCanvas canvas;

    /**
     * Item X Position
     *
     * X позиция элемента
     *
     */
    public int x;

    /**
     * Item Y Position
     *
     * Y позиция элемента
     *
     */
    public int y;

    /**
     * Item Width
     *
     * Ширина элемента
     *
     */
    public int width;

    /**
     * Color for an item
     *
     * Цвет для текста элемента
     *
     */
    public int color;
    
    /**
     * This item will be hidden if value is set to true
     *
     * Элемент скрыт, если значение true
     *
     */
    public boolean hidden;
	
	/**
	 * Item is skipped when the focus moves
	 * 
	 * Элемент пропускается при перемещении фокуса
	 * 
	 */
	public boolean skipped;
    
    /**
     * Font for GUI
     *
     * Шрифт для GUI
     *
     */
    protected Font font;

    /**
     * Custom Font for GUI
     *
     * Кастомный шрифт для GUI (BITMAP)
     *
     * 
     */
    protected BitmapFont customFont;

	/**
	 * Margin, width and fonts are copied from the canvas at creation. Later changes on the canvas
	 * do not reach existing items.
	 */
	public Item(ItemCanvas owner) {
        this.canvas = owner;
        this.x = owner.leftMargin;
        this.width = owner.itemWidth;
        this.customFont = (owner.customFont != null ? owner.customFont : null);
        this.font = owner.defaultFont;
		this.skipped = false;
    }

    public final ItemCanvas getOwner() {
        return canvas;
    }

    /**
     * This method asks the owner canvas to repaint only this item
     * 
     * Этот метод просит канвас перерисовать только этот элемент
     * 
     */
    protected final void requestRepaint() {
        canvas.requestItemRepaint(this);
    }

    public void setCustomFont(BitmapFont font) {
        customFont = font;
        
		// In pixel mode heights change with the font, so layout and scroll limits are recomputed.
		if (getOwner().navMode == ItemCanvas.NAV_PIXEL) {
            getOwner().layoutItems();
            getOwner().clampScroll();
        }
    }
    
    /**
     * Get font height
     *
     * Возвращает высоту шрифта
     *
     */
    public final int getFontHeight() {
        
		if (customFont != null) {
            return customFont.getLineHeight();
        } else {
            return font.getHeight();
        }
    }

    /**
     * Get letter width
     *
     * Возвращает ширину буквы
     *
     * @param   ch  Character
     * @return  Width of specified char (in pixels)
     */
    public final int charWidth(char ch) {
		
        if (customFont != null) {
            return customFont.charWidth(ch);
        } else {
            return font.charWidth(ch);
        }
    }

    /**
     * Get letter width
     *
     * Возвращает ширину букв
     *
     * @param   s  String
     * @return  String width in pixels
     */
    public final int stringWidth(String s) {
        
        if (customFont != null) {
            return customFont.stringWidth(s);
        } else {
            return font.stringWidth(s);
        }
    }
    
    /**
     * For hidden items, advance is 0, advance for visible items
     * is item's height
     *
     * Возвращает 0 для скрытых элементов, иначе высоту элемента
     *
     */
    public final int getAdvance() {
        
		if (hidden) {
            return 0;
        }
		
        return getHeight();
    }

    /**
     * This item is focused?
     *
     * Этот элемент в фокусе?
     *
     */
    public final boolean isFocused(){
        
        // Focus is only reported in item navigation. Pixel mode never shows a focused item.
        if (canvas.navMode == ItemCanvas.NAV_ITEM) {
            return (canvas.getFocusedItem() == this);
        } else {
            return false;
        }
    }

    /**
     * Draws a string with the item's font
     *
     * Рисует строку шрифтом элемента
     *
     */
    public final void drawString(Graphics graph, String s, int posX, int posY) {
        // The bitmap font draws from its sheet, so color is used only by the system font.
        if (customFont != null) {
            customFont.drawText(graph, posX, posY, s);
            return;
        }

        graph.setFont(font);
        graph.setColor(color);
        graph.drawString(s, posX, posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Called on the item that loses focus and on the focused item when items are cleared
     *
     * Вызывается у элемента, теряющего фокус, и у элемента в фокусе при очистке списка
     *
     */
    protected void onFocusLost(){};
    
    /**
     * Moves the focus further in the same direction while the focused item is skipped
     *
     * Перемещает фокус дальше в том же направлении, пока элемент пропускается
     *
     */
    protected void moveSelection() {
		
		//Item is not skipped
		if (!skipped) {
			return;
		}
		
		// choice is the last focus move, e.g. +1 or -1, and the walk continues in that direction.
		final int itemCount = canvas.getItemCount();
		int newIndex = canvas.focusIndex;
        final int oldIndex = canvas.prevFocus;
		final int choice = newIndex - oldIndex;
       
	    if (choice == 0) { //Focus did not move
			return;
		}
	    
		while (true) {
			newIndex += choice;

			// Reaching either end with only skipped items returns focus to where it was. At the
			// top end the list is also scrolled to the first item.
			if (newIndex < 0) {
				canvas.setFocusIndex(oldIndex);
				canvas.topIndex = 0;
				// This call returns at once, because the restored item's move from prevFocus is 0.
				canvas.getFocusedItem().moveSelection();
				break;
			} else if (newIndex > (itemCount - 1)) {
				canvas.setFocusIndex(oldIndex);
				canvas.getFocusedItem().moveSelection();
				break;
			}

			//Skip the next item if it is skipped too
			if (canvas.getItem(newIndex).skipped) {
				continue;
			}

			//If the item is found focus it
			canvas.setFocusIndex(newIndex);
			// The found item is not skipped, so this call returns at once.
			canvas.getFocusedItem().moveSelection();
			break;
		}
	}

    //======= Methods below are calculated by display engine ========

    /**
     * Returns height of the item
     *
     * Возвращает высоту элемента
     *
     */
    abstract int getHeight();
    abstract int getItemHeight();
	abstract int paint(Graphics graph, int posY);
	abstract boolean handleKey(int key);
}
