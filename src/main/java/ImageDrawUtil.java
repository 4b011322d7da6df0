import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawUtil {

    // Disable this class's constructor.
    private ImageDrawUtil() {}

    /**
     * Draws the image mirrored horizontally at posX,posY, clipped to the image's own bounds, then
     * puts back the caller's clip.
     */
    public static void drawImageInClip(Graphics g, Image i,
            int posX, int posY) {
        // Backup graphic's clip
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cW = g.getClipWidth();
        int cH = g.getClipHeight();
        int sX = 0;
        int sY = 0;
        // With sX 0 and eW the full width, dX always comes to 0, so the flipped image starts at
        // posX.
        int eW = i.getWidth();
        // Define the clip from position to {width - start, height}
        g.setClip(posX, posY, eW, i.getHeight());
        // Calculate the source x position using as:
        // ImageWidth - StartPosX - ClipWidth
        int dX = i.getWidth() - sX - eW;
        // Get direct graphics from original.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Draw the image on direct graphics using as:
        // Image, Dest.X (position - source), Dest.Y (position - source),
        //        anchor, manipulation
        dg.drawImage(i, posX - dX, posY - sY,
                        0,
                        DirectGraphics.FLIP_HORIZONTAL);
        // Restore the graphics clip state.
        g.setClip(cX, cY, cW, cH);
    }

}
