/*
 * Draws a 6-pixel-high level gauge split into maxLevel segments: an outline plus a fill. The
 * fill's corners come from style (square or rounded), and its shape from pattern (solid bar,
 * separate blocks or circles). level stays in 0..maxLevel, because setLevel clamps it and advance
 * wraps it modulo maxLevel + 1. start schedules a ScrollTask, built with this gauge and a step, on
 * the gauge's own Timer, and stop cancels that task, so stop needs an earlier start.
 */
package belvevik;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class SegmentGauge extends Item {

    private Timer timer = new Timer();
    private ScrollTask task;
    private int level, maxLevel, outlineColor, height, fillColor, style, pattern;
    private boolean scrolling = false;


    public SegmentGauge(ItemCanvas owner, int maxLevel, int level, int outlineColor, int fillColor, int style, int pattern) {
        super(owner);
        this.maxLevel = maxLevel;
        // Runs after maxLevel is set, so clamping uses the real maximum.
        setLevel(level);
        height = 6;
        this.outlineColor = outlineColor;
        this.fillColor = fillColor;
        this.style = style;
        this.pattern = pattern;
    }

    public final void start(int startMsec, int periodMsec, int step) {
        task = new ScrollTask(this, step);
        timer.schedule(task, startMsec, periodMsec);
        scrolling = true;
    }

    public final void stop() {
        task.cancel();
        scrolling = false;
    }

    private void clampLevel() {
        if (level > maxLevel || level < 0) {
            // Any out-of-range level, negative ones included, becomes maxLevel.
            level = maxLevel;
        }
    }

    private void setLevel(int newLevel) {
        if (level == newLevel) {
            return;
        }
        level = newLevel;
        clampLevel();
    }

    public final void advance(int step) {
        // Wraps past the top: maxLevel 10, level 9 and step 3 give 12 % 11 = 1.
        setLevel((level + step) % (maxLevel + 1));
    }

    public final boolean isRunning() {
        return scrolling;
    }

    private void drawOutline(Graphics g, int strokeX, int strokeY, int strokeWidth, int strokeHeight) {
        g.setColor(outlineColor);
        switch (style) {
            case 0:
                // The outline sits one pixel outside the fill area on every side.
                g.drawRect(strokeX - 1, strokeY - 1, strokeWidth + 1, strokeHeight + 1);
                break;

            case 1:
                // Corner arcs scale with size, at one twentieth of the width and height. Styles
                // other than 0 and 1 draw neither an outline nor a fill.
                g.drawRoundRect(strokeX - 1, strokeY - 1, strokeWidth + 1, strokeHeight + 1, strokeWidth / 20, strokeHeight / 20);
                break;
        }
    }

    private void drawFill(Graphics g, int fillX, int fillY, int fillHeight) {
        g.setColor(fillColor);
        // Each level gets width / maxLevel pixels. With width 60 and maxLevel 10 a segment is 6
        // pixels, so level 4 as a solid bar is 24 pixels wide.
        int segWidth = width / maxLevel;
        switch (style) {
            case 0:
                switch (pattern) {
                    case 0:
                        g.fillRect(fillX, fillY, level * segWidth, fillHeight);
                        break;

                    case 1:
                        for (int i = 1; i <= level; i++) {
                            // Blocks take five sixths of a segment, 5 of the 6 pixels in that
                            // example, which leaves a gap between them.
                            g.fillRect(fillX + (i - 1) * segWidth, fillY, 5 * segWidth / 6, fillHeight);
                        }
                        break;

                    case 2:
                        for (int i = 1; i <= level; i++) {
                            // Circles have the segment's width as diameter, are shifted right by a
                            // sixth of a segment and are centred on the bar's middle. Style 0
                            // outlines them and style 1 fills them.
                            g.drawArc(fillX + (i - 1) * segWidth + segWidth / 6,
                                    fillY + fillHeight / 2 - segWidth / 2, segWidth, segWidth, 0, 360);
                        }
                        break;
                }
                break;

            case 1:
                switch (pattern) {
                    case 0:
                        g.fillRoundRect(fillX + 1, fillY, level * segWidth, fillHeight, 5, 5);
                        break;

                    case 1:
                        for (int i = 1; i <= level; i++) {
                            g.fillRoundRect(fillX + (i - 1) * segWidth, fillY, 5 * segWidth / 6,
                                    fillHeight, 5, 5);
                        }
                        break;

                    case 2:
                        for (int i = 1; i <= level; i++) {
                            g.fillArc(fillX + (i - 1) * segWidth + segWidth / 6,
                                    fillY + fillHeight / 2 - segWidth / 2, segWidth, segWidth, 0, 360);
                        }
                        break;
                }
                break;
        }
    }

    protected final int paint(Graphics g, int rectY) {
        drawOutline(g, x, rectY, width, height);
        drawFill(g, x, rectY, height);
        return rectY + getAdvance();
    }

    final boolean handleKey(int key) {
        return false;
    }

    final int getHeight() {
        return height;
    }

    final int getItemHeight() {
        return getHeight();
    }
     
}
