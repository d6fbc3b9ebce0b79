/**
 * Moves game actors through a world made of 16-unit tile cells and polyline tracks, and runs the
 * per-frame logic of a few level objects and a two-part boss. Positions carry 8 fractional bits,
 * so a value shifted right by 8 is a whole unit and a whole unit divided by 16 is a tile column or
 * row. Track pieces are read from GameActor.trackRows into the shared GameActor.pieceX0..pieceY1
 * fields. Results come back through GameActor.scratch or GameActor.pairTable, so a caller must
 * read them before the next helper call overwrites them. moveWithCollisions splits a frame's
 * velocity into sub-steps and after each one runs updateTileContacts and then
 * applyTerrainCollision, or catches a track with resolveSegmentCollision. Actors already on a
 * track advance through moveAlongPath, which hops from piece to piece with advanceSegmentIndex and
 * carrySpeedToNextPiece.
 */
public final class TrackGeometry {

    // Segment rows in GameActor.trackRows: [0] flags, [1] number of segments, [2..5] bounding box,
    // coordinates from index 7, then per-segment lengths and per-segment flags.
    public static void loadPieceEnds(int seg, int idx) {
        // A negative track or piece index returns early and leaves pieceX0..pieceY1 holding
        // whatever the previous call loaded, so callers must not pass -1 and expect cleared
        // values.
        if (seg < 0 || idx < 0) {
            return;
        }
        // Piece idx spans point idx and point idx+1, each point two ints, so neighbouring pieces
        // share an endpoint: piece 2 reads indices 11 to 14, and piece 3 starts again at 13.
        int base = 7 + idx * 2;
        GameActor.pieceX0 = GameActor.trackRows[seg][base++];
        GameActor.pieceY0 = GameActor.trackRows[seg][base++];
        GameActor.pieceX1 = GameActor.trackRows[seg][base++];
        GameActor.pieceY1 = GameActor.trackRows[seg][base++];
    }

    /**
     * Per-piece flags exist only when the track's own flags have bit 32768 set; otherwise every
     * piece reports 0.
     */
    public static int getPieceFlags(int seg, int piece) {
        if ((getSegmentFlags(seg) & 32768) == 0) {
            return 0;
        }
        // With n pieces there are n+1 points (2n+2 ints from index 7) followed by n lengths, so
        // the flags start at 7+3n+2; with n = 4, piece 1 reads index 22.
        return GameActor.trackRows[seg][piece + 7 + 3 * GameActor.trackRows[seg][1] + 2];
    }

    public static int getSegmentFlags(int seg) {
        // A negative index, such as the trackIndex of -1 used for an actor off any track, yields 0
        // instead of indexing the array.
        if (seg < 0) {
            return 0;
        }
        return GameActor.trackRows[seg][0];
    }

    /**
     * Tests whether (x, y) lies in the piece's bounding box using SpriteLogic.inRange against the
     * two end values on each axis.
     */
    public static boolean isWithinPiece(int x, int y, int seg, int idx) {
        int base = 7 + idx * 2;
        int x0 = GameActor.trackRows[seg][base++];
        int y0 = GameActor.trackRows[seg][base++];
        int x1 = GameActor.trackRows[seg][base++];
        int y1 = GameActor.trackRows[seg][base];
        // An axis whose extent is under 512 (two whole units) is not tested at all, so on a nearly
        // flat piece only x decides, and on a nearly vertical one only y decides.
        if ((Math.abs(x0 - x1) < 512 || SpriteLogic.inRange(x, x0, x1))
                && (Math.abs(y0 - y1) < 512 || SpriteLogic.inRange(y, y0, y1))) {

            return true;
        }
        return false;
    }

