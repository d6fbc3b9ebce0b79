/*
 * Drives whole levels through the shared harness and checks the hero's state, position, the screen
 * id and the score fields after timed key presses. play sets the level, clears tileMap and shows
 * screen 13, which is play. Every test here starts with play, because the one started MIDlet and
 * GameState's statics carry over from earlier tests.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

// Play, level end, death and pause on level 1 (its file: src/main/resources/level1)
public class LevelTest {
    /**
     * level is zero-based, so play(0) is level 1. currentLevel is set before show, since show runs
     * screen 13's first frame at once. Two more frames pass before GameActor.player is returned.
     */
    static Player play(int level) throws Exception {
        GameHarness.start();
        GameState.currentLevel = level;
        GameState.tileMap = null;
        GameHarness.show(13);
        GameHarness.frames(2);
        return GameActor.player;
    }

    @Test
    public void heroWalksJumpsAndLandsOnTilesAndOnATrack() throws Exception {
        Player hero = play(0);
        assertEquals("standing on the ground (tiles from y 176)", 0, hero.state);
        // Positions are fixed point with 8 fraction bits, so >> 8 gives the pixel. Standing on
        // tiles that start at y 176 puts the feet at row 175.
        assertEquals(175, hero.posY >> 8);
        GameHarness.hold(GameHarness.RIGHT, 8);
        assertTrue(hero.posX > 60 << 8);
        GameHarness.frames(20);
        GameHarness.press(GameHarness.UP);
        // State 16 with a negative ySpeed is the rise of the jump, because y grows downward.
        assertTrue("jumps", hero.state == 16 && hero.ySpeed < 0);
        GameHarness.frames(30);
        assertEquals("lands on the tiles", 0, hero.state);
        assertEquals(175, hero.posY >> 8);
        // Keypad 3 must set both speeds on the frame of the press: up (negative ySpeed) and right
        // (positive xSpeed).
        GameHarness.press(Canvas.KEY_NUM3);
        assertTrue("3 jumps up and right", hero.ySpeed < 0 && hero.xSpeed > 0);
        hero = play(0);
        hero.posX = 400 << 8; // under the floating track at y 128
        GameHarness.frames(2);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(10);
        assertEquals("on the track", 1, hero.trackIndex);
        assertEquals(1, hero.state);
        assertEquals(128, hero.posY >> 8);
        // The camera keeps the hero 88 pixels from its left edge, half the 176-pixel screen: 400 -
        // 88 = 312.
        assertEquals("the camera follows", 400 - 88, GameState.cameraX);
    }

    @Test
    public void theSpecialMoveNeedsItsEnergy() throws Exception {
        Player hero = play(8); // the second hero
        hero.setAnimation(199, 14); // as FIRE held while he runs sets it
        // The test expects an energy of 4 to be too little. After FIRE the energy is still 4 and
        // sequence 201 has not started.
        hero.params[15] = 4;
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, hero.params[15]);
        assertTrue(hero.getSeq() != 201);
    }

    @Test
    public void reachingTheExitEndsTheLevelWithScoreAndStars() throws Exception {
        Player hero = play(0);
        // Cleared so that the stars checked below come from this run alone.
        GameState.levelStars[0] = 0;
        hero.posX = 736 << 8; // the exit is at 744
        GameHarness.frames(2);
        // Score check: 58 coins at a point each, plus 10 for each of the 3 items and 1 bonus,
        // gives 58 + 40 = 98.
        hero.params[13] = 58;
        GameState.itemsCollected = 3;
        GameState.bonusCollected = 1;
        // Six frames of RIGHT carry the hero from 736 past the exit at 744. The extra frame lets
        // the switch to the results screen take effect.
        GameHarness.hold(GameHarness.RIGHT, 6);
        GameHarness.frames(1);
        assertEquals("results", 26, GameState.screen);
        assertEquals(58, GameState.coinCount);
        assertEquals("a point a coin, ten an item or bonus", 98, GameState.scoreValue);
        assertEquals(2, GameState.starCount);
        assertEquals(2, GameState.levelStars[0]);
    }

    @Test
    public void losingAllHealthShowsGameOverThenRetryOrTheMenu() throws Exception {
        Player hero = play(0);
        GameHarness.hold(GameHarness.RIGHT, 10); // past the save point at x 100
        GameHarness.frames(15);
        GameActor savePoint = GameState.checkpoints[GameActor.savePointRow];
        assertEquals(100, savePoint.posX >> 8);
        // The loop runs twice. With retry 1, FIRE takes the first entry of the game-over list.
        // With retry 0, DOWN first moves to the second entry, which leads to the main menu.
        for (int retry = 1; retry >= 0; retry--) {
            // The contact that follows has to take the hero's last health.
            GameActor.player.params[31] = 1;
            GameActor.player.onEnemyContact(savePoint, 0);
            GameHarness.frames(20);
            assertEquals("game over after the death animation", 19, GameState.screen);
            GameHarness.frames(40);
            assertEquals("its list", 21, GameState.screen);
            if (retry == 0) {
                GameHarness.press(GameHarness.DOWN);
            }
            GameHarness.press(GameHarness.FIRE);
            GameHarness.frames(1);
            if (retry == 1) {
                // The exact fixed-point x of the save point is compared, not just the pixel.
                assertEquals("a retry puts a new hero at the save point", savePoint.posX, GameActor.player.posX);
                assertNotSame(hero, GameActor.player);
            }
        }
        assertEquals("the main menu through loading", 4, GameState.screen);
        assertEquals(6, GameState.nextScreen);
    }

    @Test
    public void pauseStopsTheWorldAndResumeGoesOnFromTheSameState() throws Exception {
        Player hero = play(0);
        byte[] map = GameState.tileMap;
        GameHarness.hold(GameHarness.RIGHT, 6);
        GameState.pause(); // as GloftICEA.pauseApp
        GameHarness.frames(1);
        assertEquals(14, GameState.screen);
        // x is read after the pause has taken effect, so any later movement would be movement
        // during the pause.
        int x = hero.posX;
        GameHarness.hold(GameHarness.RIGHT, 10);
        assertEquals("the world stands still", x, hero.posX);
        GameHarness.press(GameHarness.FIRE); // resume
        GameHarness.frames(1);
        assertEquals(13, GameState.screen);
        // The same array instance shows that resuming did not rebuild the level.
        assertSame("not reloaded", map, GameState.tileMap);
        assertSame(hero, GameActor.player);
        assertTrue("goes on moving", hero.posX > x);
        GameHarness.press(GameHarness.SOFT_BACK); // the in-game menu from the soft key
        GameHarness.frames(1);
        assertEquals(14, GameState.screen);
        // A second SOFT_BACK from the pause screen goes back to play.
        GameHarness.press(GameHarness.SOFT_BACK);
        GameHarness.frames(1);
        assertEquals(13, GameState.screen);
    }
}
