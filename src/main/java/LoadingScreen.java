/*
 * Shows centered red Loading... text on black while screens switch. setScreens makes it current,
 * and on the next loop tick update suspends the old screen, resumes the new one and hands it to
 * the canvas.
 */
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Screen {
   private Screen first;
   private Screen second;
   private String message = "Loading...";

   public LoadingScreen(GameCanvas canvas) {
      super(canvas);
   }

   public void setScreens(Screen from, Screen to) {
      this.first = from;
      this.second = to;
      this.canvas.setScreen(this);
   }

   public void render(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      g.setColor(16711680);
      g.drawString(this.message, (this.canvas.getWidth() - g.getFont().stringWidth(this.message)) / 2, this.canvas.getHeight() / 2, 0);
   }

   public void update() {
      if(this.first != null) {
         this.first.suspend();
      }

      if(this.second != null) {
         this.second.resume();
      }

      // A null target leaves the canvas with no screen.
      this.canvas.setScreen(this.second);
   }
}
