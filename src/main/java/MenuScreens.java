/*
 * Static helpers that run menu and result screens over shared GameState fields. They build and
 * draw scrollable item lists, draw backgrounds, soft keys, the results and level-select screens,
 * and a step-driven unlock screen. Sound playback passes through music and effects toggles, a
 * priority table and a 1350 ms throttle before reaching GameCore channels. Screen changes go
 * through setPending, which records a target and raises switchPending; it is called directly, when
 * a fade completes in updateFade, or from consumePending. Teardown is split into numbered phases
 * that runUnloadPhases walks in order, and list state set by setItems is read by drawList and
 * removeItem.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreens
{
  /**
   * Fills GameState.fontPool with new Font objects, allocating a 64-slot array only when the pool
   * is null; an existing pool keeps its length and every slot gets a fresh instance, so earlier
   * Font objects are dropped rather than reused.
   */
  public static void fillPool()
  {
    if (GameState.fontPool == null)
    {
      GameState.fontPool = new Font[64];
      for (int i = 0; i < GameState.fontPool.length; i++)
        GameState.fontPool[i] = new Font();
    }
    else
    {
      for (int i = 0; i < GameState.fontPool.length; i++)
      {
        GameState.fontPool[i] = new Font();
      }
    }
  }

  public static void setDrawColor(int color)
  {
    // The 0xffffff mask keeps only the low 24 RGB bits, so negative or alpha-carrying ints reach
    // setColor as plain RGB.
    GameState.graphics.setColor(color & 0xffffff);
  }

  /**
   * Tests bit 0x200 of the level's flag word; index must be a valid levelFlags position.
   */
  static boolean hasFlag512(int index)
  {
    return (GameState.levelFlags[index] & 0x200) != 0;
  }

  /**
   * Issues the deferred switch only when both pendingAction and actionReady are set, then clears
   * the request and resets pendingTarget to -1 so the same switch is not issued twice; returns
   * true only on that call.
   */
  public static boolean consumePending()
  {
    if ((GameState.pendingAction) && (GameState.actionReady))
    {
      setPending(GameState.pendingTarget);
      GameState.pendingAction = false;
      GameState.pendingTarget = -1;
      return true;
    }
    return false;
  }

  /**
   * Only records the target and raises switchPending; several calls before the switch is handled
   * leave just the last target.
   */
  public static void setPending(int target)
  {
    GameState.nextScreen = target;
    GameState.switchPending = true;
  }

  /**
   * Runs the single teardown step chosen by GameState.unloadPhase: 1 drops level graphics, actors
   * and tile data, 2 resets the game when subState is nonzero, 3 refreshes the font pool, 4 closes
   * both sound channels and clears the image cache; any other value does nothing.
   */
  public static void runUnloadPhase()
  {
    if (GameState.unloadPhase == 1)
    {
      GameState.bigImage = null;
      ActionUtil.releaseAllActors();
      GameState.tileCache = null;
      GameState.tileMap = null;
      GameState.tileCount = 0;
      GameState.layerMap = null;
    }
    else if (GameState.unloadPhase == 2)
    {
      // resetGame also saves progress and nulls fontPool, which phase 3 then rebuilds through
      // fillPool.
      if (GameState.subState != 0)
        resetGame();
    }
    else if (GameState.unloadPhase == 3)
    {
      fillPool();
    }
    else if (GameState.unloadPhase == 4)
    {
      GameCore.closeChannel(0);
      GameCore.closeChannel(1);
      GameState.imageCache = null;
    }
  }

  /**
   * Ids 0 to 4 count as music and higher ids as effects, matching the musicOn and effectsOn
   * checks; the tone always goes to channel 0 after a chain of early returns.
   */
  static void playSound(int channel, int soundId, boolean timed)
  {
    if (soundId == -1)
      return;
    // While a sound plays, a request whose priority value is greater than the current sound's is
    // rejected, so lower numbers win: current priority 2, new priority 5 means the new sound is
    // ignored.
    if ((isSoundPlaying(0)) && (GameState.currentSound != -1) && (GameState.priorities[soundId] > GameState.priorities[GameState.currentSound]))
      return;
    // Keeps a sound that is already playing from restarting.
    if ((soundId == GameState.currentSound) && (isSoundPlaying(0)))
      return;
    if ((!GameState.musicOn) && (soundId <= 4))
      return;
    if ((!GameState.effectsOn) && (soundId > 4))
      return;
    // Effects are throttled: an effect requested 1000 ms after the last accepted sound is dropped,
    // while music ids skip this check.
    if ((System.currentTimeMillis() - GameState.lastSoundTime < 1350L) && (soundId > 4))
      return;
    // The time is stamped before the soundOn test and also for music, so any accepted request,
    // even with sound off, opens a new 1350 ms window that blocks effects.
    GameState.lastSoundTime = System.currentTimeMillis();
    if (GameState.soundOn)
    {
      try
      {
        // closeSounds leaves a running id-0 track alone with music on outside screens 4 and 20; in
        // that case the new tone starts without closing it.
        closeSounds();
        // pendingTime holds the start time for timed sounds; -1 marks an untimed one.
        if (timed)
          GameState.pendingTime = System.currentTimeMillis();
        else
          GameState.pendingTime = -1L;
        GameCore.playTone(0, soundId, 1, 100, soundId);
        GameState.currentSound = soundId;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Stops every channel and clears currentSound and pendingTime, except that sound 0 with music on
   * keeps playing while the screen is neither 4 nor 20.
   */
  static void closeSounds()
  {
    if ((isSoundPlaying(0)) && (GameState.currentSound == 0) && (GameState.musicOn) && (GameState.screen != 4) && (GameState.screen != 20))
      return;
    GameState.pendingTime = -1L;
    GameState.currentSound = -1;
    GameCore.closeChannels();
  }

  /**
   * Queues at most 29 actors; once full, further actors are not stored and no error is raised.
   */
  static final void queueActor(GameActor actor)
  {
    if (GameState.actorQueueCount < 29)
    {
      GameState.actorQueue[GameState.actorQueueCount] = actor;
      GameState.actorQueueCount += 1;
    }
  }

  /**
   * Saves progress before anything is cleared. It then drops the caches and fontPool, closes both
   * channels, and resets sprite, player and timer statics and the score counters. dirtyA and
   * dirtyB are raised afterwards; with fontPool null, the next fillPool allocates a new 64-slot
   * array.
   */
  static void resetGame()
  {
    ActionUtil.saveProgress();
    Font.setFontMode(1);
    GameState.imageCache = null;
    GameState.fontPool = null;
    GameCore.closeChannel(0);
    GameCore.closeChannel(1);
    SpriteLogic.resetState();
    Player.resetStatics();
    ActionUtil.stopTimers();
    GameState.comboCount = 0;
    GameState.streak = 0;
    GameState.scoreValue = 0;
    GameState.timerB = 0;
    GameState.timerA = 0;
    GameState.lastKey = 0;
    GameState.dirtyA = true;
    GameState.dirtyB = true;
  }

  /**
   * Any exception from Platform.flushToScreen is swallowed so it does not escape the drawing call.
   */
  static void drawMoreGames()
  {
    try
    {
      Platform.flushToScreen(GameState.graphics);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Uses the same id-0 music exemption as closeSounds, but only stops channel 0 rather than
   * closing channels, and does nothing at all while soundOn is false.
   */
  static void stopSound(int channel)
  {
    if ((isSoundPlaying(0)) && (GameState.currentSound == 0) && (GameState.musicOn) && (GameState.screen != 4) && (GameState.screen != 20))
      return;
    if (GameState.soundOn)
    {
      GameCore.stopChannel(0);
      GameState.pendingTime = -1L;
      GameState.currentSound = -1;
    }
  }

  /**
   * Results screen: gradient background, header text, a centered title, score and coin rows beside
   * their icons, and three star slots filled up to starCount.
   */
  public static void drawResults()
  {
    GameState.fillGradient(0, 0, GameState.screenWidth(), GameState.screenHeight(), -6684673, -16745729, 16);
    GameState.sprites.drawFrame(GameState.graphics, 35, 0, -2, 0, 0, 0, 0);
    GameState.fonts[0].drawText(GameState.graphics, GameState.getText(163).toUpperCase(), 5, 8, Graphics.LEFT | Graphics.VCENTER);
    GameState.fonts[0].setTextStyle(2);
    GameState.fonts[0].drawString(GameState.graphics, GameState.getText(266).toUpperCase(), GameState.screenWidth() >> 1, 38, Graphics.HCENTER | Graphics.VCENTER);
    GameState.fonts[0].setTextStyle(0);
    GameState.iconSprites.drawFrame(GameState.graphics, 30, 0, 22, 63, 0, 0, 0);
    GameState.iconSprites.drawFrame(GameState.graphics, 29, 0, 22, 108, 0, 0, 0);
    // Stars sit 25 px apart: x = center - 59 + 25i gives center-34, center-9 and center+16 for i =
    // 1..3; frame 31 is used for i up to starCount and the empty frame 32 after that.
    for (int i = 1; i <= 3; i++) {
      if (i <= GameState.starCount)
        GameState.iconSprites.drawFrame(GameState.graphics, 31, 0, (GameState.screenWidth() >> 1) - 59 + i * 25, 153, 0, 0, 0);
      else
        GameState.iconSprites.drawFrame(GameState.graphics, 32, 0, (GameState.screenWidth() >> 1) - 59 + i * 25, 153, 0, 0, 0);
    }
    GameState.fonts[0].drawString(GameState.graphics, String.valueOf(GameState.scoreValue), (GameState.screenWidth() >> 1) + 45, 63, Graphics.HCENTER);
    GameState.fonts[0].drawString(GameState.graphics, String.valueOf(GameState.coinCount), (GameState.screenWidth() >> 1) + 45, 108, Graphics.HCENTER);
    // blinking prompt
    if ((System.currentTimeMillis() & 0x200) != 0L)
    {
      // Bit 0x200 of currentTimeMillis flips every 512 ms, so the prompt is shown and hidden for
      // about half a second each.
      GameState.label = GameState.getText(66).toUpperCase();
      // The label is re-wrapped to 170 px on every visible frame before being drawn centered at x
      // 88.
      GameState.label = GameState.fonts[0].wrapText(GameState.label, 170);
      GameState.fonts[0].drawText(GameState.graphics, GameState.label, 88, 172, Graphics.HCENTER);
    }
  }

  /**
   * Removes one entry equal to item by copying each later entry down a slot, e.g. [3,7,9] minus 7
   * becomes [3,9] with itemCount 2. The shift reads itemList[j+1] at j = itemCount-1, so itemList
   * needs at least itemCount+1 slots; with duplicates, itemCount drops by one and one copy stays
   * in the list.
   */
  public static void removeItem(int item, boolean flag)
  {
    int found = 0;
    for (int j = 0; j < GameState.itemCount; j++)
    {
      if (GameState.itemList[j] == item)
      {
        GameState.itemList[j] |= -2147483648;
        found = 1;
      }
      if (found != 0)
        GameState.itemList[j] = GameState.itemList[(j + 1)];
    }
    if (found != 0)
    {
      // A selection now past the end wraps to 0, and one below the visible window moves
      // scrollOffset so it is the last visible row: visibleCount 4 and selectedIndex 5 give
      // scrollOffset 2.
      GameState.itemCount -= 1;
      if (GameState.selectedIndex >= GameState.itemCount)
        GameState.selectedIndex = 0;
      if (GameState.selectedIndex > GameState.visibleCount - 1)
        GameState.scrollOffset = (GameState.selectedIndex - (GameState.visibleCount - 1));
    }
  }

  /**
   * Solid page fill (gradient with equal start and end colours), then a 16 px top bar and a 3 px
   * stripe directly under it.
   */
  public static void drawHeaderBar()
  {
    GameState.fillGradient(0, 0, GameState.screenWidth(), GameState.screenHeight(), -1245185, -1245185, 32);
    
    GameState.graphics.setColor(1343156);
    GameState.fillRect(0, 0, GameState.screenWidth(), 16);
    
    GameState.graphics.setColor(5110781);
    GameState.fillRect(0, 16, GameState.screenWidth(), 3);
  }

  /**
   * Returns false when sound is off or the channel query throws, so callers treat errors as
   * silence.
   */
  static boolean isSoundPlaying(int channel)
  {
    if (GameState.soundOn)
    {
      try
      {
        return GameCore.isChannelPlaying(channel);
      }
      catch (Exception e)
      {
      }
    }
    return false;
  }

  /**
   * Walks phases 0 through 10 in order, using GameState.unloadPhase itself as the counter because
   * runUnloadPhase reads it; phases without a branch do nothing, and the counter is set back to 0
   * afterwards.
   */
  public static void runUnloadPhases()
  {
    for (GameState.unloadPhase = 0; GameState.unloadPhase <= 10; GameState.unloadPhase += 1)
      runUnloadPhase();
    GameState.unloadPhase = 0;
  }

  /**
   * soundOn is true when either toggle is on; playSound, stopSound and isSoundPlaying test it
   * before touching channels.
   */
  static void setSound(boolean music, boolean effects)
  {
    GameState.effectsOn = effects;
    GameState.musicOn = music;
    GameState.soundOn = ((GameState.effectsOn) || (GameState.musicOn));
  }

  /**
   * Draws up to visibleCount rows starting at scrollOffset, centered on the given y: with 3 rows,
   * y first drops by 30, giving rows at y-30, y and y+30 under the 30 px spacing.
   */
  public static void drawList(Graphics graphics, int y)
  {
    // The up arrow shows when the selection is not the first item and the down arrow when it is
    // not the last; allowScroll shows both. Screen 11 uses its own pair of y positions.
    if (GameState.showArrows)
    {
      int upY = 64;
      int downY = 193;
      if (GameState.screen == 11)
      {
        upY = 25;
        downY = 179;
      }
      if ((GameState.selectedIndex > 0) || (GameState.allowScroll))
        GameState.iconSprites.drawFrame(graphics, 20, 0, GameState.screenWidth() >> 1, upY, 0, 0, 0);
      if ((GameState.selectedIndex < GameState.itemCount - 1) || (GameState.allowScroll))
        GameState.iconSprites.drawFrame(graphics, 18, 0, GameState.screenWidth() >> 1, downY, 0, 0, 0);
    }
    y -= ((GameState.itemCount < GameState.visibleCount ? GameState.itemCount : GameState.visibleCount) - 1) * 15;
    int textOffset = 0;
    for (int row = 0; row < (GameState.itemCount < GameState.visibleCount ? GameState.itemCount : GameState.visibleCount); row++)
    {
      int index;
      // The modulo wraps rows past the end back to the start: 5 items, scrollOffset 4, row 1 gives
      // index 0. An empty list draws no rows, so this never divides by zero.
      if ((index = (GameState.scrollOffset + row) % GameState.itemCount) >= 0)
      {
        String text;
        // The low 28 bits of each entry are a text id; with no items array, each row is labelled
        // with text 0 plus its 1-based index.
        if (GameState.items != null)
          text = GameState.getText(GameState.itemList[index] & 0xFFFFFFF).toUpperCase();
        else
          text = new StringBuffer().append(GameState.getText(0).toUpperCase()).append(" ").append(index + 1).toString();
        GameState.fonts[0].prepareText(text.toUpperCase());

        // The base button frame depends on the screen: 6 by default, 27 on screen 6 before
        // moreMenuShown, 9 on screen 10 and 20 on screen 21, where text also shifts left by 25 or
        // 38 px. Disabled entries then use base+2, unselected ones base+1 and the selected one the
        // base.
        int frame = 6;
        if ((GameState.screen == 6) && (!GameState.moreMenuShown))
          frame = 27;
        if (GameState.screen == 10)
        {
          frame = 9;
          textOffset = 25;
        }
        else if (GameState.screen == 21)
        {
          frame = 20;
          textOffset = 38;
        }
        int variant = 0;
        // the high bit marks a disabled entry
        if ((GameState.itemList[index] & 0x80000000) == -2147483648)
        {
          frame += 2;
          GameState.fonts[0].setTextStyle(1);
        }
        else if (row + GameState.scrollOffset == GameState.selectedIndex)
        {
          // Selected text uses style 2, or 1 when allowScroll is set, except item 74, which always
          // gets 2; sprite variant 1 is used on odd frames while a fade runs and blinkEnabled is
          // set.
          GameState.fonts[0].setTextStyle(((GameState.itemList[index] & 0xFFFFFFF) == 74) ? 2 : GameState.allowScroll ? 1 : 2);
          if ((GameState.blinkEnabled) && (GameState.frameCounter % 2 == 1) && (GameState.fadeAction != 0))
            variant = 1;
        }
        else
        {
          // Unselected item 74 gets its own style 3, while other unselected items use 0.
          if ((GameState.itemList[index] & 0xFFFFFFF) == 74)
            GameState.fonts[0].setTextStyle(3);
          else
            GameState.fonts[0].setTextStyle(0);
          frame++;
        }
        int xOffset = 0;
        // Tables.menuButtonXOffsets is indexed by row, so it needs an entry for every visible row
        // on screen 6.
        if (GameState.screen == 6)
          xOffset = Tables.menuButtonXOffsets[row];
        // Screen 11 draws only a highlight frame behind the selected row; text is drawn for the
        // selected row always and for other rows only on redraw, dirty or showOptions.
        if (GameState.screen == 11)
        {
          if (row + GameState.scrollOffset == GameState.selectedIndex)
            GameState.sprites.drawFrame(graphics, 38, 0, (GameState.screenWidth() >> 1) + xOffset, y - 15, 0, 0, 0);
        }
        else
        {
          GameState.sprites.drawFrame(graphics, frame, variant, (GameState.screenWidth() >> 1) + xOffset, y - 15, 0, 0, 0);
        }
        if (GameState.screen == 11)
        {
          if ((GameState.redraw) || (GameState.dirty) || (GameState.showOptions) || (row + GameState.scrollOffset == GameState.selectedIndex))
            GameState.drawTextBox(graphics, text.toUpperCase(), (GameState.screenWidth() >> 1) - textOffset + xOffset, y - 7, Graphics.HCENTER | Graphics.VCENTER, 140, 16, Graphics.HCENTER | Graphics.VCENTER); 
        }
        else
        {
          GameState.fonts[0].drawString(graphics, text.toUpperCase(), (GameState.screenWidth() >> 1) - textOffset + xOffset, y - 7, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      // Rows are 35 px apart on screen 6 before moreMenuShown and 30 px otherwise; the centering
      // above assumes the 30 px spacing.
      if ((GameState.screen == 6) && (!GameState.moreMenuShown))
        y += 35;
      else
        y += 30;
    }
  }

  /**
   * Copies items into itemList, which must hold at least items.length entries. The selection is
   * restored from listCursors[listId] unless listId is negative and clamped as in removeItem:
   * cursor 6 with 4 visible gives scrollOffset 3.
   */
  public static void setItems(int listId, int[] items, int visible)
  {
    GameState.items = items;
    GameState.itemCount = GameState.items.length;
    for (int i = 0; i < GameState.itemCount; i++)
      GameState.itemList[i] = GameState.items[i];
    GameState.scrollOffset = 0;
    GameState.visibleCount = visible;
    GameState.selectedIndex = (listId < 0 ? 0 : GameState.listCursors[listId]);
    if (GameState.selectedIndex >= GameState.itemCount)
      GameState.selectedIndex = 0;
    if (GameState.selectedIndex > GameState.visibleCount - 1)
      GameState.scrollOffset = (GameState.selectedIndex - (GameState.visibleCount - 1));
  }

  /**
   * Loads both title sprites from pack "/5" only when either is missing and releases the pack at
   * once; further calls do nothing until releaseTitleArt clears them.
   */
  public static void loadTitleArt()
  {
    if ((GameState.titleSprite == null) || (GameState.titleSprite2 == null))
    {
      GameState.loadPack("/5");
      GameState.titleSprite = ActionUtil.packEntry(0, 1, true, true);
      GameState.titleSprite2 = ActionUtil.packEntry(1, 1, true, true);
      GameState.releasePack();
    }
  }

  /**
   * Title art is drawn when loaded and transitionState is nonzero: frame 3 on screens 10, 7 and
   * 27, frame 2 on screen 6, frame 0 otherwise. allowScroll gives the header-bar page, screen 24
   * or screen 4 outside levelMode 0 and 2 a banded page, and anything else plain black.
   */
  public static void drawBackground()
  {
    if ((GameState.titleSprite != null) && (GameState.transitionState != 0))
    {
      if ((GameState.screen == 10) || (GameState.screen == 7) || (GameState.screen == 27))
        GameState.titleSprite.drawFrame(GameState.graphics, 3, 0, 88, 104, 0, 0, 0);
      else
        GameState.titleSprite.drawFrame(GameState.graphics, GameState.screen == 6 ? 2 : 0, 0, 88, 104, 0, 0, 0);
    }
    else if (GameState.allowScroll)
    {
      drawHeaderBar();
    }
    else
    {
      if (((GameState.screen == 4) && (GameState.levelMode != 0) && (GameState.levelMode != 2)) || (GameState.screen == 24))
      {
        // Solid fill with a 15 px top band and a 35 px bottom band.
        GameState.fillGradient(0, 0, GameState.screenWidth(), GameState.screenHeight(), -1245185, -1245185, 32);
        setDrawColor(820735);
        GameState.fillRect(0, 0, GameState.screenWidth(), 15);
        setDrawColor(9434879);
        GameState.fillRect(0, GameState.screenHeight() - 35, GameState.screenWidth(), 35);
      }
      else
      {
        setDrawColor(0);
        GameState.fillRect(0, 0, GameState.screenWidth(), GameState.screenHeight());
      }
    }
  }

  /**
   * Text is wrapped to 151 px and prepared before Font.getTextHeight is read, so titleHeight is
   * the height of the wrapped block; redraw forces the next frame to repaint.
   */
  public static void showTitle(int textId, int duration, boolean flag)
  {
    GameState.titleMode = 1;
    GameState.titleDone = false;
    GameState.titleCode = textId;
    GameState.titleText = GameState.getText(textId).toUpperCase();
    GameState.titleTime = duration;
    GameState.titleStart = duration;
    GameState.wrapped = GameState.fonts[0].wrapText(GameState.titleText, 151);
    GameState.fonts[0].prepareText(GameState.wrapped);
    GameState.titleHeight = Font.getTextHeight();
    GameState.redraw = true;
  }

  static void handleMoreGamesKeys()
  {
    // The first matching key mask in this chain picks the platform command, so the order sets
    // priority when several keys are down; with no match the command stays 0.
    int command = 0;
    if (GameState.checkKey(1028, false)) {
      command = 21;
    }
    else if (GameState.checkKey(2304, false)) {
      command = 32;
    }
    else if (GameState.checkKey(4112, false)) {
      command = 23;
    }
    else if (GameState.checkKey(8256, false)) {
      command = 24;
    }
    else if (GameState.checkKey(65536, false)) {
      command = 26;
    }
    else if (GameState.checkKey(49184, false)) {
      command = 25;
    }
    try
    {
      // When Platform.pollCommand reports true, the menu switches to screen 6; its exceptions are
      // swallowed.
      if (Platform.pollCommand(command))
      {
        setPending(6);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Appends the actor and stores its list position in spriteIndex at actor.poolSlot; the byte cast
   * keeps positions up to 127 unchanged. A full list leaves the actor unregistered.
   */
  static void registerSprite(GameActor actor)
  {
    if (GameState.spriteCount < GameState.spriteList.length)
    {
      GameState.spriteList[GameState.spriteCount] = actor;
      GameState.spriteIndex[actor.poolSlot] = (byte)GameState.spriteCount;
      GameState.spriteCount += 1;
    }
  }

  /**
   * Nothing is drawn while softKeysHidden is positive. Label 162 is drawn as text at the
   * bottom-right corner for either key. Other labels other than -1 draw sprites: on the right,
   * frame 26 when either label is 50 and frame 24 otherwise; on the left, frame 25, which is
   * skipped on screen 15.
   */
  public static void drawSoftKeys(Graphics graphics)
  {
    if (GameState.softKeysHidden > 0) {
      return;
    }
    int okFrame = 24;
    if ((GameState.okKeyLabel == 50) || (GameState.backKeyLabel == 50)) {
      okFrame = 26;
    }
    if (GameState.fonts[0] != null)
    {
      GameState.fonts[0].setTextStyle(0);
      if (GameState.okKeyLabel != -1)
        if (GameState.okKeyLabel == 162) {
          GameState.fonts[0].drawString(graphics, GameState.getText(162).toUpperCase(), GameState.screenWidth() - 2, GameState.screenHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else if (GameState.sprites != null) {
          GameState.sprites.drawFrame(graphics, okFrame, 0, GameState.screenWidth() - 2 - 25, GameState.screenHeight(), 0, 0, 0);
        }
      if (GameState.backKeyLabel != -1)
        if (GameState.backKeyLabel == 162) {
          GameState.fonts[0].drawString(graphics, GameState.getText(162).toUpperCase(), GameState.screenWidth() - 2, GameState.screenHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else if ((GameState.sprites != null) && (GameState.screen != 15)) {
          GameState.sprites.drawFrame(graphics, 25, 0, 27, GameState.screenHeight(), 0, 0, 0);
        }
    }
  }

  public static void drawLevelSelect()
  {
    // The header is drawn on every call, but the grid only when redraw or dirty is set; redraw is
    // cleared here and set again below while a side key is held.
    if ((GameState.redraw) || (GameState.dirty))
      drawBackground();
    int totalStars = GameState.getTotalStars();
    GameState.sprites.drawFrame(GameState.graphics, 36, 0, -2, 0, 0, 0, 0);
    GameState.fonts[0].setTextStyle(0);
    GameState.drawTextBox(GameState.graphics, GameState.getText(247).toUpperCase(), 5, 8, Graphics.LEFT | Graphics.VCENTER, 100, 16, Graphics.LEFT | Graphics.VCENTER);
    if ((!GameState.redraw) && (!GameState.dirty)) {
      return;
    }
    GameState.redraw = false;
    GameState.sprites.drawFrame(GameState.graphics, 39, 0, 110, 1, 0, 0, 0);
    // 30 is the maximum: 10 playable tiles times 3 stars each.
    GameState.fonts[0].drawString(GameState.graphics, new StringBuffer().append(totalStars).append("/").append(30).toString(), 130, 15, Graphics.LEFT | Graphics.BOTTOM);
    int blink = 0;
    if ((GameState.frameCounter % 2 == 1) && (GameState.fadeAction != 0)) {
      blink = 1;
    }
    int x = 22;int y = 35;
    int level = 1;
    
    // 4x3 grid: slots 9 and 12 stay empty, slots 10 and 11 unlock by total stars
    for (int slot = 1; slot <= 12; slot++)
    {
      // Bonus slots 10 and 11 get 20 px extra, placing them at x 42 and 112 instead of 22 and 72;
      // slots 1 to 8 map to levels 1 to 8, and slots 10 and 11 map to levels 9 and 10.
      if ((slot == 10) || (slot == 11)) {
        x += 20;
      }
      if ((slot != 9) && (slot != 12))
      {
        // A tile opens when level is at most unlockedCount+1, so unlockedCount 2 opens levels 1 to
        // 3; bonus levels 9 and 10 also open once total stars reach Tables.bonusLevelStars[0] or
        // [1].
        if ((level <= GameState.unlockedCount + 1) || ((slot == 10) && (totalStars >= Tables.bonusLevelStars[0])) || ((slot == 11) && (totalStars >= Tables.bonusLevelStars[1])))
        {
          if ((slot == 10) || (slot == 11))
          {
            if (GameState.selectedLevel + 1 == level)
              GameState.sprites.drawFrame(GameState.graphics, 32, blink, x, y, 0, 0, 0);
            else
              GameState.sprites.drawFrame(GameState.graphics, 33, 0, x, y, 0, 0, 0);
          }
          else
          {
            if (GameState.selectedLevel + 1 == level)
              GameState.sprites.drawFrame(GameState.graphics, 29, blink, x, y, 0, 0, 0);
            else
              GameState.sprites.drawFrame(GameState.graphics, 30, 0, x, y, 0, 0, 0);
          }
          GameState.fonts[0].drawString(GameState.graphics, String.valueOf(level), x + 15, y + 10, Graphics.HCENTER | Graphics.VCENTER);
          for (int star = 1; star <= 3; star++) {
            // levelStars is indexed by level-1, so it needs 10 entries; the three stars sit 13 px
            // apart, 18 px below the tile.
            if (star <= GameState.levelStars[(level - 1)])
              GameState.sprites.drawFrame(GameState.graphics, 40, 0, x + (star - 1) * 13, y + 18, 0, 0, 0);
            else
              GameState.sprites.drawFrame(GameState.graphics, 41, 0, x + (star - 1) * 13, y + 18, 0, 0, 0);
          }
        }
        else if ((slot == 10) || (slot == 11))
        {
          GameState.sprites.drawFrame(GameState.graphics, 34, 0, x, y, 0, 0, 0);
        }
        else
        {
          GameState.sprites.drawFrame(GameState.graphics, 31, 0, x, y, 0, 0, 0);
        }
        // A bonus slot still short of its star requirement shows a star icon and the required
        // count, even when its tile is already open through unlockedCount.
        if (((slot == 10) || (slot == 11)) && (((slot != 10) || (totalStars < Tables.bonusLevelStars[0])) && ((slot != 11) || (totalStars < Tables.bonusLevelStars[1]))))
        {
          GameState.sprites.drawFrame(GameState.graphics, 40, 0, x, y + 18, 0, 0, 0);
          int required = Tables.bonusLevelStars[0];
          if (slot == 11)
            required = Tables.bonusLevelStars[1];
          GameState.fonts[0].drawString(GameState.graphics, String.valueOf(required), x + 13 + 5, y + 30, Graphics.HCENTER | Graphics.BOTTOM);
        }
        level++;
      }
      // Three slots per row: after every third slot, x resets to 22 and y moves down 40; otherwise
      // x moves right 50, e.g. slots 1 to 3 at x 22, 72 and 122.
      if (slot % 3 == 0)
      {
        x = 22;
        y += 40;
      }
      else
      {
        x += 50;
      }
    }
    // Side arrows appear only once at least one level is unlocked; while a checked key is held,
    // its pressed frame is drawn over the arrow.
    if (GameState.unlockedCount > 0)
    {
      GameState.iconSprites.drawFrame(GameState.graphics, 21, 0, 10, GameState.screenHeight() >> 1, 0, 0, 0);
      GameState.iconSprites.drawFrame(GameState.graphics, 23, 0, GameState.screenWidth() - 10, GameState.screenHeight() >> 1, 0, 0, 0);
      if (GameState.checkKey(4112, false))
      {
        GameState.iconSprites.drawFrame(GameState.graphics, 22, 0, 10, GameState.screenHeight() >> 1, 0, 0, 0);
        GameState.redraw = true;
      }
      if (GameState.checkKey(8256, false))
      {
        GameState.iconSprites.drawFrame(GameState.graphics, 24, 0, GameState.screenWidth() - 10, GameState.screenHeight() >> 1, 0, 0, 0);
        GameState.redraw = true;
      }
    }
  }

  /**
   * Fade state machine on fadeTimer between 0 and 300 ms: fadeDir above 0 fades in, below 0 fades
   * out, and a fadeAction with no direction starts a fade-out. Returns true only on the call where
   * a fade finishes.
   */
  public static boolean updateFade(boolean flag)
  {
    if ((GameState.fadeAction != 0) && (GameState.fadeDir == 0)) {
      GameState.fadeDir = -1;
    }
    if (GameState.fadeDir > 0)
    {
      // fadeTimer 250 plus frameDelta 60 gives 310, which is clamped to 300 and ends the fade.
      GameState.fadeTimer += GameState.frameDelta;
      GameState.redraw = true;
      if (GameState.fadeTimer > 300L)
      {
        GameState.fadeTimer = 300L;
        GameState.fadeDir = 0;
        return true;
      }
    }
    else if (GameState.fadeDir < 0)
    {
      GameState.fadeTimer -= GameState.frameDelta;
      GameState.redraw = true;
      if (GameState.fadeTimer <= 0L)
      {
        GameState.fadeTimer = 0L;
        GameState.fadeDir = 0;
        // At the end of a fade-out, fadeAction decides: 4 switches to pendingTarget and 1 to
        // screen 4, while 2 and 3 set or clear moreMenuShown and start a fade-in. fadeAction is
        // then cleared so the action runs once.
        if (GameState.fadeAction == 4)
          setPending(GameState.pendingTarget);
        else if (GameState.fadeAction == 1)
          setPending(4);
        else if (GameState.fadeAction == 2)
        {
          GameState.moreMenuShown = true;
          GameState.fadeDir = 1;
        }
        else if (GameState.fadeAction == 3)
        {
          GameState.moreMenuShown = false;
          GameState.fadeDir = 1;
        }
        GameState.fadeAction = 0;
        return true;
      }
    }
    return false;
  }

  public static void releaseTitleArt()
  {
    GameState.titleSprite = null;
    GameState.titleSprite2 = null;
  }

  /**
   * Intersects the rectangle with the current clip by hand, using the larger left/top and the
   * smaller right/bottom: clip x 10 to 100 and rect x 0 to 50 fill from 10 with width 40. A
   * rectangle outside the clip yields a zero or negative size.
   */
  public static void fillClipped(int x, int y, int width, int height)
  {
    int cx = GameState.clipX();
    int cy = GameState.clipY();
    int cw = GameState.clipWidth();
    int ch = GameState.clipHeight();

    // fill the part of the rectangle inside the current clip, then restore the clip
    GameState.fillRect(x > cx ? x : cx, y > cy ? y : cy, (x + width < cx + cw ? x + width : cx + cw) - (x > cx ? x : cx), (y + height < cy + ch ? y + height : cy + ch) - (y > cy ? y : cy));
    GameState.setClip(cx, cy, cw, ch);
  }

  /**
   * Tests bit 0x100 of the level's flag word.
   */
  static boolean checkFlag256(int index)
  {
    return (GameState.levelFlags[index] & 0x100) != 0;
  }

  /**
   * step selects the work: 0 loads title art and builds tutorialActor from pack "/7" once, then
   * enters state 3; 1 handles keys and runs the state machine; 2 draws; 3 drops the actor.
   * Exceptions are swallowed, leaving state as it stood.
   */
  public static void runUnlockScreen(GameState game, int step)
  {
    try
    {
      int i;
      if (step == 0)
      {
        loadTitleArt();
        GameState.setSoftKeys(-1, 45, false);
        if (GameState.tutorialActor == null)
        {
          GameState.tutorialActor = new GameActor();
          GameState.loadPack("/7");
          GameState.tutorialActor.sprite = ActionUtil.packEntry(6, 511, true, true);
          GameState.releasePack();
        }
        GameState.tutorialState = 3;
        GameState.redraw = true;
      }
      if (step == 3)
        GameState.tutorialActor = null;
      if (step == 1)
      {
        // Pressing key 32768 outside states 2 and 4 sets the unlockMask bit of every move in the
        // level at once and jumps to state 2. The bit index is (move - 17) >> 1, so move 21 maps
        // to bit 2.
        if ((GameState.checkKey(32768, false)) && (GameState.tutorialState != 2) && (GameState.tutorialState != 4))
        {
          for (i = 0; i < GameState.levelMoves[GameState.currentLevel].length; i++) {
            if ((GameState.unlockMask >> (GameState.levelMoves[GameState.currentLevel][i] - 17 >> 1) & 1) == 0)
              GameState.unlockMask |= 1 << (GameState.levelMoves[GameState.currentLevel][i] - 17 >> 1);
          }
          GameState.tutorialState = 2;
          return;
        }
        // Back leaves for screen 4 with pendingTarget 6 and transitionState 2 and frees title art.
        // Finishing the newest level (currentLevel equal to unlockedCount) raises unlockedCount by
        // one, up to 7, and saves.
        if ((GameState.checkKey(65536, false)) && (GameState.backKeyLabel != -1))
        {
          GameState.transitionState = 2;
          GameState.pendingTarget = 6;
          setPending(4);
          releaseTitleArt();
          if ((GameState.currentLevel == GameState.unlockedCount) && (GameState.unlockedCount < 7))
          {
            GameState.unlockedCount += 1;
            ActionUtil.saveProgress();
          }
        }
        // State 3 finds the first move whose bit is clear, plays its animation and enters state 0.
        // State 0 waits for the last frame, plays tutorialValue and enters state 1. State 1 waits
        // again, sets the bit and returns to 3. With all bits set, 3 moves to 2, a key press leads
        // to 4, and another press continues the game.
        switch (GameState.tutorialState) {
          case 0:
            if (GameState.tutorialActor.getClampedFrame() == GameState.tutorialActor.getFrameCount() - 1)
            {
              GameState.tutorialActor.setAnimation(GameState.tutorialValue, 0);
              GameState.tutorialState = 1;
              // slideX becomes 80 + 25i for the first tutorialIds entry equal to tutorialValue,
              // the same x its icon is drawn at; with no match it keeps the last slot's x.
              for (i = 0; i < GameState.tutorialIds.length; i++)
              {
                GameState.slideX = (80 + i * 25);
                if (GameState.tutorialIds[i] == GameState.tutorialValue)
                  break;
              }
            }
            break;
          case 1:
            if (GameState.tutorialActor.getClampedFrame() == GameState.tutorialActor.getFrameCount() - 1)
            {
              // tutorialValue is move+1, so subtracting 1 recovers the move: tutorialValue 22
              // means move 21, which is bit 2.
              GameState.unlockMask |= 1 << (GameState.tutorialValue - 1 - 17 >> 1);
              GameState.tutorialState = 3;
            }
            break;
          case 2:
            if (GameState.checkKey(32768, false))
            {
              GameState.tutorialState = 4;
              GameState.setSoftKeys(-1, 45, false);
            }
            break;
          case 3:
            for (i = 0; i < GameState.levelMoves[GameState.currentLevel].length; i++) {
              if ((GameState.unlockMask >> (GameState.levelMoves[GameState.currentLevel][i] - 17 >> 1) & 1) == 0)
              {
                GameState.tutorialState = 0;
                GameState.tutorialActor.setAnimation(GameState.levelMoves[GameState.currentLevel][i] + 1, 0);
                GameState.tutorialValue = (GameState.levelMoves[GameState.currentLevel][i] + 1);
                return;
              }
            }
            GameState.tutorialState = 2;
            break;
          case 4:
            if (GameState.checkKey(32768, false))
              ActionUtil.continueAfterUnlock(game);
            break;
        }
        // The early returns above skip this animation and fade update for that frame.
        GameState.tutorialActor.advanceAnim(GameState.frameDelta);
        updateFade(true);
      }
      if (step != 2) {
        return;
      }
      drawBackground();
      setDrawColor(11857407);
      fillClipped(0, 50, GameState.screenWidth(), 125);
      GameState.sprites.drawFrame(GameState.graphics, 2, 0, GameState.screenWidth() >> 1, GameState.screenHeight() >> 1, 0, 0, 0);
      GameState.sprites.drawFrame(GameState.graphics, 3, 0, GameState.screenWidth() >> 1, GameState.screenHeight() >> 1, 0, 0, 0);
      
      GameState.fonts[0].setTextStyle(0);
      GameState.fonts[0].drawString(GameState.graphics, GameState.getText(218).toUpperCase(), GameState.screenWidth() >> 1, 56, Graphics.HCENTER | Graphics.VCENTER);
      // Icons sit at x 80 + 25i: tutorialIds[i] once bit i is set, placeholder frame 31 otherwise;
      // bit i covers moves 17+2i and 18+2i under the mapping above.
      if (GameState.tutorialState != 4) {
        for (i = 0; i < GameState.tutorialIds.length; i++) {
          int x = 80 + i * 25;
          if ((GameState.unlockMask >> i & 1) == 0)
            GameState.tutorialActor.sprite.drawFrame(GameState.graphics, 31, 0, x, 156, 0, 0, 0);
          else
            GameState.tutorialActor.sprite.drawFrame(GameState.graphics, GameState.tutorialIds[i], 0, x, 156, 0, 0, 0);
        }
      }
      // State 0 shows the animation at screen centre and state 1 at slideX, 10 px above the icon
      // row.
      if (GameState.tutorialState == 0)
      {
        GameState.tutorialActor.setScreenPosition(GameState.screenWidth() >> 1, GameState.screenHeight() >> 1);
        GameState.tutorialActor.drawCurrentFrame();
      }
      else if (GameState.tutorialState == 1)
      {
        GameState.tutorialActor.setScreenPosition(GameState.slideX, 146);
        GameState.tutorialActor.drawCurrentFrame();
      }
      else if (GameState.tutorialState == 2)
      {
        GameState.fonts[0].drawString(GameState.graphics, GameState.getText(219).toUpperCase(), GameState.screenWidth() >> 1, (GameState.screenHeight() >> 1) - 10, Graphics.HCENTER | Graphics.VCENTER);
      }
      else if (GameState.tutorialState == 4)
      {
        GameState.fonts[0].drawString(GameState.graphics, GameState.getText(241).toUpperCase(), GameState.screenWidth() >> 1, GameState.screenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
    catch (Exception e)
    {
    }
  }
}
