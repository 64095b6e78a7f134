/*
 * Groups MarqueeItems that show frames of one icon style and turns the select keys on them into
 * state changes. By default each item toggles on its own. After disableToggle, selecting an item
 * moves the mark from the previous choice to it, as in a radio group. The group draws nothing and
 * has zero height; its items are also added to the owner canvas.
 */
package belvevik;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionGroup extends Item {

    ItemCanvas owner;       // MIDlet's Canvas
    private Vector items = new Vector();
    private int iconIndex;
    /**
     * Starts at 0 and is updated only when toggling is off.
     */
    private int selectedIndex; // selected item index
    private boolean toggleMode; // toggle mode flag

    public SelectionGroup(ItemCanvas owner, int iconIndex) {
        super(owner);
        this.owner = owner;
        
        this.iconIndex = iconIndex;
        toggleMode = true;
        
    }
   
    public final void addItem(String s, int color, int iconFrame) {
        // Each item shows a frame of the iconIndex style, the one selectItem passes to setIcon. x
        // and width are copied once, when the item is added.
        MarqueeItem item = new MarqueeItem(owner, this, s, iconIndex, iconFrame, items.size());
        item.x = x;
        item.width = width;
        item.color = color;
        items.addElement(item);
        owner.addItem(item);
    }

    public final void disableToggle() {
        toggleMode = false;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void selectItem(int index) {
        MarqueeItem item = (MarqueeItem)items.elementAt(index);
        if (toggleMode) {
            // 1 - frame swaps frames 0 and 1.
            item.setIcon(iconIndex, 1 - item.getIconFrame());
            item.requestRepaint();
        } else {
            // Clears the previous choice before marking the new one, so selecting the current item
            // leaves it at frame 1. The whole canvas is repainted because two rows may change.
            MarqueeItem old = (MarqueeItem)items.elementAt(selectedIndex);
            old.setIcon(iconIndex, 0);
            item.setIcon(iconIndex, 1);
            selectedIndex = item.index;
            owner.repaintNow();
        }
    }

    final int paint(Graphics g, int tempY) {
        return 0;
    }

    final int getHeight() {
        return 0;
    }

    final int getItemHeight() {
        return 0;
    }

    final boolean handleKey(int key) {
        return false;
    }

}
