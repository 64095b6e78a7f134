/*
 * Empty item that only takes up spacing pixels of vertical room; it marks itself skipped and
 * handles no keys.
 */
package belvevik;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem extends Item {

    private int spacing;

    public SpacerItem(ItemCanvas owner, int spacing) {
        super(owner);
        this.spacing = spacing;
        skipped = true;
    }

    protected final int paint(Graphics g, int tempY) {
        // Draws nothing and only moves the y position down.
        return tempY + spacing;
    }

    public final int getHeight() {
        return spacing;
    }

    public final int getItemHeight() {
        return getHeight();
    }

    public final boolean handleKey(int key) {
        return false;
    }
}
