import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The canvas, its loop and the game's shared state (all static: one instance).
public final class GameState extends Canvas implements Runnable {
    /**
     * This gives about 16 frames a second; run sleeps whatever is left of each 60 ms.
     */
    static final int FRAME_MS = 60;

    // lifecycle
    private static GameState instance;
    private static Display display;
    private static Thread loop;
    private static Image buffer;
    static Graphics graphics;
    private static String[] texts;
    private static Random random = new Random();
    private static int[] sine = new int[GameState.angleFull];

    // screens and transitions
    static int screen;
    static int nextScreen;
    static boolean switchPending;
    static int pendingTarget = -1;
    static boolean pendingAction;
    static boolean actionReady;
    static int fadeAction;
    static int fadeDir;
    static long fadeTimer = 300L; // 300 = no fade, 0 = black
    static int transitionState;
    static int levelMode;
    static int unloadPhase;
    static int subState;
    static boolean isPaused;

    // input: bits 0..9 keys 0-9, 1024 UP, 2048 DOWN, 4096 LEFT, 8192 RIGHT, 16384 FIRE,
    // 32768 right soft key (OK), 65536 left soft key (BACK): MenuScreens.drawSoftKeys draws them so
    private static int keysDown;
    private static int keysHit;
    static int frameKeysDown;
    static int frameKeysHit;
    static int forcedKeys;
    /**
     * -1 lets every key through; ActionUtil.disableKeys clears bits.
     */
    static int enabledKeys = -1;
    static int lastKey;

    // timing
    static int frameDelta;
    static int frameCounter;

    // text, fonts and the pop-up of MenuScreens.showTitle
    static Font[] fonts = new Font[1];
    static String label;
    static String wrapped;
    static String titleText;
    static int titleCode;
    static int titleMode;
    static boolean titleDone;
    static int titleTime; // ms
    static int titleStart;
    static int titleHeight;
    static int warningFrames;

    // math
    static final int angleFull = 256;
    static final int angleHalf = 128;

    // the level being played: the hero's start and the exit, pixels (exitX -1: none, a boss level)
    static int startX;
    static int startY;
    static int exitX;
    static int heroId; // Player.initialize's heroId: 0, or 1 (the hook and the ground pound)
    /**
     * This is scratch space: updateLevel's snapshot of spriteList, then paintLevel's draw order.
     * Its size matches spriteList's 200.
     */
    private static GameActor[] frameList = new GameActor[200];

    // resources
    static Font[] pack;
    static Font sprites;
    static Font iconSprites;
    static Font titleSprite;
    static Font titleSprite2;
    static Font[] templates = new Font[101];
    static Font[] fontPool;
    static Object imageCache;
    static Object bigImage;
    static Object tileCache;
    static Object layerMap;
    static byte[] tileMap;
    static int tileCount;

    // menus and soft keys
    static int[] items;
    static int[] itemList = new int[16];
    static int itemCount;
    static int[] listCursors = new int[28]; // cursor per list id (= screen id)
    static int selectedIndex;
    static int scrollOffset;
    static int visibleCount;
    static boolean showArrows;
    static boolean allowScroll;
    static boolean blinkEnabled;
    static boolean moreMenuShown;
    static boolean redraw;
    static boolean dirty;
    static boolean dirtyA;
    static boolean dirtyB;
    static boolean showOptions;
    static int okKeyLabel = -1;
    static int backKeyLabel = -1;
    static int softKeysHidden;

    // unlock screen: levelMoves[level] = moves learnt after it (odd ids from 17, move m is
    // unlock bit (m - 17) >> 1); tutorialIds[i] = icon/demo animation of move bit i
    static int[][] levelMoves = {{17}, {19}, {21}, {23}, {}, {}, {}, {}, {}, {}};
    static int[] tutorialIds = {18, 20, 22, 24};
    static GameActor tutorialActor;
    static int tutorialState;
    static int tutorialValue;
    static int slideX;
    static int unlockMask;

    // progress
    static int currentLevel;
    static int unlockedCount;
    static int counter;
    static int[] levelStars = new int[10];
    static int selectedLevel;
    static boolean pendingSave;
    static int starCount;
    static int scoreValue;
    static int coinCount;

    // play statistics
    static int enemiesDefeated;
    static int itemsCollected;
    static int bonusCollected;
    static boolean lifeCollected;
    static boolean playerHit;
    static boolean checkpointActive;
    static int checkpointTextFrames;
    static int[][] pickupIcons = {{-1, 0}, {-1, 0}, {-1, 0}};
    static boolean boostActive;
    static int boostDistance;
    static int boostStartX;
    static int comboCount;
    static int streak;
    static int timerA;
    static int timerB;
    static boolean gameOverPending;

    // world and camera (pixels; bounds x256)
    static int cameraX;
    static int cameraY;
    static int screenOffsetY;
    static int[] cameraBounds = new int[4];
    static int[] wakeBounds = new int[4];
    static int scrollMinX;
    static int scrollMinY;
    static int scrollMaxX;
    static int scrollMaxY;
    static int viewWidth = 176;
    static int viewHeight = 208;
    static int viewTileW;
    static int mapTileW;
    static int mapTileH;
    static GameActor cameraZone;
    static int[][] waterZones;

    // actors
    static GameActor[] actorPool = new GameActor[120]; // a level's actors all at once, and runtime spawns
    static GameActor[] actorQueue = new GameActor[30];
    static int actorQueueCount;
    static GameActor[] spriteList = new GameActor[200];
    static byte[] spriteIndex = new byte[121]; // the pool's slots, then the hero's
    static int spriteCount;
    /**
     * loadLevel replaces this with 30 + the level's actor count rows.
     */
    static short[][] spawnRows = new short[30][];
    static int pendingCount;
    static int spawnCounter;
    static GameActor[] checkpoints;
    static int[] levelFlags = new int[10];

    // sound
    static boolean musicOn = true;
    static boolean effectsOn = true;
    static boolean soundOn;
    static int currentSound = -1;
    static long lastSoundTime;
    static long pendingTime;
    static int[] priorities = new int[17];

