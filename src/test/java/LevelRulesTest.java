import static org.junit.Assert.*;
import org.junit.Test;

// the rules play rests on: the level files, tiles, save points, freezing far actors, camera zones
public class LevelRulesTest {
    @Test
    public void everyLevelLoadsWithTheHeroStandingAndAnExitAhead() throws Exception {
        for (int level = 0; level < 10; level++) {
            Player hero = LevelTest.play(level);
            GameHarness.frames(5);
            assertEquals("level " + (level + 1), 0, hero.state);
            // A level that ends with a boss has no exit, so exitX stays negative there.
            assertTrue(level == 7 || level == 9 ? GameState.exitX < 0 : GameState.exitX > GameState.startX); // bosses end 8 and 10
            assertTrue(GameState.spriteCount > 20);
        }
    }

    @Test
    public void savePointsKeepTheirStateHazardTilesKillFarActorsFreeze() throws Exception {
        Player hero = LevelTest.play(0);
        GameActor near = GameState.spriteList[2];
        GameActor far = GameState.spriteList[GameState.spriteCount - 1];
        assertTrue("a pickup near the hero started", near.state > 1);
        assertEquals("one far away did not", 1, far.state);
        GameHarness.hold(GameHarness.RIGHT, 10);
        GameHarness.frames(15);
        // params[13] holds the coins (the results screen copies it to coinCount), so walking right
        // has picked some up.
        assertTrue(hero.params[13] > 0);
        assertEquals("the lit save point in its row", 2, GameState.spawnRows[GameActor.savePointRow][8]);

        hero = LevelTest.play(6);
        // Positions are 8.8 fixed point: 150 << 8 is 38400, pixel 150.
        hero.posX = 150 << 8; // level 7: its walker at 320 is beyond the view's margin
        GameHarness.frames(5);
        assertEquals("it waits, whatever actor came before it in the list", 1024, ActionUtil.findActor(50).state);

        hero = LevelTest.play(1);
        hero.posX = 216 << 8; // over the first pit: hazard tiles at its bottom
        GameHarness.frames(40);
        // Screen 19 is game over: landing on the hazard tiles kills the hero.
        assertEquals(19, GameState.screen);
    }

    // the hero put at x, y walks with the key from a standstill until he stands on tiles at y top
    static Player climb(int level, int x, int y, int key, int top) throws Exception {
        Player hero = LevelTest.play(level);
        ActorsLevels1to4Test.at(hero, x, y);
        GameHarness.frames(6);
        GameHarness.game.keyPressed(key);
        // Stops when he stands (state 0) with his feet one pixel above the tiles: for top 160,
        // posY >> 8 is 159. At most 40 frames.
        for (int i = 0; i < 40 && !(hero.state == 0 && hero.posY >> 8 == top - 1); i++) {
            GameHarness.frames(1);
        }
        GameHarness.game.keyReleased(key);
        assertEquals("level " + (level + 1) + " from x " + x, top - 1, hero.posY >> 8);
        return hero;
    }

    @Test
    public void aRampTakesTheHeroOntoTheTilesItMeetsEitherWay() throws Exception {
        assertTrue(climb(6, 80, 207, GameHarness.RIGHT, 160).posX >= 192 << 8); // level 7: up to the first tower
        assertTrue(climb(2, 700, 180, GameHarness.RIGHT, 160).posX >= 784 << 8); // level 3: from a standstill halfway up its highest slope
        assertTrue(climb(2, 560, 240, GameHarness.LEFT, 192).posX < 448 << 8); // level 3: back up to the first plateau
    }

    @Test
    public void aCameraZoneLocksTheScrollUntilTheHeroLeavesIt() throws Exception {
        Player hero = LevelTest.play(1); // zone at x 720 (mode 1: no scrolling back), entered from 744 to 924
        hero.posX = 760 << 8;
        GameHarness.frames(3);
        // Inside the zone the left scroll limit is the zone's x.
        assertEquals(720, GameState.scrollMinX);
        GameHarness.hold(GameHarness.LEFT, 30);
        // Thirty frames of walking left move neither the camera below 720 nor the hero below 744.
        assertEquals(720, GameState.cameraX);
        assertTrue(hero.posX >= 744 << 8);
        hero.posX = 930 << 8;
        GameHarness.frames(3);
        // Past 924 the hero has left the zone and the limit is gone.
        assertEquals(0, GameState.scrollMinX);
        hero.posX = 760 << 8;
        GameHarness.frames(3);
        GameState.respawnHero(); // died in the zone: the retry is at the start (x 24), free to scroll
        GameHarness.frames(3);
        assertEquals(24, GameActor.player.posX >> 8);
        assertEquals(0, GameState.scrollMinX);
    }
}
