/*
 * Checks the engine rules the actor code relies on, starting the game through GameHarness and
 * calling GameState, GameActor, MenuScreens and Font directly. The tests cover key masks for held
 * and newly pressed keys, and the release-then-init order of a screen switch. They also cover
 * animation timing with its play flags and save and restore, the sound modes and effect throttle,
 * and mirrored sprite boxes. Wrapped and anchored text is drawn onto an image, and the fixed-point
 * trigonometry and arithmetic are checked. Two helpers split wrapped text at newlines and look for
 * non-black pixels in an image region.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

// the rules the jobs rest on: keys, screen switches, animation, sound requests, sprite boxes,
// text anchors and the fixed-point maths
public class CoreRulesTest {
    @Test
    public void keysGiveTheirMasksHeldNowAndPressedThisFrame() throws Exception {
        // KEY_NUM5 maps to mask 16416. The second argument of checkKey chooses held (true) over
        // pressed this frame (false), so after one frame both are true and after two only the held
        // check is.
        GameState game = GameHarness.start();
        GameHarness.show(7);
        game.keyPressed(Canvas.KEY_NUM5);
        game.frame(60);
        assertTrue(GameState.checkKey(16416, false) && GameState.checkKey(16416, true));
        assertFalse("not UP", GameState.checkKey(1028, true));
        game.frame(60);
        assertFalse("pressed only in its first frame", GameState.checkKey(16416, false));
        assertTrue("held while down", GameState.checkKey(16416, true));
        game.keyReleased(Canvas.KEY_NUM5);
        game.frame(60);
        assertFalse(GameState.checkKey(16416, true));
        // Keys pressed together OR their masks into frameKeysHit: SOFT_OK gives 32768 and UP gives
        // 1024. Both are released at the end so no key stays down for later tests.
        game.keyPressed(GameHarness.SOFT_OK);
        game.keyPressed(GameHarness.UP);
        game.frame(60);
        assertEquals(32768 | 1024, GameState.frameKeysHit);
        game.keyReleased(GameHarness.SOFT_OK);
        game.keyReleased(GameHarness.UP);
    }

    @Test
    public void aScreenSwitchReleasesTheOldScreenThenStartsTheNewOne() throws Exception {
        GameHarness.start();
        // Screen 18's init creates tutorialActor, and a further frame must not create a new one.
        // Switching to screen 6 runs 18's release, which clears it, before 6's init sets four menu
        // items.
        GameHarness.show(18);
        GameActor demo = GameState.tutorialActor;
        assertNotNull("the unlock screen's init made its actor", demo);
        GameHarness.frames(1);
        assertSame("and only once", demo, GameState.tutorialActor);
        GameHarness.show(6);
        assertNull("its release dropped it", GameState.tutorialActor);
        assertEquals(6, GameState.screen);
        assertEquals("the menu's init set its items", 4, GameState.itemCount);
    }

    @Test
    public void anAnimationStepsByItsDelaysThenWrapsOrHoldsItsLastFrame() throws Exception {
        GameHarness.start();
        GameState.loadPack("/7");
        GameActor a = new GameActor();
        a.sprite = ActionUtil.packEntry(0, 1, true, true);
        GameState.releasePack();
        a.stateFlags = 0;
        a.setAnimation(81, 0); // the rope swing: 9 frames of 80 ms
        // With 80 ms frames, 79 ms stays on frame 0 and 1 ms more reaches frame 1. Another 7 * 80
        // reaches frame 8 of 9, and the next 80 ms ends the animation and wraps it to 0.
        a.advanceAnim(79);
        assertEquals(0, a.getFrameIndex());
        a.advanceAnim(1);
        assertEquals(1, a.getFrameIndex());
        assertEquals("the box of frame 2", -17 << 8, a.bounds[0]);
        a.advanceAnim(7 * 80);
        assertEquals(8, a.getFrameIndex());
        assertFalse(a.isAnimEnded());
        a.advanceAnim(80);
        assertTrue(a.isAnimEnded());
        assertEquals("wraps", 0, a.getFrameIndex());
        // One more step gives frame 1. setAnimation with the same animation and 0x80 keeps frame
        // 1; 0x81 restarts it, and 0x80 then holds frame 8 however long it runs.
        a.advanceAnim(80);
        a.setAnimation(81, 0x80);
        assertEquals("the same animation goes on unless flag 1 restarts it", 1, a.getFrameIndex());
        a.setAnimation(81, 0x81);
        a.advanceAnim(20 * 80);
        assertEquals("0x80 holds the last frame", 8, a.getFrameIndex());
        // Switching to animation 0 first makes the 0x40 call a real change. The reversed animation
        // then starts at frame 8, counts down to 0 and wraps back to 8.
        a.setAnimation(0, 0x40);
        a.setAnimation(81, 0x40);
        assertEquals("0x40 plays backwards from the last frame", 8, a.getFrameIndex());
        a.advanceAnim(80);
        assertEquals(7, a.getFrameIndex());
        a.advanceAnim(7 * 80);
        assertEquals(0, a.getFrameIndex());
        a.advanceAnim(80);
        assertEquals("backwards it wraps to the last frame", 8, a.getFrameIndex());
        // One step back gives frame 7. saveState captures it, and restoreState after another
        // setAnimation returns to frame 7.
        a.advanceAnim(80);
        int[] saved = a.saveState();
        a.setAnimation(0, 0);
        a.restoreState(saved);
        assertEquals("a restore goes on from the saved frame", 7, a.getFrameIndex());
    }

    @Test
    public void soundRequestsFollowTheModesAndTheEffectThrottle() throws Exception {
        GameHarness.start();
        // The asserts show the setSound arguments as (music, effects); here music is off and
        // effects are on. lastSoundTime changes only when a sound actually plays, so 0 means
        // nothing played.
        MenuScreens.setSound(false, true);
        GameState.lastSoundTime = 0;
        MenuScreens.playSound(0, 0, false);
        assertEquals("music is off", 0, GameState.lastSoundTime);
        MenuScreens.playSound(0, 7, false);
        long first = GameState.lastSoundTime;
        assertTrue("an effect plays", first > 0);
        // Effect 8 comes straight after effect 7, within the 1350 ms throttle, so lastSoundTime
        // keeps the first value.
        MenuScreens.playSound(0, 8, false);
        assertEquals("a second effect within 1350 ms is dropped", first, GameState.lastSoundTime);
        MenuScreens.setSound(true, false);
        GameState.lastSoundTime = 0;
        MenuScreens.playSound(0, 7, false);
        assertEquals("effects are off", 0, GameState.lastSoundTime);
        MenuScreens.setSound(true, true);
    }

    @Test
    public void boxesMirrorWithTheFlipAndTextLinesFitAndSitByTheirAnchor() throws Exception {
        GameHarness.start();
        GameState.loadPack("/7");
        Font hero = ActionUtil.packEntry(0, 1, true, true);
        GameState.releasePack();
        int[] box = new int[4];
        // Frame 1 of animation 81 has the box {-17, -32, 16, 32}. Flag 1 mirrors x as -(-17 + 16)
        // = 1, and the width of 16 is unchanged.
        hero.computeBox(81, 1, 0, box, 0);
        assertArrayEquals(new int[] {-17, -32, 16, 32}, box);
        hero.computeBox(81, 1, 0, box, 1);
        assertArrayEquals("flag 1 mirrors x", new int[] {1, -32, 16, 32}, box);

        Font font = GameState.fonts[0];
        // Every line wrapped at 60 px must fit when measured with the system font (face 0, bold,
        // small). The three-argument wrapText returns the line count in element 0.
        String text = font.wrapText("A LONG TEXT THAT DOES NOT FIT ON ONE LINE OF SIXTY PIXELS", 60);
        String[] lines = split(text);
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], javax.microedition.lcdui.Font.getFont(0, 1, 8).stringWidth(lines[i]) <= 60);
        }
        assertEquals(lines.length, font.wrapText(text, 60, 0)[0]);

        // On a black 60 x 60 image, RIGHT | BOTTOM at (60, 60) must light only the bottom right.
        // HCENTER | 2 (VCENTER) at (30, 30) centres the line there and leaves the top and bottom
        // strips dark.
        Image img = Image.createImage(60, 60);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 60, 60);
        font.setTextStyle(0);
        font.drawString(g, "WWW", 60, 60, Graphics.RIGHT | Graphics.BOTTOM);
        assertTrue("bottom right", lit(img, 40, 45, 60, 60));
        assertFalse(lit(img, 0, 0, 30, 30));
        g.setColor(0);
        g.fillRect(0, 0, 60, 60);
        font.drawString(g, "WWW", 30, 30, Graphics.HCENTER | 2);
        assertTrue("VCENTER centres the line on y", lit(img, 20, 26, 40, 34));
        assertFalse(lit(img, 0, 0, 60, 15));
        assertFalse(lit(img, 0, 45, 60, 60));
    }

    @Test
    public void fixedPointAndAngles() {
        // Angles use 256 units a turn (64 is 90 degrees), and results use 256 as 1.0. So sin(32)
        // is 181, about 0.707 * 256, and angleOf(-2, -2) is 160, that is 225 degrees.
        assertEquals(256, GameState.sin(64));
        assertEquals(-256, GameState.cos(128));
        assertEquals(181, GameState.sin(32));
        assertEquals(0, GameState.angleOf(5, 0));
        assertEquals(32, GameState.angleOf(3, 3));
        assertEquals(64, GameState.angleOf(0, 7));
        assertEquals(160, GameState.angleOf(-2, -2));
        assertEquals(90, GameState.toDegrees(64));
        // Products and quotients keep 8 fractional bits: (512 * 384) / 256 = 768 and (768 * 256) /
        // 512 = 384. A world coordinate of 100 << 16 multiplied by 1.0 comes back unchanged.
        assertEquals("2 x 1.5", 768, GameState.multiplyFix(512, 384));
        assertEquals("3 / 2", 384, GameState.divideFix(768, 512));
        assertEquals("slopes with world coordinates", 100 << 16, GameState.multiplyFix(100 << 16, 256));
    }

    /**
     * Splits on '\n' and keeps empty pieces. When no newline is left, j becomes the length, which
     * ends the loop after the last piece, so k newlines give k + 1 lines.
     */
    static String[] split(String text) {
        java.util.Vector v = new java.util.Vector();
        for (int i = 0, j; i <= text.length(); i = j + 1) {
            j = text.indexOf('\n', i);
            j = j < 0 ? text.length() : j;
            v.addElement(text.substring(i, j));
        }
        String[] s = new String[v.size()];
        v.copyInto(s);
        return s;
    }

    // some pixel in [x0, x1) x [y0, y1) is not black
    static boolean lit(Image img, int x0, int y0, int x1, int y1) {
        // Reads the region row by row, with the scan length equal to its width. The alpha byte is
        // masked off so only the colour counts.
        int[] rgb = new int[(x1 - x0) * (y1 - y0)];
        img.getRGB(rgb, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }
}
