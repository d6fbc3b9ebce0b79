/**
 * Runs the hero actor once per frame. update snapshots motion, then a first switch on state
 * handles control for each mode: free ground, riding a track piece, riding a carrier, hanging from
 * a rope, the hook dash, falling, being hit, the three-stage slam and dying. A second switch
 * applies acceleration, braking and gravity, and the hero is then clamped to the camera or arena.
 * Track riding keeps trackIndex, pieceIndex, trackForward, trackSpeed and slopeAccel in step
 * through TrackGeometry; tryAttachToSegment starts a ride and updateSegmentMotion or the
 * slow-speed fall-off ends it. Static fields hold hero-wide state shared across calls, such as
 * ability bits, the pending action, the piece last jumped from and attack-combo timing.
 */
final class Player extends GameActor {

    /**
     * Set by initialize: true for hero 0, false for any other heroId. Jump input, wall auto-run,
     * hurt sounds, knockback strength and the pending action chosen while falling all branch on
     * it.
     */
    public static boolean isFirstHero = true;
    /**
     * setState copies the outgoing state and phase here, but only for actors of type 196608. The
     * slam's final stage and the end of an attack restore them; updateAttack may zero them first
     * so the hero returns to state 0.
     */
    private int prevState;
    private int prevPhase;
    /**
     * Cap for xSpeed and trackSpeed. update recomputes it each frame from abilities and terrain
     * after the per-state logic has run; canAdvance also compares against it for animation 69.
     */
    private int speedLimit;
    /**
     * Only bit 0 is used. While it is set, update keeps an extra key bit in GameState.forcedKeys
     * that matches the facing key held; releasing that key clears bit 0.
     */
    private static int buttonFlags;
    /**
     * Bitmask tested by hasAbility. initialize sets 26 (bits 2, 8 and 16) for hero 0 and 33 (bits
     * 1 and 32) for any other hero.
     */
    static int abilities;
    /**
     * Packed as trackIndex << 16 | pieceIndex for the piece the hero last jumped from, or -1 when
     * there is none. tryAttachToSegment will not land back on that exact piece, and setState
     * resets it to -1 when the hero reaches state 0.
     */
    static int jumpedFromPieceKey = -1;
    /**
     * Holds the value last passed to setPendingAction, with pendingParam as its companion. Both
     * are zeroed by clearPendingAction; resetStatics zeroes only this one.
     */
    static int pendingAction;
    static int pendingParam;
    /**
     * throwHook sets this to the sprite it aims at. update clears it at the start of every frame.
     */
    private static GameActor nearbySprite;
    /**
     * Target of the hook dash (state 11) and of the grab in state 5. onSpecialAction kind 4 sets
     * it, and both paths set it back to null once the hero arrives.
     */
    private static GameActor hookTarget;
    /**
     * Captured by processInput when a ground attack starts, so that updateAttack can give the
     * first hero its speed and animation back when the attack ends.
     */
    private int speedBeforeAttack;
    private int animBeforeAttack;
    /**
     * Position at the start of processInput. The wall check at the end of that method restores it.
     */
    private int prevX;
    private int prevY;
    /**
     * Value of xSpeed on the last airborne frame that had ySpeed 0. If the next such frame shows
     * the same nonzero xSpeed, the hero counts as landed even without a ground contact bit.
     */
    private static int lastSpeed;
    /**
     * Set when the slam's final stage lands on a carrier of type 44 whose params[8] is 1.
     */
    public static boolean platformPounded = false;
    /**
     * lastFireFrame and fireRepeated time the attack combo in updateAttack. They are reset
     * whenever an attack starts or finishes.
     */
    private static int lastFireFrame;
    private static boolean fireRepeated;

