package belvevik;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import midlet.CanvasListener;

/**
 * This class handles grapical interface with complex elements
 *
 * ItemCanvas is an abstract class for creating elements dependently on screen size
 *
 * Этот класс обрабатывает графический интерфейс со сложными элементами
 *
 * ItemCanvas это абстрактный класс, который зависит от размеров экрана
 */
public abstract class ItemCanvas extends Canvas
{
    /** [TEXT]    Key codes handled by handleKey */
    public static final int     MENU_UP     =   1; //Menu up,    
    /**
     * Own codes 1..4 are handled together with the numeric keys in handleKey.
     */
    public static final int   MENU_DOWN   =   2; //Menu down    
	public static final int      PAGE_UP     =   3;
    public static final int    PAGE_DOWN   =   4;

    /* [TEXT]    Modes of screen */
    protected static final int  MODE_SOFT   =   0;  // Just redraw canvas
    /**
     * mode selects how much paintContent redraws on the next paint.
     */
    public static final int MODE_ITEM   =   1;  // Redraw an item
    public static final int MODE_FOCUS  =   2;  // Update selection

	/* [TEXT]   Modes of navigation */
    public static final int    NAV_ITEM    =   0;
    /**
     * Item mode moves focus per key. Pixel mode scrolls by scrollStep without focus.
     */
    public static final int    NAV_PIXEL   =   1;

    /* [TEXT]   Style rendering */
    protected static final int RENDER_RECT     =   0;
    /**
     * RENDER_OVERLAY draws no border in drawBorder. borderImage is drawn over the focused item
     * instead.
     */
    protected static final int RENDER_MESH     =   1;
    protected static final int RENDER_FILL     =   2;
	protected static final int RENDER_OVERLAY  =   3;

