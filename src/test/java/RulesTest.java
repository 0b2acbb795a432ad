/*
 * Tests the game's classes one by one by calling their methods and setting their fields through
 * Phone's reflection helpers. The class waits for the main menu and then stops the game's loop
 * with stopGame, so values set here stay put while they are checked. Tests also build fresh Menu,
 * PagedText, NavGraph, Missile and Sprite objects tied to that game, and reuse its font and help
 * images as inputs. Level, score, map, best scores and screen state are changed and left as the
 * tests set them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on the game's own objects; its loop is stopped, so nothing else moves them. */
public class RulesTest extends Phone {

    /**
     * The game's bitmap font, used to measure and wrap text.
     */
    static Object font;

    @BeforeClass
    public static void startAndPause() {
        start();
        waitState(9);
        call(game, "stopGame");
        // Gives the loop time to finish its current frame after stopGame.
        sleep(200);
        font = get(game, "font");
    }

    /**
     * Calls a static method of Assets by passing the Class as the target; the int result comes
     * back boxed as an Integer.
     */
    static int assets(String method, Object... args) {
        return (Integer) call(type("Assets"), method, args);
    }

    @Test
    public void assetsAnglesPointAlongCosAndSin() {
        int[][] targets = {{10, 0}, {0, 10}, {-10, 0}, {0, -10}, {30, 30}, {-40, 13}, {7, -90}};
        for (int[] t : targets) {
            int a = assets("angleTo", 5, 5, 5 + t[0], 5 + t[1]);
            assertTrue(a >= 0 && a < 360);
            int cos = assets("cos", a);
            int sin = assets("sin", a);
            // The dot product of (cos, sin) with the target must be positive, so the angle points
            // the same way. The cross product must be near zero: at most 3 times the length, about
            // 3/128 of the 128-scaled product. For (10, 0) the angle is 0, so the dot is 1280 and
            // the cross is 0.
            assertTrue(cos * t[0] + sin * t[1] > 0);
            assertTrue(Math.abs(cos * t[1] - sin * t[0]) <= 3 * Math.hypot(t[0], t[1]));
        }
        // y grows downwards on screen, so the point 10 below gives 90.
        assertEquals(90, assets("angleTo", 0, 0, 0, 10));
        assertEquals(10, assets("normalizeAngle", 370));
        assertEquals(270, assets("normalizeAngle", -90));
        // In Java, -730 % 360 is -10, and adding 360 gives 350.
        assertEquals(350, assets("normalizeAngle", -730));
        // cos(360) reads the table at 450 normalized to 90, which holds 128.
        assertEquals(128, assets("cos", 360));
        assertEquals(5, assets("distance", 0, 0, 3, -4));
    }

    @Test
    public void keyStateMapsRawCodesAndGameActionsToSlots() throws Exception {
        Object keys = type("KeyState").getConstructor().newInstance();
        // Pairs of raw code and expected slot: digits 48 to 57 give 0 to 9, and both the negative
        // and the positive codes for a direction share a slot. Code 99, not in the list, gets 16.
        int[][] slots = {{-1, 10}, {1, 10}, {-2, 11}, {6, 11}, {-3, 12}, {2, 12}, {-4, 13}, {5, 13},
                {-5, 14}, {-6, 14}, {32, 14}, {-7, 15}, {48, 0}, {53, 5}, {57, 9}, {99, 16}};
        for (int[] s : slots) {
            assertEquals(s[1], call(keys, "toIndex", s[0]));
        }
        // press of -5 sets slot 14 and changed; release clears both.
        call(keys, "press", -5);
        assertTrue((Boolean) call(keys, "isPressed", 14));
        assertTrue((Boolean) get(keys, "changed"));
        call(keys, "release", -5);
        assertFalse((Boolean) call(keys, "isPressed", 14));
        assertFalse((Boolean) get(keys, "changed"));
    }

    static String[] wrap(String text, int width) {
        return (String[]) call(font, "wrapText", text, width);
    }

    static int width(String line) {
        return (Integer) call(font, "measure", line.toCharArray(), 0, line.length());
    }

