/*
 * Checks the first launch. Start loads the fonts and sprites and opens the sound question (20). OK
 * there turns sound on and opens the main menu (6).
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest {
    @Test
    public void startAsksForSoundThenShowsTheMainMenu() throws Exception {
        GameHarness.start();
        assertNotNull(GameState.fonts[0]);
        assertNotNull(GameState.sprites);
        assertEquals("the first screen is the sound question", 20, GameHarness.firstScreen);
        GameHarness.show(20);
        GameHarness.press(GameHarness.SOFT_OK);
        GameHarness.frames(1);
        assertEquals(6, GameState.screen);
        assertTrue(GameState.soundOn);
        GameHarness.paint();
    }
}
