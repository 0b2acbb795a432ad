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

public class GameCanvas extends FullCanvas implements Runnable {

    public static final int MAPWIDTH = 50;
    public static final int MAPHEIGHT = 50;

    public long lastFrameTime;
    private CowBandits midlet;
    public boolean running = true;
    private boolean suspended = false;
    private KeyState input;
    public int sequenceTimer;
    public int gameMode;
    public int screenState;
    public int level;
    public int turretCount;
    public int apcCount;
    public int barrelCount;
    public int barrelsDestroyed;
    public int damageAmount;
    public int selectionIndex;
    public int apcMode;
    public int turretMode;
    public int reserved;
    public int loadStep;
    public int exitX;
    public int exitY;
    public int score;
    public int turretUnitCount;
    public int plantCount;
    public int mineCount;
    public int delayTimer;
    public int maxStep;
    public int highestLevel;
    public int[] bestScores;
    public boolean trialMode;
    public boolean ready;
    public boolean soundEnabled;
    public boolean introPlayed;
    public boolean titleDrawn;
    public byte[][] map;
    private Random randGen;
    public Assets assets;
    public Tank world;
    public Drone[] apcArray;
    public Turret[] turretArray;
    public Walker[] barrelArray;
    public FloatingItem[] turrets;
    public Plant[] plantArray;
    public Coin[] mineArray;
    public Tutorial tutorialEngine;
    public NavGraph mapLoader;
    public RecordStore recStore;
    public Menu menuMain;
    public Menu menuLevelSelect;
    public Menu menuOptions;
    public MenuItem toggleSfx;
    public BitmapFont font;
    public PagedText pagedText;
    public Image[] helpImages;
    public DataInputStream resourceStream;
    private TileMap mapScreen;
    public Sprite heroSprite;
    public Sprite coinSprite;
    public Sprite exitSprite;
    public Sprite[] pickupSprites;
    public Sprite[] walkerSprites;
    public Sprite[] apcSprites;
    public Sprite[] chaserSprites;
    public Sprite[] turretUnitSprites;
    public Sprite[] mineSprites;
    public Sprite[][] drillSprites;
    public Image endImage;
    public Image levelHeader;
    public Image menuBg;
    public Image hudLeft;
    public Image hudRight;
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
    public int plateHeight;
    public int blinkCount;
    public int fuelBonus;
    public int ammoBonus;
    public int screenWidth = 176;
    public int barMax = screenWidth - 64;
    public Image apcImage;
    public Image apcAltImage;
    public Image barrelImage;
    public Image projectileImage;
    public Image projectileAltImage;
    public Image turretImage;
    public Image turretAltImage;
    public Image crashImage;
    public Image gearAltImage;
    public Image turretUnitAltImage;
    public Image turretUnitImage;
    public Image plantAltImage;
    public Image plantImageA;
    public Image plantImageB;
    public Image mineImage;
    public Image titleImage;
    public Image ammoBarImage;
    public Image fuelBarImage;
    public Image[] floors;
    private String digitBuffer;
    private int cameraMinX;
    private int cameraMaxX;
    private int cameraMinY;
    private int cameraMaxY;
    public Thread eng;

    public GameCanvas(CowBandits midlet) {
        this.midlet = midlet;
        resourceStream = new DataInputStream(getClass().getResourceAsStream("/r"));
        input = new KeyState();
        loadSplash();
        randGen = new Random();
        assets = new Assets();
        input = input;
        bestScores = new int[33];
        SoundManager.init();
        initializeMaps();
    }

    public void playSound(int soundID) {
        if (soundEnabled && !introPlayed) {
            SoundManager.play2(soundID);
            return;
        }
    }

    public void playIntroSound() {
        if (!soundEnabled) {
            return;
        }
        if (!introPlayed) {
            playSound(4);
            introPlayed = true;
        }
    }