    /**
     * Returns true if any bit of flag is set. With abilities 26, hasAbility(2) is true and
     * hasAbility(1) is false.
     */
    static boolean hasAbility(int flag) {
        if ((abilities & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the jump-origin key, the pending action value, the nearby sprite and every ability
     * bit. isFirstHero, hookTarget, buttonFlags, pendingParam and the combo timers keep their
     * values.
     */
    static void resetStatics() {
        jumpedFromPieceKey = -1;
        pendingAction = 0;
        nearbySprite = null;
        abilities = 0;
    }

    /**
     * Positions are stored in fixed point with 8 fractional bits (x << 8). Dividing a position by
     * 4096 therefore gives a tile index for tiles 16 whole units wide. Every slot used later in
     * params is initialised here or starts at zero in the fresh array.
     */
    final void initialize(int actorType, int x, int y, boolean flip, int heroId) {
        bounds = new int[4];
        state = 0;
        phase = 0;
        // Clears bit 0x20000000 and bit 0x800000, the bit that makes draw skip the actor, and sets
        // bit 0x2000000.
        stateFlags &= -536870913;
        stateFlags &= -8388609;
        stateFlags |= 33554432;
        // Bit 0 of stateFlags is the facing bit. Code throughout treats 0 as facing right and 1 as
        // flipped.
        if (flip) {
            stateFlags |= 1;
        } else {
            stateFlags &= -2;
        }

        // Sets the top two bits (0xC0000000). The flags line that follows ORs in 0x100800.
        stateFlags |= -1073741824;
        flags |= 1050624;
        terrainFlags |= 4;
        terrainFlags &= -9;
        posX = x << 8;
        posY = y << 8;
        drawOrder = 20;
        type = actorType;
        // Slot uses in this class: 0/1 and 11/12 are per-frame snapshots of speed and position; 4
        // and 5 are the jump animation and the held key mask; 8 and 9 serve animation 7; 10 locks
        // controls; 15 is a pool spent by strikes and boosts; 17 counts post-hit frames; 18 is the
        // death flag; 25 counts alternate-palette frames; 26 buffers strikes; 30 counts
        // auto-forward frames; 31 counts remaining hits.
        params = new int[32];
        params[14] = 1;
        params[13] = 0;
        if (heroId == 0) {
            // Sets the starting params[15] pool: 30 for hero 0 and 60 otherwise. Hook strikes take
            // 5 from it and each boost takes 1.
            params[15] = 30;
            isFirstHero = true;
        } else {
            params[15] = 60;
            isFirstHero = false;
        }

        params[16] = 0;
        params[21] = 7680;
        params[22] = 5000;
        // Remaining hits. onEnemyContact decrements this and marks the hero dead once it reaches
        // zero, so three hits kill from a fresh start.
        params[31] = 3;
        // probeActor is shared and static, so only the first hero to initialise creates it.
        if (GameActor.probeActor == null) {
            GameActor.probeActor = new GameActor();
        }

        MenuScreens.registerSprite(this);
        setMoving();
        if (heroId == 0) {
            abilities = 26;
        } else {
            abilities = 33;
        }

        // Row 2 is read as the ground-contact row. Byte 0 carries bit 16 (treated as landed), bit
        // 32 (tested by handleHazard) and, in its low nibble, a count. Bytes from index 1 onward
        // are sampled by checkGround's edge test.
        tileContacts = new byte[3][8];
    }

    /**
     * States 1 and 2 are the two track-riding states. The attach code picks 2 when the segment's
     * low flag nibble is 1 and the piece lacks flag 4096.
     */
    public final boolean isOnTrack() {
        return state != 1 && state != 2 ? false : true;
    }

    /**
     * Checks that trackIndex is non-negative before reading piece flags, so this never queries
     * segment -1. The result is true only while riding a piece with flag 512.
     */
    private boolean onSpringTile() {
        if (trackIndex < 0) {
            return false;
        } else if (isOnTrack() && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads flag 256 of the current piece directly, with no trackIndex check. It is meant for
     * calls made while attached to a piece.
     */
    final boolean isOnSteepPiece() {
        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 256) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks one piece ahead in the travel direction; trackRows[trackIndex][1] is the segment's
     * piece count. Stepping past either end returns false, as does a next piece without flag 256.
     */
    final boolean isNextPieceSteep() {
        int nextPiece = pieceIndex;
        if (trackForward) {
            ++nextPiece;
        } else {
            --nextPiece;
        }

        if (nextPiece >= 0 && nextPiece < GameActor.trackRows[trackIndex][1]) {
            if ((TrackGeometry.getPieceFlags(trackIndex, nextPiece) & 256) != 0) {
                return true;
            }
            return false;
        }

        return false;
    }

    /**
     * True while riding any piece of a segment that has flag 2048.
     */
    private boolean isOnRail() {
        if (isOnTrack() && (TrackGeometry.getSegmentFlags(trackIndex) & 2048) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The key packs the segment into the high 16 bits, so segment 3, piece 5 gives 196613. Only if
     * the move leaves the hero on the same piece does it refresh the slanted animation and put
     * back the stateFlags that getAnimationFor saved in scratch[0].
     */
    public final void moveAlongTrack() {
        int pieceKeyBefore = (trackIndex << 16) + pieceIndex;
        TrackGeometry.moveAlongPath(this, trackSpeed, 0);
        if (pieceKeyBefore == (trackIndex << 16) + pieceIndex) {
            setAnimation(getAnimationFor(getSeq()), 14);
            stateFlags = GameActor.scratch[0];
        }
    }

    /**
     * Frame order: collisions, timers and snapshots; then the optional free-move cheat and the
     * tile nudge; then the control lock, dying and hazards; then per-state control logic, the
     * speed limit, per-state physics, and finally the camera and arena clamps. Each early return
     * skips everything after it.
     */
    final void update() {
        resolveCollisions();
        // These three counters fall by one per frame and stop at zero: post-hit cooldown (17),
        // alternate palette (25) and auto-forward (30).
        if (params[17] > 0) {
            params[17]--;
        }

        if (params[25] > 0) {
            params[25]--;
        }

        if (params[30] > 0) {
            params[30]--;
        }

        // These snapshots are taken before anything moves. The track code reads params[0] as last
        // frame's horizontal motion, and the control lock restores params[11] and params[12].
        params[0] = xSpeed;
        params[1] = ySpeed;
        params[11] = posX;
        params[12] = posY;
        trackX = posX;
        trackY = posY;
        nearbySprite = null;
        // Each held key mask moves the hero 4096, one tile, per frame. Physics is skipped and the
        // state is forced to 0.
        if (ActionUtil.isCheatEnabled(0)) {
            // free movement with the direction keys
            if (GameState.checkKey(4112, true)) {
                posX -= 4096;
            }

            if (GameState.checkKey(8256, true)) {
                posX += 4096;
            }

            if (GameState.checkKey(1028, true)) {
                posY -= 4096;
            }

            if (GameState.checkKey(2304, true)) {
                posY += 4096;
            }

            updateBox();
            state = 0;
            return;
        }

        // Finds the tile under the hero. Adding 512 samples two whole units below the origin; for
        // example, posX 20480 gives column 5.
        int tileX = posX / 4096;
        int tileY = (posY + 512) / 4096;
        boolean here = GameActor.isSolidTile(ActionUtil.tileAt(tileX, tileY));
        boolean left = GameActor.isSolidTile(ActionUtil.tileAt(tileX - 1, tileY));
        boolean right = GameActor.isSolidTile(ActionUtil.tileAt(tileX + 1, tileY));
        boolean upLeft = GameActor.isSolidTile(ActionUtil.tileAt(tileX - 1, tileY - 1));
        boolean upRight = GameActor.isSolidTile(ActionUtil.tileAt(tileX + 1, tileY - 1));
        // Only in state 0, this pushes a hero embedded in or overhanging tiles back to open
        // ground. The second hero standing in a solid tile with open space behind it steps by a
        // bounds edge. Otherwise, when the tile here is open and a side is open too, the hero
        // shifts toward the open upper side. It also drops by bounds[3] when that sideways shift
        // happened.
        if (state == 0) {
            boolean adjusted = false;
            if ((stateFlags & 1) == 0 && !left && here && !isFirstHero) {
                posX += bounds[2];
            } else if ((stateFlags & 1) != 0 && !right && here && !isFirstHero) {
                posX += bounds[0];
            } else if (!here && (!left || !right)) {
                if (upRight && !upLeft) {
                    posX += bounds[0];
                    adjusted = true;
                } else if (!upRight && upLeft) {
                    posX += bounds[2];
                    adjusted = true;
                } else if ((stateFlags & 1) == 0 && !upRight) {
                    posX += bounds[2];
                    adjusted = !right;
                } else if ((stateFlags & 1) != 0 && !upLeft) {
                    posX += bounds[0];
                    adjusted = !left;
                }
            }

            if (adjusted) {
                posY += bounds[3];
            }
        }

        // When the lock is on, this restores the position snapshot taken above, which undoes any
        // nudge, and skips every state handler.
        if (params[10] == 1) {
            posX = params[11];
            posY = params[12];
            return;
        }

        drawOrder = 20;
        // Holds the facing-direction bit in forcedKeys only while the key that matches the facing
        // stays down. Bit 0 of buttonFlags is dropped the first frame it does not.
        if ((buttonFlags & 1) != 0) {
            if (GameState.checkKey(8, true) && (stateFlags & 1) == 0 || GameState.checkKey(2, true) && (stateFlags & 1) != 0) {
                if ((stateFlags & 1) == 0) {
                    GameState.forcedKeys |= 8192;
                } else {
                    GameState.forcedKeys |= 4096;
                }
            } else {
                buttonFlags &= -2;
                GameState.forcedKeys &= -4097;
            }
        }

        // Dying state: the hero loses its hit and palette timers and a stateFlags bit. When the
        // death animation ends, the game-over flag, sound 4 and pending screen 19 are raised.
        // Returning every frame keeps all other logic off.
        if (state == 20) {
            stateFlags &= -33554433;
            params[25] = 0;
            params[31] = 0;
            params[24] = 0;
            if (isAnimEnded()) {
                GameState.gameOverPending = true;
                MenuScreens.stopSound(0);
                MenuScreens.playSound(0, 4, false);
                MenuScreens.setPending(19);
                return;
            }
            return;
        }

        // Runs after the dying check, so a hero already in state 20 is not sent back into
        // startDying by the same contact bit.
        if (handleHazard()) {
            return;
        }

        switch (state) {
            case 0:
                processInput();
                break;
            case 1:
                updateOnTrack();
                break;
            case 2:
                updateOnTrack();
                break;
            case 3:
                // State 3 rides a carrier. Once TrackGeometry.isStillRiding reports the hero has
                // left it, the link is dropped and the hero falls with phase 0.
                if (carrier != null && TrackGeometry.isStillRiding(carrier, this, false)) {
                    processInput();
                    break;
                }

                carrier = null;
                setState(16, 0);
                break;
            case 5:
                switch (getSeq()) {
                    // When animation 176 ends, the hero is launched into a fall with animation
                    // 173. It moves up at 1792 and sideways by the cosine of params[23], at least
                    // 512, signed by facing.
                    case 176:
                        if (isAnimEnded()) {
                            setState(16, 16);
                            setAnimation(173, 0);
                            xSpeed = Math.max(Math.abs(1792 * GameState.cos(params[23]) >> 8), 512);
                            if ((stateFlags & 1) != 0) {
                                xSpeed = -xSpeed;
                            }

                            ySpeed = -1792;
                        }
                        break;
                    case 249:
                        // A target of type 42 becomes a rope to hang from (state 7). Any other
                        // target moves the hero onto it and chains into animation 176, with
                        // params[23] set to half a turn for that launch.
                        if (isAnimEnded()) {
                            if (hookTarget.type == 42) {
                                carrier = hookTarget;
                                carrier.params[7] = 0;
                                carrier.state = 1;
                                SpriteLogic.placeOnRope(carrier, this);
                                carrier.params[9] = (stateFlags & 1) == 0 ? 0 : 1;
                                // params[6] is the rope's swing angle: a full turn minus the angle
                                // from the hero to the rope, negated when facing right. It is then
                                // shifted left 8 places; the release code divides it by 2275.
                                carrier.params[6] = ((stateFlags & 1) == 0 ? -1 : 1)
                                        * (GameState.angleFull - GameState.angleOf(Math.abs(posX - hookTarget.posX), Math.abs(hookTarget.posY - posY)) % GameState.angleFull);
                                carrier.params[6] <<= 8;
                                state = 7;
                                setAnimation(81, 0);
                                SpriteLogic.setRopeSwingFrame(carrier);
                            } else {
                                posX = hookTarget.posX;
                                posY = hookTarget.posY;
                                xSpeed = 896;
                                params[23] = GameState.angleHalf;
                                GameActor.player.setState(5, 0);
                                GameActor.player.setAnimation(176, 128);
                            }

                            hookTarget = null;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7: {
                // Hanging: the hero follows the rope each frame. A fresh press of up, left or
                // right (non-held checkKey) lets go.
                boolean upKey = GameState.checkKey(1028, false);
                boolean leftKey = GameState.checkKey(2, false);
                boolean rightKey = GameState.checkKey(8, false);
                if (carrier != null) {
                    SpriteLogic.placeOnRope(carrier, this);
                }

                if (!upKey && !leftKey && !rightKey) {
                    break;
                }

                // Phase 1537 is bits 1, 512 and 1024. Bit 1 selects the stronger gravity in the
                // physics switch, and bit 512 lets the held key add lift in state 16.
                setState(16, 1537);
                params[4] = 0;
                ySpeed -= 5600;
                if (leftKey) {
                    xSpeed -= 672;
                    stateFlags |= 1;
                }

                if (rightKey) {
                    xSpeed += 672;
                    stateFlags &= -2;
                }

                // Stores the key that caused the release, so the state 16 lift continues only
                // while that same key stays held.
                params[5] = upKey ? 1028 : (leftKey ? 2 : 8);
                // Near the ends of the swing the launch is replaced by a fixed one. With a
                // 16-frame animation 81 the limit is 7, so a swing offset of 7 or more in either
                // direction sends the hero off at 1792 sideways and 5600 up, away from the side
                // the offset points to.
                int frames = GameActor.player.sprite.getAnimLength(81);
                int swingOffset = carrier.params[6] / 2275;
                int limit = frames / 2 - 1;
                if (Math.abs(swingOffset) >= limit) {
                    stateFlags &= -2;
                    xSpeed = 1792;
                    ySpeed = -5600;
                    if (swingOffset < 0) {
                        stateFlags |= 1;
                        xSpeed = -xSpeed;
                    }
                }

                if (hasAbility(4)) {
                    setAnimation(173, 46);
                } else {
                    setAnimation(6, 46);
                }

                // The rope is put into state 2 before the link is cleared, so it no longer holds
                // the hero.
                carrier.state = 2;
                carrier = null;
                break;
            }
            case 10:
                updateAttack(false);
                break;
            case 11:
                switch (getSeq()) {
                    // Animation 234 is the hook dash. Each frame moveToward advances 5120 toward
                    // the target's nearer box edge. On arrival the hero's own opposite box edge is
                    // placed on that edge and xSpeed is zeroed, so next frame the branch below
                    // starts the follow-up.
                    case 234:
                        if (xSpeed != 0) {
                            posX += xSpeed;
                            posX -= xSpeed;
                            int targetX = hookTarget.posX;
                            int edgeX;
                            if (xSpeed > 0) {
                                edgeX = targetX + hookTarget.bounds[0];
                            } else {
                                edgeX = targetX + hookTarget.bounds[2];
                            }

                            if (TrackGeometry.moveToward(this, edgeX, posY, 5120)) {
                                posX = edgeX;
                                if (xSpeed > 0) {
                                    posX -= bounds[2];
                                } else {
                                    posX -= bounds[0];
                                }

                                hookTarget = null;
                                xSpeed = 0;
                            }
                            break;
                        }

                        // phase here holds the animation passed as nextAnim to onSpecialAction
                        // kind 4 (227 from processInput), so the dash ends in that attack.
                        setAnimation(phase, 128);
                        setState(10, 1);
                        break;
                    default:
                        break;
                }
                break;
            case 16: {
                // Queues the falling action with a parameter of 10 for the second hero and 3 for
                // the first.
                if (!isFirstHero) {
                    setPendingAction(16416, 10);
                } else {
                    setPendingAction(16416, 3);
                }

                if (carrier != null && !TrackGeometry.isStillRiding(carrier, this, true)) {
                    carrier = null;
                }

                int waterIndex;
                // Bit 0x8000 of phase marks being inside a water zone. Because the splash is
                // spawned only when that bit is still clear, it appears once on entry rather than
                // every frame.
                if ((waterIndex = ActionUtil.findWaterIndex(this)) >= 0 && (phase & 0x8000) == 0) {
                    SpriteLogic.spawnEffect(1073741824, 0, 165, posX >> 8, GameState.waterZones[waterIndex][1] >> 8, 30, 0);
                }

                if (waterIndex >= 0) {
                    phase |= 0x8000;
                } else {
                    phase &= ~0x8000;
                }

                // A falling hero with no vertical speed lands if the contact row has bit 16, or if
                // xSpeed is nonzero and unchanged since the last such frame. The hero is then
                // snapped onto the tile row below.
                if (ySpeed == 0) {
                    if ((tileContacts[2][0] & 16) != 0 || lastSpeed == xSpeed && lastSpeed != 0) {
                        posY += bounds[3];
                        if (state == 16) {
                            setAnimation(0, 128);
                            setState(0, 0);
                            startLanding();
                            ySpeed = 0;
                        }

                        // Places the feet (posY + bounds[3]) one whole unit above the next tile
                        // boundary. With feet at 10000, (10000 + 256) / 4096 = 2, so the feet land
                        // at 8192 - 256 = 7936.
                        posY = ((posY + bounds[3] + 256) / 4096 << 12) - 256 - bounds[3];
                        break;
                    }
                    lastSpeed = xSpeed;
                }

                // Lift is allowed only while phase bit 512 is set, and is gated by bits 64 and 128
                // against the sign of ySpeed. Holding params[5] subtracts 280, or 196 in water,
                // down to -6720. Releasing clears bit 512, so lift cannot resume during the same
                // jump.
                if (((phase & 64) == 0 || ySpeed > 0) && ((phase & 128) == 0 || ySpeed < 0) && (phase & 512) != 0) {
                    if (GameState.checkKey(params[5], true) && !hasAbility(4)) {
                        int lift = 280;
                        if ((phase & 0x8000) != 0) {
                            lift = 196;
                        }

                        ySpeed -= lift;
                        if (ySpeed < -6720) {
                            ySpeed = -6720;
                        }
                    } else {
                        phase &= -513;
                    }
                }

                if (getSeq() == 173) {
                    stateFlags |= 4096;
                }

                // Turns toward a held back or opposite-direction key, except during animation 6.
                if ((isBackKeyDown(false) || (stateFlags & 1) == 0 && GameState.checkKey(2, true) || (stateFlags & 1) != 0 && GameState.checkKey(8, true))
                        && getSeq() != 6) {
                    turnAround();
                }

                int anim;
                int baseAnim;
                // When a slanted variant ends, the animation steps down by one toward its base.
                // For example, 20 (base 2) becomes 19, while 17 would drop below the range and
                // resets to 2; any 172 variant returns to 172.
                if (isAnimEnded() && (baseAnim = baseAnimation(anim = getSeq())) != anim) {
                    --anim;
                    switch (baseAnim) {
                        case 2:
                            if (anim < 17) {
                                anim = 2;
                            }
                            break;
                        case 3:
                            if (anim < 26) {
                                anim = 3;
                            }
                            break;
                        case 4:
                            if (anim < 35) {
                                anim = 4;
                            }
                            break;
                        case 6:
                            if (anim < 44) {
                                anim = 6;
                            }
                            break;
                        case 172:
                            anim = 172;
                            break;
                        default:
                            break;
                    }

                    setAnimation(anim, 14);
                }

                // Once the hero stops rising, and is not in one of the listed animations or
                // phases, it switches to falling animation 8 (phase bits 0x21) or 9, and turns to
                // face the direction it is moving.
                if (ySpeed >= 0 && getSeq() != 6 && getSeq() != 4 && getSeq() != 9 && (phase & 448) == 0
                        && getSeq() != 181 && (phase & 4) == 0) {
                    if (getSeq() != 241 && getSeq() != 240) {
                        if ((phase & 0x21) != 0) {
                            setAnimation(8, 14);
                        } else {
                            setAnimation(9, 14);
                        }
                    } else {
                        setAnimation(9, 46);
                    }

                    stateFlags |= 4096;
                    if ((stateFlags & 1) == 0 && xSpeed < 0 || (stateFlags & 1) != 0 && xSpeed > 0) {
                        turnAround();
                    }
                }
                break;
            }
            case 19:
                processInput();
                // The second hero stays in animation 79 while hurt. When it ends, the hero returns
                // to state 0; unless handleDeath takes over, gravity keeps acting this frame.
                if (!isFirstHero) {
                    if (GameActor.player.getSeq() != 79) {
                        GameActor.player.setAnimation(79, 14);
                    }

                    if (GameActor.player.getSeq() == 79 && isAnimEnded()) {
                        setState(0, 0);
                        setAnimation(0, 0);
                        if (!handleDeath()) {
                            ySpeed += 672;
                        }
                        break;
                    }
                }

                // A hurt hero that touches ground snaps to the row, becomes idle in state 0, and
                // is sent to death if the death flag is set.
                if (ySpeed == 0 && (tileContacts[2][0] & 16) != 0) {
                    posY += bounds[3];
                    posY = ((posY + bounds[3] + 256 >> 8) / 16 << 8 << 4) - 256 - bounds[3];
                    setState(0, 0);
                    setAnimation(0, 0);
                    if (handleDeath()) {
                        break;
                    }
                }

                // The physics switch has no case for state 19, so hurt gravity of 672 per frame is
                // applied here.
                ySpeed += 672;
                break;
            case 25: {
                int anim;
                // The slam runs 180 (frozen in place), then 181, then 182 with a screen shake.
                // Each stage advances when its animation ends.
                if ((anim = getSeq()) == 180) {
                    xSpeed = 0;
                    ySpeed = 0;
                    if (isAnimEnded()) {
                        setAnimation(181, 0);
                    }
                    break;
                }

                if (anim == 181) {
                    if (isAnimEnded()) {
                        setAnimation(182, 128);
                        ActionUtil.shakeScreen(3, 3, 7);
                    }
                    break;
                }

                if (anim == 182) {
                    // Landing the final stage on a carrier of type 65538, or on a type 44 carrier
                    // whose params[8] is 1, bounces the hero into a fall at ySpeed 1023 instead of
                    // finishing.
                    if (GameActor.player.carrier != null) {
                        if (GameActor.player.carrier.type == 65538) {
                            setAnimation(9, 0);
                            GameActor.player.setState(16, 0);
                            GameActor.player.ySpeed = 1023;
                            break;
                        }

                        if (GameActor.player.carrier.type == 44 && GameActor.player.carrier.params[8] == 1) {
                            platformPounded = true;
                            setAnimation(9, 0);
                            GameActor.player.setState(16, 0);
                            GameActor.player.ySpeed = 1023;
                            GameActor.player.posX = GameActor.player.carrier.posX;
                            break;
                        }
                    }

                    if (isAnimEnded()) {
                        setAnimation(0, 0);
                        // Restores the state and phase that setState saved when state 25 began.
                        GameActor.player.setState(prevState, prevPhase);
                        if (GameActor.player.carrier != null) {
                            // The carrier's params[12] (0 or 1) says which side counts as behind.
                            // The catapult is armed only when the carrier is of type 65537, more
                            // than 4096 away, and the hero is not behind it.
                            boolean behind = GameActor.player.carrier.params[12] == 0 && GameActor.player.carrier.posX < GameActor.player.posX
                                    || GameActor.player.carrier.params[12] == 1 && GameActor.player.carrier.posX > GameActor.player.posX;
                            if (GameActor.player.carrier.type == 65537 && GameState.abs(GameActor.player.carrier.posX - GameActor.player.posX) > 4096 && !behind) {
                                GameActor.catapultArmed = true;
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        // Chooses the speed cap from abilities and terrain. A falling hero outside the earlier
        // branches keeps last frame's cap, and a spring piece also queues action 294270.
        if (hasAbility(2)) {
            if (isOnTrack()) {
                speedLimit = 5824;
            } else {
                speedLimit = 5824;
            }
        } else if (isOnRail()) {
            speedLimit = 1344;
        } else if (onSpringTile()) {
            speedLimit = 1866;
            setPendingAction(294270, 3);
        } else if (state == 16) {
            setPendingAction(16416, 3);
        } else {
            speedLimit = 1166;
        }

        switch (state) {
            case 0:
            case 3:
                // While in brake or strike animations 12, 13, 199 or 200, ground speed only decays
                // by a fixed step: 588 with ability 2, otherwise 140.
                if (getSeq() != 12 && getSeq() != 13 && getSeq() != 199 && getSeq() != 200) {
                    if (getSeq() == 172 && xSpeed != 0) {
                        accelerate(768, false, true, speedLimit);
                        break;
                    }

                    // canAdvance may change the animation as a side effect. Speed changes are
                    // applied only when it allows movement.
                    if (canAdvance(Math.abs(xSpeed))) {
                        if (!isHookStrikeAnim(getSeq()) && hasAbility(1) && GameState.checkKey(16416, true)) {
                            startHookStrike();
                        }

                        if (isForwardKeyDown(true)) {
                            accelerate(168, true, true, speedLimit);
                        } else if (isBackKeyDown(true)) {
                            if (getSeq() == 6) {
                                accelerate(168, false, true, 4076);
                            } else {
                                if (getSeq() == 2) {
                                    setAnimation(0, 0);
                                }

                                if (isHookStrikeAnim(getSeq())) {
                                    turnAround();
                                } else if (getSeq() != 2) {
                                    startBraking();
                                }
                            }
                        } else if (xSpeed > 5824) {
                            accelerate(112, false, true, speedLimit);
                        } else if (getSeq() != 6 && (getSeq() == 2 || getSeq() == 3)) {
                            accelerate(294, false, true, speedLimit);
                        } else {
                            accelerate(168, false, true, speedLimit);
                        }
                    }

                    // After the cap, any xSpeed that points against the facing is zeroed, so
                    // ground motion always has the sign of the facing.
                    if (xSpeed > speedLimit) {
                        xSpeed = speedLimit;
                    }

                    if ((stateFlags & 1) != 0 && xSpeed > 0) {
                        xSpeed = 0;
                    }

                    if ((stateFlags & 1) == 0 && xSpeed < 0) {
                        xSpeed = 0;
                    }
                    break;
                }

                if (hasAbility(2)) {
                    accelerate(588, false, true, speedLimit);
                    break;
                }

                accelerate(140, false, true, speedLimit);
                break;
            case 1:
            case 2: {
                // Segments with flag 8192 run at a fixed 4480 and skip all track input.
                if ((TrackGeometry.getSegmentFlags(trackIndex) & 8192) != 0) {
                    trackSpeed = 4480;
                    break;
                }

                // Steep pieces count as advancing whatever the animation allows.
                boolean advancing = canAdvance(trackSpeed);
                if (isOnSteepPiece()) {
                    advancing = true;
                }

                if (advancing) {
                    // Turns the track-relative key tests into motion-relative ones. The forward
                    // key counts as forward when the hero is stopped (params[0] is 0) or moving
                    // the way it faces, and as backward otherwise. Inverted pieces (flag 0x8000)
                    // flip the result.
                    boolean inverted = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 0x8000) != 0;
                    boolean facingRight = (stateFlags & 1) == 0;
                    boolean movingRight = params[0] > 0;
                    boolean forward = isForwardKeyDown(true);
                    boolean backward = isBackKeyDown(true);
                    if (forward) {
                        forward = params[0] == 0 ? true : (facingRight ? movingRight : !movingRight);
                        if (inverted) {
                            forward = !forward;
                        }

                        backward = !forward;
                    } else if (backward && phase != 2) {
                        if (params[0] == 0) {
                            forward = false;
                        } else if (facingRight) {
                            forward = !movingRight;
                        } else {
                            forward = movingRight;
                        }

                        if (inverted) {
                            forward = !forward;
                        }

                        backward = !forward;
                    }

                    // Compares the current piece's x direction with piece 0's. Forward and
                    // backward are swapped when the two differ, or when piece 0 runs toward
                    // smaller x. Vertical pieces (equal x ends) are left unchanged.
                    if ((forward || backward) && !inverted) {
                        TrackGeometry.loadPieceEnds(trackIndex, pieceIndex);
                        if (GameActor.pieceX0 != GameActor.pieceX1) {
                            boolean descending = GameActor.pieceX0 > GameActor.pieceX1;
                            TrackGeometry.loadPieceEnds(trackIndex, 0);
                            if (descending != (GameActor.pieceX0 > GameActor.pieceX1) || GameActor.pieceX0 > GameActor.pieceX1) {
                                boolean swap = forward;
                                forward = backward;
                                backward = swap;
                            }
                        }
                    }

                    if (!isHookStrikeAnim(getSeq()) && hasAbility(1) && GameState.checkKey(16416, true)) {
                        startHookStrike();
                    }

                    // Forward adds 448 on flag 2048 pieces that are not steep, 290 on spring
                    // pieces and 336 elsewhere.
                    if (forward) {
                        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 2048) != 0 && !isOnSteepPiece()) {
                            trackSpeed += 448;
                        } else if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) != 0) {
                            trackSpeed += 290;
                        } else {
                            trackSpeed += 336;
                        }
                    } else if (isOnTrack() && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) == 0) {
                        if (getSeq() != 13 && getSeq() != 12 && getSeq() != 199 && getSeq() != 200) {
                            if (backward) {
                                if (getSeq() == 6) {
                                    trackSpeed -= 784;
                                } else if (isOnSteepPiece()) {
                                    trackSpeed -= 1008;
                                } else if (isOnRail()) {
                                    trackSpeed -= 672;
                                } else {
                                    // Pressing back during a hook strike turns the hero around and
                                    // restarts at 336. The break skips the clamps and slope step
                                    // for this frame.
                                    if (isHookStrikeAnim(getSeq())) {
                                        turnAround();
                                        trackSpeed = 336;
                                        break;
                                    }

                                    if (!isTooSteepToStand()) {
                                        startBraking();
                                    }
                                }
                            } else if (trackSpeed > 5824) {
                                trackSpeed -= 112;
                            } else if (phase == 2) {
                                if (!isTooSteepToStand()) {
                                    trackSpeed -= 224;
                                }
                            } else if (!isTooSteepToStand()) {
                                if (getSeq() != 2 && getSeq() != 3) {
                                    if (isOnSteepPiece()) {
                                        trackSpeed -= 672;
                                    } else if (isOnRail()) {
                                        trackSpeed -= 224;
                                    } else {
                                        trackSpeed -= 448;
                                    }
                                } else {
                                    trackSpeed -= 294;
                                }
                            }
                        } else if (hasAbility(2)) {
                            trackSpeed -= 588;
                        } else {
                            trackSpeed -= 140;
                        }
                    }

                    // trackSpeed is a magnitude kept in 0..speedLimit; the direction lives in
                    // trackForward.
                    if (trackSpeed < 0) {
                        trackSpeed = 0;
                    }

                    if (trackSpeed > speedLimit) {
                        trackSpeed = speedLimit;
                    }

                    // Brake, strike and rail animations leave the switch here, so they skip the
                    // slope push and the stop handling below. Animation 240 turns into 241 once
                    // stopped.
                    if (getSeq() == 13 || getSeq() == 12 || getSeq() == 199 || getSeq() == 200 || getSeq() == 241) {
                        break;
                    }

                    if (getSeq() == 240) {
                        if (trackSpeed == 0) {
                            setAnimation(241, 0);
                        }
                        break;
                    }
                }

                // A positive slopeAccel is multiplied by 6 when the hero is not rising and phase
                // is not 2. For example, 300 adds 1800 per frame. Spring pieces get the slope even
                // at zero speed.
                if (isOnTrack()) {
                    if (getSeq() != 0 && getSeq() != 172 && getSeq() != 10 && getSeq() != 11
                            && (trackSpeed != 0 || (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) != 0)) {
                        int slope = slopeAccel;
                        if (ySpeed >= 0 && slope > 0 && phase != 2) {
                            slope *= 6;
                        }

                        trackSpeed += slope;
                    }

                    if (trackSpeed < 0) {
                        trackSpeed = 0;
                    }

                    if (trackSpeed > speedLimit) {
                        trackSpeed = speedLimit;
                    }

                    // Slow means below 1344, or below 3449 on segments with flag 4096.
                    if (trackSpeed < 1344 || trackSpeed < 3449 && (TrackGeometry.getSegmentFlags(trackIndex) & 4096) != 0) {
                        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) != 0) {
                            // A spring piece at zero speed turns the hero around and pushes it off
                            // at 336.
                            if (trackSpeed == 0) {
                                turnAround();
                                trackSpeed += 336;
                                break;
                            }
                        } else if (((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 0x8000) != 0 || (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 256) != 0)
                                && (ySpeed <= 0 || (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 256) != 0)) {
                            TrackGeometry.loadPieceEnds(trackIndex, pieceIndex);
                            // too slow for a steep segment: fall off it
                            if (Math.abs(GameActor.pieceX0 - GameActor.pieceX1) << 2 > Math.abs(GameActor.pieceY0 - GameActor.pieceY1)) {
                                // Launches along the piece normal with magnitude 2240, keeping
                                // three quarters of its x part unless that is under 768. Steep
                                // pieces give no x motion; phase 192 then blocks air steering.
                                TrackGeometry.computePieceNormal(2240, trackIndex, pieceIndex);
                                xSpeed = GameActor.scratch[0] * 3 / 4;
                                if (Math.abs(xSpeed) < 768) {
                                    xSpeed = GameActor.scratch[0];
                                }

                                if (isOnSteepPiece()) {
                                    xSpeed = 0;
                                }

                                ySpeed = GameActor.scratch[1];
                                setState(16, 192);
                                params[4] = 0;
                                posX += (bounds[0] + bounds[2]) / 2;
                                posY += bounds[3];
                                setAnimation(9, 14);
                                trackIndex = -1;
                                break;
                            }
                        }
                    }

                    // Stopped on a track piece. Ending a phase 2 slide reverses the travel
                    // direction and goes idle.
                    if (trackSpeed == 0) {
                        if (phase == 2) {
                            trackForward = !trackForward;
                            setAnimation(0, 0);
                        }

                        phase = 0;
                        boolean settle = true;
                        // On a piece too steep to stand on, the hero slides instead of stopping.
                        // With uphill slopeAccel it reverses and slides at 1344 in phase 2, unless
                        // back is held, which just turns around. Otherwise it is pushed on at 896.
                        if (isTooSteepToStand()) {
                            if (slopeAccel < 0) {
                                if (isBackKeyDown(true)) {
                                    turnAround();
                                    break;
                                }

                                trackForward = !trackForward;
                                updateSlopeAccel();
                                trackSpeed = 1344;
                                phase = 2;
                            } else {
                                updateSlopeAccel();
                                trackSpeed = 896;
                            }

                            settle = false;
                        } else if (getSeq() != 11 && getSeq() != 10 && getSeq() != 0 && getSeq() != 172 && getSeq() != 6
                                && getSeq() != 7 && getSeq() != 179 && getSeq() != 178 && getSeq() != 177
                                && getSeq() != 182 && (getSeq() < 183 || getSeq() > 196) && getSeq() != 197
                                && getSeq() != 198 && getSeq() != 199 && getSeq() != 200 && getSeq() != 201
                                && getSeq() != 202 && getSeq() != 203 && getSeq() != 241 && getSeq() != 240) {
                            if (isBalancingSlope()) {
                                setAnimation(getAnimationFor(10), 256);
                            } else {
                                setAnimation(0, 256);
                            }
                        }

                        // After a normal stop, trackForward is recomputed from the facing so the
                        // next push goes the way the hero looks.
                        if (settle) {
                            trackForward = TrackGeometry.isForwardOnPiece(this, trackIndex, pieceIndex, 0, 0, (stateFlags & 1) == 0);
                        }
                    }
                }
                break;
            }
            case 7:
                // A hanging hero keeps zero speed; the rope code places it each frame.
                ySpeed = 0;
                xSpeed = 0;
                break;
            case 16: {
                // Gravity applies unless phase bit 256 is set: 512 normally, 1024 with bit 1, 1280
                // with bit 2. In water these become 409, 819 and 1024. The bit 16 path breaks out
                // before air steering.
                if ((phase & 256) == 0) {
                    int gravity = 512;
                    int fastGravity = 1024;
                    int heavyGravity = 1280;
                    if ((phase & 0x8000) != 0) {
                        gravity = 409;
                        fastGravity = 819;
                        heavyGravity = 1024;
                    }

                    if ((phase & 1) != 0) {
                        ySpeed += fastGravity;
                    } else if ((phase & 2) != 0) {
                        ySpeed += heavyGravity;
                    } else {
                        if ((phase & 16) != 0) {
                            ySpeed += gravity;
                            break;
                        }
                        ySpeed += gravity;
                    }
                }

                // Air steering is skipped only when phase bits 64 and 128 are both set. Base
                // animation 4 lifts the pushing cap to 2139062143, so that speed is effectively
                // unlimited.
                if ((phase & 192) != 192) {
                    int baseAnim = baseAnimation(getSeq());
                    int max = 1792;
                    if (baseAnim == 4) {
                        max = 2139062143;
                    }

                    boolean pushRight = (stateFlags & 1) == 0 && GameState.checkKey(8264, true);
                    boolean pushLeft = (stateFlags & 1) != 0 && GameState.checkKey(4114, true);
                    if (((phase & 64) == 0 || ySpeed > 0) && ((phase & 128) == 0 || ySpeed < 0) && baseAnim != 181) {
                        if (!pushRight && !pushLeft) {
                            if (isBackKeyDown(true)) {
                                accelerate(768, false, false, max);
                            } else if ((phase & 516) == 0) {
                                accelerate(128, false, true, max);
                            }
                        } else {
                            int accel = 768;
                            // With phase bit 16384 set, pushing while still rising uses the
                            // smaller step of 128.
                            if ((phase & 16384) != 0 && ySpeed < 0) {
                                accel = 128;
                            }

                            accelerate(accel, true, false, 1792);
                        }
                    }

                    // Falling speed is capped at 4608 per frame.
                    if (ySpeed >= 4608) {
                        ySpeed = 4608;
                    }
                }
                break;
            }
            default:
                break;
        }

        GameActor hero = GameActor.player;
        // With params[19] set, the hero's x stays 4096 inside cameraBounds and its box stays
        // within the vertical bounds.
        if (hero.params[19] == 1) {
            if (hero.posX < GameState.cameraBounds[0] + 4096) {
                hero.posX = GameState.cameraBounds[0] + 4096;
            } else if (hero.posX > GameState.cameraBounds[2] - 4096) {
                hero.posX = GameState.cameraBounds[2] - 4096;
            }

            if (hero.bounds[1] < GameState.cameraBounds[1]) {
                hero.posY += GameState.cameraBounds[1] - hero.bounds[1];
            } else if (hero.bounds[3] > GameState.cameraBounds[3]) {
                hero.posY -= hero.bounds[3] - GameState.cameraBounds[3];
            }
        }

        // An active arena (cameraZone in state 1) walls the hero 6144 inside the scroll limits, on
        // the left when its params[2] has bit 1 and on the right when it has bit 4. Hitting a wall
        // stops horizontal speed.
        if (GameState.cameraZone != null && GameState.cameraZone.state == 1) {
            GameActor arena = GameState.cameraZone;
            int limits;
            if (((limits = arena.params[2]) & 1) != 0 && hero.posX < (GameState.scrollMinX << 8) + 6144) {
                hero.posX = (GameState.scrollMinX << 8) + 6144;
                hero.xSpeed = 0;
            }

            if ((limits & 4) != 0 && hero.posX > (GameState.scrollMaxX + GameState.viewWidth << 8) - 6144) {
                hero.posX = (GameState.scrollMaxX + GameState.viewWidth << 8) - 6144;
                hero.xSpeed = 0;
            }
        }
    }

    /**
     * The bookkeeping runs only for type 196608. Off-track states other than 25 set terrainFlags
     * bits 112 and detach from the track. Track states clear those bits and pick an entry
     * animation: a spring piece gives at least 1344 speed, sound 15 and animation 69; segment flag
     * 4096 gives 68; a rail gives 241; and coming from state 10 gives idle.
     */
    public final void setState(int state, int phase) {
        if (type == 196608) {
            prevState = this.state;
            prevPhase = this.phase;
        }

        this.state = state;
        this.phase = phase;
        if (type == 196608) {
            // The track test is made on GameActor.player after the new state is stored, so the
            // player sees its own new state. States with the sign bit set skip the off-track
            // reset.
            if (!GameActor.player.isOnTrack() && (this.state & 0x80000000) == 0) {
                if (this.state != 25) {
                    terrainFlags |= 112;
                    trackIndex = -1;
                }
            } else {
                terrainFlags &= -113;
                if (onSpringTile()) {
                    if (trackSpeed < 1344) {
                        trackSpeed = 1344;
                    }

                    MenuScreens.playSound(0, 15, false);
                    setAnimation(69, 14);
                } else if (isOnTrack() && (TrackGeometry.getSegmentFlags(trackIndex) & 4096) != 0) {
                    setAnimation(68, 14);
                } else if (isOnRail()) {
                    setAnimation(241, 0);
                } else if (prevState == 10) {
                    setAnimation(0, 0);
                }
            }

            if (this.state == 0) {
                jumpedFromPieceKey = -1;
            }
        }
    }

    /**
     * Returns whether speed should change this frame, while updating the run animation to match
     * speed. On track the slanted variant is reduced to its base first. If no movement is granted
     * but the animation changed, it runs again with the new one. For example, animation 2 at 6000
     * becomes 3, then 4, and only then returns true.
     */
    private boolean canAdvance(int speed) {
        int anim = getSeq();
        int baseAnim = anim;
        boolean result = false;
        boolean pushing = isForwardKeyDown(true);
        if (isOnTrack()) {
            baseAnim = baseAnimation(getSeq());
        }

        switch (baseAnim) {
            case 0:
            case 10:
            case 11:
            case 172:
                if (speed != 0) {
                    setAnimation(anim == 172 ? 172 : 2, 14);
                    result = true;
                }
                break;
            case 2:
                if (speed >= 1792) {
                    setAnimation(3, 14);
                    break;
                }

                result = true;
                break;
            case 3:
                if (speed >= 4928) {
                    setAnimation(4, 14);
                    break;
                }

                if (speed < 1792 && !pushing) {
                    setAnimation(anim == 172 ? 172 : 2, 14);
                    break;
                }

                result = true;
                break;
            case 4:
                if (speed >= 4928 || pushing) {
                    result = true;
                    break;
                }

                setAnimation(3, 14);
                break;
            case 6:
                if (speed >= 392 || pushing) {
                    result = true;
                    break;
                }

                setAnimation(anim == 172 ? 172 : 2, 14);
                break;
            case 12:
            case 13:
            case 199:
            case 200:
            case 201:
            case 202:
            case 203:
                result = true;
                break;
            case 68:
                result = true;
                break;
            case 69:
                if (speed < speedLimit) {
                    result = true;
                }
                break;
            case 82:
            case 95:
            case 108:
            case 121:
            case 134:
            case 147:
                // These base animations, and 182, block movement outright and never change the
                // animation.
                return false;
            case 182:
                return false;
            case 240:
                result = true;
                break;
            case 241:
                if (speed != 0) {
                    setAnimation(240, 10);
                    result = true;
                }
                break;
            default:
                break;
        }

        if (!result && anim != getSeq()) {
            return canAdvance(speed);
        } else {
            return result;
        }
    }

    /**
     * A piece with flag 32768 is always too steep. On a segment whose low flag nibble is 1 and
     * whose piece lacks 4096, a piece without flag 1024 is too steep when the run animation would
     * be slanted. Otherwise it is safe on the half toward the end with larger y, and too steep
     * when its height is at least half its width. Everywhere else the limit is 50 degrees.
     */
    private boolean isTooSteepToStand() {
        if (trackIndex < 0) {
            return false;
        }

        int segFlag;
        if (((segFlag = TrackGeometry.getPieceFlags(trackIndex, pieceIndex)) & 32768) != 0) {
            return true;
        }

        TrackGeometry.loadPieceEnds(trackIndex, pieceIndex);
        int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1) >> 8;
        int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1) >> 8;
        if ((TrackGeometry.getSegmentFlags(trackIndex) & 15) == 1 && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 4096) == 0) {
            if ((segFlag & 1024) == 0) {
                if (getAnimationFor(2) != 2) {
                    return true;
                }
                return false;
            }

            if (GameActor.pieceY0 > GameActor.pieceY1 && posX > (GameActor.pieceX0 + GameActor.pieceX1) / 2
                    || GameActor.pieceY0 < GameActor.pieceY1 && posX < (GameActor.pieceX0 + GameActor.pieceX1) / 2) {
                return false;
            }

            if (dy >= dx / 2) {
                return true;
            }
            return false;
        }

        // A piece 30 wide and 40 tall is about 53 degrees, so the hero cannot stand on it.
        int degrees = GameState.toDegrees(GameState.angleOf(dx, dy));
        if (degrees >= 50) {
            return true;
        }
        return false;
    }

    /**
     * Flag 32768 counts as balancing; otherwise only angles strictly between 40 and 50 degrees do.
     */
    private boolean isBalancingSlope() {
        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 32768) != 0) {
            return true;
        } else {
            TrackGeometry.loadPieceEnds(trackIndex, pieceIndex);
            int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1);
            int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1);
            dx >>= 8;
            dy >>= 8;
            int degrees = GameState.toDegrees(GameState.angleOf(dx, dy));
            return degrees > 40 && degrees < 50;
        }
    }

