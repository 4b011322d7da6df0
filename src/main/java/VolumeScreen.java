/*
 * Volume settings screen. It draws a title and ten rising bars lit up to MusicPlayer.volume, sets
 * OK and back labels each frame, and changes the volume with the arrow keys. Either soft key or
 * FIRE returns to backScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class VolumeScreen extends Screen {
   private String title = "音量设置";
   public static String okLabel = "确定";
   private String backLabel = "返回";
   private int barWidth = 6;
   private int barStep;
   private int barHeightStep;
   private int barX;
   private int barY;

   public VolumeScreen(GameCanvas canvas) {
      super(canvas);
      this.barStep = this.barWidth + 3;
      this.barHeightStep = 5;
      // At 240 by 320, barStep is 9, barX is (240 - 90) / 2 = 75 and barY is (320 - 3 + 45) / 2 =
      // 181, the bottom line of the bars.
      this.barX = (Utils.screenWidth - 10 * this.barStep) / 2;
      this.barY = (Utils.screenHeight - 3 + 9 * this.barHeightStep) / 2;
   }

   public void render(Graphics g) {
      this.fillBackground(g, 0);
      g.setColor(16750080);
      Font font = g.getFont();
      g.drawString(this.title, (Utils.screenWidth - font.stringWidth(this.title)) / 2, this.barY - 10 * this.barHeightStep - font.getHeight(), 0);
      
      // one bar per volume step, lit up to the current volume
      for(int i = 0; i < 10; ++i) {
         if(i <= MusicPlayer.volume - 1) {
            g.setColor(16750080);
         } else {
            g.setColor(9717026);
         }

         // Bar i is i * 5 + 3 pixels tall, from 3 for bar 0 to 48 for bar 9, all ending at barY;
         // with volume 4, bars 0 to 3 are lit.
         g.fillRect(this.barX + i * this.barStep, this.barY - i * this.barHeightStep - 3, this.barWidth, i * this.barHeightStep + 3);
      }

      this.canvas.setButtonLabels(okLabel, this.backLabel);
   }

   public void keyPressed(int key) {
      switch(key) {
      case -7:
      case -6:
      case Canvas.FIRE:
         if(this.backScreen != null) {
            this.canvas.transitionTo(this.backScreen);
         }
         break;
      case Canvas.UP:
      case Canvas.LEFT:
         SoundManager.changeVolume(-1);
         break;
      case Canvas.RIGHT:
      // RIGHT and DOWN fall into the break-only cases, so nothing more runs.
      case Canvas.DOWN:
         SoundManager.changeVolume(1);
      case 3:
      case 4:
      case 7:
      default:
         break;
      }

   }
}
