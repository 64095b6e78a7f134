/*
 * A single line of text drawn at the item's x and advanced by getAdvance; its height is the font
 * height and it handles no keys.
 */
package belvevik;

import javax.microedition.lcdui.Graphics;

public class TextItem extends Item {

    protected String text;

    public TextItem(ItemCanvas owner, String s) {
        super(owner);
        text = s;
    }

    int paint(Graphics g, int tempY) {
        drawString(g, text, x, tempY);
        return tempY + getAdvance();
    }

    public int getHeight() {
        return getFontHeight();
    }

    public int getItemHeight() {
        return getHeight();
    }

    boolean handleKey(int key) {
        return false;
    }
}
