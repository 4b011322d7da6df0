/*
 * Base class for game screens. GameCanvas calls the key, pointer, render and update hooks, and
 * LoadingScreen calls suspend and resume during a switch; here they all do nothing. Two helpers
 * fill the background.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen extends Canvas {
   public GameCanvas canvas;
   public Screen parentScreen;
   public Screen backScreen;
   private Image backgroundImage;

   public Screen(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public void keyPressed(int key) {
   }

   public void keyReleased(int key) {
   }

   public void pointerReleased(int x, int y) {
   }

   public void render(Graphics g) {
   }

   public void update() {
   }

   public void resume() {
   }

   public void suspend() {
   }

   public void showNotify() {
   }

   public void hideNotify() {
   }

   /**
    * Tiles /sms.png, loaded on first use, over the rectangle; the loops run while tileX <= x +
    * width, so the last tile can spill past the edge and is cut by the clip.
    */
   public final void fillTiled(Graphics g, int x, int y, int width, int height) {
      if(this.backgroundImage == null) {
         this.backgroundImage = Utils.loadImage("/sms.png");
      }

      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int tileWidth = this.backgroundImage.getWidth();
      int tileHeight = this.backgroundImage.getHeight();
      g.setClip(x, y, width, height);

      for(int tileX = x; tileX <= x + width; tileX += tileWidth) {
         for(int tileY = y; tileY <= y + height; tileY += tileHeight) {
            g.drawImage(this.backgroundImage, tileX, tileY, 0);
         }
      }

      // The clip is reset to start at 0,0 with the width and height saved before drawing.
      g.setClip(0, 0, clipWidth, clipHeight);
   }

   public void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
   }

   public void paint(Graphics g) {
   }
}