    @Test
    public void wrapTextBreaksAtWidthAtSlashNAndInsideLongWords() {
        // One pixel wider than "beam the cow" forces "home" onto a second line.
        int width = width("beam the cow") + 1;
        assertArrayEquals(new String[] {"beam the cow", "home"}, wrap("beam the cow home", width));
        // The break markers are the two characters slash and n, not a newline escape; two markers
        // in a row leave an empty line.
        assertArrayEquals(new String[] {"one", "two"}, wrap("one/ntwo", 100));
        assertArrayEquals(new String[] {"one", "", "two"}, wrap("one/n/ntwo", 100));
        // "/p" is kept as a line of its own.
        assertArrayEquals(new String[] {"/p", "next"}, wrap("/pnext", 100));
        String[] pieces = wrap("mooooooooooooooooooooo", 30);
        assertTrue(pieces.length > 2);
        StringBuilder all = new StringBuilder();
        for (String piece : pieces) {
            // A word too long for the width is cut into pieces, each at most 10 pixels past the
            // width, and joined back together the pieces give the whole word.
            assertTrue(width(piece) <= 30 + 10);
            all.append(piece);
        }
        assertEquals("mooooooooooooooooooooo", all.toString());
    }

    static Object pages(String text, int height) throws Exception {
        return type("PagedText").getConstructor(String.class, Image[].class, int.class, int.class, type("BitmapFont"))
                .newInstance(text, get(game, "helpImages"), 176, height, font);
    }

    @Test
    public void pagedTextBreaksPagesForTagsImagesAndHeightAndScrolls() throws Exception {
        // Two "/p" markers make three pages, and pageCount is 2. Each scroll(2) takes
        // getScrollState from 2 to 3 to 1, the next one moves to page 2, and scroll(1) goes back
        // to page 1.
        Object text = pages("one/ptwo/pthree", 200);
        assertEquals(2, num(text, "pageCount"));
        assertEquals(2, call(text, "getScrollState"));
        call(text, "scroll", 2);
        assertEquals(3, call(text, "getScrollState"));
        call(text, "scroll", 2);
        assertEquals(1, call(text, "getScrollState"));
        call(text, "scroll", 2);
        assertEquals(2, num(text, "page"));
        call(text, "scroll", 1);
        assertEquals(1, num(text, "page"));
        // Each text line takes the font's height plus 4.
        int line = num(font, "height") + 4;
        // Three lines fill exactly three line heights and fit one page (count 0); a fourth spills
        // onto a second.
        assertEquals(0, num(pages("a/nb/nc", 3 * line), "pageCount"));
        assertEquals(1, num(pages("a/nb/nc/nd", 3 * line), "pageCount"));
        // Two images need two pages at a height of 30 but fit one at 40.
        assertEquals(1, num(pages("/i00/i01", 30), "pageCount"));   // 16 pixels and 4 each
        assertEquals(0, num(pages("/i00/i01", 40), "pageCount"));
    }

    static Object item(String label, boolean enabled) throws Exception {
        Object item = type("MenuItem").getConstructor(String.class).newInstance(label);
        set(item, "enabled", enabled);
        return item;
    }

    @Test
    public void menusWrapSkipDisabledItemsOpenSubmenusAndRunCommands() throws Exception {
        Class<?> menuType = type("Menu");
        Object menu = menuType.getConstructor(type("GameCanvas"), String.class, type("BitmapFont")).newInstance(game, "m", font);
        Object sub = menuType.getConstructor(type("GameCanvas"), String.class, type("BitmapFont")).newInstance(game, "s", font);
        String[] misc = (String[]) get(type("Resources"), "misc");
        Object open = item("open", true);
        call(open, "setSubmenu", sub);
        call(menu, "addItem", open);
        call(menu, "addItem", item("off", false));
        call(menu, "addItem", item(misc[9], true));   // the map
        Object back = item("back", true);
        call(back, "setParent", menu);
        call(sub, "addItem", back);
        // UP from 0 wraps to 2, DOWN from 2 wraps to 0, and DOWN from 0 skips disabled item 1 and
        // lands on 2.
        call(menu, "moveUp");
        assertEquals(2, num(menu, "cursor"));
        call(menu, "moveDown");
        assertEquals(0, num(menu, "cursor"));
        call(menu, "moveDown");
        assertEquals(2, num(menu, "cursor"));
        // The item labelled with misc[9] runs the map, state 11, as the pause menu's Map does in
        // JobsTest.
        call(menu, "select");
        assertEquals(11, state());
        // DOWN wraps to item 0, and selecting it opens sub (openItem 0). The next select reaches
        // the open submenu, whose back item, parented to menu, closes it.
        call(menu, "moveDown");
        call(menu, "select");
        assertEquals(0, num(menu, "openItem"));
        call(menu, "select");
        assertEquals(-1, num(menu, "openItem"));
    }