    /**
     * With ability 1 and a sprite found on the side opposite the facing, braking uses animation
     * 200, which turns around when it ends. Otherwise it uses 13 at a signed speed of 4928 or
     * more, and 12 below that.
     */
    private void startBraking() {
        if (getSeq() != 13 && getSeq() != 12 && getSeq() != 199 || getSeq() != 200) {
            if (hasAbility(1)) {
                if (findNearestSprite(false, false) != null) {
                    setAnimation(200, 14);
                    return;
                }
            }

            if (TrackGeometry.getSignedSpeed(this) >= 4928) {
                setAnimation(13, 14);
                return;
            }

            setAnimation(12, 14);
        }
    }

    /**
     * 199, 201, 202 and 203 are the strike animations; 200 is not one of them.
     */
    private static boolean isHookStrikeAnim(int anim) {
        if (anim != 199 && anim != 201 && anim != 202 && anim != 203) {
            return false;
        }

        return true;
    }

    /**
     * Starts strike 199 unless a strike, brake or animation 240 is already playing.
     */
    private void startHookStrike() {
        if (!isHookStrikeAnim(getSeq()) && getSeq() != 240 && getSeq() != 13 && getSeq() != 12
                && getSeq() != 199 && getSeq() != 200) {
            setAnimation(199, 14);
        }
    }

