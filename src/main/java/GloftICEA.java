/*
 * Serves as the MIDlet entry point: the first startApp builds and initializes one GameState, every
 * startApp resumes it, pauseApp pauses it, and destroyApp may save progress, depending on the
 * screen, before releasing it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftICEA extends MIDlet {
  private static GameState controller = null;
  public static GloftICEA  instance;

  public GloftICEA() {
    instance = this;
  }

  public final void startApp() {
    // The controller is static, so a restart after a pause skips init and only resumes.
    if (controller == null) {
      controller = new GameState(this, Display.getDisplay(this));
      controller.init();
    }
    controller.resume();
  }

  public final void pauseApp() {
    GameState.pause();
  }

  public final void destroyApp(final boolean unconditional) {
    // Persist progress before exiting from certain game states.
    if (GameState.screen == 18) {
      if (GameState.currentLevel < 7) {
        // Both counters rise together, which keeps them equal; for example, level 3 with 3
        // unlocked becomes level 4 with 4 unlocked.
        if (GameState.unlockedCount == GameState.currentLevel) {
          ++GameState.currentLevel;
          ++GameState.unlockedCount;
        }
        ++GameState.counter;
        ActionUtil.saveProgress();
      }
      else {
        ++GameState.counter;
        ActionUtil.saveProgress();
      }
    }
    else if (GameState.screen == 26) {
      ActionUtil.saveProgress();
    }
    else if (GameState.screen == 14 && GameState.pendingSave) {
      ActionUtil.saveProgress();
    }
    // Release runs only if startApp created the controller.
    if (controller != null) {
      GameState.release();
    }
  }
}
