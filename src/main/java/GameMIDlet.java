/**
 * Opens the volume screen first, with a new TreasureScreen as the screen its buttons return to.
 */
public class GameMIDlet extends GameApp {

    public GameMIDlet() {
        TreasureScreen nextScreen = new TreasureScreen(this.canvas);
        this.canvas.openSettings(nextScreen);
        GameStarter.start(this);
        SmsSender.instance.setSize(Utils.screenWidth, Utils.screenHeight);
    }
}
