import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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
    static final int FRAME_MS = 60;

    // lifecycle
    private static GameState instance;
    private static Display display;
    private static Thread loop;
    private static Image buffer;
    static Graphics graphics;
    private static String[] texts;
    private static Random random = new Random();
    private static int[] sine = new int[256];

    // screens and transitions
    static int screen;
    static int pendingSelect;
    static boolean pendingFlag;
    static int pendingTarget = -1;
    static boolean pendingAction;
    static boolean actionReady;
    static int pendingChoice;
    static int fadeDir;
    static long fadeTimer = 300L; // 300 = no fade, 0 = black
    static int transitionState;
    static int levelMode;
    static int phase;
    static int subState;
    static boolean isPaused;

    // input: bits 0..9 keys 0-9, 1024 UP, 2048 DOWN, 4096 LEFT, 8192 RIGHT, 16384 FIRE,
    // 32768 right soft key (OK), 65536 left soft key (BACK): MenuScreens.drawSoftKeys draws them so
    private static int keysDown;
    private static int keysHit;
    static int keyPressed;
    static int keyHeld;
    static int heldKeyMask;
    static int keyMask = -1;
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
    static int titleTimer;

    // math
    static final int angleFull = 256;
    static final int angleHalf = 128;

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
    static int[] itemIndices = new int[28]; // cursor per list id (= screen id)
    static int selectedIndex;
    static int scrollOffset;
    static int visibleCount;
    static boolean showArrows;
    static boolean allowScroll;
    static boolean blinkEnabled;
    static boolean lockOn;
    static boolean redraw;
    static boolean dirty;
    static boolean dirtyA;
    static boolean dirtyB;
    static boolean showOptions;
    static int softKeyLeft = -1;
    static int softKeyRight = -1;
    static int softKeysHidden;

    // unlock screen: stageMaps[level] = moves learnt after it (odd ids from 17, move m is
    // unlock bit (m - 17) >> 1); tutorialIds[i] = icon/demo animation of move bit i
    static int[][] stageMaps = {{17}, {19}, {21}, {23}, {}, {}, {}, {}, {}, {}};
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
    static int effectTimer;
    static int[][] markers = {{-1, 0}, {-1, 0}, {-1, 0}};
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
    static int[] levelBounds = new int[4];
    static int[] cameraBounds = new int[4];
    static int[] hitBounds = new int[4];
    static int[] hazardRect = new int[4];
    static int scrollMinX;
    static int scrollMinY;
    static int scrollMaxX;
    static int scrollMaxY;
    static int viewWidth = 176;
    static int viewHeight = 208;
    static int viewTileW;
    static int mapTileW;
    static int mapTileH;
    static GameActor currentActor;
    static int[][] waterLevels;

    // actors
    static GameActor[] actorPool = new GameActor[64];
    static GameActor[] actorQueue = new GameActor[30];
    static int actorQueueCount;
    static GameActor[] spriteList = new GameActor[200];
    static byte[] spriteIndex = new byte[64];
    static int spriteCount;
    static short[][] pendingData = new short[30][];
    static int pendingCount;
    static short[][] spawnTable;
    static int spawnCounter;
    static GameActor[] checkpoints;
    static int[] flags = new int[10];

    // sound
    static boolean modeA = true;
    static boolean modeB = true;
    static boolean modeEnabled;
    static int lastAction = -1;
    static long lastActionTime;
    static long pendingTime;
    static int[] priorities = new int[17];

    static {
        for (int i = 0; i < 256; i++) {
            sine[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 256 + 0.5);
        }
        for (int i = 0; i < actorPool.length; i++) {
            actorPool[i] = new GameActor();
        }
    }

    GameState(MIDlet midlet, Display d) {
        instance = this;
        display = d;
        setFullScreenMode(true);
        buffer = Image.createImage(screenWidth(), screenHeight());
    }

    // ---- lifecycle ----

    void init() {
        try {
            InputStream in = getClass().getResourceAsStream("/0");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            in.close();
            String s = new String(out.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            for (int end; (end = s.indexOf('\n', start)) >= 0; start = end + 1) {
                lines.addElement(s.substring(start, end));
            }
            lines.addElement(s.substring(start));
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fonts[0] = new Font();
        loadData("/1");
        sprites = ActionUtil.loadImage(0, 1, true, true);
        iconSprites = ActionUtil.loadImage(1, 1, true, true);
        flushLoaded();
        loadProgress();
        MenuScreens.setModes(modeA, modeB);
        MenuScreens.setPending(20);
        display.setCurrent(this);
        resume();
    }

    // the record that ActionUtil.saveProgress writes
    static void loadProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore("GloftICEA", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
            rs.closeRecordStore();
            currentLevel = in.readInt();
            unlockedCount = in.readInt();
            counter = in.readInt();
            unlockMask = in.readInt();
            modeA = in.readBoolean();
            modeB = in.readBoolean();
            for (int i = 0; i < 10; i++) {
                levelStars[i] = in.readByte();
            }
        } catch (Exception e) {
            // no saved progress yet: defaults
        }
    }

    void resume() {
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    static void pause() {
        loop = null;
        GameCore.clearQueue();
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
        while (loop == Thread.currentThread()) {
            long now = System.currentTimeMillis();
            frame((int) Math.min(Math.max(now - last, 0), 200));
            last = now;
            long wait = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    // one frame of dt ms: keys, a pending screen switch, the screen's update, then paint
    void frame(int dt) {
        frameDelta = dt;
        frameCounter++;
        keyPressed = (keysDown | keysHit | heldKeyMask) & keyMask;
        keyHeld = keysHit & keyMask;
        keysHit = 0;
        try {
            if (pendingFlag) {
                pendingFlag = false;
                runScreen(screen, 3);
                screen = pendingSelect;
                fadeTimer = 300L;
                fadeDir = 0;
                runScreen(screen, 0);
            }
            runScreen(screen, 1);
            if (titleTime > 0 && (titleTime -= frameDelta) <= 0) {
                titleTime = 0;
                titleMode = 0;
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
        graphics = buffer.getGraphics();
        runScreen(screen, 2);
        graphics.setClip(0, 0, w, h);
        int alpha = (int) (300L - fadeTimer) * 255 / 300;
        if (alpha > 0) {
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
            graphics.fillRect(4, (h - titleHeight >> 1) - 6, w - 8, titleHeight + 12);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(4, (h - titleHeight >> 1) - 6, w - 9, titleHeight + 11);
            fonts[0].setTextStyle(0);
            fonts[0].drawText(graphics, wrapped, w >> 1, h >> 1, 3);
        }
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(buffer, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    // ---- screens: step 0 init, 1 update, 2 paint, 3 release ----

    static void runScreen(int id, int step) {
        switch (id) {
            case 4: // loading: the unload phases, then on to pendingTarget (13 a level, 6 the menu)
                if (step == 0) {
                    levelMode = pendingTarget == 13 ? 1 : 0;
                    subState = pendingTarget == 13 ? 0 : 1; // to the menu: end the level's session
                    MenuScreens.clearImages();
                    pendingAction = true;
                    playCue(-1, -1, false);
                } else if (step == 1) {
                    MenuScreens.runStates();
                    actionReady = true;
                    MenuScreens.consumePending();
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    if (levelMode == 1) {
                        fonts[0].setTextStyle(0);
                        fonts[0].drawString(graphics, new StringBuffer().append(getText(0).toUpperCase()).append(" ").append(currentLevel + 1).toString(), screenWidth() >> 1, screenHeight() >> 1, 3);
                    }
                }
                break;
            case 6: // main menu: lockOn false = the 4 big buttons, true = the list of the other entries
                if (step == 0) {
                    MenuScreens.loadResources();
                    transitionState = 1;
                    setMainMenu(6);
                    MenuScreens.requestAction(0, 0, false);
                } else if (step == 1) {
                    boolean look = lockOn;
                    if (listKeys(-1)) {
                        int item = itemList[selectedIndex] & 0xFFFFFFF;
                        if (item == 7) {
                            pendingChoice = 2;
                        } else {
                            fadeTo(item == 4 ? 7 : item == 5 ? 10 : item == 6 ? 11 : item == 74 ? 27 : 15);
                        }
                    } else if (lockOn && pendingChoice == 0 && fadeDir == 0 && checkKey(65536, false)) {
                        pendingChoice = 3;
                    }
                    MenuScreens.updateFade(true);
                    if (lockOn != look) {
                        setMainMenu(-1);
                    }
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 120);
                } else {
                    itemIndices[6] = selectedIndex;
                }
                break;
            case 7: // level select: levels 0..7 open one by one, bonus levels 8 and 9 by total stars
                if (step == 0) {
                    redraw = true;
                    playCue(45, 45, false);
                } else if (step == 1) {
                    if (pendingChoice == 0) {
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
                            pendingChoice = 1;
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
                    playCue(45, 45, false);
                } else if (step == 1) {
                    if (listKeys(6)) {
                        MenuScreens.setModes(modeA ^ (selectedIndex == 0), modeB ^ (selectedIndex == 1));
                        ActionUtil.saveProgress();
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 120);
                    // the on/off icon at the right of each row (rows 30 px apart around y 120)
                    for (int i = 0; i < itemCount; i++) {
                        iconSprites.drawFrame(graphics, (i == 0 ? modeA : modeB) ? 25 : 26, 0, 127, 120 - (itemCount - 1) * 15 + i * 30 - 13, 0, 0, 0);
                    }
                } else {
                    itemIndices[10] = selectedIndex;
                }
                break;
            case 11: // help topics; a topic's text is the next text id
                if (step == 0) {
                    transitionState = 1;
                    showOptions = true;
                    MenuScreens.setItems(11, new int[] {12, 14, 16}, 3);
                    playCue(45, 45, false);
                } else if (step == 1) {
                    if (listKeys(6)) {
                        fadeTo(24);
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    MenuScreens.drawList(graphics, 104);
                } else {
                    itemIndices[11] = selectedIndex;
                }
                break;
            case 15: // "exit game?"
            case 20: // "enable sound?"
                if (step == 0) {
                    playCue(-1, -1, false);
                } else if (step == 1 && id == 15) {
                    if (checkKey(49184, false)) {
                        GloftICEA.instance.destroyApp(true);
                        GloftICEA.instance.notifyDestroyed();
                    } else if (checkKey(65536, false)) {
                        MenuScreens.setPending(6);
                    }
                } else if (step == 1) {
                    if (checkKey(49184, false)) {
                        if (!modeEnabled) {
                            MenuScreens.setModes(true, true);
                        }
                        MenuScreens.setPending(6);
                    } else if (checkKey(65536, false)) {
                        MenuScreens.setModes(false, false);
                        MenuScreens.setPending(6);
                    }
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    fonts[0].setTextStyle(0);
                    fonts[0].drawString(graphics, getText(id == 20 ? 1 : 9).toUpperCase(), screenWidth() >> 1, screenHeight() >> 1, 3);
                    fonts[0].drawString(graphics, getText(3).toUpperCase(), 2, screenHeight() - 2, 36);
                    fonts[0].drawString(graphics, getText(2).toUpperCase(), screenWidth() - 2, screenHeight() - 2, 40);
                }
                break;
            case 18: // unlock screen: the stage's new moves; continue plays on, back goes to the menu
                MenuScreens.drawScreen(instance, step);
                break;
            case 24: // help page: the chosen topic's text crawls up (DOWN: faster); back returns
                if (step == 0) {
                    transitionState = 0;
                    ScrollingText.start(getText((itemList[selectedIndex] & 0xFFFFFFF) + 1), screenWidth(), screenHeight());
                    playCue(-1, 45, false);
                } else if (step == 1) {
                    ScrollingText.update();
                    if (pendingChoice == 0 && checkKey(65536, false)) {
                        fadeTo(11);
                    }
                    MenuScreens.updateFade(true);
                } else if (step == 2) {
                    MenuScreens.drawBackground();
                    fonts[0].setTextStyle(0);
                    fonts[0].drawString(graphics, getText(itemList[selectedIndex] & 0xFFFFFFF).toUpperCase(), screenWidth() >> 1, 22, 3);
                    ScrollingText.render(graphics);
                } else {
                    ScrollingText.dispose();
                }
                break;
            case 26: // results of the level just played; OK goes on to the unlock screen
                if (step == 0) {
                    playCue(45, -1, false);
                } else if (step == 1 && checkKey(49184, false)) {
                    MenuScreens.setPending(18);
                } else if (step == 2) {
                    MenuScreens.drawMenuScreen();
                }
                break;
            case 27: // more games: the Platform page; its back returns to the main menu
                if (step == 0) {
                    playCue(-1, -1, false);
                } else if (step == 1) {
                    MenuScreens.handleKeyInput();
                } else if (step == 2) {
                    MenuScreens.flushGraphics();
                }
                break;
        }
    }

    // the main menu's items and soft keys for its look (listId -1: cursor on the first item)
    static void setMainMenu(int listId) {
        MenuScreens.setItems(listId, lockOn ? new int[] {74, 8} : new int[] {4, 5, 6, 7}, 4);
        playCue(45, lockOn ? 45 : -1, false);
    }

    // keys of a list page while no fade runs: UP/DOWN move the cursor, back fades to screen
    // `back` (-1: none); true when the entry under the cursor is chosen
    static boolean listKeys(int back) {
        if (pendingChoice != 0 || fadeDir != 0) {
            return false;
        }
        if (checkKey(1028, false) && selectedIndex > 0) {
            selectedIndex--;
        } else if (checkKey(2304, false) && selectedIndex < itemCount - 1) {
            selectedIndex++;
        } else if (back >= 0 && checkKey(65536, false)) {
            fadeTo(back);
        }
        return checkKey(49184, false);
    }

    // fade out, then switch to the screen
    static void fadeTo(int target) {
        pendingTarget = target;
        pendingChoice = 4;
    }

    // level i (0..9) can be played: the regular ones up to unlockedCount, the bonus ones 8 and 9
    // from 12 and 27 stars
    static boolean levelOpen(int i) {
        return i <= unlockedCount || i == 8 && getTotalStars() >= Tables.sizeTable[0] || i == 9 && getTotalStars() >= Tables.sizeTable[1];
    }

    // moves the level-select cursor d slots (+-1 across, +-3 down the 3-wide grid) to the next
    // open level that way; levels 0..7 sit in slots 0..7, bonus levels 8 and 9 in slots 9 and 10
    static void moveLevel(int d) {
        for (int slot = (selectedLevel < 8 ? selectedLevel : selectedLevel + 1) + d; slot >= 0 && slot < 12; slot += d) {
            if (slot != 8 && slot != 11 && levelOpen(slot < 8 ? slot : slot - 1)) {
                selectedLevel = slot < 8 ? slot : slot - 1;
                redraw = true;
                return;
            }
        }
    }

    // soft-key labels of MenuScreens.drawSoftKeys: a = softKeyLeft (OK), b = softKeyRight (back);
    // -1 none, 162 the text MENU, 50 the other OK icon, any other id (45 here) the plain icon
    static void playCue(int a, int b, boolean c) {
        softKeyLeft = a;
        softKeyRight = b;
    }

    // ---- input ----

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysDown |= bit;
        keysHit |= bit;
        lastKey = keyCode;
    }

    protected void keyReleased(int keyCode) {
        keysDown &= ~keyBit(keyCode);
    }

    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << keyCode - KEY_NUM0;
        }
        if (keyCode == -6) {
            return 65536;
        }
        if (keyCode == -7) {
            return 32768;
        }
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
        return ((held ? keyPressed : keyHeld) & mask) != 0;
    }

    static boolean checkAnyKey(boolean held) {
        return (held ? keyPressed : keyHeld) != 0;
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
            for (int s = 0; s <= 16; s += 8) {
                int top = argbTop >> s & 0xFF;
                c |= top + ((argbBottom >> s & 0xFF) - top) * i / steps << s;
            }
            graphics.setColor(c);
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

    static void loadData(String path) {
        pack = Font.readPack(path);
    }

    static void flushLoaded() {
        pack = null;
    }

    // ---- math: angles in angleFull units a turn, sin/cos x256, fixed point 8 bits ----

    static int sin(int angle) {
        return sine[angle & 255];
    }

    static int cos(int angle) {
        return sine[angle + 64 & 255];
    }

    // atan2 with y up, 0..angleFull-1
    static int angleOf(int dx, int dy) {
        long ax = Math.abs(dx);
        long ay = Math.abs(dy);
        int a = 0;
        while (a < 64 && (sine[a] + sine[a + 1]) * ax < (sine[64 - a] + sine[63 - a]) * ay) {
            a++;
        }
        if (dx < 0) {
            a = 128 - a;
        }
        if (dy < 0) {
            a = 256 - a;
        }
        return a & 255;
    }

    static int toDegrees(int angle) {
        return angle * 360 / angleFull;
    }

    static int multiplyFix(int a, int b) {
        return (int) ((long) a * b >> 8);
    }

    static int divideFix(int a, int b) {
        return (int) (((long) a << 8) / b);
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int nextRandom() {
        return random.nextInt();
    }

    static int toTile(int value, int min) {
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
}
