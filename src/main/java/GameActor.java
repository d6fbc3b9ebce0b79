/*
 * Runs the per-tick life of every in-level actor. Position and speed use fixed point with eight
 * fraction bits, a type code picks the behaviour, and a per-type params array filled by
 * initFromData holds the rest of the actor's data. update first lets resolveCollisions handle hook
 * hits, player contact, carrying and pushing. It then hands the actor to SpriteLogic or
 * TrackGeometry, or runs one of the state machines kept here. advanceAnim steps frames and moves
 * colliding actors, and draw renders them with camera offsets. Static fields such as player,
 * giant, miniBoss, attackPositions and beamActive are shared, so actors cooperate through them;
 * saveState and restoreState turn an actor into an int array and back.
 */
import javax.microedition.lcdui.Graphics;

public class GameActor extends GameCore {
    int posX;           // world X position, fixed point (x256)
    int posY;           // world Y position, fixed point (x256)
    int frameOffsetX;   // frame offset X taken from the sprite (x256)
    int frameOffsetY;   // frame offset Y taken from the sprite (x256)
    /**
     * Copied from spawn data or set to a fixed value per type in initFromData; the effect
     * constructor takes it from its effect argument.
     */
    byte drawOrder;
    int type;           // actor type ID
    /**
     * Starts at 999, and reset puts it back to 999.
     */
    short enemyGroup = 999;
    int viewFlags;      // set per frame by updateViewFlags
    /**
     * Written to slot 0 by saveState; restoreState does not read that slot, so a restore keeps
     * whatever levelId the actor already has.
     */
    int levelId = -1;
    int state;          // state machine state value
    /**
     * Saved and restored through slot 7 of the saveState buffer.
     */
    int phase;
    /**
     * Starts at 1; updateMiniBoss sets it to -1 once the actor's state-256 animation finishes.
     */
    int health = 1;
    int[] bounds;       // box: left, top, right, bottom
    int[] params;       // per-type runtime parameters
    public boolean moveInProgress;
    /**
     * Per-tick movement in the same fixed point as posX and posY. Several update branches add it
     * to the position each tick, and setAnimation zeroes xSpeed and ySpeed on a sequence change
     * unless flag bit 2 (x) or 4 (y) is passed.
     */
    int xSpeed;
    int ySpeed;
    /**
     * Any of bits 0x1ef turns on player contact handling in resolveCollisions; bits 0x40000,
     * 0x100000 and 0x200000 turn on the hook, type-49 and type-50 overlap checks there.
     */
    int flags;          // behaviour flags
    byte poolSlot = -1;
    short spawnRow = -1;
    /**
     * Set by advanceAnim only in the tick in which the sequence ran past its last frame (or its
     * first, when reversed). It is cleared at the start of every advanceAnim call and whenever
     * setAnimation switches sequence, so update code reads it right after the animation step.
     */
    private boolean animEnded;
    /**
     * Shared by every actor as the one contact and camera reference. Many methods dereference it
     * without a null check, so it has to be set before any actor updates or draws.
     */
    static Player player;
    /**
     * Filled by initFromData for type 65547, as are giant (type 55), giantPartner (60), miniBoss
     * (65550) and crate (48) for their types. A later actor of the same type replaces the earlier
     * reference.
     */
    static GameActor thrownHook;
    static GameActor giant;
    static GameActor giantPartner;
    static GameActor miniBoss;
    /**
     * initFromData writes type-65551 actors into slot 0, then slot 1; slot 2 is never written
     * here, and placeWalkers uses slots 0 and 1.
     */
    static GameActor[] miniBossWalkers = new GameActor[3];
    /**
     * Holds the three rocks made by spawnFallingRocks or the two actors made by spawnShockwaves.
     * updateFallingRock releases the rocks and sets this to null once all three reach state 64.
     */
    static GameActor[] giantAttacks;
    static GameActor crate;
    /**
     * Used in two layouts. The giant's attack uses triples of x, y and a countdown frame, read by
     * spawnFallingRocks, updateFallingRock and draw. States 35 to 39 of type 65539 replace it with
     * eight ints: seven beam x positions followed by one shared y.
     */
    static int[] attackPositions;
    /**
     * Seven entries, one per beam in attackPositions[0..6]. Entries 0 and 6 stay on, while entries
     * 1 to 5 are overwritten from beamPatterns or from an alternating pattern.
     */
    static boolean[] beamActive;
    /**
     * Scratch actor for resolveCollisions: the player's transform is copied into it, contact and
     * pushes are tried on it, and only the resulting x is copied back to the player.
     */
    public static GameActor probeActor;
    /**
     * The actor this one rides or is attached to; in the code here it is set and cleared on the
     * player by resolveCollisions, draw and the type-65537 launch.
     */
    GameActor carrier;
    static GameActor wokenEnemy;
    /**
     * A 32-int scratch area; setAnimation for type 196608 copies scratch[0] into stateFlags right
     * after calling player.getAnimationFor.
     */
    static int[] scratch;
    /**
     * Allocated as 3 by 8 bytes by initFromData, and only for the types listed in its first
     * switch; TrackGeometry.updateTileContacts is called on some of those types.
     */
    public byte[][] tileContacts;
    /**
     * Starts at 0x7B from the no-argument constructor. initFromData overrides it per type, and
     * resolveCollisions sets the probe's value to 33 before a sideways push.
     */
    public int terrainFlags;
    /**
     * Up to 100 rows; getWallFacing reads column 6 of a row.
     */
    public static int[][] trackRows;
    public static int trackCount;
    public static int pieceX0;
    public static int pieceX1;
    public static int pieceY0;
    public static int pieceY1;
    /**
     * -1 stands for no track row; resolveCollisions also sets the probe's value to -1 before
     * moving it sideways.
     */
    public short trackIndex = -1;
    public short pieceIndex;
    public int trackX;
    public int trackY;
    public boolean trackForward;
    public int trackSpeed;
    public int slopeAccel;
    /**
     * Starts at -1 from the static initializer.
     */
    public static int trackSideLock;
    /**
     * Scratch box written by updateViewFlags and shared by all actors. Once filled it holds left,
     * top, right and bottom in world fixed point.
     */
    private static int[] collisionBox;
    static boolean adjustingPosition;
    /**
     * catapultArmed, catapultReady and catapultThrows are static, so every type-65537 actor in
     * armed mode (params[10] == 1) shares one arming cycle and one throw count.
     */
    public static boolean catapultArmed;
    private static boolean catapultReady;
    private static int catapultThrows;
    static final int[] bossAttackOrder;
    // five on/off patterns for the five inner spike beams
    private static boolean[][] beamPatterns;
    static int[][] pairTable;
    /**
     * Counted up each tick by state 8 of type 59. The test compares the value from before the
     * increment, so the move ends on the 17th tick; state 32 and reset clear it.
     */
    byte stateTimer;
    /**
     * Starts at -1 from the static initializer.
     */
    static int savePointRow;

    /**
     * Returns this actor's per-instance fields to their starting values after resetBase clears the
     * GameCore part, so a pooled actor can be reused. terrainFlags and all static shared fields
     * are left as they are, and bounds and params become null rather than fresh arrays.
     */
    public final void reset() {
        this.resetBase();
        posX = 0;
        posY = 0;
        frameOffsetX = 0;
        frameOffsetY = 0;
        drawOrder = 0;
        type = 0;
        enemyGroup = 999;
        viewFlags = 0;
        levelId = -1;
        state = 0;
        phase = 0;
        health = 1;
        bounds = null;
        params = null;
        moveInProgress = false;
        xSpeed = 0;
        ySpeed = 0;
        flags = 0;
        poolSlot = -1;
        spawnRow = -1;
        animEnded = false;
        carrier = null;
        tileContacts = null;
        trackIndex = -1;
        pieceIndex = 0;
        trackX = 0;
        trackY = 0;
        trackForward = false;
        trackSpeed = 0;
        slopeAccel = 0;
        stateTimer = 0;
    }

    /**
     * Packs the actor into one int array. Slot 0 is levelId, 1-2 the position, 3-4 the frame
     * offset, 5 stateFlags, 6 state, 7 phase, 9 the sequence and 10 the frame index, with params
     * from slot 11 on. With five params the buffer is 5 + 11 = 16 ints; with params null it is 11.
     */
    final int[] saveState() {
        int length;
        if (this.params != null) {
            length = this.params.length;
        } else {
            length = 0;
        }
        int[] buffer = new int[length + 11]; /* slot 8 stays 0; params follow from slot 11 */
        buffer[0] = this.levelId;
        buffer[1] = this.posX;
        buffer[2] = this.posY;
        buffer[3] = this.frameOffsetX;
        buffer[4] = this.frameOffsetY;
        buffer[5] = this.stateFlags;
        buffer[6] = this.state;
        // A type-40 zone is always saved in state 0. After a restore, updateCameraZone therefore
        // checks again whether the player is inside and re-applies the scroll limits, instead of
        // resuming as already entered.
        if (this.type == 40) {
            buffer[6] = 0;
        }
        buffer[7] = this.phase;
        buffer[9] = this.getSeq();
        buffer[10] = this.getFrameIndex();
        for (int i = 0; i < length; i++) {
            buffer[i + 11] = this.params[i];
        }
        return buffer;
    }

    // Inverse of saveState.
    final void restoreState(int[] data) {
        // Expects data from saveState for an actor whose params already has the saved length,
        // because it copies params.length entries from slot 11 on; slot 0 is not read.
        this.posX = data[1];
        this.posY = data[2];
        this.frameOffsetX = data[3];
        this.frameOffsetY = data[4];
        this.stateFlags = data[5];
        this.state = data[6];
        this.phase = data[7];
        // The sequence is set first because setAnimation resets the frame to 0 on a sequence
        // change, and with flags 0 it also zeroes xSpeed, ySpeed and trackSpeed. Setting the frame
        // index afterwards, then calling updateBox, makes bounds match the restored frame.
        this.setAnimation(data[9], 0);
        this.setFrameIndex(data[10]);
        this.updateBox();
        int paramCount = this.params != null ? this.params.length : 0;
        for (int i = 0; i < paramCount; i++) {
            this.params[i] = data[i + 11];
        }
    }

    /**
     * Rebuilds viewFlags each call. Bit 1 is set when the actor's world box meets the camera
     * bounds, and bit 2 when its position lies inside GameState.wakeBounds. An actor more than one
     * view width to the left or right of the player keeps both bits clear; with a view width of
     * 240 pixels that limit is 240 << 8 = 61440 in fixed point.
     */
    final void updateViewFlags() {
        this.viewFlags = 0;
        if (player.posX - this.posX > (GameState.viewWidth << 8)
                || player.posX - this.posX < -(GameState.viewWidth << 8)) {
            return;
        }
        // A type-44 actor waiting in state 0 has its base sequence from params[0] applied again;
        // setAnimation restarts it only when the sequence differs.
        if (this.type == 44 && this.state == 0) {
            this.setAnimation(this.params[0], 0);
        }
        // These types take their box from updateBox, which for them already holds world
        // coordinates built from position or params. It is copied because updateBox returns this
        // actor's own bounds array, while collisionBox is the one tested below.
        if (this.type == 37 || this.type == 38 || this.type == 40
                || this.type == 39 || this.type == 43 || this.type == 57
                || this.type == 47 || this.type == 48) {
            int[] box = this.updateBox();
            for (int i = 0; i < collisionBox.length; i++) {
                collisionBox[i] = box[i];
            }
        } else if (this.sprite != null) {
            // Other sprite actors use the box of the last sub-frame of the current frame.
            // computeBox fills x, y, width and height in pixels relative to the actor, which are
            // turned into edges and then into world fixed point. Box (-8, -16, 16, 32) gives edges
            // -8..8 and -16..16, and with posX 25600 the left edge becomes 25600 + (-8 << 8) =
            // 23552.
            try {
                int seq = GameState.atLeast(this.getSeq(), 0);
                int frame = GameState.atLeast(this.getClampedFrame(), 0);
                this.sprite.computeBox(seq, frame, this.sprite.getBoxCount(
                        this.sprite.getFrameAt(seq, frame)) - 1, collisionBox, this.stateFlags);
                collisionBox[2] += collisionBox[0];
                collisionBox[3] += collisionBox[1];
                collisionBox[0] = this.posX + (collisionBox[0] << 8);
                collisionBox[2] = this.posX + (collisionBox[2] << 8);
                collisionBox[1] = this.posY + (collisionBox[1] << 8);
                collisionBox[3] = this.posY + (collisionBox[3] << 8);
            } catch (Exception e) {
                // If the sprite lookup throws, the box collapses to the actor's position so the
                // tests below still run, on a single point.
                collisionBox[0] = collisionBox[2] = this.posX;
                collisionBox[1] = collisionBox[3] = this.posY;
            }
        }
        if (SpriteLogic.rectIntersects(collisionBox, GameState.cameraBounds)) {
            this.viewFlags |= 1;
        }
        // By default, bit 2 depends only on the actor's origin point.
        if (containsPoint(this.posX, this.posY, GameState.wakeBounds)) {
            this.viewFlags |= 2;
        }
        // For these types, overlapping the wake area with any part of the box is enough for bit 2.
        // Types 43 and 57 then also get bit 1, even when their box misses the camera bounds.
        if ((this.type == 47 || this.type == 43 || this.type == 57
                || this.type == 48 || this.type == 40)
                && SpriteLogic.rectIntersects(collisionBox, GameState.wakeBounds)) {
            this.viewFlags |= 2;
            if (this.type == 43 || this.type == 57) {
                this.viewFlags |= 1;
            }
        }
    }

