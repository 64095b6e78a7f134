/*
 * Draws a vertical scroll indicator: an outlined track with a fill block whose top moves down as
 * value grows from 0 to maxValue. Any of the four colours can be negative to skip that layer.
 * paint draws the background, the fill, the fill edges and then the outline, so later layers cover
 * earlier ones.
 */
package belvevik;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {

    public int maxValue, value,   // maximum and current values
               left, top, width,  // bar left edge, top edge, and width
               height,            // bar height
               fillHeight,        // height of fill
               edgeWidth,         // fill's edge width
               fillColor,         // fill color
               edgeColor,         // fill edge color
               backgroundColor,   // background color
               outlineColor;      // border color

    private ScrollBar(int maxValue, int value, int left, int top, int width, int height,
                        int fillColor, int edgeColor, int backgroundColor, int outlineColor) {
        // maxValue is set before value so that setValue clamps against the new maximum. The edge
        // width is fixed at 1 here.
        setMaxValue(maxValue);
        setValue(value);
        setBounds(left, top, width, height, 1);
        setColors(fillColor, edgeColor, backgroundColor, outlineColor);
    }

    public ScrollBar(int maxValue, int value, int left, int top, int width, int height) {
        this(maxValue, value, left, top, width, height, 0, 0, 0xffffff, 0);
    }

    public final void setFillHeight(int newHeight) {
        // Heights under 10 are raised to 10.
        fillHeight = newHeight >= 10 ? newHeight : 10;
    }

    public final void paint(Graphics g) {
        int i = 0;

        try {
            // Scales value into the free track to get the fill's top offset: height 100,
            // fillHeight 20, value 5 and maxValue 10 give 40. A zero maxValue throws, and the
            // catch then collapses the fill to height 0.
            i = (height - fillHeight) * value / maxValue;
            // At value 0 the offset is 1, so the fill starts inside the outline.
            if (value == 0)
                i = 1;
        } catch (Exception exception) {
            fillHeight = 0;
            i = 1;
        }
        if (backgroundColor >= 0) {
            g.setColor(backgroundColor);
            g.fillRect(left + 1, top + 1, width - 1, height - 1);
        }
        if (fillColor >= 0) {
            g.setColor(fillColor);
            g.fillRect(left + 1, top + i, width, fillHeight);
        }
        if (edgeColor >= 0) {
            g.setColor(edgeColor);
            // Strips of edgeWidth cover the top and bottom of the fill.
            g.fillRect(left + 1, top + i, width, edgeWidth);
            g.fillRect(left + 1, top + i + fillHeight - edgeWidth, width, edgeWidth);
        }
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawRect(left, top, width, height);
        }
    }

    private void setBounds(int newLeft, int newTop, int newWidth, int newHeight, int newEdgeWidth) {
        left = newLeft;
        top = newTop;
        width = newWidth;
        height = newHeight;
        edgeWidth = newEdgeWidth;
    }

    public final void setColors(int newFillColor, int newEdgeColor, int newBackgroundColor, int newOutlineColor) {
        fillColor = newFillColor;
        edgeColor = newEdgeColor;
        backgroundColor = newBackgroundColor;
        outlineColor = newOutlineColor;
    }

    public final void setMaxValue(int newMaxValue) {
        maxValue = newMaxValue;
        if (value > maxValue)
            value = maxValue;
    }

    public final void setValue(int newValue) {
        // Clamps the value into 0..maxValue.
        value = newValue > maxValue ? maxValue : newValue < 0 ? 0 : newValue;
    }
}
