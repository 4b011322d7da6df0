import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** One test a job, each through GameMIDlet as the phone starts it. */
public class JobsTest {
    private static final int LEFT_SOFT = GamePhone.LEFT_SOFT;
    private static final int RIGHT_SOFT = GamePhone.RIGHT_SOFT;
    private GamePhone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void startShowsVolumeThenLoadingThenSplash() {
        phone = new GamePhone();
        assertEquals("VolumeScreen", phone.screen().getClass().getName());
        phone.tap(LEFT_SOFT);
        assertEquals("LoadingScreen", phone.screen().getClass().getName());
        phone.waitFor("splash", () -> phone.screen().getClass().getName().equals("TreasureScreen"));
        assertEquals(-1, phone.state());
    }

    @Test
    public void volumeKeysStayInRangeAndStarOpensVolumeOverPlay() {
        phone = GamePhone.playing();
        Object game = phone.screen();
        phone.tap('*');
        assertEquals("VolumeScreen", phone.screen().getClass().getName());
        phone.tap(phone.code(Canvas.LEFT));
        phone.tap(phone.code(Canvas.UP));
        assertEquals(2, phone.num("MusicPlayer", "volume"));
        phone.tap(phone.code(Canvas.RIGHT));
        phone.tap(phone.code(Canvas.DOWN));
        assertEquals(4, phone.num("MusicPlayer", "volume"));
        for (int i = 0; i < 6; i++) {
            phone.tap(phone.code(Canvas.LEFT));
        }
        assertEquals(0, phone.num("MusicPlayer", "volume"));
        for (int i = 0; i < 12; i++) {
            phone.tap(phone.code(Canvas.RIGHT));
        }
        assertEquals(10, phone.num("MusicPlayer", "volume"));
        phone.tap(RIGHT_SOFT);
        phone.waitFor("play again", () -> phone.screen() == game);
        assertEquals(1, phone.state());
    }

    @Test
    public void activationSendsTwiceIsKeptAndAKeyThenReachesTheMenu() {
        phone = GamePhone.atActivation();
        phone.tap(LEFT_SOFT);
        phone.waitFor("first message", () -> !phone.smsSending() && phone.num(phone.sms(), "sentCount") == 1);
        String[] progress = (String[]) phone.get(phone.sms(), "messages");
        assertEquals("已经发送1条短信，", progress[1]);
        phone.tap(LEFT_SOFT);
        phone.waitFor("second message", () -> !phone.smsSending() && phone.num(phone.sms(), "sentCount") == 2);
        byte[] record = phone.record("sms_Normal_DataTreasure");
        assertEquals(130, record.length);
        assertEquals(2, record[1]);
        assertEquals(1, record[2 + 2]);
        assertTrue(phone.smsActive());
        phone.tap('2');
        phone.waitFor("menu", () -> !phone.smsActive());
        assertEquals(0, phone.state());
    }

    @Test
    public void cancellingActivationQuitsTheGame() {
        phone = GamePhone.atActivation();
        phone.tap(RIGHT_SOFT);
        phone.waitFor("quit", phone::quit);
    }

    @Test
    public void mainMenuWrapsShowsPagedHelpAndExitsWithoutSavingNoProgress() {
        phone = GamePhone.atMenu();
        phone.tap(phone.code(Canvas.UP));
        assertEquals(2, phone.num(phone.screen(), "step"));
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(phone.code(Canvas.DOWN));
        assertEquals(1, phone.num(phone.screen(), "step"));
        phone.tap(LEFT_SOFT);
        assertEquals(4, phone.state());
        Object pages = phone.get(phone.screen(), "textPanel");
        phone.tap(phone.code(Canvas.DOWN));
        assertEquals(1, phone.num(pages, "pageIndex"));
        phone.tap(phone.code(Canvas.UP));
        assertEquals(0, phone.num(pages, "pageIndex"));
        phone.tap(RIGHT_SOFT);
        assertEquals(0, phone.state());
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(LEFT_SOFT);
        phone.waitFor("quit", phone::quit);
        assertNull(phone.record("game_dataTreasure"));
    }