    @Test
    public void navGraphReadsSettingsFindsNearestNodesAndNextHops() throws Exception {
        Object graph = type("NavGraph").getConstructor(type("GameCanvas")).newInstance(game);
        byte[] nodes = {2, 3, 9, 50, 20, 40, 90, 3, 0, 0, 1, 1, 10, 0, 2, 0, 2, 20, 0, 1, 1};
        // Besides nodes, loadNodes stores level settings on the game; the asserts below read six
        // of them back.
        call(graph, "loadNodes", nodes);
        assertEquals(2, num(game, "droneMaxStamina"));
        assertEquals(3, num(game, "turretMaxStamina"));
        assertEquals(50, num(game, "shotDamage"));
        assertEquals(40 * 26, num(game, "maxPower"));
        assertEquals(3, num(game, "wallDamage"));
        assertEquals(35, num(game, "gravity"));
        // The same point gives node 2 or node 1 depending on the third argument alone.
        assertEquals((byte) 2, call(graph, "nearestNode", 19, 0, -1));
        assertEquals((byte) 1, call(graph, "nearestNode", 19, 0, 0));
        assertEquals((byte) 0, call(graph, "nearestNode", 1, 5, 1));
        call(graph, "loadNav", new byte[] {0, 1, 1, 0, 1, 2, 1, 1, 2});
        // After loadNav, getNav gives the next hop from one node toward another: 1 from node 0
        // toward 2, and 2 from node 1.
        assertEquals((byte) 1, call(graph, "getNav", 0, 2));
        assertEquals((byte) 2, call(graph, "getNav", 1, 2));
    }

    static boolean collides(int tile, int x, int y) {
        // True means the point inside the tile hits something: space tile -1 is free, tile 2 is
        // not.
        return (Boolean) call(game, "canMove", (byte) tile, x, y);
    }

    @Test
    public void canMoveKnowsPadsRampsRockAndSpace() {
        assertFalse(collides(-1, 8, 8));
        assertTrue(collides(2, 8, 8));
        assertFalse(collides(29, 8, 3));
        assertTrue(collides(30, 8, 9));
        // Each row lists a ramp tile, a blocked point and a free point within it; tile + 14 and
        // tile + 18 must behave the same.
        int[][] ramps = {{7, 2, 2, 14, 14}, {8, 14, 2, 2, 14}, {9, 2, 14, 14, 2}, {10, 14, 14, 2, 2}};
        for (int[] r : ramps) {
            for (int tile : new int[] {r[0], r[0] + 14, r[0] + 18}) {
                assertTrue(collides(tile, r[1], r[2]));
                assertFalse(collides(tile, r[3], r[4]));
            }
        }
    }

    @Test
    public void totalScoreTakesTheBetterOfScoreAndBestForTheCurrentLevel() {
        int[] best = (int[]) get(game, "bestScores");
        java.util.Arrays.fill(best, 0);
        best[0] = 10;
        best[1] = 20;
        best[2] = 30;
        set(game, "level", 2);
        set(game, "score", 5);
        // Level 2 uses slot 1: 10 + max(5, 20) + 30 = 60, then 10 + max(25, 20) + 30 = 65, while
        // every other slot counts its best.
        assertEquals(60, call(game, "totalScore"));
        set(game, "score", 25);
        assertEquals(65, call(game, "totalScore"));
    }

    @Test
    public void levelCompletionKeepsBestsOpensLevelsAndEnds() {
        int[] best = (int[]) get(game, "bestScores");
        java.util.Arrays.fill(best, 0);
        set(game, "trialMode", false);
        set(game, "level", 3);
        set(game, "highestLevel", 2);
        best[2] = 30;
        set(game, "score", 40);
        // Level 3 uses slot 2: 40 beats 30 and is kept, both level and highestLevel become 4, and
        // the state becomes 8.
        call(game, "onLevelCompleted");
        assertEquals(40, best[2]);
        assertEquals(4, num(game, "highestLevel"));
        assertEquals(4, num(game, "level"));
        assertEquals(8, state());
        set(game, "level", 3);
        set(game, "score", 10);
        // A lower score of 10 leaves the best and highestLevel alone.
        call(game, "onLevelCompleted");
        assertEquals(40, best[2]);
        assertEquals(4, num(game, "highestLevel"));
        set(game, "trialMode", true);
        set(game, "level", 2);
        set(game, "score", 90);
        // In trialMode no best is stored, so slot 1 stays 0, but the level still advances to 3.
        call(game, "onLevelCompleted");
        assertEquals(0, best[1]);
        assertEquals(3, num(game, "level"));
        assertEquals(8, state());
        set(game, "level", 4);
        // Completing trial level 4 returns to the main menu (9) and turns trialMode off.
        call(game, "onLevelCompleted");
        assertEquals(9, state());
        assertFalse((Boolean) get(game, "trialMode"));
        set(game, "level", 16);
        // Level 16 leads to the ending (22) and puts level back to 1.
        call(game, "onLevelCompleted");
        assertEquals(22, state());
        assertEquals(1, num(game, "level"));
    }

