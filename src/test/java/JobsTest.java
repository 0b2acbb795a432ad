/*
 * Drives the game end to end through the emulator: each test starts at the main menu, sends keys
 * through Phone's display access and checks the game's own fields by reflection. Before every
 * test, atMainMenu waits for a state that play can be taken over from, and mainMenu puts each menu
 * back on its first item, so the tap counts in the tests start from a known place. play,
 * startLevel and selectLevel chain taps from the menu into a running level. putShip and keepShip
 * then pin the ship in place so shots, beams and pickups line up with their targets. The game runs
 * on its own thread, so all waits are timed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job, each from where a player starts: the main menu of the game that MicroEmulator runs. */
public class JobsTest extends Phone {

    /**
     * The game's lander object, fetched again by mainMenu before every test so each test works on
     * whatever object the game holds at that point.
     */
    static Object ship;

    /**
     * Runs once per class; start launches the emulator only if no earlier test class in this JVM
     * has done so.
     */
    @BeforeClass
    public static void startPhone() {
        start();
    }

    @Before
    public void atMainMenu() {
        // Only states 9, 4, 12 and 14 end this wait, each within 15 s; a test that leaves the game
        // in any other state makes the next test fail here.
        waitFor(() -> state() == 9 || state() == 4 || state() == 12 || state() == 14, 15000);
        mainMenu();
    }

    /** Back at the main menu, as after the intro or "Quit to menu", every menu on its first item. */
    static void mainMenu() {
        set(game, "screenState", 9);
        set(game, "trialMode", false);
        set(game, "introPlayed", false);
        // Each main-menu item with a submenu gets that submenu's cursor reset, so Play and Options
        // open on their first entry.
        Object main = get(game, "menuMain");
        for (Object item : (java.util.Vector<?>) get(main, "items")) {
            if (get(item, "submenu") != null) {
                set(get(item, "submenu"), "cursor", (byte) 0);
            }
        }
        // Each test counts taps from the top item, so the main and pause menus both go through
        // their own close method and back to cursor 0.
        for (Object menu : new Object[] {main, get(game, "menuPause")}) {
            call(menu, "close");
            set(menu, "cursor", (byte) 0);
        }
        set(game, "menuRedraw", true);
        // Read after the menu reset, so helpers and lambdas in the test see the lander the game
        // currently holds.
        ship = get(game, "lander");
        // Gives the game's loop about two 50 ms frames to pick up the changed fields before the
        // first key arrives.
        sleep(100);
    }

    static Object menu(String name) {
        return get(game, name);
    }

    static int cursor(Object menu) {
        return num(menu, "cursor");
    }

    /**
     * -1 means no submenu is open; menusMoveOpenAndGoBack checks that value after Back.
     */
    static int openItem(Object menu) {
        return num(menu, "openItem");
    }