    static {
        for (int i = 0; i < angleFull; i++) {
            // The sine is rounded, x256, at 256 steps a turn: sine[0] 0, sine[64] 256, sine[192]
            // -256.
            sine[i] = (int) Math.floor(Math.sin(i * Math.PI / angleHalf) * 256 + 0.5);
        }
        for (int i = 0; i < actorPool.length; i++) {
            actorPool[i] = new GameActor();
        }
    }

    GameState(MIDlet midlet, Display d) {
        instance = this;
        display = d;
        setFullScreenMode(true);
        // The game draws at a fixed 176 x 208; paint centres the result on the real screen.
        buffer = Image.createImage(screenWidth(), screenHeight());
    }

    // ---- lifecycle ----

    void init() {
        try {
            texts = readLines("/0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        fonts[0] = new Font();
        // The pack stays loaded only until its two entries are taken, because packEntry reads
        // GameState.pack.
        loadPack("/1");
        sprites = ActionUtil.packEntry(0, 1, true, true);
        iconSprites = ActionUtil.packEntry(1, 1, true, true);
        releasePack();
        loadProgress();
        MenuScreens.setSound(musicOn, effectsOn);
        MenuScreens.setPending(20);
        display.setCurrent(this);
    }

    // the record that ActionUtil.saveProgress writes
    static void loadProgress() {
        try {
            // With false, a missing store throws and every field keeps its default.
            RecordStore rs = RecordStore.openRecordStore("GloftICEA", false);
            byte[] record;
            try {
                record = rs.enumerateRecords(null, null, false).nextRecord();
            } finally {
                rs.closeRecordStore();
            }
            // The read order matches ActionUtil.saveProgress. A short record throws partway, and
            // the fields read before that keep their new values.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            currentLevel = in.readInt();
            unlockedCount = in.readInt();
            counter = in.readInt();
            unlockMask = in.readInt();
            musicOn = in.readBoolean();
            effectsOn = in.readBoolean();
            for (int i = 0; i < levelStars.length; i++) {
                levelStars[i] = in.readByte();
            }
        } catch (Exception e) {
            // no saved progress yet: defaults
        }
    }

    void resume() {
        // Only one loop thread runs: a second showNotify while it runs starts none.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    static void pause() {
        // Clearing loop ends run at its next check, and resume then starts a fresh thread.
        loop = null;
        GameCore.closeChannels();
        // Leaving the app mid-level opens the in-game menu, unless a screen switch is already due.
        if (screen == 13 && !switchPending) {
            MenuScreens.setPending(14);
        }
    }

    static void release() {
        loop = null;
    }

    protected void showNotify() {
        resume();
    }

    protected void hideNotify() {
        pause();
    }

    public void run() {
        long last = System.currentTimeMillis();
        // The thread runs only while it is the current loop, so pause or a newer thread stops it.
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            synchronized (GameState.class) {
                // dt is held to 0..200 ms: a clock step back gives 0, and a long stall advances
                // play at most 200 ms.
                frame((int) Math.min(Math.max(now - last, 0), 200));
            }
            last = now;
            long wait = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                // Sleeping at least 1 ms lets an overlong frame still yield to other threads.
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // one frame of dt ms: keys, a pending screen switch, the screen's update, then paint
    void frame(int dt) {
        frameDelta = dt;
        frameCounter++;
        synchronized (this) {
            // Keys hit this frame count as down too, so a press released before the frame is seen
            // once as held. forcedKeys add keys nobody pressed, and enabledKeys masks both.
            // keyPressed shares this lock, so no press is cleared unseen.
            frameKeysDown = (keysDown | keysHit | forcedKeys) & enabledKeys;
            frameKeysHit = keysHit & enabledKeys;
            keysHit = 0;
        }
        try {
            // A switch releases the old screen (step 3) before nextScreen starts (step 0) and
            // resets the fade to none. The new screen then updates in this same frame.
            if (switchPending) {
                switchPending = false;
                runScreen(screen, 3);
                screen = nextScreen;
                fadeTimer = 300L;
                fadeDir = 0;
                runScreen(screen, 0);
            }
            runScreen(screen, 1);
            // The pop-up counts down in real ms and sets titleDone once when it runs out.
            if (titleTime > 0 && (titleTime -= frameDelta) <= 0) {
                titleTime = 0;
                titleDone = true;
            }
            repaint();
            serviceRepaints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        int w = screenWidth();
        int h = screenHeight();
        // Everything draws into the 176 x 208 buffer; g, the real screen, is used only at the end.
        graphics = buffer.getGraphics();
        runScreen(screen, 2);
        graphics.setClip(0, 0, w, h);
        // The fade overlay's opacity: fadeTimer 300 gives 0, 150 gives 127, and 0 gives 255
        // (black).
        int alpha = (int) (300L - fadeTimer) * 255 / 300;
        if (alpha > 0) {
            // A translucent black strip 8 rows high is tiled down the screen, which keeps the ARGB
            // array at 176 * 8 ints.
            int[] shade = new int[w * 8];
            for (int i = 0; i < shade.length; i++) {
                shade[i] = alpha << 24;
            }
            Image strip = Image.createRGBImage(shade, w, 8, true);
            for (int y = 0; y < h; y += 8) {
                graphics.drawImage(strip, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        MenuScreens.drawSoftKeys(graphics);
        if (titleTime > 0) {
            graphics.setColor(0);
            // The box sits around the text block with 6 px of margin above and below.
            graphics.fillRect(4, (h - titleHeight >> 1) - 6, w - 8, titleHeight + 12);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(4, (h - titleHeight >> 1) - 6, w - 9, titleHeight + 11);
            fonts[0].setTextStyle(0);
            fonts[0].drawText(graphics, wrapped, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The buffer is centred on the real canvas, and a larger screen gets a black border.
        g.drawImage(buffer, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    // ---- screens: step 0 init, 1 update, 2 paint, 3 release ----

    static void runScreen(int id, int step) {
        switch (id) {
            case 4: // loading: the unload phases, then on to pendingTarget (13 a level, 6 the menu)
                if (step == 0) {
                    // levelMode 1 shows the level's name while loading.
                    levelMode = pendingTarget == 13 ? 1 : 0;
                    subState = pendingTarget == 13 ? 0 : 1; // to the menu: end the level's session
                    MenuScreens.releaseTitleArt();
                    pendingAction = true;
                    setSoftKeys(-1, -1, false);
                } else if (step == 1) {
                    MenuScreens.runUnloadPhases();
                    actionReady = true;
                    MenuScreens.consumePending();
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    if (levelMode == 1) {
                        fonts[0].setTextStyle(0);
                        fonts[0].drawString(graphics, new StringBuffer().append(getText(0).toUpperCase()).append(" ").append(currentLevel + 1).toString(), screenWidth() >> 1, screenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 6: // main menu: moreMenuShown false = the 4 big buttons, true = the list of the other entries
                if (step == 0) {
                    MenuScreens.loadTitleArt();
                    transitionState = 1;
                    setMainMenu(6);
                    MenuScreens.playSound(0, 0, false);
                } else if (step == 1) {
                    boolean wasMoreMenu = moreMenuShown;
                    // With no fade running, listKeys moves the cursor and reports a choice; -1
                    // means nothing was chosen.
                    int item = listKeys(-1);
                    if (item >= 0) {
                        if (item == 7) {
                            fadeAction = 2;
                        } else {
                            // Text id to screen: 4 level select (7), 5 options (10), 6 help (11),
                            // 74 more games (27), and any other (8) the exit question (15).
                            fadeTo(item == 4 ? 7 : item == 5 ? 10 : item == 6 ? 11 : item == 74 ? 27 : 15);
                        }
                    } else if (moreMenuShown && fadeAction == 0 && fadeDir == 0 && checkKey(65536, false)) {
                        fadeAction = 3;
                    }
                    MenuScreens.updateFade(true);
                    // Switching between the buttons and the list rebuilds the items, with the
                    // cursor back on the first.
                    if (moreMenuShown != wasMoreMenu) {
                        setMainMenu(-1);
                    }
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 120);
                } else {
                    listCursors[6] = selectedIndex;
                }
                break;
            case 7: // level select: levels 0..7 open one by one, bonus levels 8 and 9 by total stars
                if (step == 0) {
                    redraw = true;
                    setSoftKeys(45, 45, false);
                } else if (step == 1) {
                    if (fadeAction == 0) {
                        // The key masks: 4112 LEFT or 4, 8256 RIGHT or 6, 1028 UP or 2, 2304 DOWN
                        // or 8, 49184 OK, FIRE or 5, 65536 BACK.
                        if (checkKey(4112, false)) {
                            moveLevel(-1);
                        } else if (checkKey(8256, false)) {
                            moveLevel(1);
                        } else if (checkKey(1028, false)) {
                            moveLevel(-3);
                        } else if (checkKey(2304, false)) {
                            moveLevel(3);
                        } else if (checkKey(49184, false) && levelOpen(selectedLevel)) {
                            currentLevel = selectedLevel;
                            pendingTarget = 13;
                            fadeAction = 1;
                        } else if (checkKey(65536, false)) {
                            fadeTo(6);
                        }
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawLevelSelect();
                }
                break;
            case 10: // options: music and effects on or off, kept in the saved record
                if (step == 0) {
                    MenuScreens.setItems(10, new int[] {10, 11}, 2);
                    setSoftKeys(45, 45, false);
                } else if (step == 1) {
                    if (listKeys(6) >= 0) {
                        // XOR flips only the chosen row's setting: row 0 music, row 1 effects.
                        MenuScreens.setSound(musicOn ^ (selectedIndex == 0), effectsOn ^ (selectedIndex == 1));
                        ActionUtil.saveProgress();
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 120);
                    // the on/off icon at the right of each row (rows 30 px apart around y 120)
                    for (int i = 0; i < itemCount; i++) {
                        // Example with 2 rows: the rows sit at 105 and 135 and the icons start at
                        // 92 and 122; frame 25 means on, 26 off.
                        iconSprites.drawFrame(graphics, (i == 0 ? musicOn : effectsOn) ? 25 : 26, 0, 127, 120 - (itemCount - 1) * 15 + i * 30 - 13, 0, 0, 0);
                    }
                } else {
                    listCursors[10] = selectedIndex;
                }
                break;
            case 11: // help topics; a topic's text is the next text id
                if (step == 0) {
                    transitionState = 1;
                    showOptions = true;
                    MenuScreens.setItems(11, new int[] {12, 14, 16}, 3);
                    setSoftKeys(45, 45, false);
                } else if (step == 1) {
                    if (listKeys(6) >= 0) {
                        fadeTo(24);
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 104);
                } else {
                    listCursors[11] = selectedIndex;
                }
                break;
            case 13: // in game; the level stays loaded while it goes to 14 or 19 and back
                if (step == 0) {
                    // A level kept through pause or game over (tileMap not null) resumes rather
                    // than reloading.
                    if (tileMap == null) {
                        loadLevel(currentLevel);
                    }
                    setSoftKeys(162, -1, false);
                } else if (step == 1) {
                    if (checkKey(98304, false)) { // either soft key
                        MenuScreens.setPending(14);
                    } else {
                        updateLevel();
                    }
                } else if (step == 2) {
                    paintLevel();
                } else {
                    enabledKeys = -1;
                    forcedKeys = 0;
                    // tileMap null marks the level unloaded, so step 0 loads it again next time.
                    // Only pause (14) and game over (19) keep it.
                    if (nextScreen != 14 && nextScreen != 19) {
                        tileMap = null;
                    }
                }
                break;
            case 14: // in-game menu: resume, main menu
                if (step == 0) {
                    isPaused = true;
                    MenuScreens.setItems(14, new int[] {114, 113}, 2);
                    setSoftKeys(-1, -1, false);
                } else if (step == 1) {
                    int item = listKeys(-1);
                    // BACK resumes as well.
                    if (item == 114 || checkKey(65536, false)) {
                        MenuScreens.setPending(13);
                    } else if (item == 113) {
                        leaveLevel();
                    }
                } else if (step == 2) {
                    paintLevel();
                    fonts[0].setTextStyle(2);
                    fonts[0].drawString(graphics, getText(115).toUpperCase(), screenWidth() >> 1, 60, Graphics.HCENTER | Graphics.VCENTER);
                    MenuScreens.drawList(graphics, 120);
                } else {
                    isPaused = false;
                }
                break;
            case 19: // game over over the stopped level, then its list
                if (step == 0) {
                    MenuScreens.showTitle(111, 2000, false);
                    setSoftKeys(-1, -1, false);
                } else if (step == 1) {
                    // The game-over title ends after its 2000 ms or on OK.
                    if (titleDone || checkKey(49184, false)) {
                        MenuScreens.setPending(21);
                    }
                } else if (step == 2) {
                    paintLevel();
                } else {
                    titleTime = 0;
                }
                break;
            case 21: // game-over list: retry from the last save point, or the main menu
                if (step == 0) {
                    MenuScreens.setItems(21, new int[] {112, 113}, 2);
                } else if (step == 1) {
                    int item = listKeys(-1);
                    if (item == 112) {
                        // The rest of the level stays as it was, and screen 13's step 0 finds
                        // tileMap set and does not reload.
                        respawnHero();
                        MenuScreens.setPending(13);
                    } else if (item == 113) {
                        leaveLevel();
                    }
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    fonts[0].setTextStyle(2);
                    fonts[0].drawString(graphics, getText(111).toUpperCase(), screenWidth() >> 1, 50, Graphics.HCENTER | Graphics.VCENTER);
                    MenuScreens.drawList(graphics, 120);
                    // big icons right of the rows (rows at y 105 and 135): the hero, a way back
                    templates[0].drawFrame(graphics, 0, 0, (screenWidth() >> 1) + 42, 108, 0, 0, 0);
                    iconSprites.drawFrame(graphics, 21, 0, (screenWidth() >> 1) + 42, 128, 0, 0, 0);
                }
                break;
            case 15: // "exit game?"
            case 20: // "enable sound?"
                if (step == 0) {
                    setSoftKeys(-1, -1, false);
                } else if (step == 1 && id == 15) {
                    if (checkKey(49184, false)) {
                        // destroyApp, then notifyDestroyed tells the platform the MIDlet has
                        // ended.
                        GloftICEA.instance.destroyApp(true);
                        GloftICEA.instance.notifyDestroyed();
                    } else if (checkKey(65536, false)) {
                        MenuScreens.setPending(6);
                    }
                } else if (step == 1) {
                    if (checkKey(49184, false)) {
                        // OK keeps sound on if it already is, or else turns music and effects on;
                        // BACK turns both off.
                        if (!soundOn) {
                            MenuScreens.setSound(true, true);
                        }
                        MenuScreens.setPending(6);
                    } else if (checkKey(65536, false)) {
                        MenuScreens.setSound(false, false);
                        MenuScreens.setPending(6);
                    }
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    fonts[0].setTextStyle(0);
                    fonts[0].drawString(graphics, getText(id == 20 ? 1 : 9).toUpperCase(), screenWidth() >> 1, screenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    fonts[0].drawString(graphics, getText(3).toUpperCase(), 2, screenHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
                    fonts[0].drawString(graphics, getText(2).toUpperCase(), screenWidth() - 2, screenHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
            case 18: // unlock screen: the stage's new moves; continue plays on, back goes to the menu
                MenuScreens.runUnlockScreen(instance, step);
                break;
            case 24: // help page: the chosen topic's text crawls up (DOWN: faster); back returns
                if (step == 0) {
                    transitionState = 0;
                    // The topic's body is the text id after its title; an item's low 28 bits hold
                    // its text id.
                    ScrollingText.start(getText((itemList[selectedIndex] & 0xFFFFFFF) + 1), screenWidth(), screenHeight());
                    setSoftKeys(-1, 45, false);
                } else if (step == 1) {
                    ScrollingText.update();
                    if (fadeAction == 0 && checkKey(65536, false)) {
                        fadeTo(11);
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    fonts[0].setTextStyle(0);
                    fonts[0].drawString(graphics, getText(itemList[selectedIndex] & 0xFFFFFFF).toUpperCase(), screenWidth() >> 1, 22, Graphics.HCENTER | Graphics.VCENTER);
                    ScrollingText.render(graphics);
                } else {
                    ScrollingText.dispose();
                }
                break;
            case 26: // results of the level just played; OK goes on to the unlock screen
                if (step == 0) {
                    setSoftKeys(45, -1, false);
                } else if (step == 1 && checkKey(49184, false)) {
                    MenuScreens.setPending(18);
                } else if (step == 2) {
                    MenuScreens.drawResults();
                }
                break;
            case 27: // more games: the Platform page; its back returns to the main menu
                if (step == 0) {
                    setSoftKeys(-1, -1, false);
                } else if (step == 1) {
                    MenuScreens.handleMoreGamesKeys();
                } else if (step == 2) {
                    MenuScreens.drawMoreGames();
                }
                break;
        }
    }

    // the main menu's items and soft keys for its look (listId -1: cursor on the first item)
    static void setMainMenu(int listId) {
        MenuScreens.setItems(listId, moreMenuShown ? new int[] {74, 8} : new int[] {4, 5, 6, 7}, 4);
        setSoftKeys(45, moreMenuShown ? 45 : -1, false);
    }

    // keys of a list page while no fade runs: UP/DOWN move the cursor, back fades to screen
    // `back` (-1: none); returns the text id of the entry chosen, else -1
    static int listKeys(int back) {
        // While a fade runs, no key moves the cursor or chooses.
        if (fadeAction != 0 || fadeDir != 0) {
            return -1;
        }
        if (checkKey(1028, false) && selectedIndex > 0) {
            selectedIndex--;
        } else if (checkKey(2304, false) && selectedIndex < itemCount - 1) {
            selectedIndex++;
        } else if (back >= 0 && checkKey(65536, false)) {
            fadeTo(back);
        }
        // OK is read even in a frame where the cursor moved, and then picks the new entry.
        return checkKey(49184, false) ? itemList[selectedIndex] & 0xFFFFFFF : -1;
    }

    // fade out, then switch to the screen
    static void fadeTo(int target) {
        pendingTarget = target;
        fadeAction = 4;
    }

    // level (0..9) can be played: the regular ones up to unlockedCount, the bonus ones 8 and 9
    // from 12 and 27 stars
    static boolean levelOpen(int level) {
        // && binds before ||: level <= unlockedCount, or level 8 with enough stars, or level 9
        // with enough stars.
        return level <= unlockedCount || level == 8 && getTotalStars() >= Tables.bonusLevelStars[0] || level == 9 && getTotalStars() >= Tables.bonusLevelStars[1];
    }

    // moves the level-select cursor d slots (+-1 across, +-3 down the 3-wide grid) to the next
    // open level that way; levels 0..7 sit in slots 0..7, bonus levels 8 and 9 in slots 9 and 10
    static void moveLevel(int d) {
        // Example: from level 9 (slot 10), d -3 tries slot 7 (level 7), then 4, then 1, and takes
        // the first open one. With no open level that way, the cursor stays where it is.
        for (int slot = (selectedLevel < 8 ? selectedLevel : selectedLevel + 1) + d; slot >= 0 && slot < 12; slot += d) {
            // Slots 8 and 11 are empty grid cells; slots 9 and 10 map back to levels 8 and 9.
            if (slot != 8 && slot != 11 && levelOpen(slot < 8 ? slot : slot - 1)) {
                selectedLevel = slot < 8 ? slot : slot - 1;
                redraw = true;
                return;
            }
        }
    }

    // soft-key labels of MenuScreens.drawSoftKeys: OK (the right key) and back (the left key);
    // -1 none, 162 the text MENU, 50 the other OK icon, any other id (45 here) the plain icon
    static void setSoftKeys(int okLabel, int backLabel, boolean c) {
        okKeyLabel = okLabel;
        backKeyLabel = backLabel;
    }

    // ---- input ----

    protected synchronized void keyPressed(int keyCode) {
        // frame's key snapshot holds the same lock, so a press is never cleared unseen.
        int bit = keyBit(keyCode);
        keysDown |= bit;
        keysHit |= bit;
    }

    protected void keyReleased(int keyCode) {
        keysDown &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Keys 0-9 map to bits 0..9; KEY_NUM5 gives 32.
            return 1 << keyCode - KEY_NUM0;
        }
        // -6 and -7 are the left and right soft-key codes on many handsets. They are not game
        // actions, so they are tested first.
        if (keyCode == -6) {
            return 65536;
        }
        if (keyCode == -7) {
            return 32768;
        }
        // getGameAction throws IllegalArgumentException for a code that is no key. Such a code,
        // like any unmapped one, gives 0.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 1024;
                case DOWN:
                    return 2048;
                case LEFT:
                    return 4096;
                case RIGHT:
                    return 8192;
                case FIRE:
                    return 16384;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    // held: any of the keys is down now; !held: any was pressed since the last frame
    static boolean checkKey(int mask, boolean held) {
        return ((held ? frameKeysDown : frameKeysHit) & mask) != 0;
    }

    static boolean checkAnyKey(boolean held) {
        return (held ? frameKeysDown : frameKeysHit) != 0;
    }

    // ---- graphics ----

    static int screenWidth() {
        return 176;
    }

    static int screenHeight() {
        return 208;
    }

    static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    // vertical gradient in `steps` bands from argbTop to argbBottom (alpha ignored)
    static void fillGradient(int x, int y, int w, int h, int argbTop, int argbBottom, int steps) {
        for (int i = 0; i < steps; i++) {
            int c = 0;
            // s 0, 8 and 16 are blue, green and red, each interpolated alone, with alpha left out.
            // Example: 0x000000 to 0x0000FF in 4 bands gives blue 0, 63, 127, 191, so the bottom
            // colour itself is never reached.
            for (int s = 0; s <= 16; s += 8) {
                int top = argbTop >> s & 0xFF;
                c |= top + ((argbBottom >> s & 0xFF) - top) * i / steps << s;
            }
            graphics.setColor(c);
            // Band edges come from y + h * i / steps, so integer rounding leaves no gap and the
            // bands fill h exactly.
            int y0 = y + h * i / steps;
            graphics.fillRect(x, y0, w, y + h * (i + 1) / steps - y0);
        }
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static int clipX() {
        return graphics.getClipX();
    }

    static int clipY() {
        return graphics.getClipY();
    }

    static int clipWidth() {
        return graphics.getClipWidth();
    }

    static int clipHeight() {
        return graphics.getClipHeight();
    }

    // one line of text clipped to a boxW x boxH box placed at (x, y) by anchor, aligned in it by align
    static void drawTextBox(Graphics g, String s, int x, int y, int anchor, int boxW, int boxH, int align) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= boxW >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= boxW;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= boxH >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= boxH;
        }
        // The caller's clip is saved and restored, since clipRect only narrows it to the box.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, boxW, boxH);
        fonts[0].drawString(g, s,
                (align & Graphics.HCENTER) != 0 ? x + (boxW >> 1) : (align & Graphics.RIGHT) != 0 ? x + boxW : x,
                (align & Graphics.VCENTER) != 0 ? y + (boxH >> 1) : (align & Graphics.BOTTOM) != 0 ? y + boxH : y,
                align);
        g.setClip(cx, cy, cw, ch);
    }

    // ---- text and resources ----

    static String getText(int id) {
        return texts[id];
    }

    // the lines of a text resource (the text table, the sprite packs, the level files)
    static String[] readLines(String path) throws IOException {
        InputStream in = GameState.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        // The text is decoded as UTF-8 and split at '\n'. A '\r' before it stays on the line,
        // which the callers trim, and a file ending in '\n' gives an empty last line.
        String s = new String(out.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = s.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(s.substring(start, end));
        }
        lines.addElement(s.substring(start));
        String[] a = new String[lines.size()];
        lines.copyInto(a);
        return a;
    }

    // the words of a line of a pack or a level file, split at spaces
    static String[] words(String line) {
        Vector words = new Vector();
        for (int i = 0; i < line.length(); ) {
            int j = i;
            // Any char up to ' ', '\r' and tabs included, separates words; runs of them give no
            // empty words.
            while (j < line.length() && line.charAt(j) > ' ') {
                j++;
            }
            if (j > i) {
                words.addElement(line.substring(i, j));
            }
            i = j + 1;
        }
        String[] t = new String[words.size()];
        words.copyInto(t);
        return t;
    }

    static void loadPack(String path) {
        pack = Font.readPack(path);
    }

    static void releasePack() {
        pack = null;
    }

    // ---- math: angles in angleFull units a turn, sin/cos x256, fixed point 8 bits ----

    static int sin(int angle) {
        // & 255 wraps any angle into the table, negative ones too: sin(-64) reads sine[192] =
        // -256.
        return sine[angle & (angleFull - 1)];
    }

    static int cos(int angle) {
        // cos is sin a quarter turn (64) ahead.
        return sine[angle + 64 & (angleFull - 1)];
    }

    // atan2 with y up, 0..angleFull-1
    static int angleOf(int dx, int dy) {
        long ax = Math.abs(dx);
        long ay = Math.abs(dy);
        int a = 0;
        // a steps up from 0 while the tangent at a + 1/2 (averaged neighbours) is below ay / ax,
        // which rounds to the nearest step. The test is cross-multiplied in long, with no
        // division. Example: (1, 1) gives 32, (0, 5) gives 64, (0, 0) gives 0.
        while (a < 64 && (sine[a] + sine[a + 1]) * ax < (sine[64 - a] + sine[63 - a]) * ay) {
            a++;
        }
        if (dx < 0) {
            // Then into the quadrant: dx < 0 mirrors to 128 - a and dy < 0 to 256 - a. Example:
            // (-1, 0) gives 128, (0, -1) gives 192.
            a = angleHalf - a;
        }
        if (dy < 0) {
            a = angleFull - a;
        }
        return a & (angleFull - 1);
    }

    static int toDegrees(int angle) {
        // Example: 64 units give 90.
        return angle * 360 / angleFull;
    }

    static int multiplyFix(int a, int b) {
        // This has 8 fractional bits: 1.5 * 2.0 is 384 * 512 >> 8 = 768 (3.0), with the product
        // formed in long.
        return (int) ((long) a * b >> 8);
    }

    static int divideFix(int a, int b) {
        // Example: 1.0 / 2.0 is (256 << 8) / 512 = 128 (0.5); b 0 throws ArithmeticException.
        return (int) (((long) a << 8) / b);
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int nextRandom() {
        return random.nextInt();
    }

    static int atLeast(int value, int min) {
        return value > min ? value : min;
    }

    // ---- progress and play ----

    static int getTotalStars() {
        int total = 0;
        for (int i = 0; i < levelStars.length; i++) {
            total += levelStars[i];
        }
        return total;
    }

    static int getBottomLimit() {
        return screenHeight();
    }

    // ---- levels ----

    // loads "/level<n + 1>" (format: the comment at the top of src/main/resources/level1) and starts it
    static void loadLevel(int level) {
        // Everything of the previous level goes first: actors, SpriteLogic's state and the timers.
        ActionUtil.releaseAllActors();
        SpriteLogic.resetState();
        ActionUtil.stopTimers();
        // The templates of "/7" load once and stay for every later level.
        if (templates[0] == null) {
            loadPack("/7");
            for (int k = 0; k < pack.length; k++) {
                templates[k] = ActionUtil.packEntry(k, 511, true, true);
            }
            releasePack();
        }
        Vector segs = new Vector();
        Vector actors = new Vector();
        Vector water = new Vector();
        exitX = -1;
        heroId = 0;
        String[] lines = {};
        try {
            lines = readLines("/level" + (level + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int row = -1;
        for (int k = 0; k < lines.length; k++) {
            String line = lines[k].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // After a map line, the next mapTileH non-comment lines are tile rows, one digit per
            // tile. Each row needs at least mapTileW characters.
            if (row >= 0 && row < mapTileH) {
                for (int x = 0; x < mapTileW; x++) {
                    tileMap[row * mapTileW + x] = (byte) (line.charAt(x) - '0');
                }
                row++;
                continue;
            }
            String[] t = words(line);
            int[] v = new int[t.length - 1];
            for (int i = 0; i < v.length; i++) {
                v[i] = Integer.parseInt(t[i + 1]);
            }
            // Keywords match by prefix, and v holds the numbers after the keyword.
            if (line.startsWith("map")) {
                mapTileW = v[0];
                mapTileH = v[1];
                tileMap = new byte[mapTileW * mapTileH];
                row = 0;
            } else if (line.startsWith("flags")) {
                levelFlags[level] = v[0];
            } else if (line.startsWith("start")) {
                startX = v[0];
                startY = v[1];
            } else if (line.startsWith("exit")) {
                exitX = v[0];
            } else if (line.startsWith("hero")) {
                heroId = v[0];
            } else if (line.startsWith("water")) {
                // Water zones are given in pixels and kept x256.
                water.addElement(new int[] {v[0] << 8, v[1] << 8, v[2] << 8, v[3] << 8});
            } else if (line.startsWith("seg")) {
                segs.addElement(v);
            } else if (line.startsWith("actor")) {
                actors.addElement(v);
            }
        }
        // track segments: "seg flags facing n x0 y0 .. xn yn [flag of each piece]" in pixels, to rows of
        // TrackGeometry's layout: [0] flags, [1] n, [2..5] bounding box (grown by 32 px, the most a step
        // moves, so a falling or walking actor finds the track before it crosses it), [6] facing,
        // [7..] points x256, then the length x256 and the flags of each piece
        GameActor.trackCount = segs.size();
        for (int k = 0; k < segs.size(); k++) {
            int[] v = (int[]) segs.elementAt(k);
            int n = v[2];
            // The row holds 9 + 4n ints: 7 header, n + 1 points of 2, then n lengths and n flags.
            int[] d = new int[9 + 4 * n];
            d[0] = v[0];
            d[1] = n;
            d[2] = d[3] = Integer.MAX_VALUE;
            d[4] = d[5] = Integer.MIN_VALUE;
            d[6] = v[1];
            for (int i = 0; i <= 2 * n + 1; i++) {
                d[7 + i] = v[3 + i] << 8;
                // i & 1 picks the x bound (even i) or the y bound (odd i); 8192 is 32 px x256.
                d[2 + (i & 1)] = Math.min(d[2 + (i & 1)], d[7 + i] - 8192);
                d[4 + (i & 1)] = Math.max(d[4 + (i & 1)], d[7 + i] + 8192);
            }
            for (int i = 0; i < n; i++) {
                long dx = d[9 + 2 * i] - d[7 + 2 * i];
                long dy = d[10 + 2 * i] - d[8 + 2 * i];
                // The piece length is x256, worked in long. Example: a piece from (0, 0) to (30,
                // 40) px gives 12800, that is 50 px.
                d[9 + 2 * n + i] = (int) Math.sqrt(dx * dx + dy * dy);
                // A piece without a flag on the line gets 0.
                d[9 + 3 * n + i] = 5 + 2 * n + i < v.length ? v[5 + 2 * n + i] : 0;
            }
            GameActor.trackRows[k] = d;
        }
        waterZones = new int[water.size()][];
        water.copyInto(waterZones);
        viewTileW = 11;
        screenOffsetY = 0;
        ActionUtil.resetScrollLimits();
        cameraZone = null;
        isPaused = false;
        enabledKeys = -1;
        forcedKeys = 0;
        enemiesDefeated = 0;
        itemsCollected = 0;
        bonusCollected = 0;
        boostActive = false;
        boostStartX = 0;
        pickupIcons = new int[][] {{-1, 0}, {-1, 0}, {-1, 0}};
        // The hero spawns before the actors, so GameActor.player is the new hero while they are
        // set up.
        spawnHero(startX, startY);
        // actors: "actor type sprite id x y flags data.." to spawn rows [2, id, sprite, id, x, y, flags, data..];
        // one table holds every row: slots 0..29 are SpriteLogic.spawnEntity's (runtime spawns), the
        // level's rows follow, and an actor's spawnRow is its row's slot (spawnRows[spawnRow], checkpoints[spawnRow])
        int n = actors.size();
        spawnRows = new short[30 + n][];
        checkpoints = new GameActor[30 + n];
        for (int k = 0; k < n; k++) {
            int[] v = (int[]) actors.elementAt(k);
            short[] r = new short[v.length + 1];
            short[] data = new short[v.length - 6];
            r[0] = 2;
            r[1] = r[3] = (short) v[2];
            r[2] = (short) v[1];
            r[4] = (short) v[3];
            r[5] = (short) v[4];
            r[6] = (short) v[5];
            // data is the numbers after flags, also copied into the row from index 7.
            for (int i = 6; i < v.length; i++) {
                r[i + 1] = data[i - 6] = (short) v[i];
            }
            spawnRows[30 + k] = r;
            // Each level actor takes the first free pool slot, and spawnRow 30 + k ties it to its
            // row.
            byte slot = ActionUtil.findFreeSlot();
            GameActor a = actorPool[slot];
            a.reset();
            a.poolSlot = slot;
            a.spawnRow = (short) (30 + k);
            a.levelId = v[2];
            SpriteLogic.initEntity(a, v[0], v[1], v[3], v[4], data);
            a.applyLevelFlags(r[6]);
            // Type 51 actors are listed in checkpoints under their row.
            if (v[0] == 51) {
                checkpoints[30 + k] = a;
            }
        }
        // The camera starts on the hero before the first frame.
        followHero();
        pendingSave = true; // the level now played (currentLevel) is not in the record store yet
        MenuScreens.showTitle(100 + level, 2000, false);
    }

    // the hero (templates[0]) in the slot after the actor pool's; Player's statics start afresh
    static void spawnHero(int x, int y) {
        Player.resetStatics();
        GameActor.trackSideLock = -1;
        Player hero = new Player();
        GameActor.player = hero;
        // Slot 120 is one past the pool, so spriteIndex (121 entries) has a place for the hero and
        // findFreeSlot never hands it out.
        hero.poolSlot = (byte) actorPool.length;
        hero.sprite = templates[0];
        hero.initialize(196608, x, y, false, heroId);
        hero.levelId = 0; // the level files' id of the hero (the watchers 37-39 name it)
        hero.setAnimation(0, 0);
    }

    // retry after a game over: a new hero at the last lit save point (or the start), with the coins
    // and energy it had; the rest of the level stays as it was
    static void respawnHero() {
        Player old = GameActor.player;
        // old is held for its coins (params[13]) and energy (params[15]), which the new hero
        // copies below; it leaves the sprite list first.
        ActionUtil.releaseActor(old);
        if (cameraZone != null) {
            cameraZone.stopMoving(); // a camera zone the hero died in lets go (else it pulls him back)
        }
        spawnHero(startX, startY);
        // A lit save point moves the new hero there; without one he stays at the start.
        if (GameActor.savePointRow >= 0) {
            Player.moveToCheckpoint(GameActor.savePointRow);
        }
        GameActor.player.params[13] = old.params[13];
        GameActor.player.params[15] = old.params[15];
        followHero();
    }

    static void leaveLevel() {
        pendingTarget = 6;
        MenuScreens.setPending(4);
    }

    // the camera centred on the hero within the scroll limits (camera zones move the limits);
    // cameraBounds is the view, wakeBounds the view grown by 64 px: actors outside both freeze
    static void followHero() {
        // The view centres on the hero within the scroll limits and sits 16 px higher than
        // centred. Example: a hero at x 1000 px with a 176 px view gives cameraX 912, unless the
        // limits cut it.
        cameraX = Math.max(scrollMinX, Math.min((GameActor.player.posX >> 8) - (viewWidth >> 1), scrollMaxX));
        cameraY = Math.max(scrollMinY, Math.min((GameActor.player.posY >> 8) - 16 - (viewHeight >> 1), scrollMaxY));
        cameraBounds[0] = cameraX << 8;
        cameraBounds[1] = cameraY << 8;
        cameraBounds[2] = cameraX + viewWidth << 8;
        cameraBounds[3] = cameraY + viewHeight << 8;
        for (int i = 0; i < 4; i++) {
            // 16384 is 64 px x256, added on every side of the view.
            wakeBounds[i] = cameraBounds[i] + (i < 2 ? -16384 : 16384);
        }
    }

    // one frame of play: every actor (the hero too) updates, animates (which moves it) and finds
    // whether it is near the view; then the camera, the timers and the exit
    static void updateLevel() {
        int n = spriteCount;
        // Updates may release or spawn actors, which shifts spriteList, so the loop works on a
        // copy of the first n. Actors spawned this frame wait until the next.
        System.arraycopy(spriteList, 0, frameList, 0, n);
        for (int i = 0; i < n; i++) {
            GameActor a = frameList[i];
            if (a.poolSlot >= 0) {
                a.update();
            }
            // poolSlot is tested again because an update may release its own actor, which then
            // neither animates nor checks the view.
            if (a.poolSlot >= 0) {
                a.advanceAnim(frameDelta);
                a.updateViewFlags();
            }
        }
        followHero();
        // These timers count frames; the pickup icons below count ms.
        if (ActionUtil.shakeFrames > 0) {
            ActionUtil.shakeFrames--;
        }
        if (checkpointTextFrames > 0) {
            checkpointTextFrames--;
        }
        if (warningFrames > 0) {
            warningFrames--;
        }
        for (int i = 0; i < pickupIcons.length; i++) {
            if (pickupIcons[i][0] != -1 && (pickupIcons[i][1] -= frameDelta) <= 0) {
                pickupIcons[i][0] = -1;
            }
        }
        if (!boostActive) {
            boostStartX = 0;
        }
        // exitX is in pixels and posX x256, and no exit fires while the hero's state is 20.
        // Example: exitX 1500 triggers at posX 384000.
        if (exitX >= 0 && GameActor.player.state != 20 && GameActor.player.posX >= exitX << 8) {
            ActionUtil.completeStage();
        }
    }

    // placeholder art: sky, water, tiles (1 solid, 2 hazard), track lines and the exit post; then the
    // actors by drawOrder and the HUD; the shake of ActionUtil.shakeScreen moves the view
    static void paintLevel() {
        Graphics g = graphics;
        int dx = 0;
        int dy = 0;
        if (ActionUtil.shakeFrames > 0) {
            // The shake alternates sign with each frame.
            dx = (frameCounter & 1) == 0 ? ActionUtil.shakeX : -ActionUtil.shakeX;
            dy = (frameCounter & 1) == 0 ? ActionUtil.shakeY : -ActionUtil.shakeY;
        }
        // The camera moves only for this paint and is put back after the actors, so the HUD and
        // followHero never see the shake.
        cameraX += dx;
        cameraY += dy;
        g.setColor(0x78B8F0);
        g.fillRect(0, 0, screenWidth(), screenHeight());
        g.setColor(0x2860D0);
        for (int i = 0; i < waterZones.length; i++) {
            int[] w = waterZones[i];
            g.fillRect((w[0] >> 8) - cameraX, (w[1] >> 8) - cameraY, w[2] - w[0] >> 8, w[3] - w[1] >> 8);
        }
        // Only tiles under the view are drawn, from the camera's tile to the tile at the far edge;
        // + binds before >>.
        for (int ty = Math.max(cameraY >> 4, 0); ty <= cameraY + viewHeight >> 4 && ty < mapTileH; ty++) {
            for (int tx = Math.max(cameraX >> 4, 0); tx <= cameraX + viewWidth >> 4 && tx < mapTileW; tx++) {
                int t = tileMap[ty * mapTileW + tx];
                if (t != 0) {
                    g.setColor(t == 1 ? 0x8C6238 : 0xE03020);
                    g.fillRect((tx << 4) - cameraX, (ty << 4) - cameraY, 16, 16);
                }
            }
        }
        g.setColor(0x303030);
        for (int k = 0; k < GameActor.trackCount; k++) {
            int[] d = GameActor.trackRows[k];
            for (int i = 0; i < d[1]; i++) {
                int x0 = (d[7 + 2 * i] >> 8) - cameraX;
                int y0 = (d[8 + 2 * i] >> 8) - cameraY;
                int x1 = (d[9 + 2 * i] >> 8) - cameraX;
                int y1 = (d[10 + 2 * i] >> 8) - cameraY;
                g.drawLine(x0, y0, x1, y1);
                g.drawLine(x0, y0 + 1, x1, y1 + 1);
            }
        }
        if (exitX >= 0) {
            g.setColor(0xFFFFFF);
            // The exit post stands 64 px tall on the map's bottom edge, with a 12 x 8 flag.
            g.fillRect(exitX - cameraX, (mapTileH << 4) - cameraY - 64, 3, 64);
            g.fillRect(exitX - cameraX + 3, (mapTileH << 4) - cameraY - 64, 12, 8);
        }
        int n = spriteCount;
        for (int i = 0; i < n; i++) {
            GameActor a = spriteList[i];
            int j = i;
            // An insertion sort by drawOrder fills frameList. Equal orders keep list order, and
            // higher ones draw later, on top.
            for (; j > 0 && frameList[j - 1].drawOrder > a.drawOrder; j--) {
                frameList[j] = frameList[j - 1];
            }
            frameList[j] = a;
        }
        for (int i = 0; i < n; i++) {
            frameList[i].draw();
        }
        cameraX -= dx;
        cameraY -= dy;
        // HUD: health, coins, the icons of recent pickups, the save-point message
        Player hero = GameActor.player;
        g.setColor(0xE02020);
        for (int i = 0; i < 3; i++) {
            // Three health boxes are shown, filled up to params[31].
            if (i < hero.params[31]) {
                g.fillRect(4 + i * 12, 4, 9, 9);
            } else {
                g.drawRect(4 + i * 12, 4, 8, 8);
            }
        }
        templates[6].drawFrame(g, 8, 0, screenWidth() - 40, 16, 0, 0, 0);
        fonts[0].setTextStyle(0);
        fonts[0].drawString(g, String.valueOf(hero.params[13]), screenWidth() - 30, 4, 0);
        for (int i = 0; i < pickupIcons.length; i++) {
            if (pickupIcons[i][0] != -1) {
                templates[6].drawFrame(g, pickupIcons[i][0], 0, 10 + i * 16, 55, 0, 0, 0);
            }
        }
        if (checkpointTextFrames > 0) {
            fonts[0].setTextStyle(2);
            fonts[0].drawString(g, getText(110).toUpperCase(), screenWidth() >> 1, 34, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
