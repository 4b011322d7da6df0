import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameApp extends MIDlet {
   public GameCanvas canvas;
   private GameLoop gameLoop;

   public GameApp() {
      this.canvas = new GameCanvas(this);
      this.gameLoop = new GameLoop(this, this.canvas);
      Display.getDisplay(this).setCurrent(this.canvas);
      // The loop thread starts only after the canvas is the current displayable.
      this.gameLoop.start2();
   }

   /**
    * Pausing stops screen updates and repaints, but the loop thread keeps sleeping and polling.
    */
   public final void pauseApp() {
      this.gameLoop.pause();
   }

   public final void startApp() {
      this.gameLoop.resume();
   }

   public final void destroyApp(boolean unconditional) {
      this.notifyDestroyed();
   }
}
