import static org.junit.Assert.*;
import org.junit.After;
import org.junit.Test;

// Levels 5, 6, 7 and 9: enemies hurt the hero and are knocked out, the spawner drops bombs, the
// spring and the catapult throw him, blocks break, and the second hero's hook pulls him to an enemy,
// catches a rope and, thrown from a track, hits an enemy
public class EnemiesSpawnersThrowsTest {
    @After
    public void mortal() {
        ActionUtil.cheatMask = 0;
    }

    // the hero at x, y (pixels) and the actor with level id `id`
    static GameActor meet(int level, int id, int x, int y) throws Exception {
        Player hero = LevelTest.play(level);
        // Zeroed again so that untilHurt can see the hero lose a heart.
        ActionUtil.cheatMask = 0;
        hero.posX = x << 8;
        hero.posY = y << 8;
        // Three frames let the actors near him react.
        GameHarness.frames(3);
        return ActionUtil.findActor(id);
    }

    // frames until the hero lost a heart (at most n)
    static void untilHurt(int n) {
        // The loop stops at n frames or at the first change from 3 hearts, and the assertion then
        // demands exactly 2.
        for (int i = 0; i < n && GameActor.player.params[31] == 3; i++) {
            GameHarness.frames(1);
        }
        assertEquals("hurt", 2, GameActor.player.params[31]);
    }

