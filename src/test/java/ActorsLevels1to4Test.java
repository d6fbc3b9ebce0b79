/*
 * Tests that actors on levels 1 to 4 react to the hero: decorations, a bush, triggers, a watcher,
 * a rope, a moving platform, a balloon, spikes, a block, a boulder, a crate and a camera zone.
 * Levels are loaded by LevelTest.play with the level number minus one. Each test moves the hero by
 * writing his fixed-point position or by pressing keys through GameHarness, runs frames, then
 * reads actor state, params and GameState globals. The cheat mask is shared static state and is
 * reset after each test.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

// Levels 1-4: each kind of actor placed there reacts to the hero as its handler says
public class ActorsLevels1to4Test {
    /**
     * Looks the actor up again on each call rather than keeping it, so a test sees null once the
     * actor has gone.
     */
    static GameActor actor(int id) {
        return ActionUtil.findActor(id);
    }

    // the hero put at x, y; the actors near him wake up
    static void at(Player hero, int x, int y) {
        // Positions carry 8 fractional bits, so x << 8 is x pixels; 560 becomes 143360. The four
        // frames let nearby actors react before the test checks them.
        hero.posX = x << 8;
        hero.posY = y << 8;
        GameHarness.frames(4);
    }

    /**
     * Places the hero, taps UP once and gives the jump 20 frames to rise and land.
     */
    static void jump(Player hero, int x, int y) {
        at(hero, x, y);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(20);
    }

    /**
     * cheatMask is static, so an invulnerability cheat set by one test (the crate test sets 16)
     * would otherwise carry into the next.
     */
    @After
    public void mortal() {
        ActionUtil.cheatMask = 0;
    }

    @Test
    public void decorationsStayAndABushStirsWhenTouched() throws Exception {
        Player hero = LevelTest.play(0);
        assertEquals("a decoration plays its anim", 0, actor(43).getSeq());
        GameActor bush = actor(45);
        // At x 560 the bush is still untouched (state 0). At 580 the hero touches it and it goes
        // to state 1, then to state 2 within 15 more frames.
        at(hero, 560, 175);
        assertEquals(0, bush.state);
        at(hero, 580, 175);
        assertEquals("touched", 1, bush.state);
        GameHarness.frames(15);
        assertEquals(2, bush.state);
        assertEquals(-1, actor(46).getSeq()); // 56: nothing ever animates it
    }

    @Test
    public void triggersFireWhenTheHeroEntersAndTheWatcherWhenTheBubblesAreGone() throws Exception {
        Player hero = LevelTest.play(0);
        // Zeroed first, so any sound the trigger plays shows as a later time.
        GameState.lastSoundTime = 0;
        at(hero, 150, 175);
        assertNull("the music trigger fired and went", actor(51));
        assertTrue(GameState.lastSoundTime > 0);
        // Three jumps, at x 240, 272 and 304, must pop the three bubbles 47, 48 and 49 checked
        // below.
        for (int x = 240; x <= 304; x += 32) {
            jump(hero, x, 143);
        }
        assertNull("the bubbles popped", actor(47));
        assertNull(actor(48));
        assertNull(actor(49));
        // With all bubbles gone, one frame is enough for the watcher to react and play its sound.
        GameState.lastSoundTime = 0;
        GameHarness.frames(1);
        assertTrue("the watcher plays its sound", GameState.lastSoundTime > 0);
        // The sprite count is taken before the hero moves to x 700. After actor 52 goes the count
        // is still n, and the last entry, at n - 1, carries the sparks' type.
        int n = GameState.spriteCount;
        hero.posX = 700 << 8;
        GameHarness.frames(3);
        assertNull(actor(52));
        assertEquals("sparks in its place", n, GameState.spriteCount);
        assertEquals(1073741824, GameState.spriteList[n - 1].type);
    }

    @Test
    public void theRopeCatchesSwingsAndThrowsTheHeroOverThePit() throws Exception {
        Player hero = LevelTest.play(3);
        GameActor rope = actor(45);
        // RIGHT is held for two frames before UP, so the jump carries the hero forward into the
        // rope. State 7 is what a caught hero is in.
        at(hero, 900, 175);
        GameHarness.game.keyPressed(GameHarness.RIGHT);
        GameHarness.frames(2);
        GameHarness.press(GameHarness.UP);
        GameHarness.frames(10);
        GameHarness.game.keyReleased(GameHarness.RIGHT);
        assertSame("caught", rope, hero.carrier);
        assertEquals(7, hero.state);
        GameHarness.frames(6);
        // params[7] reaching 7 is read as the hero having slid to the rope's end, where he hangs
        // more than 40 px below its anchor.
        assertEquals("slid to its end", 7, rope.params[7]);
        assertTrue("hanging below the anchor", hero.posY > rope.posY + (40 << 8));
        int left = hero.posX;
        int right = hero.posX;
        // Frames run until params[6] reaches 3 * 2275 = 6825 and the hero has moved at all,
        // tracking his leftmost and rightmost x. The swing must pass 30 px on either side of the
        // anchor.
        while (rope.params[6] < 3 * 2275 || left == right) {
            GameHarness.frames(1);
            left = Math.min(left, hero.posX);
            right = Math.max(right, hero.posX);
        }
        assertTrue("swings both ways", left < rope.posX - (30 << 8) && right > rope.posX + (30 << 8));
        // KEY_NUM3 lets go and clears the carrier at once. Twenty frames later he has landed
        // (state 0) beyond x 1056.
        GameHarness.press(Canvas.KEY_NUM3);
        assertNull(hero.carrier);
        GameHarness.frames(20);
        assertEquals("landed past the pit", 0, hero.state);
        assertTrue(hero.posX > 1056 << 8);
    }

    @Test
    public void thePlatformAndTheBalloonCarryTheHero() throws Exception {
        Player hero = LevelTest.play(1);
        GameActor platform = actor(50);
        at(hero, 996, 175);
        // The jump is timed from the moment the platform stands in state 1 at x 1040.
        while (platform.state != 1 || platform.posX != 1040 << 8) { // waiting at the near side
            GameHarness.frames(1);
        }
        GameHarness.game.keyPressed(GameHarness.RIGHT);
        GameHarness.frames(1);
        GameHarness.press(GameHarness.UP);
        GameHarness.game.keyReleased(GameHarness.RIGHT);
        GameHarness.frames(14);
        assertSame("landed on it", platform, hero.carrier);
        // The hero's offset from the platform is stored. It must be unchanged once the platform
        // reaches x 1104 (or after 80 frames), showing he rides with it at y 167.
        int x = hero.posX - platform.posX;
        for (int i = 0; i < 80 && platform.posX != 1104 << 8; i++) {
            GameHarness.frames(1);
        }
        assertSame("carried over the pit", platform, hero.carrier);
        assertEquals(x, hero.posX - platform.posX);
        assertEquals(167, hero.posY >> 8);

        hero = LevelTest.play(2);
        GameActor balloon = actor(49);
        at(hero, 384, 191);
        GameHarness.press(GameHarness.UP);
        // The balloon gets up to 20 frames to catch him. Eight frames then lift him 64 px (64 << 8
        // in fixed point), and after 8 more the balloon is in state 8 and has let go.
        for (int i = 0; i < 20 && hero.carrier != balloon; i++) {
            GameHarness.frames(1);
        }
        assertSame("hanging from it", balloon, hero.carrier);
        int y = hero.posY;
        GameHarness.frames(8);
        assertEquals("lifted 8 px a frame", y - (64 << 8), hero.posY);
        GameHarness.frames(8);
        assertEquals("it popped and let go", 8, balloon.state);
        assertNull(hero.carrier);
    }

    @Test
    public void spikesHurtTheBlockCrushesTheBoulderRollsDownAtTheHero() throws Exception {
        Player hero = LevelTest.play(1);
        at(hero, 984, 175);
        // params[31] holds the hero's hearts: 3 at the start and 2 after one hit.
        assertEquals("spikes hurt", 2, hero.params[31]);
        GameActor spikes = actor(48);
        // The moving flag is sampled now and must differ 30 frames later.
        boolean moving = spikes.isMoving();
        GameHarness.frames(30);
        assertTrue("flags 512: the spikes flip their moving flag", spikes.isMoving() != moving);

        // Each part reloads the level, so damage from one part does not reach the next. State 20
        // is read as crushed.
        hero = LevelTest.play(1);
        at(hero, 1216, 175);
        GameHarness.frames(20);
        assertEquals("crushed under the block", 20, hero.state);

        hero = LevelTest.play(2);
        GameActor boulder = actor(50);
        // At x 600 the hero sets the boulder off (state 1). It then gets up to 40 frames to roll
        // left of x 640 and crush him.
        at(hero, 600, 255);
        assertEquals("the hero at the foot of its slope sets it off", 1, boulder.state);
        for (int i = 0; i < 40 && hero.state != 20; i++) {
            GameHarness.frames(1);
        }
        assertTrue("rolled down the slope onto him", boulder.posX < 640 << 8);
        assertEquals(20, hero.state);
    }

    @Test
    public void theCrateWakesItsWavesTheArenaHoldsTheHeroUntilTheyAreBeaten() throws Exception {
        Player hero = LevelTest.play(3);
        ActionUtil.cheatMask = 16; // the enemies' touches do not hurt
        at(hero, 1120, 175);
        GameActor crate = actor(47);
        // At x 1120 the hero stands in zone 46, which pins both scroll bounds to 1104 so the view
        // cannot move.
        assertSame("the zone locks the view", actor(46), GameState.cameraZone);
        assertEquals(1104, GameState.scrollMinX);
        assertEquals(1104, GameState.scrollMaxX);
        GameHarness.frames(2);
        // Two frames later the crate sits 20 px above enemy 48, and params[4] is 1, the first
        // wave.
        assertEquals("dropped onto the first of wave 1", actor(48).posY - (20 << 8), crate.posY);
        assertEquals(1, crate.params[4]);
        boolean wave2 = false;
        // For up to 400 frames while the zone holds: every 20 frames the hero is put 30 px left of
        // the first moving enemy among 48 to 50, his state flag with value 1 is cleared, and FIRE
        // is pressed. wave2 records whether enemy 50 ever exists while params[4] is 2.
        for (int i = 0; i < 400 && GameState.cameraZone != null; i++) {
            GameActor e = null;
            for (int id = 48; id <= 50 && e == null; id++) {
                e = actor(id) != null && actor(id).isMoving() ? actor(id) : null;
            }
            if (e != null && i % 20 == 0) {
                hero.posX = e.posX - (30 << 8);
                hero.stateFlags &= ~1;
                GameHarness.press(GameHarness.FIRE);
            }
            GameHarness.frames(1);
            wave2 |= actor(50) != null && crate.params[4] == 2;
        }
        GameHarness.frames(2);
        assertTrue("then wave 2", wave2);
        assertEquals(3, GameState.enemiesDefeated);
        assertNull(actor(47));
        assertNull("the watcher let the zone go", GameState.cameraZone);
        // With the zone released, holding RIGHT for 40 frames reaches the exit and screen 26 is
        // shown.
        GameHarness.hold(GameHarness.RIGHT, 40);
        assertEquals("on to the exit", 26, GameState.screen);
    }
}