    /**
     * Tests whether a move from (x0, y0) by (vx, vy) crosses piece idx, and on success leaves the
     * crossing point, in 8-bit fixed point, in scratch[0] and scratch[1].
     */
    public static boolean findPieceCrossing(int x0, int y0, int seg, int idx, int vx, int vy) {
        loadPieceEnds(seg, idx);
        // A cheap rejection comes first: the start point must sit within 32768 (128 whole units)
        // of the piece's span on both axes before any line math is done.
        if (!(SpriteLogic.inRangeMargin(x0, GameActor.pieceX0, GameActor.pieceX1, 32768)
                && SpriteLogic.inRangeMargin(y0, GameActor.pieceY0, GameActor.pieceY1, 32768))) {

            return false;
        }
        int x1 = x0 + vx;
        int y1 = y0 + vy;
        // Adding 128 before the shift rounds to the nearest whole unit, for example 4736 (18.5
        // units) becomes 19; the crossing math below then works in whole units so the products
        // stay small.
        x0 = x0 + 128 >> 8;
        y0 = y0 + 128 >> 8;
        x1 = x1 + 128 >> 8;
        y1 = y1 + 128 >> 8;
        // These writes leave the shared piece fields in whole units rather than fixed point, so
        // code that reads pieceX0..pieceY1 after this call sees rounded, unshifted values.
        GameActor.pieceX0 = GameActor.pieceX0 + 128 >> 8;
        GameActor.pieceY0 = GameActor.pieceY0 + 128 >> 8;
        GameActor.pieceX1 = GameActor.pieceX1 + 128 >> 8;
        GameActor.pieceY1 = GameActor.pieceY1 + 128 >> 8;
        // A flat-piece shortcut: when the piece rises by at most one unit and the move's average y
        // is within one unit of it, the end x is snapped onto the piece's y and the only test is
        // whether that x lies within the piece.
        if (Math.abs(GameActor.pieceY0 - GameActor.pieceY1) <= 1
                && Math.abs((y0 + y1) / 2 - GameActor.pieceY0) <= 1) {

            GameActor.scratch[0] = x1 << 8;
            GameActor.scratch[1] = GameActor.pieceY0 << 8;
            return SpriteLogic.inRange(x1, GameActor.pieceX0, GameActor.pieceX1);
        }
        int x2 = GameActor.pieceX0;
        int y2 = GameActor.pieceY0;
        int x3 = GameActor.pieceX1;
        int y3 = GameActor.pieceY1;
        int crossed;
        // line coefficients of the movement and of the segment, scaled by 256
        long a1 = (long) (x0 - x1) << 8;
        long b1 = (long) (y0 - y1) << 8;
        long a2 = (long) (x2 - x3) << 8;
        long b2 = (long) (y2 - y3) << 8;
        long c1 = (long) (x1 * y0 - x0 * y1) << 8;
        long c2 = (long) (x3 * y2 - x2 * y3) << 8;
        // Two vertical lines are parallel, so they get no crossing.
        if (a1 == 0L && a2 == 0L) {
            crossed = 0;
        } else if (a1 == 0L && b2 == 0L && SpriteLogic.inRange(x0, x2, x3) && SpriteLogic.inRange(y2, y0, y1)) {
            // A vertical move meets a horizontal piece at (x0, y2), provided each coordinate lies
            // within the other line's span.
            GameActor.scratch[0] = x0;
            GameActor.scratch[1] = y2;
            crossed = 1;
        } else if (b1 == 0L && a2 == 0L && SpriteLogic.inRange(x2, x0, x1) && SpriteLogic.inRange(y0, y2, y3)) {
            // The mirror case: a horizontal move meets a vertical piece at (x2, y0).
            GameActor.scratch[0] = x2;
            GameActor.scratch[1] = y0;
            crossed = 1;
        } else {
            // Each line satisfies b*x - a*y = c, so x = p / det by Cramer's rule; equal cross
            // products mean the lines are parallel and get no crossing.
            long det = a2 * b1 - a1 * b2;
            if (a2 * b1 == a1 * b2) {
                crossed = 0;
            } else {
                // The y coordinate comes from putting x back into a line with a nonzero a
                // coefficient, multiplied through by det so only one division is done. Example in
                // whole units: a move from (0,0) to (10,10) against a piece from (0,10) to (10,0)
                // gives det 13107200 and p 65536000, so x = 5 and q = 5.
                long p = a2 * c1 - a1 * c2;
                long pc1 = c1 * det;
                long pc2 = c2 * det;
                long q;
                // The branches choose which line's a coefficient to divide by, so that the divisor
                // a * det is never built from a zero a.
                if (b2 != 0L || a2 == 0L) {
                    if (b1 == 0L && a1 != 0L) {
                        q = (b1 * p - pc1) / (a1 * det);
                    } else if (a1 != 0L) {
                        q = (b1 * p - pc1) / (a1 * det);
                    } else {
                        q = (b2 * p - pc2) / (a2 * det);
                    }
                } else {
                    q = (b2 * p - pc2) / (a2 * det);
                }
                GameActor.scratch[0] = (int) (p / det);
                GameActor.scratch[1] = (int) q;
                crossed = 1;
            }
        }
        if (crossed != 0) {
            // The point goes back to fixed point here, but its low 8 bits are zero, so it is only
            // accurate to a whole unit.
            GameActor.scratch[0] <<= 8;
            GameActor.scratch[1] <<= 8;
            // A crossing of the two infinite lines counts only if the point lies within both the
            // move's box and the piece's box.
            if (SpriteLogic.inRangeBoth(GameActor.scratch[0] >> 8, GameActor.scratch[1] >> 8, x0, y0, x1, y1)
                    && SpriteLogic.inRangeBoth(GameActor.scratch[0] >> 8, GameActor.scratch[1] >> 8, GameActor.pieceX0, GameActor.pieceY0, GameActor.pieceX1, GameActor.pieceY1)) {

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The angle is folded into the range 0..angleHalf by mirroring anything above angleHalf, and
     * that range is then cut into 12 slices. Odd slices round up, so the result runs from 0 to 6;
     * for example, an angle of angleHalf/4 gives t = 3 and a sector of 1 + 1 = 2.
     */
    static int getAngleSector(int angle) {
        int abs = Math.abs(angle);
        if (angle > GameState.angleHalf) {
            abs = GameState.angleFull - abs;
        }
        int t = abs * 12 / GameState.angleHalf;
        return t / 2 + (t % 2);
    }

    /**
     * Clips the infinite line through the segment against the rectangle (x, y, w, h) and writes
     * the entry and exit points to pairTable rows 0 and 1. It returns 0 for no contact, 1 when
     * both points coincide and 2 otherwise.
     */
    static int intersectSegmentRect(int x0, int y0, int x1, int y1, int x, int y, int w, int h) {
        int p0, q0, p1, q1;
        int left = x;
        int right = x + w;
        int top = y;
        int bottom = y + h;

        // Rejects early when the rectangle lies wholly outside the segment's bounding box on
        // either axis.
        if (left > Math.max(x0, x1)) {
            return 0;
        }
        if (right < Math.min(x0, x1)) {
            return 0;
        }
        if (top > Math.max(y0, y1)) {
            return 0;
        }
        if (bottom < Math.min(y0, y1)) {
            return 0;
        }
        // A vertical segment yields the full rectangle height at its x, not the segment's own
        // ends.
        if (x0 - x1 == 0) {
            if (x1 < left || x1 > right) {
                return 0;
            }
            p0 = x1;
            q0 = top;
            p1 = x1;
            q1 = bottom;
        } else {
            // The slope and its products use GameState.divideFix and multiplyFix; any slope that
            // divideFix returns as 0 is treated as horizontal and yields the full rectangle width
            // at y1.
            int m = GameState.divideFix(y0 - y1, x0 - x1);
            if (m == 0) {
                if (y1 < top || y1 > bottom) {
                    return 0;
                }
                p0 = left;
                q0 = y1;
                p1 = right;
                q1 = y1;
            } else {
                // The intercept b = y1 - m*x1 lets y = m*x + b be evaluated at the left and right
                // edges.
                int b = -GameState.multiplyFix(m, x1) + y1;
                p0 = left;
                q0 = GameState.multiplyFix(m, p0) + b;
                // When the edge crossing falls above or below the rectangle, y is clamped to that
                // side and x is solved back as (b - y) / -m, which equals (y - b) / m. If that x
                // is still outside, the line misses the rectangle.
                if (q0 < top || q0 > bottom) {
                    q0 = q0 < top ? top : bottom;
                    p0 = GameState.divideFix(b - q0, -m);
                    if (p0 < left || p0 > right) {
                        return 0;
                    }
                }
                p1 = right;
                q1 = GameState.multiplyFix(m, p1) + b;
                if (q1 < top || q1 > bottom) {
                    q1 = q1 < top ? top : bottom;
                    p1 = GameState.divideFix(b - q1, -m);
                    if (p1 < left || p1 > right) {
                        return 0;
                    }
                }
            }
        }

        GameActor.pairTable[0][0] = p0;
        GameActor.pairTable[0][1] = q0;
        GameActor.pairTable[1][0] = p1;
        GameActor.pairTable[1][1] = q1;
        if (p0 == p1 && q0 == q1) {
            return 1;
        }
        return 2;
    }

    /**
     * Lengths follow the 2n+2 point ints, so with n = 4 pieces, piece 1's length sits at index 7 +
     * 8 + 2 + 1 = 18.
     */
    private static int getPieceLength(int seg, int piece) {
        return GameActor.trackRows[seg][piece + 7 + 2 * GameActor.trackRows[seg][1] + 2];
    }

    private static void detachFromTrack(GameActor actor, int mode) {
        // Only mode 1 clears the track link; the calls made with modes 0 and 2 leave trackIndex
        // unchanged.
        if (mode == 1) {
            actor.trackIndex = -1;
        }
    }

    /**
     * Moves the actor toward (x, y) by at most |step| and returns true once both coordinates match
     * the target in whole units.
     */
    public static boolean moveToward(GameActor actor, int x, int y, int step) {
        int dist = SpriteLogic.approxDistance(x - actor.posX, y - actor.posY);
        step = Math.abs(step);
        // The step is capped at the remaining distance, so a large step lands on the target
        // instead of overshooting it.
        if (step > dist) {
            step = dist;
        }
        // Under one whole unit away counts as arrived, and the actor is left where it is rather
        // than snapped to the target.
        if (dist >> 8 == 0) {
            return true;
        }
        if (step == 0) {
            if (actor.posX == x && actor.posY == y) {
                return true;
            }
            return false;
        }
        // The direction ratio is taken in whole units to keep step times delta small. Example:
        // dist 2560 (10 units), step 512 and an x gap of 6 units give stepX = 512 * 6 / 10 = 307.
        int stepX = step * (x - actor.posX >> 8) / (dist >> 8);
        int stepY = step * (y - actor.posY >> 8) / (dist >> 8);
        // A component that rounds to zero snaps that axis straight onto the target, so a tiny
        // leftover gap on one axis cannot stall the approach.
        if (stepX == 0) {
            actor.posX = x;
        }
        if (stepY == 0) {
            actor.posY = y;
        }
        int newX = stepX + actor.posX;
        int newY = stepY + actor.posY;
        // When the new position lands on the other side of the target on an axis, that axis is
        // clamped to the target.
        if ((actor.posX <= x) != (newX <= x)) {
            newX = x;
        }
        if ((actor.posY <= y) != (newY <= y)) {
            newY = y;
        }
        actor.posX = newX;
        actor.posY = newY;
        if ((actor.posX >> 8) == (x >> 8) && (actor.posY >> 8) == (y >> 8)) {
            return true;
        }

        return false;
    }

    /**
     * Puts the actor's world box in scratch[0..3] and the rider's box in scratch[4..7], then
     * adjusts the actor box's bottom edge before testing overlap.
     */
    public static boolean isStillRiding(GameActor rider, GameActor actor, boolean strict) {
        storeWorldBox(actor, 0);
        storeWorldBox(rider, 4);
        // Strict mode stretches the actor's bottom by its own ySpeed. Otherwise the bottom is set
        // to one unit above the rider's bottom edge.
        if (strict) {
            GameActor.scratch[3] += actor.ySpeed;
        } else {
            GameActor.scratch[3] = rider.posY + rider.bounds[3] - 256;
        }
        return SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4);
    }

    public static boolean boxesOverlap(GameActor actor, GameActor other, boolean strict) {
        // The other actor's box goes in scratch[0..3] and the actor's box in scratch[4..7], the
        // layout that SpriteLogic.rectsCollide is given here.
        storeWorldBox(other, 0);
        storeWorldBox(actor, 4);
        return SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4);
    }

    /**
     * Writes left, top, right and bottom at scratch[offset..offset+3]; callers use offsets 0 and 4
     * so two boxes sit side by side.
     */
    public static void storeWorldBox(GameActor actor, int offset) {
        // For type 47 the bounds are stored as absolute world coordinates and are copied
        // unchanged; every other type has bounds relative to its position.
        if (actor.type == 47) {
            GameActor.scratch[offset] = actor.bounds[0];
            GameActor.scratch[offset + 1] = actor.bounds[1];
            GameActor.scratch[offset + 2] = actor.bounds[2];
            GameActor.scratch[offset + 3] = actor.bounds[3];
        } else {
            GameActor.scratch[offset] = actor.posX + actor.bounds[0];
            GameActor.scratch[offset + 1] = actor.posY + actor.bounds[1];
            GameActor.scratch[offset + 2] = actor.posX + actor.bounds[2];
            GameActor.scratch[offset + 3] = actor.posY + actor.bounds[3];
        }
    }

    /**
     * Samples the tile cells just outside the actor's box into tileContacts. Row 0 holds the
     * column ahead horizontally, row 1 the row above or below, and row 2 the ground row. Entry 0
     * of a row is a summary: the cell count in the low bits, plus 16 if a tile value 1 was seen,
     * and for downward probes also 32 for a tile value 2. The summary is forced to 0 when every
     * cell read was 0, and entries 1 onward hold the raw tile values.
     */
    public static void updateTileContacts(GameActor actor) {
        int belowRow = -1, groundRow = -1;
        if (actor.tileContacts == null) {
            return;
        }
        // All three rows are cleared first, so any row or entry not probed this call reads as 0
        // for applyTerrainCollision.
        for (int ii = 0; ii < 3; ++ii) {
            for (int jj = 0; jj < 8; ++jj) {
                actor.tileContacts[ii][jj] = 0;
            }
        }
        // An empty or inverted box probes nothing and leaves all contacts cleared.
        if (actor.bounds[2] <= actor.bounds[0] || actor.bounds[3] <= actor.bounds[1]) {
            return;
        }
        // Terrain bit 2 probes below only while falling, and it fills row 1. Bit 4 fills the
        // ground row 2 regardless of speed, and both rows share one scan when both are on.
        if ((actor.terrainFlags & 2) != 0 && actor.ySpeed > 0) {
            belowRow = 1;
        }
        if ((actor.terrainFlags & 4) != 0) {
            groundRow = 2;
        }
        if (belowRow >= 0 || groundRow >= 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int probeDepth = 256;
            // A type-196608 actor standing still in state 0 probes 4 units (1024) below its feet
            // instead of 1, so it still finds the ground across small steps.
            if (actor.type == 196608 && actor.state == 0 && actor.ySpeed == 0) {
                probeDepth = 1024;
            }
            // The row index is the cell containing the point just below the box's bottom edge.
            int y = (actor.posY + actor.bounds[3] + probeDepth) >> 8;
            y /= 16;
            int x = (actor.posX + actor.bounds[0]) >> 8;
            x /= 16;
            // Adding one cell width minus one unit before dividing rounds the right edge up, so
            // the loop covers the columns from x to x2-1. A box from 20 to 40 units gives x = 1
            // and x2 = 55 / 16 = 3, which reads columns 1 and 2.
            int x2 = (actor.posX + actor.bounds[2] + (256 << 4) - 256) >> 8;
            x2 /= 16;
            // A very narrow box whose edges round into the same column still reads that one
            // column.
            if (x == x2 && actor.bounds[0] != actor.bounds[2]) {
                ++x2;
            }
            for (; x < x2; ++x) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                if (belowRow >= 0) {
                    actor.tileContacts[belowRow][len] = (byte) tile;
                }
                if (groundRow >= 0) {
                    actor.tileContacts[groundRow][len] = (byte) tile;
                }
                if (tile != 0) {
                    empty = false;
                    if (tile == 1) {
                        flags |= 16;
                    } else if (tile == 2) {
                        flags |= 32;
                    }
                }
            }
            // The count sits in the low bits beside the flag bits; three cells, one of them
            // holding tile 1, give 16 | 3 = 19.
            flags |= len;
            if (empty) {
                flags = 0;
            }
            if (belowRow >= 0) {
                actor.tileContacts[belowRow][0] = (byte) flags;
            }
            if (groundRow >= 0) {
                actor.tileContacts[groundRow][0] = (byte) flags;
            }
        }
        // The upward probe reuses row 1, one unit above the box's top edge, and only records the
        // 16 flag.
        if ((actor.terrainFlags & 2) != 0 && actor.ySpeed < 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int y = (actor.posY + actor.bounds[1] - 256) >> 8;
            y /= 16;
            int x = (actor.posX + actor.bounds[0]) >> 8;
            x /= 16;
            int x2 = (actor.posX + actor.bounds[2] + (256 << 4) - 256) >> 8;
            x2 /= 16;
            if (x == x2 && actor.bounds[0] != actor.bounds[2]) {
                ++x2;
            }
            for (; x < x2; ++x) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                actor.tileContacts[1][len] = (byte) tile;
                if (tile != 0) {
                    empty = false;
                    if (tile == 1) {
                        flags |= 16;
                    }
                }
            }
            flags |= len;
            if (empty) {
                flags = 0;
            }
            actor.tileContacts[1][0] = (byte) flags;
        }
        // The side probe reads the column just beyond the leading edge in the direction of xSpeed,
        // and scans the rows the box spans.
        if ((actor.terrainFlags & 1) != 0 && actor.xSpeed != 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int x;
            if (actor.xSpeed > 0) {
                x = (actor.posX + actor.bounds[2] + 256) >> 8;
                x /= 16;
            } else {
                int px = (actor.posX + actor.bounds[0] - 256) >> 8;
                x = px / 16;
                // Java division truncates toward zero, so a probe point between -15 and -1 units
                // would give column 0; it is moved to column -1 so a point left of the origin is
                // not read as column 0.
                if (px < 0 && x == 0) {
                    x = -1;
                }
            }
            int y = (actor.posY + actor.bounds[1]) >> 8;
            y /= 16;
            int y2 = (actor.posY + actor.bounds[3] + (256 << 4) - 256) >> 8;
            y2 /= 16;
            if (y == y2 && actor.bounds[1] != actor.bounds[3]) {
                ++y2;
            }
            for (; y < y2; ++y) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                actor.tileContacts[0][len] = (byte) tile;
                if (tile != 0) {
                    empty = false;
                    if (tile == 1) {
                        flags |= 16;
                    }
                }
            }
            flags |= len;
            if (empty) {
                flags = 0;
            }
            actor.tileContacts[0][0] = (byte) flags;
        }
    }

    /**
     * moveInProgress blocks nested calls while a move runs, and every return path below clears it
     * again.
     */
    public static void moveWithCollisions(GameActor actor) {
        if (actor.moveInProgress) {
            return;
        }
        actor.moveInProgress = true;
        // For type 196608 the work goes to GameActor.player. Riding a track uses moveAlongTrack,
        // and player states 5, and 16 with phase bit 2048, skip movement this frame.
        if (actor.type == 196608) {
            if (GameActor.player.isOnTrack()) {
                GameActor.player.moveAlongTrack();
                actor.moveInProgress = false;
                return;
            } else if (GameActor.player.state == 5
                    || (GameActor.player.state == 16 && (GameActor.player.phase & 2048) != 0)) {

                actor.moveInProgress = false;
                return;
            }

        } else {
            // Other actors that are on a track and have state bit 2048 travel along it by
            // trackSpeed instead of moving freely.
            if (actor.trackIndex >= 0) {
                if ((actor.stateFlags & 2048) != 0) {
                    moveAlongPath(actor, actor.trackSpeed, 0);
                    actor.moveInProgress = false;
                    return;
                }
            }
        }
        // Without any speed there is nothing to move, unless terrain bit 4 asks for the ground
        // probe every frame.
        if (!(actor.xSpeed != 0 || actor.ySpeed != 0 || (actor.terrainFlags & 4) != 0)) {

            actor.moveInProgress = false;
            return;
        }

        int maxSpeed, step;
        int stepX = 15 * 256;
        int stepY = 15 * 256;
        int vx = actor.xSpeed;
        int vy = actor.ySpeed;
        // The larger speed sets the count of 15-unit sub-steps, and the loop runs steps + 1 times.
        // xSpeed 9000 and ySpeed -2000 give steps = 2, so x moves 3840, 3840 and 1320, while y
        // moves its full -2000 in the first pass.
        maxSpeed = Math.abs(vx) < Math.abs(vy) ? Math.abs(vy) : Math.abs(vx);
        int steps = maxSpeed / (15 * 256);
        int prevX = actor.posX;
        int prevY = actor.posY;
        int startX = prevX;
        if (actor.type == 196608) {
            // A successful segment attach makes steps -1, so the sub-step loop is skipped and the
            // move ends here; failure instead ORs the low 16 bits into GameState.enabledKeys.
            if (GameActor.player.tryAttachToSegment()) {
                steps = -1;
                GameState.enabledKeys = -1;
            } else {
                GameState.enabledKeys |= 65535;
            }
            if (steps < 0) {
                actor.moveInProgress = false;
                return;
            }

        }

        for (int ii = 0; ii < steps + 1; ++ii) {
            step = stepX;
            if (vx < 0) {
                step = -stepX;
            }
            if (Math.abs(vx) < Math.abs(step)) {
                step = vx;
            }
            vx = vx - step;
            actor.posX += step;
            step = stepY;
            if (vy < 0) {
                step = -stepY;
            }
            if (Math.abs(vy) < Math.abs(step)) {
                step = vy;
            }
            vy = vy - step;
            actor.posY += step;
            // Contacts are refreshed after every sub-step so that collision handling sees the
            // position just reached and not the frame's end point.
            updateTileContacts(actor);
            if (actor.type == 196608) {
                if (!GameActor.player.updateSegmentMotion()) {
                    break;
                }
            } else {
                // Catching a track ends the loop because resolveSegmentCollision has zeroed the
                // speeds and placed the actor on the piece.
                if ((actor.stateFlags & 2048) != 0 && resolveSegmentCollision(actor)) {
                    break;
                }
                applyTerrainCollision(actor);
                // An actor with flag 1024 that is carrying the player shifts the player by exactly
                // this sub-step's displacement.
                if ((actor.flags & 1024) != 0 && GameActor.player.carrier == actor) {
                    GameActor.player.posX += actor.posX - prevX;
                    GameActor.player.posY += actor.posY - prevY;
                }
            }
            // When collision handling zeroed a speed, the rest of that axis's travel is dropped
            // and its step size becomes 0.
            if (actor.xSpeed == 0) {
                vx = 0;
                stepX = 0;
            }
            if (actor.ySpeed == 0) {
                vy = 0;
                stepY = 0;
            }
            if (vx == 0 && vy == 0) {
                break;
            }
            prevX = actor.posX;
            prevY = actor.posY;
        }
        // After the player moves sideways, a probe copy is stepped back by up to one unit against
        // the motion and run through horizontal collision with snap (32) and side probe (1). A
        // move of +3000 gives a step back of -256. If the snap moved the probe, the player's x
        // takes the probe's x.
        if (actor.posX != startX && actor.type == 196608) {
            copyXform(GameActor.probeActor, actor);
            GameActor.probeActor.terrainFlags = 32 | 1;
            GameActor.probeActor.xSpeed = GameActor.probeActor.posX - startX;
            step = 256;
            if (256 > Math.abs(GameActor.probeActor.xSpeed)) {
                step = Math.abs(GameActor.probeActor.xSpeed);
            }
            vx = -(GameActor.probeActor.xSpeed < 0 ? -1 : (GameActor.probeActor.xSpeed > 0 ? 1 : 0)) * step;
            GameActor.probeActor.posX += vx;
            int probeX = GameActor.probeActor.posX;
            GameActor.probeActor.ySpeed = 0;
            GameActor.probeActor.trackIndex = -1;
            updateTileContacts(GameActor.probeActor);
            applyTerrainCollision(GameActor.probeActor);
            if (probeX != GameActor.probeActor.posX) {
                actor.posX = GameActor.probeActor.posX;
            }
        }
        actor.moveInProgress = false;
    }

    /**
     * Advances the actor distance units along its current piece, walking the move in small
     * sub-steps and hopping to neighbouring pieces. It returns adjustFlags when it reattaches to a
     * track end, and 0 otherwise.
     */
    public static int moveAlongPath(GameActor actor, int distance, int adjustFlags) {
        int startPathX = actor.trackX, startPathY = actor.trackY;
        int oldX = actor.posX, oldY = actor.posY, result = 0, remainY, remainX, divisions;
        if (distance > 0 && actor.trackIndex >= 0) {
            // The target point comes from pointAlongPiece; the offset to it is stored as
            // xSpeed/ySpeed so that a later change to those values can be detected inside the
            // loop.
            pointAlongPiece(actor.trackX, actor.trackY, distance, actor.trackIndex, actor.pieceIndex, actor.trackForward);
            remainX = GameActor.scratch[0] - actor.trackX;
            remainY = GameActor.scratch[1] - actor.trackY;
            actor.xSpeed = remainX;
            actor.ySpeed = remainY;
            int vx = actor.xSpeed;
            int vy = actor.ySpeed;
            // Larger moves get more sub-steps: a largest axis delta up to 16 whole units uses 2,
            // and above 16, 32 and 64 uses 8, 16 and 32. A 20-unit x move (5120) becomes 8 steps
            // of 640.
            divisions = 2;
            int maxDeltaPx = Math.max(Math.abs(remainX), Math.abs(remainY)) >> 8;
            if (maxDeltaPx > 64) {
                divisions = 32;
            } else if (maxDeltaPx > 32) {
                divisions = 16;
            } else if (maxDeltaPx > 16) {
                divisions = 8;
            }
            int dx = Math.abs(remainX / divisions), dy = Math.abs(remainY / divisions);
            // An axis whose per-step share rounds to zero is dropped; when both do, the call
            // returns 0 without moving the actor.
            if (dx == 0) {
                remainX = 0;
            }
            if (dy == 0) {
                remainY = 0;
            }
            if (dx == 0 && dy == 0) {
                return 0;
            }
            while (remainX != 0 || remainY != 0) {
                int deltaX = dx;
                if (remainX < 0) {
                    deltaX = -dx;
                }
                if (Math.abs(remainX) < Math.abs(deltaX)) {
                    deltaX = remainX;
                }
                remainX -= deltaX;
                actor.posX += deltaX;
                actor.trackX += deltaX;
                int deltaY = dy;
                if (remainY < 0) {
                    deltaY = -dy;
                }
                if (Math.abs(remainY) < Math.abs(deltaY)) {
                    deltaY = remainY;
                }
                remainY -= deltaY;
                actor.posY += deltaY;
                actor.trackY += deltaY;
                // Leaving the piece at a joint makes advanceSegmentIndex put the next piece index
                // in scratch[0] and its entry point in scratch[1] and scratch[2].
                if (advanceSegmentIndex(actor.trackX, actor.trackY, actor.trackIndex, actor.pieceIndex, actor.trackForward, (adjustFlags & 1) != 0)) {
                    if (actor.type != 196608 || !GameActor.player.isOnSteepPiece()) {
                        if (actor.type != 196608 || !GameActor.player.isNextPieceSteep()) {
                            // Speed is converted to the next piece's direction unless the player
                            // is on, or about to enter, a steep piece.
                            actor.trackSpeed = carrySpeedToNextPiece(actor.trackIndex, actor.pieceIndex, actor.trackSpeed, actor.trackForward);
                        }
                    }
                    // trackSpeed is kept non-negative; the direction of travel lives in
                    // trackForward instead.
                    if (actor.trackSpeed < 0) {
                        actor.trackSpeed = -actor.trackSpeed;
                    }
                    actor.pieceIndex = (short) GameActor.scratch[0];
                    if (actor.type == 196608) {
                        if ((actor.state & 0x80000000) == 0) {
                            if ((getSegmentFlags(actor.trackIndex) & 0xf) == 1 && (getPieceFlags(actor.trackIndex, actor.pieceIndex) & 4096) == 0) {
                                GameActor.player.setState(2, actor.phase);
                            } else {
                                GameActor.player.setState(1, actor.phase);
                            }
                        }
                        GameActor.player.updateSlopeAccel();
                        actor.setAnimation(GameActor.player.getAnimationFor(actor.getSeq()), 14);
                        actor.stateFlags = GameActor.scratch[0];
                    }
                    // The actor is snapped onto the next piece's entry point, so its position and
                    // its track point agree at the joint.
                    actor.trackX = GameActor.scratch[1];
                    actor.trackY = GameActor.scratch[2];
                    actor.posX = actor.trackX;
                    actor.posY = actor.trackY;
                    // The remaining distance is the original minus the straight-line distance
                    // already covered from the start track point, plus slopeAccel. With 2048
                    // requested, 1280 covered and no slope term, 768 is passed on to the next
                    // piece.
                    distance = distance - SpriteLogic.approxDistance(startPathX - actor.trackX, startPathY - actor.trackY) + actor.slopeAccel;
                    if ((actor.flags & 1024) != 0 && GameActor.player.carrier == actor) {
                        GameActor.player.posX += actor.posX - oldX;
                        GameActor.player.posY += actor.posY - oldY;
                    }
                    // The recursion continues the move on the new piece and shifts a carried
                    // player itself, so this path returns its result directly and skips the shift
                    // at the end.
                    result = moveAlongPath(actor, distance, adjustFlags);
                    detachFromTrack(actor, 2);
                    return result;
                }
                // The contact probe runs with the box bottom raised by 2 units, so the floor under
                // a track-riding actor is not read as a hit; the bound is restored right after.
                if ((actor.terrainFlags & 3) != 0) {
                    actor.bounds[3] -= (2 << 8);
                    updateTileContacts(actor);
                    actor.bounds[3] += (2 << 8);
                    if (actor.type == 196608) {
                        GameActor.player.checkGround();
                    }
                }
                // When anything in this sub-step changed xSpeed or ySpeed from the values set
                // before the loop, the step is undone and the actor stops with trackSpeed 0.
                if (!(vx == actor.xSpeed && vy == actor.ySpeed)) {

                    actor.posX -= deltaX;
                    actor.trackX -= deltaX;
                    actor.posY -= deltaY;
                    actor.trackY -= deltaY;
                    actor.trackSpeed = 0;
                    break;
                }
                // The player relies on updateSegmentMotion to keep going, and other actors keep
                // going while still inside the piece's box.
                if (actor.type == 196608 && (actor.state & 0x80000000) == 0) {
                    if (GameActor.player.updateSegmentMotion()) {
                        continue;
                    }
                } else {
                    if (isWithinPiece(actor.trackX, actor.trackY, actor.trackIndex, actor.pieceIndex)) {
                        continue;
                    }
                    // An actor that ran off the piece but not at a joint is reattached to the
                    // nearer track end when adjustFlags has bit 2 or 4; bit 4 also keeps its old
                    // direction. Without either bit it is detached.
                    if ((adjustFlags & 6) != 0) {
                        boolean savedForward = actor.trackForward;
                        attachToSegment(actor, actor.trackIndex);
                        actor.posX = actor.trackX;
                        actor.posY = actor.trackY;
                        if ((adjustFlags & 4) != 0) {
                            actor.trackForward = savedForward;
                        }
                        result = adjustFlags;
                    } else {
                        detachFromTrack(actor, 1);
                    }
                }
                break;
            }

            // Shifts a carried player by the whole displacement of this call.
            if ((actor.flags & 1024) != 0 && GameActor.player.carrier == actor) {
                GameActor.player.posX += actor.posX - oldX;
                GameActor.player.posY += actor.posY - oldY;
            }
            return result;
        }

        return 0;
    }

    public static void setSignedSpeed(GameActor actor, int speed, boolean forward) {
        // Off a track the speed is stored as a signed xSpeed. It is negated when forward agrees
        // with state bit 1 being set, or backward agrees with it being clear; forward with bit 1
        // set gives -speed.
        if (actor.trackIndex < 0) {
            actor.xSpeed = speed;
            if (forward && (actor.stateFlags & 1) != 0 || !forward && (actor.stateFlags & 1) == 0) {
                actor.xSpeed = -speed;
            }
        } else {
            // On a track only the magnitude is stored, because trackForward already holds the
            // direction.
            actor.trackSpeed = speed;
        }

    }

    public static int getSignedSpeed(GameActor actor) {
        // The reverse of setSignedSpeed on a track: trackSpeed is given a sign from trackForward.
        // Off a track, xSpeed is returned as it is.
        if (actor.trackIndex < 0) {
            return actor.xSpeed;
        }
        if (actor.trackForward) {
            return actor.trackSpeed;
        } else {
            return -actor.trackSpeed;
        }
    }

    /**
     * Moves (x0, y0) by d along the piece and writes the result to scratch[0] and scratch[1]. In
     * every branch, forward heads toward the piece's second point (pieceX1, pieceY1).
     */
    public static void pointAlongPiece(int x0, int y0, int d, int seg, int piece, boolean forward) {
        loadPieceEnds(seg, piece);
        int length, x, y;
        int x1 = GameActor.pieceX0, y1 = GameActor.pieceY0, x2 = GameActor.pieceX1, y2 = GameActor.pieceY1;
        int dx, dy;
        // A vertical piece keeps the piece's x and moves only y; a horizontal piece keeps the
        // piece's y and moves only x.
        if (x1 == x2) {
            x = GameActor.pieceX0;
            dy = d;
            if (GameActor.pieceY0 > GameActor.pieceY1) {
                if (forward) {
                    dy = -dy;
                }
            } else if (!forward) {
                dy = -dy;
            }
            y = y0 + dy;
        } else if (y1 == y2) {
            dx = d;
            if (GameActor.pieceX0 < GameActor.pieceX1) {
                if (!forward) {
                    dx = -dx;
                }
            } else if (forward) {
                dx = -dx;
            }
            x = x0 + dx;
            y = GameActor.pieceY0;
        } else {
            // A slanted piece splits d in proportion to its run and rise over the stored length.
            // For a piece from (0,0) to (3072,4096) with stored length 5120, d = 1280 gives dx 768
            // and dy 1024.
            length = getPieceLength(seg, piece);
            dx = Math.abs(d * (GameActor.pieceX0 - GameActor.pieceX1) / length);
            dy = Math.abs(d * (GameActor.pieceY0 - GameActor.pieceY1) / length);
            // Quadrants 1 and 3 have x and y growing together, while 2 and 4 have y falling as x
            // grows; the signs are set so that forward points toward the second point.
            switch (getSegmentQuadrant(seg, piece)) {
                case 1:
                case 3:
                    if (GameActor.pieceX0 < GameActor.pieceX1) {
                        if (!forward) {
                            dx = -dx;
                            dy = -dy;
                        }
                    } else if (forward) {
                        dx = -dx;
                        dy = -dy;
                    }
                    break;

                case 2:
                case 4:
                    if (GameActor.pieceX0 < GameActor.pieceX1) {
                        if (forward) {
                            dy = -dy;
                        } else {
                            dx = -dx;
                        }
                    } else if (!forward) {
                        dy = -dy;
                    } else {
                        dx = -dx;
                    }
                    break;
            }
            x = x0 + dx;
            y = y0 + dy;
        }
        GameActor.scratch[0] = x;
        GameActor.scratch[1] = y;
    }

    /**
     * Writes to scratch[0] and scratch[1] an offset of length d across the piece: the piece's run
     * and rise are swapped and scaled by d over its approximate length.
     */
    public static void computePieceNormal(int d, int seg, int idx) {
        loadPieceEnds(seg, idx);
        int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1);
        int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1);
        int length = SpriteLogic.approxDistance(dx, dy);
        // If approxDistance gives 1280 for a run of 768 and a rise of 1024, then d = 256 gives ox
        // = 204 and oy = 153 before the signs are applied.
        int ox = d * dy / length;
        int oy = d * dx / length;
        if (dx != 0 && dy != 0) {
            // For slanted pieces the quadrant from getSegmentQuadrant picks the signs, and
            // quadrant 4 keeps both positive.
            switch (getSegmentQuadrant(seg, idx)) {
                case 1:
                    oy = -oy;
                    break;
                case 2:
                    ox = -ox;
                    oy = -oy;
                    break;
                case 3:
                    ox = -ox;
                    break;
            }
        } else {
            // An axis-aligned piece gets the full d across it, and piece flag 32768 being clear
            // flips the offset to the other side.
            if (dx == 0) {
                ox = d;
            } else {
                oy = d;
            }
            if ((getPieceFlags(seg, idx) & 32768) == 0) {
                ox = -ox;
                oy = -oy;
            }
        }
        GameActor.scratch[0] = ox;
        GameActor.scratch[1] = oy;
    }

    /**
     * Reports whether a motion (dx, dy) runs in the piece's forward direction, and writes to
     * scratch[0] the speed that motion has along the piece.
     */
    public static boolean isForwardOnPiece(GameActor actor, int seg, int piece, int dx, int dy, boolean facingRight) {
        if (dx == 0 && dy == 0) {
            // With no motion, the answer compares the x direction of this piece with that of piece
            // 0, flipped when facingRight is false; scratch is not written on this path.
            loadPieceEnds(seg, 0);
            int firstPieceGoesRight = GameActor.pieceX0 < GameActor.pieceX1 ? 1 : 0;
            loadPieceEnds(seg, piece);
            boolean same = firstPieceGoesRight == (GameActor.pieceX0 < GameActor.pieceX1 ? 1 : 0);
            if (!facingRight) {
                same = !same;
            }
            return same;
        }
        loadPieceEnds(seg, piece);
        int x0 = GameActor.pieceX0, y0 = GameActor.pieceY0;
        // Samples a point 8 units (2048) forward along the piece to get its direction (sx, sy).
        pointAlongPiece(x0, y0, 2048, seg, piece, true);
        int sx = GameActor.scratch[0] - x0;
        int sy = GameActor.scratch[1] - y0;
        // scratch[0] is cleared first so a zero-length sample reports speed 0.
        GameActor.scratch[0] = 0;
        if (sx == 0 && sy == 0) {
            return true;
        }
        if (sx != 0) {
            // The motion's x part, or its y part if sx is 0, is scaled by the sample length over
            // the matching sample component: dx 1000 against sx 1536 gives 1000 * 2048 / 1536 =
            // 1333.
            GameActor.scratch[0] = dx * 2048 / sx;
        } else {
            GameActor.scratch[0] = dy * 2048 / sy;
        }
        GameActor.scratch[0] = Math.abs(GameActor.scratch[0]);
        // The direction test uses the sign of dx against sx, and falls back to dy against sy when
        // dx is 0.
        if (dx > 0) {
            return sx > 0;
        }
        if (dx < 0) {
            return sx < 0;
        }
        if (dy > 0) {
            return sy > 0;
        }
        if (dy < 0) {
            return sy < 0;
        }
        return true;
    }

    /**
     * Classifies a piece by slope: the ends are ordered left to right, a y that falls as x grows
     * gives 2 or 4, anything else gives 1 or 3, and piece flag 32768 picks 4 or 3.
     */
    public static int getSegmentQuadrant(int seg, int idx) {
        loadPieceEnds(seg, idx);
        int x0 = GameActor.pieceX0;
        int y0 = GameActor.pieceY0;
        int x1 = GameActor.pieceX1;
        int y1 = GameActor.pieceY1;
        if (x0 > x1) {
            int t = x0;
            x0 = x1;
            x1 = t;
            t = y0;
            y0 = y1;
            y1 = t;
        }
        // The test is in whole units, so a piece with under one unit of rise gives a product of 0
        // and lands in 1 or 3. Ends (0,2560) and (2560,0) give -10 * 10 = -100, a negative
        // product.
        if ((x0 - x1 >> 8) * (y0 - y1 >> 8) < 0) {
            if ((getPieceFlags(seg, idx) & 32768) != 0) {
                return 4;
            }
            return 2;
        }
        if ((getPieceFlags(seg, idx) & 32768) != 0) {
            return 3;
        }
        return 1;
    }

    /**
     * Returns false while the point is still inside the current piece. Otherwise it finds the next
     * piece in the travel direction and writes its index to scratch[0] and its entry point to
     * scratch[1] and scratch[2].
     */
    public static boolean advanceSegmentIndex(int x, int y, int seg, int idx, boolean forward, boolean wrap) {
        if (isWithinPiece(x, y, seg, idx)) {
            return false;
        }
        int next = forward ? idx + 1 : idx - 1;
        // Past either end of the track, wrap loops around (five pieces moving forward from piece 4
        // go to piece 0); without wrap it returns false and the actor stays on its last piece.
        if (next < 0 || next >= GameActor.trackRows[seg][1]) {
            if (wrap) {
                if (next < 0) {
                    next = GameActor.trackRows[seg][1] - 1;
                } else {
                    next = 0;
                }
            } else {
                return false;
            }
        }
        loadPieceEnds(seg, next);
        GameActor.scratch[0] = next;
        // Moving forward enters the next piece at its first point; moving backward enters at its
        // last point.
        if (forward) {
            GameActor.scratch[1] = GameActor.pieceX0;
            GameActor.scratch[2] = GameActor.pieceY0;
        } else {
            GameActor.scratch[1] = GameActor.pieceX1;
            GameActor.scratch[2] = GameActor.pieceY1;
        }
        return true;
    }

    /**
     * Converts a speed across the joint from this piece to the next one in the travel direction.
     * Both pieces are oriented along the travel and measured in whole units from the current
     * piece's start.
     */
    public static int carrySpeedToNextPiece(int seg, int piece, int speed, boolean forward) {
        loadPieceEnds(seg, piece);
        int sx0, ex0, sy0, ey0;
        if (forward) {
            sx0 = GameActor.pieceX0 >> 8;
            ex0 = GameActor.pieceX1 >> 8;
            sy0 = GameActor.pieceY0 >> 8;
            ey0 = GameActor.pieceY1 >> 8;
        } else {
            sx0 = GameActor.pieceX1 >> 8;
            ex0 = GameActor.pieceX0 >> 8;
            sy0 = GameActor.pieceY1 >> 8;
            ey0 = GameActor.pieceY0 >> 8;
        }
        int length = getPieceLength(seg, piece) >> 8;
        int next = forward ? piece + 1 : piece - 1;
        // At either track end there is no next piece, and the speed is returned unchanged; this
        // does not wrap like advanceSegmentIndex.
        if (next < 0 || next >= GameActor.trackRows[seg][1]) {
            return speed;
        }
        loadPieceEnds(seg, next);
        int sx1, ex1, sy1, ey1;
        if (forward) {
            sx1 = GameActor.pieceX0 >> 8;
            ex1 = GameActor.pieceX1 >> 8;
            sy1 = GameActor.pieceY0 >> 8;
            ey1 = GameActor.pieceY1 >> 8;
        } else {
            sx1 = GameActor.pieceX1 >> 8;
            ex1 = GameActor.pieceX0 >> 8;
            sy1 = GameActor.pieceY1 >> 8;
            ey1 = GameActor.pieceY0 >> 8;
        }
        int nextLength = getPieceLength(seg, next) >> 8;
        int dirX = ex0 - sx0;
        int dirY = ey0 - sy0;
        int nextStartX = sx1 - sx0;
        int nextEndX = ex1 - sx0;
        int nextStartY = sy1 - sy0;
        int nextEndY = ey1 - sy0;
        int negDirY = -dirY;
        int negNextStartY = -nextStartY;
        int negNextEndY = -nextEndY;
        // Coordinates are mirrored so the current piece's run is non-negative; s then records
        // whether the next piece's run goes the opposite way in x.
        if (dirX < 0) {
            dirX = -dirX;
            nextStartX = -nextStartX;
            nextEndX = -nextEndX;
        }
        if (negDirY < 0) {
            negDirY = -negDirY;
            negNextStartY = -negNextStartY;
            negNextEndY = -negNextEndY;
        }
        int s = 1;
        if (nextEndX < nextStartX) {
            s = -1;
        }
        int absX = Math.abs(dirX);
        int absY = Math.abs(negDirY);
        int spanX = Math.abs(nextEndX - nextStartX);
        int spanY = Math.abs(negNextEndY - negNextStartY);
        // The result is |speed * (|run0|*|run1| + s*|rise0|*|rise1|) / (len0 * len1)|. Example: a
        // flat 16-unit piece followed by one going 12 across and 16 down (length 20) turns 1000
        // into 1000 * 16 * 12 / 320 = 600.
        return Math.abs(speed * absX * spanX / (length * nextLength) + s * (speed * absY * spanY) / (length * nextLength));
    }

    /**
     * Attaches the actor to the track at whichever end is nearer, comparing distances in whole
     * units.
     */
    public static void attachToSegment(GameActor actor, int seg) {
        int pieceCount = GameActor.trackRows[seg][1];
        actor.trackIndex = (short) seg;
        loadPieceEnds(seg, 0);
        int distToStart = SpriteLogic.approxDistance(actor.posX - GameActor.pieceX0 >> 8, actor.posY - GameActor.pieceY0 >> 8);
        actor.pieceIndex = 0;
        actor.trackForward = true;
        actor.trackX = GameActor.pieceX0;
        actor.trackY = GameActor.pieceY0;
        loadPieceEnds(seg, pieceCount - 1);
        int distToEnd = SpriteLogic.approxDistance(actor.posX - GameActor.pieceX1 >> 8, actor.posY - GameActor.pieceY1 >> 8);
        // A tie goes to the start: piece 0, forward, at its first point. Otherwise the actor
        // starts on the last piece, moving backward from its end point.
        if (distToStart <= distToEnd) {
            return;
        }
        actor.pieceIndex = (short) (pieceCount - 1);
        actor.trackForward = false;
        actor.trackX = GameActor.pieceX1;
        actor.trackY = GameActor.pieceY1;
    }

    public static void updateSpikes(GameActor actor) {
        // State 0 starts the animation chosen by params[1] and moves to state 2.
        switch (actor.state) {
            case 0:
                actor.setAnimation(actor.params[1], 0);
                actor.state = 2;
                break;
            case 2:
                // On levels where hasFlag512 is true, trackSpeed serves as a frame counter. It
                // fires playEvent once it passes 25 on a frame without player contact, then
                // restarts from 0.
                if (MenuScreens.hasFlag512(GameState.currentLevel)) {
                    ++actor.trackSpeed;
                }
                // Touching the player calls onEnemyContact with code 3 on every frame of contact,
                // and during those frames the counter keeps climbing.
                if (SpriteLogic.entitiesCollide(actor, GameActor.player)) {
                    GameActor.player.onEnemyContact(actor, 3);
                } else if (MenuScreens.hasFlag512(GameState.currentLevel) && actor.trackSpeed > 25) {
                    actor.trackSpeed = 0;
                    ActionUtil.playEvent(actor);
                }
                break;
        }
    }

    public static void updateBreakableBlock(GameActor actor) {
        switch (actor.state) {
            case 0:
                actor.setAnimation(actor.params[1], 0);
                actor.state = 1;
                // Bit 262144 is set once, when the block first initialises.
                actor.flags |= 262144;
                break;
            case 1:
                // The player's box goes in scratch[0..3] and the block's box in scratch[4..7]. A
                // hit needs overlap plus either a strike or a hazard pose while the player is not
                // being carried by this block.
                GameActor.player.updateBoxInto(GameActor.scratch);
                storeWorldBox(actor, 4);
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)
                        && (SpriteLogic.isHeroStriking() || isPlayerHazard(actor) && GameActor.player.carrier != actor)) {
                    SpriteLogic.onHit(actor, GameActor.player, 0);
                } else if (GameActor.giant != null && SpriteLogic.entitiesCollide(actor, GameActor.giant)) {
                    SpriteLogic.onHit(actor, GameActor.giant, 0);
                } else if (actor.isAnimEnded() && actor.getSeq() == actor.params[1] + 1) {
                    actor.state = 3;
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                        // the pause is only cosmetic
                    }
                    MenuScreens.playSound(0, 15, false);
                    actor.setAnimation(6, 0);
                    ActionUtil.playEvent(actor);
                }
                break;
            case 3:
                // A block outside GameState.wakeBounds goes back to state 0, so it starts over
                // when it is next updated.
                if (!GameActor.containsPoint(actor.posX, actor.posY, GameState.wakeBounds)) {
                    actor.state = 0;
                }
                break;
        }
    }

    public static void updateLeverAndHook(GameActor actor) {
        switch (actor.state) {
            case 0:
                actor.setAnimation(actor.params[1], 0);
                actor.state = 1;
                break;
            case 1:
                // params[1] selects the object's role. Role 0 acts on the giant once the giant
                // reaches state 32, and role 1 waits for the player.
                switch (actor.params[1]) {
                    case 0:
                        if (GameActor.giant.state == 32) {
                            actor.state = 2;
                            // The giant is launched upward at -3072 with an x speed that keeps its
                            // path pointed at this object. A gap of 5120 across and -10240 in y
                            // gives 5120 * -3072 / -10240 = 1536, and within 15 units there is no
                            // sideways drift.
                            GameActor.giant.ySpeed = -3072;
                            if (GameActor.giant.posX >= actor.posX - (15 << 8)
                                    && GameActor.giant.posX <= actor.posX + (15 << 8)) {

                                GameActor.giant.xSpeed = 0;
                            } else {
                                GameActor.giant.xSpeed = (actor.posX - GameActor.giant.posX) * GameActor.giant.ySpeed / (actor.posY - GameActor.giant.posY);
                            }
                            // Clearing the 0x181 bits on the giant here matches the launch;
                            // updateGiant sets those same bits when a dive starts and clears them
                            // when the giant rises.
                            GameActor.giant.flags &= ~0x181;
                        }
                        break;
                    case 1:
                        // Role 1 fires only when the player touches it while its sequence is 1 and
                        // the giant is in state 25; it puts the giant into state 32.
                        if (SpriteLogic.entitiesCollide(actor, GameActor.player)
                                && actor.getSeq() == 1
                                && GameActor.giant.state == 25) {
                            GameActor.giant.state = 32;
                            actor.setAnimation(2, 128);
                            actor.state = 2;
                            GameActor.giant.setAnimation(10, 0);
                        }
                        break;
                }
                break;
            case 2:
                switch (actor.params[1]) {
                    case 0:
                        // Role 0 stops a giant still in flight on contact, fires the camera zone
                        // event and plays animation 12. Giant state 33 returns this object to
                        // state 1.
                        if (GameActor.giant.state == 32
                                && SpriteLogic.entitiesCollide(actor, GameActor.giant)
                                && GameActor.giant.ySpeed != 0) {
                            GameActor.giant.xSpeed = 0;
                            GameActor.giant.ySpeed = 0;
                            ActionUtil.playEvent(GameState.cameraZone);
                            GameActor.giant.setAnimation(12, 128);
                        }
                        if (GameActor.giant.state == 33) {
                            actor.state = 1;
                        }
                        // While the giant is in state 32, the partner is pulled 5 units per frame
                        // back within 10 units of this object's x, unless its sequence is 56.
                        if (GameActor.giant.state == 32 && GameActor.giantPartner.getSeq() != 56) {
                            if (GameActor.giantPartner.posX < actor.posX - (10 << 8)) {
                                GameActor.giantPartner.posX += 5 << 8;
                            }
                            if (GameActor.giantPartner.posX > actor.posX + (10 << 8)) {
                                GameActor.giantPartner.posX -= 5 << 8;
                            }
                        }
                        break;
                    case 1:
                        if (GameActor.giant.state == 33) {
                            actor.state = 1;
                            actor.setAnimation(1, 0);
                        }
                        break;
                }
                break;
        }
    }

    public static void enterFlyingBossState(GameActor actor) {
        // Each case sets up the state the actor has just been given. States 1, 2 and 6 place it 45
        // units below the camera zone's top edge.
        switch (actor.state) {
            case 1:
                actor.setAnimation(3, 0);
                actor.ySpeed = 0;
                actor.xSpeed = 2560;
                actor.params[2] = 0;
                actor.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                break;
            case 2:
                actor.setAnimation(3, 0);
                actor.params[7] = (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2]) / 2;
                actor.params[8] = GameState.cameraZone.bounds[1] + (45 << 8);
                actor.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                break;
            case 6:
                actor.setAnimation(31, 0);
                actor.params[9] = 0;
                actor.params[11] = 0;
                actor.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                actor.xSpeed = 0;
                actor.ySpeed = 0;
                break;
            case 7:
                actor.setAnimation(7, 128);
                actor.params[9] = 0;
                break;
            case 27:
                // The first pass through state 27 with params[1] equal to 5 switches instead to
                // state 14: a 10-unit leftward dash, state bit 1 set, the camera event fired and
                // the counters reset.
                if (actor.params[25] == 0) {
                    GameState.warningFrames = 0;
                    if (actor.params[1] == 5) {
                        actor.state = 14;
                        actor.xSpeed = -(10 << 8);
                        if ((actor.stateFlags & 1) == 0) {
                            actor.stateFlags ^= 1;
                        }
                        ActionUtil.playEvent(GameState.cameraZone);
                        actor.params[25] = 1;
                        actor.params[23] = 0;
                        GameState.warningFrames = 10;
                        break;
                    }
                }
                // The attack counter steps through GameActor.bossAttackOrder cyclically by modulo,
                // and the chosen entry sets the state to follow the state-13 hop.
                actor.params[23]++;
                actor.state = 13;
                switch (GameActor.bossAttackOrder[actor.params[23] % GameActor.bossAttackOrder.length]) {
                    case 0:
                        actor.params[10] = 1;
                        break;
                    case 1:
                        actor.params[10] = 6;
                        break;
                    case 2:
                        // Order entry 2 depends on params[25]: 0 gives 1 and 1 gives 35, while any
                        // other value leaves params[10] unchanged.
                        if (actor.params[25] == 0) {
                            actor.params[10] = 1;
                        } else if (actor.params[25] == 1) {
                            actor.params[10] = 35;
                        }
                        break;
                }
                break;
            case 35:
                actor.setAnimation(3, 0);
                actor.ySpeed = 0;
                actor.xSpeed = 2560;
                break;
        }
    }

    static void updateGiant(GameActor actor) {
        // A paused game skips the whole update, including the draw order reset at the end.
        if (GameState.isPaused) {
            return;
        }
        GameState.viewTileW = 11;
        // params[21] and params[22] hold the giant's horizontal band in fixed point: 170 and 261
        // units, shifted by cameraX minus an offset of cameraX*viewTileW/mapTileW, with the offset
        // capped at viewTileW*16 - viewWidth. Example: cameraX 100, mapTileW 55 and viewWidth 120
        // give an offset of 20 (under the cap of 56), so the band runs from 250 to 341 units.
        if (GameState.cameraX * GameState.viewTileW / GameState.mapTileW > (GameState.viewTileW << 4) - GameState.viewWidth) {
            actor.params[21] = ((170 - ((GameState.viewTileW << 4) - GameState.viewWidth)) + GameState.cameraX) << 8;
            actor.params[22] = ((261 - ((GameState.viewTileW << 4) - GameState.viewWidth)) + GameState.cameraX) << 8;
        } else {
            actor.params[21] = ((170 - GameState.cameraX * GameState.viewTileW / GameState.mapTileW) + GameState.cameraX) << 8;
            actor.params[22] = ((261 - GameState.cameraX * GameState.viewTileW / GameState.mapTileW) + GameState.cameraX) << 8;
        }
        switch (actor.state) {
            // State 0 plays the intro animation and then hops through state 13 to state 19.
            case 0:
                actor.setAnimation(0, 128);
                if (actor.getSeq() == 0 && actor.isAnimEnded()) {
                    actor.state = 13;
                    actor.params[10] = 19;
                }
                break;
            case 1: {
                // params[1] greater than 1 selects the first animation set (30, 3, 4, 7, 8…);
                // otherwise the second set (48, 43, 44, 45, 46…) is used.
                int entryAnim = actor.params[1] > 1 ? 30 : 48;
                actor.posX = (actor.params[21] + actor.params[22]) / 2;
                if (actor.getSeq() == entryAnim && actor.isAnimEnded()) {
                    actor.state = 13;
                    actor.params[10] = 2;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
                // These states keep the giant centred in its band every frame.
                actor.posX = (actor.params[21] + actor.params[22]) / 2;
                switch (actor.state) {
                    case 2:
                        actor.setAnimation(actor.params[1] > 1 ? 3 : 43, 128);
                        actor.state = 3;
                        break;
                    case 3: {
                        int stompAnim = actor.params[1] > 1 ? 3 : 43;
                        int nextAnim = actor.params[1] > 1 ? 4 : 44;
                        if (actor.getSeq() == stompAnim && actor.isAnimEnded()) {
                            // State 17 is entered with a fresh 9-slot attackPositions array, three
                            // slots (x, y, 9) per recorded player position.
                            actor.state = 17;
                            actor.setAnimation(nextAnim, 128);
                            actor.params[15] = 0;
                            GameActor.attackPositions = new int[9];
                        }
                        break;
                    }
                    case 5:
                        actor.state = 13;
                        actor.params[10] = 27;
                        break;
                    case 17:
                        // For 25 frames the aim point in params[16] and params[17] follows the
                        // player, leading by twice its xSpeed and 25 units above it. Frames 8, 16
                        // and 24 save the player's position into slot groups 0, 1 and 2; frame 16
                        // writes indices 3 to 5.
                        if (actor.params[15] <= 24) {
                            actor.params[16] = GameActor.player.posX - (GameActor.player.xSpeed << 1) >> 8;
                            actor.params[17] = GameActor.player.posY - 6400 >> 8;
                            if (actor.params[15] % 8 == 0 && actor.params[15] != 0) {
                                GameActor.attackPositions[(actor.params[15] / 8 - 1) * 3] = GameActor.player.posX;
                                GameActor.attackPositions[(actor.params[15] / 8 - 1) * 3 + 1] = GameActor.player.posY;
                                GameActor.attackPositions[(actor.params[15] / 8 - 1) * 3 + 2] = 9;
                            }
                            ++actor.params[15];
                        } else {
                            // After the aiming window, falling rocks spawn and the giant sits in
                            // state 4, which has no handling here beyond centring.
                            actor.state = 4;
                            actor.params[15] = 0;
                            GameActor.spawnFallingRocks();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // The stage ends only after the partner's final animation, 57, has finished.
                if (GameActor.giantPartner.getSeq() == 57 && GameActor.giantPartner.isAnimEnded()) {
                    ActionUtil.completeStage();
                }
                break;
            case 13:
                // State 13 is a one-frame hop: it takes the state stored in params[10] and runs
                // that state's setup.
                actor.state = actor.params[10];
                switch (actor.state) {
                    case 1:
                        actor.setAnimation(actor.params[1] > 1 ? 30 : 48, 0);
                        actor.ySpeed = 0;
                        actor.xSpeed = 0;
                        actor.params[2] = 0;
                        actor.posY = 140 << 8;
                        actor.posX = (actor.params[21] + actor.params[22]) / 2;
                        // Writing state 1 with params[1] set to -1 makes the partner wait until a
                        // later write to params[1] gives it a new state.
                        GameActor.giantPartner.state = 1;
                        GameActor.giantPartner.params[1] = -1;
                        actor.params[23] = 1;
                        break;
                    case 2:
                        actor.params[23] = 1;
                        break;
                    case 19:
                        actor.setAnimation(23, 0);
                        actor.xSpeed = 1024;
                        actor.posY = 47513;
                        actor.ySpeed = 0;
                        GameActor.giantPartner.posX = 150 << 8;
                        GameActor.giantPartner.posY = 136 << 8;
                        GameActor.giantPartner.params[1] = 2;
                        GameActor.giantPartner.setAnimation(15, 0);
                        GameActor.giantPartner.xSpeed = 2560;
                        GameActor.giantPartner.ySpeed = 0;
                        break;
                    case 20:
                        actor.params[23] = 2;
                        actor.setAnimation(actor.params[1] > 1 ? 7 : 45, 128);
                        actor.posY = 140 << 8;
                        actor.posX = (actor.params[21] + actor.params[22]) / 2;
                        break;
                    case 27:
                        // Unless this is the first pass with params[1] equal to 1, state 27 hops
                        // to state 20 or state 1 depending on params[23] and clears facing bit 1.
                        if (!(actor.params[25] == 0 && actor.params[1] == 1)) {
                            if (actor.params[23] == 1) {
                                actor.state = 13;
                                actor.params[10] = 20;
                            } else if (actor.params[23] == 2) {
                                actor.state = 13;
                                actor.params[10] = 1;
                            }
                            if ((actor.stateFlags & 1) != 0) {
                                actor.stateFlags ^= 1;
                            }
                            break;
                        }
                        // The first pass instead starts the rock sweep of state 28 at the camera's
                        // x, releases the two giantAttacks actors and sets params[25] to 1 so this
                        // branch runs only once.
                        actor.state = 28;
                        actor.params[24] = GameState.cameraX << 8;
                        ActionUtil.playEvent(GameState.cameraZone);
                        actor.setAnimation(3, 0);
                        GameActor.giantPartner.state = 1;
                        GameActor.giantPartner.params[1] = -1;
                        if (GameActor.giantAttacks != null) {
                            for (int i = 0; i < 2; ++i) {
                                GameActor.giantAttacks[i].state = 2;
                                ActionUtil.playEvent(GameActor.giantAttacks[i]);
                            }
                            GameActor.giantAttacks = null;
                        }
                        actor.flags &= ~0x181;
                        actor.params[25] = 1;
                        actor.params[26] = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                // Speed builds by 512 per frame up to 2867, except on clamped frames 1 to 4, where
                // the giant halts; frame 4 also shakes the screen.
                if (actor.getClampedFrame() != 1
                        && actor.getClampedFrame() != 2
                        && actor.getClampedFrame() != 3
                        && actor.getClampedFrame() != 4) {

                    actor.xSpeed += 512;
                    if (actor.xSpeed > 2867) {
                        actor.xSpeed = 2867;
                    }
                } else {
                    actor.xSpeed = 0;
                }
                actor.posY += actor.ySpeed;
                actor.posX += actor.xSpeed;
                if (actor.posX < GameState.cameraBounds[0]) {
                    actor.posX = GameState.cameraBounds[0];
                }
                if (actor.getClampedFrame() == 4) {
                    ActionUtil.shakeScreen(3, 3, 3);
                }
                if (SpriteLogic.entitiesCollide(actor, GameActor.player)) {
                    GameActor.player.onEnemyContact(actor, 5);
                }
                // At x = 205824 both giant and partner stop, and the next phase begins only once a
                // camera zone exists.
                if (actor.posX >= 205824) {
                    actor.posX = 205824;
                    actor.ySpeed = 0;
                    actor.xSpeed = 0;
                    GameActor.giantPartner.posX = 205824;
                    GameActor.giantPartner.xSpeed = 0;
                    if (GameState.cameraZone != null) {
                        actor.state = 13;
                        actor.params[10] = 1;
                    }
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 32:
            case 33:
            case 34: {
                int anim20 = actor.params[1] > 1 ? 7 : 45;
                int anim21 = actor.params[1] > 1 ? 8 : 46;
                switch (actor.state) {
                    case 20:
                        actor.posX = (actor.params[21] + actor.params[22]) / 2;
                        // State 20 waits for its animation to end, then records the giant's x in
                        // whole units in params[7], with params[8] set to 107.
                        if (actor.getSeq() == anim20 && actor.isAnimEnded()) {
                            actor.state = 21;
                            actor.params[7] = actor.posX >> 8;
                            actor.params[8] = 107;
                        }
                        break;
                    case 21:
                        actor.posX = (actor.params[21] + actor.params[22]) / 2;
                        if (actor.getSeq() != anim21) {
                            // params[7] moves left 12 units per frame until it is 30 units past
                            // the camera's left edge, and then the next animation starts.
                            actor.params[7] -= 12;
                            if (actor.params[7] < (GameState.cameraBounds[0] >> 8) - 30) {
                                actor.setAnimation(anim21, 128);
                            }
                        }
                        if (actor.getSeq() == anim21 && actor.isAnimEnded()) {
                            // Which side params[7] restarts on, 27 units left or right of the
                            // giant, and which way it then moves, both follow params[25].
                            actor.state = 22;
                            if (actor.params[25] == 0) {
                                actor.params[7] = (actor.posX >> 8) - 27;
                            } else {
                                actor.params[7] = (actor.posX >> 8) + 27;
                            }
                            actor.params[8] = 116;
                        }
                        break;
                    case 22: {
                        actor.posX = (actor.params[21] + actor.params[22]) / 2;
                        if (actor.params[25] == 0) {
                            actor.params[7] -= 12;
                        } else {
                            actor.params[7] += 12;
                        }
                        // The giant stays in state 22 while params[7] is within 30 units of the
                        // camera bounds. Once it is outside, the giant reappears 30 units left of
                        // the view and the partner 120 units left of the view.
                        if (actor.params[7] >= (GameState.cameraBounds[0] >> 8) - 30
                                && actor.params[7] <= (GameState.cameraBounds[2] >> 8) + 30) {
                            break;
                        }
                        actor.state = 23;
                        actor.setAnimation(10, 0);
                        actor.posX = GameState.cameraBounds[0] - (30 << 8);
                        actor.posY = actor.params[1] > 1 ? 29696 : 25600;
                        actor.xSpeed = 3481;
                        actor.params[9] = 0;
                        actor.ySpeed = 0;
                        GameActor.giantPartner.params[1] = 3;
                        // The partner's animation is 15 when params[1] is above 3, 37 when it is 2
                        // or 3, and 38 when it is 1 or less.
                        int partnerAnim = actor.params[1] > 3 ? 15 : 37;
                        if (actor.params[1] <= 1) {
                            partnerAnim = 38;
                        }
                        GameActor.giantPartner.setAnimation(partnerAnim, 0);
                        GameActor.giantPartner.posX = GameState.cameraBounds[0] - (120 << 8);
                        GameActor.giantPartner.posY = 120 << 8;
                        GameActor.giantPartner.xSpeed = 1280;
                        GameActor.giantPartner.ySpeed = 0;
                        break;
                    }
                    case 23:
                        // For 40 frames the giant chases the player's x at speed 3481 scaled by
                        // the x share of the distance, turning to face the player; after that it
                        // plays animation 36 and drops straight down at 3481.
                        if (actor.params[9] < 40) {
                            actor.posY += actor.ySpeed;
                            actor.posX += actor.xSpeed;
                            if (actor.posX >= 753920) {
                                actor.posX = 753920;
                            }
                            int dx = GameActor.player.posX - actor.posX;
                            int dy = GameActor.player.posY - actor.posY;
                            if (dx > 0 && (actor.stateFlags & 1) != 0 || dx < 0 && (actor.stateFlags & 1) == 0) {
                                actor.stateFlags ^= 1;
                            }
                            actor.xSpeed = dx * 3481 / SpriteLogic.approxDistance(dx, dy);
                            ++actor.params[9];
                        } else {
                            actor.setAnimation(36, 128);
                            if (actor.getSeq() == 36 && actor.isAnimEnded()) {
                                actor.params[9] = 0;
                                actor.state = 24;
                                actor.xSpeed = 0;
                                actor.ySpeed = 3481;
                                // Bits 0x181 are set when the dive starts and cleared again
                                // whenever the giant leaves the ground.
                                actor.flags |= 0x181;
                            }
                        }
                        break;
                    case 24:
                        actor.posY += actor.ySpeed;
                        actor.posX += actor.xSpeed;
                        if (SpriteLogic.entitiesCollide(actor, GameActor.player)) {
                            GameActor.player.onEnemyContact(actor, 0);
                        }
                        updateTileContacts(actor);
                        // The landing is detected when applyTerrainCollision reports a block; the
                        // giant then stops, shakes the screen and, with params[1] above 1, sends
                        // the partner toward a 70-unit band around it.
                        if (applyTerrainCollision(actor)) {
                            actor.state = 25;
                            actor.setAnimation(11, 128);
                            actor.xSpeed = 0;
                            actor.ySpeed = 0;
                            ActionUtil.shakeScreen(3, 3, 3);
                            if (actor.params[1] > 1) {
                                if (GameActor.giantPartner.posX < actor.posX - (70 << 8)) {
                                    GameActor.giantPartner.xSpeed = (actor.posX - (70 << 8) - GameActor.giantPartner.posX << 9)
                                            / (actor.params[1] > 1 ? 29696 : 25600 - GameActor.giantPartner.posY);
                                } else if (GameActor.giantPartner.posX > actor.posX + (70 << 8)) {
                                    GameActor.giantPartner.xSpeed = (GameActor.giantPartner.posX - (actor.posX + (70 << 8)) << 9)
                                            / (actor.params[1] > 1 ? 29696 : 25600 - GameActor.giantPartner.posY);
                                } else {
                                    GameActor.giantPartner.xSpeed = 0;
                                }
                            }
                        }
                        break;
                    case 25:
                        // The landing runs animation 11, then the shockwaves and animation 12;
                        // after that the giant rises at -2048, and the player is no longer
                        // carried.
                        if (actor.getSeq() == 11 && actor.isAnimEnded()) {
                            GameActor.spawnShockwaves();
                            actor.setAnimation(12, 128);
                        }
                        if (actor.getSeq() == 12 && actor.isAnimEnded()) {
                            actor.state = 26;
                            actor.setAnimation(10, 0);
                            actor.xSpeed = 0;
                            actor.ySpeed = -(4 << 9);
                            int partnerAnim = actor.params[1] > 3 ? 15 : 37;
                            if (actor.params[1] <= 1) {
                                partnerAnim = 38;
                            }
                            GameActor.giantPartner.setAnimation(partnerAnim, 0);
                            GameActor.giantPartner.xSpeed = 2560;
                            GameActor.giantPartner.ySpeed = 0;
                            actor.flags &= ~0x181;
                            GameActor.player.carrier = null;
                        }
                        break;
                    case 26: {
                        // On the first pass with params[1] equal to 1, the giant holds still and
                        // only the partner moves, so the exit test follows the partner instead.
                        if (actor.params[1] != 1 || actor.params[25] != 0) {
                            actor.posX += actor.xSpeed;
                            actor.posY += actor.ySpeed;
                        }
                        GameActor.giantPartner.posX += GameActor.giantPartner.xSpeed;
                        GameActor.giantPartner.posY += GameActor.giantPartner.ySpeed;
                        // Rising stops at y = 12800 (50 units), where the motion turns into a
                        // horizontal drift of 2560.
                        if (actor.posY <= 12800) {
                            actor.xSpeed = 2560;
                            actor.ySpeed = 0;
                        }
                        boolean inside;
                        if (actor.params[1] == 1 && actor.params[25] == 0) {
                            inside = SpriteLogic.entityOverlapsRect(GameActor.giantPartner, GameState.cameraBounds);
                        } else {
                            inside = SpriteLogic.entityOverlapsRect(actor, GameState.cameraBounds);
                        }
                        // Once off screen, the giant is reset to 146 units high and centred in its
                        // band, and hops to state 27 with facing bit 1 cleared.
                        if (!inside) {
                            actor.state = 13;
                            actor.params[10] = 27;
                            actor.setAnimation(35, 0);
                            actor.posY = 146 * 256;
                            actor.posX = (actor.params[21] + actor.params[22]) / 2;
                            if ((actor.stateFlags & 1) != 0) {
                                actor.stateFlags ^= 1;
                            }
                        }
                        break;
                    }
                    case 32:
                        actor.posX += actor.xSpeed;
                        actor.posY += actor.ySpeed;
                        // A partner in sequence 38 that touches the giant plays animation 56 and
                        // spawns an effect; after 56 ends it switches to animation 50.
                        if (SpriteLogic.entitiesCollide(actor, GameActor.giantPartner) && GameActor.giantPartner.getSeq() == 38) {
                            GameActor.giantPartner.setAnimation(56, 128);
                            SpriteLogic.spawnEffect(1073741824, 7, 5, actor.posX >> 8, actor.posY >> 8, actor.drawOrder + 1, 0);
                        }
                        if (GameActor.giantPartner.getSeq() == 56
                                && GameActor.giantPartner.isAnimEnded()) {

                            GameActor.giantPartner.setAnimation(50, 0);
                        }
                        // While the giant is grounded, either its animation 12 ends and it moves
                        // to state 33, or a player in sequence 6 touching it starts animation 36,
                        // which leads to state 34.
                        if (actor.ySpeed == 0) {
                            if (actor.getSeq() == 12 && actor.isAnimEnded()) {
                                actor.state = 33;
                                actor.setAnimation(10, 0);
                                actor.ySpeed = (2 << 10);
                                actor.xSpeed = 0;
                                GameActor.giantPartner.setAnimation(38, 0);
                                GameActor.giantPartner.ySpeed = 0;
                                GameActor.giantPartner.xSpeed = 2560;
                            } else {
                                if (SpriteLogic.entitiesCollide(actor, GameActor.player)
                                        && GameActor.player.getSeq() == 6) {

                                    actor.setAnimation(36, 128);
                                    SpriteLogic.spawnEffect(1073741824, 7, 5, actor.posX >> 8, actor.posY >> 8, actor.drawOrder + 1, 0);
                                }
                                if (actor.getSeq() == 36
                                        && actor.isAnimEnded()) {

                                    actor.state = 34;
                                    actor.setAnimation(10, 0);
                                    actor.xSpeed = 0;
                                    actor.ySpeed = 0;
                                }
                            }
                        }
                        break;
                    case 33:
                        actor.posX += actor.xSpeed;
                        actor.posY += actor.ySpeed;
                        GameActor.giantPartner.posX += GameActor.giantPartner.xSpeed;
                        GameActor.giantPartner.posY += GameActor.giantPartner.ySpeed;
                        // The giant here moves down at 2048 per frame, and the check switches it
                        // to a 2560 drift once y reaches 12800.
                        if (actor.posY >= 12800) {
                            actor.xSpeed = 2560;
                            actor.ySpeed = 0;
                        }
                        if (!SpriteLogic.entityOverlapsRect(actor, GameState.cameraBounds)) {
                            actor.state = 13;
                            actor.params[10] = 27;
                            actor.setAnimation(35, 0);
                            actor.posY = 146 * 256;
                            actor.posX = (actor.params[21] + actor.params[22]) / 2;
                            if ((actor.stateFlags & 1) != 0) {
                                actor.stateFlags ^= 1;
                            }
                        }
                        break;
                    case 34:
                        actor.posX += actor.xSpeed;
                        actor.posY += actor.ySpeed;
                        // State 34 falls with gravity of 1024 per frame; touching the partner puts
                        // the partner in state 5 with animation 57, which later ends the stage.
                        actor.ySpeed += (1 << 10);
                        if (SpriteLogic.entitiesCollide(actor, GameActor.giantPartner)) {
                            GameActor.giantPartner.state = 5;
                            GameActor.giantPartner.setAnimation(57, 128);
                            SpriteLogic.spawnEffect(49, 21, 0, GameActor.giantPartner.posX >> 8, GameActor.giantPartner.posY >> 8, 30, 0);
                        }
                        updateTileContacts(actor);
                        if (applyTerrainCollision(actor)) {
                            actor.xSpeed = 0;
                            actor.ySpeed = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 28:
                actor.posX = (actor.params[21] + actor.params[22]) / 2;
                actor.posY = 140 << 8;
                if ((GameState.frameCounter % 5) == 0 && actor.params[24] < 512000) {
                    GameActor rock;
                    short[] spawnData = new short[2];
                    spawnData[0] = 18;
                    spawnData[1] = -1;
                    if ((rock = SpriteLogic.spawnEntity(58, 30, actor.params[24] >> 8, 0, spawnData)) != null) {
                        rock.setMoving();
                        rock.terrainFlags = 82;
                    }
                }
                actor.params[24] += 1638;
                if (GameActor.player.xSpeed == 0) {
                    if (actor.params[24] < GameState.cameraBounds[0]) {
                        actor.params[24] = GameState.cameraBounds[0];
                    }
                }
                if (GameState.cameraZone != null) {
                    actor.state = 13;
                    actor.params[10] = 1;
                }

                break;
            default:
                break;
        }
        // The draw order of both giant and partner is reset to 19 every frame, overriding any
        // other value set during the update.
        actor.drawOrder = 19;
        GameActor.giantPartner.drawOrder = 19;
    }

    public static void updateGiantPartner(GameActor actor) {
        int anim;
        switch (actor.state) {
            case 0:
                actor.state = 1;
                break;
            case 1:
                // State 1 is a mailbox: while params[1] is -1 the partner holds with bit 0x800000
                // set; any other value becomes its state and the mailbox is reset to -1.
                if (actor.params[1] == -1) {
                    actor.stateFlags |= 0x800000;
                } else {
                    actor.stateFlags &= ~0x800000;
                    actor.state = actor.params[1];
                    actor.params[1] = -1;
                }
                break;
            case 2:
                // State 2 pins the partner's x to the giant's.
                actor.posX = GameActor.giant.posX;
                break;
            case 3:
                switch (GameActor.giant.state) {
                    case 23:
                        actor.posX += actor.xSpeed;
                        // Beyond 50 units from the giant the partner moves at a full 1280; inside
                        // that range its speed scales with the gap, so 25 units (6400) gives 6400
                        // * 1280 / 12800 = 640.
                        if (actor.posX < GameActor.giant.posX - (50 << 8)) {
                            actor.xSpeed = 1280;
                        } else if (actor.posX > GameActor.giant.posX + (50 << 8)) {
                            actor.xSpeed = -1280;
                        } else {
                            actor.xSpeed = (GameActor.giant.posX - actor.posX) * 1280 / (50 << 8);
                        }
                        break;
                    case 24:

                        break;
                    case 25:
                        if (GameActor.giant.params[25] == 0) {
                            // On the first pass, the partner sinks 2 units per frame to y = 116
                            // units, then stops and switches to animation 49.
                            if (actor.posY < 116 << 8) {
                                actor.posY += 1 << 9;
                                actor.posX += actor.xSpeed;
                            } else {
                                actor.posY = 116 << 8;
                                if (actor.getSeq() == 15 || actor.getSeq() == 37) {
                                    actor.setAnimation(49, 0);
                                }
                                actor.ySpeed = 0;
                                actor.xSpeed = 0;
                            }
                            anim = GameActor.giant.params[1] > 3 ? 15 : 37;
                            // Player contact during the partner's drop or rest animation is
                            // treated as the giant hitting the player.
                            if (SpriteLogic.entitiesCollide(actor, GameActor.player)
                                    && (actor.getSeq() == anim
                                    || actor.getSeq() == 49)) {

                                SpriteLogic.onHit(GameActor.giant, GameActor.player, 0);
                                SpriteLogic.spawnEffect(1073741824, 7, 5, actor.posX >> 8, (actor.posY >> 8) + 4, actor.drawOrder + 1, 0);
                            }
                            // When its sequence 19 or 39 ends, the partner sends the giant into
                            // the rising state 26, clears the giant's 0x181 bits, frees the player
                            // and moves to state 4 with a 2560 drift.
                            if ((actor.getSeq() == 19 || actor.getSeq() == 39) && actor.isAnimEnded()) {
                                actor.setAnimation(anim, 0);
                                GameActor.giant.setAnimation(10, 0);
                                GameActor.giant.state = 26;
                                GameActor.giant.flags &= ~0x181;
                                GameActor.player.carrier = null;
                                actor.xSpeed = 2560;
                                actor.ySpeed = 0;
                                GameActor.giant.xSpeed = 0;
                                GameActor.giant.ySpeed = -(2 << 10);
                                actor.state = 4;
                            }
                        } else {
                            // On later passes the partner acts as a solid block. A player fully
                            // inside its x span has ySpeed reversed and its top placed at the
                            // partner's bottom edge; any other overlap reverses xSpeed and pushes
                            // the player out sideways.
                            if (SpriteLogic.entitiesCollide(actor, GameActor.player)) {

                                if (GameActor.player.posX + GameActor.player.bounds[0] >= actor.posX + actor.bounds[0]
                                        && GameActor.player.posX + GameActor.player.bounds[2] <= actor.posX + actor.bounds[2]) {
                                    GameActor.player.ySpeed = -GameActor.player.ySpeed;
                                    GameActor.player.posY = actor.posY + actor.bounds[3] - GameActor.player.bounds[1];
                                } else {
                                    GameActor.player.xSpeed = -GameActor.player.xSpeed;
                                    if (GameActor.player.posX + GameActor.player.bounds[0] < actor.posX + actor.bounds[0]) {
                                        GameActor.player.posX = actor.posX + actor.bounds[0] - GameActor.player.bounds[2];
                                    }
                                    if (GameActor.player.posX + GameActor.player.bounds[2] > actor.posX + actor.bounds[2]) {
                                        GameActor.player.posX = actor.posX + actor.bounds[2] - GameActor.player.bounds[0];
                                    }
                                }
                            }

                        }
                        break;
                }
                break;
            case 5:
                // The end of the partner's animation 57 moves the giant to state 12, where the
                // stage completes.
                if (actor.getSeq() == 57 && actor.isAnimEnded()) {
                    GameActor.giant.state = 12;
                }
                break;
        }
    }

    static boolean isPlayerHazard(GameActor actor) {
        // True while the player shows any of the listed sequences, is in state 10 phase 1, or when
        // the given actor is of type 65542 and in state 512.
        if (GameActor.player.getSeq() == 171
                || GameActor.player.getSeq() == 227
                || GameActor.player.getSeq() == 228
                || GameActor.player.getSeq() == 229
                || GameActor.player.getSeq() == 231
                || GameActor.player.getSeq() == 232
                || GameActor.player.getSeq() == 233
                || GameActor.player.getSeq() == 234
                || GameActor.player.state == 10 && GameActor.player.phase == 1
                || (actor.type == 65542 && actor.state == 512)) {

            return true;
        }

        return false;
    }

    /**
     * Resolves the contacts last written by updateTileContacts, so it must run after that call on
     * the same position; it returns whether movement was blocked.
     */
    public static boolean applyTerrainCollision(GameActor actor) {
        int snappedX;
        boolean blocked = false;
        if (actor.tileContacts == null) {
            return false;
        }
        // A horizontal hit needs tile 1 ahead while moving sideways, plus either a nonzero second
        // side cell or any ground contact.
        if ((actor.tileContacts[0][0] & 16) != 0 && actor.xSpeed != 0) {
            if ((actor.tileContacts[0][2] != 0 || actor.tileContacts[2][0] != 0)) {
                if ((actor.terrainFlags & 32) != 0) {
                    if (actor.xSpeed > 0) {
                        // With snap bit 32, an actor moving right is pulled back from the blocking
                        // column: its right edge ends 4 units short of the column at speeds under
                        // 4096, and further back by a quarter of the excess at higher speeds. A
                        // right edge at 40 units hitting column 2 lands at 28 units.
                        if ((actor.xSpeed >= (1 << 12))) {
                            snappedX = ((((actor.posX + actor.bounds[2] + 256) >> 8) / 16) << 8) << 4;
                            snappedX = snappedX - 256 - actor.bounds[2] - ((actor.xSpeed - (1 << 12)) >> 2);
                        } else {
                            snappedX = ((((actor.posX + actor.bounds[2] + 256) >> 8) / 16) << 8) << 4;
                            snappedX = snappedX - 256 - actor.bounds[2] - 768;
                        }
                    } else {
                        // Moving left, the box is placed so its left edge sits one unit past the
                        // column boundary found by adding one cell width to the probe point.
                        snappedX = ((((actor.posX + actor.bounds[0] - 256 + (1 << 12)) >> 8) / 16) << 8) << 4;
                        snappedX = snappedX + 256 - actor.bounds[0];
                    }
                    actor.posX = snappedX;
                }
                // Terrain bit 8 stops the actor outright; otherwise onTileBlocked decides, which
                // can zero xSpeed for the player.
                if ((actor.terrainFlags & 8) != 0) {
                    blocked = true;
                    actor.xSpeed = 0;
                } else {
                    blocked = onTileBlocked(actor, true);
                }
                // Contacts are recomputed because the snap may have moved the box, and the
                // vertical pass below reads the fresh rows.
                updateTileContacts(actor);
            }
        }
        if ((actor.tileContacts[1][0] & 16) != 0) {
            // With snap bit 64, a falling actor's bottom is placed one unit above the blocking
            // cell row, and a rising actor's top one unit below it.
            if ((actor.terrainFlags & 64) != 0) {
                if (actor.ySpeed > 0) {
                    actor.posY = ((((actor.posY + actor.bounds[3] + 256) >> 8) / 16) << 8) << 4;
                    actor.posY = actor.posY - 256 - actor.bounds[3];
                } else {
                    actor.posY = ((((actor.posY + actor.bounds[1] - 256 + (1 << 12)) >> 8) / 16) << 8) << 4;
                    actor.posY = actor.posY + 256 - actor.bounds[1];
                }
            }
            if ((actor.terrainFlags & 16) != 0) {
                if (actor.type == 65543) {
                    // Type 65543 with params[2] equal to 1 bounces when falling, reversing with
                    // half its speed removed: 1001 becomes -(1001 - 500) = -501.
                    if (actor.params[2] == 1 && actor.ySpeed > 0) {
                        actor.ySpeed = -(actor.ySpeed - (actor.ySpeed >> 1));
                    } else {
                        actor.ySpeed = 0;
                    }
                } else {
                    actor.ySpeed = 0;
                }
                blocked = true;
            } else {
                blocked = onTileBlocked(actor, false);
            }
        } else if ((actor.tileContacts[1][0] & 32) != 0) {
            // A vertical row flagged only 32 (tile 2 below) returns false whatever the horizontal
            // pass found.
            return false;
        }
        return blocked;
    }

    private static boolean onTileBlocked(GameActor actor, boolean horiz) {
        // adjustingPosition stops nested calls from acting; a nested call returns false, while the
        // outer call always returns true.
        if (GameActor.adjustingPosition) {
            return false;
        }
        GameActor.adjustingPosition = true;
        if (actor.type == 196608) {
            if (horiz) {
                // Only the player reacts, and only to horizontal hits: xSpeed is zeroed in states
                // 0 or 3 or while it rides a track.
                if (actor.state == 0 || actor.state == 3 || GameActor.player.isOnTrack()) {
                    actor.xSpeed = 0;
                }
            }
        }
        GameActor.adjustingPosition = false;
        return true;
    }

    public static boolean resolveSegmentCollision(GameActor actor) {
        int seg, i, rowFlags, hitSeg = -1, hitPiece = -1, hitX, hitY;
        hitX = actor.posX;
        hitY = actor.posY;
        // An actor without speed cannot cross a piece, so the scan is skipped.
        if (actor.ySpeed == 0 && actor.xSpeed == 0) {
            return false;
        }
        for (seg = 0; seg < GameActor.trackCount; ++seg) {
            rowFlags = getSegmentFlags(seg);
            // Tracks with flag bit 16384 are ignored for the type-196608 actor.
            if ((actor.type == 196608) && ((rowFlags & 16384) >> 14) == 1) {
                continue;
            }
            // Only tracks whose bounding box (row entries 2 to 5) contains the current point have
            // their pieces scanned, in order.
            if (SpriteLogic.inRangeBoth(hitX, hitY, GameActor.trackRows[seg][2], GameActor.trackRows[seg][3], GameActor.trackRows[seg][4], GameActor.trackRows[seg][5])) {
                for (i = 0; i < GameActor.trackRows[seg][1]; ++i) {
                    if (!(findPieceCrossing(hitX, hitY, seg, i, actor.xSpeed, actor.ySpeed))) {
                        continue;
                    }
                    // A crossing at the actor's current position is skipped, so an actor sitting
                    // on a piece is not caught again at its own location.
                    if (hitX == GameActor.scratch[0] && hitY == GameActor.scratch[1]) {
                        continue;
                    }
                    hitX = GameActor.scratch[0];
                    hitY = GameActor.scratch[1];
                    hitSeg = seg;
                    hitPiece = i;
                    // The first valid crossing wins, ending both the piece scan and the track
                    // scan.
                    break;
                }
                if (hitSeg >= 0) {
                    break;
                }
            }
        }
        if (hitSeg < 0) {
            return false;
        }
        actor.trackIndex = (short) hitSeg;
        actor.pieceIndex = (short) hitPiece;
        actor.posX = hitX;
        actor.posY = hitY;
        // The track direction starts from facing bit 1, and isForwardOnPiece is called only for
        // the projected speed it leaves in scratch[0], which becomes trackSpeed.
        actor.trackForward = (actor.stateFlags & 1) == 0;
        isForwardOnPiece(actor, actor.trackIndex, actor.pieceIndex, actor.xSpeed, actor.ySpeed, (actor.stateFlags & 1) == 0);
        actor.trackSpeed = GameActor.scratch[0];
        actor.trackX = actor.posX;
        actor.trackY = actor.posY;
        detachFromTrack(actor, 0);
        // Free-motion speeds are zeroed because from now on the actor moves by trackSpeed along
        // the piece.
        actor.ySpeed = 0;
        actor.xSpeed = 0;
        if (actor.type == 65543) {
            if (actor.params[2] == 1) {
                actor.params[4] = 0;
            }
        }

        return true;
    }

    public static void copyXform(GameActor dst, GameActor src) {
        int i;
        // Copies the track link, track point, position, speeds and the four bound values; type,
        // flags and contacts stay as dst had them.
        dst.trackIndex = src.trackIndex;
        dst.pieceIndex = src.pieceIndex;
        dst.trackForward = src.trackForward;
        dst.trackX = src.trackX;
        dst.trackY = src.trackY;
        dst.posX = src.posX;
        dst.posY = src.posY;
        dst.xSpeed = src.xSpeed;
        dst.ySpeed = src.ySpeed;
        for (i = 0; i < 4; ++i) {
            dst.bounds[i] = src.bounds[i];
        }
    }

    /**
     * Returns a mask of the sides where the actor's box touches the other's after one frame of
     * motion: 4 and 8 for horizontal, 1 and 2 for vertical.
     */
    public static int findContactSides(GameActor actor, GameActor other, int sideMask) {
        int hit, approachingY, approachingX, edgeA, edgeB, sides = 0, alwaysTest;

        // A mask with none of 1, 2 or 4 returns 0 without any test, even when bit 8 is set.
        if ((sideMask & (1 | 2 | 4)) == 0) {
            return 0;
        }

        storeWorldBox(other, 0);
        storeWorldBox(actor, 4);

        // Bit 16 forces every requested side to be tested, even when the pair is not approaching;
        // in that case the boxes are tested without the speed shift.
        alwaysTest = (sideMask & 16) != 0 ? 1 : 0;

        if ((sideMask & 4) == 4) {
            // For side 4, facing bit 1 picks the edges to shift. With it clear, that is the other
            // box's left edge (scratch[0]) and the actor's right edge (scratch[6]); with it set,
            // the other's right (scratch[2]) and the actor's left (scratch[4]).
            if ((actor.stateFlags & 1) == 0) {
                edgeA = 0;
                edgeB = 2 * 3;
                if (other.xSpeed >= 0 && actor.xSpeed <= 0 || other.posX < actor.posX) {
                    approachingX = 0;
                } else {
                    approachingX = 1;
                }
            } else {
                edgeA = 2 * 1;
                edgeB = 2 * 2;
                if (other.xSpeed <= 0 && actor.xSpeed >= 0 || other.posX > actor.posX) {
                    approachingX = 0;
                } else {
                    approachingX = 1;
                }
            }
            // The chosen edges are moved by each actor's xSpeed, tested and moved back, so scratch
            // still holds both plain boxes for the next side.
            if (alwaysTest != 0 || approachingX != 0) {
                if (approachingX != 0) {
                    GameActor.scratch[edgeA] = GameActor.scratch[edgeA] + other.xSpeed;
                    GameActor.scratch[edgeB] = GameActor.scratch[edgeB] + actor.xSpeed;
                }
                hit = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    hit |= 4;
                }
                if (approachingX != 0) {
                    GameActor.scratch[edgeA] = GameActor.scratch[edgeA] - other.xSpeed;
                    GameActor.scratch[edgeB] = GameActor.scratch[edgeB] - actor.xSpeed;
                }
                sides = hit;
            }
        }
        // Side 8 mirrors side 4, using the opposite edge pairs for each facing.
        if ((sideMask & 8) == 8) {
            if ((actor.stateFlags & 1) == 0) {
                edgeA = 2 * 1;
                edgeB = 2 * 2;
                if (other.xSpeed <= 0 && actor.xSpeed >= 0 || other.posX > actor.posX) {
                    approachingX = 0;
                } else {
                    approachingX = 1;
                }
            } else {
                edgeA = 0;
                edgeB = 2 * 3;
                if (other.xSpeed >= 0 && actor.xSpeed <= 0 || other.posX < actor.posX) {
                    approachingX = 0;
                } else {
                    approachingX = 1;
                }
            }
            if (alwaysTest != 0 || approachingX != 0) {
                if (approachingX != 0) {
                    GameActor.scratch[edgeA] = GameActor.scratch[edgeA] + other.xSpeed;
                    GameActor.scratch[edgeB] = GameActor.scratch[edgeB] + actor.xSpeed;
                }
                hit = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    hit |= 8;
                }
                if (approachingX != 0) {
                    GameActor.scratch[edgeA] = GameActor.scratch[edgeA] - other.xSpeed;
                    GameActor.scratch[edgeB] = GameActor.scratch[edgeB] - actor.xSpeed;
                }
                sides |= hit;
            }
        }

        if ((sideMask & 1) == 1) {
            // Side 1 shifts the other box's bottom (scratch[3]) and the actor's top (scratch[5])
            // by their ySpeeds. It is skipped as not approaching when neither moves that way or
            // the actor's centre is already above the other's bottom.
            if (other.ySpeed <= 0 && actor.ySpeed >= 0 || actor.posY + (actor.bounds[1] + actor.bounds[3]) / 2 < other.posY + other.bounds[3]) {
                approachingY = 0;
            } else {
                approachingY = 1;
            }
            if (alwaysTest != 0 || approachingY != 0) {

                if (approachingY != 0) {
                    GameActor.scratch[3] = GameActor.scratch[3] + other.ySpeed;
                    GameActor.scratch[2 * 2 + 1] = GameActor.scratch[2 * 2 + 1] + actor.ySpeed;
                }
                hit = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    hit |= 1;
                }
                if (approachingY != 0) {
                    GameActor.scratch[3] = GameActor.scratch[3] - other.ySpeed;
                    GameActor.scratch[2 * 2 + 1] = GameActor.scratch[2 * 2 + 1] - actor.ySpeed;
                }
                sides |= hit;
            }
        }

        if ((sideMask & 2) == 2) {
            // Side 2 is the mirror: the other's top (scratch[1]) and the actor's bottom
            // (scratch[7]) are shifted before the overlap test.
            if (other.ySpeed >= 0 && actor.ySpeed <= 0 || actor.posY + (actor.bounds[3] + actor.bounds[1]) / 2 > other.posY + other.bounds[1]) {
                approachingY = 0;
            } else {
                approachingY = 1;
            }
            if (alwaysTest != 0 || approachingY != 0) {
                if (approachingY != 0) {
                    GameActor.scratch[1] = GameActor.scratch[1] + other.ySpeed;
                    GameActor.scratch[7] = GameActor.scratch[7] + actor.ySpeed;
                }
                hit = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    hit |= 2;
                }
                if (approachingY != 0) {
                    GameActor.scratch[1] = GameActor.scratch[1] - other.ySpeed;
                    GameActor.scratch[7] = GameActor.scratch[7] - actor.ySpeed;
                }
                sides |= hit;
            }
        }

        return sides;
    }
}