    // the hero spins (FIRE) once the enemy is within `range` px of him, and it is gone for good
    static void spinAt(GameActor enemy, int range) {
        ActionUtil.cheatMask = 16; // the hero is not hurt meanwhile
        // This is the Manhattan distance in fixed point, hence range << 8. FIRE is pressed after
        // 80 frames even if the enemy never came that close.
        for (int i = 0; i < 80 && GameState.abs(enemy.posX - GameActor.player.posX) + GameState.abs(enemy.posY - GameActor.player.posY) > range << 8; i++) {
            GameHarness.frames(1);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(30);
        assertTrue("knocked out and released", enemy.poolSlot < 0);
        // Exactly 1, even after earlier meets in the same test, because each play starts the level
        // again.
        assertEquals(1, GameState.enemiesDefeated);
    }

    @Test
    public void theWalkerPatrolsChargesHurtsAndIsKnockedOut() throws Exception {
        GameActor walker = meet(6, 50, 270, 208); // level 7: patrols x 304..336, sees 80 px ahead
        untilHurt(60);
        assertEquals("it charged", 8, walker.state);
        // A fresh level, so the hero is unhurt and the walker back at its post.
        walker = meet(6, 50, 290, 208);
        GameHarness.frames(2); // it starts walking once the view has caught up with the hero
        spinAt(walker, 40);
    }

    @Test
    public void theLurkersLeapAtTheHeroHurtAndAreKnockedOut() throws Exception {
        meet(6, 51, 492, 208); // level 7: hangs at y 96, drops 110 px
        untilHurt(20);
        spinAt(meet(6, 51, 492, 208), 52);
        GameActor leaper = meet(6, 52, 716, 208); // leaps 110 px from the hazard pit at x 720..752
        untilHurt(20);
        assertEquals(2, leaper.state);
        leaper = meet(6, 52, 716, 208);
        spinAt(leaper, 60);
    }

    @Test
    public void theHopperLeapsFromTheHazardAndHurts() throws Exception {
        GameActor hopper = meet(4, 51, 260, 130); // level 5: the hero on the track, it waits below the gap
        for (int i = 0; i < 40 && hopper.state == 0; i++) {
            GameHarness.frames(1);
        }
        GameHarness.frames(4);
        assertTrue("it leaps", hopper.posY < 170 << 8);
        GameActor.player.posX = hopper.posX; // the hero jumps into it
        // The hero is put 4 px above the hopper, overlapping it.
        GameActor.player.posY = hopper.posY - (4 << 8);
        untilHurt(3);
    }

    @Test
    public void theSpawnerMarksTheHeroAndDropsBombsThatHurt() throws Exception {
        GameActor spawner = meet(4, 53, 776, 176); // level 5: three bombs from the top of the view
        untilHurt(60);
        assertTrue("it moved to mark the hero", spawner.posX < 820 << 8);
        GameHarness.frames(40);
        assertTrue("gone after its three bombs", spawner.poolSlot < 0);
    }

    @Test
    public void withTheActorPoolFullPickupsCountAndTheSpawnerGoesOnWithoutWhatItSpawns() throws Exception {
        GameActor spawner = meet(4, 53, 776, 176); // level 5
        ActionUtil.cheatMask = 16;
        // The empty loop fills the actor pool until spawnEntity returns null.
        while (SpriteLogic.spawnEntity(0, 7, 0, 0, null) != null) {
        }
        assertNull("no slot for a hit spark", SpriteLogic.spawnEffect(1073741824, 7, 5, 776, 176, 30, 0));
        int bonus = GameState.bonusCollected;
        GameActor.player.posX = 700 << 8; // onto the bonus
        GameActor.player.posY = 150 << 8;
        GameHarness.frames(3);
        assertEquals("no slot for its icon", bonus + 1, GameState.bonusCollected);
        GameActor.player.posX = 776 << 8;
        GameActor.player.posY = 176 << 8;
        // This refills the one slot the bonus freed, so the spawner's bombs still find none.
        while (SpriteLogic.spawnEntity(0, 7, 0, 0, null) != null) { // the bonus freed its slot
        }
        GameHarness.frames(100);
        assertTrue("gone after its three bombs that had no slot", spawner.poolSlot < 0);
    }

    @Test
    public void theSpringThrowsTheHeroUpAndTheCatapultThrowsTheSecondHero() throws Exception {
        Player hero = LevelTest.play(4); // level 5: the spring at x 104
        GameHarness.hold(GameHarness.RIGHT, 11);
        assertEquals("thrown", 16, hero.state);
        assertEquals(54, hero.getSeq());
        GameHarness.frames(8);
        assertTrue(hero.posY < 80 << 8);

        hero = LevelTest.play(8); // level 9, the second hero: the catapult at x 64..128, below the start
        GameHarness.hold(GameHarness.RIGHT, 11);
        GameHarness.frames(12);
        assertSame("on the catapult", ActionUtil.findActor(61), hero.carrier);
        GameHarness.press(GameHarness.DOWN); // a ground pound on its far end arms it
        GameHarness.frames(20);
        // Speeds are fixed point and negative is upward.
        assertTrue("thrown up", hero.ySpeed < -4000);
        GameHarness.frames(10);
        assertTrue(hero.posY < 60 << 8);
    }

    @Test
    public void blocksBreakUnderTheSpinAndTheGroundPound() throws Exception {
        GameActor block = meet(6, 53, 796, 144); // level 7: on the last tower
        GameHarness.frames(2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(15);
        assertEquals("broken", 3, block.state);
        assertEquals(6, block.getSeq());
        assertFalse("it fired its event", block.isMoving());

        block = meet(8, 62, 296, 176); // level 9: the second hero pounds next to it
        GameHarness.frames(2);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.frames(15);
        assertEquals(3, block.state);
    }

    @Test
    public void theSecondHerosHookPullsHimToAnEnemyAndStrikes() throws Exception {
        GameActor walker = meet(8, 63, 300, 176); // level 9: a walker patrolling x 348..412
        ActionUtil.cheatMask = 16;
        GameActor.player.posX = walker.posX - (70 << 8);
        GameHarness.frames(1);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("pulled along the hook", 234, GameActor.player.getSeq());
        GameHarness.frames(8);
        assertTrue(GameActor.player.posX > walker.posX - (30 << 8));
        GameHarness.frames(25);
        assertTrue("struck down", walker.poolSlot < 0);
        assertEquals(1, GameState.enemiesDefeated);
    }

    @Test
    public void theSecondHerosThrownHookCatchesTheRopeAndHitsAWalker() throws Exception {
        GameActor rope = meet(8, 70, 826, 176); // level 9: at the pit's edge, the rope's top 38 px right, 96 up
        GameActor hook = GameActor.thrownHook;
        GameHarness.hold(GameHarness.FIRE, 6); // held a moment: thrown farther
        GameHarness.frames(1);
        assertEquals("flying", 1, hook.state);
        GameHarness.frames(12);
        assertSame("it caught the rope and pulled the hero onto it", rope, GameActor.player.carrier);
        assertEquals(7, GameActor.player.state);

        GameActor walker = meet(8, 71, 940, 176);
        ActionUtil.cheatMask = 16;
        GameHarness.hold(GameHarness.RIGHT, 26); // up the ramp onto the plateau's track
        // RIGHT is pressed again and again, at most 60 times, until the walker is within 74 px.
        for (int i = 0; i < 60 && walker.posX - GameActor.player.posX > 74 << 8; i++) {
            GameHarness.press(GameHarness.RIGHT); // on toward it until it is within reach
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.frames(2);
        assertEquals("the hook thrown straight ahead", 190, GameActor.player.getSeq());
        assertEquals("it knocked it out flying", 16, walker.state);
        GameHarness.frames(20);
        assertEquals(1, GameState.enemiesDefeated);
    }
}
