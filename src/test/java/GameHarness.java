import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

// Test helper: starts the MIDlet once in MicroEmulator (headless, in the tests' class loader),
// stops its frame thread and drives frames by hand.
final class GameHarness {
    static final int SOFT_OK = -7, SOFT_BACK = -6, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static GameState game;
    static int firstScreen; // the screen the MIDlet's start led to

    static GameState start() throws Exception {
        if (game == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GloftICEA"});
            // Waits at most 250 times 20 ms, five seconds, for the MIDlet to put its canvas on the
            // display.
            for (int i = 0; i < 250 && Display.getDisplay(GloftICEA.instance).getCurrent() == null; i++) {
                Thread.sleep(20);
            }
            game = (GameState) Display.getDisplay(GloftICEA.instance).getCurrent();
            GameState.release();
            Thread.sleep(150);
            // A switch left pending by the start is run with one frame, so firstScreen holds the
            // screen it leads to.
            if (GameState.switchPending) {
                game.frame(60);
            }
            firstScreen = GameState.screen;
        }
        GameState.release();
        return game;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The argument is the frame's length in ms: each call here advances 60 ms.
            game.frame(60);
        }
    }

    // a key pressed for one frame, then released
    static void press(int keyCode) {
        hold(keyCode, 1);
    }

    // through Canvas.keyPressed/keyReleased, the methods the host calls
    static void hold(int keyCode, int n) {
        key("keyPressed", keyCode);
        frames(n);
        key("keyReleased", keyCode);
    }

    static void key(String method, int keyCode) {
        try {
            // keyPressed and keyReleased are protected in Canvas, so they are reached by
            // reflection; invoke still runs the game's overrides.
            Method m = Canvas.class.getDeclaredMethod(method, int.class);
            m.setAccessible(true);
            m.invoke(game, keyCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void paint() {
        // An off-screen image the size of the phone's 176 by 208 screen.
        game.paint(Image.createImage(176, 208).getGraphics());
    }

    // switch to a screen as the game does, and run its first frame
    static void show(int id) {
        MenuScreens.setPending(id);
        game.frame(60);
    }
}
