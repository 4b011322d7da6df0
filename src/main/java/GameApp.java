/*
 * Builds the canvas and its game loop, shows the canvas and starts the loop thread. MIDlet pause
 * and start then map onto the loop, and static helpers reach the canvas through the single
 * instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameApp extends MIDlet {
   public static GameApp instance;
   public GameCanvas canvas;
   private GameLoop gameLoop;

   public GameApp() {
      instance = this;
      this.canvas = new GameCanvas(this);
      // The loop registers itself with the canvas here, before the canvas is shown, since
      // showNotify calls the loop.
      this.gameLoop = new GameLoop(this, this.canvas);
      Display.getDisplay(this).setCurrent(this.canvas);
      this.gameLoop.start();
   }

   public final void pauseApp() {
      this.gameLoop.pause();
   }

   public final void startApp() {
      this.gameLoop.resume();
   }

   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }

   public static void setOverlayColor(int color) {
      instance.canvas.setOverlayColor(color);
   }

   public static void setButtonLabels(String leftText, String rightText) {
      instance.canvas.setButtonLabels(leftText, rightText);
   }

   // Ends the game as the menu's Exit does: the loop stops the sound and destroys the app.
   public static void quit() {
      instance.canvas.stopLoop();
   }
}