    private void initializeMaps() {
        soundEnabled = true;
        highestLevel = 1;
        try {
            recStore = RecordStore.openRecordStore("scores", true);
            if (hasRecords()) {
                readData();
            }
        } catch (Exception e) {
            System.out.println("Exception opening RecordStore : ");
        }
        ready = true;
        sequenceTimer = 0;
        gameMode = 1;
        screenState = 0;
        level = 1;
        score = 0;
        font = new BitmapFont("/Arial_Narrow_White.font");
        tutorialEngine = new Tutorial(this, font);

        /* create 5 APCs */
        apcArray = new Drone[5];
        for (int i = 0; i < 5; i++) {
            apcArray[i] = new Drone(this, i);
        }
        /* create 19 Barrels */
        barrelArray = new Walker[19];
        for (int i = 0; i < 19; i++) {
            barrelArray[i] = new Walker(this, i);
        }
        /* create 7 Turrets */
        turretArray = new Turret[7];
        for (int i = 0; i < 7; i++) {
            turretArray[i] = new Turret(this, i);
        }
        /* create 8 turret units */
        turrets = new FloatingItem[8];
        for (int i = 0; i < 8; i++) {
            turrets[i] = new FloatingItem(this, i);
        }
        /* create 4 Plants */
        plantArray = new Plant[4];
        for (int i = 0; i < 4; i++) {
            plantArray[i] = new Plant(this, i);
        }
        /* create 5 mines */
        mineArray = new Coin[5];
        for (int i = 0; i < 5; i++) {
            mineArray[i] = new Coin(this, i);
        }
    }

    public void showIntro() {
        screenState = 22;
        titleDrawn = false;
    }

    public void onScreenChanged(String command) {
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
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (command.equals(Resources.misc[8])) {
            screenState = 4;
            clearScreen = true;
            hudDirty = true;
        } else if (command.equals(Resources.misc[9])) {
            screenState = 11;
        } else if (command.equals(Resources.misc[10])) {
            screenState = 5;
        } else if (command.equals(Resources.misc[11])) {
            menuMain.close();
            screenState = 9;
            menuRedraw = true;
        }
    }

    public void createMenus() {
        menuMain = new Menu(this, Resources.misc[12], font);
        Menu playMenu = new Menu(this, Resources.misc[13], font);
        menuOptions = new Menu(this, Resources.misc[14], font);
        Menu helpMenu = new Menu(this, Resources.misc[15], font);
        menuLevelSelect = new Menu(this, Resources.misc[16], font);
        Menu soundMenu = new Menu(this, Resources.misc[17], font);
        Menu resetMenu = new Menu(this, Resources.misc[18], font);
        Menu quitMenu = new Menu(this, Resources.misc[19], font);
        MenuItem startItem = new MenuItem(Resources.misc[0]);
        MenuItem tutorialItem = new MenuItem(Resources.misc[1]);
        MenuItem levelSelectItem = new MenuItem(Resources.misc[2]);
        MenuItem playBackItem = new MenuItem(Resources.misc[20]);
        playBackItem.setParent(menuMain);
        playMenu.addItem(startItem);
        playMenu.addItem(tutorialItem);
        playMenu.addItem(levelSelectItem);
        playMenu.addItem(playBackItem);
        MenuItem soundItem = new MenuItem(Resources.misc[21]);
        soundItem.setSubmenu(soundMenu);
        MenuItem resetItem = new MenuItem(Resources.misc[22]);
        resetItem.setSubmenu(resetMenu);
        toggleSfx = new MenuItem(Resources.misc[23]);
        toggleSfx.enabled = false;
        // only available once every level has been unlocked
        if (highestLevel > 16) {
            toggleSfx.enabled = true;
        }
        MenuItem optionsBackItem = new MenuItem(Resources.misc[20]);
        optionsBackItem.setParent(menuMain);
        menuOptions.addItem(soundItem);
        menuOptions.addItem(resetItem);
        menuOptions.addItem(toggleSfx);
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
        MenuItem resumeItem = new MenuItem(Resources.misc[8]);
        MenuItem mapItem = new MenuItem(Resources.misc[9]);
        MenuItem gameHelpItem = new MenuItem(Resources.misc[10]);
        MenuItem quitToMenuItem = new MenuItem(Resources.misc[11]);
        menuLevelSelect.addItem(resumeItem);
        menuLevelSelect.addItem(gameHelpItem);
        menuLevelSelect.addItem(mapItem);
        menuLevelSelect.addItem(quitToMenuItem);
    }

    public void setCurrentLevel(int levelNumber) {
        levelStartPending = false;
        screenState = 8;
        loadStep = -1;
    }

    public void beginFadeOut() {
        screenState = 6;
        sequenceTimer = 0;
    }

    public synchronized void startGame() {
        if (eng == null) {
            eng = new Thread(this);
            eng.start();
        }
        input.reset();
    }

