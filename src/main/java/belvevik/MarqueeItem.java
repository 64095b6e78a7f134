/*
 * Draws one text row with an optional icon frame in front of it, and scrolls text that is too wide
 * while the row is focused. visibleChars comes from the width left after the gap and the icon; it
 * decides where an unfocused row is cut and whether focusing the row starts scrolling. The Timer
 * and the scroll task are static, so all rows share them and at most one row scrolls at a time:
 * moveSelection starts the task and onFocusLost cancels it. With a SelectionGroup attached, the
 * select keys pass the row's index to the group.
 */
package belvevik;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MarqueeItem extends TextItem {

    /**
     * visibleChars is recomputed only by the constructor and setIcon, from the width the item has
     * at that moment.
     */
    private int visibleChars,        // visible text length
                gap,                 // gap between icon and text
                iconIndex,           // icon index
                iconFrame;           // icon frame
    private static Timer scrollTimer = new Timer();
    private static AnimationTask scrollTask;
    public int index;
    private SelectionGroup group;

    public MarqueeItem(ItemCanvas owner, String s, int iconIndex, int iconFrame) {
        super(owner, s);
        this.iconIndex = iconIndex;
        this.iconFrame = iconFrame;
        gap = 8;
        visibleChars = computeVisibleChars();
    }

    public MarqueeItem(ItemCanvas owner, SelectionGroup group, String s, int iconIndex, int iconFrame, int index) {
        this(owner, s, iconIndex, iconFrame);
        this.group = group;
        this.index = index;
    }

    public final int getIconFrame() {
        return iconFrame;
    }
  
    public final int getIconIndex() {
        return iconIndex;
    }

    public final void setIcon(int iconIndex, int iconFrame) {
        this.iconIndex = iconIndex;
        this.iconFrame = iconFrame;
        visibleChars = computeVisibleChars();
    }

    public final int getGap() {
        return gap;
    }

    public final void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * Counts characters while the summed width is still below maxWidth, so the character that
     * crosses the limit is counted too: widths of 5 with maxWidth 12 give 3 characters, 15 pixels
     * in total. A null text or a non-positive maxWidth gives 0.
     */
    private int countFittingChars(int maxWidth) {
        int i = 0;
        int k = text != null ? text.length() : 0;
        for (int j = 0; j < maxWidth && i < k; i++)
            j += charWidth(text.charAt(i));

        return i;
    }

    private int computeVisibleChars() {
        ImageStrip strip = Resources.getStyle(iconIndex);
        // The icon's width is reserved whenever a strip exists and iconFrame is not negative.
        int reservedIconWidth = iconFrame < 0 || strip == null
                ? 0
                : strip.getFrameWidth();
        int availWidth = width - gap - reservedIconWidth;
        return countFittingChars(availWidth);
    }

    protected final int paint(Graphics g, int tempY) {
        int startX = x;
        int startY = tempY;

        int clipX      = g.getClipX(), 
            clipY      = g.getClipY(), 
            clipWidth  = g.getClipWidth(), 
            clipHeight = g.getClipHeight();

        ImageStrip strip = Resources.getStyle(iconIndex);
        // A negative or too-large frame draws no icon and leaves the full width to the text.
        if (strip != null && iconFrame >= 0 && iconFrame < strip.getFrameCount()) {
            strip.drawFrame(g, iconFrame, startX, startY + ((getHeight() - strip.getImageHeight()) / 2));
            startX += strip.getFrameWidth() + gap;
            // Centers the text within the row height too, so a font taller than the icon is not
            // shifted.
            startY += (getHeight() - getFontHeight()) / 2;
            g.setClip(startX, startY, width - (startX - x), getFontHeight());
        } else {
            g.setClip(startX, startY, width, getFontHeight());
        }

        // Only text wider than the space to the right of the icon is scrolled or cut.
        if (stringWidth(text) > width - (startX - x)) {
            if (isFocused()) {
                // The shared task's offset shifts the text left, and the clip set above hides
                // whatever falls outside the row.
                drawString(g, text, startX - (scrollTask != null ? scrollTask.getOffset() : 0), startY);
            } else {
                // An unfocused row shows visibleChars - 2 characters followed by two dots.
                drawString(g, text.substring(0, visibleChars - 2) + "..", startX, startY);
            }
        } else {
            drawString(g, text, startX, startY);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return tempY + getAdvance();
    }

    protected final void onFocusLost() {
        super.onFocusLost();
        // Losing focus stops any scroll running on any item.
        if (MarqueeItem.scrollTask == null)
            return;
        MarqueeItem.scrollTask.cancel();
        MarqueeItem.scrollTask = null;

    }

    protected final void moveSelection() {
        super.moveSelection();
        if (skipped)
            return;
        // A new task starts only when none is running and the text has more characters than fit;
        // it runs at once and then every 60 ms.
        if (MarqueeItem.scrollTask == null && visibleChars < text.length()) {
            MarqueeItem.scrollTask = new AnimationTask(this);
            MarqueeItem.scrollTimer.schedule(MarqueeItem.scrollTask, 0L, 60L);
        }
    }

    public final int getHeight() {
        ImageStrip strip = Resources.getStyle(iconIndex);
        // The row is as tall as the taller of the font and the icon strip.
        return Math.max(getFontHeight(), strip != null ? strip.getImageHeight() : 0);
    }

    public final int getItemHeight() {
        return getHeight();
    }

    public final boolean handleKey(int key) {
        // Without a group the key is left unhandled.
        if (group == null)
            return false;
        if (key == 5 || key == Canvas.KEY_NUM5 || key == 6) {
            group.selectItem(index);
            return true;
        }
        return false;
    }
}
