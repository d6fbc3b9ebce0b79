import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

// The bosses (levels 8 and 10): each, fought with the hero's keys, goes through its states and ends
// its level by its own call (the mini-boss of level 9 is knocked out); their attacks hurt until the
// test makes the hero immune (cheat 4)
public class BossTest {
    static Player hero;
    static int held; // the arrow key held now, 0 none

    // one frame, the arrow toward x held (none when there or in the air)
    static void toward(int x) {
        int hx = hero.posX >> 8;
        // No arrow is held within 4 px of x or in state 16; otherwise the arrow points toward x.
        int key = hero.state == 16 || Math.abs(hx - x) <= 4 ? 0 : hx < x ? GameHarness.RIGHT : GameHarness.LEFT;
        if (key != held) {
            if (held != 0) {
                GameHarness.game.keyReleased(held);
            }
            if (key != 0) {
                GameHarness.game.keyPressed(key);
            }
            held = key;
        }
        GameHarness.frames(1);
    }

    // standing still at x: jump with the key (UP, 1 or 3); else one more frame toward x
    static void jumpAt(int x, int key) {
        // The hero jumps only within 4 px of x, outside state 16 and with animation 0 playing;
        // otherwise he keeps walking.
        if (Math.abs((hero.posX >> 8) - x) <= 4 && hero.state != 16 && hero.getSeq() == 0) {
            GameHarness.press(key);
        } else {
            toward(x);
        }
    }

    @After
    public void letGo() {
        ActionUtil.cheatMask = 0;
        // Aiming at his own x picks key 0, which releases any held arrow. It costs one more frame.
        toward(hero.posX >> 8);
    }

    @Test
    public void theGiantOfLevel8FallsOnItsPartnerAfterFiveHitsLeverAndHook() throws Exception {
        hero = LevelTest.play(7);
        GameActor giant = GameActor.giant;
        GameActor partner = GameActor.giantPartner;
        long seen = 0;
        // The loop stops after 3000 frames or when screen 13 gives way, which the assertions
        // expect to be screen 26.
        for (int f = 0; f < 3000 && GameState.screen == 13; f++) {
            // This is a bit per state seen; a long covers states up to 63.
            seen |= 1L << giant.state;
            int x = giant.posX >> 8;
            int mid = giant.params[25] == 0 ? 677 : 1088; // the first arena, the second
            int side = x < mid ? 1 : -1;
            // This runs only on the first state-5 frame: the hit is checked, then immunity lets
            // the fight go on.
            if (giant.state == 5 && ActionUtil.cheatMask == 0) {
                assertEquals("the rocks fell on the marked hero", 2, hero.params[31]);
                ActionUtil.cheatMask = 16;
            }
            if (giant.state == 0 || giant.state == 19) {
                toward(x - 110); // well behind the giant: touching it while it stamps along kills
            } else if (giant.state == 28) {
                toward(1100); // it let the first arena go: on to the second under its rocks
            } else if (giant.state == 23) {
                toward(mid + 13 + 40 * giant.params[25]); // where it will drop: off the lever
            } else if (giant.state == 25 && giant.params[25] == 1) {
                toward(1039); // the lever
            } else if (giant.state == 25 && hero.carrier != giant) {
                // side is 1 while the giant is left of mid. The hero stands 60 px toward the
                // middle and jumps with KEY_NUM1, or with KEY_NUM3 from the other side.
                jumpAt(x + 60 * side, side > 0 ? Canvas.KEY_NUM1 : Canvas.KEY_NUM3); // onto it
            } else if (giant.state == 25 && partner.getSeq() == 49) {
                jumpAt(partner.posX >> 8, GameHarness.UP); // from it into its partner
            } else if (giant.state == 32 && giant.ySpeed == 0) {
                jumpAt(x, GameHarness.UP); // it hangs on the hook: into it
            } else {
                toward(mid);
            }
        }
        assertEquals("results", 26, GameState.screen);
        assertEquals("five hits, then the second phase", 1, giant.params[1]);
        assertEquals(1, giant.params[25]);
        assertEquals("it fell on its partner", 57, partner.getSeq());
        assertNull("the group freed the first arena for good", ActionUtil.findActor(5));
        assertEquals("the far tower stays on the screen", 150, (ActionUtil.findActor(3).posX >> 8) - GameState.cameraX);
        // Each of these states must have appeared at least once during the fight.
        for (int s : new int[] {19, 17, 4, 20, 23, 24, 25, 26, 28, 32, 34, 12}) {
            assertTrue("state " + s, (seen >> s & 1) != 0);
        }
    }

    @Test
    public void theFlyingBossOfBonus2IsBeatenOnTheFloorEightTimes() throws Exception {
        hero = LevelTest.play(9);
        GameActor boss = ActionUtil.findActor(2);
        long seen = 0;
        for (int f = 0; f < 3000 && GameState.screen == 13; f++) {
            seen |= 1L << boss.state;
            int x = boss.posX >> 8;
            if (boss.state == 5 && ActionUtil.cheatMask == 0) {
                assertEquals("the laser swept the hero", 2, hero.params[31]);
                ActionUtil.cheatMask = 16;
            }
            if (boss.state == 37 || boss.state == 38) {
                // attackPositions holds fixed-point values, so >> 8 gives pixels, then 15 px
                // further right.
                toward((GameActor.attackPositions[3] >> 8) + 15); // between two beams
            } else if (boss.state == 36) {
                toward(hero.posX >> 8);
            } else if (boss.state >= 6 && boss.state <= 8) {
                // 244 px splits the floor; the hero heads for the half the boss is not over.
                toward(x > 244 ? 190 : 300); // away from where it drops
            } else if (boss.state == 9 && boss.getSeq() == 26) {
                int side = x < 244 ? 1 : -1;
                jumpAt(x + 40 * side, side > 0 ? Canvas.KEY_NUM1 : Canvas.KEY_NUM3); // on it, stunned
            } else {
                toward(200);
            }
        }
        assertEquals("results", 26, GameState.screen);
        assertEquals("eight hits", 0, boss.params[1]);
        assertEquals("the second phase", 1, boss.params[25]);
        for (int s : new int[] {1, 2, 4, 6, 8, 9, 14, 35, 37, 12}) {
            assertTrue("state " + s, (seen >> s & 1) != 0);
        }
    }

    @Test
    public void theMiniBossOfBonus1FallsToTheSecondHerosGroundPoundAndHook() throws Exception {
        hero = LevelTest.play(8);
        hero.posX = 640 << 8; // past the coins, the blocks and the lurker
        hero.posY = 176 << 8;
        GameActor mini = GameActor.miniBoss;
        for (int f = 0; f < 1500 && mini.health > 0; f++) {
            if (hero.params[31] == 3) {
                toward(670); // under its first point, where its walkers fall
            } else if (mini.state == 16 && hero.getSeq() == 0) {
                // Immunity is set only after that hit, so it cannot stop the walker from hurting
                // him.
                ActionUtil.cheatMask = 16;
                GameHarness.press(GameHarness.DOWN); // a ground pound while it sits at its middle point
            } else if (mini.getSeq() == 6 && hero.getSeq() == 0) {
                GameHarness.press(GameHarness.FIRE); // the hook's strike while it is down in front of him
            } else {
                toward(718);
            }
        }
        assertEquals("a walker fell on the hero", 2, hero.params[31]);
        assertEquals("three hits knock it out", 0, mini.params[8]);
        assertEquals(-1, mini.health);
        assertEquals(11, mini.getSeq());
    }
}