    @Test
    public void exitSavesAnAdvancedLevel() {
        phone = GamePhone.playing();
        phone.endLevel();
        phone.setStat("BoyPlayer", "energy", (byte) 9);
        phone.tap(LEFT_SOFT);
        phone.tap(phone.code(Canvas.UP));
        phone.tap(LEFT_SOFT);
        assertEquals(0, phone.state());
        phone.tap(LEFT_SOFT);
        phone.waitFor("quit", phone::quit);
        byte[] record = phone.record("game_dataTreasure");
        assertEquals(1, record[0]);
        assertEquals(9, record[2]);
    }

    @Test
    public void startingAGameLoadsLevelZeroWithThreeLives() {
        phone = GamePhone.atMenu();
        phone.tap(LEFT_SOFT);
        assertEquals(-2, phone.state());
        phone.waitFor("play", () -> phone.state() == 1);
        assertEquals(0, phone.level());
        assertEquals(3, phone.num("BoyPlayer", "lives"));
        assertEquals(20, phone.num("BoyPlayer", "energy"));
        assertEquals(0, phone.num("BoyPlayer", "bonusPoints"));
    }

    @Test
    public void heroWalksBothWaysJumpsAndClimbsALadder() {
        phone = GamePhone.playing();
        phone.clearEnemies();
        phone.tap(phone.code(Canvas.UP));
        phone.waitFor("jump", () -> phone.worldY() == 66);
        phone.waitFor("landing", () -> phone.worldY() == 82 && phone.num(phone.hero(), "state") == 0);

        phone.press(phone.code(Canvas.RIGHT));
        phone.waitFor("walk to the ladder", () -> phone.worldX() >= 200);
        phone.release(phone.code(Canvas.RIGHT));
        assertTrue(phone.num("GameMap", "offsetX") < 0);

        phone.press(phone.code(Canvas.DOWN));
        phone.waitFor("middle floor", () -> phone.worldY() == 162 && phone.num(phone.hero(), "state") == 0);
        phone.release(phone.code(Canvas.DOWN));
        phone.press(phone.code(Canvas.UP));
        phone.waitFor("upper floor", () -> phone.worldY() == 82 && phone.num(phone.hero(), "state") == 0);
        phone.release(phone.code(Canvas.UP));

        int offset = phone.num("GameMap", "offsetX");
        phone.press(phone.code(Canvas.LEFT));
        phone.waitFor("walk back", () -> phone.worldX() <= 150);
        phone.release(phone.code(Canvas.LEFT));
        assertTrue(phone.num("GameMap", "offsetX") > offset);
    }

    @Test
    public void enemyTouchTakesEnergyAndAFacingAttackKillsASnakeForItsPoints() {
        phone = GamePhone.playing();
        phone.clearEnemies();
        Object snake = phone.snakeBehindHero();
        phone.waitFor("touch", () -> phone.num("BoyPlayer", "energy") == 18);

        phone.tap(phone.code(Canvas.FIRE));
        phone.waitFor("attack over", () -> phone.num(phone.hero(), "state") == 0);
        assertEquals("an attack facing away misses", 1, phone.num(snake, "state"));

        phone.tap(phone.code(Canvas.LEFT));
        phone.waitFor("turned", () -> phone.num(phone.hero(), "state") == 0);
        phone.tap(phone.code(Canvas.FIRE));
        phone.waitFor("snake dead", () -> phone.num(snake, "state") == 3);
        assertEquals(100, phone.num("BoyPlayer", "bonusPoints"));

        Object restFrames = phone.stat("BoyPlayer", "attackFrames");
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(phone.code(Canvas.FIRE));
        phone.waitFor("crouching attack over", () -> phone.num(phone.hero(), "state") == 1);
        assertNotSame("a crouching attack has its own frames", restFrames, phone.stat("BoyPlayer", "attackFrames"));

        phone.tap(phone.code(Canvas.UP));
        phone.call(phone.hero(), "activateWeapon");
        phone.tap(phone.code(Canvas.FIRE));
        int[] shot = ((int[][]) phone.stat("BoyPlayer", "shots"))[0];
        phone.waitFor("the shot spent off screen", () -> shot[2] == -1);
    }

