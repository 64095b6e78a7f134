package belvevik;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws nothing itself and reports zero height. The MarqueeItems it creates are added to the
 * canvas and paint themselves.
 */
public final class SelectionGroup extends Item {

    ItemCanvas owner;       // MIDlet's Canvas
    private Vector items = new Vector();
    private int itemWidth;
    private int selectedIndex; // selected item index
    private boolean toggleMode; // toggle mode flag

    public SelectionGroup(ItemCanvas owner, int width) {
        super(owner);
        this.owner = owner;
        
        itemWidth = width;
        toggleMode = true;
        
    }
   
    public final void addItem(String s, int color, int iconFrame) {
        // itemWidth goes into the icon index slot, the same value selectItem passes to setIcon. x
        // and width are copied once, when the item is added.
        MarqueeItem item = new MarqueeItem(owner, this, s, itemWidth, iconFrame, items.size());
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

    /**
     * Toggle mode flips each item's frame on its own. Otherwise only one item holds frame 1, and
     * the previous one is reset to 0.
     */
    public final void selectItem(int index) {
        MarqueeItem item = (MarqueeItem)items.elementAt(index);
        if (toggleMode) {
            // 1 - frame swaps 0 and 1.
            item.setIcon(itemWidth, 1 - item.getIconFrame());
            item.requestRepaint();
        } else {
            MarqueeItem old = (MarqueeItem)items.elementAt(selectedIndex);
            old.setIcon(itemWidth, 0);
            item.setIcon(itemWidth, 1);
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
