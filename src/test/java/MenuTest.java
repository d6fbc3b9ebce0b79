/*
 * Walks the menus with key presses and checks which screen each choice opens, which options and
 * progress are saved, and how level select gates levels. GameHarness.start launches the emulator
 * only on its first call, so each @Before returns the same game. Tests therefore run on whatever
 * state earlier ones left. Each test sets the fields it depends on itself, such as moreMenuShown,
 * levelStars and unlockedCount. In the ids used here, 6 is the main menu, 4 is loading and 13 is
 * play.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void start() throws Exception {
        GameHarness.start();
    }

    // from the top of the list, moves the cursor down to `index` and chooses it (then the fade)
    static void choose(int index) {
        // UP presses come first so that the count of DOWN presses acts as an index from the top,
        // not an offset from wherever the cursor was left.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(GameHarness.UP);
        }
        for (int i = 0; i < index; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        // Eight frames cover the fade after the choice before the new screen is read.
        GameHarness.frames(8);
    }

    @Test
    public void mainMenuEntriesLeadToTheirScreensInBothLooks() {
        // false gives the four big buttons. Their first three entries are expected to open level
        // select (7), options (10) and help (11).
        GameState.moreMenuShown = false;
        int[] screens = {7, 10, 11};
        for (int i = 0; i < 3; i++) {
            GameHarness.show(6);
            choose(i);
            assertEquals(screens[i], GameState.screen);
        }
        GameHarness.show(6);
        choose(3);
        assertTrue("the fourth big button opens the list look", GameState.moreMenuShown);
        // Painting the list look into a 176x208 image checks that drawing it throws nothing.
        GameHarness.paint();
        choose(0);
        assertEquals(27, GameState.screen);
        GameHarness.show(6);
        choose(1);
        assertEquals(15, GameState.screen);
        // The first SOFT_BACK leaves screen 15 for the menu. The second leaves the list look for
        // the big buttons.
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(1);
        assertEquals(6, GameState.screen);
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(8);
        assertFalse(GameState.moreMenuShown);
    }

    @Test
    public void optionsSwitchTheModesAndSaveThem() {
        // Both flags start on, so each choice below is seen turning exactly one of them off.
        MenuScreens.setSound(true, true);
        GameHarness.show(10);
        choose(0);
        assertFalse(GameState.musicOn);
        assertTrue(GameState.effectsOn);
        choose(1);
        assertFalse(GameState.soundOn);
        GameHarness.paint();
        GameState.musicOn = GameState.effectsOn = true;
        // The flags are set back on in memory before loading. Reading false again proves the
        // toggles were saved, not just held in the fields.
        GameState.loadProgress();
        assertFalse(GameState.musicOn || GameState.effectsOn);
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(8);
        assertEquals(6, GameState.screen);
    }

    /**
     * Reads the private static scrollY by reflection. The text moves up, so an earlier value minus
     * a later one is the distance crawled.
     */
    static int crawlY() throws Exception {
        Field f = ScrollingText.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void helpPageCrawlsFasterOnDownAndBackReturns() throws Exception {
        GameHarness.show(11);
        choose(1);
        assertEquals(24, GameState.screen);
        int y = crawlY();
        GameHarness.frames(10);
        int slow = y - crawlY();
        y = crawlY();
        GameHarness.hold(GameHarness.DOWN, 10);
        // Crawl distance over ten frames with DOWN held, measured the same way as the ten idle
        // frames above.
        int fast = y - crawlY();
        assertTrue(slow > 0);
        assertTrue(fast > 2 * slow);
        y = crawlY();
        GameHarness.game.keyPressed(GameHarness.DOWN);
        for (int i = 0; i < 20; i++) {
            GameHarness.game.frame(16); // a faster phone: 320 ms held
        }
        GameHarness.game.keyReleased(GameHarness.DOWN);
        // Twenty 16 ms frames still have to move the text at least 15 pixels while DOWN is held.
        assertTrue("fast at short frames too", y - crawlY() >= 15);
        GameHarness.paint();
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(8);
        assertEquals(11, GameState.screen);
    }

    @Test
    public void theListCursorStaysOnAnEntry() {
        GameHarness.show(7);
        GameState.listCursors[6] = 2; // left on the third big button
        GameState.moreMenuShown = true;
        GameHarness.show(6);
        // The stored cursor 2 lies past the two entries of the list look. The test expects it
        // reset to 0 rather than kept.
        assertEquals("the list look has two entries", 0, GameState.selectedIndex);
        GameState.selectedIndex = 1;
        // The last entry is selected when one entry is removed. itemCount must drop to 1 and the
        // cursor must move back onto the remaining entry.
        MenuScreens.removeItem(8, false);
        assertEquals(1, GameState.itemCount);
        assertEquals("the selected last entry removed", 0, GameState.selectedIndex);
        // Reset so that later tests see the big buttons.
        GameState.moreMenuShown = false;
    }

    @Test
    public void moreGamesPageReturnsToTheMenuOnBack() {
        // One DOWN and one paint run on the more-games page. SOFT_BACK must then give the main
        // menu within a frame.
        GameHarness.show(27);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.paint();
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(1);
        assertEquals(6, GameState.screen);
    }

    @Test
    public void levelSelectRefusesLockedLevelsOpensBonusLevelsByStarsAndLoadsTheChosenOne() {
        GameState.unlockedCount = 1;
        Arrays.fill(GameState.levelStars, 0);
        GameState.selectedLevel = 0;
        GameHarness.show(7);
        // With unlockedCount 1, two RIGHT presses stop at index 1. Indices up to unlockedCount are
        // open.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals("the cursor stops at the last open level", 1, GameState.selectedLevel);
        // Index 2 is set directly to bypass the cursor limit, so that FIRE itself is what refuses
        // it.
        GameState.selectedLevel = 2;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(8);
        assertEquals("a locked level is refused", 7, GameState.screen);
        GameState.unlockedCount = 7;
        // All other levels hold 0 stars. The thresholds come from entry 0: 11 keeps the cursor at
        // 7, 12 opens 8, 27 opens 9.
        GameState.levelStars[0] = 11;
        GameState.selectedLevel = 7;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals("11 stars", 7, GameState.selectedLevel);
        GameState.levelStars[0] = 12;
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals("12 stars", 8, GameState.selectedLevel);
        GameState.levelStars[0] = 27;
        GameHarness.press(GameHarness.RIGHT);
        assertEquals("27 stars", 9, GameState.selectedLevel);
        GameHarness.paint();
        GameHarness.press(GameHarness.FIRE);
        // Frames run until loading (4) shows, up to ten, instead of a fixed count for the fade.
        for (int i = 0; i < 10 && GameState.screen != 4; i++) {
            GameHarness.frames(1);
        }
        assertEquals(4, GameState.screen);
        assertEquals(9, GameState.currentLevel);
        assertEquals("the loading screen goes on to the level", 13, GameState.nextScreen);
    }

    @Test
    public void resultsAndUnlockRecordStarsAndUnlocks() throws Exception {
        LevelTest.play(0);
        // Everything is zeroed so the unlock and stars that follow come from this completion
        // alone.
        GameState.currentLevel = GameState.unlockedCount = GameState.unlockMask = 0;
        Arrays.fill(GameState.levelStars, 0);
        GameActor.player.params[13] = 0;
        GameState.itemsCollected = 10; // score 100
        // Completes the stage directly instead of walking to the exit.
        ActionUtil.completeStage();
        GameHarness.frames(1);
        assertEquals(26, GameState.screen);
        assertEquals(2, GameState.starCount);
        GameHarness.paint();
        GameHarness.press(GameHarness.FIRE);
        // Sixty frames after FIRE take the results screen on to the unlock screen (18).
        GameHarness.frames(60);
        assertEquals(18, GameState.screen);
        assertEquals("the stage's move is learnt", 1, GameState.unlockMask);
        GameHarness.paint();
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(3);
        assertEquals(6, GameState.screen);
        // Cleared in memory, then reloaded. The values coming back show that the results and
        // unlock screens saved them.
        GameState.unlockedCount = GameState.unlockMask = GameState.levelStars[0] = 0;
        GameState.loadProgress();
        assertEquals(1, GameState.unlockedCount);
        assertEquals(1, GameState.unlockMask);
        assertEquals(2, GameState.levelStars[0]);
    }

    @Test
    public void progressSavedOnExitIsReadAtTheNextStart() {
        GameState.currentLevel = GameState.unlockedCount = 3;
        GameState.counter = 5;
        GameState.unlockMask = 5;
        MenuScreens.setSound(true, false);
        Arrays.fill(GameState.levelStars, 2);
        GameState.screen = 18; // quitting on the unlock screen commits the level
        // Called as the platform does on exit, which saves progress.
        GloftICEA.instance.destroyApp(true);
        GameState.currentLevel = GameState.unlockedCount = GameState.counter = GameState.unlockMask = 0;
        GameState.effectsOn = true;
        Arrays.fill(GameState.levelStars, 0);
        GameState.loadProgress();
        // The stored 3 and 5 come back one higher, at 4 and 6, because quitting on screen 18
        // commits the level. unlockMask stays 5.
        assertEquals(4, GameState.currentLevel);
        assertEquals(4, GameState.unlockedCount);
        assertEquals(6, GameState.counter);
        assertEquals(5, GameState.unlockMask);
        assertFalse(GameState.effectsOn);
        assertEquals(2, GameState.levelStars[9]);
    }
}
