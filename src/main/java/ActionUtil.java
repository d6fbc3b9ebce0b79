import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

// Static helpers for levels, actors, input and saved progress.
final class ActionUtil {
    // screen shake of shakeScreen: the in-game paint offsets the view by +-shakeX, +-shakeY
    // pixels (sign alternating each frame) while shakeFrames > 0, counting it down once a frame
    static int shakeX;
    static int shakeY;
    static int shakeFrames;

    // cheat n is on when bit n is set; nothing sets it
    static int cheatMask;

    /**
     * Only index is read: the entry of GameState.pack as it stands, so the pack must still be
     * loaded (init and loadLevel call this before releasePack).
     */
    static Font packEntry(int index, int paletteMask, boolean b1, boolean b2) {
        return GameState.pack[index];
    }

    // 0 empty, 1 solid, 2 hazard (TrackGeometry.updateTileContacts: flag 32, Player.handleHazard kills);
    // outside the map is solid
    static int tileAt(int tx, int ty) {
        // Any tile off the grid, negative indices included, reads as solid; the bounds test also
        // keeps the row-major index below inside tileMap.
        if (tx < 0 || ty < 0 || tx >= GameState.mapTileW || ty >= GameState.mapTileH) {
            return 1;
        }
        return GameState.tileMap[ty * GameState.mapTileW + tx];
    }

    // undoes spawnEntity/registerSprite: the data row, the sprite list entry and the pool slot
    static void releaseActor(GameActor a) {
        // An actor already released (poolSlot -1) returns here, so a second call undoes nothing
        // twice.
        if (a.poolSlot < 0) {
            return;
        }
        if (a.spawnRow >= 0) {
            GameState.spawnRows[a.spawnRow] = null;
        }
        // The count drops first, so the loop reads spriteList[i + 1] only up to the old last
        // entry. Each entry after the removed one moves down a place and its spriteIndex follows,
        // which keeps spriteIndex[slot] the list position of every live actor. Example: removing
        // position 2 of 5 moves 3 and 4 to 2 and 3.
        GameState.spriteCount--;
        for (int i = GameState.spriteIndex[a.poolSlot]; i < GameState.spriteCount; i++) {
            GameActor next = GameState.spriteList[i + 1];
            GameState.spriteList[i] = next;
            GameState.spriteIndex[next.poolSlot] = (byte) i;
        }
        // The old last place now duplicates the entry moved down, so it is cleared.
        GameState.spriteList[GameState.spriteCount] = null;
        a.poolSlot = -1;
        a.spawnRow = -1;
    }

    // -1 = no actor
    static GameActor findActor(int id) {
        // Ids below 0 never match, even an actor whose levelId is negative.
        if (id >= 0) {
            for (int i = 0; i < GameState.spriteCount; i++) {
                if (GameState.spriteList[i].levelId == id) {
                    return GameState.spriteList[i];
                }
            }
        }
        return null;
    }

    static byte findFreeSlot() {
        for (int i = 0; i < GameState.actorPool.length; i++) {
            // A pool slot is free while its actor's poolSlot is below 0; -1 comes back when all
            // 120 are taken.
            if (GameState.actorPool[i].poolSlot < 0) {
                return (byte) i;
            }
        }
        return -1;
    }

    // holds a pool slot, and updateViewFlags found it near the view or it runs everywhere
    // (stateFlags 0x40000000: effects, bosses and their helpers, the hero)
    static boolean isActive(GameActor a) {
        return a.poolSlot >= 0 && (a.viewFlags != 0 || (a.stateFlags & 0x40000000) != 0);
    }

    // waterZones row: {left, top = surface, right, bottom}, x256; the actor's position inside
    static int findWaterIndex(GameActor a) {
        for (int i = 0; i < GameState.waterZones.length; i++) {
            if (GameActor.containsPoint(a.posX, a.posY, GameState.waterZones[i])) {
                return i;
            }
        }
        return -1;
    }

    static void shakeScreen(int offsetX, int offsetY, int frames) {
        shakeX = offsetX;
        shakeY = offsetY;
        shakeFrames = frames;
    }

    // a burst of sparks (templates[7] anim 5, as SpriteLogic's hit effects) at x, y (x256);
    // (-1, -1): where the player stands
    static void spawnParticles(int x, int y) {
        if (x == -1 && y == -1) {
            x = GameActor.player.posX;
            y = GameActor.player.posY;
        }
        // x and y arrive x256 and are passed on in pixels.
        SpriteLogic.spawnEffect(1073741824, 7, 5, x >> 8, y >> 8, 30, 0);
    }

    static void stopShake() {
        shakeFrames = 0;
    }

    // masks the keys out until TrackGeometry.moveWithCollisions re-enables them
    static void disableKeys(int mask) {
        GameState.enabledKeys &= ~mask;
    }

