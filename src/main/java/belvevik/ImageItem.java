/*
 * Shows one fixed image as a canvas item, sized by that image and never consuming keys.
 */
package belvevik;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image Object for ItemCanvas Class
 *
 * Объект Image для класса ItemCanvas
 *
 */
public final class ImageItem extends Item {

    private Image image;

    public ImageItem(ItemCanvas canvas, Image src) {
        super(canvas);
        image = src;
        // Replaces the owner's item width set by the constructor of Item.
        width = src.getWidth();
    }

    protected final int paint(Graphics graph, int posY) {
        graph.drawImage(image, this.x, posY, Graphics.TOP | Graphics.LEFT);

        // Next item's y, advanced by the image height, or unchanged when hidden.
        return posY + getAdvance();
    }

    public final int getHeight() {
        return image.getHeight();
    }
	
	public final int getItemHeight() {
		return getHeight();
	}

    final boolean handleKey(int key) {
        // Returning false lets the canvas move focus or scroll instead.
        return false;
    }
}