    @Test
    public void aTreasureAddsFiveHundredPointsAndFiveThousandGiveALife() {
        phone = GamePhone.playing();
        phone.clearEnemies();
        phone.moveToHero(phone.item("coins", 0), 0, 0);
        phone.waitFor("treasure", () -> phone.num("BoyPlayer", "bonusPoints") == 500);
        phone.setStat("BoyPlayer", "bonusPoints", 4700);
        phone.moveToHero(phone.item("coins", 1), 0, 0);
        phone.waitFor("life", () -> phone.num("BoyPlayer", "lives") == 4);
        assertEquals(200, phone.num("BoyPlayer", "bonusPoints"));
    }

    @Test
    public void switchesGiveKeysOnlyAfterTheirSnakeDiesAndThreeKeysEndTheLevel() {
        phone = GamePhone.playing();
        phone.clearEnemies();
        phone.moveToHero(phone.item("switches", 0), 0, 0);
        phone.tap(phone.code(Canvas.FIRE));
        phone.waitFor("attack over", () -> phone.num(phone.hero(), "state") == 0);
        assertEquals("its snake is alive", 0, phone.num("BoyPlayer", "keyCount"));

        for (int k = 0; k < 3; k++) {
            Object mummy = phone.item("snakes", k);
            phone.set(mummy, "state", (byte) 3);
            phone.set(mummy, "visible", false);
            phone.moveToHero(phone.item("switches", k), 0, 0);
            phone.moveToHero(phone.item("switchFlashes", k), 0, 0);
            phone.tap(phone.code(Canvas.FIRE));
            int keys = k + 1;
            phone.waitFor("key " + keys, () -> phone.num("BoyPlayer", "keyCount") >= keys || phone.level() == 1);
        }
        phone.waitFor("level 1", () -> phone.level() == 1 && phone.state() == 1);
        assertEquals(500, phone.num("BoyPlayer", "bonusPoints"));
        byte[] record = phone.record("game_dataTreasure");
        assertEquals(1, record[0]);
        assertEquals(3, record[1]);
        assertEquals(20, record[2]);
        assertEquals(0, record[3]);
        assertEquals(500, ((record[4] & 0xff) << 8) | (record[5] & 0xff));

        phone.waitForPlay();
        phone.endLevel();
    }

    @Test
    public void fireAndFallingRockTakeFourEnergyAndAPlatformCarriesTheHero() {
        phone = GamePhone.playing();
        for (int level = 1; level <= 3; level++) {
            phone.endLevel();
        }
        phone.clearEnemies();
        Object fire = phone.moveToHero(phone.item("fires", 0), 0, 0);
        phone.waitFor("burn", () -> phone.num("BoyPlayer", "energy") < 20);
        phone.set(fire, "x", 10000);
        assertEquals(16, phone.num("BoyPlayer", "energy"));

        Object rock = phone.moveToHero(phone.item("rocks", 0), 0, 0);
        phone.set(rock, "timer", 0);
        phone.set(rock, "state", (byte) 1);
        phone.waitFor("rock", () -> phone.num("BoyPlayer", "energy") < 16);
        assertEquals(12, phone.num("BoyPlayer", "energy"));

        int x = phone.worldX();
        phone.moveToHero(phone.item("platforms", 0), 0, 14);
        phone.waitFor("carried", () -> phone.worldX() >= x + 12);
        assertEquals(0, phone.num("BoyPlayer", "carrierId"));
    }