    // a new camera zone: drop the scroll limits of the previous one
    static void resetScrollLimits() {
        GameState.scrollMinX = 0;
        GameState.scrollMinY = 0;
        // The largest camera position is the map size in pixels (16 px tiles) less the view.
        // Example: a 100-tile map with a 176 px view gives 1600 - 176 = 1424. A map narrower than
        // the view gives a negative limit, and followHero's clamp then holds the camera at
        // scrollMinX.
        GameState.scrollMaxX = (GameState.mapTileW << 4) - GameState.viewWidth;
        GameState.scrollMaxY = (GameState.mapTileH << 4) - GameState.viewHeight;
    }

    static boolean isCheatEnabled(int n) {
        // Shift binds tighter than &, so this is bit n of the mask. Example: n 3 with cheatMask 8
        // gives true.
        return (cheatMask >> n & 1) != 0;
    }

    // the record store "GloftICEA" that GameState.init reads
    static void saveProgress() {
        // Any failure while writing or opening the store is dropped, and progress then stays as
        // last saved.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The field order is the record format. loadProgress reads the same fields in the same
            // order, so both must change together. The record is 4 ints, 2 booleans and one byte
            // per level: 28 bytes for 10 levels.
            out.writeInt(GameState.currentLevel);
            out.writeInt(GameState.unlockedCount);
            out.writeInt(GameState.counter);
            out.writeInt(GameState.unlockMask);
            out.writeBoolean(GameState.musicOn);
            out.writeBoolean(GameState.effectsOn);
            for (int i = 0; i < GameState.levelStars.length; i++) {
                out.writeByte(GameState.levelStars[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("GloftICEA", true);
            try {
                // The store keeps one record. The first save adds it, and later saves overwrite
                // the first record the enumeration yields.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // a won level: the score is a point a coin and ten an item, enemy or bonus; the best stars by
    // the Tables.starScores thresholds are kept; then the results screen
    static void completeStage() {
        GameState.coinCount = GameActor.player.params[13];
        // Example: 25 coins, 2 items, 3 enemies and 1 bonus give 25 + 10 * 6 = 85.
        GameState.scoreValue = GameState.coinCount
                + 10 * (GameState.itemsCollected + GameState.enemiesDefeated + GameState.bonusCollected);
        int stars = 0;
        // This counts the thresholds reached from the first on and stops at the first one missed,
        // so starScores must ascend; stars runs 0..starScores.length.
        while (stars < Tables.starScores.length && GameState.scoreValue >= Tables.starScores[stars]) {
            stars++;
        }
        GameState.starCount = stars;
        // A replay never lowers a level's saved stars.
        if (GameState.levelStars[GameState.currentLevel] < stars) {
            GameState.levelStars[GameState.currentLevel] = stars;
        }
        MenuScreens.setPending(26);
    }

    // "continue" on the unlock screen: commit as its back key does, then the next regular
    // level (0..7) through the loading screen, or the main menu after the last one
    static void continueAfterUnlock(GameState game) {
        // Only finishing the newest open level opens the next one, and never past 7. Replaying an
        // earlier level leaves unlockedCount as it is.
        if (GameState.currentLevel == GameState.unlockedCount && GameState.unlockedCount < 7) {
            GameState.unlockedCount += 1;
        }
        MenuScreens.releaseTitleArt();
        if (GameState.currentLevel < 7) {
            GameState.currentLevel += 1;
            GameState.selectedLevel = GameState.currentLevel;
            GameState.pendingTarget = 13;
        } else {
            GameState.transitionState = 2;
            GameState.pendingTarget = 6;
        }
        // currentLevel is saved already advanced, so loadProgress comes back with the next level.
        saveProgress();
        MenuScreens.setPending(4);
    }

    static void releaseAllActors() {
        for (int i = 0; i < GameState.actorPool.length; i++) {
            // Every pool actor is reset, live or not; the lists are then emptied up to their
            // counts.
            GameState.actorPool[i].reset();
        }
        for (int i = 0; i < GameState.spriteCount; i++) {
            GameState.spriteList[i] = null;
        }
        GameState.spriteCount = 0;
        for (int i = 0; i < GameState.spawnRows.length; i++) {
            GameState.spawnRows[i] = null;
        }
        for (int i = 0; i < GameState.actorQueueCount; i++) {
            GameState.actorQueue[i] = null;
        }
        GameState.actorQueueCount = 0;
    }

    static void stopTimers() {
        shakeFrames = 0;
        GameState.checkpointTextFrames = 0;
        GameState.warningFrames = 0;
    }

    // fires the actor's event: flips its moving flag, which the watchers (types 37-39) test;
    // stopping the current camera zone also releases its scroll lock (GameActor.stopMoving)
    static void playEvent(GameActor a) {
        if (a.isMoving()) {
            a.stopMoving();
        } else {
            a.setMoving();
        }
    }
}
