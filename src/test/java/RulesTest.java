import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on, called on the running game's own classes. */
public class RulesTest {
    private static GamePhone phone;

    @BeforeClass
    public static void start() {
        phone = GamePhone.atMenu();
    }

    @AfterClass
    public static void stop() {
        phone.stop();
    }

    @Test
    public void collisionNeedsBothAxesWithinHalfSizesAndTheHeightWindow() throws Exception {
        Object treasure = phone.cls("PropertyItem")
                .getConstructor(phone.cls("TreasureScreen"), int.class, int.class, byte.class, byte.class)
                .newInstance(phone.screen(), 100, 100, (byte) 2, (byte) 0);
        byte[] hero = {20, 30};
        assertTrue(collides(treasure, 100, 100, hero));
        assertTrue(collides(treasure, 82, 100, hero));
        assertFalse(collides(treasure, 81, 100, hero));
        assertTrue(collides(treasure, 118, 100, hero));
        assertFalse(collides(treasure, 119, 100, hero));
        assertTrue("hero up to its height below", collides(treasure, 100, 130, hero));
        assertFalse(collides(treasure, 100, 131, hero));
        assertTrue("hero up to the item's height above", collides(treasure, 100, 84, hero));
        assertFalse(collides(treasure, 100, 83, hero));
    }

    private static boolean collides(Object entity, int x, int y, byte[] size) {
        return (Boolean) phone.call(entity, "collidesWith", x, y, size);
    }

    @Test
    public void everyFiveThousandPointsGiveALifeUpToNine() throws Exception {
        Object hero = phone.cls("BoyPlayer").getConstructor(phone.cls("TreasureScreen")).newInstance(phone.screen());
        phone.setStat("BoyPlayer", "lives", (byte) 3);
        phone.setStat("BoyPlayer", "bonusPoints", 4000);
        phone.call(hero, "addScore", 7000);
        assertEquals(5, phone.num("BoyPlayer", "lives"));
        assertEquals(1000, phone.num("BoyPlayer", "bonusPoints"));
        phone.setStat("BoyPlayer", "lives", (byte) 8);
        phone.call(hero, "addScore", 9000);
        assertEquals(9, phone.num("BoyPlayer", "lives"));
        assertEquals(0, phone.num("BoyPlayer", "bonusPoints"));
    }

    @Test
    public void helpPagesRoundUpAndStopAtBothEnds() throws Exception {
        Object menu = phone.cls("PagedTextMenu").getConstructor(Font.class, int.class, int.class)
                .newInstance(Font.getDefaultFont(), 240, 320);
        int lines = phone.num(menu, "linesPerPage");
        phone.call(menu, "setItems", (Object) new String[lines]);
        assertEquals(1, phone.num(menu, "pageCount"));
        phone.call(menu, "setItems", (Object) new String[lines + 1]);
        assertEquals(2, phone.num(menu, "pageCount"));
        assertEquals(0, phone.call(menu, "handleKey", Canvas.UP));
        assertEquals(1, phone.call(menu, "handleKey", Canvas.DOWN));
        assertEquals(0, phone.call(menu, "handleKey", Canvas.DOWN));
        assertEquals(1, phone.num(menu, "pageIndex"));
    }
}
