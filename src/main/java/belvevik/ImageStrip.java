/*
 * Loads one image that holds equal-width frames side by side and shows them one at a time.
 * drawFrame draws a frame straight from the strip through a clip. buildFrames cuts the strip into
 * separate images that getFrame then returns, so getFrame works only after buildFrames has been
 * called.
 */
package belvevik;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageStrip {

    /**
     * Only buildFrames fills this, and each call appends a full set of frames.
     */
    private Vector frames = new Vector();

    private Image   image;      
    private int     frameWidth; 


    public ImageStrip(String name, int frameWidth) {
        try {
            image = Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.frameWidth  = frameWidth;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        int clipX      = g.getClipX(), 
            clipY      = g.getClipY(), 
            clipWidth  = g.getClipWidth(), 
            clipHeight = g.getClipHeight();
        // Clips to one frame and shifts the whole strip left. With frameWidth 16 and frame 2 the
        // strip is drawn at x - 32, so columns 32..47 land at x..x+15; the caller's clip is
        // restored afterwards.
        g.setClip(x, y, frameWidth, image.getHeight());
        g.drawImage(image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final int getFrameCount() {
        // Integer division drops leftover columns: a 50-pixel strip with 16-pixel frames gives 3
        // frames and leaves 2 columns unused.
        return image.getWidth() / frameWidth;
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getImageHeight() {
        return image.getHeight();
    }

    public final Image getFrame(int index) {
        return (Image)frames.elementAt(index);
    }

    public final void buildFrames() {
        if (frameWidth == image.getWidth()) {
            frames.addElement(Image.createImage(image));
        } else {
            int frameCount = getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                Image im = Image.createImage(frameWidth, image.getHeight());
                im.getGraphics().drawImage(image, -frameWidth * i, 0, Graphics.TOP | Graphics.LEFT);
                frames.addElement(Image.createImage(im));
            }
        }
    }
}
