/*
 * Runs a four-level side-scrolling platform game on a MIDP canvas, covering the splash, a sliding
 * main menu, a staged loading sequence, play with pause and help screens, level-end and game-over
 * transitions, and a continue prompt. Rendering and key handling both branch on the static
 * screenState, while frameTimer and step are shared counters that each state resets and reuses for
 * its own timing, menu cursor or load stage. The per-level object arrays live in static fields and
 * are rebuilt by loadLevel from fixed tables. scrollWorld shifts all of them by the same delta, so
 * their x values stay in screen coordinates for the visibility windows used when drawing and
 * updating. Progress (level, lives, energy, keys, points) lives in one record-store record, which
 * is read at construction and at Continue and written after each level change and on exit when
 * play got further.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Besides drawing and input, receives SMS activation results through onResult, because the
 * constructor registers it as the SmsSender listener.
 */
public class TreasureScreen extends Screen implements SmsListener
{
    /**
     * At most one bonus item exists at a time. spawnBonus replaces it, drawObjects ticks and draws
     * it and drops it once its state reaches 3, and scrollWorld moves it with the world.
     */
    public static PropertyItem pendingBonus;
    public Random random;
    /**
     * Map view for the current level; scrollWorld changes its static offsets by the same delta it
     * applies to every object array below.
     */
    public static GameMap gameMap;
    public static BoyPlayer hero;
    /**
     * Rebuilt by loadLevel for each level with a per-level count, so every loop over these arrays
     * uses their length rather than a fixed size.
     */
    public static Enemy[] snakes;
    public static Enemy[] bats;
    /**
     * switches and switchFlashes are parallel arrays: index k in both is built at the same
     * position and moved together, and the flash is drawn under the switch once the switch is hit.
     */
    public static PropertyItem[] switches;
    public static PropertyItem[] switchFlashes;
    /**
     * Each coin's type comes from the third column of the treasure table and also indexes
     * propertyImages when its image is loaded.
     */
    public static PropertyItem[] coins;
    public static PropertyItem exitDoor;
    public static MovingPlatform[] platforms;
    public static FallingRock[] rocks;
    public static FireEffect[] fires;
    public Image splashImage;
    public Image[] menuButtons;
    private Image[] hudImages;
    public Image weaponImage;
    /**
     * Nine slots indexed by item type. Loading fills only slot 0; drawObjects loads the others the
     * first time an item of that type is shown, and slot 6 is released when the bonus ends.
     */
    public static Image[] propertyImages;
    /**
     * These frame arrays have fixed lengths here and are filled in loadAssets; some slots hold the
     * same Image object as another slot.
     */
    public static Image[] snakeStand = new Image[1];
    public static Image[] snakeWalk = new Image[4];
    public static Image[] snakeExplode = new Image[3];
    public static Image[] snakeFade = new Image[3];
    public static Image[] batStand = new Image[1];
    public static Image[] batFly = new Image[4];
    public static Image[] batExplode = new Image[3];
    public static Image[] batFade = new Image[3];
    public static Image[] mummyStand = new Image[1];
    public static Image[] mummyWalk = new Image[4];
    public static Image[] mummyFall = new Image[3];
    public static Image[] mummyFade = new Image[3];
    public static Image[] mummyFinal = new Image[3];
    public static Image[] mummyDefeated = new Image[1];
    /**
     * Holds references to the frame arrays above, so filling their elements in loadAssets also
     * fills this table. The rows follow the snake, bat and mummy arrays in that order, and the
     * third row has two extra entries.
     */
    public static Image[][][] animations = { { snakeStand, snakeWalk, snakeExplode, snakeFade }, { batStand, batFly, batExplode, batFade }, { mummyStand, mummyWalk, mummyFall, mummyFade, mummyFinal, mummyDefeated } };
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Ranges 0..3. It indexes every table in loadLevel and both start-position tables, and it is
     * stored as a single signed byte in the record.
     */
    private byte level;
    /**
     * True from loadLevel until drawWipe finishes, and again whenever the main menu is entered.
     * While it is true the HUD is hidden, the pause key is ignored, and leaving help returns to
     * the main menu instead of the pause menu.
     */
    private boolean levelReady;
    /**
     * The values match the cases in render: -1 splash, -2 loading, 0 main menu, 1 playing, 2 pause
     * menu, 3 fade-out, 4 help text, 5 game over, 6 level end, 10 continue prompt.
     */
    public static byte screenState = -1;
    /**
     * This is a byte, so values above 127 wrap. Each state that uses it sets it back to 0 when it
     * starts or finishes.
     */
    public static byte frameTimer = 0;
    private final String saveName = "game_data";
    /**
     * Holds the level as last read from the record. Exiting from the main menu saves only when
     * level has moved beyond it.
     */
    private int savedLevel;
    /**
     * menuX slides from menuRestX toward menuStartX by 10 px per frame in drawMenuScroll. For
     * example, width-43 to width-104 is 61 px, which takes six moves of 10 and then a clamp to the
     * end value.
     */
    private int menuStartX;
    private int menuRestX;
    private int menuX;
    private int menuY;
    /**
     * Serves as the main and pause menu cursor (0..2) and, during loading, as the load stage read
     * by loadAssets and drawLoading. Menu entry into loading happens only from cursor 0, so
     * loading starts from step 0.
     */
    public int step;
    private PagedTextMenu textPanel;
    private Image gameOverImage;
    /**
     * Set by the continue prompt. It makes updateStart reread the record, so the saved level,
     * lives and points replace the values for a fresh game.
     */
    private boolean continueSaved;
    
    public TreasureScreen(final GameCanvas canvas) {
        super(canvas);
        this.random = new Random();
        this.hudImages = new Image[6];
        this.levelReady = true;
        // All menu positions are offsets from the screen edges, so the menu stays anchored
        // bottom-right at any screen size.
        this.menuStartX = Utils.screenWidth - 104;
        this.menuRestX = Utils.screenWidth - 43;
        this.menuX = Utils.screenWidth - 26;
        this.menuY = Utils.screenHeight - 115;
        TreasureScreen.screenWidth = Utils.screenWidth;
        TreasureScreen.screenHeight = Utils.screenHeight;
        // The listener is registered before drawSplash can start activation, so results from the
        // first request still reach onResult.
        SmsSender.instance.setListener(this);
        this.splashImage = Utils.loadImage("/splash.png");
        this.textPanel = new PagedTextMenu(Utils.smallFont, TreasureScreen.screenWidth, TreasureScreen.screenHeight);
        TreasureScreen.screenState = -1;
        GameApp.setOverlayColor(16308224);
        this.menuButtons = new Image[8];
        // Loads /playmenu0.png to /playmenu7.png. drawMenuScroll uses slots 1 to 7.
        for (int i = 0; i < this.menuButtons.length; ++i) {
            this.menuButtons[i] = Utils.loadImage("/playmenu" + i + ".png");
        }
        TreasureScreen.gameMap = new GameMap();
        // Reads any saved record now, so level and savedLevel start with the stored values. When
        // no store exists both keep their default 0.
        this.loadProgress();
    }
    