    /**
     * Only tile code 1 counts as solid, and in isEmptyTile only code 0 counts as empty; every
     * other code is neither.
     */
    public static boolean isSolidTile(int a) {
        if (a == 1) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyTile(int a) {
        if (a == 0) {
            return true;
        }
        return false;
    }

    /**
     * box is left, top, right, bottom: x is checked against entries 0 and 2 and y against entries
     * 1 and 3 through SpriteLogic.inRange.
     */
    public static final boolean containsPoint(int x, int y, int[] box) {
        if (SpriteLogic.inRange(x, box[0], box[2]) && SpriteLogic.inRange(y, box[1], box[3])) {
            return true;
        }
        return false;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: a box ending at x
     * 100 and one starting at x 100 overlap.
     */
    static final boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2,
                                      int bx1, int by1, int bx2, int by2) {
        if (ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether a key pointing away from the way the actor faces is down. held selects the
     * keys held this frame; otherwise the keys newly hit are used. The two heroes use slightly
     * different key masks.
     */
    public boolean isBackKeyDown(boolean held) {
        int leftKeys;
        if (Player.isFirstHero) {
            leftKeys = 4114;
        } else {
            leftKeys = 4112;
        }
        int rightKeys;
        if (Player.isFirstHero) {
            rightKeys = 8264;
        } else {
            rightKeys = 8256;
        }
        int keyBits;
        if (held) {
            keyBits = GameState.frameKeysDown;
        } else {
            keyBits = GameState.frameKeysHit;
        }
        // Bit 1 of stateFlags is the facing bit that setFlipped(true) sets. While it is clear the
        // left mask counts as back; while it is set the right mask does.
        if ((this.stateFlags & 1) == 0) {
            if ((keyBits & leftKeys) != 0) {
                return true;
            }
            return false;
        } else if ((keyBits & rightKeys) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of isBackKeyDown: with the facing bit clear the right mask counts as forward, and
     * with it set the left mask does.
     */
    public boolean isForwardKeyDown(boolean held) {
        int leftKeys;
        if (Player.isFirstHero) {
            leftKeys = 4114;
        } else {
            leftKeys = 4112;
        }
        int rightKeys;
        if (Player.isFirstHero) {
            rightKeys = 8264;
        } else {
            rightKeys = 8256;
        }
        int keyBits;
        if (held) {
            keyBits = GameState.frameKeysDown;
        } else {
            keyBits = GameState.frameKeysHit;
        }
        if ((this.stateFlags & 1) != 0) {
            if ((keyBits & leftKeys) != 0) {
                return true;
            }
            return false;
        } else if ((keyBits & rightKeys) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives each actor its own four-entry bounds array. When type lacks bit 0x200000, stateFlags
     * start as 0x02000000, terrainFlags as 0x7B, and flags gain 0x80000000. 0x02000000 is the bit
     * advanceAnim reads to move the actor through TrackGeometry.moveWithCollisions.
     */
    GameActor() {
        this.bounds = new int[4];
        if ((this.type & 0x200000) == 0) {
            this.stateFlags = 0x02000000;
            this.terrainFlags = 0x7B;
            this.flags |= 0x80000000;
        }
    }

    /**
     * Builds a type-99 actor from a sprite template at pixel coordinates, converting them to fixed
     * point (x 10 becomes 2560). stateFlags are replaced as a whole, so bit 0x02000000 is clear
     * and advanceAnim does not move this actor with collisions.
     */
    GameActor(int seq, int x, int y, int effect) {
        this.bounds = new int[4];
        this.posX = x << 8;
        this.posY = y << 8;
        this.drawOrder = (byte) effect;
        this.type = 99;
        this.sprite = SpriteLogic.getSpriteTemplate(seq);
        this.stateFlags = 0x80000020;
    }

    /**
     * Fills params and the type-specific setup for a freshly placed actor from its spawn data.
     * type, posX and posY must already be set, because many cases store world coordinates derived
     * from the position. entityData may be null only for types that read nothing from it, such as
     * 65 or unlisted types, since the other cases index the converted array directly. The first
     * switch only decides which types get a tileContacts array; the second builds params.
     */
    final void initFromData(short[] entityData) {
        int[] entityDataInt = null;
        if (entityData != null) {
            entityDataInt = new int[entityData.length];
            for (int i = 0; i < entityData.length; i++) {
                entityDataInt[i] = entityData[i];
            }
        }
        switch (this.type) {
            case 50:
            case 53:
            case 54:
            case 55:
            case 58:
            case 59:
            case 60:
            case 64:
            case 65:
            case 65539:
            case 65540:
            case 65542:
            case 65545:
            case 65549:
            case 65550:
            case 65551:
            case 196608:
                this.tileContacts = new byte[3][8];
                break;
            default:
                break;
        }
        switch (this.type) {
            case Integer.MIN_VALUE:
            case 41:
            case 51:
            case 62:
                // These types keep the converted spawn array itself as params: entry 0 is the
                // facing flag and entry 2 the draw order. Type 51 starts in state 2 unless entry 1
                // is 0; the break there ends the method, just as the return does.
                this.setFlipFlag(entityDataInt[0]);
                this.params = entityDataInt;
                this.drawOrder = (byte) this.params[2];
                if (this.type == 51) {
                    if (this.params[1] == 0) {
                        this.state = 0;
                        break;
                    }
                    this.state = 2;
                }
                return;
            case 37:
            case 38:
            case 39:
            case 40:
            {
                // For types 37 and 38, updateBox reads a width and height in pixels from params[0]
                // and params[1]. For type 40 it reads an offset from params[3..4] and a size from
                // params[5..6]. Calling it now gives the actor its world box before its first
                // update.
                this.params = entityDataInt;
                this.updateBox();
                return;
            }
            case 42:
            {
                // params has room for 11 entries, so spawn data of up to 11 entries fits.
                // params[7] is one less than params[3], the same count draw uses as the number of
                // segments for this type. flags 0x42000 include the 0x40000 bit that
                // resolveCollisions and isInRange use for hook checks.
                this.params = new int[11];
                for (int i = 0; i < entityDataInt.length; i++) {
                    this.params[i] = entityDataInt[i];
                }
                this.drawOrder = (byte) entityDataInt[2];
                this.params[9] = entityDataInt[5];
                this.params[7] = this.params[3] - 1;
                this.flags |= 0x42000;
                return;
            }
            case 44:
                // Entries 4, 6 and 9 are turned from pixels into fixed point. params[10] and [11]
                // keep the start position, and params[13] the upper end of the travel. With entry
                // 6 = -40 pixels, params[6] becomes -10240 and params[13] = posY - 10240; with a
                // positive value params[13] stays at posY.
                this.params = new int[15];
                for (int i = 0; i < entityDataInt.length; i++) {
                    this.params[i] = entityDataInt[i];
                }
                this.params[4] = this.params[4] << 8;
                this.params[6] = this.params[6] << 8;
                this.params[9] = this.params[9] << 8;
                this.params[10] = this.posX;
                this.params[11] = this.posY;
                this.params[13] = this.posY;
                if (this.params[6] < 0) {
                    this.params[13] += this.params[6];
                }
                this.drawOrder = 9;
                // Bit 1 of flags lies inside the 0x1ef mask, so resolveCollisions tests this actor
                // against the player.
                this.flags |= 1;
                if (this.params[0] == 15) {
                    this.stateFlags |= 0x40000000;
                }
                return;
            case 45:
                // params[3] starts as a counter at 0. draw shows (params[0] - params[3] / 2 + 1) /
                // 3 in state 4, so with params[0] = 10 and params[3] = 6 it prints 2.
                this.state = 1;
                this.params = new int[5];
                this.params[0] = entityDataInt[1];
                this.params[1] = this.posX;
                this.params[2] = this.posY;
                this.params[3] = 0;
                this.params[4] = entityDataInt[3];
                this.drawOrder = (byte) entityDataInt[2];
                this.flags |= 1;
                return;
            case 48:
                this.state = 0;
                this.params = new int[16];
                // params[0..3] form a world rectangle around the spawn point. The left edge is
                // posX minus half the sum of entries 1 and 3, and the right edge adds entry 3 to
                // it, so entry 1 = 0 and entry 3 = 64 give posX - 32 px to posX + 32 px.
                // params[8], [9] and [12] are screen pixel positions that draw moves while
                // params[11] is 1.
                this.params[0] = this.posX - ((entityDataInt[1] << 8) + (entityDataInt[3] << 8)) / 2;
                this.params[1] = this.posY - ((entityDataInt[2] << 8) + (entityDataInt[4] << 8)) / 2;
                this.params[2] = this.params[0] + (entityDataInt[3] << 8);
                this.params[3] = this.params[1] + (entityDataInt[4] << 8);
                this.params[4] = 1;
                this.params[6] = 0;
                this.params[5] = entityDataInt[5];
                this.params[8] = 88;
                this.params[9] = 39;
                this.params[10] = 0;
                this.params[11] = 0;
                this.params[12] = 88;
                this.params[13] = 0;
                this.params[14] = 0;
                this.params[15] = 0;
                this.drawOrder = (byte) entityDataInt[6];
                crate = this;
                return;
            case 50:
                this.state = 0;
                this.params = new int[4];
                // params[0..3] are a world rectangle at the offset in entries 1-2, with the size
                // in entries 3-4. Offset (-16, -32) and size 32 by 32 at posX 25600 give left
                // 21504 and right 29696.
                this.params[0] = this.posX + (entityDataInt[1] << 8);
                this.params[1] = this.posY + (entityDataInt[2] << 8);
                this.params[2] = this.params[0] + (entityDataInt[3] << 8);
                this.params[3] = this.params[1] + (entityDataInt[4] << 8);
                this.drawOrder = (byte) entityDataInt[5];
                this.terrainFlags = 115;
                this.stateFlags |= 0x40000000;
                return;
            case 52:
                this.state = 0;
                this.setFlipFlag(entityDataInt[0]);
                this.params = entityDataInt;
                this.drawOrder = (byte) this.params[2];
                return;
            case 53:
                this.state = 0;
                // The same offset-and-size rectangle goes in params[0..3]. params[6] is a signed
                // step whose direction comes from entry 6: entry 7 = 3 gives -768 when entry 6 is
                // 0, and +768 otherwise.
                this.params = new int[7];
                this.params[0] = this.posX + (entityDataInt[1] << 8);
                this.params[1] = this.posY + (entityDataInt[2] << 8);
                this.params[2] = this.params[0] + (entityDataInt[3] << 8);
                this.params[3] = this.params[1] + (entityDataInt[4] << 8);
                this.params[4] = entityDataInt[5];
                this.params[5] = entityDataInt[6];
                if (this.params[5] == 0) {
                    this.params[6] = -(entityDataInt[7] << 8);
                } else {
                    this.params[6] = entityDataInt[7] << 8;
                }
                this.drawOrder = (byte) entityDataInt[8];
                // Flags value 6 carries bits 2 and 4, so this sequence change keeps xSpeed and
                // ySpeed.
                this.setAnimation(0, 6); // updateCrushingBlock takes its box before its state 0 sets this
                return;
            case 54:
                this.setFlipFlag(entityDataInt[0]);
                // A full copy of the spawn data, so later writes to params leave the data array
                // untouched.
                this.params = new int[entityDataInt.length];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.state = 0;
                return;
            case 55:
                this.state = 0;
                // Registers the actor as giant, which other actors and draw read. Only entry 1 of
                // the spawn data is kept, in params[0]; params has room for 30 values used while
                // the actor runs.
                this.params = new int[30];
                this.params[0] = entityDataInt[1];
                this.drawOrder = 19;
                this.terrainFlags = 82;
                this.stateFlags |= 0x40000000;
                this.stateFlags |= 0x80000000;
                this.params[1] = 6;
                this.params[25] = 0;
                giant = this;
                return;
            case 56:
                this.setFlipFlag(entityDataInt[0]);
                // update does nothing for type 56; it only carries the copied data's facing and
                // draw order for drawing.
                this.params = new int[entityDataInt.length];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.drawOrder = (byte) entityDataInt[2];
                this.state = 0;
                this.stateFlags |= 0x40000000;
                return;
            case 58:
            case 59:
            case 65540:
                // Types 58, 59 and 65540 start in state 1 with a copy of the spawn data. For 58
                // and 59, update reads params[0] as the sequence to show and params[1] as an index
                // or a direction.
                this.state = 1;
                this.params = new int[entityDataInt.length];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                return;
            case 60:
                this.state = 0;
                this.params = new int[entityDataInt.length];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.stateFlags |= 0x40000000; // steered in from 120 px left of the view (TrackGeometry.updateGiant 22)
                giantPartner = this;
                return;
            case 61:
                this.setFlipFlag(entityDataInt[0]);
                // params has room for four entries, so the copy needs spawn data of at most four.
                // Entries 2 and 3 are then replaced with the spawn position in whole pixels, so
                // posX 25600 stores 100.
                this.params = new int[4];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.drawOrder = -10;
                this.params[2] = this.posX >> 8;
                this.params[3] = this.posY >> 8;
                return;
            case 63:
                this.state = 0;
                // Types 63 and 64 keep only spawn entry 0 and draw at order 30.
                this.params = new int[1];
                this.params[0] = entityDataInt[0];
                this.drawOrder = 30;
                return;
            case 64:
                this.state = 0;
                this.params = new int[1];
                this.params[0] = entityDataInt[0];
                this.drawOrder = 30;
                return;
            case 65:
                // Type 65 keeps no params; it only gets its terrain mask and starts its first
                // sequence.
                this.terrainFlags = 115;
                this.setAnimation(0, 0);
                break;
            case 65537:
                // Sets up a launcher whose kind lives in params[0]. params[1] and params[2] are
                // the spawn speeds cut to 95 percent (entry 40 gives 40 * 95 / 100 = 38), later
                // shifted into the player's xSpeed and ySpeed. params[3] is the player's sequence
                // on launch, params[4] the launcher's own sequence and params[5] the player state
                // to enter. params[6] = 1 tells update to restart the base sequence, params[10]
                // selects armed mode and params[11] the palette.
                this.params = new int[13];
                this.params[0] = entityDataInt[1];
                this.params[1] = entityDataInt[2] * 95 / 100;
                this.params[2] = entityDataInt[3] * 95 / 100;
                this.params[8] = entityDataInt[5];
                this.params[9] = entityDataInt[6];
                this.params[10] = entityDataInt[7];
                if (entityDataInt.length <= 8) {
                    this.params[11] = 0;
                } else {
                    this.params[11] = entityDataInt[8];
                }
                this.setFlipFlag(entityDataInt[0]);
                this.params[12] = entityDataInt[0];
                // Kinds 0-7, 16-23 and 57-64 map onto player sequences 52 to 59 by their place in
                // the range, and kinds 54 and 55 use sequence 54. Kind 3 gives params[3] = 55,
                // params[4] = 11 and params[5] = 16. Kinds 16 and 20 are then switched to sequence
                // 4 and state 0.
                if (this.params[0] >= 0 && this.params[0] <= 7 || this.params[0] >= 16 && this.params[0] <= 23
                        || this.params[0] >= 57 && this.params[0] <= 64
                        || this.params[0] == 54 || this.params[0] == 55) {
                    if (this.params[0] >= 0 && this.params[0] <= 7) {
                        this.params[3] = 52 + this.params[0];
                    } else if (this.params[0] >= 16 && this.params[0] <= 23) {
                        this.params[3] = 52 + (this.params[0] - 16);
                    } else if (this.params[0] >= 57 && this.params[0] <= 64) {
                        this.params[3] = 52 + (this.params[0] - 57);
                    } else if (this.params[0] == 54 || this.params[0] == 55) {
                        this.params[3] = 54;
                    }
                    // The launcher's own sequence is the kind plus 8, except for kinds 54 and 55,
                    // which reuse their kind.
                    if (this.params[0] != 54 && this.params[0] != 55) {
                        this.params[4] = this.params[0] + 8;
                    } else {
                        this.params[4] = this.params[0];
                    }
                    this.params[5] = 16;
                    if (this.params[0] == 16 || this.params[0] == 20) {
                        this.params[3] = 4;
                        this.params[5] = 0;
                    }
                } else if (this.params[0] >= 32 && this.params[0] <= 39) {
                    // Kinds 32-39 map to 60-67. A positive vertical speed forces 66, and a
                    // negative horizontal speed then forces 64, so kind 34 with params[2] > 0 and
                    // params[1] < 0 ends with 64.
                    this.params[3] = 60 + (this.params[0] - 32);
                    if (this.params[2] > 0) {
                        this.params[3] = 66;
                    }
                    if (this.params[1] < 0) {
                        this.params[3] = 64;
                    }
                    this.params[4] = this.params[0];
                    this.params[5] = 16;
                } else if (this.params[0] >= 40 && this.params[0] <= 47) {
                    // Kinds 40-47 and 78-85 use player sequence 4 and state 0, with launcher
                    // sequence 44 or 82. Kinds outside every range keep params[3..5] at 0.
                    this.params[3] = 4;
                    this.params[4] = 44;
                    this.params[5] = 0;
                } else if (this.params[0] >= 78 && this.params[0] <= 85) {
                    this.params[3] = 4;
                    this.params[4] = 82;
                    this.params[5] = 0;
                }
                this.params[6] = 1;
                this.drawOrder = (byte) entityDataInt[4];
                // Armed-mode launchers also get flags bit 1, so resolveCollisions can make them
                // the player's carrier. Both the return and the break end the method.
                if (this.params[10] == 1) {
                    this.flags |= 1;
                    return;
                }
                break;
            case 65538:
                this.setFlipFlag(entityDataInt[0]);
                // flags 0x40000 makes resolveCollisions check this actor for overlaps with active
                // type-65547 actors.
                this.params = new int[entityDataInt.length];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.state = 0;
                this.stateFlags |= 0x40000000;
                this.flags |= 0x40000;
                this.drawOrder = (byte) entityDataInt[2];
                return;
            case 65539:
                this.state = 0;
                // Same params layout as the giant, but without registering as giant; update runs
                // this type's own state machine from state 0.
                this.params = new int[30];
                this.params[0] = entityDataInt[1];
                this.drawOrder = 19;
                this.terrainFlags = 82;
                this.params[25] = 0;
                return;
            case 65542:
            {
                // Starts in state 1024 with a world rectangle in params[0..3] built from entries
                // 2-5. params[4..5] is an inner x range 48 px (12288) in from each side. A 200 px
                // wide rectangle leaves 104 px; for an 80 px one the range would invert, so the
                // full width is used. params[7] keeps the spawn y.
                this.state = 1024;
                this.setFlipFlag(entityDataInt[0]);
                this.params = new int[25];
                this.params[0] = this.posX + (entityDataInt[2] << 8);
                this.params[1] = this.posY + (entityDataInt[3] << 8);
                this.params[2] = this.params[0] + (entityDataInt[4] << 8);
                this.params[3] = this.params[1] + (entityDataInt[5] << 8);
                int xMin = this.params[0] + 12288;
                int xMax = this.params[2] - 12288;
                if (xMin < xMax) {
                    this.params[4] = xMin;
                    this.params[5] = xMax;
                } else {
                    this.params[4] = this.params[0];
                    this.params[5] = this.params[2];
                }
                this.params[6] = 0;
                this.params[7] = this.posY;
                this.params[16] = entityDataInt[7];
                this.params[17] = entityDataInt[8];
                this.params[18] = entityDataInt[9];
                this.params[21] = 0;
                // Only variant 0 fills params[8..15] and [22..24]; any other variant leaves them
                // at 0.
                switch (entityDataInt[1]) {
                    case 0:
                        this.params[8] = 0;
                        this.params[9] = 1;
                        this.params[10] = 2;
                        this.params[11] = 3;
                        this.params[12] = 4;
                        this.params[13] = 5;
                        this.params[14] = 6;
                        this.params[15] = 8;
                        this.params[22] = 13;
                        this.params[23] = 14;
                        this.params[24] = 15;
                        break;
                    default:
                        break;
                }
                // params[18] above 3 adds terrain bit 0x80. draw also prints params[18] over the
                // actor in states 256 and 512.
                if (this.params[18] > 3) {
                    this.terrainFlags |= 0x80;
                }
                this.drawOrder = (byte) entityDataInt[6];
                // 0x240000 sets both the hook check bit and the 0x200000 bit that makes
                // resolveCollisions react to type-50 actors.
                this.flags |= 0x240000;
                return;
            }
            case 65543:
                // params[4] starts at 256. params[7..9] are filled only when the spawn data has
                // more than five entries, otherwise they stay 0. draw reads params[2], [3] and [5]
                // of this type.
                this.state = 1;
                this.setFlipFlag(entityDataInt[0]);
                this.params = new int[10];
                this.params[0] = entityDataInt[1];
                this.params[1] = 0;
                this.params[2] = 0;
                this.params[3] = 0;
                this.params[4] = 256;
                this.params[5] = 0;
                this.params[6] = 0;
                if (entityDataInt.length > 5) {
                    this.params[7] = 0;
                    this.params[8] = entityDataInt[4];
                    this.params[9] = entityDataInt[5];
                }
                this.drawOrder = (byte) entityDataInt[2];
                return;
            case 65545:
            {
                this.state = 1;
                this.setFlipFlag(entityDataInt[0]);
                this.params = new int[5];
                // Types 65545 and 65549 share this layout: a world rectangle in params[0..3] from
                // entries 2-5, and a zero in params[4].
                this.params[0] = this.posX + (entityDataInt[2] << 8);
                this.params[1] = this.posY + (entityDataInt[3] << 8);
                this.params[2] = this.params[0] + (entityDataInt[4] << 8);
                this.params[3] = this.params[1] + (entityDataInt[5] << 8);
                this.params[4] = 0;
                this.drawOrder = (byte) entityDataInt[6];
                return;
            }
            case 65547:
            {
                // Registers the actor as thrownHook. params has room for five values, so the copy
                // needs spawn data of at most five entries.
                this.stateFlags |= 0x40800000;
                thrownHook = this;
                this.params = new int[5];
                System.arraycopy(entityDataInt, 0, this.params, 0, entityDataInt.length);
                this.drawOrder = 21;
                return;
            }
            case 65548:
            {
                // Built with the same layout as 65542, but with its own params[14..15] and no
                // params[22..24]. The type is then rewritten to 65542, so update and draw treat
                // the actor as that type. The tileContacts switch ran while the type was still
                // 65548, which is not in its list.
                this.state = 1024;
                this.setFlipFlag(entityDataInt[0]);
                this.params = new int[25];
                this.params[0] = this.posX + (entityDataInt[2] << 8);
                this.params[1] = this.posY + (entityDataInt[3] << 8);
                this.params[2] = this.params[0] + (entityDataInt[4] << 8);
                this.params[3] = this.params[1] + (entityDataInt[5] << 8);
                int xMin = this.params[0] + 12288;
                int xMax = this.params[2] - 12288;
                if (xMin < xMax) {
                    this.params[4] = xMin;
                    this.params[5] = xMax;
                } else {
                    this.params[4] = this.params[0];
                    this.params[5] = this.params[2];
                }
                this.params[6] = 0;
                this.params[7] = this.posY;
                this.params[16] = entityDataInt[7];
                this.params[17] = entityDataInt[8];
                this.params[18] = entityDataInt[9];
                this.params[21] = 0;
                switch (entityDataInt[1]) {
                    case 0:
                        this.params[8] = 0;
                        this.params[9] = 1;
                        this.params[10] = 2;
                        this.params[11] = 3;
                        this.params[12] = 4;
                        this.params[13] = 5;
                        this.params[14] = 8;
                        this.params[15] = 10;
                        break;
                    default:
                        break;
                }
                if (this.params[18] > 3) {
                    this.terrainFlags |= 0x80;
                }
                this.drawOrder = (byte) entityDataInt[6];
                this.flags |= 0x240000;
                this.type = 65542;
                return;
            }
            case 65549:
            {
                this.state = 1;
                this.setFlipFlag(entityDataInt[0]);
                this.params = new int[5];
                this.params[0] = this.posX + (entityDataInt[2] << 8);
                this.params[1] = this.posY + (entityDataInt[3] << 8);
                this.params[2] = this.params[0] + (entityDataInt[4] << 8);
                this.params[3] = this.params[1] + (entityDataInt[5] << 8);
                this.params[4] = 0;
                this.drawOrder = (byte) entityDataInt[6];
                return;
            }
            case 65550:
            {
                this.state = 1;
                this.setFlipFlag(entityDataInt[0]);
                // params[0..1] is the spawn point, and params[2..7] are three more points given as
                // pixel offsets from it; updateMiniBoss flies between them. params[9] records
                // which step it came from, params[10] the current side (0 or 1) and params[11] a
                // tick counter. params[12] = 1 lets it leave state 1.
                this.params = new int[14];
                this.params[0] = this.posX;
                this.params[1] = this.posY;
                this.params[2] = this.posX + (entityDataInt[4] << 8);
                this.params[3] = this.posY + (entityDataInt[5] << 8);
                this.params[4] = this.posX + (entityDataInt[6] << 8);
                this.params[5] = this.posY + (entityDataInt[7] << 8);
                this.params[6] = this.posX + (entityDataInt[8] << 8);
                this.params[7] = this.posY + (entityDataInt[9] << 8);
                this.params[8] = entityDataInt[10];
                this.params[9] = 0;
                this.params[10] = 0;
                this.params[11] = 0;
                this.params[12] = 1;
                this.drawOrder = (byte) entityDataInt[11];
                miniBoss = this;
                return;
            }
            case 65551:
                // Keeps spawn entry 2 as params[0], the sideways drift updateWalker uses. The
                // first walker goes to slot 0 and any later one to slot 1, replacing an earlier
                // second walker.
                this.params = new int[1];
                this.params[0] = entityDataInt[2];
                this.drawOrder = 9;
                miniBossWalkers[miniBossWalkers[0] == null ? 0 : 1] = this;
                return;
            default:
                break;
        }
    }

    /**
     * A levelFlags value of 10 or more sets stateFlags bit 0x400000, and an odd value sets the
     * 0x200000 bit that isMoving reports; otherwise each bit is cleared. 11 sets both, 4 clears
     * both.
     */
    final void applyLevelFlags(int levelFlags) {
        if (levelFlags >= 10) {
            this.stateFlags |= 0x00400000;
        } else {
            this.stateFlags &= ~0x00400000;
        }
        if ((levelFlags & 1) == 0) {
            this.stateFlags &= ~0x00200000;
        } else {
            this.stateFlags |= 0x00200000;
        }
    }

    final void setMoving() {
        this.stateFlags |= 0x00200000;
    }

    /**
     * Also clears 0x40000000. A type-40 zone in state 1 that is the current camera zone goes back
     * to state 0 and gives up its scroll limits.
     */
    final void stopMoving() {
        this.stateFlags &= ~0x00200000;
        this.stateFlags &= ~0x40000000;
        if (this.type == 40 && this.state == 1 && GameState.cameraZone == this) {
            GameState.cameraZone.state = 0;
            GameState.cameraZone = null;
            SpriteLogic.releaseScrollLimits(this);
        }
    }

    final boolean isMoving() {
        if ((this.stateFlags & 0x00200000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears the facing bit and then recomputes bounds, since the sprite box depends on
     * it.
     */
    public final void setFlipped(boolean facingLeft) {
        if (facingLeft) {
            this.stateFlags |= 1;
        } else {
            this.stateFlags &= ~1;
        }
        this.updateBox();
    }

    /**
     * Sets facing only, without updateBox, so initFromData can use it while params are still being
     * built.
     */
    private void setFlipFlag(int flipped) {
        if (flipped == 1) {
            this.stateFlags |= 1;
        } else {
            this.stateFlags &= ~1;
        }
    }

    /**
     * Caps the frame index at the last frame of the sequence. A sequence with no frames yields -1,
     * which callers pass through GameState.atLeast before use.
     */
    public final int getClampedFrame() {
        int frame;
        frame = this.getFrameIndex();
        if (frame >= this.getFrameCount()) {
            return this.getFrameCount() - 1;
        }
        return frame;
    }

    /**
     * Takes the current frame's pixel offset from the sprite tables, indexed by the sequence's
     * start entry plus the frame, and stores it in fixed point. A dx of 3 pixels becomes 768, or
     * -768 when stateFlags bit 1 mirrors x; bit 2 mirrors y the same way. Nothing changes when
     * there is no sequence or frame.
     */
    private void updateFrameOffset() {
        if (this.getSeq() < 0) {
            return;
        }
        if (this.getClampedFrame() < 0) {
            return;
        }
        int index = this.sprite.frameStart[this.getSeq()] + this.getClampedFrame();
        this.frameOffsetX = this.sprite.frameDx[index] << 8;
        if ((this.stateFlags & 1) != 0) {
            this.frameOffsetX = -this.frameOffsetX;
        }
        this.frameOffsetY = this.sprite.frameDy[index] << 8;
        if ((this.stateFlags & 2) != 0) {
            this.frameOffsetY = -this.frameOffsetY;
        }
    }

    /**
     * Recomputes bounds and returns that same array. Types 37, 38, 39, 40, 43, 47, 48 and 57 get
     * world coordinates. Sprite-based types get edges relative to posX and posY, which is why
     * callers add the position, as in this.posX + this.bounds[2]. With no sprite and another type,
     * bounds is left unchanged.
     */
    final int[] updateBox() {
        if (this.type == 37 || this.type == 38) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[0] << 8);
            this.bounds[3] = this.posY + (this.params[1] << 8);
        } else if (this.type == 40) {
            this.bounds[0] = this.posX + (this.params[3] << 8);
            this.bounds[1] = this.posY + (this.params[4] << 8);
            this.bounds[2] = this.bounds[0] + (this.params[5] << 8);
            this.bounds[3] = this.bounds[1] + (this.params[6] << 8);
        } else if (this.type == 39) {
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + 4096;
            this.bounds[3] = this.posY + 4096;
        } else if (this.type == 43 || this.type == 47 || this.type == 57 || this.type == 48) {
            this.bounds[0] = this.params[0];
            this.bounds[1] = this.params[1];
            this.bounds[2] = this.params[2];
            this.bounds[3] = this.params[3];
        } else if (this.sprite != null) {
            this.updateFrameOffset();
            // Most sprite types use the last sub-frame's box without the frame offset. The listed
            // types, and any actor with flags bit 0x80000, use sub-frame 0 shifted by the frame
            // offset.
            if (this.type != 196608
                    && this.type != 44
                    && this.type != 45
                    && this.type != 65543
                    && this.type != 65538
                    && this.type != 65539
                    && this.type != 53
                    && this.type != 54
                    && this.type != 65542
                    && this.type != 55
                    && this.type != 60
                    && (this.flags & 0x80000) == 0) {
                this.sprite.computeBox(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0), this.sprite.getBoxCount(this.sprite.getFrameAt(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0))) - 1, this.bounds, this.stateFlags);
                // computeBox yields x, y, width and height, so adding x and y turns the last two
                // into the right and bottom edges.
                this.bounds[2] += this.bounds[0];
                this.bounds[3] += this.bounds[1];
            } else {
                this.sprite.computeBox(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0), 0, this.bounds, this.stateFlags);
                this.bounds[2] += this.bounds[0];
                this.bounds[3] += this.bounds[1];
                // Subtracting the negated offset adds the frame offset, in whole pixels, to every
                // edge.
                this.bounds[0] -= -(this.frameOffsetX >> 8);
                this.bounds[2] -= -(this.frameOffsetX >> 8);
                this.bounds[1] -= -(this.frameOffsetY >> 8);
                this.bounds[3] -= -(this.frameOffsetY >> 8);
                // A type-44 actor with params[3] = 1 stretches its bottom edge down to the lower
                // end of its travel, params[13] + |params[6]| - posY, converted to pixels.
                if (this.type == 44 && this.params[3] == 1) {
                    int travelBelow = this.params[13] + Math.abs(this.params[6]) - this.posY;
                    this.bounds[3] -= -(travelBelow >> 8);
                }
            }
            // The edges were in pixels up to here; shifting by 8 makes them fixed point relative
            // to the actor.
            this.bounds[0] <<= 8;
            this.bounds[2] <<= 8;
            this.bounds[1] <<= 8;
            this.bounds[3] <<= 8;
        }
        return this.bounds;
    }

    /**
     * Same as the offset path of updateBox, but for a chosen sub-frame, so a caller can test each
     * sub-box of a frame in turn.
     */
    final void updateBoxForSubFrame(int subFrame) {
        if (this.sprite != null) {
            this.updateFrameOffset();
            this.sprite.computeBox(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0), subFrame, this.bounds, this.stateFlags);
            this.bounds[2] += this.bounds[0];
            this.bounds[3] += this.bounds[1];
            this.bounds[0] -= -(this.frameOffsetX >> 8);
            this.bounds[2] -= -(this.frameOffsetX >> 8);
            this.bounds[1] -= -(this.frameOffsetY >> 8);
            this.bounds[3] -= -(this.frameOffsetY >> 8);
            this.bounds[0] <<= 8;
            this.bounds[2] <<= 8;
            this.bounds[1] <<= 8;
            this.bounds[3] <<= 8;
        }
    }

    // box of the last sub-frame, relative to the actor, without the frame offset
    private void updateBoxLastSubFrame() {
        // Used by the type-65537 update before its player tests, so those tests add posX and posY
        // to these edges.
        if (this.sprite != null) {
            this.sprite.computeBox(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0), this.sprite.getBoxCount(
                    this.sprite.getFrameAt(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0))) - 1, this.bounds, this.stateFlags);
            this.bounds[2] += this.bounds[0];
            this.bounds[3] += this.bounds[1];
            this.bounds[0] <<= 8;
            this.bounds[2] <<= 8;
            this.bounds[1] <<= 8;
            this.bounds[3] <<= 8;
        }
    }

    /**
     * Writes a world-coordinate box for the current frame into target instead of bounds.
     * computeBoxAt's values are used as edges directly, then only shifted and offset by the
     * position, with no width-to-edge step.
     */
    final void updateBoxInto(int[] target) {
        if (this.sprite != null) {
            this.sprite.computeBoxAt(target, GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0), 0, 0, this.stateFlags);
            target[0] = this.posX + (target[0] << 8);
            target[2] = this.posX + (target[2] << 8);
            target[1] = this.posY + (target[1] << 8);
            target[3] = this.posY + (target[3] << 8);
        }
    }

    /**
     * Changes the size of ySpeed by delta while keeping its direction: ySpeed -512 with delta 256
     * becomes -768. If a negative delta would carry it through zero, as 512 with -768 giving -256,
     * the sign change is caught and ySpeed becomes 0. A ySpeed of 0 counts as positive.
     */
    public final void adjustYSpeed(int delta, boolean sub, int maxY) {
        int oldYSpeed = this.ySpeed;
        if (this.ySpeed < 0) {
            this.ySpeed += -delta;
        } else {
            this.ySpeed += delta;
        }
        if (this.ySpeed * oldYSpeed < 0) {
            this.ySpeed = 0;
        }
    }

    /**
     * Changes xSpeed by accel toward the facing direction when forward is set, or against it
     * otherwise, then clamps it to plus or minus maxSpeed. If the speed already exceeds maxSpeed
     * the call does nothing. The exception is a type-196608 actor while the second hero rides a
     * type-44 carrier, which is accelerated and clamped instead.
     */
    public final void accelerate(int accel, boolean forward, boolean stopAtZero, int maxSpeed) {
        // 2139062143 means no speed limit
        if (maxSpeed != 2139062143 && Math.abs(this.xSpeed) > maxSpeed
                && (this.type != 196608 || Player.isFirstHero || player.carrier == null || player.carrier.type != 44)) {
            return;
        }
        if (forward) {
            if ((this.stateFlags & 1) == 0) {
                this.xSpeed += accel;
                // stopAtZero keeps a brake from reversing direction: facing right with xSpeed 300
                // and accel -512 would give -212, which becomes 0.
                if (stopAtZero && this.xSpeed < 0) {
                    this.xSpeed = 0;
                }
            } else {
                this.xSpeed -= accel;
                if (stopAtZero && this.xSpeed > 0) {
                    this.xSpeed = 0;
                }
            }
        } else if ((this.stateFlags & 1) == 0) {
            this.xSpeed -= accel;
            if (stopAtZero && this.xSpeed < 0) {
                this.xSpeed = 0;
            }
        } else {
            this.xSpeed += accel;
            if (stopAtZero && this.xSpeed > 0) {
                this.xSpeed = 0;
            }
        }
        if (maxSpeed != 2139062143) {
            if (this.xSpeed > maxSpeed) {
                this.xSpeed = maxSpeed;
            }
            if (this.xSpeed < -maxSpeed) {
                this.xSpeed = -maxSpeed;
            }
        }
    }

    /**
     * Runs one tick for this actor. Inactive actors are skipped, and if resolveCollisions reports
     * that it handled a hit or released the actor, nothing else runs. The type then picks the
     * behaviour, mostly in SpriteLogic and TrackGeometry. Types 59, 65537 and 65539 are handled
     * inline, and 40, 58, 65550 and 65551 by private methods below.
     */
    void update() {
        if (!ActionUtil.isActive(this)) {
            return;
        }
        if (this.resolveCollisions()) {
            return;
        }
        switch (this.type) {
            case Integer.MIN_VALUE:
                SpriteLogic.updateDecoration(this);
                return;
            case 37:
                SpriteLogic.updateAreaTrigger(this, false);
                return;
            case 38:
                SpriteLogic.updateAreaTrigger(this, true);
                return;
            case 39:
                SpriteLogic.updateWatcher(this);
                return;
            case 40:
                updateCameraZone();
                return;
            case 41:
                SpriteLogic.updateBush(this);
                return;
            case 42:
                SpriteLogic.updateRope(this);
                return;
            case 44:
                SpriteLogic.updateMovingPlatform(this);
                return;
            case 45:
                SpriteLogic.updateBalloon(this);
                return;
            case 48:
                SpriteLogic.updateCrate(this);
                return;
            case 49:
            // One-shot actors, released in the tick their animation ends.
            case 1073741824: {
                if (this.isAnimEnded()) {
                    ActionUtil.releaseActor(this);
                }
                return;
            }
            case 50:
                SpriteLogic.updateBoulder(this);
                return;
            case 51:
                SpriteLogic.updateSavePoint(this);
                break;
            case 52:
                SpriteLogic.updateBubble(this);
                return;
            case 53:
                SpriteLogic.updateCrushingBlock(this);
                return;
            case 54:
                TrackGeometry.updateSpikes(this);
                return;
            case 55:
                TrackGeometry.updateGiant(this);
                return;
            case 56:
                return;
            case 58:
                updateFallingRock();
                return;
            // State machine for type 59, using bit-like state values. 1 moves to 2, and 2 waits
            // for the giant to reach state 25. 4 shows the actor and launches it, 8 moves it, 32
            // hides and releases it, and 64 is the final state.
            case 59: {
                switch (this.state) {
                    case 1:
                        this.state = 2;
                        break;
                    case 2:
                        if (giant.state == 25) {
                            this.state = 4;
                        }
                        break;
                    case 4:
                        this.setAnimation(this.params[0], 0);
                        // Clearing 0x800000 makes the actor drawable again; draw returns early
                        // while that bit is set.
                        this.stateFlags &= ~0x00800000;
                        // 12 pixels per tick (3072 = 12 << 8): rightward when params[1] is 0,
                        // leftward otherwise. spawnShockwaves gives its two actors indices 0 and
                        // 1.
                        this.xSpeed = 3072 * (this.params[1] == 0 ? 1 : -1);
                        this.ySpeed = 0;
                        this.state = 8;
                        break;
                    case 8:
                        this.posY += this.ySpeed;
                        this.posX += this.xSpeed;
                        if (SpriteLogic.entitiesCollide(this, player)) {
                            player.onEnemyContact(this, 0);
                        }
                        // stateTimer is compared before it is incremented, so the move ends on the
                        // 17th tick of state 8. Leaving the current camera zone's bounds ends it
                        // earlier.
                        if (this.stateTimer++ > 15) {
                            this.state = 32;
                            break;
                        }
                        if (GameState.cameraZone != null
                                && !SpriteLogic.entityOverlapsRect(this, GameState.cameraZone.bounds)) {
                            this.state = 32;
                        }
                        break;
                    case 32:
                        // The actor is hidden again with 0x800000 and its speeds zeroed before
                        // release, so nothing is drawn or moved in state 64.
                        this.state = 64;
                        this.stateFlags |= 0x00800000;
                        this.xSpeed = 0;
                        this.ySpeed = 0;
                        this.stateTimer = 0;
                        ActionUtil.releaseActor(this);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 60:
                TrackGeometry.updateGiantPartner(this);
                return;
            case 61:
                SpriteLogic.updateParallax(this);
                return;
            case 62:
                TrackGeometry.updateLeverAndHook(this);
                return;
            case 63:
                SpriteLogic.updateBombSpawner(this);
                return;
            case 64:
                SpriteLogic.updateFallingBomb(this);
                return;
            case 65:
                SpriteLogic.updateHopper(this);
                return;
            case 65537: {
                // Armed mode: the player first triggers the launcher, then must touch it again
                // once it is ready. The arming flags and throw count are static, so every armed
                // launcher shares them.
                if (this.params[10] == 1) {
                    GameActor catapult = this;
                    // First tick after setup: show the base sequence, clear the re-trigger flag,
                    // then switch to sequence 17.
                    if (this.params[6] == 1) {
                        catapult.setAnimation(catapult.params[0], 0);
                        catapult.params[6] = 0;
                        catapult.params[7] = 0;
                        catapult.setAnimation(17, 4096);
                    }
                    // catapultThrows only goes back to 0 when the player is clear of the launcher
                    // and in state 0, or when close or on the behind side as tested below.
                    if (!SpriteLogic.isOriginInside(player, catapult) && !SpriteLogic.entitiesCollide(player, catapult)) {
                        if (player.state == 0) {
                            catapultThrows = 0;
                        }
                    } else {
                        // behind is true when params[12] is 0 and the player is right of the
                        // launcher, or params[12] is 1 and the player is left of it. Arming also
                        // needs the player at least 16 pixels (4096) away horizontally, and a
                        // throw already counted.
                        boolean behind = catapult.params[12] == 0 && catapult.posX < player.posX
                                || catapult.params[12] == 1 && catapult.posX > player.posX;
                        if (GameState.abs(catapult.posX - player.posX) >= 4096 && !behind) {
                            if (catapultThrows > 0) {
                                catapultArmed = true;
                            }
                        } else {
                            catapultThrows = 0;
                        }
                    }
                    if (catapultArmed) {
                        // A pending player action is set again on every tick while the launcher is
                        // armed.
                        Player.setPendingAction(293232, -1);
                        // The end of sequence 17 starts sequence 18 and puts the player in state
                        // 16 with sequence 9. The end of sequence 18 marks the launcher ready and
                        // plays sound 9.
                        if (catapult.getSeq() == 17 && catapult.isAnimEnded()) {
                            catapult.setAnimation(18, 4096);
                            player.setState(16, 0);
                            player.setAnimation(9, 14);
                        } else if (catapult.getSeq() == 18 && catapult.isAnimEnded()) {
                            catapultReady = true;
                            MenuScreens.playSound(0, 9, false);
                        }
                        if (catapultReady) {
                            boolean touching = SpriteLogic.entitiesCollide(player, catapult);
                            boolean hitWhileJumping = false;
                            // A player in state 16 whose origin is inside the launcher counts as a
                            // hit even without box contact.
                            if (player.state == 16 && SpriteLogic.isOriginInside(player, catapult)) {
                                hitWhileJumping = true;
                            }
                            if (touching || hitWhileJumping) {
                                catapultArmed = false;
                                catapultReady = false;
                                catapultThrows++;
                                // Launch: the stored pixel speeds become fixed point, so params[1]
                                // = 38 gives xSpeed 9728. throwPhase is 256 when params[8] is 1
                                // and gains 0xC0 when params[9] is 1, so both together give 448.
                                player.xSpeed = catapult.params[1] << 8;
                                player.ySpeed = catapult.params[2] << 8;
                                if (catapult.params[5] == 16) {
                                    int throwPhase = 0;
                                    if (catapult.params[8] == 1) {
                                        throwPhase = 256;
                                    }
                                    if (catapult.params[9] == 1) {
                                        throwPhase |= 0xC0;
                                    }
                                    player.setState(catapult.params[5], throwPhase);
                                }
                                // The pending action is cleared and jumpedFromPieceKey reset, and
                                // the launcher goes back to sequence 17 for the next cycle.
                                Player.clearPendingAction();
                                player.setAnimation(catapult.params[3], 6);
                                catapult.setAnimation(17, 4096);
                                Player.jumpedFromPieceKey = -1;
                            }
                        }
                        // Returning here skips the sequence fallback below while the launcher is
                        // armed.
                        return;
                    }
                    // Outside the armed cycle, a finished sequence other than 17 falls back to 17.
                    if (catapult.animEnded && catapult.getSeq() != 17) {
                        catapult.setAnimation(17, 4096);
                    }
                    break;
                }
                // Kind-18 launchers: params[7] becomes 1 only on a tick without contact, so one
                // continuous contact launches the player at most once.
                if (this.params[0] == 18) {
                    if (this.params[6] == 1) {
                        this.setAnimation(this.params[0], 0);
                        this.params[6] = 0;
                        this.params[7] = 0;
                    }
                    // Box of the last sub-frame relative to the actor, so the checks below add
                    // posX and posY.
                    this.updateBoxLastSubFrame();
                    if (SpriteLogic.entitiesCollide(player, this)) {
                        if (this.params[7] == 1) {
                            // When the player's origin is at or below the launcher's, the player
                            // is pushed out sideways by the two half widths. With an actor 32 px
                            // wide (half 4096), a player 16 px wide (half 2048) and the player on
                            // the left, the player ends at posX - 6144.
                            if (player.posY >= this.posY) {
                                player.xSpeed = 0;
                                int actorHalfW = this.bounds[2] - this.bounds[0] >> 1;
                                int playerHalfW = player.bounds[2] - player.bounds[0] >> 1;
                                if (player.posX < this.posX) {
                                    player.posX = this.posX - actorHalfW - playerHalfW;
                                } else {
                                    player.posX = this.posX + actorHalfW + playerHalfW;
                                }
                            }
                            if (SpriteLogic.isOriginInside(player, this)) {
                                MenuScreens.playSound(0, 9, false);
                                player.xSpeed = this.params[1] << 8;
                                player.ySpeed = this.params[2] << 8;
                                // A purely horizontal launch disables one key mask: 4114, the
                                // first hero's left mask from isBackKeyDown, when thrown right;
                                // 8264, the first hero's right mask, when thrown left.
                                if (player.ySpeed == 0) {
                                    if (player.xSpeed > 0) {
                                        ActionUtil.disableKeys(4114);
                                    } else if (player.xSpeed < 0) {
                                        ActionUtil.disableKeys(8264);
                                    }
                                }
                                if (this.params[5] == 16) {
                                    int throwPhase = 0;
                                    if (this.params[8] == 1) {
                                        throwPhase = 256;
                                    }
                                    if (this.params[9] == 1) {
                                        throwPhase |= 0xC0;
                                    }
                                    player.setState(this.params[5], throwPhase);
                                    // For a state-16 launch the player's facing bit is cleared
                                    // afterwards, so the player ends up facing the way the clear
                                    // bit marks.
                                    if ((player.stateFlags & 1) != 0) {
                                        player.stateFlags ^= 1;
                                    }
                                } else {
                                    player.setState(this.params[5], 0);
                                }
                                player.setAnimation(this.params[3], 6);
                                this.setAnimation(this.params[4], 4096);
                                this.params[7] = 0;
                                Player.jumpedFromPieceKey = -1;
                                // If the player was riding a type-45 actor, that actor is set to
                                // sequence 2 and state 8 and the carry link is cut.
                                if (player.carrier != null && player.carrier.type == 45) {
                                    player.carrier.setAnimation(2, 0);
                                    player.carrier.state = 8;
                                    Player.clearPendingAction();
                                    player.carrier = null;
                                }
                            }
                        }
                    } else {
                        this.params[7] = 1;
                    }
                    if (this.animEnded && this.getSeq() != this.params[0]) {
                        this.setAnimation(this.params[0], 0);
                    }
                    return;
                }
                // Other kinds: the same one-launch-per-contact rule applies, but every sub-frame
                // box is tested, and the player is placed at a point chosen by the kind before the
                // launch.
                if (this.params[10] != 1 || GameState.checkKey(0x4020, true)) {
                    if (this.params[6] == 1) {
                        this.setAnimation(this.params[0], 0);
                        this.params[6] = 0;
                        this.params[7] = 0;
                    }
                    this.updateBoxLastSubFrame();
                    // Centre of the last sub-frame box, relative to the actor; kinds 1, 3, 5 and 7
                    // put the player there.
                    int cx = (this.bounds[0] + this.bounds[2]) / 2;
                    int cy = (this.bounds[1] + this.bounds[3]) / 2;
                    if (SpriteLogic.entitiesCollide(player, this)) {
                        if (this.params[7] == 1) {
                            // Sub-frames are tested in turn until one launches the player; the
                            // break at the end of the launch leaves the loop.
                            int subFrames = this.sprite.getBoxCount(this.sprite.getFrameAt(GameState.atLeast(this.getSeq(), 0), GameState.atLeast(this.getClampedFrame(), 0)));
                            for (int sub = 0; sub < subFrames; sub++) {
                                this.updateBoxForSubFrame(sub);
                                // Keeps a fast player from skipping through a sub-box in one tick.
                                // If this tick's vertical move would carry the player from above
                                // the box to beyond its bottom, the player is placed at the box's
                                // vertical middle; for a box from 0 to 16 px that is 8 px below
                                // posY.
                                if (player.ySpeed > 0 && (player.posY < this.posY + this.bounds[1] || player.posY - player.ySpeed < this.posY + this.bounds[1])) {
                                    if (player.posY + player.ySpeed > this.posY + this.bounds[3]) {
                                        player.posY = this.posY + (this.bounds[1] + this.bounds[3]) / 2;
                                    }
                                } else if (player.ySpeed < 0 && player.posY > this.posY + this.bounds[3] && player.posY + player.ySpeed < this.posY + this.bounds[1]) {
                                    player.posY = this.posY + (this.bounds[1] + this.bounds[3]) / 2;
                                }

                                // The same guard horizontally, placing the player at the sub-box's
                                // horizontal middle.
                                if (player.xSpeed > 0 && player.posX < this.posX + this.bounds[0]) {
                                    if (player.posX + player.xSpeed > this.posX + this.bounds[2]) {
                                        player.posX = this.posX + (this.bounds[0] + this.bounds[2]) / 2;
                                    }
                                } else if (player.xSpeed < 0 && player.posX > this.posX + this.bounds[2] && player.posX + player.xSpeed < this.posX + this.bounds[0]) {
                                    player.posX = this.posX + (this.bounds[0] + this.bounds[2]) / 2;
                                }

                                // Only a player whose origin lies inside the sub-box is launched.
                                if (SpriteLogic.isOriginInside(player, this)) {
                                    switch (this.params[0]) {
                                        case 1:
                                        case 3:
                                        case 5:
                                        case 7:
                                            player.posX = this.posX + cx;
                                            player.posY = this.posY + cy;
                                            break;
                                        case 2:
                                            player.posY = this.posY + this.bounds[1];
                                            break;
                                        case 16:
                                        case 20:
                                        case 40:
                                        case 44:
                                        case 57:
                                        case 61:
                                        case 78:
                                        case 82:
                                            // These kinds turn the player toward the launch
                                            // direction and drop it to the ground when
                                            // Player.jumpedFromPieceKey is -1. They then place it
                                            // 10 pixels (2560) past the box edge on the side it is
                                            // thrown toward.
                                            if ((player.stateFlags & 1) == 0 && this.params[1] < 0
                                                    || (player.stateFlags & 1) != 0 && this.params[1] > 0) {
                                                player.turnAround();
                                            }

                                            if (Player.jumpedFromPieceKey == -1) {
                                                player.dropToGround(4096);
                                            }

                                            if (this.params[1] > 0) {
                                                player.posX = this.posX + this.bounds[2] + 2560;
                                                break;
                                            }
                                            if (this.params[1] < 0) {
                                                player.posX = this.posX + this.bounds[0] - 2560;
                                            }
                                            break;
                                        // These kinds put the player on a fixed edge or corner of
                                        // the sub-box before launch; kinds 32-39 use the box
                                        // centre.
                                        case 17:
                                        case 58:
                                            player.posX = this.posX + this.bounds[2];
                                            player.posY = this.posY + this.bounds[1];
                                            break;
                                        case 18:
                                        case 59:
                                            player.posX = this.posX + (this.bounds[0] + this.bounds[2]) / 2;
                                            player.posY = this.posY + this.bounds[1];
                                            break;
                                        case 19:
                                        case 60:
                                            player.posX = this.posX + this.bounds[0];
                                            player.posY = this.posY + this.bounds[1];
                                            break;
                                        case 21:
                                        case 62:
                                            player.posX = this.posX + this.bounds[0];
                                            player.posY = this.posY + this.bounds[3];
                                            break;
                                        case 22:
                                        case 63:
                                            player.posX = this.posX + (this.bounds[0] + this.bounds[2]) / 2;
                                            player.posY = this.posY + this.bounds[1];
                                            break;
                                        case 23:
                                        case 64:
                                            player.posX = this.posX + this.bounds[2];
                                            player.posY = this.posY + this.bounds[3];
                                            break;
                                        case 32:
                                        case 33:
                                        case 34:
                                        case 35:
                                        case 36:
                                        case 37:
                                        case 38:
                                        case 39:
                                            player.posX = this.posX + (this.bounds[0] + this.bounds[2]) / 2;
                                            player.posY = this.posY + (this.bounds[1] + this.bounds[3]) / 2;
                                            break;
                                        default:
                                            break;
                                    }

                                    // The launch itself matches the kind-18 path, but sets its own
                                    // pending action first.
                                    Player.setPendingAction(294270, 10);
                                    MenuScreens.playSound(0, 9, false);
                                    player.xSpeed = this.params[1] << 8;
                                    player.ySpeed = this.params[2] << 8;
                                    if (player.ySpeed == 0) {
                                        if (player.xSpeed > 0) {
                                            ActionUtil.disableKeys(4114);
                                        } else if (player.xSpeed < 0) {
                                            ActionUtil.disableKeys(8264);
                                        }
                                    }

                                    if (this.params[5] == 16) {
                                        int throwPhase = 0;
                                        if (this.params[8] == 1) {
                                            throwPhase = 256;
                                        }

                                        if (this.params[9] == 1) {
                                            throwPhase |= 192;
                                        }

                                        player.setState(this.params[5], throwPhase);
                                        if ((player.stateFlags & 1) != 0) {
                                            player.stateFlags ^= 1;
                                        }
                                    } else {
                                        player.setState(this.params[5], 0);
                                    }

                                    player.setAnimation(this.params[3], 6);
                                    this.setAnimation(this.params[4], 4096);
                                    this.params[7] = 0;
                                    Player.jumpedFromPieceKey = -1;
                                    if (player.carrier != null && player.carrier.type == 45) {
                                        player.carrier.setAnimation(2, 0);
                                        player.carrier.state = 8;
                                        Player.clearPendingAction();
                                        player.carrier = null;
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // No contact this tick, so the next contact may launch again.
                        this.params[7] = 1;
                    }
                    if (this.animEnded && this.getSeq() != this.params[0]) {
                        this.setAnimation(this.params[0], 0);
                    }
                }
                return;
            }
            case 65538:
                TrackGeometry.updateBreakableBlock(this);
                return;
            // Inline state machine for type 65539. State 13 is a hand-off: it copies params[10]
            // into state and calls TrackGeometry.enterFlyingBossState. Most transitions therefore
            // set state 13 and put the next state in params[10].
            case 65539: {
                switch (this.state) {
                    // State 0: the sequence-4 intro plays once; setAnimation with the same
                    // sequence does not restart it. At its end the actor is put at (244, 45)
                    // pixels, params[1] is set to 8 and state 1 is queued.
                    case 0:
                        this.setAnimation(4, 128);
                        if (this.getSeq() == 4 && this.isAnimEnded()) {
                            this.params[1] = 8;
                            this.state = 13;
                            this.params[10] = 1;
                            this.posX = 62464;
                            this.posY = 11520;
                            this.stateFlags |= 0x40000000;
                            this.stateFlags |= 0x80000000;
                            return;
                        }
                        break;
                    // State 1: for 60 ticks the actor moves sideways at 10 px per tick, or 16 px
                    // while the player moves, turning at the camera's right and left edges; then
                    // state 2 is queued.
                    case 1:
                        if (this.params[2] < 60) {
                            this.posY -= this.ySpeed;
                            this.posX += this.xSpeed;
                            if (player.xSpeed == 0) {
                                this.xSpeed = 2560;
                            } else {
                                this.xSpeed = 4096;
                            }
                            if ((this.stateFlags & 1) == 0) {
                                if (this.posX > GameState.cameraBounds[2]) {
                                    this.stateFlags ^= 1;
                                    this.xSpeed = -this.xSpeed;
                                }
                            } else if (this.posX < GameState.cameraBounds[0]) {
                                this.stateFlags ^= 1;
                            } else {
                                this.xSpeed = -this.xSpeed;
                            }
                            this.params[2]++;
                            break;
                        }
                        this.params[2] = 0;
                        this.state = 13;
                        this.params[10] = 2;
                        return;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // States 2-5 run through an inner switch on the same state value.
                        switch (this.state) {
                            case 2:
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                // State 2: walks toward params[7] at 10 px per tick until within
                                // 15 px (3840) on either side, then snaps to (params[7],
                                // params[8]) and plays sequence 5.
                                if (this.posX > this.params[7] + 3840) {
                                    if ((this.stateFlags & 1) == 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.xSpeed = -2560;
                                    break;
                                }
                                if (this.posX < this.params[7] - 3840) {
                                    if ((this.stateFlags & 1) != 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.xSpeed = 2560;
                                    break;
                                }
                                this.xSpeed = 0;
                                this.ySpeed = 0;
                                this.posX = this.params[7];
                                this.posY = this.params[8];
                                this.state = 3;
                                this.setAnimation(5, 128);
                                break;
                            case 3:
                                // The end of sequence 5 starts the beam attack. params[5..6] is
                                // the beam origin, 51 px (13056) below the hover point, and
                                // params[29] is 0 when the player is left of the actor.
                                // params[16..17] and params[18..19] are the two beam ends in
                                // pixels, with -1 meaning unused.
                                if (this.getSeq() == 5 && this.isAnimEnded()) {
                                    this.state = 4;
                                    this.setAnimation(6, 0);
                                    this.params[20] = 1;
                                    this.params[5] = this.params[7];
                                    this.params[6] = this.params[8] + 13056;
                                    if (player.posX < this.posX) {
                                        this.params[29] = 0;
                                    } else {
                                        this.params[29] = 1;
                                    }
                                    if (this.params[29] == 0) {
                                        this.params[16] = GameState.cameraZone.bounds[0] >> 8;
                                        this.params[17] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 60;
                                        if (this.params[25] == 1) {
                                            this.params[17] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 48;
                                        }
                                        this.params[18] = -1;
                                        this.params[19] = -1;
                                        break;
                                    }
                                    this.params[16] = GameState.cameraZone.bounds[2] >> 8;
                                    this.params[17] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 60;
                                    if (this.params[25] == 1) {
                                        this.params[17] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 48;
                                    }
                                    this.params[18] = -1;
                                    this.params[19] = -1;
                                }
                                break;
                            case 4:
                                // Single-beam variant: the end drops 6 px per tick until it is
                                // exactly 178 px below the zone top; from 118 px that takes ten
                                // steps, so the equality test is met. It then sweeps 10 px per
                                // tick until it passes three quarters (or one quarter) of the zone
                                // width held in cameraZone.params[5], and state 5 follows.
                                if (this.params[25] == 0) {
                                    switch (this.params[20]) {
                                        case 1:
                                            this.params[17] += 6;
                                            if (this.params[17] == (GameState.cameraZone.bounds[1] >> 8) + 178) {
                                                this.params[20] = 2;
                                            }
                                            break;
                                        case 2:
                                            if (this.params[29] == 0) {
                                                this.params[16] += 10;
                                                if (this.params[16] >= (GameState.cameraZone.bounds[0] >> 8) + GameState.cameraZone.params[5] * 3 / 4) {
                                                    this.state = 5;
                                                }
                                                break;
                                            }
                                            this.params[16] -= 10;
                                            if (this.params[16] <= (GameState.cameraZone.bounds[0] >> 8) + GameState.cameraZone.params[5] / 4) {
                                                this.state = 5;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (this.params[25] == 1) {
                                    // Two-beam variant. The first end moves in from its edge,
                                    // drops to the line and sweeps to the zone's middle. The
                                    // second end then starts at the opposite edge 48 px above the
                                    // line, moves in, drops and sweeps until it is 48 px (or 42
                                    // px) past the middle, which leads to state 5. In phase 4 the
                                    // first end keeps moving until 20 px past the middle and is
                                    // then switched off with -1.
                                    switch (this.params[20]) {
                                        case 1:
                                            if (this.params[29] == 0) {
                                                this.params[16] += 10;
                                                if (this.params[16] >= (GameState.cameraZone.bounds[0] >> 8) + 48) {
                                                    this.params[20] = 2;
                                                }
                                                break;
                                            }
                                            if (this.params[29] == 1) {
                                                this.params[16] -= 10;
                                                if (this.params[16] <= (GameState.cameraZone.bounds[2] >> 8) - 42) {
                                                    this.params[20] = 2;
                                                }
                                            }
                                            break;
                                        case 2:
                                            this.params[17] += 6;
                                            if (this.params[17] >= (GameState.cameraZone.bounds[1] >> 8) + 178) {
                                                this.params[20] = 3;
                                            }
                                            break;
                                        case 3:
                                            if (this.params[29] == 0) {
                                                this.params[16] += 10;
                                                if (this.params[16] >= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2) {
                                                    this.params[20] = 4;
                                                    this.params[18] = GameState.cameraZone.bounds[2] >> 8;
                                                    this.params[19] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 48;
                                                }
                                                break;
                                            }
                                            if (this.params[29] == 1) {
                                                this.params[16] -= 10;
                                                if (this.params[16] <= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2) {
                                                    this.params[20] = 4;
                                                    this.params[18] = GameState.cameraZone.bounds[0] >> 8;
                                                    this.params[19] = (GameState.cameraZone.bounds[1] >> 8) + 178 - 48;
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (this.params[29] == 0) {
                                                this.params[18] -= 10;
                                                if (this.params[18] <= (GameState.cameraZone.bounds[2] >> 8) - 48) {
                                                    this.params[20] = 5;
                                                }
                                                if (this.params[16] <= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2 + 20) {
                                                    if (this.params[16] != -1) {
                                                        this.params[16] += 10;
                                                    }
                                                    break;
                                                }
                                                this.params[16] = -1;
                                                break;
                                            }
                                            if (this.params[29] == 1) {
                                                this.params[18] += 10;
                                                if (this.params[18] >= (GameState.cameraZone.bounds[0] >> 8) + 42) {
                                                    this.params[20] = 5;
                                                }
                                                if (this.params[16] >= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2 - 20) {
                                                    if (this.params[16] != -1) {
                                                        this.params[16] -= 10;
                                                    }
                                                    break;
                                                }
                                                this.params[16] = -1;
                                            }
                                            break;
                                        case 5:
                                            this.params[19] += 6;
                                            if (this.params[19] >= (GameState.cameraZone.bounds[1] >> 8) + 178) {
                                                this.params[20] = 6;
                                            }
                                            break;
                                        case 6:
                                            if (this.params[29] == 0) {
                                                this.params[18] -= 10;
                                                if (this.params[18] <= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2 - 48) {
                                                    this.state = 5;
                                                }
                                                break;
                                            }
                                            if (this.params[29] == 1) {
                                                this.params[18] += 10;
                                                if (this.params[18] >= (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2] >> 8) / 2 + 42) {
                                                    this.state = 5;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Each beam that is on is a segment from the origin to its end,
                                // converted to fixed point, tested against the player's world box.
                                // A hit hurts the player and skips the second beam's test this
                                // tick.
                                if (this.params[16] != -1 && TrackGeometry.intersectSegmentRect(this.params[5], this.params[6], this.params[16] << 8,
                                        this.params[17] << 8, player.posX + player.bounds[0], player.posY + player.bounds[1],
                                        player.bounds[2] - player.bounds[0], player.bounds[3] - player.bounds[1]) != 0) {
                                    player.onEnemyContact(this, 0);
                                    break;
                                }
                                if (this.params[18] != -1 && TrackGeometry.intersectSegmentRect(this.params[5], this.params[6], this.params[18] << 8,
                                        this.params[19] << 8, player.posX + player.bounds[0], player.posY + player.bounds[1],
                                        player.bounds[2] - player.bounds[0], player.bounds[3] - player.bounds[1]) != 0) {
                                    player.onEnemyContact(this, 0);
                                    break;
                                }
                                break;
                            // State 5 queues state 27 through the hand-off.
                            case 5:
                                this.state = 13;
                                this.params[10] = 27;
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 6: for 40 ticks the actor chases the player at about 6 px per tick,
                    // scaling the offset by 1536 over the approximate distance; an offset of (300,
                    // 400) px gives roughly (3.6, 4.8) px per tick. It turns to face the player
                    // and stops descending 50 px (12800) below the zone top. Sequence 7 and state
                    // 7 follow.
                    case 6:
                        if (this.params[9] < 40) {
                            this.posY += this.ySpeed;
                            this.posX += this.xSpeed;
                            int dx = player.posX - this.posX;
                            int dy = player.posY - this.posY;
                            if (dx > 0 && (this.stateFlags & 1) != 0 || dx < 0 && (this.stateFlags & 1) == 0) {
                                this.stateFlags ^= 1;
                            }
                            if (dx != 0 || dy != 0) {
                                this.xSpeed = dx * 1536 / SpriteLogic.approxDistance(dx, dy);
                                this.ySpeed = dy * 1536 / SpriteLogic.approxDistance(dx, dy);
                            }
                            if (this.posY > GameState.cameraZone.bounds[1] + 12800) {
                                this.ySpeed = 0;
                            }
                        } else {
                            this.setAnimation(7, 128);
                            this.state = 7;
                        }
                        this.params[9]++;
                        return;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        switch (this.state) {
                            // State 7 waits for sequence 7 to end and then starts a fall at 8 px
                            // per tick. State 8 falls, hurting the player on contact, until
                            // applyTerrainCollision reports ground; it then plays sequence 9 in
                            // state 10.
                            case 7:
                                if (this.getSeq() == 7 && this.isAnimEnded()) {
                                    this.state = 8;
                                    this.setAnimation(8, 128);
                                    this.xSpeed = 0;
                                    this.ySpeed = 2048;
                                }
                                break;
                            case 8:
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                this.updateBox();
                                if (SpriteLogic.entitiesCollide(this, player)) {
                                    player.onEnemyContact(this, 0);
                                }
                                TrackGeometry.updateTileContacts(this);
                                if (TrackGeometry.applyTerrainCollision(this)) {
                                    this.state = 10;
                                    this.setAnimation(9, 128);
                                    this.xSpeed = 0;
                                    this.ySpeed = 0;
                                }
                                break;
                            case 9:
                                // State 9 holds sequence 26 for an 80-tick countdown in
                                // params[13]. Touching the player hurts it unless the player shows
                                // sequence 6; in that case, while params[1] is not negative, the
                                // player hits this actor through onHit.
                                if (SpriteLogic.entitiesCollide(this, player) && player.getSeq() != 6 && this.getSeq() == 26) {
                                    player.onEnemyContact(this, 0);
                                }
                                if (this.getSeq() == 26 && this.params[1] >= 0 && SpriteLogic.entitiesCollide(this, player) && player.getSeq() == 6) {
                                    SpriteLogic.onHit(this, player, 0);
                                }
                                // When the countdown runs out, or sequence 12 finishes, the actor
                                // rises in state 11. A params[1] of 0 or below sends it to state
                                // 12 instead; that test comes second, so it wins when params[1] is
                                // exactly 0.
                                if ((this.getSeq() == 26 && this.params[13] <= 0 || this.getSeq() == 12 && this.isAnimEnded())
                                        && this.params[1] >= 0) {
                                    this.state = 11;
                                    this.setAnimation(2, 128);
                                    this.xSpeed = 0;
                                    this.ySpeed = -2048;
                                }
                                if (this.params[1] <= 0) {
                                    this.state = 12;
                                    this.setAnimation(13, 128);
                                }
                                if (this.getSeq() == 26) {
                                    this.params[13]--;
                                }
                                break;
                            case 10:
                                if (SpriteLogic.entitiesCollide(this, player)) {
                                    player.onEnemyContact(this, 0);
                                }
                                // State 10 hurts the player on contact until sequence 9 ends, then
                                // starts state 9 with a fresh countdown of 80.
                                if (this.getSeq() == 9 && this.isAnimEnded()) {
                                    this.state = 9;
                                    this.setAnimation(26, 0);
                                    this.params[13] = 80;
                                }
                                break;
                            // State 11 rises at 8 px per tick, reversing the player's xSpeed on
                            // contact, until it is 45 px (11520) below the zone top; it then
                            // queues state 27.
                            case 11:
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                if (SpriteLogic.entitiesCollide(this, player)) {
                                    player.xSpeed = -player.xSpeed;
                                }
                                if (this.posY <= GameState.cameraZone.bounds[1] + 11520) {
                                    this.state = 13;
                                    this.params[10] = 27;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    // State 12 waits for sequence 13 to end and then completes the stage.
                    case 12:
                        if (this.getSeq() == 13 && this.isAnimEnded()) {
                            ActionUtil.completeStage();
                        }
                        break;
                    case 13:
                        this.state = this.params[10];
                        TrackGeometry.enterFlyingBossState(this);
                        return;
                    // States 14-16 take the actor off screen and back. In 14 it drifts until it
                    // leaves one side, then it is placed just outside the other side (x -100 px or
                    // 900 px, y 258 px). Its speed is reversed and raised by 2 px, so -2048
                    // leaving left becomes 2560, and +2048 leaving right becomes -2560.
                    case 14:
                    case 15:
                    case 16:
                        switch (this.state) {
                            case 13:
                                this.state = this.params[10];
                                TrackGeometry.enterFlyingBossState(this);
                                break;
                            case 14: {
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                int oldSpeed = this.xSpeed;
                                if (this.posX + this.bounds[2] < 0) {
                                    this.posY = 66048;
                                    this.posX = -25600;
                                    this.state = 16;
                                    this.params[12] = 15;
                                    this.setAnimation(11, 0);
                                    this.xSpeed = -(oldSpeed - 512);
                                    if ((this.stateFlags & 1) != 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.ySpeed = 0;
                                    break;
                                }
                                if (this.posX > 204800) {
                                    this.posY = 66048;
                                    this.posX = 230400;
                                    this.state = 16;
                                    this.params[12] = 15;
                                    this.setAnimation(11, 0);
                                    this.xSpeed = -(oldSpeed + 512);
                                    if ((this.stateFlags & 1) == 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.ySpeed = 0;
                                }
                                break;
                            }
                            case 15:
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                this.updateBox();
                                if (SpriteLogic.entitiesCollide(this, player)) {
                                    player.onEnemyContact(this, 0);
                                }
                                if (this.posX + this.bounds[0] < 0 && this.xSpeed < 0) {
                                    this.state = 14;
                                    break;
                                }
                                if (this.posX > 204800 && this.xSpeed > 0) {
                                    this.state = 14;
                                }
                                break;
                            // State 16 counts params[12] down from 15 to -1 before switching to
                            // state 15. State 15 hurts the player on contact and returns to 14
                            // when the actor is off either side.
                            case 16:
                                if (this.params[12] >= 0) {
                                    this.params[12]--;
                                    break;
                                }
                                this.state = 15;
                                break;
                            default:
                                break;
                        }
                        // Whenever a camera zone is active after these steps, state 1 is queued
                        // through the hand-off.
                        if (GameState.cameraZone != null) {
                            this.state = 13;
                            this.params[10] = 1;
                            return;
                        }
                        break;
                    // States 35-39 are the seven-beam attack, built on attackPositions and
                    // beamActive.
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                        switch (this.state) {
                            // State 35 walks toward the player until within 15 px, then stays over
                            // the player while sequence 5 plays. When that ends, all seven beams
                            // start at the actor's x with a shared y 15 px below it, and only the
                            // outer two are on.
                            case 35:
                                this.posY += this.ySpeed;
                                this.posX += this.xSpeed;
                                if (this.posX > player.posX + 3840) {
                                    if ((this.stateFlags & 1) == 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.xSpeed = -2560;
                                } else if (this.posX < player.posX - 3840) {
                                    if ((this.stateFlags & 1) != 0) {
                                        this.stateFlags ^= 1;
                                    }
                                    this.xSpeed = 2560;
                                } else {
                                    this.posX = player.posX;
                                    this.setAnimation(5, 128);
                                }
                                if (this.getSeq() == 5) {
                                    this.posX = player.posX;
                                    if (this.isAnimEnded()) {
                                        this.state = 36;
                                        attackPositions = new int[8];
                                        (beamActive = new boolean[7])[0] = true;
                                        beamActive[6] = true;
                                        for (int i = 0; i < 8; i++) {
                                            attackPositions[i] = this.posX;
                                        }
                                        this.params[28] = 0;
                                        attackPositions[7] = this.posY + 3840;
                                        this.setAnimation(31, 0);
                                        this.params[12] = 0;
                                    }
                                }
                                break;
                            case 36:
                                // State 36 spreads the beams around the player 2 px further apart
                                // each tick and lowers them 3 px. At a spacing of 30 px (7680),
                                // reached after 15 ticks, state 37 starts with the first pattern.
                                this.params[28] += 512;
                                attackPositions[7] += 768;
                                attackPositions[0] = player.posX - this.params[28] * 3;
                                attackPositions[1] = player.posX - (this.params[28] << 1);
                                attackPositions[2] = player.posX - this.params[28];
                                attackPositions[3] = player.posX;
                                attackPositions[4] = player.posX + this.params[28];
                                attackPositions[5] = player.posX + (this.params[28] << 1);
                                attackPositions[6] = player.posX + this.params[28] * 3;
                                if (this.params[28] >= 7680) {
                                    this.state = 37;
                                    this.params[11] = 0;
                                    System.arraycopy(beamPatterns[0], 0, beamActive, 1, 5);
                                }
                                break;
                            case 37:
                                // State 37 runs 190 ticks, five patterns of 38 ticks each. At each
                                // multiple of 38 it loads beamPatterns[params[11] / 38] into beams
                                // 1-5, so tick 76 loads pattern 2.
                                if (this.params[11] < 190) {
                                    if (this.params[11] % 38 == 0) {
                                        System.arraycopy(beamPatterns[this.params[11] / 38], 0, beamActive, 1, 5);
                                    }
                                    this.params[11]++;
                                } else {
                                    this.state = 39;
                                }
                                for (int i = 0; i < 7; i++) {
                                    if (beamActive[i]) {
                                        // Inner beams are harmless in ticks 0-18 of each 38-tick
                                        // window and dangerous in ticks 19-37, while the outer
                                        // beams 0 and 6 are dangerous whenever on. A beam hits
                                        // when its x lies strictly inside the player's box, which
                                        // leads to state 38.
                                        if (i != 0 && i != 6 && this.params[11] % 38 >= 0 && this.params[11] % 38 <= 18) {
                                            continue;
                                        }
                                        if (attackPositions[i] > player.posX + player.bounds[0] && attackPositions[i] < player.posX + player.bounds[2]) {
                                            player.onEnemyContact(this, 0);
                                            this.state = 38;
                                        }
                                    }
                                }
                                break;
                            case 38:
                                // State 38 keeps the beams centred on the player while
                                // player.params[17] is positive. It then restarts state 37 from
                                // tick 0 with beams 2 and 4 on and 1, 3 and 5 off.
                                if (player.params[17] > 0) {
                                    attackPositions[0] = player.posX - this.params[28] * 3;
                                    attackPositions[1] = player.posX - (this.params[28] << 1);
                                    attackPositions[2] = player.posX - this.params[28];
                                    attackPositions[3] = player.posX;
                                    attackPositions[4] = player.posX + this.params[28];
                                    attackPositions[5] = player.posX + (this.params[28] << 1);
                                    attackPositions[6] = player.posX + this.params[28] * 3;
                                    break;
                                }
                                this.state = 37;
                                this.params[11] = 0;
                                for (int i = 1; i < 6; i++) {
                                    if (i % 2 == 0) {
                                        beamActive[i] = true;
                                    } else {
                                        beamActive[i] = false;
                                    }
                                }
                                break;
                            case 39:
                                // State 39 waits 21 ticks and then queues state 27.
                                if (this.params[12] < 20) {
                                    this.params[12]++;
                                    break;
                                }
                                this.state = 13;
                                this.params[10] = 27;
                                break;
                            default:
                                break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            case 65542:
                SpriteLogic.updatePatroller(this);
                return;
            case 65543:
                SpriteLogic.updatePickup(this);
                return;
            case 65545:
                SpriteLogic.updateLurker(this);
                return;
            case 65547:
                SpriteLogic.updateHook(this, null);
                return;
            case 65549:
                SpriteLogic.updateLeaper(this);
                return;
            case 65550:
                updateMiniBoss();
                return;
            case 65551:
                updateWalker();
                return;
            default:
                break;
        }
    }

    /**
     * Renders the actor at its fixed-point position minus the camera, adding
     * GameState.screenOffsetY on y, followed by any extras tied to its type and state. Hidden
     * actors (0x800000 or 0x40000 in stateFlags), a paused type 55, and actors with no sprite
     * other than types 43, 47 and 57 draw nothing.
     */
    void draw() {
        if (this.sprite == null
                && this.type != 43
                && this.type != 47
                && this.type != 57) {
            return;
        }
        if ((this.stateFlags & 0x00800000) != 0) {
            return;
        }
        if ((this.stateFlags & 0x00040000) != 0) {
            return;
        }
        if (this.type == 55 && GameState.isPaused) {
            return;
        }

        // Blinking: on odd frame counts, a type-65543 actor with params[2] = 1 and params[3] at
        // least three fifths of player.params[22] is skipped. So is a type-65542 actor showing
        // sequence 9 or 7.
        if ((this.type == 65543 && this.params[2] == 1 && GameState.frameCounter % 2 == 1 && this.params[3] >= player.params[22] * 3 / 5)
                || (this.type == 65542
                && (this.getSeq() == 9 || this.getSeq() == 7) && GameState.frameCounter % 2 == 1)) {
            return;
        }
        // Type 42 is drawn as a head frame followed by params[3] - 1 segments, each stepping 9 px
        // (2304) along the angle in params[6].
        if (this.type == 42) {
            Graphics graphics = GameState.graphics;
            int sx = (this.posX >> 8) - GameState.cameraX;
            int sy = (this.posY >> 8) - (GameState.cameraY - GameState.screenOffsetY);
            int angle = this.params[6];
            // stepX and stepY are the 9 px step scaled by the sine and cosine of the angle's whole
            // part, with the product shifted back by 8.
            int stepX = 2304 * GameState.sin(angle >> 8) >> 8;
            int stepY = 2304 * GameState.cos(angle >> 8) >> 8;
            int numSegments = this.params[3] - 1;
            int segX = sx << 8;
            int segY = sy << 8;
            this.sprite.setPalette(this.params[4]);
            // Outside screen 13 the head shows frame 1 modulo the sequence length instead of
            // following the frame counter.
            this.sprite.drawFrame(graphics, this.params[0], (GameState.screen != 13 ? 1 : GameState.frameCounter) % this.sprite.getAnimLength(this.params[0]), sx, sy, this.stateFlags, 0, 0);
            segY += 2304;
            for (int i = 1; i <= numSegments; i++) {
                this.sprite.drawFrame(graphics, 1, 0, segX >> 8, segY >> 8, 0, 0, 0);
                // Each segment bends the step by the sine of a growing share of
                // GameState.angleHalf, from 0 at the first segment to nearly angleHalf at the
                // last; x loses that share and y gains it.
                segX = segX + stepX - (stepX * GameState.sin((i - 1) * GameState.angleHalf / numSegments) >> 10);
                segY = segY + stepY + (stepY * GameState.sin((i - 1) * GameState.angleHalf / numSegments) >> 10);
            }
            return;
        }
        // Screen pixels are the world fixed point shifted down by 8, minus the camera. A
        // type-65543 actor with params[5] = 1 keeps the screen position it already has.
        int x = (this.posX >> 8) - GameState.cameraX;
        int y = (this.posY >> 8) - (GameState.cameraY - GameState.screenOffsetY);
        if (this.type != 65543 || this.params[5] != 1) {
            this.setScreenPosition(x, y);
        }
        if (this.type == Integer.MIN_VALUE && GameState.isPaused) {
            return;
        }
        // Type 48 with params[11] = 1 shows a panel. It waits 31 frames while params[10] counts
        // up, then rises 2 px per frame until y 30, with the two decimal digits of params[7] drawn
        // 9 px either side of its x.
        if (this.type == 48 && this.params[11] == 1) {
            if (this.params[10] <= 30) {
                this.params[10]++;
            } else {
                this.params[9] -= 2;
                if (this.params[8] >= 88) {
                    this.params[8] = 88;
                }
                if (this.params[9] <= 30) {
                    this.params[9] = 30;
                }
            }
            if (this.sprite != null) {
                this.sprite.drawFrame(GameState.graphics, 2, 0, this.params[8], this.params[9], 0, 0, 0);
            }
            int digit1 = this.params[7] % 10;
            int digit2 = this.params[7] / 10;
            if (GameState.templates[22] != null) {
                GameState.templates[22].drawFrame(GameState.graphics, digit1 + 12, 0, this.params[8] + 9, this.params[9] + 13, 0, 0, 0);
                GameState.templates[22].drawFrame(GameState.graphics, digit2 + 12, 0, this.params[8] - 9, this.params[9] + 13, 0, 0, 0);
            }
            // While params[15] is 1, a second element moves 2 px per frame down to y 100 and
            // alternates frames every three draws as params[14] cycles 0-5. Once there it follows
            // the player by a quarter of the horizontal gap: player.screenX 120 and params[12] 88
            // give an offset of 8.
            if (this.params[15] == 1) {
                this.params[13] += 2;
                if (this.params[13] >= 100) {
                    this.params[13] = 100;
                }
                int frame = 0;
                if (this.params[14] > 2) {
                    frame = 1;
                }
                int pX = 0;
                if (this.params[13] >= 100) {
                    pX = player.screenX - this.params[12] >> 2;
                }
                this.sprite.drawFrame(GameState.graphics, 3, frame, this.params[12] + pX, this.params[13], 0, 0, 0);
                this.params[14]++;
                if (this.params[14] >= 6) {
                    this.params[14] = 0;
                }
            }
        }
        // A type-44 actor showing sequence 27 draws its rope from the lower end of its travel
        // upward in 10 px steps until it reaches the actor's top. The end frame alternates every
        // two frames.
        if (this.type == 44 && this.getSeq() == 27) {
            int topY = (this.posY >> 8) - (GameState.cameraY - GameState.screenOffsetY);
            int ropeX = (this.params[10] >> 8) - GameState.cameraX;
            int ropeY;
            int bottomY = ropeY = (this.params[13] >> 8) - (GameState.cameraY - GameState.screenOffsetY) + ((Math.abs(this.params[6]) >> 8) - 10);
            if (GameState.frameCounter % 4 > 1) {
                this.sprite.drawFrame(GameState.graphics, 28, 0, ropeX - 10, ropeY + 10 + 20, 0, 0, 0);
            } else {
                this.sprite.drawFrame(GameState.graphics, 29, 0, ropeX - 10, ropeY + 10 + 20, 0, 0, 0);
            }
            for (; ropeY - topY >= 0; ropeY -= 10) {
                this.sprite.drawFrame(GameState.graphics, 30, 0, ropeX - 10, ropeY, 0, 0, 0);
            }
            // Contact in this state is handled here in draw unless cheat 0 is on. A player in
            // state 16 within the checked span, while the actor is in state 2, takes it as
            // carrier; otherwise touching pushes the player out sideways by the two half widths.
            this.updateBox();
            player.updateBox();
            if (!ActionUtil.isCheatEnabled(0) && this.bounds != null && player.bounds != null && player.posY > this.posY) {
                int actorHalfW = this.bounds[2] - this.bounds[0] >> 1;
                int playerHalfW = player.bounds[2] - player.bounds[0] >> 1;
                if (player.state == 16 && this.state == 2) {
                    if (player.posX > this.posX - actorHalfW && player.posX < this.posX + actorHalfW && player.posY < bottomY && player.posY > topY) {
                        player.carrier = this;
                        player.onSpecialAction(this, 1, 0);
                    }
                } else if (SpriteLogic.entitiesCollide(this, player)) {
                    player.xSpeed = 0;
                    if (player.posX < this.posX) {
                        player.posX = this.posX - actorHalfW - playerHalfW;
                    } else {
                        player.posX = this.posX + actorHalfW + playerHalfW;
                    }
                }
            }
        }
        // Type 48 in state 0 or 3 shows only the panel above, not its own frame.
        if (this.type == 48 && (this.state == 0 || this.state == 3)) {
            return;
        }
        // A type-61 actor also draws an extra frame near the giant's x (giant.params[21]) while
        // the giant is in one of the listed states.
        if (this.type == 61 && (giant.state == 23 || giant.state == 24 || giant.state == 25 || giant.state == 26
                || giant.state == 14 || giant.state == 15 || giant.state == 16
                || giant.state == 29 || giant.state == 30 || giant.state == 31)) {
            GameState.templates[30].drawFrame(GameState.graphics, 34, 0, (giant.params[21] >> 8) - GameState.cameraX + 63, 175, 0, 0, 0);
        }
        // Launchers use the palette in params[11], and type 44 the one in params[7], set just
        // before drawing.
        if (this.type == 65537) {
            this.sprite.setPalette(this.params[11]);
        }
        if (this.type == 44) {
            this.sprite.setPalette(this.params[7]);
        }
        this.drawCurrentFrame();
        // Type 45 in state 4 prints a countdown worked out from params[0] and params[3] above the
        // actor.
        if (this.type == 45 && this.state == 4) {
            int countdown = (this.params[0] - this.params[3] / 2 + 1) / 3;
            GameState.fonts[0].drawText(GameState.graphics, "" + countdown, this.screenX - 5, this.screenY - 45, 0);
        } else if (this.type == 65542 && (this.state == 256 || this.state == 512) && this.params[18] >= 1) {
            GameState.fonts[0].drawText(GameState.graphics, "" + this.params[18], this.screenX - 5, (this.bounds[1] >> 8) + this.screenY - 20, 0);
        } else if (this.type == 65539 && this.state == 4) {
            // Type 65539 in state 4 draws each active beam as a red line from the origin to its
            // end. Each line is drawn twice one pixel apart for a two-pixel width, and an end
            // frame chosen by params[25] is added.
            if (this.params[16] != -1) {
                MenuScreens.setDrawColor(0xFF0000);
                GameState.drawLine((this.params[5] >> 8) - GameState.cameraX, (this.params[6] >> 8) - GameState.cameraY, this.params[16] - GameState.cameraX, this.params[17] - GameState.cameraY);
                GameState.drawLine((this.params[5] >> 8) - GameState.cameraX + 1, (this.params[6] >> 8) - GameState.cameraY, this.params[16] - GameState.cameraX + 1, this.params[17] - GameState.cameraY);
            }
            if (this.params[25] == 0) {
                GameState.templates[14].drawFrame(GameState.graphics, 28, GameState.frameCounter % 3, this.params[16] - GameState.cameraX, this.params[17] - GameState.cameraY, 0, 0, 0);
            } else if (this.params[25] == 1) {
                GameState.templates[14].drawFrame(GameState.graphics, 27, GameState.frameCounter % 3, this.params[16] - GameState.cameraX, this.params[17] - GameState.cameraY, 0, 0, 0);
            }
            if (this.params[25] == 1 && this.params[18] != -1) {
                MenuScreens.setDrawColor(0xFF0000);
                GameState.drawLine((this.params[5] >> 8) - GameState.cameraX, (this.params[6] >> 8) - GameState.cameraY, this.params[18] - GameState.cameraX, this.params[19] - GameState.cameraY);
                GameState.drawLine((this.params[5] >> 8) - GameState.cameraX + 1, (this.params[6] >> 8) - GameState.cameraY, this.params[18] - GameState.cameraX + 1, this.params[19] - GameState.cameraY);
                GameState.templates[14].drawFrame(GameState.graphics, 27, GameState.frameCounter % 3, this.params[18] - GameState.cameraX, this.params[19] - GameState.cameraY, 0, 0, 0);
            }
        } else if (this.type == 65539 && this.state == 16 && player.posY <= 45568) {
            // State 16 shows a side marker at x 10 or 230, depending on which side the actor waits
            // on, while the player is no lower than 178 px (45568). params[12] picks the frame, so
            // the marker follows the countdown.
            if (this.params[12] >= 0) {
                int lX = this.posX < 0 ? 10 : 230;
                GameState.templates[22].drawFrame(GameState.graphics, 35, this.params[12], lX, 140, 0, 0, 0);
            }
        } else if (this.type == 65539 && (this.state == 7 || this.state == 8 || this.state == 9 || this.state == 11 || this.state == 10 || this.state == 6)) {
            // In states 6-11, params[11] advances once per draw and drives an 18-frame effect,
            // shown at the actor in state 6 and at screen y 50 otherwise.
            if (this.state == 9) {
                GameState.templates[22].drawFrame(GameState.graphics, 32, this.params[11] % 4, this.screenX, this.screenY - 20, 0, 0, 0);
            }
            GameState.templates[14].drawFrame(GameState.graphics, 15, this.params[11] % 18, this.screenX, this.state == 6 ? this.screenY : 50, 0, 0, 0);
            this.params[11]++;
        }
        // During states 36 and 38 a marker is drawn at each of the seven beam positions.
        if (this.type == 65539 && (this.state == 36 || this.state == 38)) {
            for (int i = 0; i < 7; i++) {
                GameState.templates[14].drawFrame(GameState.graphics, 16, GameState.frameCounter % 3, (attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, 0, 0, 0);
            }
        }
        // While beams are live, an inner beam in its harmless window shows only its top frame. A
        // dangerous beam is a doubled red line from the shared y down to 178 px below the zone
        // top, with frames at both ends. Beams that are off show the marker.
        if (this.type == 65539 && (this.state == 37 || this.state == 38 && player.params[17] == 50)) {
            MenuScreens.setDrawColor(0xFF0000);
            for (int i = 0; i < 7; i++) {
                if (beamActive[i]) {
                    if (i != 0 && i != 6 && this.params[11] % 38 >= 0 && this.params[11] % 38 <= 18) {
                        GameState.templates[14].drawFrame(GameState.graphics, 30, GameState.frameCounter % 3, (attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, 0, 0, 0);
                    } else {
                        GameState.drawLine((attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, (attackPositions[i] >> 8) - GameState.cameraX, (GameState.cameraZone.bounds[1] >> 8) + 178 - GameState.cameraY);
                        GameState.drawLine((attackPositions[i] >> 8) - GameState.cameraX + 1, (attackPositions[7] >> 8) - GameState.cameraY, (attackPositions[i] >> 8) - GameState.cameraX + 1,
                                (GameState.cameraZone.bounds[1] >> 8) + 178 - GameState.cameraY);
                        GameState.templates[14].drawFrame(GameState.graphics, 30, 0, (attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, 0, 0, 0);
                        GameState.templates[14].drawFrame(GameState.graphics, 27, GameState.frameCounter % 3, (attackPositions[i] >> 8) - GameState.cameraX, (GameState.cameraZone.bounds[1] >> 8) + 178 - GameState.cameraY, 0, 0, 0);
                    }
                } else {
                    GameState.templates[14].drawFrame(GameState.graphics, 16, GameState.frameCounter % 3, (attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, 0, 0, 0);
                }
            }
        }
        // State 39 flashes the markers on odd frame counts.
        if (this.type == 65539 && this.state == 39) {
            for (int i = 0; i < 7; i++) {
                if (GameState.frameCounter % 2 != 0) {
                    GameState.templates[14].drawFrame(GameState.graphics, 16, 0, (attackPositions[i] >> 8) - GameState.cameraX, (attackPositions[7] >> 8) - GameState.cameraY, 0, 0, 0);
                }
            }
        }
        // While the giant is in state 17, an overlay from template 35 is drawn at
        // giant.params[16..17], with frame giant.params[15] % 5.
        if (this.type == 196608 && giant != null && giant.state == 17) {
            GameState.templates[35].drawFrame(GameState.graphics, 0, giant.params[15] % 5, giant.params[16] - GameState.cameraX, giant.params[17] - GameState.cameraY, 0, 0, 0);
        }
        if (this.type == 55 && this.state == 21) {
            GameState.templates[30].drawFrame(GameState.graphics, 27, 0, this.params[7] - GameState.cameraX, this.params[8], 0, 0, 0);
        }
        if (this.type == 55 && this.state == 22) {
            GameState.templates[30].drawFrame(GameState.graphics, 9, 0, this.params[7] - GameState.cameraX, this.params[8], this.params[25] == 0 ? 0 : 1, 0, 0);
        }
        // When the current level's flags include 2 and 0x200 and the giant is in state 17 or 4,
        // each attack triple with a non-zero x is drawn. Sequence 1 is shown at the countdown
        // frame, which this draw decreases each time, and sequence 2 once the countdown goes
        // negative.
        if (this.type == 196608) {
            int index = GameState.currentLevel;
            if ((GameState.levelFlags[index] & 2) != 0 && (GameState.levelFlags[index] & 0x200) != 0
                    && (giant.state == 17 || giant.state == 4)) {
                for (int i = 0; i < 3; i++) {
                    if (attackPositions[i * 3] != 0) {
                        if (attackPositions[i * 3 + 2] >= 0) {
                            GameState.templates[35].drawFrame(GameState.graphics, 1, attackPositions[i * 3 + 2], attackPositions[i * 3] - (GameState.cameraX << 8) >> 8,
                                    attackPositions[i * 3 + 1] - (GameState.cameraY << 8) >> 8, 0, 0, 0);
                            attackPositions[i * 3 + 2]--;
                        } else {
                            GameState.templates[35].drawFrame(GameState.graphics, 2, 0, attackPositions[i * 3] - (GameState.cameraX << 8) >> 8,
                                    attackPositions[i * 3 + 1] - (GameState.cameraY << 8) >> 8, 0, 0, 0);
                        }
                    }
                }
            }
        }
        // While warningFrames is positive, the text is drawn centred at y 50 whenever the frame
        // count leaves remainder 1 when divided by 3.
        if (GameState.warningFrames > 0) {
            GameState.fonts[0].setTextStyle(2);
            if (GameState.warningFrames % 3 == 1) {
                GameState.fonts[0].drawText(GameState.graphics, GameState.getText(250).toUpperCase(), GameState.screenWidth() >> 1, 50, 3);
            }
        }
    }

    /**
     * Steps the animation by dt time units. Frames advance one per full frame delay, forward or,
     * with stateFlags 0x2000, backward; a delay of 100 and a timer reaching 250 pass two frames
     * and carry 50 over. Each frame step refreshes bounds and, for actors with 0x02000000, moves
     * them through TrackGeometry.moveWithCollisions.
     */
    final void advanceAnim(int dt) {
        this.animEnded = false;
        if (this.sprite == null) {
            return;
        }
        // A negative animTimer, stateFlags bit 0x20000000 or a missing sequence freezes the
        // animation, leaving animEnded false.
        if (this.animTimer < 0) {
            return;
        }
        if ((this.stateFlags & 0x20000000) != 0) {
            return;
        }
        if (this.getSeq() < 0) {
            return;
        }
        this.animTimer += dt;
        int fd;
        // When the timer has not reached a frame boundary this tick, the actor still gets one
        // collision move, so movement does not wait for frame changes.
        if ((fd = this.getFrameDelay()) > this.animTimer && (this.stateFlags & 0x02000000) != 0) {
            TrackGeometry.moveWithCollisions(this);
        }
        while (this.animTimer >= fd) {
            this.animTimer -= fd;
            int frame = this.getFrameIndex();
            if ((this.stateFlags & 0x00002000) == 0) {
                frame++;
            } else {
                frame--;
            }
            if (frame < this.getFrameCount() && frame >= 0) {
                this.setFrameIndex(frame);
                this.updateBox();
                if ((this.stateFlags & 0x02000000) != 0) {
                    TrackGeometry.moveWithCollisions(this);
                }
                continue;
            }
            // Running past the end sets animEnded. With the hold bit 0x1000 the sequence stays on
            // its last frame (frame 0 when reversed). Otherwise it wraps to the start (or to the
            // last frame), and the frame offset is cleared before the box is rebuilt.
            this.animEnded = true;
            if ((this.stateFlags & 0x00001000) != 0) {
                if ((this.stateFlags & 0x00002000) == 0) {
                    this.setFrameIndex(frame - 1);
                } else {
                    this.setFrameIndex(0);
                }
            } else {
                if ((this.stateFlags & 0x00002000) == 0) {
                    this.setFrameIndex(0);
                } else {
                    this.setFrameIndex(this.getFrameCount() - 1);
                }
                this.frameOffsetX = 0;
                this.frameOffsetY = 0;
                this.updateBox();
            }
            if ((this.stateFlags & 0x02000000) != 0) {
                TrackGeometry.moveWithCollisions(this);
            }
        }
        // A player in state 3 carried by an actor with flags 0x4000 is kept one pixel (256) above
        // the top of the actor's box after the actor moved.
        if ((this.flags & 0x4000) != 0 && player.carrier == this && player.state == 3) {
            player.posY = this.posY + this.bounds[1] - 256;
        }
    }

    final boolean isAnimEnded() {
        return this.animEnded;
    }

    /**
     * Switches to sequence seq and applies the flag bits. 1 restarts even the same sequence; 2, 4
     * and 8 keep xSpeed, ySpeed and trackSpeed. 0x20 keeps the box bottom in place, 0x40 plays
     * backward from the last frame, and 0x80 holds the last frame when done. Without a change and
     * without bit 1, only the box and carry adjustments below run.
     */
    final void setAnimation(int seq, int flags) {
        switch (this.type) {
            case 196608:
                // For type 196608 on a track, unless flag 0x100 is passed, seq is replaced by
                // player.getAnimationFor(seq) and stateFlags by scratch[0]. A request for sequence
                // 172, 0, 10 or 11 returns without any change while the current sequence differs
                // from its base animation.
                if ((flags & 0x100) == 0 && player.isOnTrack()) {
                    if (seq != 172 && seq != 0 && seq != 10 && seq != 11 || Player.baseAnimation(this.getSeq()) == this.getSeq()) {
                        seq = player.getAnimationFor(seq);
                        this.stateFlags = scratch[0];
                        break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        if (seq != super.getSeq() || (flags & 1) != 0) {
            this.animEnded = false;
            // Bit 0x20 adds the old box's bounds[3] here and subtracts the new one after
            // updateBox, so the bottom stays at the same world y. An old bottom of 32 px and a new
            // one of 24 px move posY by 8192 - 6144 = 2048, which is 8 px down.
            if ((flags & 0x20) != 0) {
                this.posY += this.bounds[3];
            }
            // After super.setAnimation changes the sequence, the frame index, timer and frame
            // offset are reset here so the new sequence starts from its first frame.
            super.setAnimation(seq, -1);
            this.setFrameIndex(0);
            this.animTimer = 0;
            this.frameOffsetX = 0;
            this.frameOffsetY = 0;
            if ((flags & 2) == 0) {
                this.xSpeed = 0;
            }
            if ((flags & 4) == 0) {
                this.ySpeed = 0;
            }
            if ((flags & 8) == 0) {
                this.trackSpeed = 0;
            }
            // The hold and reverse bits are cleared first, so a new sequence never inherits them
            // from the previous one.
            this.stateFlags &= ~0x00001000;
            if ((flags & 0x80) != 0) {
                this.stateFlags |= 0x00001000;
            }
            this.stateFlags &= ~0x00002000;
            if ((flags & 0x40) != 0) {
                this.stateFlags |= 0x00002000;
                this.setFrameIndex(this.sprite.getAnimLength(this.getSeq()) - 1);
            }
        }
        this.updateBox();
        if ((flags & 0x20) != 0) {
            this.posY -= this.bounds[3];
        }
        // The same carry adjustment as in advanceAnim, since the box may have changed.
        if ((this.flags & 0x4000) != 0 && player.carrier == this && player.state == 3) {
            player.posY = this.posY + this.bounds[1] - 256;
        }
    }

    /**
     * Runs before each type's behaviour in update, and a true result ends the tick. It first
     * releases finished actors flagged 0x40000000. It then checks hook, type-49 and type-50
     * overlaps against every listed actor. Finally it resolves contact, carrying and pushing
     * against the player for actors with any of the 0x1ef bits.
     */
    public final boolean resolveCollisions() {
        if ((this.flags & 0x40000000) != 0) {
            if (this.animEnded) {
                ActionUtil.releaseActor(this);
                return true;
            }
        }
        if ((this.flags & 0x40000) != 0 || (this.flags & 0x100000) != 0 || (this.flags & 0x200000) != 0) {
            boolean hit = false;
            for (int i = 0; i < GameState.spriteCount; i++) {
                GameActor other = GameState.spriteList[i];
                // Hook check: type-65547 actors in state 0 or 3 are ignored. An overlap lets the
                // hook react through updateHook, and this actor is hit with kind 1.
                if ((this.flags & 0x40000) != 0 && other.type == 65547) {
                    if (other.state == 0 || other.state == 3) {
                        continue;
                    }
                    if (TrackGeometry.boxesOverlap(this, other, false)) {
                        SpriteLogic.updateHook(other, this);
                        SpriteLogic.onHit(this, other, 1);
                        hit = true;
                        break;
                    }
                }
                // Type-49 check: an overlap hits this actor with kind 3 unless it is the player.
                // Otherwise a type-49 actor touching the player hurts the player, also with kind
                // 3.
                if ((this.flags & 0x100000) != 0 && other.type == 49) {
                    if (TrackGeometry.boxesOverlap(this, other, false) && this != player) {
                        SpriteLogic.onHit(this, other, 3);
                        hit = true;
                        break;
                    }
                    if (SpriteLogic.entitiesCollide(other, player)) {
                        player.onEnemyContact(other, 3);
                        hit = true;
                        break;
                    }
                }
                // Type-50 check: an overlap hits this actor with kind 4.
                if ((this.flags & 0x200000) != 0 && other.type == 50 && TrackGeometry.boxesOverlap(this, other, false)) {
                    SpriteLogic.onHit(this, other, 4);
                    hit = true;
                    break;
                }
            }
            if (hit) {
                return true;
            }
        }
        if ((this.flags & 0x1ef) != 0) {
            int collideFlags = this.flags;
            Player target = player;
            boolean result;
            // Contact is skipped when the player is hidden (0x800000), when this actor is the
            // player, and for a type-45 actor whose box top is at or above its origin. Empty boxes
            // and a player in state 20 are skipped too.
            if ((target.stateFlags & 0x800000) == 0 && this != target && (this.bounds[1] > 0 || this.type != 45)) {
                if (this.bounds[2] <= this.bounds[0] || this.bounds[3] <= this.bounds[1]) {
                    result = false;
                } else if (target.bounds[2] <= target.bounds[0] || target.bounds[3] <= target.bounds[1]) {
                    result = false;
                } else if (target != player || target.state != 20) {
                    // probeActor takes the player's transform, and findContactSides then reports
                    // whether this actor and the player meet under the behaviour flags.
                    TrackGeometry.copyXform(probeActor, target);
                    int overlap = TrackGeometry.findContactSides(this, target, collideFlags);
                    // A player in state 3 already carried by this actor counts as contact even
                    // without overlap. Flag 0x80000 makes any contact hurt the player, and some
                    // types then become the player's carrier.
                    if (player.state == 3 && player.carrier == this || overlap != 0) {
                        if ((this.flags & 0x80000) != 0) {
                            player.onEnemyContact(this, 0);
                        }

                        switch (this.type) {
                            case 44:
                                if (player.carrier != this) {
                                    this.updateBox();
                                    player.updateBox();
                                    // A type-44 actor not yet carrying the player takes it only
                                    // when the player's x is within half its width of its centre.
                                    // Except for kinds 15 and 27, it also advances to its next
                                    // sequence.
                                    int halfW = this.bounds[2] - this.bounds[0] >> 1;
                                    if (player.posX > this.posX - halfW && player.posX < this.posX + halfW) {
                                        if (this.params[0] != 15 && this.params[0] != 27) {
                                            this.setAnimation(this.params[0] + 1, 0);
                                        }

                                        player.carrier = this;
                                        player.onSpecialAction(this, 1, 0);
                                    }
                                }
                                break;
                            // A type-45 actor always carries the player and centres the player on
                            // itself.
                            case 45:
                                player.carrier = this;
                                player.posX = this.posX;
                                player.onSpecialAction(this, 1, 0);
                                break;
                            case 47:
                                if (player.carrier != this) {
                                    player.carrier = this;
                                    player.onSpecialAction(this, 1, 0);
                                }
                                break;
                            case 55:
                                if (player.carrier != this) {
                                    player.carrier = this;
                                    player.onSpecialAction(this, 1, 0);
                                }
                                break;
                            case 65537:
                                if (this.params[10] == 1 && player.carrier != this) {
                                    player.carrier = this;
                                    player.onSpecialAction(this, 1, 0);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // The side bits tested next come from bits 5 to 13 of flags; with flags 0x1ef
                    // alone that is (0x1ef >> 5) & 0x1ff = 15.
                    int sideMask = (collideFlags >> 5) & 0x1ff;
                    // If the probe moves against the player on either axis, it takes the player's
                    // speed on that axis.
                    if (probeActor.xSpeed * target.xSpeed < 0) {
                        probeActor.xSpeed = target.xSpeed;
                    }
                    if (probeActor.ySpeed * target.ySpeed < 0) {
                        probeActor.ySpeed = target.ySpeed;
                    }

                    int sides;
                    if ((sides = TrackGeometry.findContactSides(this, probeActor, sideMask)) != 0) {
                        // A type-65538 actor in state 1 is hit by the player when the player shows
                        // sequence 4, 6 or 181, and that ends the tick.
                        if (this.type == 65538 && this.state == 1 && (player.getSeq() == 4
                                || player.getSeq() == 6 || player.getSeq() == 181)) {
                            SpriteLogic.onHit(this, player, 0);
                            result = true;
                        } else {
                            boolean facingRight = (this.stateFlags & 1) == 0;
                            // Side bits 4 and 8, unless this actor carries the player: the
                            // player's speed is stopped, or with flags 0x8000 capped at 7 px per
                            // tick (1792). The player is then pushed 2 px (512) clear of the box,
                            // on the side given by the bit and this actor's facing.
                            if ((sides & 12) != 0 && target.carrier != this) {
                                if ((this.flags & 0x8000) == 0) {
                                    TrackGeometry.setSignedSpeed(player, 0, true);
                                } else if (Math.abs(TrackGeometry.getSignedSpeed(player)) > 1792) {
                                    TrackGeometry.setSignedSpeed(player, 1792, true);
                                }

                                // The same no-limit value accelerate uses, standing here for no
                                // push chosen.
                                int pushX = 2139062143;
                                if ((sides & 4) != 0) {
                                    if (facingRight) {
                                        pushX = this.posX + this.bounds[2] - player.bounds[0] + 512;
                                    } else {
                                        pushX = this.posX + this.bounds[0] - player.bounds[2] - 512;
                                    }
                                }

                                if ((sides & 8) != 0) {
                                    if (!facingRight) {
                                        pushX = this.posX + this.bounds[2] - player.bounds[0] + 512;
                                    } else {
                                        pushX = this.posX + this.bounds[0] - player.bounds[2] - 512;
                                    }
                                }

                                // The push moves the probe with terrain mask 33 and no track, so
                                // terrain can stop it; only the probe's final x is copied to the
                                // player.
                                if (pushX != 2139062143) {
                                    TrackGeometry.copyXform(probeActor, player);
                                    probeActor.terrainFlags = 33;
                                    probeActor.xSpeed = pushX - probeActor.posX;
                                    probeActor.ySpeed = 0;
                                    probeActor.trackIndex = -1;
                                    TrackGeometry.moveWithCollisions(probeActor);
                                    player.posX = probeActor.posX;
                                }
                            }

                            // Side bit 1 lands the player on this actor when the player's bottom
                            // is at or above the actor's top, or within the two vertical speeds
                            // combined. Side bit 2 puts the player's box top against the actor's
                            // box bottom. flags 0x10000 keeps the player's ySpeed in both cases.
                            if (target == player && (sides & 3) != 0) {
                                int depthY = player.posY + player.bounds[3] - (this.posY + this.bounds[1]);
                                if ((sides & 1) != 0 && player.carrier != this && (depthY <= 0 || depthY < this.ySpeed + player.ySpeed)) {
                                    player.onSpecialAction(this, 1, 0);
                                    if ((this.flags & 0x10000) == 0) {
                                        player.ySpeed = 0;
                                    }
                                }

                                if ((sides & 2) != 0) {
                                    player.posY = this.posY + this.bounds[3] - player.bounds[1];
                                    if ((this.flags & 0x10000) == 0) {
                                        player.ySpeed = 0;
                                    }
                                }
                            }
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only actors with flags 0x40000 can be out of range. They must be within 48 px (12288)
     * vertically and by approximate distance, and for the second hero also on the side the player
     * faces.
     */
    public final boolean isInRange() {
        boolean facingRight = (player.stateFlags & 1) == 0;
        if ((this.flags & 0x40000) != 0) {
            if (GameState.abs(this.posY - player.posY) > 12288) {
                return false;
            }
            if (!Player.isFirstHero) {
                if (facingRight) {
                    if (this.posX < player.posX) {
                        return false;
                    }
                } else if (this.posX > player.posX) {
                    return false;
                }
            }
            if (SpriteLogic.approxDistance(player.posX - this.posX, player.posY - this.posY) > 12288) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads column 6 of the given track row, which must already exist in trackRows.
     */
    public static int getWallFacing(int track) {
        return trackRows[track][6];
    }

    /**
     * State machine for type 58. params[0] is the sequence to show, and params[1] is either -1 for
     * a standalone rock or the index of an attack triple in attackPositions. Contact with the
     * player is checked first on every tick.
     */
    private void updateFallingRock() {
        if (SpriteLogic.entitiesCollide(this, player)) {
            player.onEnemyContact(this, 0);
        }

        switch (this.state) {
            // State 1: an indexed rock waits in state 2 for the giant to reach state 4, while a
            // standalone one starts falling at once.
            case 1:
                if (this.params[1] != -1) {
                    this.state = 2;
                    return;
                }
                this.state = 4;
                return;
            case 2:
                if (giant.state == 4) {
                    this.state = 4;
                    return;
                }
                break;
            // State 4 shows the rock and drops it at 3481 per tick, a little under 13.6 px.
            case 4:
                this.setAnimation(this.params[0], 0);
                this.stateFlags &= ~0x00800000;
                this.xSpeed = 0;
                this.ySpeed = 3481;
                this.state = 8;
                return;
            case 8:
                this.posY += this.ySpeed;
                this.posX += this.xSpeed;
                // An indexed rock stops exactly at its triple's y, and a standalone one where
                // applyTerrainCollision reports ground. Both spawn a landing effect.
                if (this.params[1] != -1) {
                    if (this.posY >= attackPositions[3 * this.params[1] + 1]) {
                        this.state = 16;
                        this.setAnimation(24, 128);
                        this.posY = attackPositions[3 * this.params[1] + 1];
                        SpriteLogic.spawnEffect(49, 21, 0, this.posX >> 8, this.posY >> 8, 30, 0);
                        return;
                    }
                    break;
                }

                TrackGeometry.updateTileContacts(this);
                if (TrackGeometry.applyTerrainCollision(this)) {
                    this.state = 16;
                    this.setAnimation(24, 128);
                    this.xSpeed = 0;
                    this.ySpeed = 0;
                    SpriteLogic.spawnEffect(49, 21, 0, this.posX >> 8, this.posY >> 8, 30, 0);
                    return;
                }
                break;
            // State 16 waits for the landing sequence 24 to end.
            case 16:
                if (this.getSeq() == 24) {
                    if (this.animEnded) {
                        this.state = 32;
                        if (this.params[1] == -1) {
                            return;
                        }
                    }
                }
                break;
            case 32: {
                // A standalone rock is released. An indexed one is hidden and parked at 0, 0 in
                // state 64. Once all three indexed rocks are in state 64, the giant goes to state
                // 5 and all three are released, which needs giantAttacks to hold three actors.
                if (this.params[1] == -1) {
                    ActionUtil.releaseActor(this);
                    return;
                }
                this.state = 64;
                this.stateFlags |= 0x00800000;
                this.posX = 0;
                this.posY = 0;
                boolean allLanded = true;
                for (int i = 0; i < 3; i++) {
                    if (giantAttacks[i].state != 64) {
                        allLanded = false;
                        break;
                    }
                }
                if (allLanded) {
                    giant.state = 5;
                    for (int i = 0; i < 3; i++) {
                        ActionUtil.releaseActor(giantAttacks[i]);
                    }
                    giantAttacks = null;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Spawns three type-58 rocks at pixel y -10, at the x of each attack triple, with spawn data
     * (18, index). Each therefore shows sequence 18 and lands at its own triple's y. They move
     * with collisions and carry stateFlags 0x40000000.
     */
    public static void spawnFallingRocks() {
        giantAttacks = new GameActor[3];
        for (int i = 0; i < 3; i++) {
            short[] spawnData;
            (spawnData = new short[2])[0] = 18;
            spawnData[1] = (short) i;
            GameActor actor;
            (actor = SpriteLogic.spawnEntity(58, 30, attackPositions[i * 3] >> 8, -10, spawnData)).terrainFlags = 4;
            actor.setMoving();
            actor.stateFlags |= 0x40000000;
            giantAttacks[i] = actor;
        }
    }

    /**
     * Spawns two type-59 actors at the giant's x and pixel y 225, with sequences 13 and 14 and
     * indices 0 and 1, so in update one travels right and the other left. They start hidden
     * (0x800000) until their state 4.
     */
    public static void spawnShockwaves() {
        giantAttacks = new GameActor[2];
        for (int i = 0; i < 2; i++) {
            short[] spawnData;
            (spawnData = new short[2])[0] = (short) (i + 13);
            spawnData[1] = (short) i;
            GameActor actor;
            (actor = SpriteLogic.spawnEntity(59, 30, giant.posX >> 8, 225, spawnData)).setMoving();
            actor.stateFlags |= 0x00800000;
            actor.stateFlags |= 0x40000000;
            giantAttacks[i] = actor;
        }
    }

    // Moves miniBoss off screen upward, then drops it at (targetX, targetY); true once it arrived.
    private boolean flyMiniBossTo(int targetX, int targetY) {
        // While miniBoss is still on screen and this actor's x differs from targetX, it rises 20
        // px (5120) per call. Once above the screen top, it jumps to targetX and descends 20 px
        // per call, clamped at targetY: at 90 px with targetY 100 px it would reach 110 and is set
        // to 100.
        if ((miniBoss.posY >> 8) - (GameState.cameraY - GameState.screenOffsetY) <= 0 || this.posX == targetX) {
            miniBoss.posX = targetX;
            miniBoss.posY += 5120;
            if (miniBoss.posY > targetY) {
                miniBoss.posY = targetY;
            }
        } else {
            miniBoss.posY -= 5120;
        }

        return miniBoss.posX == targetX && miniBoss.posY == targetY;
    }

    /**
     * State machine for the actor registered as miniBoss. params[11] counts ticks and is cleared
     * on each transition, so waiting for more than 20 means 21 ticks in the new step. params[9]
     * records the step it came from and params[10] the side, 0 or 1. After each trip it sits at
     * params[0..1] on side 0 or params[4..5] on side 1, facing mirrored on side 1.
     */
    private void updateMiniBoss() {
        miniBoss.params[11]++;
        switch (miniBoss.state) {
            // State 1 idles on sequence 0 until params[12] is 1.
            case 1:
                this.setAnimation(0, 0);
                if (miniBoss.params[12] == 1) {
                    miniBoss.params[9] = 1;
                    miniBoss.state = 2;
                    this.setAnimation(8, 0);
                    return;
                }
                break;
            // State 2 waits until the sequence has ended and 21 ticks have passed, then plays
            // sequence 4.
            case 2:
                if (this.animEnded && miniBoss.params[11] > 20) {
                    miniBoss.params[11] = 0;
                    miniBoss.state = 4;
                    miniBoss.params[9] = 2;
                    this.setAnimation(4, 0);
                    return;
                }
                break;
            // State 4: the end of sequence 4 places both walkers at the current side's point and
            // plays sequence 8; the end of that sends miniBoss flying to params[2..3].
            case 4:
                if (this.animEnded) {
                    if (this.getSeq() == 4) {
                        placeWalkers(miniBoss.params[10]);
                        this.setAnimation(8, 0);
                        MenuScreens.playSound(0, 11, false);
                        return;
                    }
                    miniBoss.params[11] = 0;
                    miniBoss.state = 8;
                    miniBoss.params[9] = 4;
                    this.setAnimation(1, 0);
                    return;
                }
                break;
            // State 8 is flight. Coming from state 4 it goes to params[2..3] and then to state 16.
            // Coming from state 32 it goes to the other side's point, swaps params[10], turns and
            // returns to state 2.
            case 8:
                if (miniBoss.params[9] == 4) {
                    if (this.flyMiniBossTo(miniBoss.params[2], miniBoss.params[3])) {
                        miniBoss.params[11] = 0;
                        miniBoss.state = 16;
                        this.setAnimation(9, 0);
                        miniBoss.params[9] = 8;
                        return;
                    }
                    break;
                }
                if (miniBoss.params[9] == 32 && this.flyMiniBossTo(miniBoss.params[10] == 0 ? miniBoss.params[4] : miniBoss.params[0],
                        miniBoss.params[10] == 0 ? miniBoss.params[5] : miniBoss.params[1])) {
                    miniBoss.params[11] = 0;
                    miniBoss.params[10] = 1 - miniBoss.params[10];
                    if (miniBoss.params[10] == 0) {
                        this.setFlipped(false);
                    } else {
                        this.setFlipped(true);
                    }
                    miniBoss.state = 2;
                    this.setAnimation(8, 0);
                    miniBoss.params[9] = 8;
                    return;
                }
                break;
            case 16:
                // A player showing sequence 182 sends miniBoss to state 64. Since params[11] has
                // just been cleared, the check below cannot also move it to state 32 this tick.
                if (player.getSeq() == 182 && miniBoss.params[9] != 64 && miniBoss.params[9] != 128) {
                    miniBoss.params[11] = 0;
                    miniBoss.state = 64;
                    miniBoss.params[9] = 16;
                    this.setAnimation(9, 0);
                }

                // Otherwise, once sequence 9 has ended and 21 ticks have passed, sequence 5 plays
                // in state 32.
                if (this.animEnded && miniBoss.params[11] > 20) {
                    miniBoss.params[11] = 0;
                    miniBoss.state = 32;
                    this.setAnimation(5, 0);
                    miniBoss.params[9] = 16;
                    return;
                }
                break;
            // State 32: the end of sequence 5 places the walkers at params[2..3], walking in
            // opposite directions. The end of the following sequence 9 starts the flight to the
            // other side.
            case 32:
                if (this.animEnded) {
                    if (this.getSeq() == 5) {
                        placeWalkers(2);
                        MenuScreens.playSound(0, 11, false);
                        this.setAnimation(9, 0);
                        return;
                    }
                    miniBoss.params[11] = 0;
                    miniBoss.state = 8;
                    miniBoss.params[9] = 32;
                    this.setAnimation(1, 0);
                    return;
                }
                break;
            // State 64 flies to params[6..7] and then plays sequence 6. During sequence 6, a
            // player showing sequence 227 and touching miniBoss hits it and restarts the 21-tick
            // wait. After the wait miniBoss swaps side and flies to that side's point, ending in
            // state 1.
            case 64:
                if (this.getSeq() == 9 && this.flyMiniBossTo(miniBoss.params[6], miniBoss.params[7])) {
                    miniBoss.params[11] = 0;
                    this.setAnimation(6, 0);
                    return;
                }
                if (this.getSeq() == 6) {
                    if (this.animEnded && miniBoss.params[11] > 20) {
                        miniBoss.params[11] = 0;
                        this.setAnimation(1, 0);
                        miniBoss.params[10] = 1 - miniBoss.params[10];
                        if (miniBoss.params[10] == 0) {
                            this.setFlipped(false);
                            return;
                        }
                        this.setFlipped(true);
                        return;
                    }
                    this.updateBox();
                    player.updateBox();
                    if (this.bounds != null && player.bounds != null && player.getSeq() == 227 && SpriteLogic.entitiesCollide(this, player)) {
                        SpriteLogic.onHit(this, player, 0);
                        miniBoss.params[11] = 0;
                        return;
                    }
                    break;
                }
                if (this.getSeq() == 1 && this.flyMiniBossTo(miniBoss.params[10] == 0 ? miniBoss.params[0] : miniBoss.params[4],
                        miniBoss.params[10] == 0 ? miniBoss.params[1] : miniBoss.params[5])) {
                    miniBoss.params[11] = 0;
                    miniBoss.state = 1;
                    miniBoss.params[9] = 64;
                    return;
                }
                break;
            // State 128 follows the same return path as state 64, after sequence 7.
            case 128:
                if (this.getSeq() == 7) {
                    if (this.animEnded && miniBoss.params[11] > 20) {
                        miniBoss.params[11] = 0;
                        this.setAnimation(1, 0);
                        miniBoss.params[10] = 1 - miniBoss.params[10];
                        if (miniBoss.params[10] == 0) {
                            this.setFlipped(false);
                            return;
                        }
                        this.setFlipped(true);
                        return;
                    }
                }
                if (this.getSeq() == 1 && this.flyMiniBossTo(miniBoss.params[10] == 0 ? miniBoss.params[0] : miniBoss.params[4],
                        miniBoss.params[10] == 0 ? miniBoss.params[1] : miniBoss.params[5])) {
                    miniBoss.params[11] = 0;
                    miniBoss.state = 1;
                    miniBoss.params[9] = 128;
                    return;
                }
                break;
            // State 256 plays sequence 11 once the current sequence ends, with sound 7 only on the
            // first switch, and sets health to -1.
            case 256:
                if (this.animEnded) {
                    if (this.getSeq() != 11) {
                        MenuScreens.playSound(0, 7, false);
                    }
                    miniBoss.params[11] = 0;
                    this.setAnimation(11, 0);
                    this.health = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves both walkers to one of miniBoss's points: 0 is params[0..1], 1 is params[4..5] and 2
     * is params[2..3]. Each walker then starts sequence pointIndex, which updateWalker reads as
     * its direction. Both slots of miniBossWalkers must be filled.
     */
    private static void placeWalkers(int pointIndex) {
        for (int i = 0; i < 2; i++) {
            switch (pointIndex) {
                case 0:
                    miniBossWalkers[i].posX = miniBoss.params[0];
                    miniBossWalkers[i].posY = miniBoss.params[1];
                    break;
                case 1:
                    miniBossWalkers[i].posX = miniBoss.params[4];
                    miniBossWalkers[i].posY = miniBoss.params[5];
                    break;
                case 2:
                    miniBossWalkers[i].posX = miniBoss.params[2];
                    miniBossWalkers[i].posY = miniBoss.params[3];
                    break;
                default:
                    break;
            }
            miniBossWalkers[i].setAnimation(pointIndex, 0);
        }
        // At point 2 the two walkers split: slot 0 takes sequence 0 and slot 1 takes sequence 1.
        if (pointIndex == 2) {
            miniBossWalkers[0].setAnimation(0, 0);
            miniBossWalkers[1].setAnimation(1, 0);
        }
    }

    /**
     * Moves a walker each tick according to its sequence and its drift in params[0], hurting the
     * player on contact. Below the screen's bottom limit it switches to sequence 3 and stops.
     */
    private void updateWalker() {
        if (miniBoss == null) {
            return;
        }

        if ((this.posY >> 8) - (GameState.cameraY - GameState.screenOffsetY) > GameState.getBottomLimit()) {
            this.setAnimation(3, 0);
            return;
        }

        this.updateBox();
        player.updateBox();
        if (this.bounds != null && player.bounds != null && SpriteLogic.entitiesCollide(this, player)) {
            player.onEnemyContact(this, 3);
        }

        int currentSeq = this.getSeq();
        int drift = this.params[0];

        // The step runs twice per tick, and every step moves 2 px down. Sequence 0 moves 10 px
        // right for drift 0 and 2 px right for drift 1, and sequence 1 does the same leftward;
        // larger drifts add nothing. Other sequences move 10 px right for drift 0, nothing for
        // drift 1 and 2 px right otherwise. So sequence 0 with drift 0 moves 20 px right and 4 px
        // down per tick.
        for (int i = 0; i < 2; i++) {
            if (currentSeq == 0) {
                if (drift == 0) {
                    this.posX += 2560;
                    this.posY += 512;
                } else if (drift != 1) {
                    this.posY += 512;
                } else {
                    this.posX += 512;
                    this.posY += 512;
                }
            } else if (currentSeq == 1) {
                if (drift == 0) {
                    this.posX -= 2560;
                    this.posY += 512;
                } else if (drift == 1) {
                    this.posX -= 512;
                    this.posY += 512;
                } else {
                    this.posY += 512;
                }
            } else {
                if (drift == 0) {
                    this.posX += 2560;
                    this.posY += 512;
                } else if (drift == 1) {
                    this.posY += 512;
                } else {
                    this.posX += 512;
                    this.posY += 512;
                }
            }
        }
    }

    // Camera zone: while the player is inside, params[2] bits lock the scroll edges to this zone.
    private void updateCameraZone() {
        // State 0: when the player's position enters the zone, the zone becomes
        // GameState.cameraZone, resetting the limits first if another zone was active. Bit 1 fixes
        // the left scroll limit at the zone's left edge. Bit 4 sets the right limit so the view's
        // right edge meets the zone's: a zone at 1000 px, 480 px wide, with a 240 px view gives
        // scrollMaxX 1240. Bits 2 and 8 do the same vertically.
        if (this.state == 0) {
            if (containsPoint(player.posX, player.posY, this.bounds)) {
                this.state = 1;
                if (GameState.cameraZone != this) {
                    ActionUtil.resetScrollLimits();
                }
                GameState.cameraZone = this;
                int mode;
                if (((mode = this.params[2]) & 1) != 0) {
                    GameState.scrollMinX = this.posX >> 8;
                }
                if ((mode & 4) != 0) {
                    GameState.scrollMaxX = (this.posX >> 8) + this.params[0] - GameState.viewWidth;
                }
                if ((mode & 2) != 0) {
                    GameState.scrollMinY = this.posY >> 8;
                }
                if ((mode & 8) != 0) {
                    GameState.scrollMaxY = (this.posY >> 8) + this.params[1] - GameState.viewHeight;
                }
                return;
            }
        } else if (this.state == 1) {
            int mode;
            // State 1: the zone lets go when the player passes its right edge with bit 1 set, or
            // its left edge with bit 4 set, or when cheat 0 is on.
            if (((mode = this.params[2]) & 1) != 0 && player.posX > this.bounds[2]
                    || (mode & 4) != 0 && player.posX < this.bounds[0]
                    || ActionUtil.isCheatEnabled(0)) {
                SpriteLogic.releaseScrollLimits(this);
                this.state = 0;
            }
        }
    }

    static {
        // Sets up the shared scratch arrays, an empty 100-row track table, the launcher flags and
        // the beam patterns. State 37 of type 65539 steps through those patterns in order, one per
        // 38 ticks.
        scratch = new int[32];
        trackRows = new int[100][];
        trackSideLock = -1;
        collisionBox = new int[4];
        catapultArmed = false;
        catapultReady = false;
        bossAttackOrder = new int[]{0, 1, 0, 1, 0, 2, 1, 1, 0, 1};
        beamPatterns = new boolean[][]{new boolean[]{true, false, true, false, true}, new boolean[]{false, true, false, true, false}, new boolean[]{true, true, true, false, false}, new boolean[]{false, false, true, true, true}, new boolean[]{true, true, false, true, true}};
        pairTable = new int[2][2];
        savePointRow = -1;
    }
}