    @Test
    public void theShipLandsOnlyUprightHoldsFourPlacesAndDiesWhenItsFuelIsGone() {
        Object ship = get(game, "lander");
        set(ship, "heading", 5);
        // At heading 5 the ship does not land; at heading 19 it does, with heading and velY reset
        // to 0.
        assertFalse((Boolean) call(ship, "enterPad", 16));
        assertFalse((Boolean) get(ship, "landed"));
        set(ship, "heading", 19);
        set(ship, "velY", 300);
        assertTrue((Boolean) call(ship, "enterPad", 16));
        assertEquals(0, num(ship, "heading"));
        assertEquals(0, num(ship, "velY"));
        // 16 << 12 is pixel 256 at 16 pixels a tile, and 2048 is 8 pixels (8 * 256) above it.
        assertEquals((16 << 12) - 2048, num(ship, "posY"));
        set(ship, "cargo", 3);
        // With 3 aboard, adding 2 would go past 4 and is refused whole; 1 fits; one more is
        // refused.
        assertFalse((Boolean) call(ship, "addCargo", 2));
        assertTrue((Boolean) call(ship, "addCargo", 1));
        assertFalse((Boolean) call(ship, "addCargo", 1));
        assertEquals(4, num(ship, "cargo"));
        set(ship, "active", true);
        set(ship, "fuel", 5);
        // Damage comes off fuel: 5 - 3 leaves 2, and the next 3 ends the ship and moves the game
        // to state 7.
        call(ship, "takeDamage", 3);
        assertTrue((Boolean) get(ship, "active"));
        call(ship, "takeDamage", 3);
        assertFalse((Boolean) get(ship, "active"));
        assertEquals(7, state());
    }

    @Test
    public void missilesDetonateWhenTheirLifeEndsOnRockAndOnTheShip() throws Exception {
        // A 50 by 50 map of -1, which canMove treats as space, with one rock tile at (10, 10).
        byte[][] map = new byte[50][50];
        for (byte[] column : map) {
            java.util.Arrays.fill(column, (byte) -1);
        }
        map[10][10] = 2;
        set(game, "map", map);
        Object missile = type("Missile").getConstructor(type("GameCanvas")).newInstance(game);
        // Fired with no velocity in open space, the missile flies for 19 updates (state 1),
        // detonates on the 20th (2) and finishes 5 updates later (0).
        call(missile, "fire", 100 << 8, 50 << 8, 0, 0);
        for (int i = 0; i < 19; i++) {
            call(missile, "update");
        }
        assertEquals(1, num(missile, "state"));
        call(missile, "update");
        assertEquals(2, num(missile, "state"));
        for (int i = 0; i < 5; i++) {
            call(missile, "update");
        }
        assertEquals(0, num(missile, "state"));
        call(missile, "fire", 152 << 8, 152 << 8, 256, 0);   // into the rock at tile 10, 10
        // Moving right toward the rock tile set above, a single update detonates it.
        call(missile, "update");
        assertEquals(2, num(missile, "state"));
        Object ship = get(game, "lander");
        set(ship, "fuel", 1000);
        set(game, "shotDamage", 70);
        // detonate(true) costs the ship shotDamage in fuel: 1000 - 70 = 930.
        call(missile, "detonate", true);
        assertEquals(930, num(ship, "fuel"));
    }

    @Test
    public void spritesOverlapWhenBothAreVisibleAndContainTheirHitBox() throws Exception {
        Image image = ((Image[]) get(game, "helpImages"))[0];
        Object a = type("Sprite").getConstructor(Image.class, int.class).newInstance(image, 1);
        Object b = type("Sprite").getConstructor(Image.class, int.class).newInstance(image, 1);
        // b's box starts 2 pixels into its sprite, so at position 12 it begins at 14, inside a's
        // box; moved to x 17 it begins at 19, clear of it.
        call(a, "setHitBox", 0, 0, 16, 16);
        call(b, "setHitBox", 2, 2, 4, 4);
        call(b, "setPosition", 12, 12);
        assertTrue((Boolean) call(a, "overlaps", b));
        set(b, "visible", false);
        assertFalse((Boolean) call(a, "overlaps", b));
        set(b, "visible", true);
        call(b, "setPosition", 17, 0);
        assertFalse((Boolean) call(a, "overlaps", b));
        // The point (16, 16) on the edge of a's box counts as inside; x 17 is outside.
        assertTrue((Boolean) call(a, "contains", 16, 16));
        assertFalse((Boolean) call(a, "contains", 17, 5));
    }
}
