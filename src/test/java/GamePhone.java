import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the real GameMIDlet in MicroEmulator, headless, and drives it as the phone does: keys and
 * taps go to GameCanvas, and results are read from the game's own classes, which live in
 * MicroEmulator's MIDlet class loader and so are reached by reflection.
 */
public class GamePhone {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public final MIDlet midlet;
    public final Canvas canvas;
    private final ClassLoader loader;

    public GamePhone() {
        Headless.main(new String[] {"--rms", "memory", "GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        loader = midlet.getClass().getClassLoader();
        canvas = (Canvas) get(midlet, "canvas");
    }

    /** Confirms the volume screen and waits for the activation dialog after the splash. */
    public static GamePhone atActivation() {
        GamePhone phone = new GamePhone();
        phone.tap(LEFT_SOFT);
        phone.waitFor("activation dialog", phone::smsActive);
        return phone;
    }

    /** Confirms the activation dialog as a player does and waits for the main menu. */
    public static GamePhone atMenu() {
        GamePhone phone = atActivation();
        for (int sent = 1; sent <= 2; sent++) {
            int count = sent;
            phone.tap(LEFT_SOFT);
            phone.waitFor("message " + count, () -> !phone.smsSending() && phone.num(phone.sms(), "sentCount") == count);
        }
        phone.tap(LEFT_SOFT);
        phone.waitFor("main menu", () -> !phone.smsActive() && phone.state() == 0);
        return phone;
    }

    /** Starts a new game from the main menu and waits for play on level 0 with its wipe done. */
    public static GamePhone playing() {
        GamePhone phone = atMenu();
        phone.tap(LEFT_SOFT);
        phone.waitForPlay();
        return phone;
    }

    public void waitForPlay() {
        waitFor("play", () -> state() == 1 && !(Boolean) get(screen(), "levelReady") && !(Boolean) stat("BoyPlayer", "flashing"));
    }

    /** Ends the level with '#' and waits for play on the next one. */
    public void endLevel() {
        int next = level() + 1;
        tap('#');
        waitFor("level " + next, () -> level() == next);
        waitForPlay();
    }

    /** Puts the level's first bat-list snake, standing still and facing the hero, just behind him. */
    public Object snakeBehindHero() {
        Object snake = item("bats", 0);
        set(snake, "direction", 1);
        set(snake, "state", (byte) 1);
        set(snake, "speedX", 0);
        return moveToHero(snake, -12, 0);
    }

    public void stop() {
        if (!quit()) {
            call(canvas, "stopLoop");
            waitFor("game to end", this::quit);
        }
    }

    public boolean quit() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    // Keys ------------------------------------------------------------------------------------

    public int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    public void press(int keyCode) {
        call(canvas, "keyPressed", keyCode);
    }

    public void release(int keyCode) {
        call(canvas, "keyReleased", keyCode);
    }

    public void tap(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    public void frames(int frames) {
        sleep(80L * frames + 40);
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " on " + screen() + " in state " + state());
            }
            sleep(20);
        }
    }

    // Game state ------------------------------------------------------------------------------

    public int state() {
        return ((Number) stat("TreasureScreen", "screenState")).intValue();
    }

    public Object screen() {
        return call(canvas, "getScreen");
    }

    public Object sms() {
        return stat("SmsSender", "instance");
    }

    public boolean smsActive() {
        return (Boolean) get(sms(), "sending");
    }

    public boolean smsSending() {
        return (Boolean) get(sms(), "sendingInProgress");
    }

    public Object hero() {
        return stat("TreasureScreen", "hero");
    }

    public int level() {
        return num(screen(), "level");
    }

    public int worldX() {
        return num(hero(), "x") - num("GameMap", "offsetX");
    }

    public int worldY() {
        return num(hero(), "y") - num("GameMap", "offsetY");
    }

    /** One of the level's objects, such as element 0 of TreasureScreen.coins. */
    public Object item(String list, int index) {
        return Array.get(stat("TreasureScreen", list), index);
    }

    /** Puts an object of the level where the hero stands, shifted by dx and dy. */
    public Object moveToHero(Object item, int dx, int dy) {
        int x = num(hero(), "x") + dx;
        int y = num(hero(), "y") + dy;
        set(item, "x", x);
        set(item, "y", y);
        if (find(item.getClass(), "startX") != null) {
            set(item, "startX", x);
            set(item, "startY", y);
        }
        return item;
    }

    /** Moves every snake, bat and mummy far off, where none is drawn, updated or met. */
    public void clearEnemies() {
        for (String list : new String[] {"snakes", "bats"}) {
            for (int i = 0; i < Array.getLength(stat("TreasureScreen", list)); i++) {
                set(item(list, i), "x", 10000);
                set(item(list, i), "startX", 10000);
            }
        }
    }

    /** Record 1 of the named record store, or null when the store does not exist. */
    public byte[] record(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public int num(Object target, String field) {
        return ((Number) get(target, field)).intValue();
    }

    public int num(String className, String field) {
        return ((Number) stat(className, field)).intValue();
    }

    // Reflection ------------------------------------------------------------------------------

    public Class<?> cls(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Object stat(String className, String name) {
        return read(field(cls(className), name), null);
    }

    public void setStat(String className, String name, Object value) {
        write(field(cls(className), name), null, value);
    }

    public Object get(Object target, String name) {
        return read(field(target.getClass(), name), target);
    }

    public void set(Object target, String name, Object value) {
        write(field(target.getClass(), name), target, value);
    }

    public Object call(Object target, String name, Object... args) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class<?> type, String name) {
        Field f = find(type, name);
        if (f == null) {
            throw new AssertionError("no field " + name);
        }
        return f;
    }

    private static Field find(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object read(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void write(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