    /**
     * Record layout is four signed bytes and the points as a short, in this order. readState must
     * read them in the same order, and each value must fit its size.
     */
    private void writeState(final DataOutputStream dataOutputStream) throws Exception {
        dataOutputStream.writeByte(this.level);
        dataOutputStream.writeByte(BoyPlayer.lives);
        dataOutputStream.writeByte(BoyPlayer.energy);
        dataOutputStream.writeByte(BoyPlayer.keyCount);
        dataOutputStream.writeShort(BoyPlayer.bonusPoints);
    }
    
    /**
     * Reads fields in exactly the order writeState writes them, so a mismatch here would shift
     * every later value.
     */
    private void readState(final DataInputStream dataInputStream) throws Exception {
        this.level = dataInputStream.readByte();
        BoyPlayer.lives = dataInputStream.readByte();
        BoyPlayer.energy = dataInputStream.readByte();
        BoyPlayer.keyCount = dataInputStream.readByte();
        BoyPlayer.bonusPoints = dataInputStream.readShort();
        // Remembers the loaded level so the exit path in keyPressed can tell whether play went
        // further than the stored record.
        this.savedLevel = this.level;
    }
    
    private void loadProgress() {
        // Both load and save use this same concatenated store name, so they address one store.
        String s = "game_data" + "Treasure";
        try {
            // Opened without creating. If no store exists, if record 1 is missing, or if the
            // record is shorter than the layout, the exception is swallowed and every field keeps
            // its current value.
            final RecordStore open = RecordStore.openRecordStore(s, false);
            // Record 1 is the only record saveProgress writes.
            final byte[] record = open.getRecord(1);
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.readState(dataInputStream);
            if (open != null) {
                open.closeRecordStore();
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    private void saveProgress() {
        String s = "game_data" + "Treasure";
        try {
            // Passing true creates the store on first save.
            final RecordStore open = RecordStore.openRecordStore(s, true);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            this.writeState(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (byteArray != null) {
                // Overwrites record 1 when any record exists. Otherwise it adds the first record,
                // which in a fresh record store receives ID 1, where loadProgress looks. Any
                // failure is swallowed and leaves the earlier record in place.
                if (open.getNumRecords() > 0) {
                    open.setRecord(1, byteArray, 0, byteArray.length);
                }
                else {
                    open.addRecord(byteArray, 0, byteArray.length);
                }
            }
            if (open != null) {
                open.closeRecordStore();
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * level must be 0..3. Every table below has one row per level, and level indexes it directly.
     * Rows of the form new int[0][] give zero-length arrays, so the matching loops, draws and
     * scrolls do nothing for that level. Each inner row's values go to the constructor in the
     * order they appear.
     */
    private void loadLevel(final int level) {
        this.levelReady = true;
        final int[][][] snakeTable = { { { 138, 162, 1, 2, 104 }, { 426, 242, 1, 2, 160 }, { 842, 162, 0, 2, 48 }, { 1008, 82, 1, 2, 96 } }, { { 176, 226, 1, 2, 80 }, { 448, 66, 0, 2, 64 }, { 656, 226, 1, 2, 60 }, { 960, 226, 0, 2, 64 } }, { { 144, 226, 0, 2, 112 }, { 384, 226, 1, 2, 64 }, { 448, 66, 1, 2, 92 }, { 1056, 146, 0, 2, 56 } }, { { 128, 226, 1, 2, 96 }, { 432, 146, 0, 2, 80 }, { 576, 114, 1, 2, 64 }, { 800, 66, 0, 2, 64 } } };
        TreasureScreen.snakes = null;
        // For example, level 0 builds four snakes from the first table row.
        TreasureScreen.snakes = new Enemy[snakeTable[level].length];
        for (int i = 0; i < snakeTable[level].length; ++i) {
            TreasureScreen.snakes[i] = new Enemy(this, snakeTable[level][i][0], snakeTable[level][i][1], snakeTable[level][i][2], (byte)snakeTable[level][i][3], snakeTable[level][i][4]);
        }
        final int[][][] batTable = { { { 128, 82, 0, 0, 80 }, { 384, 82, 0, 0, 96 }, { 896, 82, 0, 0, 96 }, { 288, 162, 1, 0, 96 }, { 1056, 162, 0, 0, 64 }, { 768, 242, 1, 0, 96 }, { 992, 242, 0, 0, 128 }, { 288, 66, 1, 1, 160 }, { 896, 66, 1, 1, 160 }, { 288, 146, 0, 1, 160 }, { 576, 146, 1, 1, 96 }, { 832, 146, 1, 1, 96 }, { 288, 226, 1, 1, 160 }, { 832, 226, 0, 1, 64 }, { 896, 226, 1, 1, 224 } }, { { 192, 66, 1, 0, 64 }, { 480, 146, 0, 0, 80 }, { 736, 146, 1, 0, 64 }, { 480, 50, 0, 1, 80 }, { 784, 130, 1, 1, 128 }, { 976, 114, 0, 1, 112 } }, { { 208, 66, 1, 0, 48 }, { 496, 146, 0, 0, 48 }, { 720, 226, 1, 0, 80 }, { 864, 66, 0, 0, 64 }, { 1024, 226, 1, 0, 96 }, { 288, 130, 0, 1, 160 }, { 640, 130, 1, 1, 160 }, { 816, 50, 0, 1, 160 }, { 864, 210, 1, 1, 160 } }, { { 128, 146, 0, 0, 32 }, { 576, 226, 1, 0, 64 }, { 896, 226, 0, 0, 64 }, { 960, 226, 1, 0, 64 }, { 272, 50, 1, 1, 128 }, { 400, 50, 0, 1, 80 }, { 416, 210, 1, 1, 128 }, { 976, 50, 0, 1, 96 }, { 896, 130, 1, 1, 80 } } };
        TreasureScreen.bats = null;
        TreasureScreen.bats = new Enemy[batTable[level].length];
        for (int j = 0; j < batTable[level].length; ++j) {
            // Bat rows have the same five-value shape as snake rows and go to the same Enemy
            // constructor. Level 0 builds fifteen of them.
            TreasureScreen.bats[j] = new Enemy(this, batTable[level][j][0], batTable[level][j][1], batTable[level][j][2], (byte)batTable[level][j][3], batTable[level][j][4]);
        }
        final int[][][] switchTable = { { { 43, 162 }, { 491, 242 }, { 843, 162 }, { 1083, 82 } }, { { 107, 226 }, { 427, 66 }, { 587, 226 }, { 971, 226 } }, { { 43, 226 }, { 395, 226 }, { 459, 66 }, { 1003, 146 } }, { { 43, 226 }, { 427, 146 }, { 579, 114 }, { 795, 66 } } };
        TreasureScreen.switches = null;
        TreasureScreen.switchFlashes = null;
        TreasureScreen.switches = new PropertyItem[switchTable[level].length];
        TreasureScreen.switchFlashes = new PropertyItem[switchTable[level].length];
        for (int k = 0; k < switchTable[level].length; ++k) {
            // Builds two items at the same spot: type 0 for the switch and type 1 for the flash
            // drawn under it, both carrying index k.
            TreasureScreen.switches[k] = new PropertyItem(this, switchTable[level][k][0], switchTable[level][k][1], (byte)0, (byte)k);
            TreasureScreen.switchFlashes[k] = new PropertyItem(this, switchTable[level][k][0], switchTable[level][k][1], (byte)1, (byte)k);
        }
        final int[][][] treasureTable = { { { 592, 130, 2 }, { 1056, 130, 2 }, { 248, 50, 3 }, { 800, 210, 3 }, { 768, 50, 4 }, { 160, 210, 4 } }, { { 656, 114, 2 }, { 56, 130, 3 }, { 976, 98, 3 }, { 288, 130, 4 } }, { { 864, 194, 2 }, { 160, 194, 3 }, { 416, 162, 4 }, { 672, 114, 4 } }, { { 544, 194, 2 }, { 896, 194, 2 }, { 128, 114, 3 }, { 896, 114, 3 }, { 384, 34, 4 }, { 160, 194, 4 } } };
        TreasureScreen.coins = null;
        TreasureScreen.coins = new PropertyItem[treasureTable[level].length];
        for (int l = 0; l < treasureTable[level].length; ++l) {
            // The third column becomes the item type. drawObjects loads /propertyN.png for it into
            // propertyImages, so the value must stay below 9.
            TreasureScreen.coins[l] = new PropertyItem(this, treasureTable[level][l][0], treasureTable[level][l][1], (byte)treasureTable[level][l][2], (byte)l);
        }
        final int[][] doorTable = { { 48, 242 }, { 1040, 66 }, { 96, 146 }, { 48, 66 } };
        TreasureScreen.exitDoor = null;
        // Type 5 matches the propertyImages[5] slot that drawObjects fills the first time the door
        // opens.
        TreasureScreen.exitDoor = new PropertyItem(this, doorTable[level][0], doorTable[level][1], (byte)5, (byte)0);
        // Levels 0 and 2 get an empty platform array.
        final int[][][] platformTable = { new int[0][], { { 336, 160, 11, 80 }, { 624, 160, 10, 16 }, { 784, 240, 10, 32 }, { 864, 192, 11, 48 } }, new int[0][], { { 432, 240, 10, 32 }, { 736, 240, 10, 48 }, { 272, 160, 11, 80 }, { 1072, 160, 11, 80 } } };
        TreasureScreen.platforms = null;
        TreasureScreen.platforms = new MovingPlatform[platformTable[level].length];
        for (int i = 0; i < platformTable[level].length; ++i) {
            TreasureScreen.platforms[i] = new MovingPlatform(this, platformTable[level][i][0], platformTable[level][i][1], (byte)platformTable[level][i][2], platformTable[level][i][3], (byte)i);
        }
        // Only levels 2 and 3 have rocks, and the fire table below follows the same pattern.
        final int[][][] rockTable = { new int[0][], new int[0][], { { 4, 4, 7, 128 }, { 11, 4, 7, 128 }, { 17, 9, 7, 48 }, { 18, 4, 7, 128 }, { 24, 4, 7, 128 }, { 29, 4, 7, 128 } }, { { 3, 4, 7, 48 }, { 5, 9, 7, 48 }, { 12, 4, 7, 48 }, { 28, 9, 7, 48 }, { 30, 4, 7, 128 } } };
        TreasureScreen.rocks = null;
        TreasureScreen.rocks = new FallingRock[rockTable[level].length];
        for (int i = 0; i < rockTable[level].length; ++i) {
            TreasureScreen.rocks[i] = new FallingRock(this, rockTable[level][i][0], rockTable[level][i][1], (byte)rockTable[level][i][2], rockTable[level][i][3]);
        }
        final int[][][] fireTable = { new int[0][], new int[0][], { { 280, 64, 8, 0 }, { 280, 224, 8, 0 }, { 616, 224, 8, 0 }, { 824, 224, 8, 0 }, { 904, 224, 8, 0 } }, { { 80, 144, 8, 0 }, { 176, 64, 8, 0 }, { 240, 64, 8, 0 }, { 240, 224, 8, 0 }, { 368, 224, 8, 0 }, { 816, 224, 8, 0 }, { 1040, 224, 8, 0 } } };
        TreasureScreen.fires = null;
        TreasureScreen.fires = new FireEffect[fireTable[level].length];
        for (int i = 0; i < fireTable[level].length; ++i) {
            TreasureScreen.fires[i] = new FireEffect(this, fireTable[level][i][0], fireTable[level][i][1], (byte)fireTable[level][i][2], fireTable[level][i][3]);
        }
        // Leaving this true makes the next state-1 render replay the opening wipe before the HUD
        // and the pause key come back.
        this.levelReady = true;
    }
    
    // Loads one group of resources per call while the loading screen is shown.
    private void loadAssets() {
        // Only steps 3 to 9 do work, and each advances step by one. Other values fall through, so
        // the first two loading frames and every frame after step reaches 10 load nothing.
        switch (this.step) {
            case 3: {
                // Places the map view for the chosen level at its origin before any objects are
                // built.
                TreasureScreen.gameMap.setView(this.level, 0, 0);
                this.step++;
                break;
            }
            case 4: {
                TreasureScreen.hero = new BoyPlayer(this);
                // Start position per level, indexed by level 0..3. drawLevelEnd keeps an identical
                // table, and the two must stay in sync.
                final int[][] array = { { 64, 82 }, { 80, 66 }, { 80, 66 }, { 88, 66 } };
                TreasureScreen.hero.reset(array[this.level][0], array[this.level][1], 1);
                this.step++;
                break;
            }
            case 5: {
                (TreasureScreen.propertyImages = new Image[9])[0] = Utils.loadImage("/property0.png");
                this.step++;
                break;
            }
            case 6: {
                TreasureScreen.snakeStand[0] = Utils.loadImage("/snaker1.png");
                TreasureScreen.snakeWalk[0] = Utils.loadImage("/snakew1.png");
                TreasureScreen.snakeWalk[2] = Utils.loadImage("/snakew3.png");
                // Walk frames 1 and 3 reuse the standing image, so the four-frame cycle alternates
                // loaded walk frames with the standing pose.
                TreasureScreen.snakeWalk[1] = TreasureScreen.snakeStand[0];
                TreasureScreen.snakeWalk[3] = TreasureScreen.snakeStand[0];
                for (int i = 0; i < TreasureScreen.snakeExplode.length; ++i) {
                    TreasureScreen.snakeExplode[i] = Utils.loadImage("/snakee" + (i + 1) + ".png");
                }
                for (int j = 0; j < TreasureScreen.snakeFade.length; ++j) {
                    TreasureScreen.snakeFade[j] = Utils.loadImage("/snakef" + (j + 1) + ".png");
                }
                this.step++;
                break;
            }
            case 7: {
                TreasureScreen.batStand[0] = Utils.loadImage("/batr1.png");
                TreasureScreen.batFly[0] = Utils.loadImage("/batw1.png");
                TreasureScreen.batFly[2] = Utils.loadImage("/batw3.png");
                // Slots 1 and 3 reuse fly frame 0.
                TreasureScreen.batFly[1] = TreasureScreen.batFly[0];
                TreasureScreen.batFly[3] = TreasureScreen.batFly[0];
                for (int k = 0; k < TreasureScreen.batExplode.length; ++k) {
                    TreasureScreen.batExplode[k] = Utils.loadImage("/batee" + (k + 1) + ".png");
                }
                for (int l = 0; l < TreasureScreen.batFade.length; ++l) {
                    // Bats share the snake fade frames, so this step has to run after case 6.
                    TreasureScreen.batFade[l] = TreasureScreen.snakeFade[l];
                }
                this.step++;
                break;
            }
            case 8: {
                TreasureScreen.mummyStand[0] = Utils.loadImage("/mummyr1.png");
                TreasureScreen.mummyWalk[1] = Utils.loadImage("/mummyw2.png");
                TreasureScreen.mummyWalk[2] = Utils.loadImage("/mummyw3.png");
                TreasureScreen.mummyWalk[0] = TreasureScreen.mummyStand[0];
                TreasureScreen.mummyWalk[3] = TreasureScreen.mummyStand[0];
                for (int i = 0; i < TreasureScreen.mummyFade.length; ++i) {
                    TreasureScreen.mummyFade[i] = Utils.loadImage("/mummyf" + (i + 1) + ".png");
                }
                for (int i = 0; i < TreasureScreen.mummyFall.length; ++i) {
                    // The fall frames are the same images as the fade frames loaded just above, so
                    // this loop must follow that one.
                    TreasureScreen.mummyFall[i] = TreasureScreen.mummyFade[i];
                }
                for (int i = 0; i < TreasureScreen.mummyFinal.length; ++i) {
                    TreasureScreen.mummyFinal[i] = Utils.loadImage("/mummyft" + (i + 1) + ".png");
                }
                TreasureScreen.mummyDefeated[0] = Utils.loadImage("/mummybefighted.png");
                this.step++;
                break;
            }
            case 9: {
                // Builds the level's objects, then loads HUD images 0..5, including slot 2, which
                // drawKeys may later release and reload.
                this.loadLevel(this.level);
                for (int i = 0; i < this.hudImages.length; ++i) {
                    this.hudImages[i] = Utils.loadImage("/mapelement" + i + ".png");
                }
                this.step++;
                break;
            }
        }
    }
    
    private void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, TreasureScreen.screenWidth, TreasureScreen.screenHeight);
    }
    
    /**
     * max must differ from min, or the modulo throws ArithmeticException. nextInt can be negative,
     * and Java's % keeps the sign, so the result spans both sides of min. For example,
     * randomRange(30, 0) gives -29..29.
     */
    public int randomRange(final int max, final int min) {
        return this.random.nextInt() % (max - min) + min;
    }
    
    /**
     * Draws the w x h region at (srcX, srcY) of image at screen point (x, y). Anchor 20 is TOP|LEFT.
     * The clip is reset to the full screen afterwards, so later draws are not cut.
     */
    public void drawClipped(final Graphics graphics, final int x, final int y, final Image image, final int srcX, final int srcY, final int width, final int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, TreasureScreen.screenWidth, TreasureScreen.screenHeight);
    }
    
    private void drawHud(final Graphics graphics) {
        graphics.drawImage(this.hudImages[0], 4, 3, 20);
        // Digits are drawn right to left, each as a 4x5 cell at row 6*digit of image 3. For
        // example, 305 draws 5 at x 64, 0 at 59 and 3 at 54. The do-while draws a single 0 when
        // points is 0.
        int points = BoyPlayer.bonusPoints;
        int digitX = 64;
        int digit;
        do {
            digit = points % 10;
            this.drawClipped(graphics, digitX, 15, this.hudImages[3], 0, 6 * digit, 4, 5);
            points /= 10;
            digitX -= 5;
        } while (points > 0);
        // Lives are shown as one 5x5 cell from image 4, chosen by drawHudIcon.
        this.drawHudIcon(graphics, 27, 14, BoyPlayer.lives);
        this.drawKeys(graphics, BoyPlayer.keyCount);
        graphics.setColor(16711680);
        // The red bar is 40*energy/20 px wide, so energy 20 fills 40 px and energy 10 fills 20 px.
        // Multiplying before dividing keeps odd values from rounding down early.
        graphics.fillRect(26, 7, 40 * BoyPlayer.energy / 20, 5);
        if (BoyPlayer.weaponActive == 1) {
            // Loaded the first time the weapon is active and kept afterwards.
            if (this.weaponImage == null) {
                this.weaponImage = Utils.loadImage("/weapon.png");
            }
            graphics.drawImage(this.weaponImage, 70, 5, 20);
        }
    }
    
    private void drawHudIcon(final Graphics graphics, final int x, final int y, final int value) {
        // Picks the 5x5 cell at row value*6 of image 4. For example, value 3 reads from y 18.
        this.drawClipped(graphics, x, y, this.hudImages[4], 0, value * 6, 5, 5);
    }
    
    /**
     * keys must be 0..3, since it indexes the mask table. With keys 0 every slot uses image 1, so
     * image 2 can be released.
     */
    private void drawKeys(final Graphics graphics, final int keys) {
        if (keys > 0) {
            // Reloaded lazily after keys rise above zero again, because the else branch frees it
            // at zero keys.
            if (this.hudImages[2] == null) {
                this.hudImages[2] = Utils.loadImage("/mapelement2.png");
            }
        }
        else if (this.hudImages[2] != null) {
            this.hudImages[2] = null;
        }
        // Bit masks for 0..3 collected keys; each bit picks a filled or empty slot.
        final byte[] masks = { 0, 1, 3, 7 };
        for (int i = 0; i < 3; ++i) {
            // The low bit picks image 2 when set and image 1 when clear. For example, keys=2 gives
            // mask 3, so slots 0 and 1 use image 2 and slot 2 uses image 1. The masks array is
            // local, so the division does not affect later calls.
            graphics.drawImage(this.hudImages[masks[keys] % 2 + 1], 84 + 14 * i, 5, 20);
            masks[keys] /= 2;
        }
    }
    
    private void drawSnakes(final Graphics graphics) {
        for (int i = 0; i < TreasureScreen.snakes.length; ++i) {
            // A snake is drawn if either its start x or its current x lies strictly between -128
            // and 256, so it stays visible while its home spot is near the screen even after it
            // has wandered off.
            if ((TreasureScreen.snakes[i].startX > -128 && TreasureScreen.snakes[i].startX < 256) || (TreasureScreen.snakes[i].x > -128 && TreasureScreen.snakes[i].x < 256)) {
                TreasureScreen.snakes[i].draw(graphics);
            }
        }
    }
    
    private void drawBats(final Graphics graphics) {
        for (int i = 0; i < TreasureScreen.bats.length; ++i) {
            // Bats use a narrower window, -64..192, based only on current x.
            if (TreasureScreen.bats[i].x > -64 && TreasureScreen.bats[i].x < 192) {
                TreasureScreen.bats[i].draw(graphics);
            }
        }
    }
    
    private void drawObjects(final Graphics graphics) {
        // The x windows here match the ones in updateObjects for fires, rocks, switches and
        // coins.
        for (int i = 0; i < TreasureScreen.fires.length; ++i) {
            if (TreasureScreen.fires[i].x > -8 && TreasureScreen.fires[i].x < 136) {
                TreasureScreen.fires[i].render(graphics);
            }
        }
        for (int j = 0; j < TreasureScreen.rocks.length; ++j) {
            if (TreasureScreen.rocks[j].x > -32 && TreasureScreen.rocks[j].x < 160) {
                TreasureScreen.rocks[j].render(graphics);
            }
        }
        for (int k = 0; k < TreasureScreen.platforms.length; ++k) {
            if (TreasureScreen.platforms[k].x > -64 && TreasureScreen.platforms[k].x < 192) {
                TreasureScreen.platforms[k].render(graphics);
            }
        }
        // The door is drawn only in state 1. Its image goes into the slot named by its type, which
        // loadLevel sets to 5, matching the null check.
        if (TreasureScreen.exitDoor.state == 1) {
            if (TreasureScreen.propertyImages[5] == null) {
                try {
                    TreasureScreen.propertyImages[TreasureScreen.exitDoor.type] = Image.createImage("/property5.png");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            TreasureScreen.exitDoor.render(graphics);
        }
        for (int l = 0; l < TreasureScreen.switches.length; ++l) {
            if (TreasureScreen.switches[l].x > -64 && TreasureScreen.switches[l].x < 192) {
                // The flash is rendered before the switch, so the switch image sits on top of it.
                if (TreasureScreen.switches[l].hit) {
                    if (TreasureScreen.propertyImages[1] == null) {
                        try {
                            TreasureScreen.propertyImages[1] = Image.createImage("/property1.png");
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                    TreasureScreen.switchFlashes[l].render(graphics);
                }
                TreasureScreen.switches[l].render(graphics);
            }
        }
        for (int n = 0; n < TreasureScreen.coins.length; ++n) {
            // Coins are drawn only in state 1 and within their window. The image file is chosen by
            // the coin's type, so types 2..4 load property2 to property4 on first sight.
            if (TreasureScreen.coins[n].x > -16 && TreasureScreen.coins[n].x < 144 && TreasureScreen.coins[n].state == 1) {
                if (TreasureScreen.propertyImages[TreasureScreen.coins[n].type] == null) {
                    try {
                        TreasureScreen.propertyImages[TreasureScreen.coins[n].type] = Image.createImage("/property" + TreasureScreen.coins[n].type + ".png");
                    }
                    catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                }
                TreasureScreen.coins[n].render(graphics);
            }
        }
        if (TreasureScreen.pendingBonus != null) {
            // State 3 ends the bonus and frees its image. Otherwise the bonus ticks here, during
            // drawing, so it advances once per drawn frame rather than in update.
            if (TreasureScreen.pendingBonus.state == 3) {
                TreasureScreen.pendingBonus = null;
                TreasureScreen.propertyImages[6] = null;
            }
            else {
                TreasureScreen.pendingBonus.tick();
                if (TreasureScreen.propertyImages[6] == null) {
                    TreasureScreen.propertyImages[6] = Utils.loadImage("/property6.png");
                }
                TreasureScreen.pendingBonus.render(graphics);
            }
        }
    }
    
    private void drawPlaying(final Graphics graphics) {
        // Drawn in painter's order: map, then objects, enemies, the hero on top, and the HUD last
        // once the wipe is over.
        TreasureScreen.gameMap.draw(graphics);
        this.drawObjects(graphics);
        this.drawSnakes(graphics);
        this.drawBats(graphics);
        TreasureScreen.hero.paint(graphics);
        if (!this.levelReady) {
            this.drawHud(graphics);
        }
    }
    
    public void update() {
        // Only states 1 and -2 advance logic here. The timed transitions of other states run from
        // their draw methods in render.
        if (TreasureScreen.screenState == 1) {
            for (int i = 0; i < TreasureScreen.platforms.length; ++i) {
                // Platforms are updated in a wider window than the -64..192 used for drawing, so
                // ones just off-screen keep moving.
                if (TreasureScreen.platforms[i].x > -128 && TreasureScreen.platforms[i].x < 256) {
                    TreasureScreen.platforms[i].update();
                }
            }
            // The hero's pending offset is applied before its animation and before object updates,
            // so objects react to the new position in the same tick.
            TreasureScreen.hero.applyOffset();
            TreasureScreen.hero.animate();
            this.updateObjects();
            // keyCount counts the keys shown in the HUD. Reaching 3 starts the level-end
            // transition.
            if (BoyPlayer.keyCount >= 3) {
                TreasureScreen.screenState = 6;
                TreasureScreen.frameTimer = 0;
            }
        }
        else if (TreasureScreen.screenState == -2) {
            this.updateStart();
        }
    }
    
    private void updateStart() {
        // Starting with frameTimer 0 and step 0, frames 1 to 3 raise step to 1, 2 and 3, so case 3
        // runs on frame 3. Frames 4 to 9 then run cases 4 to 9, leaving step at 10.
        if (TreasureScreen.frameTimer < 3) {
            // A new game forces level 0. When continuing, loadProgress on these same frames
            // restores the saved level before loadAssets case 3 uses it.
            this.level = 0;
            ++this.step;
            if (this.continueSaved) {
                this.loadProgress();
            }
        }
        ++TreasureScreen.frameTimer;
        this.loadAssets();
        // Loading ends on the 20th frame, after all seven load stages, and step goes back to 0 for
        // the menu cursor.
        if (TreasureScreen.frameTimer > 19) {
            TreasureScreen.frameTimer = 0;
            this.step = 0;
            // Fresh-game lives and points. The continue branch below rereads the record, so saved
            // lives and points overwrite them.
            BoyPlayer.lives = 3;
            BoyPlayer.bonusPoints = 0;
            TreasureScreen.screenState = 1;
            MusicCommands.playStart();
            if (this.continueSaved) {
                this.loadProgress();
                this.continueSaved = false;
            }
        }
    }
    
    private void updateObjects() {
        for (int i = 0; i < TreasureScreen.fires.length; ++i) {
            // These windows match drawObjects. The exit door below is ticked whenever it is within
            // -64..192, even while it is not drawn.
            if (TreasureScreen.fires[i].x > -8 && TreasureScreen.fires[i].x < 136) {
                TreasureScreen.fires[i].update();
            }
        }
        for (int j = 0; j < TreasureScreen.rocks.length; ++j) {
            if (TreasureScreen.rocks[j].x > -32 && TreasureScreen.rocks[j].x < 160) {
                TreasureScreen.rocks[j].updateState();
            }
        }
        if (TreasureScreen.exitDoor.x > -64 && TreasureScreen.exitDoor.x < 192) {
            TreasureScreen.exitDoor.tick();
        }
        for (int k = 0; k < TreasureScreen.switches.length; ++k) {
            if (TreasureScreen.switches[k].x > -64 && TreasureScreen.switches[k].x < 192) {
                TreasureScreen.switches[k].tick();
            }
        }
        for (int l = 0; l < TreasureScreen.coins.length; ++l) {
            if (TreasureScreen.coins[l].x > -16 && TreasureScreen.coins[l].x < 144) {
                TreasureScreen.coins[l].tick();
            }
        }
    }
    
    /**
     * Every object moves by the same dx and dy as the map offset, which keeps all object positions
     * in screen coordinates for the fixed visibility windows. Each type has its own move method
     * name.
     */
    public void scrollWorld(final int dx, final int dy) {
        GameMap.offsetX += dx;
        GameMap.offsetY += dy;
        for (int i = 0; i < TreasureScreen.snakes.length; ++i) {
            TreasureScreen.snakes[i].move(dx, dy);
        }
        for (int j = 0; j < TreasureScreen.bats.length; ++j) {
            TreasureScreen.bats[j].move(dx, dy);
        }
        for (int k = 0; k < TreasureScreen.switches.length; ++k) {
            TreasureScreen.switches[k].move(dx, dy);
            TreasureScreen.switchFlashes[k].move(dx, dy);
        }
        for (int l = 0; l < TreasureScreen.coins.length; ++l) {
            TreasureScreen.coins[l].move(dx, dy);
        }
        TreasureScreen.exitDoor.move(dx, dy);
        for (int i = 0; i < TreasureScreen.platforms.length; ++i) {
            TreasureScreen.platforms[i].moveBy(dx, dy);
        }
        for (int i = 0; i < TreasureScreen.rocks.length; ++i) {
            TreasureScreen.rocks[i].moveBy(dx, dy);
        }
        for (int i = 0; i < TreasureScreen.fires.length; ++i) {
            TreasureScreen.fires[i].translate(dx, dy);
        }
        if (TreasureScreen.pendingBonus != null) {
            TreasureScreen.pendingBonus.move(dx, dy);
        }
    }
    
    private void drawLoading(final Graphics graphics) {
        final Font font = graphics.getFont();
        graphics.setColor(16711680);
        // Centres the text together with 15 px reserved for the three dots at +5, +10 and +15.
        final int x = (Utils.screenWidth - font.stringWidth(TextStrings.loadingText) - 15) / 2;
        graphics.drawString(TextStrings.loadingText, x, Utils.screenHeight / 2, 20);
        // The dot count comes from (step+1)%4: remainders 1, 2 and 3 give one, two and three dots,
        // and 0 gives none. Once loading stops at step 10 the remainder is 3, so three dots stay
        // on screen.
        if ((this.step + 1) % 4 != 0) {
            graphics.drawString(".", x + font.stringWidth(TextStrings.loadingText) + 5, Utils.screenHeight / 2, 20);
        }
        if ((this.step + 1) % 4 != 0 && (this.step + 1) % 4 != 1) {
            graphics.drawString(".", x + font.stringWidth(TextStrings.loadingText) + 10, Utils.screenHeight / 2, 20);
        }
        if ((this.step + 1) % 4 == 3) {
            graphics.drawString(".", x + font.stringWidth(TextStrings.loadingText) + 15, Utils.screenHeight / 2, 20);
        }
    }
    
    private void drawSplash(final Graphics graphics) {
        graphics.drawImage(this.splashImage, 0, 0, 20);
        // frameTimer counts 0..14 over 15 frames, and on the next frame the menu opens with
        // frameTimer reset.
        if (TreasureScreen.frameTimer > 14) {
            TreasureScreen.frameTimer = 0;
            TreasureScreen.screenState = 0;
            // Activation starts once, when the splash ends, and only if SmsSender reports it is
            // not complete. Its outcome arrives later in onResult.
            if (!SmsSender.instance.isComplete()) {
                SmsSender.instance.startActivation();
            }
            // The menu slide always starts from the rest position rather than the constructor's
            // initial menuX.
            this.resetMenuScroll();
        }
        else {
            ++TreasureScreen.frameTimer;
        }
    }
    
    private void resetMenuScroll() {
        this.menuX = this.menuRestX;
    }
    
    public void spawnBonus(final int kind, final int x, final int y) {
        // nextInt() % 30 spans -29..29 and Math.abs folds it to 0..29. Kind 0 drops a bonus on
        // 0..3 and kind 2 on 0..10; any other kind never drops one.
        final int roll = Math.abs(this.randomRange(30, 0));
        if ((roll <= 3 && kind == 0) || (roll <= 10 && kind == 2)) {
            // A new drop replaces any bonus still on screen.
            TreasureScreen.pendingBonus = null;
            (TreasureScreen.pendingBonus = new PropertyItem(this, x, y, (byte)6, (byte)0)).hit = true;
            // Both timestamps start at the same moment, and state 1 marks the bonus as active for
            // drawObjects until its state reaches 3.
            TreasureScreen.pendingBonus.now = System.currentTimeMillis();
            TreasureScreen.pendingBonus.hitTime = TreasureScreen.pendingBonus.now;
            TreasureScreen.pendingBonus.state = 1;
        }
    }
    
    private void drawMenuScroll(final Graphics graphics) {
        if (this.menuX - 10 > this.menuStartX) {
            this.menuX -= 10;
        }
        else {
            this.menuX = this.menuStartX;
        }
        graphics.drawImage(this.splashImage, 0, 0, 20);
        this.fillTiled(graphics, 27 + this.menuX + 1, 26 + this.menuY + 1, 77, 77);
        // When levelReady is false a level is under way, as in the pause menu, so the first entry
        // shows image 7 instead of image 3.
        if (!this.levelReady) {
            graphics.drawImage(this.menuButtons[7], 43 + this.menuX, 44 + this.menuY, 20);
        }
        else {
            graphics.drawImage(this.menuButtons[3], 43 + this.menuX, 44 + this.menuY, 20);
        }
        graphics.drawImage(this.menuButtons[1], 26 + this.menuX, 10 + this.menuY, 20);
        graphics.drawImage(this.menuButtons[2], 27 + this.menuX, 26 + this.menuY, 20);
        graphics.drawImage(this.menuButtons[4], 43 + this.menuX, 64 + this.menuY, 20);
        graphics.drawImage(this.menuButtons[5], 43 + this.menuX, 84 + this.menuY, 20);
        // The cursor's y is 43 + step*20, giving 43, 63 and 83, which sit beside the entries drawn
        // at 44, 64 and 84.
        graphics.drawImage(this.menuButtons[6], 30 + this.menuX, 43 + this.step * 20 + this.menuY, 20);
    }
    
    private void drawFadeOut(final Graphics graphics) {
        graphics.setColor(0);
        // Four black bands grow inward from every edge by 2 px per frame. At 66, after 33 frames,
        // the game-over screen takes over, which keeps frameTimer well inside the byte range.
        TreasureScreen.frameTimer += 2;
        if (TreasureScreen.frameTimer < 66) {
            graphics.fillRect(0, 0, TreasureScreen.screenWidth, TreasureScreen.frameTimer);
            graphics.fillRect(0, 0, TreasureScreen.frameTimer, TreasureScreen.screenHeight);
            graphics.fillRect(TreasureScreen.screenWidth - TreasureScreen.frameTimer, 0, TreasureScreen.frameTimer, TreasureScreen.screenHeight);
            graphics.fillRect(0, TreasureScreen.screenHeight - TreasureScreen.frameTimer, TreasureScreen.screenWidth, TreasureScreen.frameTimer);
        }
        else {
            TreasureScreen.frameTimer = 0;
            TreasureScreen.screenState = 5;
        }
    }
    
    private void drawWipe(final Graphics graphics) {
        graphics.setColor(0);
        // Two black halves retreat outward from the centre by 6 px per frame. For example, on a
        // 128-pixel-wide screen frameTimer reaches 66 on frame 11, which ends the wipe.
        TreasureScreen.frameTimer += 6;
        if (TreasureScreen.frameTimer < TreasureScreen.screenWidth / 2 + 1) {
            graphics.fillRect(0, 0, TreasureScreen.screenWidth / 2 - TreasureScreen.frameTimer, TreasureScreen.screenHeight);
            graphics.fillRect(TreasureScreen.screenWidth / 2 + TreasureScreen.frameTimer, 0, TreasureScreen.screenWidth / 2 - TreasureScreen.frameTimer, TreasureScreen.screenHeight);
        }
        else {
            // Clearing levelReady shows the HUD and enables the pause key.
            this.levelReady = false;
            TreasureScreen.frameTimer = 0;
        }
    }
    
    private void drawDialog(final Graphics graphics) {
        graphics.setColor(16308224);
        this.textPanel.paint(graphics);
    }
    
    private void drawGameOver(final Graphics graphics) {
        if (this.gameOverImage == null) {
            this.gameOverImage = Utils.loadImage("/over.png");
        }
        graphics.setColor(16777215);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen. It is loaded once
        // and kept.
        graphics.drawImage(this.gameOverImage, Utils.screenWidth / 2, Utils.screenHeight / 2, 3);
    }
    
    private void drawLevelEnd(final Graphics graphics) {
        graphics.setColor(0);
        // Black bands close in from the left and right edges by 6 px per frame until they meet
        // past the centre.
        if (TreasureScreen.frameTimer <= TreasureScreen.screenWidth / 2) {
            TreasureScreen.frameTimer += 6;
            graphics.fillRect(0, 0, TreasureScreen.frameTimer, TreasureScreen.screenHeight);
            graphics.fillRect(TreasureScreen.screenWidth - TreasureScreen.frameTimer, 0, TreasureScreen.frameTimer, TreasureScreen.screenHeight);
        }
        else {
            TreasureScreen.frameTimer = 0;
            this.step = 0;
            // Finishing levels 0 to 2 adds 500 points and moves on. Finishing level 3 goes to the
            // game-over screen instead.
            if (this.level < 3) {
                TreasureScreen.hero.addScore(500);
                ++this.level;
                TreasureScreen.frameTimer = 1;
                TreasureScreen.gameMap.setView(this.level, 0, 0);
                final int[][] array = { { 64, 82 }, { 80, 66 }, { 80, 66 }, { 88, 66 } };
                TreasureScreen.hero.reset(array[this.level][0], array[this.level][1], 1);
                // loadLevel sets levelReady, so the new level opens with the wipe.
                this.loadLevel(this.level);
                TreasureScreen.screenState = 1;
                // Saved after the level increment, so Continue resumes at the new level with the
                // current lives, energy, keys and points.
                this.saveProgress();
            }
            else {
                TreasureScreen.screenState = 5;
            }
        }
    }
    
    public void render(final Graphics graphics) {
        // The clip is reset every frame because drawClipped and other draws can leave a smaller
        // one.
        graphics.setClip(0, 0, TreasureScreen.screenWidth, TreasureScreen.screenHeight);
        switch (TreasureScreen.screenState) {
            case -1: {
                this.fillScreen(graphics, 0);
                this.drawSplash(graphics);
                // Each visible state also sets the soft-key labels, so they always match the keys
                // that state handles in keyPressed.
                GameApp.setButtonLabels(null, null);
                break;
            }
            case 0: {
                this.drawMenuScroll(graphics);
                GameApp.setButtonLabels(TextStrings.confirmText, null);
                break;
            }
            case 1: {
                this.fillScreen(graphics, 0);
                this.drawPlaying(graphics);
                // While the opening wipe is unfinished, it is drawn over the playfield, which has
                // already been painted without the HUD.
                if (this.levelReady) {
                    this.drawWipe(graphics);
                }
                GameApp.setButtonLabels(TextStrings.menuText, null);
                break;
            }
            case 2: {
                this.drawMenuScroll(graphics);
                GameApp.setButtonLabels(TextStrings.confirmText, null);
                break;
            }
            case 3: {
                this.drawFadeOut(graphics);
                break;
            }
            case 4: {
                this.fillScreen(graphics, 0);
                this.drawDialog(graphics);
                GameApp.setButtonLabels(null, TextStrings.backText);
                break;
            }
            case 5: {
                this.fillScreen(graphics, 0);
                this.drawGameOver(graphics);
                GameApp.setButtonLabels(TextStrings.confirmText, null);
                break;
            }
            case 6: {
                this.drawLevelEnd(graphics);
                break;
            }
            case -2: {
                this.fillScreen(graphics, 0);
                this.drawLoading(graphics);
                GameApp.setButtonLabels(null, null);
                break;
            }
            // The continue prompt draws two lines aligned at the first line's centred x. The first
            // soft-key label goes with key -6 and the second with key -7 in keyPressed.
            case 10: {
                this.fillScreen(graphics, 0);
                final Font font = graphics.getFont();
                graphics.setColor(16711680);
                final int x = (Utils.screenWidth - font.stringWidth(TextStrings.unfinishedText)) / 2;
                graphics.drawString(TextStrings.unfinishedText, x, Utils.screenHeight / 2 - font.getHeight() - 2, 20);
                graphics.drawString(TextStrings.riskPromptText, x, Utils.screenHeight / 2, 20);
                GameApp.setButtonLabels("是", "否");
                break;
            }
        }
    }
    
    public static void setVibration(final int length) {
        // length is in tenths of a second, so length 3 vibrates for 300 ms.
        Display.getDisplay(GameApp.instance).vibrate(100 * length);
    }
    
    public void keyPressed(final int key) {
        // Any key in a state without a case here, such as splash, loading, fade or level end, is
        // ignored.
        switch (TreasureScreen.screenState) {
            case 0: {
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2: {
                        // Adding 2 modulo 3 moves up with wrap-around, so 0 goes to 2. Moving down
                        // wraps 2 to 0.
                        this.step = (this.step + 2) % 3;
                        MusicCommands.playSelect();
                        break;
                    }
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8: {
                        this.step = (this.step + 1) % 3;
                        MusicCommands.playSelect();
                        break;
                    }
                    case -6:
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5: {
                        switch (this.step) {
                            case 0: {
                                // Reads the record first to learn the saved level. A saved level
                                // of 1 or more offers the continue prompt; otherwise loading
                                // starts a new game directly.
                                this.loadProgress();
                                if (this.level >= 1) {
                                    TreasureScreen.screenState = 10;
                                    break;
                                }
                                TreasureScreen.screenState = -2;
                                TreasureScreen.frameTimer = 0;
                                break;
                            }
                            case 1: {
                                TreasureScreen.screenState = 4;
                                this.textPanel.setItems(TextStrings.introLines);
                                break;
                            }
                            case 2: {
                                // Saves only when play reached a later level than the one last
                                // read, then stops the canvas loop.
                                if (this.level > this.savedLevel && this.level > 0) {
                                    this.saveProgress();
                                }
                                this.canvas.stopLoop();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                // While the hero is flashing, every play key is ignored.
                if (BoyPlayer.flashing) {
                    return;
                }
                switch (key) {
                    case Canvas.KEY_NUM0: {
                        SoundManager.changeVolume(-1);
                        break;
                    }
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM3: {
                        TreasureScreen.hero.startJump();
                        break;
                    }
                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4: {
                        TreasureScreen.hero.moveLeft();
                        break;
                    }
                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6: {
                        TreasureScreen.hero.moveRight();
                        break;
                    }
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5: {
                        TreasureScreen.hero.attack();
                        break;
                    }
                    case Canvas.UP:
                    case Canvas.KEY_NUM2: {
                        TreasureScreen.hero.moveUp();
                        break;
                    }
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8: {
                        TreasureScreen.hero.moveDown();
                        break;
                    }
                    case Canvas.KEY_POUND: {
                        // Setting keyCount to 3 makes update start the level-end transition on its
                        // next tick.
                        BoyPlayer.keyCount = 3;
                        break;
                    }
                    case -6: {
                        // Pausing works only after the opening wipe. step 0 puts the cursor on the
                        // first entry.
                        if (!this.levelReady) {
                            this.step = 0;
                            TreasureScreen.screenState = 2;
                            MusicCommands.stopSound();
                            this.resetMenuScroll();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2: {
                        this.step = (this.step + 2) % 3;
                        MusicCommands.playSelect();
                        break;
                    }
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8: {
                        this.step = (this.step + 1) % 3;
                        MusicCommands.playSelect();
                        break;
                    }
                    case -6:
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5: {
                        switch (this.step) {
                            case 0: {
                                TreasureScreen.screenState = 1;
                                // Resuming restarts the music that the pause key stopped.
                                MusicCommands.playStart();
                                break;
                            }
                            case 1: {
                                TreasureScreen.screenState = 4;
                                this.textPanel.setItems(TextStrings.introLines);
                                break;
                            }
                            case 2: {
                                TreasureScreen.screenState = 0;
                                // Setting levelReady makes the main menu show image 3 and makes
                                // help return to the main menu from now on.
                                this.levelReady = true;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 5: {
                if (key == -6 || key == Canvas.FIRE) {
                    // The same reset as leaving the pause menu for the main menu, so the next menu
                    // shows image 3.
                    this.levelReady = true;
                    TreasureScreen.screenState = 0;
                    this.resetMenuScroll();
                    break;
                }
                break;
            }
            case 4: {
                if (key == -7) {
                    // Key -7 leaves help, and levelReady tells which menu opened it. Every other
                    // key is passed to the text panel for paging.
                    if (this.levelReady) {
                        TreasureScreen.screenState = 0;
                    }
                    else {
                        TreasureScreen.screenState = 2;
                    }
                    this.resetMenuScroll();
                    break;
                }
                this.textPanel.handleKey(key);
                break;
            }
            case 10: {
                switch (key) {
                    // Yes: continueSaved makes the loading state read the saved record. No: play
                    // starts at level 0.
                    case -6:
                    case Canvas.FIRE: {
                        TreasureScreen.screenState = -2;
                        TreasureScreen.frameTimer = 0;
                        this.continueSaved = true;
                        break;
                    }
                    case -7: {
                        TreasureScreen.screenState = -2;
                        TreasureScreen.frameTimer = 0;
                        this.continueSaved = false;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    // Stops the hero's movement when the held key is released.
    public void keyReleased(final int key) {
        // Only acts while the hero's state is 1. Type 6 clears horizontal motion but keeps the
        // state, types 0 and 1 clear it and set state 0, types 2 and 3 clear vertical motion, and
        // any other type is left unchanged.
        if (TreasureScreen.screenState == 1 && TreasureScreen.hero.state == 1) {
            if (TreasureScreen.hero.type == 6) {
                BoyPlayer.offsetX = 0;
            }
            else if (TreasureScreen.hero.type == 0 || TreasureScreen.hero.type == 1) {
                BoyPlayer.offsetX = 0;
                TreasureScreen.hero.state = 0;
            }
            else if (TreasureScreen.hero.type == 2 || TreasureScreen.hero.type == 3) {
                BoyPlayer.offsetY = 0;
            }
        }
    }
    
    public int getHeight() {
        return Utils.screenHeight;
    }
    
    public int getWidth() {
        return Utils.screenWidth;
    }
    
    public void onResult(final int n, final byte b) {
        // Quits the application only when n is 2 or 3 and b is 2; every other result is ignored.
        if (n != 1 && (n == 2 || n == 3) && b == 2) {
            GameApp.quit();
        }
    }
    
    public void drawBackground(final Graphics graphics) {
        // Draws the splash image at the top-left with anchor TOP|LEFT.
        graphics.drawImage(this.splashImage, 0, 0, 20);
    }
}
