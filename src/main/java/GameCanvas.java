/*
 * Runs the whole game on one canvas. A thread in run() ticks about every 50 ms: it reads keys
 * through handleInput, advances the entity pools when play is active, and asks paint to draw the
 * screen chosen by the integer screenState. A level is built over several frames by
 * runSequenceStep: loadLevel decodes a 50x50 tile grid and counts its marker tiles, then the spawn
 * methods turn the markers into pooled drones, cows, turrets, pickups, plants and switches and
 * clear those cells. Every image is read in a fixed order from one shared resource stream, so the
 * readImage and readImageArray calls must keep their sequence. Best scores, the highest unlocked
 * level and the sound flag are kept in one record-store record.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The platform drives this canvas through showNotify, hideNotify and the key callbacks; all other
 * state changes come from the loop thread started in startGame.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Tiles are 16 pixels (spawners place entities at tile << 4), so the 50x50 grid is 800 pixels
     * each way; loadLevel reads exactly 50*50 = 2500 tile bytes.
     */
    public static final int MAPWIDTH = 50;
    public static final int MAPHEIGHT = 50;

    /**
     * Time at which the last frame began; run() sleeps against it so frames start roughly 50 ms
     * apart.
     */
    public long lastFrameTime;
    private CowBandits midlet;
    /**
     * The loop in run() continues while this is false: run() clears it on entry, and stopGame sets
     * it to true to end the loop.
     */
    public boolean running = true;
    private boolean suspended = false;
    private KeyState input;
    /**
     * Frame counter shared by several timed screens: the splash waits for 200, the crash fade for
     * 30 and the restart pause for 20; each screen zeroes it on entry.
     */
    public int sequenceTimer;
    public int gameMode;
    /**
     * Selects both behaviour and drawing: 4 is play, 7 the restart pause, 8 loading, 12 the level
     * banner, 6 the crash fade, 13 the bonus tally, 21 the wait after the tally, 16 the results, 9
     * and 10 the main and pause menus, 11 the overview map, 14 level select, 3 and 5 help text, 22
     * the intro animation, 23 the end image, 0 the splash and 2 the title.
     */
    public int screenState;
    public int level;
    public int turretCount;
    public int droneCount;
    public int cowCount;
    public int cowsCollected;
    public int shotDamage;
    public int wallDamage;
    public int droneMaxStamina;
    public int turretMaxStamina;
    public int gravity;
    /**
     * Set to -1 by setCurrentLevel; run() increments it before each runSequenceStep call, so the
     * first step is 0. paint also uses it to size the loading bar.
     */
    public int loadStep;
    public int startX;
    public int startY;
    public int score;
    public int pickupCount;
    public int plantCount;
    public int switchCount;
    /**
     * Number of frames for which handleInput ignores keys, counted down once per frame; a value of
     * 10 blocks input for about half a second.
     */
    public int delayTimer;
    /**
     * Divisor of the power bar width in paint. It must be nonzero before the bar is drawn, because
     * a zero divisor throws inside paint and the catch there drops the rest of that frame.
     */
    public int maxPower;
    public int highestLevel;
    /**
     * Indexed by level - 1. The loops in saveData, readData, totalScore and resetScores cover 32
     * entries.
     */
    public int[] bestScores;
    /**
     * When set, loadLevel reads level + 15 instead of level - 1, scores are not saved, and
     * onLevelCompleted returns to the menu after level 4.
     */
    public boolean trialMode;
    public boolean ready;
    public boolean soundEnabled;
    /**
     * While true, playSound is silent. playIntroSound sets it, and run() clears it on the first
     * frame in which the lander is not beaming.
     */
    public boolean introPlayed;
    public boolean titleDrawn;
    /**
     * Indexed [x][y]. The value -1 marks a cleared cell, and tileAt also returns -1 for any cell
     * off the grid.
     */
    public byte[][] map;
    private Random randGen;
    public Assets assets;
    public Tank lander;
    public Drone[] droneArray;
    public Turret[] turretArray;
    public Walker[] cowArray;
    public FloatingItem[] pickupArray;
    public Plant[] plantArray;
    public Coin[] switchArray;
    public Tutorial tutorialEngine;
    public NavGraph navGraph;
    public RecordStore recStore;
    public Menu menuMain;
    public Menu menuPause;
    public Menu menuOptions;
    public MenuItem allLevelsItem;
    public BitmapFont font;
    public PagedText pagedText;
    public Image[] helpImages;
    public DataInputStream resourceStream;
    private TileMap mapScreen;
    public Sprite landerSprite;
    public Sprite noticeSprite;
    public Sprite beamSprite;
    public Sprite[] missileSprites;
    public Sprite[] turretSprites;
    public Sprite[] droneSprites;
    public Sprite[] cowSprites;
    public Sprite[] pickupSprites;
    public Sprite[] switchSprites;
    public Sprite[][] plantSprites;
    public Image endImage;
    public Image levelHeader;
    public Image menuBg;
    public Image hudLeft;
    public Image hudRight;
    /**
     * Requests a full redraw of the HUD strip below the play area. paint then sets the three finer
     * flags, so the bars and the score are also redrawn in the same frame.
     */
    public boolean hudDirty = true;
    public boolean splashShown = false;
    public boolean mapDrawn = false;
    public boolean cursorBlink;
    public boolean menuRedraw;
    public boolean levelStartPending;
    public boolean frozen = false;
    public boolean hudLeftDirty;
    public boolean hudRightDirty;
    public boolean scoreDirty;
    public boolean clearScreen = false;
    public int cameraX;
    public int cameraY;
    /**
     * Height in pixels of the scrolling play area; the HUD occupies the rows below it.
     * loadSpriteSheets sets it to 188, which leaves 20 rows on the 208-pixel screen.
     */
    public int plateHeight;
    public int blinkCount;
    public int fuelBonus;
    public int powerBonus;
    public int screenWidth = 176;
    /**
     * Computed once during construction, giving 176 - 64 = 112 pixels. Changing screenWidth later
     * does not change it.
     */
    public int barMax = screenWidth - 64;
    public Image droneImage;
    public Image turretUpImage;
    public Image cowImage;
    public Image missileImage;
    public Image exhaustImage;
    public Image turretRightImage;
    public Image turretLeftImage;
    public Image crashImage;
    public Image jumpingCowImage;
    public Image powerPickupImage;
    public Image pickupImage;
    public Image turretDownImage;
    public Image plantImageA;
    public Image plantImageB;
    public Image switchImage;
    public Image titleImage;
    public Image powerBarImage;
    public Image fuelBarImage;
    public Image[] floors;
    private String digitBuffer;
    /**
     * Camera clamp limits set in loadSpriteSheets: X runs from 0 to 624 (800 - 176) and Y from 0
     * to 800 - plateHeight.
     */
    private int cameraMinX;
    private int cameraMaxX;
    private int cameraMinY;
    private int cameraMaxY;
    /**
     * Handle of the loop thread. startGame creates a thread only while this is null, and stopGame
     * clears it so that a later start can create a new one.
     */
    public Thread eng;

    public GameCanvas(CowBandits midlet) {
        this.midlet = midlet;
        // Opened once and read strictly in sequence: the splash image is read first (here), the
        // title image second (in newGame), and the remaining sheets after that.
        resourceStream = new DataInputStream(getClass().getResourceAsStream("/r"));
        input = new KeyState();
        loadSplash();
        randGen = new Random();
        assets = new Assets();
        // Holds 33 slots, of which the persistence and total loops use the first 32.
        bestScores = new int[33];
        // The sound layer is initialised before initializeMaps, which may load a stored sound
        // setting.
        SoundManager.init();
        initializeMaps();
    }

    /**
     * Plays a sound only when sound is on and no intro sound is running; every other sound is
     * dropped while introPlayed is true.
     */
    public void playSound(int soundID) {
        if (soundEnabled && !introPlayed) {
            SoundManager.play(soundID);
            return;
        }
    }

    /**
     * Calls playSound before setting introPlayed, so the intro sound itself passes the gate and
     * later sounds are muted until run() clears the flag.
     */
    public void playIntroSound() {
        if (!soundEnabled) {
            return;
        }
        if (!introPlayed) {
            playSound(4);
            introPlayed = true;
        }
    }

    /**
     * Sets defaults first and then lets a stored record override soundEnabled, highestLevel and
     * bestScores. It then resets the session fields, builds the font and tutorial, and allocates
     * the fixed entity pools that the spawn methods fill.
     */
    private void initializeMaps() {
        soundEnabled = true;
        highestLevel = 1;
        try {
            // The true argument creates the store if it does not exist. If opening fails, the
            // defaults remain and recStore stays null.
            recStore = RecordStore.openRecordStore("scores", true);
            if (hasRecords()) {
                readData();
            }
        } catch (Exception e) {
            System.out.println("Exception opening RecordStore : ");
        }
        // These assignments also run after a store failure, so the game still starts with
        // defaults.
        ready = true;
        sequenceTimer = 0;
        gameMode = 1;
        screenState = 0;
        level = 1;
        score = 0;
        // The font must exist before the Tutorial, which receives it, and before createMenus,
        // which passes it to every Menu.
        font = new BitmapFont("/Arial_Narrow_White.font");
        tutorialEngine = new Tutorial(this, font);

        /* create 5 drones */
        droneArray = new Drone[5];
        // Pool sizes are fixed: each spawn method fills slots in scan order and deactivates the
        // rest. A level with more markers of one type than its pool has slots would index past the
        // array.
        for (int i = 0; i < 5; i++) {
            droneArray[i] = new Drone(this, i);
        }
        /* create 19 cows */
        cowArray = new Walker[19];
        for (int i = 0; i < 19; i++) {
            cowArray[i] = new Walker(this, i);
        }
        /* create 7 turrets */
        turretArray = new Turret[7];
        for (int i = 0; i < 7; i++) {
            turretArray[i] = new Turret(this, i);
        }
        /* create 8 pickups */
        pickupArray = new FloatingItem[8];
        for (int i = 0; i < 8; i++) {
            pickupArray[i] = new FloatingItem(this, i);
        }
        /* create 4 Plants */
        plantArray = new Plant[4];
        for (int i = 0; i < 4; i++) {
            plantArray[i] = new Plant(this, i);
        }
        /* create 5 switches */
        switchArray = new Coin[5];
        for (int i = 0; i < 5; i++) {
            switchArray[i] = new Coin(this, i);
        }
    }

    public void showIntro() {
        screenState = 22;
        titleDrawn = false;
    }

    /**
     * Matches the selected command text against the same Resources.misc labels that createMenus
     * puts on the items, so each label and its branch must use the same index.
     */
    public void onMenuCommand(String command) {
        if (command.equals(Resources.misc[0])) {
            startEasyGame();
        } else if (command.equals(Resources.misc[1])) {
            startTutorial();
        } else if (command.equals(Resources.misc[2])) {
            showLevelSelect();
        } else if (command.equals(Resources.misc[3])) {
            screenState = 3;
        } else if (command.equals(Resources.misc[4])) {
            soundEnabled = true;
            menuOptions.close();
        } else if (command.equals(Resources.misc[5])) {
            soundEnabled = false;
            menuOptions.close();
        } else if (command.equals(Resources.misc[6])) {
            resetScores();
            menuOptions.close();
        } else if (command.equals(Resources.misc[7])) {
            // destroyApp is called before notifyDestroyed so the application can clean up before
            // the platform is told it has ended.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (command.equals(Resources.misc[8])) {
            // The pause menu has been painted over the play area, so resuming clears the screen
            // and redraws the full HUD.
            screenState = 4;
            clearScreen = true;
            hudDirty = true;
        } else if (command.equals(Resources.misc[9])) {
            screenState = 11;
        } else if (command.equals(Resources.misc[10])) {
            screenState = 5;
        } else if (command.equals(Resources.misc[11])) {
            // Closes the pause menu and shows the main menu, with menuRedraw forcing its
            // background to be drawn again.
            menuMain.close();
            screenState = 9;
            menuRedraw = true;
        }
    }

    /**
     * Builds the menu tree. Items given a submenu open that menu, and items given a parent step
     * back to it. tutorialItem is added to both the play menu and the help menu.
     */
    public void createMenus() {
        menuMain = new Menu(this, Resources.misc[12], font);
        Menu playMenu = new Menu(this, Resources.misc[13], font);
        menuOptions = new Menu(this, Resources.misc[14], font);
        Menu helpMenu = new Menu(this, Resources.misc[15], font);
        menuPause = new Menu(this, Resources.misc[16], font);
        Menu soundMenu = new Menu(this, Resources.misc[17], font);
        Menu resetMenu = new Menu(this, Resources.misc[18], font);
        Menu quitMenu = new Menu(this, Resources.misc[19], font);
        MenuItem startItem = new MenuItem(Resources.misc[0]);
        MenuItem tutorialItem = new MenuItem(Resources.misc[1]);
        MenuItem levelSelectItem = new MenuItem(Resources.misc[2]);
        MenuItem playBackItem = new MenuItem(Resources.misc[20]);
        // Each back item gets its own parent: play, options, help and quit lead back to menuMain,
        // while the reset menu's back item leads to menuOptions.
        playBackItem.setParent(menuMain);
        playMenu.addItem(startItem);
        playMenu.addItem(tutorialItem);
        playMenu.addItem(levelSelectItem);
        playMenu.addItem(playBackItem);
        MenuItem soundItem = new MenuItem(Resources.misc[21]);
        soundItem.setSubmenu(soundMenu);
        MenuItem resetItem = new MenuItem(Resources.misc[22]);
        resetItem.setSubmenu(resetMenu);
        allLevelsItem = new MenuItem(Resources.misc[23]);
        allLevelsItem.enabled = false;
        // only available once every level has been unlocked
        if (highestLevel > 16) {
            allLevelsItem.enabled = true;
        }
        MenuItem optionsBackItem = new MenuItem(Resources.misc[20]);
        optionsBackItem.setParent(menuMain);
        menuOptions.addItem(soundItem);
        menuOptions.addItem(resetItem);
        menuOptions.addItem(allLevelsItem);
        menuOptions.addItem(optionsBackItem);
        MenuItem helpItem = new MenuItem(Resources.misc[3]);
        MenuItem helpBackItem = new MenuItem(Resources.misc[20]);
        helpBackItem.setParent(menuMain);
        helpMenu.addItem(helpItem);
        helpMenu.addItem(tutorialItem);
        helpMenu.addItem(helpBackItem);
        MenuItem soundOnItem = new MenuItem(Resources.misc[4]);
        MenuItem soundOffItem = new MenuItem(Resources.misc[5]);
        soundMenu.addItem(soundOnItem);
        soundMenu.addItem(soundOffItem);
        MenuItem confirmResetItem = new MenuItem(Resources.misc[6]);
        MenuItem resetBackItem = new MenuItem(Resources.misc[24]);
        resetBackItem.setParent(menuOptions);
        resetMenu.addItem(confirmResetItem);
        resetMenu.addItem(resetBackItem);
        MenuItem quitItem = new MenuItem(Resources.misc[7]);
        MenuItem quitBackItem = new MenuItem(Resources.misc[24]);
        quitBackItem.setParent(menuMain);
        quitMenu.addItem(quitItem);
        quitMenu.addItem(quitBackItem);
        MenuItem playItem = new MenuItem(Resources.misc[25]);
        playItem.setSubmenu(playMenu);
        MenuItem optionsItem = new MenuItem(Resources.misc[26]);
        optionsItem.setSubmenu(menuOptions);
        MenuItem infoItem = new MenuItem(Resources.misc[27]);
        infoItem.setSubmenu(helpMenu);
        MenuItem exitItem = new MenuItem(Resources.misc[28]);
        exitItem.setSubmenu(quitMenu);
        menuMain.addItem(playItem);
        menuMain.addItem(optionsItem);
        menuMain.addItem(infoItem);
        menuMain.addItem(exitItem);
        // The pause menu lists resume, help, map and quit in that order; the order used for adding
        // items sets the cursor order.
        MenuItem resumeItem = new MenuItem(Resources.misc[8]);
        MenuItem mapItem = new MenuItem(Resources.misc[9]);
        MenuItem gameHelpItem = new MenuItem(Resources.misc[10]);
        MenuItem quitToMenuItem = new MenuItem(Resources.misc[11]);
        menuPause.addItem(resumeItem);
        menuPause.addItem(gameHelpItem);
        menuPause.addItem(mapItem);
        menuPause.addItem(quitToMenuItem);
    }

    /**
     * Loading reads the level field rather than an argument, so callers set level before calling.
     * Setting loadStep to -1 makes the first loop tick run step 0.
     */
    public void setCurrentLevel(int levelNumber) {
        levelStartPending = false;
        screenState = 8;
        loadStep = -1;
    }

    /**
     * The crash fade runs for 30 frames in run() and then switches to the bonus tally, state 13.
     */
    public void beginFadeOut() {
        screenState = 6;
        sequenceTimer = 0;
    }

    /**
     * Synchronized so two calls cannot both create a loop thread. Resetting input discards keys
     * that were held when the canvas was hidden.
     */
    public synchronized void startGame() {
        if (eng == null) {
            eng = new Thread(this);
            eng.start();
        }
        input.reset();
    }

    /**
     * Setting running to true ends the loop in run(), because the loop continues only while it is
     * false.
     */
    public void stopGame() {
        if (eng != null) {
            running = true;
            eng = null;
        }
    }

    /**
     * Only play (state 4) can be paused. The immediate repaint shows the pause menu even if the
     * loop thread is about to stop.
     */
    public void showMenu() {
        if (screenState == 4) {
            screenState = 10;
            menuRedraw = true;
            repaint();
            serviceRepaints();
        }
    }

    public void showNotify() {
        startGame();
    }

    /**
     * Losing visibility during play opens the pause menu, so play does not continue unseen.
     */
    public void hideNotify() {
        showMenu();
    }

    /**
     * Enumerates without a filter or comparator, so every record is deleted; saveData relies on
     * this to keep a single record. Errors are printed and skipped.
     */
    public void clearRecords() {
        try {
            RecordEnumeration e = recStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                int rID = e.nextRecordId();
                recStore.deleteRecord(rID);
            }
            e.destroy();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the 32 best scores, but for the current level it uses the running score when that is at
     * least the stored best. Example: level 3 with a score of 500 and bestScores[2] = 400 counts
     * 500 in place of 400.
     */
    public int totalScore() {
        int total = 0;
        int current = level - 1;
        for (int i = 0; i < 32; i++) {
            if (current == i) {
                if (score >= bestScores[current]) {
                    total += score;
                } else {
                    total += bestScores[i];
                }
            } else {
                total += bestScores[i];
            }
        }
        return total;
    }

    // Checks if there are records in the record store already
    public boolean hasRecords() {
        try {
            return recStore.getNumRecords() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes 34 ints in one record: 32 best scores, then highestLevel, then the sound flag as 1 or
     * 0, which is 136 bytes in all. If the old records are deleted and the add fails, no record
     * remains and the next start uses defaults.
     */
    public void saveData() {
        clearRecords();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dOut = new DataOutputStream(out);
            for (int i = 0; i < 32; i++) {
                dOut.writeInt(bestScores[i]);
            }
            dOut.writeInt(highestLevel);
            int snd = 0;
            if (soundEnabled) {
                snd = 1;
            }
            dOut.writeInt(snd);
            byte[] b = out.toByteArray();
            recStore.addRecord(b, 0, b.length);
            return;
        } catch (Exception d) {
            System.out.println("writeData : " + d);
        }
    }

    /**
     * Reads the first record returned by the enumeration, with fields in the same order saveData
     * writes them. A record that is too short raises EOFException, which is caught, so the fields
     * read before the end keep their new values.
     */
    public void readData() {
        try {
            RecordEnumeration records = recStore.enumerateRecords(null, null, false);
            int rID = records.nextRecordId();
            records.destroy();
            byte[] buffer = recStore.getRecord(rID);
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            DataInputStream dIn = new DataInputStream(in);
            for (int i = 0; i < 32; i++) {
                bestScores[i] = dIn.readInt();
            }
            highestLevel = dIn.readInt();
            soundEnabled = dIn.readInt() == 1;
            System.out.println("loaded Sound option = " + soundEnabled);
            return;
        } catch (Exception d) {
            System.out.println("readData : " + d);
        }
    }

    /**
     * Takes a 1-based level number; level 1 reads bestScores[0].
     */
    public int getLevelScore(int levelNumber) {
        return bestScores[levelNumber - 1];
    }

    /**
     * Outside trial mode it stores a new best score, resets the score, raises highestLevel to the
     * next level and saves; finishing level 3 (j = 2) makes highestLevel at least 4. It then
     * advances: trial play returns to the main menu after level 4, normal play shows the intro
     * after level 16, and otherwise the next level starts loading.
     */
    public void onLevelCompleted() {
        if (!trialMode) {
            int j = level - 1;
            if (score > bestScores[j]) {
                bestScores[j] = score;
            }
            score = 0;
            if (j + 2 > highestLevel) {
                highestLevel = j + 2;
            }
            saveData();
        }
        level++;
        sequenceTimer = 0;
        if (trialMode) {
            if (level > 4) {
                level = 1;
                trialMode = false;
                screenState = 9;
                // The delay keeps the key press that finished the level from also selecting a menu
                // item.
                delayTimer = 10;
                menuRedraw = true;
                return;
            }
        } else if (level > 16) {
            showIntro();
            level = 1;
            return;
        }
        setCurrentLevel(level);
    }

    /**
     * Shows the title while the rest of the resources load. The title is the second image in the
     * shared stream, so it must be read before loadSpriteSheets continues the sequence. lander is
     * created inside loadSpriteSheets, so lander.reset must come after it, and createMenus follows
     * last.
     */
    public void newGame() {
        titleImage = null;
        System.gc();
        loadTitle();
        screenState = 2;
        repaint();
        serviceRepaints();
        menuRedraw = true;
        // The title has already been painted, so dropping the reference before loading the large
        // sheets lets that memory be collected.
        titleImage = null;
        System.gc();
        loadSpriteSheets();
        lander.reset();
        createMenus();
        screenState = 9;
        repaint();
        serviceRepaints();
    }

    /**
     * Main loop. Each frame sleeps for whatever remains of 50 ms since the last frame began,
     * handles input, and then advances the current screenState.
     */
    public void run() {
        /* main game loop */
        running = false;
        try {
            while (!running) {
                try {
                    // Example: if the last frame began 30 ms ago, t is 20 and the thread sleeps 20
                    // ms. If it began 45 ms ago, t is 5, which is not above 10, so there is no
                    // sleep.
                    long t = 50L - (System.currentTimeMillis() - lastFrameTime);
                    if (t > 10L) {
                        Thread.sleep(t);
                    }
                    lastFrameTime = System.currentTimeMillis();
                } catch (Exception e) {
                }
                handleInput();
                if (screenState != 4 && screenState != 7) {
                    if (screenState == 0) {
                        sequenceTimer++;
                        // At 50 ms per frame, 200 frames keep the splash up for about 10 seconds
                        // before the title and menus load.
                        if (sequenceTimer == 200) {
                            playSound(9);
                            newGame();
                        }
                    } else if (screenState == 6) {
                        sequenceTimer++;
                        if (sequenceTimer >= 30) {
                            sequenceTimer = 0;
                            screenState = 13;
                        }
                        repaint();
                        serviceRepaints();
                    } else if (screenState == 8) {
                        // Runs one loading step per frame and repaints after each, so the loading
                        // bar advances between steps.
                        loadStep++;
                        runSequenceStep();
                        repaint();
                        serviceRepaints();
                    } else if (screenState == 13 || screenState == 11 || screenState == 9 || screenState == 10) {
                        repaint();
                        serviceRepaints();
                    }
                } else {
                    // Covers play and the restart pause. Entities advance unless the tutorial
                    // overlay is showing in trial mode; the condition equals !(trialMode &&
                    // tutorialEngine.active).
                    if (!trialMode || trialMode && !tutorialEngine.active) {
                        try {
                            // Cleared every frame so that lander.update can set it only while
                            // beaming is happening in that frame; the check below then ends the
                            // intro mute once beaming stops.
                            lander.beaming = false;
                            // All entities stay frozen while the lander is inactive. Only the
                            // first droneCount, turretCount and so on slots are updated, which are
                            // the ones filled for this level.
                            if (lander.active) {
                                int i = droneCount;
                                while (--i >= 0) {
                                    droneArray[i].update();
                                }
                                i = turretCount;
                                while (--i >= 0) {
                                    turretArray[i].update();
                                }
                                i = cowCount;
                                while (--i >= 0) {
                                    cowArray[i].update();
                                }
                                i = pickupCount;
                                while (--i >= 0) {
                                    pickupArray[i].update();
                                }
                                i = plantCount;
                                while (--i >= 0) {
                                    plantArray[i].update();
                                }
                            }
                            lander.animate();
                            lander.update();
                            if (!lander.beaming && introPlayed) {
                                introPlayed = false;
                            }
                            updateCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
                // After 20 frames of the restart pause the level is rebuilt in place; continue
                // skips the intro check for this frame.
                if (screenState == 7) {
                    sequenceTimer++;
                    if (sequenceTimer == 20) {
                        clearScreen = true;
                        restartLevel();
                        repaint();
                        serviceRepaints();
                    }
                    continue;
                }
                if (screenState == 22) {
                    repaint();
                    serviceRepaints();
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current level without reading level data again: the pooled entities up to each
     * count are reset or re-activated, the sprites are made visible, and the score and cow tally
     * return to 0 before play resumes.
     */
    public void restartLevel() {
        for (int i = 0; i < droneCount; i++) {
            droneArray[i].reset();
        }
        for (int i = 0; i < turretCount; i++) {
            turretArray[i].reset();
        }
        for (int i = 0; i < cowCount; i++) {
            cowArray[i].reset();
        }
        for (int i = 0; i < pickupCount; i++) {
            pickupArray[i].activate();
        }
        for (int i = 0; i < plantCount; i++) {
            plantArray[i].activate();
        }
        for (int i = 0; i < switchCount; i++) {
            switchArray[i].activate();
        }
        lander.reset();
        resetSprites();
        cowsCollected = 0;
        score = 0;
        hudDirty = true;
        screenState = 4;
    }

    // loads the level one step per frame so the loading bar can be drawn
    public void runSequenceStep() {
        switch (loadStep) {
            case 0:
                System.gc();
                tutorialEngine.reset();
                break;
            case 1:
                cowsCollected = 0;
                navGraph = null;
                System.gc();
                navGraph = new NavGraph(this);
                System.gc();
                break;
            case 3:
                if (trialMode) {
                    loadLevel(level + 15);
                } else {
                    loadLevel(level - 1);
                }
                System.gc();
                break;
            case 4:
                spawnDrones();
                System.gc();
                break;
            case 5:
                spawnCows();
                System.gc();
                break;
            case 6:
                spawnTurrets();
                System.gc();
                break;
            case 7:
                spawnPickups();
                System.gc();
                break;
            case 8:
                spawnPlants();
                System.gc();
                break;
            case 9:
                spawnSwitches();
                System.gc();
                break;
            case 10:
                lander.reset();
                initScreen();
                landerSprite.setFrame(0);
                System.gc();
                break;
            case 11:
                System.gc();
                screenState = 12;
                break;
            default:
                break;
        }
    }

    /**
     * Starts the 20-frame restart pause that run() ends by calling restartLevel.
     */
    public void enterTransition() {
        screenState = 7;
        sequenceTimer = 0;
        tutorialEngine.reset();
    }

    /**
     * Returns -1 for any coordinate outside 0..49, the same value a cleared cell holds, so callers
     * need no separate bounds check.
     */
    public byte tileAt(int x, int y) {
        if (x > -1 && y > -1 && x < MAPWIDTH && y < MAPHEIGHT) {
            return map[x][y];
        }
        return -1;
    }

    /**
     * Shows frame 0 on every kind 7 switch sprite.
     */
    public void resetTimedSwitches() {
        for (int i = 0; i < switchCount; i++) {
            if (switchArray[i].kind == 7) {
                switchSprites[i].setFrame(0);
            }
        }
    }

    /**
     * A kind 7 switch resumes every kind 2 plant and shows frame 1 on every kind 7 switch sprite.
     * A kind 8 switch does the same for kind 1 plants and kind 8 switches. Kind 0 plants are never
     * resumed here, and switches of any other kind do nothing.
     */
    public void toggleGroup(int index) {
        if (switchArray[index].kind == 7) {
            for (int i = 0; i < plantCount; i++) {
                if (plantArray[i].kind == 2) {
                    plantArray[i].resume();
                }
            }
            for (int i = 0; i < switchCount; i++) {
                if (switchArray[i].kind == 7) {
                    switchSprites[i].setFrame(1);
                }
            }
            return;
        }
        if (switchArray[index].kind == 8) {
            for (int i = 0; i < plantCount; i++) {
                if (plantArray[i].kind == 1) {
                    plantArray[i].resume();
                }
            }
            for (int i = 0; i < switchCount; i++) {
                if (switchArray[i].kind == 8) {
                    switchSprites[i].setFrame(1);
                }
            }
            return;
        }
    }

    /**
     * Damages the lander by shotDamage only when hitPlayer is true.
     */
    public void onDetonation(int x, int y, boolean hitPlayer) {
        if (hitPlayer) {
            lander.takeDamage(shotDamage);
        }
    }

    /**
     * True only for -1, the value tileAt returns off the grid and that loadLevel and the spawners
     * store in cleared cells.
     */
    public boolean isBlocked(byte m) {
        return m == -1;
    }

    /**
     * The data resource holds three length-prefixed blocks per level: tiles, nodes and navigation.
     * The method skips 3 * levelIndex blocks (index 2 skips 6), reads 2500 tile bytes row by row
     * while counting marker tiles, and passes the other two blocks to navGraph. Any exception ends
     * loading silently, leaving the map and counts as far as they got.
     */
    public void loadLevel(int levelIndex) {
        System.gc();
        try {
            map = new byte[MAPWIDTH][MAPHEIGHT];
            System.out.println("about to hook to data file");
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/d"));
            // skip to level: each level holds three blocks
            int i = levelIndex;
            while (--i >= 0) {
                int j = 3;
                while (--j >= 0) {
                    int size = dis.readInt();
                    System.out.println("dat size = " + size);
                    dis.skip(size);
                }
            }
            System.out.println("loading level data");
            int size = dis.readInt();
            System.out.println("dat size = " + size);
            int x = 0;
            int y = 0;
            turretCount = 0;
            droneCount = 0;
            cowCount = 0;
            plantCount = 0;
            pickupCount = 0;
            switchCount = 0;
            // Used as the start position when the level has no start marker.
            startX = 20;
            startY = 20;
            int read = 0;
            // Reads a fixed 2500 bytes rather than the block size read above, so the tile block
            // must hold exactly one byte per cell.
            while (read < 2500) {
                int v = dis.read();
                // Raw bytes below 16 become -1 and the rest are shifted down by 16; for example, a
                // raw 90 becomes tile 74, which is counted as a turret.
                if (v < 16) {
                    v = -1;
                } else {
                    v -= 16;
                }
                read++;
                map[x][y] = (byte) v;
                if (map[x][y] == 255) {
                    map[x][y] = -1;
                } else if (map[x][y] != 74 && map[x][y] != 75 && map[x][y] != 77 && map[x][y] != 76
                        && map[x][y] != 78 && map[x][y] != 79 && map[x][y] != 81 && map[x][y] != 80) {
                    if (map[x][y] != 70 && map[x][y] != 71) {
                        if (map[x][y] != 66 && map[x][y] != 62 && map[x][y] != 67 && map[x][y] != 63) {
                            if (map[x][y] != 85 && map[x][y] != 90 && map[x][y] != 86 && map[x][y] != 84
                                    && map[x][y] != 88 && map[x][y] != 91 && map[x][y] != 89 && map[x][y] != 87) {
                                if (map[x][y] != 92 && map[x][y] != 94 && map[x][y] != 93 && map[x][y] != 95
                                        && map[x][y] != 97 && map[x][y] != 96) {
                                    if (map[x][y] != 99 && map[x][y] != 98 && map[x][y] != 101 && map[x][y] != 100) {
                                        if (map[x][y] == 82 || map[x][y] == 83) {
                                            startX = x;
                                            startY = y;
                                            if (map[x][y] == 82) {
                                                map[x][y] = -1;
                                            } else {
                                                map[x][y] = -1;
                                            }
                                        }
                                    } else {
                                        switchCount++;
                                    }
                                } else {
                                    // Checks the level field, not levelIndex. These two cells are
                                    // forced to plant tiles 94 and 97, which spawnPlants turns
                                    // into kind 2 plants.
                                    if (level == 5 && x == 24 && y == 37) {
                                        map[x][y] = 94;
                                    }
                                    if (level == 6 && x == 6 && y == 42) {
                                        map[x][y] = 97;
                                    }
                                    plantCount++;
                                }
                            } else {
                                pickupCount++;
                            }
                        } else {
                            cowCount++;
                        }
                    } else {
                        droneCount++;
                    }
                } else {
                    turretCount++;
                }
                // Advances x first, so cells fill row by row: cell (49, 0) is followed by (0, 1).
                if (++x == MAPWIDTH) {
                    x = 0;
                    y++;
                }
            }
            System.gc();
            // load node tree data
            int nodeSize = dis.readInt();
            System.out.println("dat size = " + nodeSize);
            byte[] nodes = new byte[nodeSize];
            dis.read(nodes);
            navGraph.loadNodes(nodes);
            int navSize = dis.readInt();
            System.out.println("dat size = " + navSize);
            byte[] nav = new byte[navSize];
            dis.read(nav);
            navGraph.loadNav(nav);
            dis.close();
            return;
        } catch (Exception ioe) {
        }
    }

    /**
     * Scans column by column and launches one drone per 70 or 71 tile at pixel position tile * 16,
     * so tile (3, 5) gives (48, 80); 72 and 73 tiles are only cleared. Slots past the number found
     * are deactivated, and an overflow past five is caught and printed.
     */
    public void spawnDrones() {
        try {
            int count = 0;
            for (int x = 0; x < MAPWIDTH; x++) {
                for (int y = 0; y < MAPHEIGHT; y++) {
                    if (map[x][y] != 70 && map[x][y] != 71) {
                        if (map[x][y] == 72 || map[x][y] == 73) {
                            if (map[x][y] == 72) {
                                map[x][y] = -1;
                            } else {
                                map[x][y] = -1;
                            }
                        }
                    } else {
                        if (map[x][y] == 70) {
                            map[x][y] = -1;
                        } else {
                            map[x][y] = -1;
                        }
                        droneArray[count].launch(x << 4, y << 4, droneMaxStamina);
                        count++;
                    }
                }
            }
            for (int i = count; i < 5; i++) {
                droneArray[i].deactivate();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 66 and 67 tiles spawn cows with mode 0, and 62 and 63 tiles with mode 1; 64, 65, 68 and 69
     * tiles are only cleared. The remaining slots up to 19 are deactivated.
     */
    public void spawnCows() {
        int count = 0;
        for (int x = 0; x < MAPWIDTH; x++) {
            for (int y = 0; y < MAPHEIGHT; y++) {
                if (map[x][y] != 66 && map[x][y] != 67) {
                    if (map[x][y] != 62 && map[x][y] != 63) {
                        if (map[x][y] != 68 && map[x][y] != 69) {
                            if (map[x][y] == 64 || map[x][y] == 65) {
                                if (map[x][y] == 64) {
                                    map[x][y] = -1;
                                } else {
                                    map[x][y] = -1;
                                }
                            }
                        } else if (map[x][y] == 68) {
                            map[x][y] = -1;
                        } else {
                            map[x][y] = -1;
                        }
                    } else {
                        if (map[x][y] == 62) {
                            map[x][y] = -1;
                        } else {
                            map[x][y] = -1;
                        }
                        cowArray[count].spawn(x << 4, y << 4, 1);
                        count++;
                    }
                } else {
                    if (map[x][y] == 66) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    cowArray[count].spawn(x << 4, y << 4, 0);
                    count++;
                }
            }
        }
        // blank cows fill out the series
        for (int i = count; i < 19; i++) {
            cowArray[i].deactivate();
        }
    }

    /**
     * Each tile pair maps to one item type: 85 or 88 gives 4, 90 or 91 gives 3, 86 or 89 gives 5,
     * and 84 or 87 gives 6. The cell is cleared after each match, so the later checks on the same
     * cell fail and a cell yields at most one item.
     */
    public void spawnPickups() {
        int count = 0;
        for (int x = 0; x < MAPWIDTH; x++) {
            for (int y = 0; y < MAPHEIGHT; y++) {
                if (map[x][y] == 85 || map[x][y] == 88) {
                    pickupArray[count].spawn(x << 4, y << 4, 4);
                    if (map[x][y] == 85) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 90 || map[x][y] == 91) {
                    pickupArray[count].spawn(x << 4, y << 4, 3);
                    if (map[x][y] == 90) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 86 || map[x][y] == 89) {
                    pickupArray[count].spawn(x << 4, y << 4, 5);
                    if (map[x][y] == 86) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 84 || map[x][y] == 87) {
                    pickupArray[count].spawn(x << 4, y << 4, 6);
                    if (map[x][y] == 84) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
            }
        }
        for (int i = count; i < 8; i++) {
            pickupArray[i].deactivate();
        }
    }

    /**
     * 92 or 95 tiles give kind 0 plants, 94 or 97 give kind 2, and 93 or 96 give kind 1. These
     * kinds are the ones toggleGroup resumes, and slots past the number found, up to 4, are
     * deactivated.
     */
    public void spawnPlants() {
        int count = 0;
        for (int x = 0; x < MAPWIDTH; x++) {
            for (int y = 0; y < MAPHEIGHT; y++) {
                if (map[x][y] == 92 || map[x][y] == 95) {
                    plantArray[count].spawn(x << 4, y << 4, (byte) 0);
                    if (map[x][y] == 92) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 94 || map[x][y] == 97) {
                    plantArray[count].spawn(x << 4, y << 4, (byte) 2);
                    if (map[x][y] == 94) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 93 || map[x][y] == 96) {
                    plantArray[count].spawn(x << 4, y << 4, (byte) 1);
                    if (map[x][y] == 93) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
            }
        }
        for (int i = count; i < 4; i++) {
            plantArray[i].deactivate();
        }
    }

    /**
     * 99 or 101 tiles give kind 7 switches, and 98 or 100 give kind 8, the two kinds that
     * toggleGroup and resetTimedSwitches act on.
     */
    public void spawnSwitches() {
        int count = 0;
        for (int x = 0; x < MAPWIDTH; x++) {
            for (int y = 0; y < MAPHEIGHT; y++) {
                if (map[x][y] == 99 || map[x][y] == 101) {
                    switchArray[count].spawn(x << 4, y << 4, (byte) 7);
                    if (map[x][y] == 99) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 98 || map[x][y] == 100) {
                    switchArray[count].spawn(x << 4, y << 4, (byte) 8);
                    if (map[x][y] == 98) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
            }
        }
        for (int i = count; i < 5; i++) {
            switchArray[i].deactivate();
        }
    }

    /**
     * 74 or 78 tiles give type 9 turrets, 75 or 79 type 10, 76 or 80 type 11, and 77 or 81 type
     * 12. Each turret starts with turretMaxStamina, and slots past the number found, up to 7, are
     * deactivated.
     */
    public void spawnTurrets() {
        int count = 0;
        for (int x = 0; x < MAPWIDTH; x++) {
            for (int y = 0; y < MAPHEIGHT; y++) {
                if (map[x][y] == 74 || map[x][y] == 78) {
                    turretArray[count].spawn(x << 4, y << 4, 9, turretMaxStamina);
                    if (map[x][y] == 74) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 75 || map[x][y] == 79) {
                    turretArray[count].spawn(x << 4, y << 4, 10, turretMaxStamina);
                    if (map[x][y] == 75) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 76 || map[x][y] == 80) {
                    turretArray[count].spawn(x << 4, y << 4, 11, turretMaxStamina);
                    if (map[x][y] == 76) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 77 || map[x][y] == 81) {
                    turretArray[count].spawn(x << 4, y << 4, 12, turretMaxStamina);
                    if (map[x][y] == 77) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
            }
        }
        for (int i = count; i < 7; i++) {
            turretArray[i].deactivate();
        }
    }

    /**
     * Clears all progress and saves at once; the saved record keeps the current sound setting.
     */
    public void resetScores() {
        for (int i = 0; i < 32; i++) {
            bestScores[i] = 0;
        }
        level = 1;
        highestLevel = 1;
        saveData();
    }

    /**
     * Both start modes go through the loader. startTutorial differs only in setting trialMode,
     * which moves loadLevel to the data index of level + 15.
     */
    public void startEasyGame() {
        trialMode = false;
        level = 1;
        score = 0;
        clearScreen = true;
        setCurrentLevel(level);
    }

    public void startTutorial() {
        trialMode = true;
        level = 1;
        score = 0;
        clearScreen = true;
        setCurrentLevel(level);
    }

    /**
     * The 10-frame delay keeps the select press that opened this screen from immediately starting
     * a level.
     */
    public void showLevelSelect() {
        trialMode = false;
        clearScreen = true;
        screenState = 14;
        delayTimer = 10;
        repaint();
        serviceRepaints();
    }

    /**
     * Runs once per frame. While delayTimer is positive it only counts down, which debounces held
     * keys. After that, keys are read according to screenState, and each handled key sets a new
     * delay.
     */
    public void handleInput() {
        if (delayTimer > 0) {
            delayTimer--;
            return;
        }
        if (screenState == 4) {
            int fired = 0;
            // Paired key codes trigger the same action, checked in priority order: 10/5 thrust(3),
            // then 13/9 turn right, then 11/0 thrust(2), then 12/7 turn left, then 15 pause. Only
            // one of these runs per frame, while firing is checked separately.
            if (!input.isPressed(10) && !input.isPressed(5)) {
                if (!input.isPressed(13) && !input.isPressed(9)) {
                    if (!input.isPressed(11) && !input.isPressed(0)) {
                        if (!input.isPressed(12) && !input.isPressed(7)) {
                            if (input.isPressed(15)) {
                                screenState = 10;
                                menuRedraw = true;
                                repaint();
                                serviceRepaints();
                            }
                        } else {
                            lander.turnLeft();
                        }
                    } else {
                        lander.thrust(2);
                    }
                } else {
                    lander.turnRight();
                }
            } else {
                lander.thrust(3);
            }
            if (input.isPressed(14) || input.isPressed(8)) {
                lander.shoot();
                fired = 1;
            }
            // In trial mode, firing while the tutorial overlay is up closes it and pauses input
            // briefly.
            if (trialMode && fired != 0 && tutorialEngine.active) {
                tutorialEngine.finish();
                delayTimer = 10;
            }
        } else if (screenState != 22 && screenState != 23) {
            if (screenState == 14) {
                // Cycles through 1 to min(highestLevel, 16) in both directions. With highestLevel
                // 5, stepping down from level 1 wraps to 5, and stepping up from 5 wraps to 1.
                if (input.isPressed(10)) {
                    level--;
                    if (level < 1) {
                        level = Math.min(highestLevel, 16);
                    }
                    repaint();
                    serviceRepaints();
                    delayTimer = 10;
                } else if (input.isPressed(11)) {
                    level++;
                    if (level > Math.min(highestLevel, 16)) {
                        level = 1;
                    }
                    repaint();
                    serviceRepaints();
                    delayTimer = 10;
                } else if (input.isPressed(14)) {
                    // Starting from here keeps the current trialMode, which showLevelSelect has
                    // already cleared.
                    levelStartPending = true;
                    score = 0;
                    setCurrentLevel(level);
                }
            } else if (screenState != 3 && screenState != 5) {
                if (screenState == 9) {
                    if (input.isPressed(10)) {
                        menuMain.moveUp();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    } else if (input.isPressed(11)) {
                        menuMain.moveDown();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    }
                    if (input.isPressed(14)) {
                        playSound(3);
                        menuMain.select();
                        delayTimer = 10;
                        menuRedraw = true;
                        serviceRepaints();
                        repaint();
                    }
                } else if (screenState == 10) {
                    if (input.isPressed(10)) {
                        menuPause.moveUp();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    } else if (input.isPressed(11)) {
                        menuPause.moveDown();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    }
                    if (input.isPressed(14)) {
                        playSound(3);
                        menuPause.select();
                        delayTimer = 10;
                        menuRedraw = true;
                        serviceRepaints();
                        repaint();
                    }
                } else if (screenState == 11) {
                    // Clearing mapDrawn makes the next visit to the overview map draw the whole
                    // grid again.
                    if (input.isPressed(14)) {
                        screenState = 4;
                        hudDirty = true;
                        clearScreen = true;
                        mapDrawn = false;
                    }
                } else if (screenState == 12) {
                    if (input.isPressed(14)) {
                        delayTimer = 5;
                        screenState = 4;
                        clearScreen = true;
                        hudDirty = true;
                        // The camera is placed before the first play frame, so the view opens on
                        // the lander.
                        updateCamera();
                        repaint();
                        serviceRepaints();
                        if (trialMode) {
                            tutorialEngine.onEvent(9);
                        }
                    }
                } else if (screenState == 21) {
                    if (input.isPressed(14)) {
                        // Trial play moves straight to the next level. Normal play first shows the
                        // results screen, state 16.
                        if (trialMode) {
                            onLevelCompleted();
                        } else {
                            levelStartPending = false;
                            screenState = 16;
                            repaint();
                            serviceRepaints();
                            delayTimer = 10;
                        }
                    }
                } else if (screenState == 16 && input.isPressed(14)) {
                    onLevelCompleted();
                    delayTimer = 10;
                }
            } else if (input.changed) {
                if ((pagedText.getScrollState() & 2) > 0) {
                    pagedText.scroll(2);
                } else {
                    closeHelp();
                }
                serviceRepaints();
                repaint();
                delayTimer = 10;
            }
        } else if (input.isPressed(14)) {
            menuMain.close();
            screenState = 9;
            repaint();
            serviceRepaints();
            delayTimer = 5;
        }
    }

    /**
     * Resets the help text to its first page. Help opened from the pause menu (state 5) returns to
     * play with a full redraw; help from the main menu returns to that menu.
     */
    public void closeHelp() {
        pagedText.page = 0;
        if (screenState == 5) {
            clearScreen = true;
            screenState = 4;
            hudDirty = true;
        } else {
            screenState = 9;
            delayTimer = 10;
            repaint();
            serviceRepaints();
        }
        menuRedraw = true;
    }

    public void shutdown() {
        stopGame();
    }

    // ramps can only be entered from their open side
    public boolean canMove(byte col, int tx, int ty) {
        if (isBlocked(col)) {
            return false;
        }
        if (col != 29 && col != 30) {
            if (col >= 7 && (col <= 10 || col >= 21) && col <= 28) {
                if (col != 7 && col != 21 && col != 25) {
                    if (col != 8 && col != 22 && col != 26) {
                        if (col != 9 && col != 23 && col != 27) {
                            if (col != 10 && col != 24 && col != 28) {
                                return false;
                            }
                            if (tx > 16 - ty) {
                                return true;
                            }
                            return false;
                        }
                        if (tx > ty) {
                            return false;
                        }
                        return true;
                    }
                    if (tx > ty) {
                        return true;
                    }
                    return false;
                }
                if (tx > 16 - ty) {
                    return false;
                }
                return true;
            }
            return true;
        }
        if (ty > 4) {
            return true;
        }
        return false;
    }

    /*
     * generate a random integer within a range
     */
    public int randomInt(int bound) {
        return Math.abs(randGen.nextInt() % bound);
    }

    /**
     * Makes the sprites of the current level's entities visible and puts pickup and switch sprites
     * back on frame 0. Slots beyond each count are left as they are.
     */
    public void resetSprites() {
        landerSprite.visible = true;
        noticeSprite.visible = false;
        beamSprite.visible = false;
        for (int i = 0; i < droneCount; i++) {
            droneSprites[i].visible = true;
        }
        for (int i = 0; i < cowCount; i++) {
            cowSprites[i].visible = true;
        }
        for (int i = 0; i < turretCount; i++) {
            turretSprites[i].visible = true;
        }
        for (int i = 0; i < pickupCount; i++) {
            pickupSprites[i].visible = true;
            pickupSprites[i].setFrame(0);
        }
        for (int i = 0; i < switchCount; i++) {
            switchSprites[i].visible = true;
            switchSprites[i].setFrame(0);
        }
    }

    /**
     * x and y are the negated camera offsets. Every pool slot is drawn, whatever the level's
     * counts, so hiding an entity depends on its sprite's visibility. The drawing order sets the
     * layering, from the tile map at the bottom to the lander on top.
     */
    public void drawWorld(Graphics g, int x, int y) {
        mapScreen.paint(g, -x, -y);
        noticeSprite.draw(g, x, y);
        for (int i = 0; i < 5; i++) {
            droneSprites[i].draw(g, x, y);
        }
        // The 15 missile sprites match the pool created in loadSpriteSheets.
        int projectileTotal = 15;
        for (int i = 0; i < projectileTotal; i++) {
            missileSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 19; i++) {
            cowSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 7; i++) {
            turretSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 8; i++) {
            pickupSprites[i].draw(g, x, y);
        }
        beamSprite.draw(g, x, y);
        for (int i = 0; i < 4; i++) {
            plantSprites[i][0].draw(g, x, y);
            plantSprites[i][1].draw(g, x, y);
        }
        for (int i = 0; i < 5; i++) {
            switchSprites[i].draw(g, x, y);
        }
        // One sprite is drawn for each of the lander's 8 particles, just below the lander itself.
        int i = 8;
        while (--i >= 0) {
            lander.particles[i].sprite.draw(g, x, y);
        }
        landerSprite.draw(g, x, y);
    }

    /**
     * Reads the remaining images in the exact order they are stored in the shared stream, after
     * the splash and title. It then builds every sprite pool, the help text and the lander, and
     * sets the camera limits. An exception stops loading at that point, leaving later fields
     * unset.
     */
    public void loadSpriteSheets() {
        try {
            plateHeight = 188;
            System.out.println("load rest of resources");
            menuBg = readImage();
            hudLeft = readImage();
            hudRight = readImage();
            powerBarImage = readImage();
            fuelBarImage = readImage();
            levelHeader = readImage();
            crashImage = readImage();
            droneImage = readImage();
            turretUpImage = readImage();
            cowImage = readImage();
            missileImage = readImage();
            exhaustImage = readImage();
            turretRightImage = readImage();
            turretLeftImage = readImage();
            powerPickupImage = readImage();
            pickupImage = readImage();
            turretDownImage = readImage();
            plantImageA = readImage();
            plantImageB = readImage();
            switchImage = readImage();
            Image beamSheet = readImage();
            // The second Sprite argument differs per sheet here (14, 20, 10 and so on) and is
            // passed through as given.
            beamSprite = new Sprite(beamSheet, 14);
            floors = readImageArray();
            // The tile map is set up for a 176 by plateHeight view; initScreen later gives it the
            // level's cleared map.
            mapScreen = new TileMap(MAPWIDTH, MAPHEIGHT, floors, map, 176, plateHeight);
            Image landerSheet = readImage();
            landerSprite = new Sprite(landerSheet, 20);
            landerSprite.setHitBox(0, 0, 16, 16);
            Image noticeSheet = readImage();
            noticeSprite = new Sprite(noticeSheet, 10);
            jumpingCowImage = readImage();
            helpImages = new Image[12];
            for (int i = 0; i < 12; i++) {
                helpImages[i] = readImage();
            }
            pagedText = new PagedText(Resources.misc[48], helpImages, 176, 208, font);
            lander = new Tank(this);
            landerSprite.visible = true;
            noticeSprite.visible = false;
            beamSprite.visible = false;

            /* create 5 Drone sprites */
            droneSprites = new Sprite[5];
            for (int i = 0; i < 5; i++) {
                droneSprites[i] = new Sprite(droneImage, 8);
                droneSprites[i].setHitBox(0, 0, 16, 16);
                droneSprites[i].visible = true;
            }
            int projectileTotal = 15;
            missileSprites = new Sprite[projectileTotal];
            for (int i = 0; i < projectileTotal; i++) {
                missileSprites[i] = new Sprite(missileImage, 5);
                missileSprites[i].setHitBox(6, 6, 4, 4);
                // Missiles start at x = -160, outside any camera view, until they are fired.
                missileSprites[i].setPosition(-160, 0);
            }
            cowSprites = new Sprite[19];
            for (int i = 0; i < 19; i++) {
                cowSprites[i] = new Sprite(cowImage, 10);
                cowSprites[i].setHitBox(0, 0, 16, 16);
                cowSprites[i].visible = true;
            }
            turretSprites = new Sprite[7];
            for (int i = 0; i < 7; i++) {
                turretSprites[i] = new Sprite(turretRightImage, 7);
                turretSprites[i].visible = true;
            }
            pickupSprites = new Sprite[8];
            for (int i = 0; i < 8; i++) {
                pickupSprites[i] = new Sprite(pickupImage, 1);
                pickupSprites[i].visible = true;
            }
            /* each plant has a pair of sprites */
            plantSprites = new Sprite[4][2];
            for (int i = 0; i < 4; i++) {
                plantSprites[i][0] = new Sprite(plantImageA, 4);
                plantSprites[i][0].visible = true;
                plantSprites[i][1] = new Sprite(plantImageB, 4);
                plantSprites[i][1].visible = true;
            }
            switchSprites = new Sprite[5];
            for (int i = 0; i < 5; i++) {
                switchSprites[i] = new Sprite(switchImage, 2);
                switchSprites[i].setHitBox(0, 0, 16, 16);
                switchSprites[i].visible = true;
            }
            cameraMinX = 0;
            cameraMaxX = 624;
            cameraMinY = 0;
            // 800 - 188 = 612, so the view's bottom edge never passes the world's bottom edge.
            cameraMaxY = 800 - plateHeight;
            return;
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Passes the map to the renderer only after the spawners have cleared the marker cells. An
     * exception is printed and loading continues.
     */
    public void initScreen() {
        try {
            mapScreen.setMap(map);
            hudDirty = true;
        } catch (Exception ioe) {
            System.out.println("Screen:init(): " + ioe);
        }
    }

    /**
     * The splash is the first image in the stream. If reading fails, titleImage stays null and the
     * splash draws without it.
     */
    public void loadSplash() {
        try {
            System.out.println("load splash");
            titleImage = readImage();
        } catch (Exception ioe) {
        }
    }

    public void loadTitle() {
        try {
            System.out.println("load title");
            titleImage = readImage();
        } catch (Exception ioe) {
        }
    }

    /**
     * Repeats are ignored because KeyState keeps a key held from its press until its release.
     */
    public void keyRepeated(int keyCode) {
    }

    public void keyPressed(int keyCode) {
        input.press(keyCode);
    }

    public void keyReleased(int keyCode) {
        input.release(keyCode);
    }

    // draws one 3x3 cell of the overview map
    public void drawTile(Graphics graphics, int tile, int px, int py) {
        // Each grid value falls in one colour range. -1, whether cleared or off-map, uses the <=
        // -1 branch, and values above 61 draw nothing, leaving the black background. The 3-pixel
        // cells make the 50-cell map 150 pixels wide.
        if (tile <= -11) {
            graphics.setColor(6298238);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= -8) {
            graphics.setColor(4719466);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= -1) {
            graphics.setColor(3407950);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= 1) {
            graphics.setColor(10910385);
            graphics.fillRect(px, py, 3, 3);
            graphics.setColor(8897792);
            graphics.fillRect(px, py, 3, 2);
        } else if (tile <= 14) {
            graphics.setColor(10910385);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= 24) {
            graphics.setColor(11437563);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= 28) {
            graphics.setColor(3407950);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile == 29) {
            graphics.setColor(6298238);
            graphics.fillRect(px, py, 3, 2);
            graphics.setColor(11437563);
            graphics.fillRect(px, py + 2, 3, 1);
        } else if (tile == 30) {
            graphics.setColor(4719466);
            graphics.fillRect(px, py, 3, 2);
            graphics.setColor(11437563);
            graphics.fillRect(px, py + 2, 3, 1);
        } else if (tile == 31) {
            graphics.setColor(6298238);
            graphics.fillRect(px, py, 3, 3);
            graphics.setColor(16765788);
            graphics.fillRect(px + 1, py, 1, 3);
        } else if (tile == 32) {
            graphics.setColor(4719466);
            graphics.fillRect(px, py, 3, 3);
            graphics.setColor(16765788);
            graphics.fillRect(px + 1, py, 1, 3);
        } else if (tile == 33) {
            graphics.setColor(7643136);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile == 34) {
            graphics.setColor(9987748);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile == 35) {
            graphics.setColor(10910385);
            graphics.fillRect(px, py, 3, 3);
            graphics.setColor(11643877);
            graphics.fillRect(px, py + 1, 2, 2);
        } else if (tile == 36) {
            graphics.setColor(11643877);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile == 37) {
            graphics.setColor(16765788);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile <= 59) {
            graphics.setColor(10910385);
            graphics.fillRect(px, py, 3, 3);
        } else if (tile == 60) {
            graphics.setColor(16765788);
            graphics.fillRect(px, py, 3, 3);
            graphics.setColor(0);
            graphics.drawLine(px, py + 3, px + 3, py);
        } else if (tile <= 61) {
            graphics.setColor(11437563);
            graphics.fillRect(px, py, 3, 3);
        }
    }

    /* paint() - handles drawing of object on screen */
    public void paint(Graphics g) {
        try {
            if (clearScreen) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                clearScreen = false;
            }
            if (screenState == 11) {
                // Subtraction binds tighter than the shift, so a 176-pixel-wide canvas gives (176
                // - 150) >> 1 = 13 as the left margin.
                int ox = getWidth() - 150 >> 1;
                int oy = getHeight() - 150 >> 1;
                // The grid is drawn once per visit; later frames only redraw the blinking lander
                // cell.
                if (!mapDrawn) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                    for (int i = 0; i < MAPWIDTH; i++) {
                        for (int j = 0; j < MAPHEIGHT; j++) {
                            drawTile(g, tileAt(i, j), ox + i * 3, oy + j * 3);
                        }
                    }
                    font.drawString(g, Resources.misc[29], 12, 190, Graphics.TOP | Graphics.LEFT);
                    // Shows the number of cows not yet collected as two digits.
                    drawNumber(g, cowCount - cowsCollected, 2, 146, 190);
                    mapDrawn = true;
                }
                if (cursorBlink) {
                    g.setColor(16637327);
                } else {
                    g.setColor(0);
                }
                // Converts the lander's pixel position to a tile (>> 4) and then to a 3-pixel map
                // cell.
                g.fillRect(ox + (lander.getPixelX() >> 4) * 3, oy + (lander.getPixelY() >> 4) * 3, 3, 3);
                blinkCount++;
                // The cursor colour flips every 11 frames, because the counter must exceed 10.
                if (blinkCount > 10) {
                    cursorBlink = !cursorBlink;
                    blinkCount = 0;
                }
            } else if (screenState == 22) {
                int i = 40;
                int j = 44;
                g.setClip(0, 0, 176, 208);
                // The background and lander are drawn once. After that, each frame has a
                // one-in-two chance of placing the first cow at a random spot and drawing it,
                // without clearing, so the drawings pile up.
                if (!titleDrawn) {
                    g.setColor(3342438);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(39219);
                    g.fillRect(0, i, 176, 208 - i);
                    landerSprite.setFrame(0);
                    landerSprite.setPosition(96, i - 12);
                    landerSprite.draw(g, 0, 0);
                    titleDrawn = true;
                }
                if (randomInt(2) == 0) {
                    cowArray[0].spawn(randomInt(208) - 16, randomInt(240) + j, 0);
                    cowSprites[0].setFrame(randomInt(4));
                    cowSprites[0].draw(g, 0, 0);
                }
            } else if (screenState == 23) {
                g.drawImage(endImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (screenState == 9) {
                if (menuRedraw) {
                    g.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    menuMain.paint(g);
                    menuRedraw = false;
                }
                menuMain.paintWithCursor(g);
            } else if (screenState == 10) {
                if (menuRedraw) {
                    g.drawImage(menuBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    menuPause.paint(g);
                    menuRedraw = false;
                }
                menuPause.paintWithCursor(g);
            } else if (screenState == 8) {
                // loading bar
                int progress = loadStep * 130 / 10;
                g.drawImage(levelHeader, 19, 85, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, Resources.misc[42], 24, 88, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(progress + 24, 99, 130 - progress, 9);
            } else if (screenState == 12) {
                g.setClip(0, 0, 176, 208);
                // Writes the level number on the HUD strip over the paused play view.
                font.drawString(g, Resources.misc[30], 5, plateHeight + 4, Graphics.TOP | Graphics.LEFT);
                drawNumber(g, level, 2, 154, plateHeight + 4);
                levelStartPending = false;
            } else if (screenState != 4 && screenState != 7) {
                if (screenState == 2) {
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (screenState == 0) {
                    // This branch repaints the splash in full every frame, with the title image
                    // and its text on top of a solid fill.
                    if (!splashShown) {
                        splashShown = true;
                    }
                    g.setColor(7014523);
                    g.fillRect(0, 0, 176, 208);
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    font.drawString(g, Resources.misc[47], 88, 48, Graphics.TOP | Graphics.HCENTER);
                    new PagedText(Resources.misc[43], null, 172, 100, font).paint(g, 2, 60);
                    g.setClip(0, 0, 176, 208);
                    font.drawString(g, Resources.misc[45], 88, 160, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, Resources.misc[44], 88, 175, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, Resources.misc[46], 88, 190, Graphics.TOP | Graphics.HCENTER);
                } else if (screenState != 3 && screenState != 5) {
                    if (screenState == 6) {
                        noticeSprite.visible = false;
                        drawWorld(g, -cameraX, -cameraY);
                        // The crash image is drawn at the lander's screen position, shifted 19
                        // pixels left and 12 up.
                        g.drawImage(crashImage, lander.getPixelX() - cameraX - 19, lander.getPixelY() - cameraY - 12, Graphics.TOP | Graphics.LEFT);
                    } else if (screenState == 13) {
                        /* remaining fuel and power count as bonus */
                        if (lander.fuel > 0) {
                            fuelBonus = lander.fuel >> 1;
                            score += fuelBonus;
                            lander.fuel = 0;
                            hudLeftDirty = true;
                            scoreDirty = true;
                        }
                        if (lander.power > 0) {
                            powerBonus = lander.power / 5;
                            score += powerBonus;
                            lander.power = 0;
                            hudRightDirty = true;
                            scoreDirty = true;
                        }
                        System.gc();
                        int j = 10;
                        int i = 5;
                        int k = 115;
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 208);
                        g.setClip(0, 0, 176, 208);
                        font.drawString(g, Resources.misc[31], i, j, Graphics.TOP | Graphics.LEFT);
                        font.drawString(g, Resources.misc[32], i, j + 20, Graphics.TOP | Graphics.LEFT);
                        font.drawString(g, Resources.misc[33], i, j + 40, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, fuelBonus, 6, k, j);
                        drawNumber(g, powerBonus, 6, k, j + 20);
                        drawNumber(g, score, 6, k, j + 40);
                        font.drawString(g, Resources.misc[34], i, plateHeight + 4, Graphics.TOP | Graphics.LEFT);
                        screenState = 21;
                    } else if (screenState == 16) {
                        g.setColor(0);
                        g.setClip(0, 0, 176, 208);
                        g.fillRect(0, 0, 176, 208);
                        // Best is read before onLevelCompleted may store the current score, so the
                        // comparison below sees the previous best.
                        int best = getLevelScore(level);
                        int j = 10;
                        int i = 5;
                        int k = 115;
                        font.drawString(g, Resources.misc[35], i, j, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, score, 6, k, j);
                        font.drawString(g, Resources.misc[36], i, j + 14, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, best, 6, k, j + 14);
                        font.drawString(g, Resources.misc[37], i, j + 28, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, totalScore(), 6, k, j + 28);
                        PagedText t;
                        if (score >= best) {
                            t = new PagedText(Resources.misc[38], null, 166, 40, font);
                        } else {
                            t = new PagedText(Resources.misc[39], null, 166, 40, font);
                        }
                        t.paint(g, i, j + 120);
                        // When another level follows, paint itself calls onLevelCompleted, which
                        // starts loading. The screen therefore waits for key 14 only after the
                        // final level.
                        if (trialMode) {
                            if (level + 1 <= 4) {
                                onLevelCompleted();
                            }
                        } else if (level + 1 <= 16) {
                            onLevelCompleted();
                        }
                    } else if (screenState == 14) {
                        g.setClip(0, 0, 176, 208);
                        int j = 120;
                        int i = 5;
                        int k = 115;
                        g.setColor(0);
                        // Only the lower 40-pixel panel is cleared, so the rest of the screen is
                        // left as it was.
                        g.fillRect(0, j, 176, 40);
                        font.drawString(g, Resources.misc[40], i, j, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, level, 2, k, j);
                        font.drawString(g, Resources.misc[33], i, j + 16, Graphics.TOP | Graphics.LEFT);
                        drawNumber(g, getLevelScore(level), 6, k, j + 16);
                        new PagedText(Resources.misc[41], null, 176 - i, 32, font).paint(g, i, j + 32);
                    }
                } else {
                    g.setColor(4263257);
                    g.fillRect(0, 0, 176, 208);
                    g.setClip(0, 0, 176, 208);
                    pagedText.paint(g, 0, 0);
                }
            } else {
                // The clip keeps the world inside the play area so it never draws over the HUD.
                g.setClip(0, 0, 176, plateHeight);
                drawWorld(g, -cameraX, -cameraY);
                if (trialMode && tutorialEngine.active) {
                    tutorialEngine.paint(g);
                }
                // A full HUD redraw marks all three HUD parts dirty, so they are drawn below in
                // the same frame.
                if (hudDirty) {
                    /* draw info bars */
                    g.setColor(0);
                    g.fillRect(0, plateHeight, 176, 8);
                    g.drawImage(hudLeft, 0, plateHeight + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(hudRight, 0, plateHeight + 1, Graphics.TOP | Graphics.LEFT);
                    hudDirty = false;
                    hudLeftDirty = true;
                    hudRightDirty = true;
                    scoreDirty = true;
                }
            }
            if (screenState == 4 || screenState == 13) {
                g.setClip(0, 0, 176, 208);
                if (hudLeftDirty) {
                    // The fuel bar width scales fuel out of 1000 onto the 112-pixel bar: 500 fuel
                    // gives 56 pixels, and the remaining 56 are blacked out.
                    int width = lander.fuel * barMax / 1000;
                    g.drawImage(fuelBarImage, 9, plateHeight + 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.fillRect(9 + width, plateHeight + 2, barMax - width, 8);
                    g.drawImage(hudRight, 0, plateHeight + 2, Graphics.TOP | Graphics.LEFT);
                    hudLeftDirty = false;
                }
                if (hudRightDirty) {
                    int width = lander.power * barMax / maxPower;
                    g.drawImage(powerBarImage, 9, plateHeight + 11, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.fillRect(9 + width, plateHeight + 11, barMax - width, 8);
                    g.drawImage(hudLeft, 0, plateHeight + 11, Graphics.TOP | Graphics.LEFT);
                    hudRightDirty = false;
                }
                // The score is drawn only during play; the tally screen writes its own figures.
                if (scoreDirty && screenState == 4) {
                    g.setColor(0);
                    int x = barMax + 12;
                    int y = plateHeight + 4;
                    g.fillRect(x, y, 176 - x, 208 - y);
                    drawNumber(g, score, 6, x, y);
                    scoreDirty = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads on the left with zeros up to numDigits and never cuts longer values. 42 with 6 digits
     * gives "000042", and -5 with 3 digits gives "0-5".
     */
    public void drawNumber(Graphics g, int value, int numDigits, int x, int y) {
        digitBuffer = new Integer(value).toString();
        int length = digitBuffer.length();
        for (int i = 0; i < numDigits - length; i++) {
            digitBuffer = "0" + digitBuffer;
        }
        font.drawString(g, digitBuffer, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void updateCamera() {
        // Centres the 16-pixel lander (offset +8) in the 176-wide view and in half of plateHeight.
        // A lander at x = 400 gives 320, and the result is then clamped to the limits.
        cameraX = lander.getPixelX() + 8 - 88;
        cameraY = lander.getPixelY() + 8 - (plateHeight >> 1);
        // Below the minimum the value is set to 0, which equals cameraMinX as loadSpriteSheets
        // sets it.
        cameraX = cameraX < cameraMinX ? 0 : cameraX > cameraMaxX ? cameraMaxX : cameraX;
        cameraY = cameraY < cameraMinY ? 0 : cameraY > cameraMaxY ? cameraMaxY : cameraY;
    }

    /*
     * Reads a set of images that share a common header block.
     */
    public Image[] readImageArray() throws IOException {
        int count = resourceStream.readInt();
        Image[] images = new Image[count];
        int headerSize = resourceStream.readInt();
        byte[] header = new byte[headerSize];
        resourceStream.read(header);
        while (--count >= 0) {
            int size = resourceStream.readInt();
            byte[] data = new byte[size];
            System.arraycopy(header, 0, data, 0, headerSize);
            resourceStream.read(data, headerSize, size - headerSize);
            images[count] = Image.createImage(data, 0, size);
        }
        return images;
    }

    /**
     * Reads a length-prefixed image from the shared stream. Any failure returns null, and the
     * stream position after a failed read is left where the failure stopped it.
     */
    public Image readImage() {
        try {
            int size = resourceStream.readInt();
            byte[] data = new byte[size];
            resourceStream.read(data);
            return Image.createImage(data, 0, size);
        } catch (Exception e) {
            return null;
        }
    }
}
