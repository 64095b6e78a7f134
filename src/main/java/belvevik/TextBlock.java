/*
 * Shows a long text word-wrapped to the item width and lets keys scroll it by line or by page.
 * wrapText splits the source into lines that keep their spaces and line ends, so joinLines can
 * rebuild the text and wrap it again when the font changes. scrollOffset is the first line drawn.
 * visibleLineCount measures how many lines fit below it, either down to the canvas footer
 * (fillScreen) or within fixedHeight, and clampScroll keeps the offset in range after each move.
 */
package belvevik;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends Item {

    private Vector lines = new Vector();

    protected boolean fillScreen = true;
    protected boolean showBorder = false;

    protected int backgroundColor;
    protected int borderColor;
    protected int lineSpacing;
    protected int fixedHeight;
    /**
     * Index of the first line drawn. setText resets it and setCustomFont keeps it.
     */
    protected int scrollOffset = 0;

    private TextBlock(ItemCanvas owner, int bgColor, int borderColor) {
        super(owner);
        scrollOffset = 0;
        lineSpacing = 0;
        this.borderColor = borderColor;
        this.backgroundColor = bgColor;
    }

    public TextBlock(ItemCanvas owner) {
        this(owner, -1, -1);
    }

    public final void setText(StringBuffer text) {
        wrapText(text);
        scrollOffset = 0;
    }

    public final void setCustomFont(BitmapFont style) {
        super.setCustomFont(style);
        wrapText(joinLines());
    }

    private int getLineCount() {
        return lines.size();
    }

    private StringBuffer joinLines() {
        StringBuffer sb = new StringBuffer();
        int count = getLineCount();
        for (int i = 0; i < count; i++)
            sb.append(lines.elementAt(i));
        return sb;
    }

    public final void setLineSpacing(int mode) {
        if (mode == 0) {
            lineSpacing = 0;
            return;
        }
        // A third of the font height, for example 4 for a 12-pixel font. It is not recomputed if
        // the font changes later.
        lineSpacing = getFontHeight() / 3;
    }

    private int visibleLineCount() {
        int tempY = y;
        int result = 0;
        int lineCount = getLineCount();
        int fh = getFontHeight();
        // Counts lines whose bottom stays above the limit. With y 20, a 10-pixel font, no spacing
        // and a limit of 60, it counts the lines ending at 30, 40 and 50 and stops at 60.
        int maxYCoord = fillScreen ? getOwner().getHeight() - getOwner().getFooterHeight() : y + fixedHeight;
        for (int i = scrollOffset; i < lineCount; i++) {
            tempY += fh + lineSpacing;
            if (tempY >= maxYCoord)
                return result;
            result++;
        }
        return result;
    }

    private void wrapText(StringBuffer sourceText) {
        int pos1 = 0;
        int lastSpace = 0;
        // Four pixels narrower than the item, matching the 2-pixel left inset used in paint.
        int maxWidth = width - 4;
        int processed = 0;
        int totalLen = 0;
        // A null text leaves the previous lines in place.
        if (sourceText == null) return;
        totalLen = sourceText.length();

        StringBuffer line = new StringBuffer();
        lines.removeAllElements();

        while (pos1 < totalLen) {
            int textWidth = 0;
            boolean wordBreak = false;
            processed = 0;
            lastSpace = 0;
            line.delete(0, line.length());
            while (textWidth < maxWidth) {
                char ch;
                try {
                    ch = sourceText.charAt(pos1 + processed);
                } catch (StringIndexOutOfBoundsException e) {
                    // Reaching the end of the text closes the last line there.
                    lines.addElement(line.toString());
                    return;
                }
                if (ch == '\n') {
                    wordBreak = true;
                    lastSpace = pos1 + processed + 1;
                    line.append(ch);
                    // A '\r' right after '\n' stays on the same line.
                    char fch = lastSpace < totalLen ? sourceText.charAt(lastSpace) : 0;
                    if (fch == '\r') {
                        lastSpace++;
                        line.append(fch);
                    }
                    break;
                }
                if (ch == ' ') {
                    // lastSpace points just past the latest space, so a wrapped line keeps its
                    // trailing space.
                    lastSpace = pos1 + processed + 1;
                    wordBreak = true;
                }
                // Text from '\0' onward is ignored. The line ends at the '\0', so none of it is cut.
                if (ch == '\0') {
                    lastSpace = pos1 + processed;
                    try {
                        line.delete(lastSpace - pos1, line.length());
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    lines.addElement(line.toString());
                    return;
                }
                line.append(ch);
                textWidth += charWidth(ch);
                processed++;
            }
            if (!wordBreak) {
                // With no space or line end, the line is cut two characters before the point where
                // the width ran out: after 10 characters it keeps 8, and the next line starts with
                // the other 2.
                lastSpace = pos1 + processed - 2;
            }
            try {
                line.delete(lastSpace - pos1, line.length());
            } catch (StringIndexOutOfBoundsException e) {
            }
            lines.addElement(line.toString());
            // The next line starts where this one was cut.
            pos1 = lastSpace;
        }
    }

    private boolean clampScroll(int visibleCount) {
        int lineCount = getLineCount();
        if (lineCount == 0) {
            scrollOffset = 0;
            return false;
        }
        // Returns true when the offset needed no change, and false when it was clamped or there
        // are no lines.
        if (scrollOffset == 0)
            return true;
        // An offset past the end is pulled back so the last page is full: with 10 lines and 4
        // visible, offset 8 becomes 6.
        if (scrollOffset + visibleCount > lineCount) {
            scrollOffset = lineCount - visibleCount;
            return false;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
            return false;
        }
        return true;
    }

    private boolean scrollByLines(int delta) {
        int visibleCount = visibleLineCount();
        scrollOffset += delta;
        // Repaints only when no clamping was needed, and the result tells handleKey whether the
        // key was used.
        boolean movedOK = clampScroll(visibleCount);
        if (movedOK)
            getOwner().repaintNow();
        return movedOK;
    }

    private boolean scrollByPages(int delta) {
        int visibleCount = visibleLineCount();
        scrollOffset += delta * visibleCount;
        boolean movedOK = clampScroll(visibleCount);
        if (movedOK)
            getOwner().repaintNow();
        return movedOK;
    }

    protected final int paint(Graphics g, int tempY) {
        int fh;
        // Lines whose bottom is above the title bar are skipped, and drawing stops at the footer
        // or at fixedHeight.
        int minY = getOwner().getTitleHeight();
        int maxY = fillScreen ? getOwner().getHeight() - getOwner().getFooterHeight() : tempY + fixedHeight;
        int lineCount = getLineCount();
        fh = getFontHeight();
        if (backgroundColor >= 0) {
            g.setColor(backgroundColor);
            g.fillRect(x, tempY, width, getItemHeight());
        }
        if (showBorder && borderColor >= 0) {
            g.setColor(borderColor);
            g.drawRect(x, tempY, width, getHeight());
        }
        g.setColor(color);
        for (int i = scrollOffset; i < lineCount; i++) {
            // tempY moves down before drawing, so each line is drawn at its top, tempY - fh -
            // lineSpacing.
            tempY += fh + lineSpacing;
            if (tempY < minY) {
                continue;
            }
            if (tempY >= maxY) {
                break;
            }

            String print = (String) lines.elementAt(i);
            try {
                int n = 0;
                char ch = 0;
                // Trims up to three trailing '\n' or '\r' characters. An empty line throws here
                // and is drawn as it is.
                while (n < 3) {
                    ch = print.charAt(print.length() - 1);
                    if (ch == '\n' || ch == '\r')
                        print = print.substring(0, print.length() - 1);
                    n++;
                }
            } catch (StringIndexOutOfBoundsException e) {
            }
            drawString(g, print, x + 2, tempY - fh - lineSpacing);
        }
        return tempY;
    }

    public final int getHeight() {
        if (fillScreen) {
            // Height of all lines without spacing after the last one: 5 lines, a 12-pixel font and
            // spacing 4 give 76.
            return getLineCount() * (getFontHeight() + lineSpacing) - lineSpacing;
        } else {
            return fixedHeight;
        }
    }

    public final int getItemHeight() {
        // Only the lines that fit from scrollOffset count, each with its spacing.
        return visibleLineCount() * (getFontHeight() + lineSpacing);
    }

    protected final boolean handleKey(int keyPress) {
        switch (keyPress) {
            case ItemCanvas.MENU_UP:
                return scrollByLines(-1);

            case ItemCanvas.MENU_DOWN:
                return scrollByLines(1);

            case ItemCanvas.PAGE_UP:
                return scrollByPages(-1);

            case ItemCanvas.PAGE_DOWN:
                return scrollByPages(1);
        }
        return false;
    }

}
