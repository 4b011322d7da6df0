/*
 * Draws the active screen and two soft-key buttons, and routes key and touch input. Keys go to the
 * SMS sender while it is active, and otherwise to the current screen and to keyState. Screens
 * change in three ways. transitionTo goes through the loading screen, which suspends the old
 * screen and resumes the new one on the next loop tick. setScreen and the settings openers switch
 * directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
   private Screen currentScreen;
   private GameLoop gameLoop;
   private String leftText;
   private String rightText;
   private int overlayColor;
   private LoadingScreen loadingScreen;
   private GameApp app;
   private Image buttonImage;
   private int buttonHalfWidth;
   private int buttonHeight;
   private int leftButtonX;
   private int rightButtonX;
   private int buttonY;
   public KeyState keyState;
   private int lastKey = -1;

   public GameCanvas(GameApp app) {
      // -1 means no overlay color was set, and paint then picks red (0xFF0000).
      this.overlayColor = -1;
      this.app = app;
      this.setFullScreenMode(true);
      this.loadingScreen = new LoadingScreen(this);
      this.setScreen(this.loadingScreen);
      // The button image holds both buttons side by side: its left half is drawn for the left
      // label and its right half for the right label, each in a bottom corner.
      this.buttonImage = Utils.loadImage("/cd.png");
      this.buttonHalfWidth = this.buttonImage.getWidth() / 2;
      this.buttonHeight = this.buttonImage.getHeight();
      this.leftButtonX = 0;
      this.rightButtonX = Utils.screenWidth - this.buttonHalfWidth;
      this.buttonY = Utils.screenHeight - this.buttonHeight;
      this.keyState = new KeyState();
   }

   public void setGameLoop(GameLoop gameLoop) {
      this.gameLoop = gameLoop;
   }

   public void transitionTo(Screen screen) {
      this.loadingScreen.setScreens(this.currentScreen, screen);
   }

   public void openSettingsOver() {
      // Keeps the current screen as both parent and back target, so going back returns there; the
      // switch skips the loading screen, so no suspend or resume runs.
      VolumeScreen volumeScreen = new VolumeScreen(this);
      volumeScreen.parentScreen = this.currentScreen;
      volumeScreen.backScreen = this.currentScreen;
      this.currentScreen = volumeScreen;
   }

   public void openSettings(Screen backScreen) {
      VolumeScreen volumeScreen = new VolumeScreen(this);
      volumeScreen.backScreen = backScreen;
      this.currentScreen = volumeScreen;
   }

   public void setScreen(Screen screen) {
      this.currentScreen = screen;
      this.repaint();
   }

   public Screen getScreen() {
      return this.currentScreen;
   }

   public void setButtonLabels(String leftText, String rightText) {
      this.leftText = leftText;
      this.rightText = rightText;
   }

   public void setOverlayColor(int color) {
      this.overlayColor = color;
   }

   public void showNotify() {
      this.gameLoop.resume();
   }

   public void hideNotify() {
      this.gameLoop.pause();
      // Releases the held key so the screen and keyState don't keep it pressed while the canvas is
      // hidden.
      if(this.lastKey != -1) {
         this.keyReleased(this.lastKey);
      }

   }

   public void paint(Graphics g) {
      g.setFont(Utils.smallFont);
      g.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);
      if(SmsSender.instance.isActive()) {
         SmsSender.instance.paint(g);
      } else {
         if(this.currentScreen != null) {
            this.currentScreen.render(g);
         }

         if(this.overlayColor == -1) {
            g.setColor(16711680);
         } else {
            g.setColor(this.overlayColor);
         }

         g.setClip(0, 0, Utils.screenWidth, Utils.screenHeight);
         // GameLoop clears the labels before each tick, so a button shows only if the screen's
         // render set its label again during this paint.
         if(this.leftText != null) {
            Utils.drawClipped(g, this.buttonImage, this.leftButtonX, this.buttonY, 0, 0, this.buttonHalfWidth, this.buttonHeight);
         }

         if(this.rightText != null) {
            Utils.drawClipped(g, this.buttonImage, this.rightButtonX, this.buttonY, this.buttonHalfWidth, 0, this.buttonHalfWidth, this.buttonHeight);
         }
      }

   }

   public void keyPressed(int keyCode) {
      this.lastKey = keyCode;
      int key = this.toGameAction(keyCode);
      if(SmsSender.instance.isActive()) {
         // While the SMS sender is active, the left soft key and FIRE are sent as 1000, the right
         // soft key as 1001, and other keys unchanged.
         if(key != -6 && key != 8) {
            if(key == -7) {
               SmsSender.instance.onKey(1001);
            } else {
               SmsSender.instance.onKey(key);
            }
         } else {
            SmsSender.instance.onKey(1000);
         }

      } else if(42 == key) {
            // '*' opens the volume screen over the current one and reaches neither the screen nor
            // keyState.
            this.openSettingsOver();
         } else {
            if(this.currentScreen != null) {
               this.currentScreen.keyPressed(key);
            }

            this.keyState.press(key);
         }
   }

   public void keyReleased(int keyCode) {
      int key = this.toGameAction(keyCode);
      if(this.currentScreen != null) {
         this.currentScreen.keyReleased(key);
      }

      this.lastKey = -1;
      this.keyState.release(key);
   }

   public void pointerReleased(int x, int y) {
      // A tap on a button half acts as pressing that soft key; edge pixels don't count, because
      // inside uses strict comparisons.
      if(this.inside(x, y, this.leftButtonX, this.buttonY, this.buttonHalfWidth, this.buttonHeight)) {
         this.keyPressed(-6);
      } else if(this.inside(x, y, this.rightButtonX, this.buttonY, this.buttonHalfWidth, this.buttonHeight)) {
         this.keyPressed(-7);
      } else if(this.currentScreen != null) {
         this.currentScreen.pointerReleased(x, y);
      }

   }

   private boolean inside(int px, int py, int x, int y, int width, int height) {
      return px > x && px < x + width && py > y && py < y + height;
   }

   // Digits, '#', '*' and the soft keys keep their raw codes; other keys map to game actions.
   private int toGameAction(int keyCode) {
      int action;
      if((keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42) {
         if(keyCode != -6 && keyCode != -7) {
            action = this.getGameAction(keyCode);
         } else {
            action = keyCode;
         }
      } else {
         action = keyCode;
      }

      return action;
   }

   /**
    * Size comes from Utils rather than the device, so layout uses the fixed screen dimensions.
    */
   public int getHeight() {
      return Utils.screenHeight;
   }

   public int getWidth() {
      return Utils.screenWidth;
   }

   public void stopLoop() {
      this.gameLoop.stop();
   }
}