    /** Play, then the item of the Play menu given, into the level's intro screen. */
    static void play(int item) {
        // Play is main-menu item 0, and its submenu was reset to entry 0, so item counts DOWN taps
        // from there: 0 starts the game, 1 the tutorial and 2 Level select, as the tests use them.
        tap(FIRE);
        for (int i = 0; i < item; i++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /**
     * State 12 is the level's intro screen; FIRE leaves it, and state 4 is the level in play. Each
     * wait allows up to 15 s.
     */
    static void startLevel() {
        waitState(12);
        tap(FIRE);
        waitState(4);
    }

    /** Opens levels up to the one given and starts it through Level select. */
    static void selectLevel(int level) {
        set(game, "level", level);
        set(game, "highestLevel", level);
        // Because level and highestLevel are set first, Level select opens on the wanted level and
        // can go no further; play(2) enters it and FIRE starts that level.
        play(2);
        hold(FIRE, 2);
        startLevel();
    }

    /** Puts the ship at (x, y) with that heading every other frame while the condition holds, at most tries times. */
    static void keepShip(int tries, java.util.function.BooleanSupplier condition, java.util.function.IntSupplier x,
            java.util.function.IntSupplier y, int heading) {
        // The condition is checked before every placement, so a target that is already gone costs
        // no frames. At two 50 ms frames per try, 100 tries last about 10 s; when they run out the
        // loop just stops and the caller's assert reports the failure.
        for (int i = 0; i < tries && condition.getAsBoolean(); i++) {
            putShip(x.getAsInt(), y.getAsInt(), heading);
            frames(2);
        }
    }

    /**
     * Positions are whole pixels shifted left by 8: pixel 80 becomes 20480, the same value as 5 <<
     * 12 in startGameLoadsLevelOne. Velocity is zeroed so the ship does not drift between
     * placements.
     */
    static void putShip(int pixelX, int pixelY, int heading) {
        set(ship, "heading", heading);
        set(ship, "velX", 0);
        set(ship, "velY", 0);
        set(ship, "posX", pixelX << 8);
        set(ship, "posY", pixelY << 8);
    }

    /**
     * Frames are counted as 50 ms of wall-clock time, the same length hold uses, and the count is
     * returned.
     */
    static int frames(int count) {
        sleep(50L * count);
        return count;
    }

    @Test
    public void startShowsTheIntroThenTheMenusFromMiscDat() {
        // the first start in this JVM: the intro (0), the title (2), the main menu (9)
        String[] misc = (String[]) get(type("Resources"), "misc");
        // The menu's title and labels are compared with fixed indexes of misc, so the length check
        // guards those indexes.
        assertEquals(49, misc.length);
        assertEquals(9, state());
        Object main = menu("menuMain");
        assertEquals(misc[12], get(main, "title"));
        java.util.Vector<?> items = (java.util.Vector<?>) get(main, "items");
        assertEquals(misc[25], get(items.elementAt(0), "label"));
        assertEquals(misc[28], get(items.elementAt(3), "label"));
        assertTrue((Boolean) get(game, "splashShown"));
    }

    @Test
    public void menusMoveOpenAndGoBackSkippingTheDisabledItem() {
        Object main = menu("menuMain");
        Object options = menu("menuOptions");
        // UP from Play, item 0, wraps to the last item.
        tap(UP);
        assertEquals(3, cursor(main));            // wraps to Exit
        tap(DOWN);
        tap(DOWN);
        // Two DOWN taps from Exit: the first wraps to 0, the second lands on 1.
        assertEquals(1, cursor(main));            // Options
        tap(FIRE);
        assertEquals(1, openItem(main));
        set(options, "cursor", (byte) 0);
        // Options opens at 0, and two DOWN taps move three places because item 2 is disabled.
        tap(DOWN);
        tap(DOWN);
        assertEquals(3, cursor(options));         // past allLevelsItem to Back
        tap(FIRE);
        // Selecting Back closes the submenu, so openItem returns to -1.
        assertEquals(-1, openItem(main));
    }

    @Test
    public void startGameLoadsLevelOne() {
        play(0);
        waitState(12);
        assertEquals(1, num(game, "level"));
        assertEquals(1, num(game, "cowCount"));
        Object cow = element(get(game, "cowArray"), 0);
        // Cow positions are plain pixels: 27 * 16 = 432.
        assertEquals(27 * 16, num(cow, "posX"));
        assertEquals(0, num(game, "turretCount") + num(game, "droneCount"));
        assertEquals(29, ((byte[][]) get(game, "map"))[5][16]);
        tap(FIRE);
        waitState(4);
        // 5 << 12 = 20480, which is pixel 80 (5 * 16) in putShip's shift-by-8 units.
        assertEquals(5 << 12, num(ship, "posX"));
    }

    @Test
    public void theShipThrustsTurnsHitsRockAndLandsUpright() {
        play(0);
        startLevel();
        // The test relies on the ship coming down onto its pad by itself within 8 s.
        waitFor(() -> (Boolean) get(ship, "landed"), 8000);
        int landedY = num(ship, "posY");
        int power = num(ship, "power");
        // Twelve frames of thrust must both lift the ship and cost more than 8 power.
        hold(UP, 12);
        assertTrue(num(ship, "posY") < landedY);
        assertTrue(num(ship, "power") < power - 8);
        // The ship must fall back onto the same pad and come to rest at exactly the same y.
        waitFor(() -> (Boolean) get(ship, "landed") && num(ship, "posY") == landedY, 15000);
        hold(RIGHT, 6);
        assertNotEquals(0, num(ship, "heading"));
        // No assert follows: this wait is the check, and it fails the test unless fuel drops below
        // 1000 within 3 s.
        waitFor(() -> num(ship, "fuel") < 1000, 3000);
    }

    @Test
    public void aCowBeamedUpAndLandedEndsTheLevel() {
        play(0);
        startLevel();
        Object cow = element(get(game, "cowArray"), 0);
        // 32 pixels above the cow the beam reaches it; cargo becomes 1 and the cow goes inactive.
        putShip(num(cow, "posX"), num(cow, "posY") - 32, 0);
        waitFor(() -> num(ship, "cargo") == 1, 6000);
        assertFalse((Boolean) get(cow, "active"));
        // Each collected cow adds 2 to the score.
        assertEquals(2, num(game, "score"));
        assertEquals(1, num(game, "cowsCollected"));
        // x 80 is where level one starts the ship (5 << 12 above); landing there with the cow
        // aboard leads to state 21.
        putShip(5 * 16, 14 * 16, 0);
        waitState(21);
        assertEquals(0, num(ship, "cargo"));
        int score = num(game, "score");
        assertTrue(score > 7);                    // the cow, its unloading, the fuel and power bonus
        // FIRE moves on to level 2. Slot 0 of bestScores, level one's slot, keeps the score, and
        // level 2 becomes the highest open level.
        tap(FIRE);
        waitFor(() -> num(game, "level") == 2, 3000);
        assertEquals(score, ((int[]) get(game, "bestScores"))[0]);
        assertEquals(2, num(game, "highestLevel"));
        waitState(12);
    }

    @Test
    public void missilesBringDownATurretAndADroneAndAnEmptyShipDies() {
        selectLevel(5);
        Object turret = element(get(game, "turretArray"), 0);
        int tx = num(turret, "posX");
        int ty = num(turret, "posY");
        // The ship hovers 48 pixels right of the turret at heading 15 until the turret's shots
        // cost it fuel.
        keepShip(100, () -> num(ship, "fuel") == 1000, () -> tx + 48, () -> ty, 15);
        assertTrue(num(ship, "fuel") < 1000);   // its shots hit the ship
        // FIRE stays pressed while keepShip repositions the ship, so missiles keep flying until
        // the turret is inactive.
        press(FIRE);
        keepShip(100, () -> (Boolean) get(turret, "active"), () -> tx + 48, () -> ty, 15);
        release(FIRE);
        assertFalse((Boolean) get(turret, "active"));
        // A turret is worth 10.
        assertEquals(10, num(game, "score"));
        Object drone = element(get(game, "droneArray"), 0);
        set(ship, "tookOff", false);                 // the drone waits where it starts, in the open
        // reset puts the drone back at its start, where it stays while tookOff is false, so the
        // ship can sit beside it.
        call(drone, "reset");
        press(FIRE);
        // Drone coordinates are in 1/256 pixel, so dividing by 256 turns them into the pixels
        // putShip takes.
        keepShip(100, () -> (Boolean) get(drone, "alive"), () -> num(drone, "x") / 256 - 48, () -> num(drone, "y") / 256, 5);
        release(FIRE);
        assertFalse((Boolean) get(drone, "alive"));
        // The drone adds 15, bringing the score from 10 to 25.
        assertEquals(25, num(game, "score"));
        set(ship, "fuel", 1);
        // 9 * 16 = 144 pixels below the turret at heading 10. With fuel at 1, touching the rock
        // ends the ship: state 7, then play (4) again.
        putShip(tx + 48, ty + 9 * 16, 10);           // down onto the rock
        waitState(7);
        waitState(4);
        // Dying restarts the level: fuel is 1000 again, the turret is back and the score is 0.
        assertEquals(1000, num(ship, "fuel"));
        assertTrue((Boolean) get(turret, "active"));
        assertEquals(0, num(game, "score"));
    }

    @Test
    public void pickupsGiveFuelPowerBeamAndTripleShot() {
        selectLevel(8);
        Object items = get(game, "pickupArray");
        set(ship, "fuel", 500);
        hover(element(items, 0));                    // fuel
        // Fuel started at 500, so this pickup must add more than 100.
        assertTrue(num(ship, "fuel") > 600);
        set(ship, "power", 100);
        hover(element(items, 1));                    // power, six times in all
        // Power rises in several steps, so the test waits for it rather than asserting it at once.
        waitFor(() -> num(ship, "power") >= 150, 3000);
        // The beam is 40 long before its pickup and 70 after.
        assertEquals(40, num(ship, "beamLength"));
        hover(element(items, 2));                    // beam
        assertEquals(70, num(ship, "beamLength"));
        hover(element(items, 3));                    // triple shot
        assertTrue((Boolean) get(ship, "tripleShot"));
        Object missiles = get(ship, "missiles");
        press(FIRE);
        // With tripleShot, one press launches missiles 0 and 2 together; state 1 is in flight, as
        // in RulesTest.
        waitFor(() -> num(element(missiles, 0), "state") == 1 && num(element(missiles, 2), "state") == 1, 2000);
        release(FIRE);
    }

    /**
     * Hovers 24 pixels above the item until it starts counting a bonus or goes inactive, at most
     * 40 tries, about 4 s.
     */
    static void hover(Object item) {
        int x = num(item, "posX");
        int y = num(item, "posY");
        keepShip(40, () -> num(item, "bonusCount") == 0 && (Boolean) get(item, "active"), () -> x, () -> y - 24, 0);
    }

    @Test
    public void switchesOpenTheirPlantsAndAClosingTimedPlantRestartsTheLevel() {
        selectLevel(14);
        Object plants = get(game, "plantArray");
        Object timed = element(plants, 1);
        Object waiting = element(plants, 2);
        // switchArray is used in the order 1, then 0: the first opens the waiting plant, the
        // second the timed one.
        assertEquals(2, num(timed, "kind"));
        assertEquals(1, num(waiting, "kind"));
        shoot(element(get(game, "switchArray"), 1));   // switch 8 opens the plants of kind 1
        // Frame 3 is taken as open; the timed plant must still be at frame 0.
        waitFor(() -> num(waiting, "frame") == 3, 3000);
        assertEquals(0, num(timed, "frame"));
        set(game, "score", 30);
        set(ship, "fuel", 100000);               // no shot can end this ship meanwhile
        shoot(element(get(game, "switchArray"), 0));   // switch 7 opens the plant of kind 2 for a while
        waitFor(() -> num(timed, "frame") == 3, 3000);
        // With the score set to 30, a drop to 0 shows that the closing timed plant restarted the
        // level.
        waitFor(() -> num(game, "score") == 0, 10000);
        // The ship is back at startX, shifted by 12 just as 5 << 12 is in startGameLoadsLevelOne.
        assertEquals(num(game, "startX") << 12, num(ship, "posX"));
        assertEquals(2, num(timed, "phase"));
    }

    /**
     * Fires from 48 pixels left of the switch at heading 5 until its sprite leaves frame 0; the
     * assert then requires frame 1 exactly.
     */
    static void shoot(Object target) {
        Object sprites = get(game, "switchSprites");
        int slot = num(target, "slot");
        press(FIRE);
        keepShip(40, () -> num(element(sprites, slot), "frame") == 0, () -> num(target, "posX") - 48, () -> num(target, "posY"), 5);
        release(FIRE);
        assertEquals(1, num(element(sprites, slot), "frame"));
    }

    @Test
    public void theRightSoftKeyPausesWithResumeHelpMapAndMainMenu() {
        play(0);
        startLevel();
        // The right soft key opens the pause menu (10); FIRE on its first item resumes play (4).
        tap(RIGHT_SOFT);
        assertEquals(10, state());
        tap(FIRE);                                   // Resume
        assertEquals(4, state());
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(FIRE);                                   // Help
        assertEquals(5, state());
        // FIRE turns the help pages, up to 20 taps, until help closes back to play.
        for (int i = 0; i < 20 && state() == 5; i++) {
            tap(FIRE);
        }
        assertEquals(4, state());
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(FIRE);                                   // Map
        assertEquals(11, state());
        tap(FIRE);
        assertEquals(4, state());
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(FIRE);                                   // Quit to menu
        assertEquals(9, state());
    }

    @Test
    public void theMapShowsTheOverviewAndFireGoesBack() {
        play(0);
        startLevel();
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(DOWN);
        set(game, "mapDrawn", false);
        // mapDrawn was cleared first, so the wait shows that the map screen drew after it opened.
        tap(FIRE);
        assertEquals(11, state());
        waitFor(() -> (Boolean) get(game, "mapDrawn"), 2000);
        tap(FIRE);
        assertEquals(4, state());
        // Leaving the map clears mapDrawn again.
        assertFalse((Boolean) get(game, "mapDrawn"));
    }

    @Test
    public void helpTurnsItsPagesAndClosesWhereItWasOpened() {
        Object text = get(game, "pagedText");
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);                                   // Info
        tap(FIRE);                                   // Instructions
        // State 3 is the instructions opened from the main menu.
        assertEquals(3, state());
        int pages = num(text, "pageCount");
        assertTrue(pages > 4);
        // Pages count from 0, since page is 0 again after closing; LEFT here leaves it on 1.
        tap(LEFT);
        assertEquals(1, num(text, "page"));
        // pageCount behaves like the last page's index (RulesTest gets 2 for three pages), so from
        // page 1 this many FIRE taps go past the last page and close help.
        for (int i = 1; i <= pages; i++) {
            tap(FIRE);
        }
        assertEquals(9, state());
        assertEquals(0, num(text, "page"));
        mainMenu();
        play(0);
        startLevel();
        tap(RIGHT_SOFT);
        tap(DOWN);
        tap(FIRE);
        assertEquals(5, state());
        // Opened from the pause menu, help is state 5; UP taps page back past the first page and
        // close it into play (4), where it was opened.
        for (int i = 0; i <= pages; i++) {
            tap(UP);
        }
        assertEquals(4, state());
    }

    @Test
    public void theTutorialPlaysItsLevelsStepByStepThenReturnsToTheMenu() {
        play(1);
        waitState(12);
        assertTrue((Boolean) get(game, "trialMode"));
        assertEquals(40, num(game, "shotDamage"));   // the settings of data level 16
        Object tutorial = get(game, "tutorialEngine");
        tap(FIRE);
        waitState(4);
        // Step 0 shows its message at once, which keeps the tutorial active until FIRE closes it.
        assertEquals(0, num(tutorial, "step"));
        assertTrue((Boolean) get(tutorial, "active"));
        tap(FIRE);                                   // closes the message
        assertFalse((Boolean) get(tutorial, "active"));
        waitFor(() -> num(tutorial, "step") == 1, 8000);  // landed
        tap(FIRE);
        hold(UP, 6);
        waitFor(() -> num(tutorial, "step") == 2, 3000);  // thrust
        set(game, "level", 4);
        set(game, "screenState", 21);
        // With level 4 in state 21, FIRE completes the last tutorial level, which RulesTest shows
        // leads to the main menu with trialMode off.
        tap(FIRE);
        assertEquals(9, state());
        assertFalse((Boolean) get(game, "trialMode"));
    }

    @Test
    public void levelSelectStaysWithinTheOpenLevelsAndStartsTheChosenOne() {
        set(game, "highestLevel", 3);
        set(game, "level", 1);
        play(2);
        assertEquals(14, state());
        // With 3 levels open, UP from 1 wraps to 3, DOWN from 3 wraps to 1, and the next DOWN
        // gives 2.
        hold(UP, 2);
        assertEquals(3, num(game, "level"));
        hold(DOWN, 2);
        assertEquals(1, num(game, "level"));
        hold(DOWN, 2);
        assertEquals(2, num(game, "level"));
        tap(FIRE);
        waitState(12);
        // Level 2 has two cows, which shows that the chosen level was loaded.
        assertEquals(2, num(game, "cowCount"));
    }

    @Test
    public void optionsTurnSoundOffAndOnAndResetTheScores() {
        Class<?> sound = type("SoundManager");
        tap(DOWN);
        tap(FIRE);                                   // Options
        tap(FIRE);                                   // Sound
        tap(DOWN);
        tap(FIRE);                                   // Sound off
        assertFalse((Boolean) get(game, "soundEnabled"));
        assertEquals(-1, openItem(menu("menuOptions")));
        set(sound, "currentSound", 0);
        // With sound off, moving the cursor plays nothing, so currentSound stays 0.
        tap(DOWN);
        assertEquals(0, get(sound, "currentSound"));
        tap(UP);
        tap(FIRE);
        tap(UP);
        tap(FIRE);                                   // Sound on
        assertTrue((Boolean) get(game, "soundEnabled"));
        tap(DOWN);
        // With sound on, the same move sets currentSound to 2.
        assertEquals(2, get(sound, "currentSound"));
        ((int[]) get(game, "bestScores"))[3] = 50;
        set(game, "highestLevel", 6);
        tap(FIRE);                                   // Reset scores
        tap(FIRE);                                   // Yes, reset
        // Resetting zeroes all 33 slots and leaves only level 1 open.
        assertArrayEquals(new int[33], (int[]) get(game, "bestScores"));
        assertEquals(1, num(game, "highestLevel"));
    }

    @Test
    public void finishingLevelSixteenShowsTheEndingThenTheMenu() {
        set(game, "highestLevel", 16);
        set(game, "level", 1);
        play(2);
        // UP from level 1 wraps to the highest open level, 16.
        hold(UP, 2);
        assertEquals(16, num(game, "level"));
        tap(FIRE);
        startLevel();
        set(ship, "cargo", 1);
        set(game, "cowsCollected", num(game, "cowCount"));
        // With a cow aboard and every cow counted, landing at the start completes the level (21).
        // FIRE then steps through 16 and 22 to the main menu, with level back at 1.
        putShip(5 * 16, 14 * 16, 0);
        waitState(21);
        tap(FIRE);
        assertEquals(16, state());
        tap(FIRE);
        assertEquals(22, state());
        tap(FIRE);
        assertEquals(9, state());
        assertEquals(1, num(game, "level"));
    }
}
