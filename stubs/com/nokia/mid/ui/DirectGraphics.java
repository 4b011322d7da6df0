// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members
// this game calls. Written for this project, not taken from Nokia's library.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
    int FLIP_HORIZONTAL = 0x2000;

    /**
     * Draws the image at (x, y), mirrored left to right when manipulation is FLIP_HORIZONTAL.
     * Anchor 0 means TOP|LEFT.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