    public void stopGame() {
        if (eng != null) {
            running = true;
            eng = null;
        }
    }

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

    public void hideNotify() {
        showMenu();
    }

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

    public int getLevelScore(int levelNumber) {
        return bestScores[levelNumber - 1];
    }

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

    public void newGame() {
        titleImage = null;
        System.gc();
        loadTitle();
        screenState = 2;
        repaint();
        serviceRepaints();
        menuRedraw = true;
        titleImage = null;
        System.gc();
        loadSpriteSheets();
        world.reset();
        createMenus();
        screenState = 9;
        repaint();
        serviceRepaints();
    }

    public void run() {
        /* main game loop */
        running = false;
        try {
            while (!running) {
                try {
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
                        loadStep++;
                        runSequenceStep();
                        repaint();
                        serviceRepaints();
                    } else if (screenState == 13 || screenState == 11 || screenState == 9 || screenState == 10) {
                        repaint();
                        serviceRepaints();
                    }
                } else {
                    if (!trialMode || trialMode && !tutorialEngine.active) {
                        try {
                            world.pulsing = false;
                            if (world.active) {
                                int i = apcCount;
                                while (--i >= 0) {
                                    apcArray[i].update();
                                }
                                i = turretCount;
                                while (--i >= 0) {
                                    turretArray[i].update();
                                }
                                i = barrelCount;
                                while (--i >= 0) {
                                    barrelArray[i].update();
                                }
                                i = turretUnitCount;
                                while (--i >= 0) {
                                    turrets[i].update();
                                }
                                i = plantCount;
                                while (--i >= 0) {
                                    plantArray[i].update();
                                }
                            }
                            world.animate();
                            world.update();
                            if (!world.pulsing && introPlayed) {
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
                if (screenState == 7) {
                    sequenceTimer++;
                    if (sequenceTimer == 20) {
                        clearScreen = true;
                        resetSwitches();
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

    public void resetSwitches() {
        for (int i = 0; i < apcCount; i++) {
            apcArray[i].reset();
        }
        for (int i = 0; i < turretCount; i++) {
            turretArray[i].reset();
        }
        for (int i = 0; i < barrelCount; i++) {
            barrelArray[i].reset();
        }
        for (int i = 0; i < turretUnitCount; i++) {
            turrets[i].activate();
        }
        for (int i = 0; i < plantCount; i++) {
            plantArray[i].activate();
        }
        for (int i = 0; i < mineCount; i++) {
            mineArray[i].activate();
        }
        world.reset();
        resetSprites();
        barrelsDestroyed = 0;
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
                barrelsDestroyed = 0;
                mapLoader = null;
                System.gc();
                mapLoader = new NavGraph(this);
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
                spawnCrates();
                System.gc();
                break;
            case 5:
                spawnBarrels();
                System.gc();
                break;
            case 6:
                spawnEnemies();
                System.gc();
                break;
            case 7:
                spawnTurrets();
                System.gc();
                break;
            case 8:
                spawnDrills();
                System.gc();
                break;
            case 9:
                spawnMines();
                System.gc();
                break;
            case 10:
                world.reset();
                initScreen();
                heroSprite.setFrame(0);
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

    public void enterTransition() {
        screenState = 7;
        sequenceTimer = 0;
        tutorialEngine.reset();
    }

    public byte tileAt(int x, int y) {
        if (x > -1 && y > -1 && x < 50 && y < 50) {
            return map[x][y];
        }
        return -1;
    }

    public void resetMineSwitches() {
        for (int i = 0; i < mineCount; i++) {
            if (mineArray[i].frame == 7) {
                mineSprites[i].setFrame(0);
            }
        }
    }

    public void toggleGroup(int index) {
        if (mineArray[index].frame == 7) {
            for (int i = 0; i < plantCount; i++) {
                if (plantArray[i].kind == 2) {
                    plantArray[i].resume();
                }
            }
            for (int i = 0; i < mineCount; i++) {
                if (mineArray[i].frame == 7) {
                    mineSprites[i].setFrame(1);
                }
            }
            return;
        }
        if (mineArray[index].frame == 8) {
            for (int i = 0; i < plantCount; i++) {
                if (plantArray[i].kind == 1) {
                    plantArray[i].resume();
                }
            }
            for (int i = 0; i < mineCount; i++) {
                if (mineArray[i].frame == 8) {
                    mineSprites[i].setFrame(1);
                }
            }
            return;
        }
    }

    public void onEvent(int id, int colliding, boolean isCollision) {
        if (isCollision) {
            if (ready) {
            }
            world.takeDamage(damageAmount);
        }
    }

    public boolean isBlocked(byte m) {
        return m == -1;
    }

    public void loadLevel(int levelIndex) {
        System.gc();
        try {
            map = new byte[50][50];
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
            apcCount = 0;
            barrelCount = 0;
            plantCount = 0;
            turretUnitCount = 0;
            mineCount = 0;
            exitX = 20;
            exitY = 20;
            int read = 0;
            while (read < 2500) {
                int v = dis.read();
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
                                            exitX = x;
                                            exitY = y;
                                            if (map[x][y] == 82) {
                                                map[x][y] = -1;
                                            } else {
                                                map[x][y] = -1;
                                            }
                                        }
                                    } else {
                                        mineCount++;
                                    }
                                } else {
                                    if (level == 5 && x == 24 && y == 37) {
                                        map[x][y] = 94;
                                    }
                                    if (level == 6 && x == 6 && y == 42) {
                                        map[x][y] = 97;
                                    }
                                    plantCount++;
                                }
                            } else {
                                turretUnitCount++;
                            }
                        } else {
                            barrelCount++;
                        }
                    } else {
                        apcCount++;
                    }
                } else {
                    turretCount++;
                }
                if (++x == 50) {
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
            mapLoader.loadNodes(nodes);
            int navSize = dis.readInt();
            System.out.println("dat size = " + navSize);
            byte[] nav = new byte[navSize];
            dis.read(nav);
            mapLoader.loadNav(nav);
            dis.close();
            return;
        } catch (Exception ioe) {
        }
    }

    public void spawnCrates() {
        try {
            int count = 0;
            for (int x = 0; x < 50; x++) {
                for (int y = 0; y < 50; y++) {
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
                        apcArray[count].launch(x << 4, y << 4, apcMode);
                        count++;
                    }
                }
            }
            for (int i = count; i < 5; i++) {
                apcArray[i].deactivate();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void spawnBarrels() {
        int count = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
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
                        barrelArray[count].spawn(x << 4, y << 4, 1);
                        count++;
                    }
                } else {
                    if (map[x][y] == 66) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    barrelArray[count].spawn(x << 4, y << 4, 0);
                    count++;
                }
            }
        }
        // blank barrels fill out the series
        for (int i = count; i < 19; i++) {
            barrelArray[i].deactivate();
        }
    }

    public void spawnTurrets() {
        int count = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                if (map[x][y] == 85 || map[x][y] == 88) {
                    turrets[count].spawn(x << 4, y << 4, 4);
                    if (map[x][y] == 85) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 90 || map[x][y] == 91) {
                    turrets[count].spawn(x << 4, y << 4, 3);
                    if (map[x][y] == 90) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 86 || map[x][y] == 89) {
                    turrets[count].spawn(x << 4, y << 4, 5);
                    if (map[x][y] == 86) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 84 || map[x][y] == 87) {
                    turrets[count].spawn(x << 4, y << 4, 6);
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
            turrets[i].deactivate();
        }
    }

    public void spawnDrills() {
        int count = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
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

    public void spawnMines() {
        int count = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                if (map[x][y] == 99 || map[x][y] == 101) {
                    mineArray[count].spawn(x << 4, y << 4, (byte) 7);
                    if (map[x][y] == 99) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 98 || map[x][y] == 100) {
                    mineArray[count].spawn(x << 4, y << 4, (byte) 8);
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
            mineArray[i].deactivate();
        }
    }

    public void spawnEnemies() {
        int count = 0;
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 50; y++) {
                if (map[x][y] == 74 || map[x][y] == 78) {
                    turretArray[count].spawn(x << 4, y << 4, 9, turretMode);
                    if (map[x][y] == 74) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 75 || map[x][y] == 79) {
                    turretArray[count].spawn(x << 4, y << 4, 10, turretMode);
                    if (map[x][y] == 75) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 76 || map[x][y] == 80) {
                    turretArray[count].spawn(x << 4, y << 4, 11, turretMode);
                    if (map[x][y] == 76) {
                        map[x][y] = -1;
                    } else {
                        map[x][y] = -1;
                    }
                    count++;
                }
                if (map[x][y] == 77 || map[x][y] == 81) {
                    turretArray[count].spawn(x << 4, y << 4, 12, turretMode);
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

    public void resetScores() {
        for (int i = 0; i < 32; i++) {
            bestScores[i] = 0;
        }
        level = 1;
        highestLevel = 1;
        saveData();
    }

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

    public void showLevelSelect() {
        trialMode = false;
        clearScreen = true;
        screenState = 14;
        delayTimer = 10;
        repaint();
        serviceRepaints();
    }

    public void handleInput() {
        if (delayTimer > 0) {
            delayTimer--;
            return;
        }
        if (screenState == 4) {
            int fired = 0;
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
                            world.prevWeapon();
                        }
                    } else {
                        world.fireWeapon(2);
                    }
                } else {
                    world.nextWeapon();
                }
            } else {
                world.fireWeapon(3);
            }
            if (input.isPressed(14) || input.isPressed(8)) {
                world.launchMissiles();
                fired = 1;
            }
            if (trialMode && fired != 0 && tutorialEngine.active) {
                tutorialEngine.finish();
                delayTimer = 10;
            }
        } else if (screenState != 22 && screenState != 23) {
            if (screenState == 14) {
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
                        menuLevelSelect.moveUp();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    } else if (input.isPressed(11)) {
                        menuLevelSelect.moveDown();
                        playSound(2);
                        delayTimer = 5;
                        serviceRepaints();
                        repaint();
                    }
                    if (input.isPressed(14)) {
                        playSound(3);
                        menuLevelSelect.select();
                        delayTimer = 10;
                        menuRedraw = true;
                        serviceRepaints();
                        repaint();
                    }
                } else if (screenState == 11) {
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
                        updateCamera();
                        repaint();
                        serviceRepaints();
                        if (trialMode) {
                            tutorialEngine.onKey(9);
                        }
                    }
                } else if (screenState == 21) {
                    if (input.isPressed(14)) {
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

    public void resetSprites() {
        heroSprite.visible = true;
        coinSprite.visible = false;
        exitSprite.visible = false;
        for (int i = 0; i < apcCount; i++) {
            apcSprites[i].visible = true;
        }
        for (int i = 0; i < barrelCount; i++) {
            chaserSprites[i].visible = true;
        }
        for (int i = 0; i < turretCount; i++) {
            walkerSprites[i].visible = true;
        }
        for (int i = 0; i < turretUnitCount; i++) {
            turretUnitSprites[i].visible = true;
            turretUnitSprites[i].setFrame(0);
        }
        for (int i = 0; i < mineCount; i++) {
            mineSprites[i].visible = true;
            mineSprites[i].setFrame(0);
        }
    }

    public void drawWorld(Graphics g, int x, int y) {
        mapScreen.paint(g, -x, -y);
        coinSprite.draw(g, x, y);
        for (int i = 0; i < 5; i++) {
            apcSprites[i].draw(g, x, y);
        }
        int projectileTotal = 15;
        for (int i = 0; i < projectileTotal; i++) {
            pickupSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 19; i++) {
            chaserSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 7; i++) {
            walkerSprites[i].draw(g, x, y);
        }
        for (int i = 0; i < 8; i++) {
            turretUnitSprites[i].draw(g, x, y);
        }
        exitSprite.draw(g, x, y);
        for (int i = 0; i < 4; i++) {
            drillSprites[i][0].draw(g, x, y);
            drillSprites[i][1].draw(g, x, y);
        }
        for (int i = 0; i < 5; i++) {
            mineSprites[i].draw(g, x, y);
        }
        int i = 8;
        while (--i >= 0) {
            world.particles[i].image.draw(g, x, y);
        }
        heroSprite.draw(g, x, y);
    }

    public void loadSpriteSheets() {
        try {
            plateHeight = 188;
            System.out.println("load rest of resources");
            menuBg = readImage();
            hudLeft = readImage();
            hudRight = readImage();
            ammoBarImage = readImage();
            fuelBarImage = readImage();
            levelHeader = readImage();
            crashImage = readImage();
            apcImage = readImage();
            apcAltImage = readImage();
            barrelImage = readImage();
            projectileImage = readImage();
            projectileAltImage = readImage();
            turretImage = readImage();
            turretAltImage = readImage();
            turretUnitAltImage = readImage();
            turretUnitImage = readImage();
            plantAltImage = readImage();
            plantImageA = readImage();
            plantImageB = readImage();
            mineImage = readImage();
            Image exitSheet = readImage();
            exitSprite = new Sprite(exitSheet, 14);
            floors = readImageArray();
            mapScreen = new TileMap(50, 50, floors, map, 176, plateHeight);
            Image heroSheet = readImage();
            heroSprite = new Sprite(heroSheet, 20);
            heroSprite.setHitBox(0, 0, 16, 16);
            Image gearSheet = readImage();
            coinSprite = new Sprite(gearSheet, 10);
            gearAltImage = readImage();
            helpImages = new Image[12];
            for (int i = 0; i < 12; i++) {
                helpImages[i] = readImage();
            }
            pagedText = new PagedText(Resources.misc[48], helpImages, 176, 208, font);
            world = new Tank(this);
            heroSprite.visible = true;
            coinSprite.visible = false;
            exitSprite.visible = false;

            /* create 5 Drone sprites */
            apcSprites = new Sprite[5];
            for (int i = 0; i < 5; i++) {
                apcSprites[i] = new Sprite(apcImage, 8);
                apcSprites[i].setHitBox(0, 0, 16, 16);
                apcSprites[i].visible = true;
            }
            int projectileTotal = 15;
            pickupSprites = new Sprite[projectileTotal];
            for (int i = 0; i < projectileTotal; i++) {
                pickupSprites[i] = new Sprite(projectileImage, 5);
                pickupSprites[i].setHitBox(6, 6, 4, 4);
                pickupSprites[i].setPosition(-160, 0);
            }
            chaserSprites = new Sprite[19];
            for (int i = 0; i < 19; i++) {
                chaserSprites[i] = new Sprite(barrelImage, 10);
                chaserSprites[i].setHitBox(0, 0, 16, 16);
                chaserSprites[i].visible = true;
            }
            walkerSprites = new Sprite[7];
            for (int i = 0; i < 7; i++) {
                walkerSprites[i] = new Sprite(turretImage, 7);
                walkerSprites[i].visible = true;
            }
            turretUnitSprites = new Sprite[8];
            for (int i = 0; i < 8; i++) {
                turretUnitSprites[i] = new Sprite(turretUnitImage, 1);
                turretUnitSprites[i].visible = true;
            }
            /* each plant has a pair of sprites */
            drillSprites = new Sprite[4][2];
            for (int i = 0; i < 4; i++) {
                drillSprites[i][0] = new Sprite(plantImageA, 4);
                drillSprites[i][0].visible = true;
                drillSprites[i][1] = new Sprite(plantImageB, 4);
                drillSprites[i][1].visible = true;
            }
            mineSprites = new Sprite[5];
            for (int i = 0; i < 5; i++) {
                mineSprites[i] = new Sprite(mineImage, 2);
                mineSprites[i].setHitBox(0, 0, 16, 16);
                mineSprites[i].visible = true;
            }
            cameraMinX = 0;
            cameraMaxX = 624;
            cameraMinY = 0;
            cameraMaxY = 800 - plateHeight;
            return;
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    public void initScreen() {
        try {
            mapScreen.setMap(map);
            hudDirty = true;
        } catch (Exception ioe) {
            System.out.println("Screen:init(): " + ioe);
        }
    }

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
                int ox = getWidth() - 150 >> 1;
                int oy = getHeight() - 150 >> 1;
                if (!mapDrawn) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                    for (int i = 0; i < 50; i++) {
                        for (int j = 0; j < 50; j++) {
                            drawTile(g, tileAt(i, j), ox + i * 3, oy + j * 3);
                        }
                    }
                    font.drawString(g, Resources.misc[29], 12, 190, Graphics.TOP | Graphics.LEFT);
                    drawNumber(g, barrelCount - barrelsDestroyed, 2, 146, 190);
                    mapDrawn = true;
                }
                if (cursorBlink) {
                    g.setColor(16637327);
                } else {
                    g.setColor(0);
                }
                g.fillRect(ox + (world.getPixelX() >> 4) * 3, oy + (world.getPixelY() >> 4) * 3, 3, 3);
                blinkCount++;
                if (blinkCount > 10) {
                    cursorBlink = !cursorBlink;
                    blinkCount = 0;
                }
            } else if (screenState == 22) {
                int i = 40;
                int j = 44;
                g.setClip(0, 0, 176, 208);
                if (!titleDrawn) {
                    g.setColor(3342438);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(39219);
                    g.fillRect(0, i, 176, 208 - i);
                    heroSprite.setFrame(0);
                    heroSprite.setPosition(96, i - 12);
                    heroSprite.draw(g, 0, 0);
                    titleDrawn = true;
                }
                if (randomInt(2) == 0) {
                    barrelArray[0].spawn(randomInt(208) - 16, randomInt(240) + j, 0);
                    chaserSprites[0].setFrame(randomInt(4));
                    chaserSprites[0].draw(g, 0, 0);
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
                    menuLevelSelect.paint(g);
                    menuRedraw = false;
                }
                menuLevelSelect.paintWithCursor(g);
            } else if (screenState == 8) {
                // loading bar
                int progress = loadStep * 130 / 10;
                g.drawImage(levelHeader, 19, 85, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, Resources.misc[42], 24, 88, Graphics.TOP | Graphics.LEFT);
                g.setColor(0);
                g.fillRect(progress + 24, 99, 130 - progress, 9);
            } else if (screenState == 12) {
                g.setClip(0, 0, 176, 208);
                font.drawString(g, Resources.misc[30], 5, plateHeight + 4, Graphics.TOP | Graphics.LEFT);
                drawNumber(g, level, 2, 154, plateHeight + 4);
                levelStartPending = false;
            } else if (screenState != 4 && screenState != 7) {
                if (screenState == 2) {
                    g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (screenState == 0) {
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
                        coinSprite.visible = false;
                        drawWorld(g, -cameraX, -cameraY);
                        g.drawImage(crashImage, world.getPixelX() - cameraX - 19, world.getPixelY() - cameraY - 12, Graphics.TOP | Graphics.LEFT);
                    } else if (screenState == 13) {
                        /* remaining fuel and ammo count as bonus */
                        if (world.maxPower > 0) {
                            fuelBonus = world.maxPower >> 1;
                            score += fuelBonus;
                            world.maxPower = 0;
                            hudLeftDirty = true;
                            scoreDirty = true;
                        }
                        if (world.powerLevel > 0) {
                            ammoBonus = world.powerLevel / 5;
                            score += ammoBonus;
                            world.powerLevel = 0;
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
                        drawNumber(g, ammoBonus, 6, k, j + 20);
                        drawNumber(g, score, 6, k, j + 40);
                        font.drawString(g, Resources.misc[34], i, plateHeight + 4, Graphics.TOP | Graphics.LEFT);
                        screenState = 21;
                    } else if (screenState == 16) {
                        g.setColor(0);
                        g.setClip(0, 0, 176, 208);
                        g.fillRect(0, 0, 176, 208);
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
                g.setClip(0, 0, 176, plateHeight);
                drawWorld(g, -cameraX, -cameraY);
                if (trialMode && tutorialEngine.active) {
                    tutorialEngine.paint(g);
                }
                if (screenState == 7) {
                }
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
                    int width = world.maxPower * barMax / 1000;
                    g.drawImage(fuelBarImage, 9, plateHeight + 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.fillRect(9 + width, plateHeight + 2, barMax - width, 8);
                    g.drawImage(hudRight, 0, plateHeight + 2, Graphics.TOP | Graphics.LEFT);
                    hudLeftDirty = false;
                }
                if (hudRightDirty) {
                    int width = world.powerLevel * barMax / maxStep;
                    g.drawImage(ammoBarImage, 9, plateHeight + 11, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                    g.fillRect(9 + width, plateHeight + 11, barMax - width, 8);
                    g.drawImage(hudLeft, 0, plateHeight + 11, Graphics.TOP | Graphics.LEFT);
                    hudRightDirty = false;
                }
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

    public void drawNumber(Graphics g, int value, int numDigits, int x, int y) {
        digitBuffer = new Integer(value).toString();
        int length = digitBuffer.length();
        for (int i = 0; i < numDigits - length; i++) {
            digitBuffer = "0" + digitBuffer;
        }
        font.drawString(g, digitBuffer, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void updateCamera() {
        cameraX = world.getPixelX() + 8 - 88;
        cameraY = world.getPixelY() + 8 - (plateHeight >> 1);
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
