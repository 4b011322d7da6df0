/*
 * Shared helpers and constants: the fixed 240 by 320 screen size the canvas reports, three system
 * fonts built in the static block, image loading, clipped drawing and sleeping.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils {
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static final Font bigFont;
   public static final Font mediumFont;
   public static final Font smallFont;
   private static Random random;

   public static Image loadImage(String path) {
      Image img = null;
      // Cuts the first 7 characters when the path contains /images, so /images/a.png becomes
      // /a.png; if creation fails, null is returned.
      if (path.indexOf("/images") != -1) {
         path = path.substring(7);
      }
      try {
         img = Image.createImage(path);
      } catch (Exception e) {
      }
      return img;
   }

   // Draws the width x height region of the image starting at (srcX, srcY) at (x, y).
   public static void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // Intersects the clip with the target box and shifts the image left and up by the source
      // offset; GameCanvas passes srcX equal to half the width to show the right button.
      g.clipRect(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
      }

   }

   static {
      bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      random = new Random();
   }
}