    public final void show(final MIDlet midlet)
    {
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    /**
     * Sets navigation mode
     *
     * Задает режим навигации
     *
     * @param mode Navigation mode
     */
    public final void setNavMode(int mode) {
        // Layout limits depend on the mode, so they are rebuilt before scrolling is adjusted.
        this.navMode = mode;
		
		layoutItems();

        if (navMode == NAV_ITEM) {
            topOffset = 0;
        } else if (getItemCount() > 0) {
            clampScroll();
        }
    }

    public final Item getFocusedItem() {
        // Returns null when nothing has focus, e.g. -1 after clearItems.
        return (focusIndex < 0 || focusIndex > (items.size() - 1) ? null : (Item)items.elementAt(focusIndex));
    }

    protected CanvasListener listener;

    private int mode;              // Mode of Rendering canvas
    /**
     * Pixel distance waiting for clampScroll, which always resets it to 0.
     */
    private int pendingScroll;
	
	protected boolean hidden;
	protected String title;
	
    protected boolean keyHandled;     // Whether the focused item handled the key
    protected Font defaultFont;
    protected BitmapFont customFont; // Custom font
    protected ScrollBar scrollBar = new ScrollBar(1, 0, 0, 0, 0, 0);

    private Vector items = new Vector(); // Vector which stores items
    private Item activeItem; // Item which is repaint, when mode = MODE_ITEM
    public int spacing;           // Space between items
    public int scrollStep;        
    public int fastScrollStep;
    public int borderStyle;
    public int borderColor;
    public int highlightColor;
    /**
     * bgColor and highlightColor only fill when above 0, so both -1 and black leave the area
     * unfilled.
     */
    public int bgColor;    
    public int navMode;       //For scroll style
    public int focusIndex;    
    public int topIndex;  
    public int prevFocus;
    public int prevTop;
    /**
     * Pixels the top item is scrolled above the title edge.
     */
    public int topOffset;         
    /**
     * Largest topOffset while lastVisible is the top item.
     */
    public int maxOffset;
    /**
     * Index of the top item when the list is scrolled fully down.
     */
    public int lastVisible;  
    public int itemWidth;   
    public int leftMargin;        
    public Image borderImage;
    public Image titleImage;
    public Image footerImage;
    public Image bgImage; 
    public boolean keysEnabled;   
    public boolean focusVisible; 
    public boolean scrollBarVisible;  

    public ItemCanvas() {
		this (null);
    }
	
	public ItemCanvas(final String title) {
		setTitle(title);

        focusVisible = true;
        keysEnabled = true;
        bgColor = -1;
        highlightColor = -1;
        spacing = 4;
        leftMargin = 4;
        itemWidth = 120;
        topIndex = 0;
        // Focus stays -1 until the first item is added.
        focusIndex = -1;
        topOffset = 0;
        scrollStep = 12;
        fastScrollStep = 200;
        navMode = NAV_ITEM;
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }
	
	/**
	 * Set an item on focus
	 * 
	 * Отмечает элемент фокусом
	 * 
	 */
	public final void setFocusIndex(final int value) {
		focusIndex = value;
		// Scrolls so the new focus is visible. prevFocus and the listener are not updated here.
		ensureVisible(computeVisibleCount());
	}
	
	public final void setCustomFont(BitmapFont aFont){
		customFont = aFont;
	}
    
    /**
     * This methods queues a new item at the end
     *
     * Этот метод устанавливает новый элемент в конце
     *
     * @param aItem new item
     */
    public final void addItem(final Item aItem)
    {
		// The first item gets focus, replacing the -1 of an empty canvas.
		if (getItemCount() == 0) {
			focusIndex = 0;
		}
		
        items.addElement(aItem);
    }
	
	/**
	 * Sets title of the canvas
	 * 
	 * Заголовок для канваса
	 * 
	 * @param aTitle new title 
	 */
	public final void setTitle(final String aTitle) {
		title = aTitle;
		// A title image takes precedence over the text, so it is dropped here. Set titleImage
		// after the title.
		titleImage = null;
	}

    /**
     * Methods removes all items from canvas
     * 
     * Note before calls onFocusLost of the focused item
     *
     * Этот метод удаляет все элементы из канваса
     */
    public final void clearItems()
    {
        if (navMode == ItemCanvas.NAV_ITEM) {
            if (getFocusedItem() != null) {
                // The focused item is told it loses focus before the list is emptied.
                getFocusedItem().onFocusLost();
            }
        }

        items.removeAllElements();
        focusIndex = -1;
        topIndex = 0;
    }
	
	/**
     * Calculates the number of items being displayed on screen
     *
     * Расчитывает количество выводимых на экране элементов
     *
     * @return visibleCount
     */
    private int computeVisibleCount()
    {
        // Counts items from topIndex that fit wholly between title and footer. Hidden items are
        // counted with the next visible item that fits. Example: title 20, limit 180, items of 36
        // plus spacing 4 give 60, 100, 140, then 180 reaches the limit, so the count is 3.
        int visibleCount    =   0;
        int incremental     =   0;
        int onScreen        =   getTitleHeight() - topOffset;
        final int limit     =   (getHeight()) - getFooterHeight();
        final int itemCount =   getItemCount();

        for (int i = topIndex; i < itemCount; i++) {
            final Item item = getItem(i);

            //Skip to next item if it is hidden
            if (item.hidden) {
                incremental++;
                continue;
            }

            onScreen += item.getHeight() + spacing;
            
			//Loop breaks when there is no more space to draw items
			if (onScreen >= limit) {
                break;
            } else {
                incremental++;
                visibleCount += incremental;
                incremental = 0;
            }
        }

        return visibleCount;
    }
    
    //Returns the height of the title area
    public final int getTitleHeight() {
		
        // A title image sets the height. An empty or null title takes no space.
        if (titleImage!= null) {
            return titleImage.getHeight();
        } else if (title != null && title.compareTo("") != 0) {
            return getTitleBarHeight();
        }
		
		return 0;
    }
    
    //Returns the width of canvas available for items
    public final int getContentWidth() {
        
        if (scrollBarVisible) {
            return getWidth() - scrollBar.width;
        } else {
            return getWidth();
        }
    }

	public final int getContentHeight() {
		return getHeight() - getFooterHeight() - getTitleHeight();
    }
	
    public final Item getItem(final int itemIndex) {
        if (itemIndex >= getItemCount() || itemIndex < 0) {
            return null;
        } else {
            return (Item)items.elementAt(itemIndex);
        }
    }
	
	/**
	 * Get the number of items on the canvas
	 * 
	 * Получает число элементов канваса
	 * 
	 */
	public final int getItemCount() {
		return items.size();
	}

    protected final int getItemsHeight(final int itemLimit) {
        int height = 0;
        
		// Sums the first itemLimit items, so itemLimit must not exceed the item count.
		for (int i = 0; i < itemLimit; i++) {
            final Item item = getItem(i);
			
			//Adds the heights, ignores if items are hidden
            height += (!item.hidden ? item.getAdvance() + spacing : 0);
        }

        return height;
    }

    protected final int getFooterHeight() {
		
        if (footerImage != null) {
            return footerImage.getHeight();
        } else {
            return 0;
        }
    }

	protected final int getTitleBarHeight() {
        
		if (customFont != null) {
            return customFont.getLineHeight();
        } else {
            return defaultFont.getHeight();
        }
    }
	
    //TextLine here is TextLine with the title
    protected final void drawTitle(final Graphics graph, final String titleLine, final int x, final int y) {
        
		if (customFont != null) {
            customFont.drawText(graph, x, y, titleLine);
        } else {
            graph.setFont(defaultFont);
            graph.drawString(titleLine, x, y, 0);
        }
    }

	protected final void drawFooter(final Graphics g) {
		if(footerImage != null)	{
		    g.drawImage(footerImage, 0, getHeight() - getFooterHeight(), 0);         
		}
	}

    protected final void drawBackground(final Graphics graph) {
        
		if (bgColor > 0) {
			graph.setColor(bgColor);
			graph.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		
		if (bgImage != null) {
            // The background image starts below the title area.
            graph.drawImage(bgImage, 0, getTitleHeight(), 0);
        }
	}

	protected final void drawTitleBar(final Graphics graph) {
        
		if ((title == null || title.compareTo("") == 0) && titleImage == null) {
			return;
		} else if (titleImage != null) {
			graph.drawImage(titleImage, 0, 0, 0);
		} else {
			final int canvasWidth = getWidth();
			final int heightOfTitle = getTitleBarHeight();

			//Paint topBar in color
			if (highlightColor > 0) {
				graph.setColor(highlightColor);
				graph.fillRect(0, 0, canvasWidth, heightOfTitle);
			}

			// Text is indented by a third of the bar height and placed 1 pixel down.
			drawTitle(graph, title, (heightOfTitle / 3), 1);

			//Draw a line in between the titleBar and the context
			graph.setColor(0x000000);
			graph.drawLine(0, heightOfTitle, canvasWidth, heightOfTitle);
		}
	}

    protected final void layoutItems() {
        int height = getHeight() - getFooterHeight();
		lastVisible = getItemCount() - 1;

        // Walks up from the last item, subtracting each advance plus spacing, until the title edge
        // is passed. Example: height 200, title 20, six items of 40: after items 5..1 the space is
        // 0, so item 1 is the last top item and maxOffset is 20 - 0 + 2 = 22.
        while (height > getTitleHeight() && lastVisible >= 0) {
			height -= (getItem(lastVisible--).getAdvance() + spacing);
        }

        // When every item fits, nothing scrolls past the title, so maxOffset is 0.
        maxOffset = lastVisible < 0 ? 0 : getTitleHeight() - height + 2;
        lastVisible ++;

        // As elsewhere, the top index is moved back over hidden items directly before it.
        while (lastVisible > 0 && getItem(lastVisible - 1).hidden) {
            lastVisible--;
        }

		// Fill is the visible share of the total height. When it exceeds the bar, everything fits
		// and the bar is turned off; nothing here turns it back on. With no visible item the
		// total counts as 1, so the bar is turned off too.
		scrollBar.setFillHeight(getContentHeight() * scrollBar.height / Math.max(1, getItemsHeight(getItemCount())));
		
		if (scrollBar.fillHeight > scrollBar.height) {
			scrollBarVisible = false;
		}

        // The bar range is item indices in item mode and pixels in pixel mode, matching
        // drawScrollBar.
        switch (navMode) {
            case NAV_ITEM:
                this.scrollBar.setMaxValue(lastVisible);
				break;

            case NAV_PIXEL:
                this.scrollBar.setMaxValue(getItemsHeight(getItemCount()) - getContentHeight());
				break;
        }
    }

    /**
     * Repaints the canvas if the focus or the scroll position changed
     *
     * Перерисовывает канвас, если изменился фокус или прокрутка
     */
    private void updateScroll() {
        //Change only the new position of the items
        if (prevTop != topIndex || focusIndex != prevFocus) {
            // Nothing is repainted when neither focus nor top moved, e.g. at the end of the list.
            repaintNow();
        }
    }
	
	private void ensureVisible(final int visibleCount) {
		// Focus below the visible items: walk up from it until items fill the space from the
		// footer to the title, so it sits at the bottom. topOffset is how far the new top item
		// reaches above the title.
		if (focusIndex > (topIndex + visibleCount) - 1) {
            int height;
            int i = focusIndex + 1;
            
			//Displays items above the scroll
            for (height = getHeight() - getFooterHeight(); height > getTitleHeight(); ) {
                height -= getItem(--i).getAdvance() + (!getItem(i).hidden ? spacing : 0);
            }

            topOffset = getTitleHeight() - height;

            for (; i > 0 && getItem(i - 1).hidden; i--) {}

            this.topIndex = i;
        } else if (focusIndex < topIndex) { //If need to scroll above
            int incremental;

            // Focus above the top: it becomes the top item at offset 0, moved back over hidden
            // items directly before it.
            for (incremental = focusIndex; incremental > 0 && getItem(incremental - 1).hidden; incremental--){
                //With nothing
            }

            this.topIndex = incremental;
            this.topOffset = 0;
        } else { //If the focused item is already in bounds
            int incremental;

            for (incremental = focusIndex; incremental > 0 && getItem(incremental - 1).hidden; incremental--){
                //With nothing
            }

            // Already visible: if it is the top item, clear the offset so it is shown whole.
            if (this.topIndex == incremental) {
                this.topOffset = 0;
            }
        }
    }

    private void notifyFocusChanged(){
        // Focus is clamped to the item range, so moving past either end leaves it unchanged and
        // returns early.
        if (focusIndex < 0) {
            focusIndex = 0;
        }

        if (focusIndex > getItemCount() - 1) {
            focusIndex = getItemCount() - 1;
        }

        if (focusIndex == prevFocus) {
           return ;
        }

        // Order matters: the old item is told first, then skipped items are passed over, then the
        // listener is told.
        this.getItem(this.prevFocus).onFocusLost();
        this.getFocusedItem().moveSelection();
        this.listener.onFocusMoved();
    }

	/* --- SCROLL --- */

    private void incrementFocus(final int offset) {
        // Previous focus and top are saved first, because notifyFocusChanged and updateScroll
        // compare against them.
        prevFocus = focusIndex;
        prevTop = topIndex;
        this.focusIndex += offset;
        this.notifyFocusChanged();
        this.ensureVisible(computeVisibleCount());
        this.updateScroll();
    }

	/**
	 * Scrolling by pixels
	 * 
	 * Прокрутка пикселями
	 * 
	 * @param shift the number of steps to scroll by
	 * @param fast whether the fast step is used
	 */
	private void scrollBy(final int shift, final boolean fast) {
		// Steps become pixels: one normal step is 12 and a fast step is 200 with the defaults.
		pendingScroll = shift * (fast ? fastScrollStep : scrollStep);
		clampScroll();
		repaintNow();
	}

    public final void hideNotify() {
        super.hideNotify();
        // Timer tasks test this flag and skip work while hidden.
        this.hidden = true;
    }

    public final void showNotify() {
        super.showNotify();
        this.repaintNow();
        this.hidden = false;
    }

    public final boolean isHidden() {
        return hidden;
    }
	
    //Applies the pending pixel scroll to the top item and offset
    protected final void clampScroll() {
        // Converts pendingScroll, in pixels from the current top, into a new topIndex and
        // topOffset. The result is clamped to the list start and to lastVisible with maxOffset. It
        // is also called with 0 to re-check the limits after layout changes.
        int itemCounter = this.topIndex;
        int incremental = -topOffset;

        if (pendingScroll < 0) {
            // Upward: walk back over items until their total covers the distance.
            while (--itemCounter >= 0 && incremental >= pendingScroll) {
                incremental -= (getItem(itemCounter).getAdvance() + (!getItem(itemCounter).hidden ? spacing : 0));
            }

            itemCounter++;

            while (itemCounter > 0 && getItem(itemCounter - 1).hidden) { 
                itemCounter--;
            }

            topIndex = itemCounter;
            topOffset = pendingScroll - incremental;

            // Scrolling above the first item stops at offset 0.
            if (topIndex == 0 && topOffset < 0) {
                topOffset = 0;
            }

            if (topIndex < 0) {
                topIndex = 0;
                topOffset = 0;
            }
        } else {
            final int itemCount = getItemCount();
            incremental = -(topOffset + spacing);
            
            // Downward: add items until the total passes the distance or the last item is reached.
            // topOffset is then the part of that item above the title.
            while ((incremental += getItem(itemCounter).getAdvance() + (!getItem(itemCounter).hidden ? spacing : 0)) <= pendingScroll && itemCounter < itemCount - 1) {
                itemCounter += 1;
            }

            while (itemCounter > 0 && getItem(itemCounter - 1).hidden) {
                itemCounter--;
            }

            topIndex = itemCounter;
            topOffset = getItem(topIndex).getHeight() - (incremental - pendingScroll);
            
            // Past the fully scrolled position, the top is held at lastVisible with maxOffset.
            if (topIndex == lastVisible && topOffset > maxOffset) {
                topOffset = maxOffset;
            }

            if (topIndex > lastVisible) {
                topIndex = lastVisible;
                topOffset = maxOffset;
            }
        }

        pendingScroll = 0;
    }
	
	/**
	 * Repaints only the given item
	 * 
	 * Перерисовывает только указанный элемент
	 * 
	 */
	public final void requestItemRepaint(final Item item) {
        this.activeItem = item;
		mode = MODE_ITEM;
        // serviceRepaints blocks until the paint is done, so another request cannot overwrite mode
        // and activeItem first.
        repaint();
        serviceRepaints();
    }

    //Repaints the whole canvas
    public final void repaintNow() {
        mode = MODE_SOFT;
        repaint();
        serviceRepaints();
    }
	
    
    
    /* --- DRAWING METHODS --- */
    

    static Image cachedBuffer = null;

    /**
     * Paints the canvas, through an off-screen buffer if the device is not double buffered
     *
     * This method is called every draw cycle.
     *
     * @param   graph graphics context
     */
    protected final void paint(Graphics graph)
    {
		if (this.isDoubleBuffered()) {
			paintContent(graph);
		} else {
			try {
				// The buffer is static, so all canvases share one, sized by the first canvas that
				// paints through it.
				if (cachedBuffer == null) {
					cachedBuffer = Image.createImage(getWidth(), getHeight());
				}
				
				Graphics gr = cachedBuffer.getGraphics();
				paintContent(gr);
				
				graph.drawImage(cachedBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception caught) {
					caught.printStackTrace();
					// If the buffer cannot be made or used, painting goes straight to the screen.
					paintContent(graph);
			}
		}
    }

    protected void paintContent(Graphics gr) {
        switch (mode) {
            case MODE_SOFT:
                // Items are drawn before the title bar and footer, so those cover items scrolled
                // under them.
                drawBackground(gr);
                paintItems(gr, getTitleHeight());
                drawTitleBar(gr);
                drawFooter(gr);
                drawScrollBar(gr);
                break;

            case MODE_ITEM:
                Item item = activeItem;

                // The clip is the rectangle where the item was last painted. item.y is set by
                // paintItem.
                gr.setClip(item.x, item.y, item.width, item.getItemHeight());

                drawBackground(gr);
                paintItem(gr, item, item.y);

                gr.setClip(0, 0, getWidth(), getHeight());
                break;

            case MODE_FOCUS:
                Item prev = getItem(prevFocus);
                Item next = getItem(focusIndex);
                // Redraws every item between the old and new focus, so prevFocus must be a valid
                // index.
                int begin = Math.min(prevFocus, focusIndex);
                int end   = Math.max(prevFocus, focusIndex);
                int lft   = Math.min(prev.x, next.x);
                int ly    = (getItem(begin)).y;
                int wd    = (Math.max(prev.x + prev.width, next.x + next.width) - lft) + 1;
                int hg    = 0;

                for (int i = begin; i <= end; i++) {
                    hg += getItem(i).getItemHeight() + spacing;
                }

                // The height covers the items and the spacing between them, plus 1 pixel.
                gr.setClip(lft, ly, wd, hg - (spacing - 1));

                drawBackground(gr);

                for (int i = begin; i <= end; i++) {
					paintItem(gr, getItem(i), getItem(i).y);
                }

                gr.setClip(0, 0, getWidth(), getHeight());
                break;
        }
    }

    //Draw scroll bar
   protected final void drawScrollBar(Graphics graph) {
		if (scrollBarVisible) {
			switch (navMode) {
				case NAV_ITEM:
					scrollBar.setValue(topIndex);
					break;

				case NAV_PIXEL:
					// Pixel mode reports the scrolled distance: the heights above the top item
					// plus its offset.
					scrollBar.setValue(getItemsHeight(topIndex) + topOffset);
					break;
			}

		scrollBar.paint(graph);
        }
    }
    
    private int paintItem(final Graphics g, final Item item, final int y) {
		// The border box runs from half the spacing left of the item to half the spacing past its
		// right edge.
		final int rghpad = item.width + spacing;
		final int lftpad = item.x - (spacing >> 1);
		item.y = y;
		
		if (item.isFocused() && focusVisible) {
			// Drawn before the item so the fill style stays behind its content.
			drawBorder(g, lftpad, y, rghpad, item.getItemHeight());
		}
		
		final int drawnY = item.paint(g, y);
		
		if (item.isFocused() && focusVisible && borderStyle == RENDER_OVERLAY) {
            drawOverlay(g, lftpad, y - 2);
        }

		// Returns the next y position. Hidden items add no spacing.
		return ((!item.hidden) ? (drawnY + spacing) : drawnY);
	}
    
	/**
	 * Paints all items on canvas starting from the top item
	 * 
	 * Рисует элементы на канве, начиная с верхнего
	 * 
	 */
	private int paintItems(Graphics graph, int y)
	{
		final int itemCount = getItemCount();
		final int contentHeight = getHeight() - getFooterHeight();

		// Painting starts above the title by topOffset, and the title bar painted afterwards hides
		// that part.
		y -= topOffset;
		
		for (int i = topIndex; i < itemCount; i++) {
			final Item item = getItem(i);
			item.y = y;
			
			y = paintItem(graph, item, y);
			
			// Stops once the next item would start at or below the footer.
			if (y >= contentHeight) {
			   break;
			}
		}

		return y;
	}
    
    //Draws the focus border in the current border style
    protected final void drawBorder(Graphics g, int x, int y, int w, int h) {
        switch (borderStyle) {
            case RENDER_RECT:
                g.setColor(borderColor);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawRect(x, y, w, h);
				break;

            case RENDER_MESH:
                g.setColor(borderColor);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(x, y, w, h);
				break;

            case RENDER_FILL:
                g.setColor(borderColor);
                g.setStrokeStyle(Graphics.SOLID);
                // One row taller so the fill covers the same h + 1 rows as the drawRect outline.
                g.fillRect(x, y, w, h + 1);
				break;
        }
    }

    protected void drawOverlay(Graphics g, int x, int y) {
		if (borderImage != null) {
            g.drawImage(borderImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Method responds to user input and change current position of the highlighted element.
     *
     * Данный метод реагирует на ввод пользователя и изменяет позицию текущего выбора.
     *
     * @param   keyCode to be handled
     */
    protected final void keyPressed(int keyCode)
    {
        handleKey(keyCode);
    }
	
	protected final void keyRepeated(int keyCode) {
		// Held keys repeat the same action.
		handleKey(keyCode);
	}
	
	/**
	 * Интерфейс обработки клавиш
	 * 
	 * 
	 * 
	 */
	protected void handleKey(int code) {
		// In item mode the focused item gets the key first. If it consumes the key, nothing else
		// happens.
		keyHandled = (getFocusedItem() == null || (!keysEnabled) || navMode != NAV_ITEM ? false : getFocusedItem().handleKey(code));
		
		//The focused item did not handle the key
		if (!keyHandled) {
			// Keys are ignored entirely while disabled.
			if (!keysEnabled) {
				return;
			}

			switch(code) {
                case ItemCanvas.MENU_UP:
				case Canvas.KEY_NUM2:
					if (navMode == NAV_ITEM) {
						//getItem() is checked by public method!
						incrementFocus(-1);
					} else {
						scrollBy(-1, false);
					}
					break;
				
                case ItemCanvas.MENU_DOWN:
				case Canvas.KEY_NUM8:
					if (navMode == NAV_ITEM) {
						//getItem() is checked by public method!
						incrementFocus(1);
					} else {
						scrollBy(1, false);
					}
					break;
					
				case ItemCanvas.PAGE_UP:
				case Canvas.KEY_NUM4:
					if(navMode == NAV_PIXEL) {
						scrollBy(-1, true);
					}
					break;
				
				case ItemCanvas.PAGE_DOWN:
				case Canvas.KEY_NUM6:
					if(navMode == NAV_PIXEL) {
						scrollBy(1, true);
					}
					break;
					
				// Codes 6 and 7 are only forwarded to the listener.
				case 6:
					if (listener != null) {
						listener.onSelect();
					}
					break;

				case 7:
                    if (listener != null) {
                        listener.onBack();
					}
					break;
			}
		}
	}

    /**
     * Updates animations of items
     *
     * Обновляет анимации для итемов
     *
     * @param   aTick tick value
     */
    protected void onTick(byte aTick) {
        if (navMode == NAV_ITEM && getFocusedItem() != null) {
            // Re-runs the skip, so focus moves on from an item marked skipped while focused, in
            // the direction of the last move.
            getFocusedItem().moveSelection();
        }
    }
}