    @Test
    public void energyOutOnTheLastLifeAndFinishingTheLastLevelShowGameOver() {
        phone = GamePhone.playing();
        phone.clearEnemies();
        phone.setStat("BoyPlayer", "lives", (byte) 1);
        phone.setStat("BoyPlayer", "energy", (byte) 2);
        phone.snakeBehindHero();
        phone.waitFor("game over", () -> phone.state() == 5);
        phone.tap(LEFT_SOFT);
        assertEquals(0, phone.state());

        phone.tap(LEFT_SOFT);
        phone.waitForPlay();
        for (int level = 1; level <= 3; level++) {
            phone.endLevel();
        }
        phone.tap('#');
        phone.waitFor("game over", () -> phone.state() == 5);
    }

    @Test
    public void pauseMenuResumesShowsHelpAndLeavesForTheMainMenu() {
        phone = GamePhone.playing();
        phone.tap(LEFT_SOFT);
        assertEquals(2, phone.state());
        phone.tap(LEFT_SOFT);
        assertEquals(1, phone.state());
        phone.tap(LEFT_SOFT);
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(LEFT_SOFT);
        assertEquals(4, phone.state());
        phone.tap(RIGHT_SOFT);
        assertEquals(2, phone.state());
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(LEFT_SOFT);
        assertEquals(0, phone.state());
    }

    @Test
    public void continueRestoresTheSavedGameAndNoStartsLevelZero() {
        phone = GamePhone.playing();
        phone.setStat("BoyPlayer", "bonusPoints", 4800);
        phone.endLevel();
        phone.setStat("BoyPlayer", "energy", (byte) 6);
        phone.setStat("BoyPlayer", "keyCount", (byte) 2);

        toMainMenuAndStart();
        assertEquals(10, phone.state());
        phone.tap(LEFT_SOFT);
        phone.waitForPlay();
        assertEquals(1, phone.level());
        assertEquals(4, phone.num("BoyPlayer", "lives"));
        assertEquals(20, phone.num("BoyPlayer", "energy"));
        assertEquals(0, phone.num("BoyPlayer", "keyCount"));
        assertEquals(300, phone.num("BoyPlayer", "bonusPoints"));

        toMainMenuAndStart();
        assertEquals(10, phone.state());
        phone.tap(RIGHT_SOFT);
        phone.waitForPlay();
        assertEquals(0, phone.level());
        assertEquals(3, phone.num("BoyPlayer", "lives"));
        assertEquals(0, phone.num("BoyPlayer", "bonusPoints"));
    }

    private void toMainMenuAndStart() {
        phone.tap(LEFT_SOFT);
        phone.tap(phone.code(Canvas.UP));
        phone.tap(LEFT_SOFT);
        phone.tap(phone.code(Canvas.DOWN));
        phone.tap(LEFT_SOFT);
    }

    @Test
    public void zeroInPlayLowersTheVolume() {
        phone = GamePhone.playing();
        phone.tap('0');
        assertEquals(3, phone.num("MusicPlayer", "volume"));
    }

    @Test
    public void pausedAppAndHiddenCanvasGetNoScreenUpdates() throws Exception {
        phone = GamePhone.playing();
        phone.clearEnemies();
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet);
        access.pauseApp();
        int x = phone.worldX();
        phone.press(phone.code(Canvas.RIGHT));
        phone.frames(4);
        assertEquals(x, phone.worldX());
        access.startApp();
        phone.waitFor("walk", () -> phone.worldX() > x);
        phone.release(phone.code(Canvas.RIGHT));

        phone.call(phone.canvas, "hideNotify");
        int hidden = phone.worldX();
        phone.press(phone.code(Canvas.RIGHT));
        phone.frames(4);
        assertEquals(hidden, phone.worldX());
        phone.call(phone.canvas, "showNotify");
        phone.waitFor("walk", () -> phone.worldX() > hidden);
    }

    @Test
    public void tappingASoftButtonActsAsThatSoftKey() {
        phone = GamePhone.atMenu();
        phone.tap(phone.code(Canvas.DOWN));
        phone.call(phone.canvas, "pointerReleased", 20, 310);
        assertEquals(4, phone.state());
        phone.call(phone.canvas, "pointerReleased", 220, 310);
        assertEquals(0, phone.state());
    }
}
