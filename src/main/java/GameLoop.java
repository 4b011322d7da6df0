/**
 * Runs the frame thread. About every 80 ms it clears the button labels, ticks the current screen
 * unless paused and requests a repaint; while the SMS sender is active it only repaints. Clearing
 * running ends the loop, after which it stops sound and destroys the app.
 */
public final class GameLoop implements Runnable {
   private int frameDelay = 80;
   private final GameCanvas canvas;
   private volatile boolean running;
   private volatile boolean paused;
   private final GameApp app;

   public GameLoop(GameApp app, GameCanvas canvas) {
      this.app = app;
      this.canvas = canvas;
      this.canvas.setGameLoop(this);
   }

   public void run() {
      // running is set by the thread itself, so start sees it true only after this line has run.
      this.running = true;
      this.paused = false;
      this.canvas.setFullScreenMode(true);
      if(Utils.screenHeight > this.canvas.getHeight()) {
         Utils.screenHeight = this.canvas.getHeight();
      }

      while(this.running) {
         this.canvas.setButtonLabels(null, null);
         if(SmsSender.instance.isActive()) {
            this.canvas.repaint();
            Utils.sleep(this.frameDelay);
         } else {
            if(!this.paused) {
               Screen screen = this.canvas.getScreen();
               if(screen != null) {
                  screen.update();
               }

               this.canvas.repaint();
            }

            Utils.sleep(this.frameDelay);
         }
      }

      SoundManager.stop();
      this.app.destroyApp(true);
   }

   public void start() {
      if(!this.running) {
         (new Thread(this)).start();
      }

   }

   public void stop() {
      this.running = false;
   }

   public void pause() {
      this.paused = true;
   }

   public void resume() {
      this.paused = false;
   }
}