    /**
     * While params[30] is positive, isForwardKeyDown reports the forward key as held. update
     * counts it down one per frame.
     */
    public final void setAutoRunTimer(int frames) {
        params[30] = frames;
    }

    /**
     * On track, back depends on travel direction: mask 4112 is back when trackForward is set, and
     * 8256 otherwise. The held argument is ignored there.
     */
    @Override
    public final boolean isBackKeyDown(boolean held) {
        if (isOnTrack()) {
            if (!trackForward && GameState.checkKey(8256, true) || trackForward && GameState.checkKey(4112, true)) {
                return true;
            }
            return false;
        }
        return super.isBackKeyDown(held);
    }

    /**
     * The auto-run timer forces forward before any key is read. On track the key masks are the
     * mirror of isBackKeyDown's.
     */
    @Override
    public final boolean isForwardKeyDown(boolean held) {
        if (params[30] > 0) {
            return true;
        }

        if (isOnTrack()) {
            if (trackForward && GameState.checkKey(8256, true) || !trackForward && GameState.checkKey(4112, true)) {
                return true;
            }
            return false;
        }
        return super.isForwardKeyDown(held);
    }

    /**
     * Works out the per-frame speed change from the slope of the current piece. The base pull is
     * 512, 384 in state 2, 2560 on flag 0x4000 pieces, and zero on steep pieces. Flat pieces give
     * 0 and vertical pieces the full pull. Slanted pieces scale it by height over length, with the
     * sign taken from the quadrant and trackForward.
     */
    public final void updateSlopeAccel() {
        int gravity = 512;
        if (state == 2) {
            gravity = 384;
        }

        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 0x4000) != 0) {
            gravity = 2560;
        }

        if (isOnSteepPiece()) {
            gravity = 0;
        }

        short seg = trackIndex;
        short idx = pieceIndex;
        boolean dir = trackForward;
        TrackGeometry.loadPieceEnds(seg, idx);
        int slope;
        if (GameActor.pieceY0 == GameActor.pieceY1) {
            slope = 0;
        } else if (GameActor.pieceX0 == GameActor.pieceX1) {
            // The XOR flips the sign when the piece's y order and the travel direction disagree.
            if (GameActor.pieceY0 < GameActor.pieceY1 ^ dir) {
                gravity = -gravity;
            }
            slope = gravity;
        } else {
            int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1);
            int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1);
            // For a piece 30 wide and 40 tall with an estimated length of 50, the pull is 512 * 40
            // / 50 = 409.
            int scaled = gravity * (dy >> 8) / (SpriteLogic.approxDistance(dx, dy) >> 8);
            switch (TrackGeometry.getSegmentQuadrant(seg, idx)) {
                case 1:
                case 3:
                    if (GameActor.pieceX0 < GameActor.pieceX1 ^ dir) {
                        scaled = -scaled;
                    }
                    slope = scaled;
                    break;
                case 2:
                case 4:
                    if (GameActor.pieceX0 > GameActor.pieceX1 ^ dir) {
                        scaled = -scaled;
                    }
                    slope = scaled;
                    break;
                default:
                    slope = scaled;
                    break;
            }
        }

        slopeAccel = slope;
    }

    /**
     * Each run base (2, 3, 4, 6 and 69) has eight slanted variants right after it; for example,
     * 26..33 map to 3. Six further 12-frame ranges also map to 4, and the numbers between them
     * (82, 95, 108, 121, 134, 147) map to themselves.
     */
    public static int baseAnimation(int anim) {
        if (anim >= 17 && anim <= 24) {
            return 2;
        }
        if (anim >= 26 && anim <= 33) {
            return 3;
        }
        if (anim >= 35 && anim <= 42) {
            return 4;
        }
        if (anim >= 44 && anim <= 51) {
            return 6;
        }
        if (anim >= 70 && anim <= 77) {
            return 69;
        }
        if (anim >= 83 && anim <= 94) {
            return 4;
        }
        if (anim >= 96 && anim <= 107) {
            return 4;
        }
        if (anim >= 135 && anim <= 146) {
            return 4;
        }
        if (anim >= 109 && anim <= 120) {
            return 4;
        }
        if (anim >= 122 && anim <= 133) {
            return 4;
        }
        if (anim >= 148 && anim <= 159) {
            return 4;
        }
        return anim;
    }

    /**
     * Handles input for grounded, riding and hurt states. The checks run in a fixed order: attack
     * or boost, wall auto-run, jump, forced drops, hook and melee, slam, then per-animation
     * reactions, water drag and the wall check. A jump, drop or attack returns before the later
     * checks.
     */
    private void processInput() {
        prevX = posX;
        prevY = posY;
        boolean downHeld = GameState.checkKey(2304, true);
        // A negative sequence means no animation is set yet, so idle is forced before anything
        // reads it.
        if (getSeq() < 0) {
            setAnimation(0, 0);
        }

        if (carrier != null && !TrackGeometry.isStillRiding(carrier, this, false)) {
            carrier = null;
        }

        int anim = getSeq();
        boolean wallSegment = false;
        if (isOnTrack()) {
            wallSegment = (TrackGeometry.getSegmentFlags(trackIndex) & 1) != 0;
        }

        // The attack key is ignored on wall segments, while hurt, and in water. With ability 16 it
        // starts a ground attack, saving speed and animation first and resetting the combo timer.
        // Otherwise it plays sound 12 and tries a 7168 boost, which applyBoost ignores without
        // ability 2.
        if (!wallSegment && GameState.checkKey(16416, false) && state != 19 && ActionUtil.findWaterIndex(this) < 0) {
            if (hasAbility(16)) {
                speedBeforeAttack = TrackGeometry.getSignedSpeed(this);
                animBeforeAttack = anim;
                updateAttack(true);
                setState(10, 1);
                setAnimation(171, 0);
            } else {
                MenuScreens.playSound(0, 12, false);
                applyBoost(7168);
            }
        }

        // On track the later animation tests compare base animations, so slanted variants count as
        // their base.
        if (isOnTrack()) {
            anim = baseAnimation(getSeq());
        }

        // On a wall segment the first hero is turned according to getWallFacing and run at 5824.
        if (wallSegment && isFirstHero) {
            if (GameActor.getWallFacing(trackIndex) == 1) {
                GameActor.player.stateFlags |= 1;
            } else if (GameActor.getWallFacing(trackIndex) == 2) {
                GameActor.player.stateFlags &= -2;
            }

            TrackGeometry.setSignedSpeed(this, 5824, true);
            setPendingAction(294270, 3);
        }

        // Only the first hero jumps here, and only off wall segments.
        if ((!wallSegment || !isOnTrack()) && isFirstHero && GameState.checkKey(1038, true)) {
            boolean jumped = false;
            if (anim == 0 || anim == 2 || anim == 172 || anim == 3 || anim == 4 || anim == 6 || anim == 69 || anim == 10
                    || anim == 11 || anim == 160 || anim == 241 || anim == 240) {
                boolean onSegment = isOnTrack();
                boolean upKey = GameState.checkKey(1028, false);
                boolean leftKey = GameState.checkKey(2, true);
                boolean rightKey = GameState.checkKey(8, true);
                jump:
                if (upKey || leftKey || rightKey) {
                    if (onSegment) {
                        // Records the piece's side nibble and its packed key, so
                        // tryAttachToSegment does not land the hero straight back on it.
                        GameActor.trackSideLock = TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 15;
                        jumpedFromPieceKey = trackIndex << 16 | pieceIndex;
                        // Segments with flag 4096 cancel the jump but leave the rest of input
                        // handling running.
                        if ((TrackGeometry.getSegmentFlags(trackIndex) & 4096) != 0) {
                            break jump;
                        }

                        // Pieces with flag 8192 halve xSpeed and jump by the off-track rules
                        // below.
                        if ((TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 8192) != 0) {
                            xSpeed >>= 1;
                        }
                    }

                    if (onSegment && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 8192) == 0) {
                        params[4] = anim;
                        short seg = trackIndex;
                        short idx = pieceIndex;
                        // On steep pieces xSpeed is given the facing's sign before the launch.
                        if (isOnSteepPiece()) {
                            xSpeed = (stateFlags & 1) == 0 ? Math.abs(xSpeed) : -Math.abs(xSpeed);
                        }

                        if (hasAbility(4)) {
                            if (isOnRail()) {
                                setAnimation(173, 46);
                                ySpeed = -6720;
                            } else {
                                setAnimation(173, 0);
                            }

                            // Phase 1537 is bits 1, 512 and 1024. Phase 1540 replaces bit 1 with
                            // bit 4, which picks the heavier gravity and keeps the falling
                            // animation from taking over.
                            setState(16, 1537);
                        } else {
                            setAnimation(6, 256);
                            setState(16, 1540);
                        }

                        // Off rails, the launch is 3584 along the piece normal, which
                        // computePieceNormal leaves in scratch[0] and scratch[1].
                        if (!isOnRail()) {
                            TrackGeometry.computePieceNormal(3584, seg, idx);
                            xSpeed = GameActor.scratch[0];
                            ySpeed = GameActor.scratch[1];
                        }

                        params[5] = upKey ? 1028 : (leftKey ? 2 : 8);
                        jumped = true;
                    } else if (anim != 172 && anim != 0 && anim != 10 && anim != 11) {
                        setState(16, 1537);
                        params[4] = anim;
                        ySpeed = -6272;
                        if (MenuScreens.checkFlag256(GameState.currentLevel)) {
                            ySpeed = -6720;
                        }

                        params[5] = upKey ? 1028 : (leftKey ? 2 : 8);
                        if (anim == 4 || anim == 6) {
                            ySpeed = -6272;
                        }

                        if (hasAbility(4)) {
                            if (isOnRail()) {
                                ySpeed = 6720;
                                setAnimation(173, 46);
                            } else {
                                setAnimation(173, 14);
                            }
                        } else {
                            setAnimation(6, 14);
                        }

                        jumped = true;
                    } else {
                        boolean facingRight = (stateFlags & 1) == 0;
                        params[5] = upKey ? 1028 : (leftKey ? 2 : 8);
                        if (facingRight && leftKey || !facingRight && rightKey) {
                            turnAround();
                        }

                        setState(16, 1537);
                        ySpeed = -6272;
                        if (MenuScreens.checkFlag256(GameState.currentLevel)) {
                            ySpeed = -6720;
                        }

                        if (upKey) {
                            if (hasAbility(4)) {
                                if (isOnRail()) {
                                    ySpeed = 6720;
                                    setAnimation(173, 46);
                                } else {
                                    setAnimation(173, 14);
                                }
                            } else {
                                setAnimation(6, 4);
                            }
                        } else {
                            if (hasAbility(4)) {
                                if (isOnRail()) {
                                    ySpeed = 6720;
                                    setAnimation(173, 36);
                                } else {
                                    setAnimation(173, 4);
                                }
                            } else {
                                setAnimation(6, 4);
                            }

                            xSpeed = 1120;
                            if (leftKey) {
                                xSpeed = -1120;
                            }
                        }

                        jumped = true;
                    }
                }
            }

            if (jumped) {
                return;
            }
        }

        // Segments with flag 16384, and flag 4096 segments when xSpeed is under 3449, drop the
        // hero into a fall.
        if (isOnTrack()) {
            if ((TrackGeometry.getSegmentFlags(trackIndex) & 16384) != 0) {
                setState(16, 0);
                setAnimation(9, 14);
                return;
            }

            if ((TrackGeometry.getSegmentFlags(trackIndex) & 4096) != 0 && Math.abs(xSpeed) < 3449) {
                setState(16, 0);
                setAnimation(9, 14);
                return;
            }
        }

        boolean attacked = false;
        // Hook and melee need ability 1 and an existing thrown hook that is idle (state 0) or in
        // state 3. The hero must also be in a ground animation while touching ground or riding a
        // carrier.
        if (hasAbility(1) && GameState.checkKey(16416, (abilities & 1) == 0) && GameActor.thrownHook != null) {
            boolean readyToAttack = (anim == 0 || anim == 2 || anim == 172 || anim == 10 || anim == 11)
                    && (tileContacts[2][0] != 0 || carrier != null);
            if (readyToAttack && (GameActor.thrownHook.state == 0 || GameActor.thrownHook.state == 3)) {
                GameActor target = findNearestSprite(true, false);
                // findNearestSprite leaves the distance in scratch[0]. A type 65542 target within
                // 21845 is struck directly if it is within 12288; otherwise the hero dashes to it
                // through onSpecialAction kind 4.
                if (!isOnTrack() && target != null && target.type == 65542 && GameActor.scratch[0] <= 21845) {
                    if (GameActor.scratch[0] <= 12288) {
                        updateAttack(true);
                        setState(10, 1);
                        setAnimation(227, 0);
                    } else {
                        GameActor.player.onSpecialAction(target, 4, 227);
                    }

                    attacked = true;
                } else if (isOnTrack() || target != null && (target.flags & 4202496) != 0) {
                    if (GameActor.thrownHook.state == 0) {
                        if (target == null || (target.flags & 4202496) == 0 || state != 0 || Math.abs(target.posY - posY >> 8) >= 2) {
                            setAnimation(178, 257);
                            attacked = true;
                        } else {
                            updateAttack(true);
                            setState(10, 1);
                            setAnimation(227, 0);
                        }
                    }
                } else {
                    updateAttack(true);
                    setState(10, 1);
                    setAnimation(227, 0);
                }
            }
        }

        if (attacked) {
            return;
        }

        int currentAnim;
        if (((currentAnim = getSeq()) == 0 || currentAnim == 2 || currentAnim == 172 || currentAnim == 3 || currentAnim == 4
                || currentAnim == 10 || currentAnim == 11) && downHeld) {
            // Stores the key mask that animation 7 later waits on being released.
            params[8] = downHeld ? 2304 : 512;
            if (isBackKeyDown(true) && (currentAnim == 0 || currentAnim == 172)) {
                turnAround();
            }

            // Ability 32 turns a fresh down press into the slam: sound 12, animation 180, state
            // 25.
            if (hasAbility(32) && GameState.checkKey(2304, false)) {
                MenuScreens.playSound(0, 12, false);
                GameActor.player.setAnimation(180, 128);
                GameActor.player.setState(25, 0);
                return;
            }
        }

        switch (currentAnim) {
            // A fall animation still showing on the ground is reset to idle, then handled as idle.
            case 9:
                setAnimation(0, 0);
                // falls through
            case 0:
            case 10:
            case 11:
            case 172:
                if (isOnTrack() && isBalancingSlope()) {
                    setAnimation(getAnimationFor(10), 256);
                } else if (!isOnTrack() && currentAnim == 10) {
                    if (isBackKeyDown(false)) {
                        setAnimation(0, 0);
                    }

                    if (isForwardKeyDown(false)) {
                        setAnimation(getSeq() == 172 ? 172 : 2, 17);
                        break;
                    }
                }

                // Forward from idle starts running at 896, set directly on track or added through
                // accelerate off it.
                if (isForwardKeyDown(true)) {
                    setAnimation(getSeq() == 172 ? 172 : 2, 0);
                    if (isOnTrack()) {
                        trackSpeed = 896;
                    } else {
                        accelerate(896, true, true, speedLimit);
                    }
                }

                if (isBackKeyDown(true)) {
                    turnAround();
                }
                break;
            case 2: {
                // Running stops when back is held, except on spring pieces. On track it also stops
                // when speed is zero outside phase 2; off track when xSpeed is zero and forward is
                // released.
                boolean stop = isBackKeyDown(true) && (!isOnTrack() || (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 512) == 0);
                if (!stop) {
                    if (isOnTrack()) {
                        stop = phase != 2 && trackSpeed == 0;
                    } else {
                        stop = xSpeed == 0 && !isForwardKeyDown(true);
                    }
                }

                if (stop) {
                    setAnimation(currentAnim == 172 ? 172 : 0, 0);
                }
                break;
            }
            case 7:
                // When the params[8] key is released, one 4076 boost is applied if params[9] is
                // set, and the hero switches to animation 6.
                if (!GameState.checkKey(params[8], true)) {
                    if (params[9] == 1) {
                        applyBoost(4076);
                        params[9] = 0;
                    }

                    setAnimation(6, 14);
                }
                break;
            // Brake animations end in idle, and 200 turns around first.
            case 12:
            case 13:
            case 200:
                if (isAnimEnded()) {
                    if (currentAnim == 200) {
                        turnAround();
                    }

                    setAnimation(0, 0);
                }
                break;
            case 69:
                // Leaving the spring piece switches to the run animation for the current speed.
                if (!onSpringTile()) {
                    setRunAnimation(TrackGeometry.getSignedSpeed(this), true);
                }
                break;
            case 78:
            case 79:
                if (isAnimEnded()) {
                    setAnimation(9, 14);
                }
                break;
            case 174:
                if (getSeq() == 174 && isAnimEnded()) {
                    setAnimation(0, 0);
                }
                break;
            case 178:
                // Charging resets the hook's power counter; animation 179 then adds one per frame.
                GameActor.thrownHook.params[4] = 0;
                if (!GameState.checkKey(16416, true)) {
                    int direction;
                    // throwHook returns -1 when the target is too close to throw at, which plays
                    // 197 instead of an aimed animation. Otherwise 190 plus the angle sector is
                    // used.
                    if ((direction = throwHook()) == -1) {
                        setAnimation(197, 128);
                        break;
                    }

                    setAnimation(190 + TrackGeometry.getAngleSector(direction), 128);
                    break;
                }

                if (isAnimEnded()) {
                    setAnimation(179, 0);
                }
                break;
            case 179:
                GameActor.thrownHook.params[4]++;
                if (!GameState.checkKey(16416, true)) {
                    int direction;
                    if ((direction = throwHook()) == -1) {
                        setAnimation(198, 128);
                        break;
                    }

                    setAnimation(190 + TrackGeometry.getAngleSector(direction), 128);
                }
                break;
            case 182:
                if (isAnimEnded()) {
                    setAnimation(0, 0);
                }
                break;
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
                // Fire while the hook is in flight (state 1), with at least 5 in params[15],
                // spends 5 on strike 201 and returns the hook to state 0.
                if (GameState.checkKey(16416, false) && GameActor.thrownHook.state == 1 && params[15] >= 5) {
                    setAnimation(201, 128);
                    params[26] = 0;
                    params[15] -= 5;
                    GameActor.thrownHook.state = 0;
                    break;
                }

                if (isAnimEnded() && GameActor.thrownHook.state == 0) {
                    setAnimation(0, 0);
                }
                break;
            case 197:
            case 198:
                // params[26] counts frames since 197 or 198 began; a strike is accepted only
                // within the first 8.
                params[26]++;
                if (GameState.checkKey(16416, false) && params[26] <= 8 && params[15] >= 5) {
                    setAnimation(201, 128);
                    params[26] = 0;
                    params[15] -= 5;
                    GameActor.thrownHook.state = 0;
                }

                if (isAnimEnded()) {
                    setAnimation(0, 0);
                }
                break;
            case 199:
                if (GameState.checkKey(16416, false) && params[15] >= 5) {
                    setAnimation(201, 142);
                    params[26] = 0;
                    params[15] -= 5;
                }

                if (isAnimEnded()) {
                    setAnimation(0, 0);
                }
                break;
            case 201:
            case 202:
                // A fire press during 201 or 202 is buffered in params[26]. At the animation's end
                // it chains into 202 and spends 5; without one it finishes with 203.
                if (GameState.checkKey(16416, false) && params[15] >= 5) {
                    params[26] = 1;
                }

                if (isAnimEnded()) {
                    if (params[26] == 1) {
                        setAnimation(202, 14);
                        params[26] = 0;
                        params[15] -= 5;
                        break;
                    }

                    setAnimation(203, 142);
                }
                break;
            case 203:
                if (isAnimEnded()) {
                    setAnimation(0, 0);
                }
                break;
            case 241:
                if (isForwardKeyDown(true)) {
                    setAnimation(240, 0);
                    trackSpeed = 896;
                }

                if (isBackKeyDown(true)) {
                    turnAround();
                }

                // Stays on the rail only while on a rail with mask 2944 released; otherwise the
                // hero drops with animation 9.
                if (isOnRail() && !GameState.checkKey(2944, true)) {
                    break;
                }

                setState(16, 0);
                setAnimation(9, 32);
                break;
            default:
                break;
        }

        // In water, speeds below 3360 are cut to 90% each frame; for example, 2000 becomes 1800.
        // On track the result is kept positive. Idle becomes animation 172.
        if (ActionUtil.findWaterIndex(this) >= 0) {
            // water slows the player down
            if (Math.abs(TrackGeometry.getSignedSpeed(this)) < 3360) {
                int slowed = TrackGeometry.getSignedSpeed(this) * 90 / 100;
                TrackGeometry.setSignedSpeed(this, isOnTrack() ? Math.abs(slowed) : slowed, (stateFlags & 1) == 0);
            }

            if (getSeq() == 0) {
                setAnimation(172, 0);
            }
        }

        int tileX = posX / 4096;
        int tileY = (posY + 512) / 4096;
        boolean left = GameActor.isSolidTile(ActionUtil.tileAt(tileX - 1, tileY));
        boolean right = GameActor.isSolidTile(ActionUtil.tileAt(tileX + 1, tileY));
        boolean upLeft = GameActor.isSolidTile(ActionUtil.tileAt(tileX - 1, tileY - 1));
        boolean upRight = GameActor.isSolidTile(ActionUtil.tileAt(tileX + 1, tileY - 1));
        // When a side tile and the tile above it are both solid, on either side, the hero goes
        // back to the position from the start of this call.
        if (left && upLeft || right && upRight) {
            posX = prevX;
            posY = prevY;
        }
    }

    /**
     * Flips facing and travel direction and refreshes the box. On track the slope is recomputed;
     * in a phase 2 slide the travel direction is flipped back and the phase cleared, so only the
     * facing changes.
     */
    public final void turnAround() {
        stateFlags ^= 1;
        trackForward = !trackForward;
        updateBox();
        if (isOnTrack()) {
            updateSlopeAccel();
            if (phase == 2) {
                setAnimation(getAnimationFor(getSeq()), 14);
                updateBox();
                phase = 0;
                trackForward = !trackForward;
            }
        }
    }

    /**
     * Flag 8192 segments only set animation 6 and face by the sign of xSpeed. On a spring piece
     * whose side nibble is 0 while facing left, or 1 while facing right, the hero turns and stops
     * before input runs.
     */
    private void updateOnTrack() {
        if ((TrackGeometry.getSegmentFlags(trackIndex) & 8192) != 0) {
            setAnimation(6, 14);
            setFlipped(xSpeed < 0);
            return;
        }

        boolean turn;
        if (onSpringTile()) {
            boolean facingRight = (stateFlags & 1) == 0;
            boolean sideZero = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 15) == 0;
            boolean sideOne = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 15) == 1;
            if (sideZero && !facingRight) {
                turn = true;
            } else if (sideOne && facingRight) {
                turn = true;
            } else {
                turn = false;
            }
        } else {
            turn = false;
        }

        if (turn) {
            turnAround();
            xSpeed = 0;
            ySpeed = 0;
            trackSpeed = 0;
        }

        processInput();
    }

    /**
     * On track, when TrackGeometry reports the piece boundary was crossed, this moves onto the
     * next piece with the carried speed and returns false. Off track it runs ground collision,
     * returning true if grounded and false on a hazard. In states 1 and 2, a position outside the
     * current piece detaches the hero and returns false; otherwise it returns true.
     */
    public final boolean updateSegmentMotion() {
        int tileX = posX / 4096;
        int tileY = (posY + 512) / 4096;
        if (isOnTrack()) {
            // carrySpeedToNextPiece may return a negative value; it is made positive because
            // trackSpeed is a magnitude. scratch holds the new piece index and the new track
            // point.
            if (TrackGeometry.advanceSegmentIndex(trackX, trackY, trackIndex, pieceIndex, trackForward, false)) {
                trackSpeed = TrackGeometry.carrySpeedToNextPiece(trackIndex, pieceIndex, trackSpeed, trackForward);
                if (trackSpeed < 0) {
                    trackSpeed = -trackSpeed;
                }

                pieceIndex = (short) GameActor.scratch[0];
                if ((state & 0x80000000) == 0) {
                    if ((TrackGeometry.getSegmentFlags(trackIndex) & 15) == 1 && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 4096) == 0) {
                        setState(2, phase);
                    } else {
                        setState(1, phase);
                    }
                }

                updateSlopeAccel();
                trackX = GameActor.scratch[1];
                trackY = GameActor.scratch[2];
                posX = trackX;
                posY = trackY;
                return false;
            }
        } else {
            if (checkGround()) {
                return true;
            }

            if (handleHazard()) {
                return false;
            }
        }

        switch (state) {
            case 1:
            case 2:
                if (trackIndex >= 0 && !TrackGeometry.isWithinPiece(trackX, trackY, trackIndex, pieceIndex)) {
                    int oldPhase = phase;
                    setState(16, 0);
                    params[4] = 0;
                    trackIndex = -1;
                    GameActor.trackSideLock = -1;
                    // Falling off while moving down, other than from a slide, turns the hero to
                    // face the way xSpeed points.
                    if (ySpeed > 0 && oldPhase != 2) {
                        if (xSpeed < 0) {
                            stateFlags |= 1;
                        } else {
                            stateFlags &= -2;
                        }
                    }

                    if (GameActor.isSolidTile(ActionUtil.tileAt(tileX, tileY))) {
                        setState(0, 0);
                        // Snaps the origin one whole unit above the top of the tile row; for tileY
                        // 5 that is 20480 - 256 = 20224.
                        posY = (tileY << 12) - 256;
                        ySpeed = 0;
                    }
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * State 7 counts as grounded without testing terrain. In state 0, no ground contact starts a
     * fall unless the level has flag 256 and the slam's final stage is playing. Otherwise the feet
     * snap to the row, and a hero with ability 2 stopping near an edge switches to animation 10.
     */
    public final boolean checkGround() {
        if (state == 7) {
            return true;
        }

        boolean grounded = TrackGeometry.applyTerrainCollision(this);
        if (state == 0) {
            byte[] contacts = tileContacts[2];
            if (contacts[0] == 0) {
                if (MenuScreens.checkFlag256(GameState.currentLevel) && baseAnimation(getSeq()) == 182) {
                    return false;
                }

                setState(16, 0);
                int baseAnim;
                if ((baseAnim = baseAnimation(getSeq())) != 6 && baseAnim != 7) {
                    setAnimation(9, 0);
                }
                return true;
            }

            int margin = 256;
            // A standing, still hero snaps from up to 1024 below the boundary instead of 256,
            // which keeps it glued to the row.
            if (type == 196608 && state == 0 && ySpeed == 0) {
                margin = 1024;
            }

            posY = ((posY + bounds[3] + margin >> 8) / 16 << 8 << 4) - 256 - bounds[3];
            if (hasAbility(2) && (getSeq() == 2 || getSeq() == 0 || getSeq() == 172)) {
                // The low nibble of contact byte 0 is the number of contact bytes compared.
                // Holding forward sets it to 0, which skips the edge check.
                int count = contacts[0] & 15;
                if (isForwardKeyDown(false)) {
                    count = 0;
                }

                if (count >= 2) {
                    // standing on a ledge edge
                    boolean atEdge;
                    if (count >= 2) {
                        byte front;
                        byte behind;
                        // Facing right, the edge check compares the last contact byte with the one
                        // before it; facing left, bytes 1 and 2. An empty front byte over a solid
                        // one means the hero stands at an edge.
                        if ((stateFlags & 1) == 0) {
                            front = contacts[count];
                            behind = contacts[count - 1];
                        } else {
                            front = contacts[1];
                            behind = contacts[2];
                        }

                        if (GameActor.isEmptyTile(front) && GameActor.isSolidTile(behind)) {
                            if (type == 196608) {
                                setAnimation(10, 0);
                            }
                            atEdge = true;
                        } else {
                            atEdge = false;
                        }
                    } else {
                        atEdge = false;
                    }

                    if (atEdge) {
                        setAnimation(10, 0);
                    }
                }
            }
        }

        return grounded;
    }

    /**
     * Maps a base animation to the variant that fits the current piece. It first saves stateFlags
     * in scratch[0] for moveAlongTrack. Bases outside the run, balance and steep sets, and any
     * call made while detached, return unchanged.
     */
    public final int getAnimationFor(int anim) {
        GameActor.scratch[0] = stateFlags;
        if (trackIndex >= 0 && pieceIndex >= 0) {
            int baseAnim;
            if ((baseAnim = baseAnimation(anim)) != 2 && baseAnim != 172 && baseAnim != 3 && baseAnim != 4 && baseAnim != 6
                    && baseAnim != 69 && baseAnim != 10 && baseAnim != 11 && baseAnim != 82 && baseAnim != 95
                    && baseAnim != 108 && baseAnim != 134 && baseAnim != 121 && baseAnim != 147) {
                return baseAnim;
            }

            TrackGeometry.loadPieceEnds(trackIndex, pieceIndex);
            boolean inverted = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 0x8000) != 0;
            boolean steep = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 256) != 0;
            boolean facingRight = (stateFlags & 1) == 0;
            int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1) >> 8;
            int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1) >> 8;
            int slant = 2;
            int quadrant = TrackGeometry.getSegmentQuadrant(trackIndex, pieceIndex);
            // On steep pieces the frame is chosen by height: the offset from the top or bottom
            // end, times 6 or 5, over the piece height. Falling or rising, facing, quadrant, wall
            // and spring status pick the starting number. Halfway down a wall piece while falling
            // and facing left, not on a spring, gives 128 + 3 = 131.
            if (steep) {
                boolean wall = (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 15) == 1;
                int height = Math.abs(GameActor.pieceY0 - GameActor.pieceY1);
                int top = Math.min(GameActor.pieceY0, GameActor.pieceY1);
                int bottom = Math.max(GameActor.pieceY0, GameActor.pieceY1);
                boolean falling = ySpeed >= 0;
                boolean spring = onSpringTile();
                int result = 0;
                switch (quadrant) {
                    case 1:
                    case 3:
                        if (wall) {
                            if (falling) {
                                if (!facingRight) {
                                    if (spring) {
                                        result = 154 + Math.abs(posY - top) * 6 / height;
                                    } else {
                                        result = 128 + Math.abs(posY - top) * 6 / height;
                                    }
                                } else if (spring) {
                                    result = 148 + Math.abs(posY - top) * 5 / height;
                                } else {
                                    result = 122 + Math.abs(posY - top) * 5 / height;
                                }
                            } else if (!facingRight) {
                                if (spring) {
                                    result = 135 + Math.abs(posY - bottom) * 6 / height;
                                } else {
                                    result = 109 + Math.abs(posY - bottom) * 6 / height;
                                }
                            } else if (spring) {
                                result = 141 + Math.abs(posY - bottom) * 5 / height;
                            } else {
                                result = 115 + Math.abs(posY - bottom) * 5 / height;
                            }
                        } else if (!facingRight) {
                            if (spring) {
                                result = 83 + Math.abs(posY - bottom) * 6 / height;
                            } else {
                                result = 96 + Math.abs(posY - bottom) * 6 / height;
                            }
                        } else if (spring) {
                            result = 89 + Math.abs(posY - top) * 5 / height;
                        } else {
                            result = 102 + Math.abs(posY - top) * 5 / height;
                        }
                        break;
                    case 2:
                    case 4:
                        if (wall) {
                            if (falling) {
                                if (facingRight) {
                                    if (spring) {
                                        result = 154 + Math.abs(posY - top) * 6 / height;
                                    } else {
                                        result = 128 + Math.abs(posY - top) * 6 / height;
                                    }
                                } else if (spring) {
                                    result = 148 + Math.abs(posY - top) * 5 / height;
                                } else {
                                    result = 122 + Math.abs(posY - top) * 5 / height;
                                }
                            } else if (facingRight) {
                                if (spring) {
                                    result = 135 + Math.abs(posY - bottom) * 6 / height;
                                } else {
                                    result = 109 + Math.abs(posY - bottom) * 6 / height;
                                }
                            } else if (spring) {
                                result = 141 + Math.abs(posY - bottom) * 5 / height;
                            } else {
                                result = 115 + Math.abs(posY - bottom) * 5 / height;
                            }
                        } else if (facingRight) {
                            if (spring) {
                                result = 83 + Math.abs(posY - bottom) * 6 / height;
                            } else {
                                result = 96 + Math.abs(posY - bottom) * 6 / height;
                            }
                        } else if (spring) {
                            result = 89 + Math.abs(posY - top) * 5 / height;
                        } else {
                            result = 102 + Math.abs(posY - top) * 5 / height;
                        }
                        break;
                    default:
                        break;
                }
                return result;
            }

            // slant picks the variant: 0 when height is at most the width, 1 when it is at most
            // twice the width, and 2 for steeper or vertical pieces (7 for inverted vertical).
            // Quadrants 1 and 3 mirror it with 9 - slant, and inverted pieces add 5 first.
            if (dx == 0) {
                slant = 2;
                if (inverted) {
                    slant = 7;
                }
            } else {
                if (dy <= dx) {
                    slant = 0;
                } else if (dy <= dx << 1) {
                    slant = 1;
                }

                switch (quadrant) {
                    case 1:
                    case 3:
                        if (inverted) {
                            slant += 5;
                        }
                        slant = 9 - slant;
                        break;
                    case 2:
                    case 4:
                        if (inverted) {
                            slant += 5;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Slants 0 and 9 keep the base animation. Otherwise, facing left mirrors the slant and
            // the variant is base start plus slant minus one; for example, base 2 with slant 3
            // facing right gives 19, and facing left gives 22.
            if (baseAnim != 10 && baseAnim != 11) {
                if (slant != 0 && slant != 9) {
                    if (!facingRight) {
                        slant = 9 - slant;
                    }

                    switch (baseAnim) {
                        case 2:
                            return slant + 17 - 1;
                        case 3:
                            return slant + 26 - 1;
                        case 4:
                        case 6:
                            return slant + 35 - 1;
                        case 69:
                            return slant + 70 - 1;
                        default:
                            return baseAnim;
                    }
                }
                return baseAnim;
            }

            // Balance poses use 10 or 11, picked by facing and by whether the quadrant is 2 or 4.
            if (facingRight) {
                if (quadrant != 2 && quadrant != 4) {
                    return 10;
                }
                return 11;
            }

            if (quadrant != 2 && quadrant != 4) {
                return 11;
            }
            return 10;
        }
        return anim;
    }

    /**
     * A hero with no speed does not attach, and neither does one rising with less than 896
     * sideways speed outside animation 6. Otherwise segments are searched in order, and the first
     * piece that passes every test wins. That piece is then set up as the current track piece and
     * the ride state entered; the return value says whether an attachment happened.
     */
    public final boolean tryAttachToSegment() {
        if (ySpeed == 0 && xSpeed == 0) {
            return false;
        }

        if (state == 16 && ySpeed < 0 && getSeq() != 6 && Math.abs(xSpeed) < 896) {
            return false;
        }

        int found = -1;
        int foundIndex = -1;
        boolean facingRight = (stateFlags & 1) == 0;
        int sideLock = GameActor.trackSideLock;
        search:
        for (int seg = 0; seg < GameActor.trackCount; seg++) {
            int segFlags;
            // Skips segments with flag 16384 and segments whose bounding box in
            // trackRows[seg][2..5] does not contain the hero.
            if (((segFlags = TrackGeometry.getSegmentFlags(seg)) & 16384) != 16384
                    && SpriteLogic.inRangeBoth(posX, posY, GameActor.trackRows[seg][2], GameActor.trackRows[seg][3], GameActor.trackRows[seg][4], GameActor.trackRows[seg][5])) {
                boolean rail = (TrackGeometry.getSegmentFlags(seg) & 2048) != 0;
                boolean steep = (TrackGeometry.getSegmentFlags(seg) & 4096) != 0;
                // Flag 4096 segments need mostly horizontal motion (at least three times ySpeed)
                // and at least 3449 sideways.
                if (!steep || Math.abs(xSpeed / 3) >= Math.abs(ySpeed) && Math.abs(xSpeed) >= 3449) {
                    boolean wall = (segFlags & 15) == 1;
                    for (int idx = 0; idx < GameActor.trackRows[seg][1]; idx++) {
                        int pieceFlags;
                        if (((pieceFlags = TrackGeometry.getPieceFlags(seg, idx)) & 0x8000) != 0) {
                            continue;
                        }

                        if (rail) {
                            TrackGeometry.loadPieceEnds(seg, idx);
                            // Rails catch a falling hero whose vertical box line overlaps the
                            // piece's bounding box. The landing point is written straight into
                            // scratch.
                            if (ySpeed > 0 && GameActor.rectsOverlap(posX, posY + bounds[1], posX, posY + bounds[3],
                                    GameActor.pieceX0 < GameActor.pieceX1 ? GameActor.pieceX0 : GameActor.pieceX1,
                                    GameActor.pieceY0 < GameActor.pieceY1 ? GameActor.pieceY0 : GameActor.pieceY1,
                                    GameActor.pieceX0 > GameActor.pieceX1 ? GameActor.pieceX0 : GameActor.pieceX1,
                                    GameActor.pieceY0 > GameActor.pieceY1 ? GameActor.pieceY0 : GameActor.pieceY1)) {
                                GameActor.scratch[0] = posX;
                                GameActor.scratch[1] = GameActor.pieceY0;
                                found = seg;
                                foundIndex = idx;
                                break;
                            }
                        } else {
                            // Steep pieces are skipped when the hero is on the outer side for its
                            // facing, or moving too slowly or too steeply: less than 3017
                            // sideways, or less than three times ySpeed.
                            if ((pieceFlags & 256) != 0) {
                                switch (TrackGeometry.getSegmentQuadrant(seg, idx)) {
                                    case 1:
                                    case 3: {
                                        int edge = Math.abs(posX - GameActor.pieceX0) > Math.abs(posX - GameActor.pieceX1)
                                                ? GameActor.pieceX0 : GameActor.pieceX1;
                                        if (facingRight && posX > edge) {
                                            continue;
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 4:
                                        if (!facingRight) {
                                            int edge = Math.abs(posX - GameActor.pieceX0) > Math.abs(posX - GameActor.pieceX1)
                                                    ? GameActor.pieceX0 : GameActor.pieceX1;
                                            if (posX < edge) {
                                                continue;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                if (Math.abs(xSpeed / 3) < Math.abs(ySpeed) || Math.abs(xSpeed) < 3017) {
                                    continue;
                                }
                            }

                            // On a wall segment a piece must match the side lock, unless the piece
                            // has flag 4096, no lock is set, or the jump came from another
                            // segment. The exact piece jumped from is always refused.
                            // findPieceCrossing must then confirm that the motion crosses the
                            // piece.
                            if ((!wall || (pieceFlags & 4096) != 0 || sideLock < 0 || (TrackGeometry.getPieceFlags(seg, idx) & 15) == sideLock
                                    || jumpedFromPieceKey >> 16 != seg) && (jumpedFromPieceKey < 0 || jumpedFromPieceKey != (seg << 16 | idx))
                                    && TrackGeometry.findPieceCrossing(posX, posY, seg, idx, xSpeed, ySpeed)) {
                                found = seg;
                                foundIndex = idx;
                                break;
                            }
                        }
                    }

                    if (found >= 0) {
                        break search;
                    }
                }
            }
        }

        if (found >= 0) {
            int oldState = state;
            GameActor.trackSideLock = -1;
            trackIndex = (short) found;
            pieceIndex = (short) foundIndex;
            // The attach point is taken from scratch[0] and scratch[1].
            posX = GameActor.scratch[0];
            posY = GameActor.scratch[1];
            trackForward = (stateFlags & 1) == 0;
            // isForwardOnPiece leaves the entry speed in scratch[0], which becomes trackSpeed.
            TrackGeometry.isForwardOnPiece(this, trackIndex, pieceIndex, xSpeed, ySpeed, (stateFlags & 1) == 0);
            trackSpeed = GameActor.scratch[0];
            updateSlopeAccel();
            // trackForward is flipped once if piece 0 runs toward smaller x, and again if the
            // chosen piece's x direction differs from piece 0's.
            TrackGeometry.loadPieceEnds(found, 0);
            if (GameActor.pieceX0 > GameActor.pieceX1) {
                trackForward = !trackForward;
            }

            boolean descending = GameActor.pieceX0 > GameActor.pieceX1;
            TrackGeometry.loadPieceEnds(found, foundIndex);
            if (descending != (GameActor.pieceX0 > GameActor.pieceX1)) {
                trackForward = !trackForward;
            }

            // On flag 8192 segments, a point 512 further along the piece is probed. If it lies
            // above the hero, the direction is reversed, so loops are entered heading upward.
            boolean onLoop = false;
            if ((TrackGeometry.getSegmentFlags(trackIndex) & 8192) != 0) {
                short seg = trackIndex;
                short idx = pieceIndex;
                boolean dir = trackForward;
                int startX = posX;
                int startY = posY;
                if (seg >= 0 && idx >= 0) {
                    GameActor.scratch[0] = idx;
                    GameActor.scratch[1] = startX;
                    GameActor.scratch[2] = startY;
                    if (TrackGeometry.isWithinPiece(startX, startY, seg, idx)) {
                        TrackGeometry.pointAlongPiece(startX, startY, 512, seg, idx, dir);
                        GameActor.scratch[2] = GameActor.scratch[1];
                        GameActor.scratch[1] = GameActor.scratch[0];
                        GameActor.scratch[0] = pieceIndex;
                        if (!TrackGeometry.isWithinPiece(GameActor.scratch[1], GameActor.scratch[2], seg, GameActor.scratch[0])
                                && !TrackGeometry.advanceSegmentIndex(GameActor.scratch[1], GameActor.scratch[2], seg, idx, dir, false)) {
                            TrackGeometry.attachToSegment(this, seg);
                            GameActor.scratch[0] = pieceIndex;
                            GameActor.scratch[1] = trackX;
                            GameActor.scratch[2] = trackY;
                        }
                    }
                }

                if (GameActor.scratch[2] < posY) {
                    dir = !dir;
                }

                trackForward = dir;
                onLoop = true;
            }

            if (isTooSteepToStand()) {
                setAnimation(getSeq() == 172 ? 172 : 2, 0);
            }

            if ((state & 0x80000000) == 0) {
                if ((TrackGeometry.getSegmentFlags(trackIndex) & 15) == 1 && (TrackGeometry.getPieceFlags(trackIndex, pieceIndex) & 4096) == 0) {
                    setState(2, 0);
                } else {
                    setState(1, 0);
                }

                // Only a landing from a fall onto a standable, non-loop piece plays startLanding.
                if (oldState == 16 && !isTooSteepToStand() && !onLoop) {
                    startLanding();
                }
            }

            trackX = posX;
            trackY = posY;
            ySpeed = 0;
            // Spring pieces enforce at least 1344 and animation 69; rails use 241.
            if (onSpringTile()) {
                if (trackSpeed < 1344) {
                    trackSpeed = 1344;
                }

                setAnimation(69, 14);
            } else if (isOnRail()) {
                setAnimation(241, 0);
            }
            return true;
        }
        return false;
    }

    /**
     * Speed is taken as a magnitude: 4928 or more gives 4, 1792 or more gives 3, and 448 or more
     * gives 2 (or 172). Below that it goes idle only if allowIdle is set; it returns false when
     * nothing was chosen, or during base 6. For example, -2000 selects 3.
     */
    private boolean setRunAnimation(int speed, boolean allowIdle) {
        if (speed < 0) {
            speed = -speed;
        }

        if (baseAnimation(getSeq()) == 6) {
            return false;
        }

        if (speed >= 4928) {
            setAnimation(4, 14);
        } else if (speed >= 1792) {
            setAnimation(3, 14);
        } else if (speed >= 448) {
            setAnimation(getSeq() == 172 ? 172 : 2, 14);
        } else {
            if (!allowIdle) {
                return false;
            }

            setAnimation(0, 0);
        }
        return true;
    }

    /**
     * Settles the animation after touching down. Holding forward keeps running at least 448.
     * Ability 2 turns a fall into the matching run. Otherwise the hero keeps its run if the speed
     * supports it, or falls back to idle or a landing animation; the slam's second stage becomes
     * its shaking third stage.
     */
    private void startLanding() {
        int speed = TrackGeometry.getSignedSpeed(this);
        setAnimation(baseAnimation(getSeq()), 0);
        GameActor.trackSideLock = -1;
        updateBox();
        if (isForwardKeyDown(true) && getSeq() != 182 && getSeq() != 181) {
            setAnimation(2, 14);
            if (Math.abs(speed) < 448) {
                TrackGeometry.setSignedSpeed(this, 448, true);
                speed = 448;
            }

            setRunAnimation(speed, false);
            return;
        }

        if (hasAbility(2) && (getSeq() == 9 || getSeq() == 8)) {
            setAnimation(4, 14);
            setRunAnimation(speed, true);
            return;
        }

        if (getSeq() != 8 && getSeq() != 3 && getSeq() != 4 && getSeq() != 2 && getSeq() != 172
                && getSeq() != 69 && getSeq() != 10 && getSeq() != 11 || !setRunAnimation(speed, false)) {
            if (getSeq() != 9 && getSeq() != 8 && getSeq() != 6) {
                if (getSeq() == 181) {
                    setAnimation(182, 128);
                    ActionUtil.shakeScreen(3, 3, 7);
                    return;
                }

                if (getSeq() == 9) {
                    setAnimation(0, 0);
                }

                if (getSeq() == 173) {
                    setAnimation(174, 128);
                }
                return;
            }

            if (hasAbility(1)) {
                setAnimation(174, 128);
                return;
            }

            setAnimation(0, 128);
        }
    }

    /**
     * Only works with ability 2. Each call spends 1 from params[15]; for the 7168 boost, reaching
     * zero ends the boost and leaves speed alone. The first boost records its start x. Speed is
     * raised to at least the boost value in the facing direction, and an effect spawns while the
     * attack key is held.
     */
    private void applyBoost(int speed) {
        if (!hasAbility(2)) {
            return;
        }

        if (speed > speedLimit) {
            speedLimit = speed;
        }

        params[15]--;
        // For example, params[15] at 1 drops to 0, so a 7168 boost stops and clears
        // GameState.boostActive.
        if (params[15] <= 0 && speed == 7168) {
            GameState.boostActive = false;
            params[15] = 0;
            return;
        }

        int current = isOnTrack() ? trackSpeed : xSpeed;
        if (GameState.boostStartX == 0 && !GameState.boostActive) {
            GameState.boostDistance = 0;
            GameState.boostStartX = posX;
            GameState.boostActive = true;
        }

        if (Math.abs(current) < speed) {
            if ((stateFlags & 1) == 0) {
                current = speed;
            } else {
                current = -speed;
            }
        }

        if (isOnTrack()) {
            trackSpeed = Math.abs(current);
        } else {
            xSpeed = current;
        }

        if (GameState.checkKey(16416, false)) {
            SpriteLogic.spawnEffect(1073741824, 3, 0, posX >> 8, posY >> 8, 30, stateFlags);
        }
    }

    /**
     * Used when the hero is neither standing nor on track. It lifts the hero 4096 and then steps
     * collision and full update calls until it stops falling, which also runs all per-frame timers
     * once per step. The animation from before the drop is put back afterwards.
     */
    public final void dropToGround(int amount) {
        if (state != 0 && !isOnTrack()) {
            int savedAnim = getSeq();
            posY -= 4096;
            setState(16, 0);
            setAnimation(9, 0);
            ySpeed = 16384;
            while (state == 16 && ySpeed > 0) {
                TrackGeometry.moveWithCollisions(this);
                update();
            }

            setAnimation(savedAnim, 0);
        }
    }

    /**
     * Sets the flag that makes update restore the snapshot position and skip state logic.
     */
    final void lockControls() {
        params[10] = 1;
    }

    final void unlockControls() {
        params[10] = 0;
    }

    /**
     * Copies the checkpoint's position only; speed and state are left as they are.
     */
    static void moveToCheckpoint(int index) {
        GameActor.player.posX = GameState.checkpoints[index].posX;
        GameActor.player.posY = GameState.checkpoints[index].posY;
    }

    /**
     * The cheat skips all contact. A type 45 carrier is knocked loose first. While params[25]
     * runs, a type 65542 sprite is hit instead of hurting the hero. Kind 5 kills at once.
     * Otherwise, after a 25-frame cooldown, one hit is used, knockback applied and state 19
     * entered, or death if none remain.
     */
    final void onEnemyContact(GameActor other, int hitKind) {
        if (ActionUtil.isCheatEnabled(4)) {
            return;
        }

        if (carrier != null && carrier.type == 45) {
            carrier.setAnimation(2, 0);
            carrier.state = 8;
            clearPendingAction();
            GameActor.player.carrier = null;
        }

        if (params[25] > 0 && other.type == 65542) {
            SpriteLogic.onHit(other, GameActor.player, 0);
            return;
        }

        if (state == 20) {
            return;
        }

        if (hitKind == 5) {
            startDying();
            return;
        }

        if (params[17] > 0) {
            return;
        }

        params[17] = 25;
        if (isFirstHero) {
            MenuScreens.playSound(0, 16, false);
        } else {
            MenuScreens.playSound(0, 13, false);
        }

        params[31]--;
        GameState.playerHit = true;
        if (params[31] <= 0) {
            params[18] = 1;
            params[17] = 0;
            if (handleDeath()) {
                return;
            }
        }

        // Moves params[22] a quarter of the way toward 2000; starting from 5000, it becomes 5000 -
        // 750 = 4250.
        params[22] -= params[22] - 2000 >> 2;
        int pushSpeed = isFirstHero ? 2688 : 1344;
        int lift = isFirstHero ? 2688 : 224;
        // A hit from the front while slow pushes the hero backward at the knockback speed. When
        // already faster, the speed is set toward the side the hit came from. The first hero gets
        // 2688 of push and lift; the second hero gets 1344 and 224.
        boolean hitFromFront = other.posX > posX && (stateFlags & 1) == 0 || other.posX < posX && (stateFlags & 1) != 0;
        if (Math.abs(TrackGeometry.getSignedSpeed(this)) < pushSpeed) {
            TrackGeometry.setSignedSpeed(this, pushSpeed, !hitFromFront);
        } else {
            TrackGeometry.setSignedSpeed(this, pushSpeed, hitFromFront);
        }

        setAnimation(79, 142);
        ySpeed = -lift;
        setState(19, 0);
    }

    /**
     * Enters the dying state only when params[18] has been set by the last hit. It returns whether
     * that happened, so callers can stop.
     */
    private boolean handleDeath() {
        if (params[18] != 0) {
            setAnimation(80, 128);
            setState(20, 0);
            carrier = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Contact bit 32 plays the hurt sound for the current hero and starts dying. Unlike
     * onEnemyContact, it ignores remaining hits.
     */
    private boolean handleHazard() {
        if ((tileContacts[2][0] & 32) != 0) {
            if (isFirstHero) {
                MenuScreens.playSound(0, 16, false);
            } else {
                MenuScreens.playSound(0, 13, false);
            }

            startDying();
            return true;
        } else {
            return false;
        }
    }

    private void startDying() {
        setAnimation(80, 128);
        setState(20, 0);
        carrier = null;
    }

    @Override
    final void draw() {
        // Bit 0x800000, cleared in initialize, hides the hero. Palette 1 is used while params[25]
        // is positive.
        if ((stateFlags & 0x800000) != 0) {
            return;
        }

        if (params[25] > 0) {
            sprite.setPalette(1);
        } else {
            sprite.setPalette(0);
        }

        super.draw();
        // While a boost is active and the attack key is held, an overlay from template 3 is drawn
        // in step with the player's idle animation length.
        if (hasAbility(2) && GameState.boostActive && GameState.checkKey(16416, true)) {
            Player hero = GameActor.player;
            GameState.templates[3].drawFrame(GameState.graphics, 0, GameState.frameCounter % hero.sprite.getAnimLength(0),
                    (hero.posX >> 8) - GameState.cameraX, (hero.posY >> 8) - GameState.cameraY, hero.stateFlags, 0, 0);
        }
    }

    /**
     * Kind 1 lands the hero on other as a carrier, standing on its top bound; type 47 uses its
     * bounds as absolute. Kind 4 starts the hook dash toward other, storing nextAnim in phase for
     * when it arrives.
     */
    public final void onSpecialAction(GameActor other, int kind, int nextAnim) {
        switch (kind) {
            case 1:
                GameActor.player.startLanding();
                carrier = other;
                if (other.type == 47) {
                    posY = other.bounds[1] - 256;
                } else {
                    posY = other.posY + other.bounds[1] - 256;
                }

                if (state == 19) {
                    setAnimation(0, 0);
                }

                setState(3, 0);
                ySpeed = 0;
                return;
            case 4:
                setState(11, nextAnim);
                setAnimation(234, 0);
                TrackGeometry.setSignedSpeed(this, 1, true);
                hookTarget = other;
                break;
            default:
                break;
        }
    }

    public static void setPendingAction(int action, int param) {
        pendingAction = action;
        pendingParam = param;
    }

    public static void clearPendingAction() {
        pendingAction = 0;
        pendingParam = 0;
    }

    /**
     * Aims at the nearest sprite ahead, or straight along the facing when there is none, and
     * returns the angle. A target within 12288 returns -1 and nothing is thrown. Launch speed
     * grows with the frames charged, capped at 6, giving at most 14336 + 6 * 768 = 18944. The hook
     * starts at the hero's feet in state 1.
     */
    private int throwHook() {
        nearbySprite = findNearestSprite(true, false);
        int direction = (stateFlags & 1) == 0 ? 0 : GameState.angleHalf;
        if (nearbySprite != null) {
            if (SpriteLogic.approxDistance(posX - nearbySprite.posX, posY - nearbySprite.posY) <= 12288) {
                return -1;
            }

            direction = GameState.angleOf(nearbySprite.posX - posX, posY - nearbySprite.posY);
        }

        int power = GameActor.thrownHook.params[4];
        if (power > 6) {
            power = 6;
        }

        GameActor.thrownHook.setAnimation(TrackGeometry.getAngleSector(direction), 0);
        int launchSpeed = 14336 + power * 768;
        GameActor.thrownHook.stateFlags &= -2;
        GameActor.thrownHook.stateFlags |= stateFlags & 1;
        GameActor.thrownHook.xSpeed = launchSpeed * GameState.cos(direction) >> 8;
        GameActor.thrownHook.ySpeed = -launchSpeed * GameState.sin(direction) >> 8;
        GameActor.thrownHook.params[3] = direction;
        GameActor.thrownHook.posX = posX;
        GameActor.thrownHook.posY = posY + bounds[3];
        GameActor.thrownHook.state = 1;
        GameActor.thrownHook.stateFlags &= -8388609;
        GameActor.thrownHook.stateFlags |= 33554432;
        GameActor.thrownHook.updateBox();
        return direction;
    }

    /**
     * Searches sprites with flag 262144 that are at most 512 below the hero, on the facing side
     * (the opposite side when forward is false). A sprite qualifies within 32768, and when an
     * arena is active, no farther than the arena edge on that side. The nearest is returned and
     * its distance left in scratch[0], which stays 32768 when nothing is found.
     */
    private GameActor findNearestSprite(boolean forward, boolean option) {
        GameActor foundSprite = null;
        int bestDistance = 32768;
        GameActor.scratch[0] = 32768;
        boolean lookRight = (stateFlags & 1) == 0;
        if (!forward) {
            lookRight = !lookRight;
        }

        for (int k = 0; k < GameState.spriteCount; ++k) {
            GameActor test;
            if (((test = GameState.spriteList[k]).flags & 262144) != 0 && test.posY - posY <= 512 && (lookRight ? test.posX >= posX : test.posX <= posX)) {
                int distance = SpriteLogic.approxDistance(posX - test.posX, posY - test.posY);
                int arenaEdgeDistance = -9999;
                if (GameState.cameraZone != null) {
                    if (lookRight) {
                        arenaEdgeDistance = SpriteLogic.approxDistance(posX - GameState.cameraZone.bounds[2], 0);
                    } else {
                        arenaEdgeDistance = SpriteLogic.approxDistance(posX - GameState.cameraZone.bounds[0], 0);
                    }
                }

                if (distance <= 32768 && (arenaEdgeDistance == -9999 || distance <= arenaEdgeDistance) && (foundSprite == null || foundSprite != null && distance < bestDistance)) {
                    bestDistance = distance;
                    foundSprite = test;
                    GameActor.scratch[0] = distance;
                }
            }
        }

        return foundSprite;
    }

    /**
     * Runs the melee combo each frame in state 10. Leaving the carrier ends the attack in a fall;
     * reset only clears the timers. A fire press within 6 frames of the last counts as repeated,
     * and a combo continues if repeated or pressed under 3 frames ago. When the chain finishes,
     * the saved state returns, with state 11 mapped to 0. The first hero also regains its speed,
     * 4480 after a fast run.
     */
    private void updateAttack(boolean reset) {
        if (carrier != null && !TrackGeometry.isStillRiding(carrier, this, false)) {
            carrier = null;
            setAnimation(9, 0);
            setState(16, 0);
            return;
        }

        if (reset) {
            lastFireFrame = 0;
            fireRepeated = false;
            return;
        }

        if (GameState.checkKey(16416, false)) {
            fireRepeated = GameState.frameCounter - lastFireFrame < 6;
            lastFireFrame = GameState.frameCounter;
        } else {
            if (GameState.checkAnyKey(false)) {
                lastFireFrame = 0;
            }
            fireRepeated = false;
        }

        boolean finished = false;
        boolean combo = fireRepeated || GameState.frameCounter - lastFireFrame < 3;
        switch (getSeq()) {
            case 171:
                params[27] = 2;
                // An attack started from state 1 ends in a fall instead, with a small 768 upward
                // kick when there is no vertical speed.
                if (prevState == 1) {
                    if (isAnimEnded()) {
                        setState(16, 0);
                    }

                    if (ySpeed == 0) {
                        ySpeed -= 768;
                    }
                    break;
                }

                if (isAnimEnded()) {
                    finished = true;
                }
                break;
            case 227:
                params[27] = 2;
                if (isAnimEnded()) {
                    if (combo) {
                        setAnimation(228, 0);
                        break;
                    }
                    finished = true;
                }
                break;
            case 228:
                params[27] = 2;
                if (isAnimEnded()) {
                    if (combo) {
                        // The third hit picks 230 or 229 at random, but only when a sprite is
                        // ahead; otherwise it always plays 229.
                        if (findNearestSprite(true, false) != null && GameState.nextRandom() % 2 == 0) {
                            setAnimation(230, 0);
                            break;
                        }
                        setAnimation(229, 0);
                        break;
                    }
                    finished = true;
                }
                break;
            case 229:
            case 230:
                params[27] = 5;
                if (isAnimEnded()) {
                    finished = true;
                }
                break;
            case 231:
                if (isAnimEnded()) {
                    prevState = 0;
                    prevPhase = 0;
                    if (combo) {
                        setAnimation(232, 0);
                        break;
                    }
                    finished = true;
                }
                break;
            case 232:
                if (isAnimEnded()) {
                    prevState = 0;
                    prevPhase = 0;
                    if (combo) {
                        setAnimation(233, 0);
                        break;
                    }
                    finished = true;
                }
                break;
            case 233:
                if (isAnimEnded()) {
                    prevState = 0;
                    prevPhase = 0;
                    finished = true;
                }
                break;
            default:
                break;
        }

        if (finished) {
            lastFireFrame = 0;
            fireRepeated = false;
        }

        if (finished) {
            if (prevState == 11) {
                prevState = 0;
                prevPhase = 0;
            }

            setState(prevState, prevPhase);
            if (isFirstHero) {
                if (animBeforeAttack == 4 || animBeforeAttack == 3) {
                    speedBeforeAttack = 4480;
                }

                setAnimation(animBeforeAttack, 0);
                TrackGeometry.setSignedSpeed(this, speedBeforeAttack, true);
                return;
            }

            setAnimation(0, 0);
        }
    }
}
