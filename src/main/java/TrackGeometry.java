public final class TrackGeometry {

    // Segment rows in GameActor.trackRows: [0] flags, [1] number of segments, [2..5] bounding box,
    // coordinates from index 7, then per-segment lengths and per-segment flags.
    public static void loadPieceEnds(int seg, int idx) {
        if (seg < 0 || idx < 0) {
            return;
        }
        int base = 7 + idx * 2;
        GameActor.pieceX0 = GameActor.trackRows[seg][base++];
        GameActor.pieceY0 = GameActor.trackRows[seg][base++];
        GameActor.pieceX1 = GameActor.trackRows[seg][base++];
        GameActor.pieceY1 = GameActor.trackRows[seg][base++];
    }

    public static int getPieceFlags(int seg, int offset) {
        if ((getSegmentFlags(seg) & 32768) == 0) {
            return 0;
        }
        return GameActor.trackRows[seg][offset + 7 + 3 * GameActor.trackRows[seg][1] + 2];
    }

    public static int getSegmentFlags(int seg) {
        if (seg < 0) {
            return 0;
        }
        return GameActor.trackRows[seg][0];
    }

    public static boolean isWithinPiece(int x, int y, int seg, int idx) {
        int base = 7 + idx * 2;
        int x0 = GameActor.trackRows[seg][base++];
        int y0 = GameActor.trackRows[seg][base++];
        int x1 = GameActor.trackRows[seg][base++];
        int y1 = GameActor.trackRows[seg][base];
        if ((Math.abs(x0 - x1) < 512 || SpriteLogic.inRange(x, x0, x1))
                && (Math.abs(y0 - y1) < 512 || SpriteLogic.inRange(y, y0, y1))) {

            return true;
        }
        return false;
    }

    public static boolean findPieceCrossing(int x0, int y0, int seg, int idx, int vx, int vy) {
        loadPieceEnds(seg, idx);
        if (!(SpriteLogic.inRangeMargin(x0, GameActor.pieceX0, GameActor.pieceX1, 32768)
                && SpriteLogic.inRangeMargin(y0, GameActor.pieceY0, GameActor.pieceY1, 32768))) {

            return false;
        }
        int x1 = x0 + vx;
        int y1 = y0 + vy;
        x0 = x0 + 128 >> 8;
        y0 = y0 + 128 >> 8;
        x1 = x1 + 128 >> 8;
        y1 = y1 + 128 >> 8;
        GameActor.pieceX0 = GameActor.pieceX0 + 128 >> 8;
        GameActor.pieceY0 = GameActor.pieceY0 + 128 >> 8;
        GameActor.pieceX1 = GameActor.pieceX1 + 128 >> 8;
        GameActor.pieceY1 = GameActor.pieceY1 + 128 >> 8;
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
        int ans;
        // line coefficients of the movement and of the segment, scaled by 256
        long a1 = (long) (x0 - x1) << 8;
        long b1 = (long) (y0 - y1) << 8;
        long a2 = (long) (x2 - x3) << 8;
        long b2 = (long) (y2 - y3) << 8;
        long c1 = (long) (x1 * y0 - x0 * y1) << 8;
        long c2 = (long) (x3 * y2 - x2 * y3) << 8;
        if (a1 == 0L && a2 == 0L) {
            ans = 0;
        } else if (a1 == 0L && b2 == 0L && SpriteLogic.inRange(x0, x2, x3) && SpriteLogic.inRange(y2, y0, y1)) {
            GameActor.scratch[0] = x0;
            GameActor.scratch[1] = y2;
            ans = 1;
        } else if (b1 == 0L && a2 == 0L && SpriteLogic.inRange(x2, x0, x1) && SpriteLogic.inRange(y0, y2, y3)) {
            GameActor.scratch[0] = x2;
            GameActor.scratch[1] = y0;
            ans = 1;
        } else {
            long det = a2 * b1 - a1 * b2;
            if (a2 * b1 == a1 * b2) {
                ans = 0;
            } else {
                long p = a2 * c1 - a1 * c2;
                long pc1 = c1 * det;
                long pc2 = c2 * det;
                long q;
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
                ans = 1;
            }
        }
        if (ans != 0) {
            GameActor.scratch[0] <<= 8;
            GameActor.scratch[1] <<= 8;
            if (SpriteLogic.inRangeBoth(GameActor.scratch[0] >> 8, GameActor.scratch[1] >> 8, x0, y0, x1, y1)
                    && SpriteLogic.inRangeBoth(GameActor.scratch[0] >> 8, GameActor.scratch[1] >> 8, GameActor.pieceX0, GameActor.pieceY0, GameActor.pieceX1, GameActor.pieceY1)) {

                return true;
            }
            return false;
        }
        return false;
    }

    static int getAngleSector(int angle) {
        int abs = Math.abs(angle);
        if (angle > GameState.angleHalf) {
            abs = GameState.angleFull - abs;
        }
        int t = abs * 12 / GameState.angleHalf;
        return t / 2 + (t % 2);
    }

    static int intersectSegmentRect(int x0, int y0, int x1, int y1, int x, int y, int w, int h) {
        int p0, q0, p1, q1;
        int left = x;
        int right = x + w;
        int top = y;
        int bottom = y + h;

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
        if (x0 - x1 == 0) {
            if (x1 < left || x1 > right) {
                return 0;
            }
            p0 = x1;
            q0 = top;
            p1 = x1;
            q1 = bottom;
        } else {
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
                int b = -GameState.multiplyFix(m, x1) + y1;
                p0 = left;
                q0 = GameState.multiplyFix(m, p0) + b;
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

    private static int getPieceLength(int seg, int offset) {
        return GameActor.trackRows[seg][offset + 7 + 2 * GameActor.trackRows[seg][1] + 2];
    }

    private static void detachFromTrack(GameActor obj, int mode) {
        if (mode == 1) {
            obj.trackIndex = -1;
        }
    }

    public static boolean moveToward(GameActor mine, int x, int y, int step) {
        int h = SpriteLogic.approxDistance(x - mine.posX, y - mine.posY);
        step = Math.abs(step);
        if (step > h) {
            step = h;
        }
        if (h >> 8 == 0) {
            return true;
        }
        if (step == 0) {
            if (mine.posX == x && mine.posY == y) {
                return true;
            }
            return false;
        }
        int w = step * (x - mine.posX >> 8) / (h >> 8);
        int h2 = step * (y - mine.posY >> 8) / (h >> 8);
        if (w == 0) {
            mine.posX = x;
        }
        if (h2 == 0) {
            mine.posY = y;
        }
        int t = w + mine.posX;
        int p = h2 + mine.posY;
        if ((mine.posX <= x) != (t <= x)) {
            t = x;
        }
        if ((mine.posY <= y) != (p <= y)) {
            p = y;
        }
        mine.posX = t;
        mine.posY = p;
        if ((mine.posX >> 8) == (x >> 8) && (mine.posY >> 8) == (y >> 8)) {
            return true;
        }

        return false;
    }

    public static boolean isStillRiding(GameActor mine, GameActor obj, boolean strict) {
        storeWorldBox(obj, 0);
        storeWorldBox(mine, 4);
        if (strict) {
            GameActor.scratch[3] += obj.ySpeed;
        } else {
            GameActor.scratch[3] = mine.posY + mine.bounds[3] - 256;
        }
        boolean ans;
        ans = SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4);
        return ans;
    }

    public static boolean boxesOverlap(GameActor mine, GameActor obj, boolean strict) {
        storeWorldBox(obj, 0);
        storeWorldBox(mine, 4);
        return SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4);
    }

    public static void storeWorldBox(GameActor obj, int offset) {
        if (obj.type == 47) {
            GameActor.scratch[offset] = obj.bounds[0];
            GameActor.scratch[offset + 1] = obj.bounds[1];
            GameActor.scratch[offset + 2] = obj.bounds[2];
            GameActor.scratch[offset + 3] = obj.bounds[3];
        } else {
            GameActor.scratch[offset] = obj.posX + obj.bounds[0];
            GameActor.scratch[offset + 1] = obj.posY + obj.bounds[1];
            GameActor.scratch[offset + 2] = obj.posX + obj.bounds[2];
            GameActor.scratch[offset + 3] = obj.posY + obj.bounds[3];
        }
    }

    public static void updateTileContacts(GameActor obj) {
        int k2 = -1, k3 = -1;
        if (obj.tileContacts == null) {
            return;
        }
        for (int ii = 0; ii < 3; ++ii) {
            for (int jj = 0; jj < 8; ++jj) {
                obj.tileContacts[ii][jj] = 0;
            }
        }
        if (obj.bounds[2] <= obj.bounds[0] || obj.bounds[3] <= obj.bounds[1]) {
            return;
        }
        if ((obj.terrainFlags & 2) != 0 && obj.ySpeed > 0) {
            k2 = 1;
        }
        if ((obj.terrainFlags & 4) != 0) {
            k3 = 2;
        }
        if (k2 >= 0 || k3 >= 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int px0 = 256;
            if (obj.type == 196608 && obj.state == 0 && obj.ySpeed == 0) {
                px0 = 1024;
            }
            int y = (obj.posY + obj.bounds[3] + px0) >> 8;
            y /= 16;
            int x = (obj.posX + obj.bounds[0]) >> 8;
            x /= 16;
            int px1 = (obj.posX + obj.bounds[2] + (256 << 4) - 256);
            int x2 = px1 >> 8;
            x2 /= 16;
            if (x == x2 && obj.bounds[0] != obj.bounds[2]) {
                ++x2;
            }
            for (; x < x2; ++x) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                if (k2 >= 0) {
                    obj.tileContacts[k2][len] = (byte) tile;
                }
                if (k3 >= 0) {
                    obj.tileContacts[k3][len] = (byte) tile;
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
            flags |= len;
            if (empty) {
                flags = 0;
            }
            if (k2 >= 0) {
                obj.tileContacts[k2][0] = (byte) flags;
            }
            if (k3 >= 0) {
                obj.tileContacts[k3][0] = (byte) flags;
            }
        }
        if ((obj.terrainFlags & 2) != 0 && obj.ySpeed < 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int y = (obj.posY + obj.bounds[1] - 256) >> 8;
            y /= 16;
            int x = (obj.posX + obj.bounds[0]) >> 8;
            x /= 16;
            int px1 = (obj.posX + obj.bounds[2] + (256 << 4) - 256);
            int x2 = px1 >> 8;
            x2 /= 16;
            if (x == x2 && obj.bounds[0] != obj.bounds[2]) {
                ++x2;
            }
            for (; x < x2; ++x) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                obj.tileContacts[1][len] = (byte) tile;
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
            obj.tileContacts[1][0] = (byte) flags;
        }
        if ((obj.terrainFlags & 1) != 0 && obj.xSpeed != 0) {
            int len = 0;
            boolean empty = true;
            int flags = 0;
            int x;
            if (obj.xSpeed > 0) {
                x = (obj.posX + obj.bounds[2] + 256) >> 8;
                x /= 16;
            } else {
                int px = (obj.posX + obj.bounds[0] - 256) >> 8;
                x = px / 16;
                if (px < 0 && x == 0) {
                    x = -1;
                }
            }
            int y = (obj.posY + obj.bounds[1]) >> 8;
            y /= 16;
            int px1 = (obj.posY + obj.bounds[3] + (256 << 4) - 256);
            int y2 = px1 >> 8;
            y2 /= 16;
            if (y == y2 && obj.bounds[1] != obj.bounds[3]) {
                ++y2;
            }
            for (; y < y2; ++y) {
                int tile = ActionUtil.tileAt(x, y);
                ++len;
                obj.tileContacts[0][len] = (byte) tile;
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
            obj.tileContacts[0][0] = (byte) flags;
        }
    }

    public static void moveWithCollisions(GameActor mine) {
        if (mine.moveInProgress) {
            return;
        }
        mine.moveInProgress = true;
        if (mine.type == 196608) {
            if (GameActor.player.isOnTrack()) {
                GameActor.player.moveAlongTrack();
                mine.moveInProgress = false;
                return;
            } else if (GameActor.player.state == 5
                    || (GameActor.player.state == 16 && (GameActor.player.phase & 2048) != 0)) {

                mine.moveInProgress = false;
                return;
            }

        } else {
            if (mine.trackIndex >= 0) {
                if ((mine.stateFlags & 2048) != 0) {
                    moveAlongPath(mine, mine.trackSpeed, 0);
                    mine.moveInProgress = false;
                    return;
                }
            }
        }
        if (!(mine.xSpeed != 0 || mine.ySpeed != 0 || (mine.terrainFlags & 4) != 0)) {

            mine.moveInProgress = false;
            return;
        }

        int k, rand;
        int stepX = 15 * 256;
        int stepY = 15 * 256;
        int vx = mine.xSpeed;
        int vy = mine.ySpeed;
        k = Math.abs(vx) < Math.abs(vy) ? Math.abs(vy) : Math.abs(vx);
        int steps = k / (15 * 256);
        int px0 = mine.posX;
        int py0 = mine.posY;
        int oldX = px0;
        if (mine.type == 196608) {
            if (GameActor.player.tryAttachToSegment()) {
                steps = -1;
                GameState.enabledKeys = -1;
            } else {
                GameState.enabledKeys |= 65535;
            }
            if (steps < 0) {
                mine.moveInProgress = false;
                return;
            }

        }

        for (int ii = 0; ii < steps + 1; ++ii) {
            rand = stepX;
            if (vx < 0) {
                rand = -stepX;
            }
            if (Math.abs(vx) < Math.abs(rand)) {
                rand = vx;
            }
            vx = vx - rand;
            mine.posX += rand;
            rand = stepY;
            if (vy < 0) {
                rand = -stepY;
            }
            if (Math.abs(vy) < Math.abs(rand)) {
                rand = vy;
            }
            vy = vy - rand;
            mine.posY += rand;
            updateTileContacts(mine);
            if (mine.type == 196608) {
                if (!GameActor.player.updateSegmentMotion()) {
                    break;
                }
            } else {
                if ((mine.stateFlags & 2048) != 0 && resolveSegmentCollision(mine)) {
                    break;
                }
                applyTerrainCollision(mine);
                if ((mine.flags & 1024) != 0 && GameActor.player.carrier == mine) {
                    GameActor.player.posX += mine.posX - px0;
                    GameActor.player.posY += mine.posY - py0;
                }
            }
            if (mine.xSpeed == 0) {
                vx = 0;
                stepX = 0;
            }
            if (mine.ySpeed == 0) {
                vy = 0;
                stepY = 0;
            }
            if (vx == 0 && vy == 0) {
                break;
            }
            px0 = mine.posX;
            py0 = mine.posY;
        }
        if (mine.posX != oldX && mine.type == 196608) {
            copyXform(GameActor.probeActor, mine);
            GameActor.probeActor.terrainFlags = 32 | 1;
            GameActor.probeActor.xSpeed = GameActor.probeActor.posX - oldX;
            rand = 256;
            if (256 > Math.abs(GameActor.probeActor.xSpeed)) {
                rand = Math.abs(GameActor.probeActor.xSpeed);
            }
            vx = -(GameActor.probeActor.xSpeed < 0 ? -1 : (GameActor.probeActor.xSpeed > 0 ? 1 : 0)) * rand;
            GameActor.probeActor.posX += vx;
            int probeX = GameActor.probeActor.posX;
            GameActor.probeActor.ySpeed = 0;
            GameActor.probeActor.trackIndex = -1;
            updateTileContacts(GameActor.probeActor);
            applyTerrainCollision(GameActor.probeActor);
            if (probeX != GameActor.probeActor.posX) {
                mine.posX = GameActor.probeActor.posX;
            }
        }
        mine.moveInProgress = false;
    }

    public static int moveAlongPath(GameActor mine, int d, int adjustFlags) {
        int startPathX = mine.trackX, startPathY = mine.trackY;
        int oldX = mine.posX, oldY = mine.posY, hitCheck = 0, j, i, k;
        if (d > 0 && mine.trackIndex >= 0) {
            pointAlongPiece(mine.trackX, mine.trackY, d, mine.trackIndex, mine.pieceIndex, mine.trackForward);
            i = GameActor.scratch[0] - mine.trackX;
            j = GameActor.scratch[1] - mine.trackY;
            mine.xSpeed = i;
            mine.ySpeed = j;
            int vx = mine.xSpeed;
            int vy = mine.ySpeed;
            k = 2;
            int dd = Math.max(Math.abs(i), Math.abs(j)) >> 8;
            if (dd > 64) {
                k = 32;
            } else if (dd > 32) {
                k = 16;
            } else if (dd > 16) {
                k = 8;
            }
            int dx = Math.abs(i / k), dy = Math.abs(j / k);
            if (dx == 0) {
                i = 0;
            }
            if (dy == 0) {
                j = 0;
            }
            if (dx == 0 && dy == 0) {
                return 0;
            }
            while (i != 0 || j != 0) {
                int deltaX = dx;
                if (i < 0) {
                    deltaX = -dx;
                }
                if (Math.abs(i) < Math.abs(deltaX)) {
                    deltaX = i;
                }
                i -= deltaX;
                mine.posX += deltaX;
                mine.trackX += deltaX;
                int deltaY = dy;
                if (j < 0) {
                    deltaY = -dy;
                }
                if (Math.abs(j) < Math.abs(deltaY)) {
                    deltaY = j;
                }
                j -= deltaY;
                mine.posY += deltaY;
                mine.trackY += deltaY;
                if (advanceSegmentIndex(mine.trackX, mine.trackY, mine.trackIndex, mine.pieceIndex, mine.trackForward, (adjustFlags & 1) != 0)) {
                    if (mine.type != 196608 || !GameActor.player.isOnSteepPiece()) {
                        if (mine.type != 196608 || !GameActor.player.isNextPieceSteep()) {
                            mine.trackSpeed = carrySpeedToNextPiece(mine.trackIndex, mine.pieceIndex, mine.trackSpeed, mine.trackForward);
                        }
                    }
                    if (mine.trackSpeed < 0) {
                        mine.trackSpeed = -mine.trackSpeed;
                    }
                    mine.pieceIndex = (short) GameActor.scratch[0];
                    if (mine.type == 196608) {
                        if ((mine.state & 0x80000000) == 0) {
                            if ((getSegmentFlags(mine.trackIndex) & 0xf) == 1 && (getPieceFlags(mine.trackIndex, mine.pieceIndex) & 4096) == 0) {
                                GameActor.player.setState(2, mine.phase);
                            } else {
                                GameActor.player.setState(1, mine.phase);
                            }
                        }
                        GameActor.player.updateSlopeAccel();
                        mine.setAnimation(GameActor.player.getAnimationFor(mine.getSeq()), 14);
                        mine.stateFlags = GameActor.scratch[0];
                    }
                    mine.trackX = GameActor.scratch[1];
                    mine.trackY = GameActor.scratch[2];
                    mine.posX = mine.trackX;
                    mine.posY = mine.trackY;
                    int t = d - SpriteLogic.approxDistance(startPathX - mine.trackX, startPathY - mine.trackY);
                    d = t + mine.slopeAccel;
                    if ((mine.flags & 1024) != 0 && GameActor.player.carrier == mine) {
                        GameActor.player.posX += mine.posX - oldX;
                        GameActor.player.posY += mine.posY - oldY;
                    }
                    hitCheck = moveAlongPath(mine, d, adjustFlags);
                    detachFromTrack(mine, 2);
                    return hitCheck;
                }
                if ((mine.terrainFlags & 3) != 0) {
                    mine.bounds[3] -= (2 << 8);
                    updateTileContacts(mine);
                    mine.bounds[3] += (2 << 8);
                    if (mine.type == 196608) {
                        GameActor.player.checkGround();
                    }
                }
                if (!(vx == mine.xSpeed && vy == mine.ySpeed)) {

                    mine.posX -= deltaX;
                    mine.trackX -= deltaX;
                    mine.posY -= deltaY;
                    mine.trackY -= deltaY;
                    mine.trackSpeed = 0;
                    break;
                }
                if (mine.type == 196608 && (mine.state & 0x80000000) == 0) {
                    if (GameActor.player.updateSegmentMotion()) {
                        continue;
                    }
                } else {
                    if (isWithinPiece(mine.trackX, mine.trackY, mine.trackIndex, mine.pieceIndex)) {
                        continue;
                    }
                    if ((adjustFlags & 6) != 0) {
                        boolean before = mine.trackForward;
                        attachToSegment(mine, mine.trackIndex);
                        mine.posX = mine.trackX;
                        mine.posY = mine.trackY;
                        if ((adjustFlags & 4) != 0) {
                            mine.trackForward = before;
                        }
                        hitCheck = adjustFlags;
                    } else {
                        detachFromTrack(mine, 1);
                    }
                }
                break;
            }

            if ((mine.flags & 1024) != 0 && GameActor.player.carrier == mine) {
                GameActor.player.posX += mine.posX - oldX;
                GameActor.player.posY += mine.posY - oldY;
            }
            return hitCheck;
        }

        return 0;
    }

    public static void setSignedSpeed(GameActor mine, int v, boolean strict) {
        if (mine.trackIndex < 0) {
            mine.xSpeed = v;
            if (strict && (mine.stateFlags & 1) != 0 || !strict && (mine.stateFlags & 1) == 0) {
                mine.xSpeed = -v;
            }
        } else {
            mine.trackSpeed = v;
        }

    }

    public static int getSignedSpeed(GameActor mine) {
        if (mine.trackIndex < 0) {
            return mine.xSpeed;
        }
        if (mine.trackForward) {
            return mine.trackSpeed;
        } else {
            return -mine.trackSpeed;
        }
    }

    public static void pointAlongPiece(int x0, int y0, int d, int seg, int offset, boolean flag) {
        loadPieceEnds(seg, offset);
        int idx = offset;
        int k, H, x, y;
        int x1 = GameActor.pieceX0, y1 = GameActor.pieceY0, x2 = GameActor.pieceX1, y2 = GameActor.pieceY1;
        int dx, dy;
        if (x1 == x2) {
            x = GameActor.pieceX0;
            dy = d;
            if (GameActor.pieceY0 > GameActor.pieceY1) {
                if (flag) {
                    dy = -dy;
                }
            } else if (!flag) {
                dy = -dy;
            }
            y = y0 + dy;
        } else if (y1 == y2) {
            dx = d;
            if (GameActor.pieceX0 < GameActor.pieceX1) {
                if (!flag) {
                    dx = -dx;
                }
            } else if (flag) {
                dx = -dx;
            }
            x = x0 + dx;
            y = GameActor.pieceY0;
        } else {
            H = getPieceLength(seg, idx);
            dx = Math.abs(d * (GameActor.pieceX0 - GameActor.pieceX1) / H);
            dy = Math.abs(d * (GameActor.pieceY0 - GameActor.pieceY1) / H);
            k = getSegmentQuadrant(seg, idx);
            switch (k) {
                case 1:
                case 3:
                    if (GameActor.pieceX0 < GameActor.pieceX1) {
                        if (!flag) {
                            dx = -dx;
                            dy = -dy;
                        }
                    } else if (flag) {
                        dx = -dx;
                        dy = -dy;
                    }
                    break;

                case 2:
                case 4:
                    if (GameActor.pieceX0 < GameActor.pieceX1) {
                        if (flag) {
                            dy = -dy;
                        } else {
                            dx = -dx;
                        }
                    } else if (!flag) {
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

    public static void computePieceNormal(int d, int seg, int idx) {
        loadPieceEnds(seg, idx);
        int dx = Math.abs(GameActor.pieceX0 - GameActor.pieceX1);
        int dy = Math.abs(GameActor.pieceY0 - GameActor.pieceY1);
        int H = SpriteLogic.approxDistance(dx, dy);
        int ox = d * dy / H;
        int oy = d * dx / H;
        if (dx != 0 && dy != 0) {
            int k = getSegmentQuadrant(seg, idx);
            switch (k) {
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

    public static boolean isForwardOnPiece(GameActor thisObj, int seg0, int idx0, int dx, int dy, boolean flag) {
        if (dx == 0 && dy == 0) {
            loadPieceEnds(seg0, 0);
            int x1 = GameActor.pieceX0 < GameActor.pieceX1 ? 1 : 0;
            loadPieceEnds(seg0, idx0);
            boolean same = x1 == (GameActor.pieceX0 < GameActor.pieceX1 ? 1 : 0);
            if (!flag) {
                same = !same;
            }
            return same;
        }
        loadPieceEnds(seg0, idx0);
        int x0 = GameActor.pieceX0, y0 = GameActor.pieceY0;
        pointAlongPiece(x0, y0, 2048, seg0, idx0, true);
        int sx = GameActor.scratch[0] - x0;
        int sy = GameActor.scratch[1] - y0;
        GameActor.scratch[0] = 0;
        if (sx == 0 && sy == 0) {
            return true;
        }
        if (sx != 0) {
            GameActor.scratch[0] = dx * 2048 / sx;
        } else {
            GameActor.scratch[0] = dy * 2048 / sy;
        }
        GameActor.scratch[0] = Math.abs(GameActor.scratch[0]);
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

    public static boolean advanceSegmentIndex(int x, int y, int seg, int idx, boolean oldFlag, boolean extraCheck) {
        if (isWithinPiece(x, y, seg, idx)) {
            return false;
        }
        int c = oldFlag ? idx + 1 : idx - 1;
        if (c < 0 || c >= GameActor.trackRows[seg][1]) {
            if (extraCheck) {
                if (c < 0) {
                    c = GameActor.trackRows[seg][1] - 1;
                } else {
                    c = 0;
                }
            } else {
                return false;
            }
        }
        loadPieceEnds(seg, c);
        GameActor.scratch[0] = c;
        if (oldFlag) {
            GameActor.scratch[1] = GameActor.pieceX0;
            GameActor.scratch[2] = GameActor.pieceY0;
        } else {
            GameActor.scratch[1] = GameActor.pieceX1;
            GameActor.scratch[2] = GameActor.pieceY1;
        }
        return true;
    }

    public static int carrySpeedToNextPiece(int seg, int onc, int d, boolean v) {
        loadPieceEnds(seg, onc);
        int sx0, ex0, sy0, ey0;
        if (v) {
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
        int H = getPieceLength(seg, onc) >> 8;
        int c = v ? onc + 1 : onc - 1;
        if (c < 0 || c >= GameActor.trackRows[seg][1]) {
            return d;
        }
        loadPieceEnds(seg, c);
        int sx1, ex1, sy1, ey1;
        if (v) {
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
        int h2 = getPieceLength(seg, c) >> 8;
        int dirX = ex0 - sx0;
        int dirY = ey0 - sy0;
        int nextStartX = sx1 - sx0;
        int nextEndX = ex1 - sx0;
        int nextStartY = sy1 - sy0;
        int nextEndY = ey1 - sy0;
        int g = -dirY;
        int h = -nextStartY;
        int i = -nextEndY;
        if (dirX < 0) {
            dirX = -dirX;
            nextStartX = -nextStartX;
            nextEndX = -nextEndX;
        }
        if (g < 0) {
            g = -g;
            h = -h;
            i = -i;
        }
        int s = 1;
        if (nextEndX < nextStartX) {
            s = -1;
        }
        int absX = Math.abs(dirX);
        int absY = Math.abs(g);
        int spanX = Math.abs(nextEndX - nextStartX);
        int spanY = Math.abs(i - h);
        return Math.abs(d * absX * spanX / (H * h2) + s * (d * absY * spanY) / (H * h2));
    }

    public static void attachToSegment(GameActor mine, int seg) {
        int seg0 = seg;
        int len = GameActor.trackRows[seg0][1];
        mine.trackIndex = (short) seg0;
        loadPieceEnds(seg0, 0);
        int px0 = SpriteLogic.approxDistance(mine.posX - GameActor.pieceX0 >> 8, mine.posY - GameActor.pieceY0 >> 8);
        mine.pieceIndex = 0;
        mine.trackForward = true;
        mine.trackX = GameActor.pieceX0;
        mine.trackY = GameActor.pieceY0;
        loadPieceEnds(seg0, len - 1);
        int px1 = SpriteLogic.approxDistance(mine.posX - GameActor.pieceX1 >> 8, mine.posY - GameActor.pieceY1 >> 8);
        if (px0 <= px1) {
            return;
        }
        mine.pieceIndex = (short) (len - 1);
        mine.trackForward = false;
        mine.trackX = GameActor.pieceX1;
        mine.trackY = GameActor.pieceY1;
    }

    public static void updateSpikes(GameActor thisObj) {
        switch (thisObj.state) {
            case 0:
                thisObj.setAnimation(thisObj.params[1], 0);
                thisObj.state = 2;
                break;
            case 2:
                if (MenuScreens.hasFlag512(GameState.currentLevel)) {
                    ++thisObj.trackSpeed;
                }
                if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)) {
                    GameActor.player.onEnemyContact(thisObj, 3);
                } else if (MenuScreens.hasFlag512(GameState.currentLevel) && thisObj.trackSpeed > 25) {
                    thisObj.trackSpeed = 0;
                    ActionUtil.playEvent(thisObj);
                }
                break;
        }
    }

    public static void updateBreakableBlock(GameActor thisObj) {
        switch (thisObj.state) {
            case 0:
                thisObj.setAnimation(thisObj.params[1], 0);
                thisObj.state = 1;
                thisObj.flags |= 262144;
                break;
            case 1:
                GameActor.player.updateBoxInto(GameActor.scratch);
                storeWorldBox(thisObj, 4);
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)
                        && (SpriteLogic.isHeroStriking() || isPlayerHazard(thisObj) && GameActor.player.carrier != thisObj)) {
                    SpriteLogic.onHit(thisObj, GameActor.player, 0);
                } else if (GameActor.giant != null && SpriteLogic.entitiesCollide(thisObj, GameActor.giant)) {
                    SpriteLogic.onHit(thisObj, GameActor.giant, 0);
                } else if (thisObj.isAnimEnded() && thisObj.getSeq() == thisObj.params[1] + 1) {
                    thisObj.state = 3;
                    try {
                        Thread.sleep(100L);
                    } catch (Exception ignored) {
                        // the pause is only cosmetic
                    }
                    MenuScreens.playSound(0, 15, false);
                    thisObj.setAnimation(6, 0);
                    ActionUtil.playEvent(thisObj);
                }
                break;
            case 3:
                if (!GameActor.containsPoint(thisObj.posX, thisObj.posY, GameState.wakeBounds)) {
                    thisObj.state = 0;
                }
                break;
        }
    }

    public static void updateLeverAndHook(GameActor thisObj) {
        switch (thisObj.state) {
            case 0:
                thisObj.setAnimation(thisObj.params[1], 0);
                thisObj.state = 1;
                break;
            case 1:
                switch (thisObj.params[1]) {
                    case 0:
                        if (GameActor.giant.state == 32) {
                            thisObj.state = 2;
                            GameActor.giant.ySpeed = -3072;
                            if (GameActor.giant.posX >= thisObj.posX - (15 << 8)
                                    && GameActor.giant.posX <= thisObj.posX + (15 << 8)) {

                                GameActor.giant.xSpeed = 0;
                            } else {
                                GameActor.giant.xSpeed = (thisObj.posX - GameActor.giant.posX) * GameActor.giant.ySpeed / (thisObj.posY - GameActor.giant.posY);
                            }
                            GameActor.giant.flags &= ~0x181;
                        }
                        break;
                    case 1:
                        if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)
                                && thisObj.getSeq() == 1
                                && GameActor.giant.state == 25) {
                            GameActor.giant.state = 32;
                            thisObj.setAnimation(2, 128);
                            thisObj.state = 2;
                            GameActor.giant.setAnimation(10, 0);
                        }
                        break;
                }
                break;
            case 2:
                switch (thisObj.params[1]) {
                    case 0:
                        if (GameActor.giant.state == 32
                                && SpriteLogic.entitiesCollide(thisObj, GameActor.giant)
                                && GameActor.giant.ySpeed != 0) {
                            GameActor.giant.xSpeed = 0;
                            GameActor.giant.ySpeed = 0;
                            ActionUtil.playEvent(GameState.cameraZone);
                            GameActor.giant.setAnimation(12, 128);
                        }
                        if (GameActor.giant.state == 33) {
                            thisObj.state = 1;
                        }
                        if (GameActor.giant.state == 32 && GameActor.giantPartner.getSeq() != 56) {
                            if (GameActor.giantPartner.posX < thisObj.posX - (10 << 8)) {
                                GameActor.giantPartner.posX += 5 << 8;
                            }
                            if (GameActor.giantPartner.posX > thisObj.posX + (10 << 8)) {
                                GameActor.giantPartner.posX -= 5 << 8;
                            }
                        }
                        break;
                    case 1:
                        if (GameActor.giant.state == 33) {
                            thisObj.state = 1;
                            thisObj.setAnimation(1, 0);
                        }
                        break;
                }
                break;
        }
    }

    public static void enterFlyingBossState(GameActor thisObj) {
        int sc;
        switch (thisObj.state) {
            case 1:
                thisObj.setAnimation(3, 0);
                thisObj.ySpeed = 0;
                thisObj.xSpeed = 2560;
                thisObj.params[2] = 0;
                thisObj.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                break;
            case 2:
                thisObj.setAnimation(3, 0);
                thisObj.params[7] = (GameState.cameraZone.bounds[0] + GameState.cameraZone.bounds[2]) / 2;
                thisObj.params[8] = GameState.cameraZone.bounds[1] + (45 << 8);
                thisObj.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                break;
            case 6:
                thisObj.setAnimation(31, 0);
                thisObj.params[9] = 0;
                thisObj.params[11] = 0;
                thisObj.posY = GameState.cameraZone.bounds[1] + (45 << 8);
                thisObj.xSpeed = 0;
                thisObj.ySpeed = 0;
                break;
            case 7:
                thisObj.setAnimation(7, 128);
                thisObj.params[9] = 0;
                break;
            case 27:
                if (thisObj.params[25] == 0) {
                    GameState.warningFrames = 0;
                    if (thisObj.params[1] == 5) {
                        thisObj.state = 14;
                        thisObj.xSpeed = -(10 << 8);
                        if ((thisObj.stateFlags & 1) == 0) {
                            thisObj.stateFlags ^= 1;
                        }
                        ActionUtil.playEvent(GameState.cameraZone);
                        thisObj.params[25] = 1;
                        thisObj.params[23] = 0;
                        GameState.warningFrames = 10;
                        break;
                    }
                }
                thisObj.params[23]++;
                thisObj.state = 13;
                sc = GameActor.bossAttackOrder[thisObj.params[23] % GameActor.bossAttackOrder.length];
                switch (sc) {
                    case 0:
                        thisObj.params[10] = 1;
                        break;
                    case 1:
                        thisObj.params[10] = 6;
                        break;
                    case 2:
                        if (thisObj.params[25] == 0) {
                            thisObj.params[10] = 1;
                        } else if (thisObj.params[25] == 1) {
                            thisObj.params[10] = 35;
                        }
                        break;
                }
                break;
            case 35:
                thisObj.setAnimation(3, 0);
                thisObj.ySpeed = 0;
                thisObj.xSpeed = 2560;
                break;
        }
    }

    static void updateGiant(GameActor thisObj) {
        if (GameState.isPaused) {
            return;
        }
        GameState.viewTileW = 11;
        if (GameState.cameraX * GameState.viewTileW / GameState.mapTileW > (GameState.viewTileW << 4) - GameState.viewWidth) {
            thisObj.params[21] = ((170 - ((GameState.viewTileW << 4) - GameState.viewWidth)) + GameState.cameraX) << 8;
            thisObj.params[22] = ((261 - ((GameState.viewTileW << 4) - GameState.viewWidth)) + GameState.cameraX) << 8;
        } else {
            thisObj.params[21] = ((170 - GameState.cameraX * GameState.viewTileW / GameState.mapTileW) + GameState.cameraX) << 8;
            thisObj.params[22] = ((261 - GameState.cameraX * GameState.viewTileW / GameState.mapTileW) + GameState.cameraX) << 8;
        }
        switch (thisObj.state) {
            case 0:
                thisObj.setAnimation(0, 128);
                if (thisObj.getSeq() == 0 && thisObj.isAnimEnded()) {
                    thisObj.state = 13;
                    thisObj.params[10] = 19;
                }
                break;
            case 1: {
                int xoffs = thisObj.params[1] > 1 ? 30 : 48;
                thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                if (thisObj.getSeq() == xoffs && thisObj.isAnimEnded()) {
                    thisObj.state = 13;
                    thisObj.params[10] = 2;
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
                thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                switch (thisObj.state) {
                    case 2:
                        thisObj.setAnimation(thisObj.params[1] > 1 ? 3 : 43, 128);
                        thisObj.state = 3;
                        break;
                    case 3: {
                        int xoffs = thisObj.params[1] > 1 ? 3 : 43;
                        int t = thisObj.params[1] > 1 ? 4 : 44;
                        if (thisObj.getSeq() == xoffs && thisObj.isAnimEnded()) {
                            thisObj.state = 17;
                            thisObj.setAnimation(t, 128);
                            thisObj.params[15] = 0;
                            GameActor.attackPositions = new int[9];
                        }
                        break;
                    }
                    case 5:
                        thisObj.state = 13;
                        thisObj.params[10] = 27;
                        break;
                    case 17:
                        if (thisObj.params[15] <= 24) {
                            thisObj.params[16] = GameActor.player.posX - (GameActor.player.xSpeed << 1) >> 8;
                            thisObj.params[17] = GameActor.player.posY - 6400 >> 8;
                            if (thisObj.params[15] % 8 == 0 && thisObj.params[15] != 0) {
                                GameActor.attackPositions[(thisObj.params[15] / 8 - 1) * 3] = GameActor.player.posX;
                                GameActor.attackPositions[(thisObj.params[15] / 8 - 1) * 3 + 1] = GameActor.player.posY;
                                GameActor.attackPositions[(thisObj.params[15] / 8 - 1) * 3 + 2] = 9;
                            }
                            ++thisObj.params[15];
                        } else {
                            thisObj.state = 4;
                            thisObj.params[15] = 0;
                            GameActor.spawnFallingRocks();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                if (GameActor.giantPartner.getSeq() == 57 && GameActor.giantPartner.isAnimEnded()) {
                    ActionUtil.completeStage();
                }
                break;
            case 13:
                thisObj.state = thisObj.params[10];
                switch (thisObj.state) {
                    case 1:
                        thisObj.setAnimation(thisObj.params[1] > 1 ? 30 : 48, 0);
                        thisObj.ySpeed = 0;
                        thisObj.xSpeed = 0;
                        thisObj.params[2] = 0;
                        thisObj.posY = 140 << 8;
                        thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                        GameActor.giantPartner.state = 1;
                        GameActor.giantPartner.params[1] = -1;
                        thisObj.params[23] = 1;
                        break;
                    case 2:
                        thisObj.params[23] = 1;
                        break;
                    case 19:
                        thisObj.setAnimation(23, 0);
                        thisObj.xSpeed = 1024;
                        thisObj.posY = 47513;
                        thisObj.ySpeed = 0;
                        GameActor.giantPartner.posX = 150 << 8;
                        GameActor.giantPartner.posY = 136 << 8;
                        GameActor.giantPartner.params[1] = 2;
                        GameActor.giantPartner.setAnimation(15, 0);
                        GameActor.giantPartner.xSpeed = 2560;
                        GameActor.giantPartner.ySpeed = 0;
                        break;
                    case 20:
                        thisObj.params[23] = 2;
                        thisObj.setAnimation(thisObj.params[1] > 1 ? 7 : 45, 128);
                        thisObj.posY = 140 << 8;
                        thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                        break;
                    case 27:
                        if (!(thisObj.params[25] == 0 && thisObj.params[1] == 1)) {
                            if (thisObj.params[23] == 1) {
                                thisObj.state = 13;
                                thisObj.params[10] = 20;
                            } else if (thisObj.params[23] == 2) {
                                thisObj.state = 13;
                                thisObj.params[10] = 1;
                            }
                            if ((thisObj.stateFlags & 1) != 0) {
                                thisObj.stateFlags ^= 1;
                            }
                            break;
                        }
                        thisObj.state = 28;
                        thisObj.params[24] = GameState.cameraX << 8;
                        ActionUtil.playEvent(GameState.cameraZone);
                        thisObj.setAnimation(3, 0);
                        GameActor.giantPartner.state = 1;
                        GameActor.giantPartner.params[1] = -1;
                        if (GameActor.giantAttacks != null) {
                            for (int i = 0; i < 2; ++i) {
                                GameActor.giantAttacks[i].state = 2;
                                ActionUtil.playEvent(GameActor.giantAttacks[i]);
                            }
                            GameActor.giantAttacks = null;
                        }
                        thisObj.flags &= ~0x181;
                        thisObj.params[25] = 1;
                        thisObj.params[26] = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                if (thisObj.getClampedFrame() != 1
                        && thisObj.getClampedFrame() != 2
                        && thisObj.getClampedFrame() != 3
                        && thisObj.getClampedFrame() != 4) {

                    thisObj.xSpeed += 512;
                    if (thisObj.xSpeed > 2867) {
                        thisObj.xSpeed = 2867;
                    }
                } else {
                    thisObj.xSpeed = 0;
                }
                thisObj.posY += thisObj.ySpeed;
                thisObj.posX += thisObj.xSpeed;
                if (thisObj.posX < GameState.cameraBounds[0]) {
                    thisObj.posX = GameState.cameraBounds[0];
                }
                if (thisObj.getClampedFrame() == 4) {
                    ActionUtil.shakeScreen(3, 3, 3);
                }
                if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)) {
                    GameActor.player.onEnemyContact(thisObj, 5);
                }
                if (thisObj.posX >= 205824) {
                    thisObj.posX = 205824;
                    thisObj.ySpeed = 0;
                    thisObj.xSpeed = 0;
                    GameActor.giantPartner.posX = 205824;
                    GameActor.giantPartner.xSpeed = 0;
                    if (GameState.cameraZone != null) {
                        thisObj.state = 13;
                        thisObj.params[10] = 1;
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
                int t = thisObj.params[1] > 1 ? 7 : 45;
                int xoffs = thisObj.params[1] > 1 ? 8 : 46;
                switch (thisObj.state) {
                    case 20:
                        thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                        if (thisObj.getSeq() == t && thisObj.isAnimEnded()) {
                            thisObj.state = 21;
                            thisObj.params[7] = thisObj.posX >> 8;
                            thisObj.params[8] = 107;
                        }
                        break;
                    case 21:
                        thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                        if (thisObj.getSeq() != xoffs) {
                            thisObj.params[7] -= 12;
                            if (thisObj.params[7] < (GameState.cameraBounds[0] >> 8) - 30) {
                                thisObj.setAnimation(xoffs, 128);
                            }
                        }
                        if (thisObj.getSeq() == xoffs && thisObj.isAnimEnded()) {
                            thisObj.state = 22;
                            if (thisObj.params[25] == 0) {
                                thisObj.params[7] = (thisObj.posX >> 8) - 27;
                            } else {
                                thisObj.params[7] = (thisObj.posX >> 8) + 27;
                            }
                            thisObj.params[8] = 116;
                        }
                        break;
                    case 22: {
                        thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                        if (thisObj.params[25] == 0) {
                            thisObj.params[7] -= 12;
                        } else {
                            thisObj.params[7] += 12;
                        }
                        if (thisObj.params[7] >= (GameState.cameraBounds[0] >> 8) - 30
                                && thisObj.params[7] <= (GameState.cameraBounds[2] >> 8) + 30) {
                            break;
                        }
                        thisObj.state = 23;
                        thisObj.setAnimation(10, 0);
                        thisObj.posX = GameState.cameraBounds[0] - (30 << 8);
                        thisObj.posY = thisObj.params[1] > 1 ? 29696 : 25600;
                        thisObj.xSpeed = 3481;
                        thisObj.params[9] = 0;
                        thisObj.ySpeed = 0;
                        GameActor.giantPartner.params[1] = 3;
                        int frame = thisObj.params[1] > 3 ? 15 : 37;
                        if (thisObj.params[1] <= 1) {
                            frame = 38;
                        }
                        GameActor.giantPartner.setAnimation(frame, 0);
                        GameActor.giantPartner.posX = GameState.cameraBounds[0] - (120 << 8);
                        GameActor.giantPartner.posY = 120 << 8;
                        GameActor.giantPartner.xSpeed = 1280;
                        GameActor.giantPartner.ySpeed = 0;
                        break;
                    }
                    case 23:
                        if (thisObj.params[9] < 40) {
                            thisObj.posY += thisObj.ySpeed;
                            thisObj.posX += thisObj.xSpeed;
                            if (thisObj.posX >= 753920) {
                                thisObj.posX = 753920;
                            }
                            int dx = GameActor.player.posX - thisObj.posX;
                            int dy = GameActor.player.posY - thisObj.posY;
                            if (dx > 0 && (thisObj.stateFlags & 1) != 0 || dx < 0 && (thisObj.stateFlags & 1) == 0) {
                                thisObj.stateFlags ^= 1;
                            }
                            thisObj.xSpeed = dx * 3481 / SpriteLogic.approxDistance(dx, dy);
                            ++thisObj.params[9];
                        } else {
                            thisObj.setAnimation(36, 128);
                            if (thisObj.getSeq() == 36 && thisObj.isAnimEnded()) {
                                thisObj.params[9] = 0;
                                thisObj.state = 24;
                                thisObj.xSpeed = 0;
                                thisObj.ySpeed = 3481;
                                thisObj.flags |= 0x181;
                            }
                        }
                        break;
                    case 24:
                        thisObj.posY += thisObj.ySpeed;
                        thisObj.posX += thisObj.xSpeed;
                        if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)) {
                            GameActor.player.onEnemyContact(thisObj, 0);
                        }
                        updateTileContacts(thisObj);
                        if (applyTerrainCollision(thisObj)) {
                            thisObj.state = 25;
                            thisObj.setAnimation(11, 128);
                            thisObj.xSpeed = 0;
                            thisObj.ySpeed = 0;
                            ActionUtil.shakeScreen(3, 3, 3);
                            if (thisObj.params[1] > 1) {
                                if (GameActor.giantPartner.posX < thisObj.posX - (70 << 8)) {
                                    GameActor.giantPartner.xSpeed = (thisObj.posX - (70 << 8) - GameActor.giantPartner.posX << 9)
                                            / (thisObj.params[1] > 1 ? 29696 : 25600 - GameActor.giantPartner.posY);
                                } else if (GameActor.giantPartner.posX > thisObj.posX + (70 << 8)) {
                                    GameActor.giantPartner.xSpeed = (GameActor.giantPartner.posX - (thisObj.posX + (70 << 8)) << 9)
                                            / (thisObj.params[1] > 1 ? 29696 : 25600 - GameActor.giantPartner.posY);
                                } else {
                                    GameActor.giantPartner.xSpeed = 0;
                                }
                            }
                        }
                        break;
                    case 25:
                        if (thisObj.getSeq() == 11 && thisObj.isAnimEnded()) {
                            GameActor.spawnShockwaves();
                            thisObj.setAnimation(12, 128);
                        }
                        if (thisObj.getSeq() == 12 && thisObj.isAnimEnded()) {
                            thisObj.state = 26;
                            thisObj.setAnimation(10, 0);
                            thisObj.xSpeed = 0;
                            thisObj.ySpeed = -(4 << 9);
                            int frame = thisObj.params[1] > 3 ? 15 : 37;
                            if (thisObj.params[1] <= 1) {
                                frame = 38;
                            }
                            GameActor.giantPartner.setAnimation(frame, 0);
                            GameActor.giantPartner.xSpeed = 2560;
                            GameActor.giantPartner.ySpeed = 0;
                            thisObj.flags &= ~0x181;
                            GameActor.player.carrier = null;
                        }
                        break;
                    case 26: {
                        if (thisObj.params[1] != 1 || thisObj.params[25] != 0) {
                            thisObj.posX += thisObj.xSpeed;
                            thisObj.posY += thisObj.ySpeed;
                        }
                        GameActor.giantPartner.posX += GameActor.giantPartner.xSpeed;
                        GameActor.giantPartner.posY += GameActor.giantPartner.ySpeed;
                        if (thisObj.posY <= 12800) {
                            thisObj.xSpeed = 2560;
                            thisObj.ySpeed = 0;
                        }
                        boolean inside;
                        if (thisObj.params[1] == 1 && thisObj.params[25] == 0) {
                            inside = SpriteLogic.entityOverlapsRect(GameActor.giantPartner, GameState.cameraBounds);
                        } else {
                            inside = SpriteLogic.entityOverlapsRect(thisObj, GameState.cameraBounds);
                        }
                        if (!inside) {
                            thisObj.state = 13;
                            thisObj.params[10] = 27;
                            thisObj.setAnimation(35, 0);
                            thisObj.posY = 146 * 256;
                            thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                            if ((thisObj.stateFlags & 1) != 0) {
                                thisObj.stateFlags ^= 1;
                            }
                        }
                        break;
                    }
                    case 32:
                        thisObj.posX += thisObj.xSpeed;
                        thisObj.posY += thisObj.ySpeed;
                        if (SpriteLogic.entitiesCollide(thisObj, GameActor.giantPartner) && GameActor.giantPartner.getSeq() == 38) {
                            GameActor.giantPartner.setAnimation(56, 128);
                            SpriteLogic.spawnEffect(1073741824, 7, 5, thisObj.posX >> 8, thisObj.posY >> 8, thisObj.drawOrder + 1, 0);
                        }
                        if (GameActor.giantPartner.getSeq() == 56
                                && GameActor.giantPartner.isAnimEnded()) {

                            GameActor.giantPartner.setAnimation(50, 0);
                        }
                        if (thisObj.ySpeed == 0) {
                            if (thisObj.getSeq() == 12 && thisObj.isAnimEnded()) {
                                thisObj.state = 33;
                                thisObj.setAnimation(10, 0);
                                thisObj.ySpeed = (2 << 10);
                                thisObj.xSpeed = 0;
                                GameActor.giantPartner.setAnimation(38, 0);
                                GameActor.giantPartner.ySpeed = 0;
                                GameActor.giantPartner.xSpeed = 2560;
                            } else {
                                if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)
                                        && GameActor.player.getSeq() == 6) {

                                    thisObj.setAnimation(36, 128);
                                    SpriteLogic.spawnEffect(1073741824, 7, 5, thisObj.posX >> 8, thisObj.posY >> 8, thisObj.drawOrder + 1, 0);
                                }
                                if (thisObj.getSeq() == 36
                                        && thisObj.isAnimEnded()) {

                                    thisObj.state = 34;
                                    thisObj.setAnimation(10, 0);
                                    thisObj.xSpeed = 0;
                                    thisObj.ySpeed = 0;
                                }
                            }
                        }
                        break;
                    case 33:
                        thisObj.posX += thisObj.xSpeed;
                        thisObj.posY += thisObj.ySpeed;
                        GameActor.giantPartner.posX += GameActor.giantPartner.xSpeed;
                        GameActor.giantPartner.posY += GameActor.giantPartner.ySpeed;
                        if (thisObj.posY >= 12800) {
                            thisObj.xSpeed = 2560;
                            thisObj.ySpeed = 0;
                        }
                        if (!SpriteLogic.entityOverlapsRect(thisObj, GameState.cameraBounds)) {
                            thisObj.state = 13;
                            thisObj.params[10] = 27;
                            thisObj.setAnimation(35, 0);
                            thisObj.posY = 146 * 256;
                            thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                            if ((thisObj.stateFlags & 1) != 0) {
                                thisObj.stateFlags ^= 1;
                            }
                        }
                        break;
                    case 34:
                        thisObj.posX += thisObj.xSpeed;
                        thisObj.posY += thisObj.ySpeed;
                        thisObj.ySpeed += (1 << 10);
                        if (SpriteLogic.entitiesCollide(thisObj, GameActor.giantPartner)) {
                            GameActor.giantPartner.state = 5;
                            GameActor.giantPartner.setAnimation(57, 128);
                            SpriteLogic.spawnEffect(49, 21, 0, GameActor.giantPartner.posX >> 8, GameActor.giantPartner.posY >> 8, 30, 0);
                        }
                        updateTileContacts(thisObj);
                        if (applyTerrainCollision(thisObj)) {
                            thisObj.xSpeed = 0;
                            thisObj.ySpeed = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 28:
                thisObj.posX = (thisObj.params[21] + thisObj.params[22]) / 2;
                thisObj.posY = 140 << 8;
                if ((GameState.frameCounter % 5) == 0 && thisObj.params[24] < 512000) {
                    GameActor obj;
                    short[] spawnData = new short[2];
                    spawnData[0] = 18;
                    spawnData[1] = -1;
                    if ((obj = SpriteLogic.spawnEntity(58, 30, thisObj.params[24] >> 8, 0, spawnData)) != null) {
                        obj.setMoving();
                        obj.terrainFlags = 82;
                    }
                }
                thisObj.params[24] += 1638;
                if (GameActor.player.xSpeed == 0) {
                    if (thisObj.params[24] < GameState.cameraBounds[0]) {
                        thisObj.params[24] = GameState.cameraBounds[0];
                    }
                }
                if (GameState.cameraZone != null) {
                    thisObj.state = 13;
                    thisObj.params[10] = 1;
                }

                break;
            default:
                break;
        }
        thisObj.drawOrder = 19;
        GameActor.giantPartner.drawOrder = 19;
    }

    public static void updateGiantPartner(GameActor thisObj) {
        int h;
        switch (thisObj.state) {
            case 0:
                thisObj.state = 1;
                break;
            case 1:
                if (thisObj.params[1] == -1) {
                    thisObj.stateFlags |= 0x800000;
                } else {
                    thisObj.stateFlags &= ~0x800000;
                    thisObj.state = thisObj.params[1];
                    thisObj.params[1] = -1;
                }
                break;
            case 2:
                thisObj.posX = GameActor.giant.posX;
                break;
            case 3:
                switch (GameActor.giant.state) {
                    case 23:
                        thisObj.posX += thisObj.xSpeed;
                        if (thisObj.posX < GameActor.giant.posX - (50 << 8)) {
                            thisObj.xSpeed = 1280;
                        } else if (thisObj.posX > GameActor.giant.posX + (50 << 8)) {
                            thisObj.xSpeed = -1280;
                        } else {
                            thisObj.xSpeed = (GameActor.giant.posX - thisObj.posX) * 1280 / (50 << 8);
                        }
                        break;
                    case 24:

                        break;
                    case 25:
                        if (GameActor.giant.params[25] == 0) {
                            if (thisObj.posY < 116 << 8) {
                                thisObj.posY += 1 << 9;
                                thisObj.posX += thisObj.xSpeed;
                            } else {
                                thisObj.posY = 116 << 8;
                                if (thisObj.getSeq() == 15 || thisObj.getSeq() == 37) {
                                    thisObj.setAnimation(49, 0);
                                }
                                thisObj.ySpeed = 0;
                                thisObj.xSpeed = 0;
                            }
                            h = GameActor.giant.params[1] > 3 ? 15 : 37;
                            if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)
                                    && (thisObj.getSeq() == h
                                    || thisObj.getSeq() == 49)) {

                                SpriteLogic.onHit(GameActor.giant, GameActor.player, 0);
                                SpriteLogic.spawnEffect(1073741824, 7, 5, thisObj.posX >> 8, (thisObj.posY >> 8) + 4, thisObj.drawOrder + 1, 0);
                            }
                            if ((thisObj.getSeq() == 19 || thisObj.getSeq() == 39) && thisObj.isAnimEnded()) {
                                thisObj.setAnimation(h, 0);
                                GameActor.giant.setAnimation(10, 0);
                                GameActor.giant.state = 26;
                                GameActor.giant.flags &= ~0x181;
                                GameActor.player.carrier = null;
                                thisObj.xSpeed = 2560;
                                thisObj.ySpeed = 0;
                                GameActor.giant.xSpeed = 0;
                                GameActor.giant.ySpeed = -(2 << 10);
                                thisObj.state = 4;
                            }
                        } else {
                            if (SpriteLogic.entitiesCollide(thisObj, GameActor.player)) {

                                if (GameActor.player.posX + GameActor.player.bounds[0] >= thisObj.posX + thisObj.bounds[0]
                                        && GameActor.player.posX + GameActor.player.bounds[2] <= thisObj.posX + thisObj.bounds[2]) {
                                    GameActor.player.ySpeed = -GameActor.player.ySpeed;
                                    GameActor.player.posY = thisObj.posY + thisObj.bounds[3] - GameActor.player.bounds[1];
                                } else {
                                    GameActor.player.xSpeed = -GameActor.player.xSpeed;
                                    if (GameActor.player.posX + GameActor.player.bounds[0] < thisObj.posX + thisObj.bounds[0]) {
                                        GameActor.player.posX = thisObj.posX + thisObj.bounds[0] - GameActor.player.bounds[2];
                                    }
                                    if (GameActor.player.posX + GameActor.player.bounds[2] > thisObj.posX + thisObj.bounds[2]) {
                                        GameActor.player.posX = thisObj.posX + thisObj.bounds[2] - GameActor.player.bounds[0];
                                    }
                                }
                            }

                        }
                        break;
                }
                break;
            case 5:
                if (thisObj.getSeq() == 57 && thisObj.isAnimEnded()) {
                    GameActor.giant.state = 12;
                }
                break;
        }
    }

    static boolean isPlayerHazard(GameActor thisObj) {
        if (GameActor.player.getSeq() == 171
                || GameActor.player.getSeq() == 227
                || GameActor.player.getSeq() == 228
                || GameActor.player.getSeq() == 229
                || GameActor.player.getSeq() == 231
                || GameActor.player.getSeq() == 232
                || GameActor.player.getSeq() == 233
                || GameActor.player.getSeq() == 234
                || GameActor.player.state == 10 && GameActor.player.phase == 1
                || (thisObj.type == 65542 && thisObj.state == 512)) {

            return true;
        }

        return false;
    }

    public static boolean applyTerrainCollision(GameActor thisObj) {
        int px01;
        boolean isEnded = false;
        if (thisObj.tileContacts == null) {
            return false;
        }
        if ((thisObj.tileContacts[0][0] & 16) != 0 && thisObj.xSpeed != 0) {
            if ((thisObj.tileContacts[0][2] != 0 || thisObj.tileContacts[2][0] != 0)) {
                if ((thisObj.terrainFlags & 32) != 0) {
                    if (thisObj.xSpeed > 0) {
                        if ((thisObj.xSpeed >= (1 << 12))) {
                            px01 = ((((thisObj.posX + thisObj.bounds[2] + 256) >> 8) / 16) << 8) << 4;
                            px01 = px01 - 256 - thisObj.bounds[2] - ((thisObj.xSpeed - (1 << 12)) >> 2);
                        } else {
                            px01 = ((((thisObj.posX + thisObj.bounds[2] + 256) >> 8) / 16) << 8) << 4;
                            px01 = px01 - 256 - thisObj.bounds[2] - 768;
                        }
                    } else {
                        px01 = ((((thisObj.posX + thisObj.bounds[0] - 256 + (1 << 12)) >> 8) / 16) << 8) << 4;
                        px01 = px01 + 256 - thisObj.bounds[0];
                    }
                    thisObj.posX = px01;
                }
                if ((thisObj.terrainFlags & 8) != 0) {
                    isEnded = true;
                    thisObj.xSpeed = 0;
                } else {
                    isEnded = onTileBlocked(thisObj, true);
                }
                updateTileContacts(thisObj);
            }
        }
        if ((thisObj.tileContacts[1][0] & 16) != 0) {
            if ((thisObj.terrainFlags & 64) != 0) {
                if (thisObj.ySpeed > 0) {
                    thisObj.posY = ((((thisObj.posY + thisObj.bounds[3] + 256) >> 8) / 16) << 8) << 4;
                    thisObj.posY = thisObj.posY - 256 - thisObj.bounds[3];
                } else {
                    thisObj.posY = ((((thisObj.posY + thisObj.bounds[1] - 256 + (1 << 12)) >> 8) / 16) << 8) << 4;
                    thisObj.posY = thisObj.posY + 256 - thisObj.bounds[1];
                }
            }
            if ((thisObj.terrainFlags & 16) != 0) {
                if (thisObj.type == 65543) {
                    if (thisObj.params[2] == 1 && thisObj.ySpeed > 0) {
                        thisObj.ySpeed = -(thisObj.ySpeed - (thisObj.ySpeed >> 1));
                    } else {
                        thisObj.ySpeed = 0;
                    }
                } else {
                    thisObj.ySpeed = 0;
                }
                isEnded = true;
            } else {
                isEnded = onTileBlocked(thisObj, false);
            }
        } else if ((thisObj.tileContacts[1][0] & 32) != 0) {
            return false;
        }
        return isEnded;
    }

    private static boolean onTileBlocked(GameActor thisObj, boolean horiz) {
        if (GameActor.adjustingPosition) {
            return false;
        }
        GameActor.adjustingPosition = true;
        if (thisObj.type == 196608) {
            if (horiz) {
                if (thisObj.state == 0 || thisObj.state == 3 || GameActor.player.isOnTrack()) {
                    thisObj.xSpeed = 0;
                }
            }
        }
        GameActor.adjustingPosition = false;
        return true;
    }

    public static boolean resolveSegmentCollision(GameActor mine) {
        int h, i, j, seg = -1, offc = -1, x01, y01;
        x01 = mine.posX;
        y01 = mine.posY;
        if (mine.ySpeed == 0 && mine.xSpeed == 0) {
            return false;
        }
        for (h = 0; h < GameActor.trackCount; ++h) {
            j = getSegmentFlags(h);
            if ((mine.type == 196608) && ((j & 16384) >> 14) == 1) {
                continue;
            }
            if (SpriteLogic.inRangeBoth(x01, y01, GameActor.trackRows[h][2], GameActor.trackRows[h][3], GameActor.trackRows[h][4], GameActor.trackRows[h][5])) {
                for (i = 0; i < GameActor.trackRows[h][1]; ++i) {
                    if (!(findPieceCrossing(x01, y01, h, i, mine.xSpeed, mine.ySpeed))) {
                        continue;
                    }
                    if (x01 == GameActor.scratch[0] && y01 == GameActor.scratch[1]) {
                        continue;
                    }
                    x01 = GameActor.scratch[0];
                    y01 = GameActor.scratch[1];
                    seg = h;
                    offc = i;
                    break;
                }
                if (seg >= 0) {
                    break;
                }
            }
        }
        if (seg < 0) {
            return false;
        }
        mine.trackIndex = (short) seg;
        mine.pieceIndex = (short) offc;
        mine.posX = x01;
        mine.posY = y01;
        mine.trackForward = (mine.stateFlags & 1) == 0;
        isForwardOnPiece(mine, mine.trackIndex, mine.pieceIndex, mine.xSpeed, mine.ySpeed, (mine.stateFlags & 1) == 0);
        mine.trackSpeed = GameActor.scratch[0];
        mine.trackX = mine.posX;
        mine.trackY = mine.posY;
        detachFromTrack(mine, 0);
        mine.ySpeed = 0;
        mine.xSpeed = 0;
        if (mine.type == 65543) {
            if (mine.params[2] == 1) {
                mine.params[4] = 0;
            }
        }

        return true;
    }

    public static void copyXform(GameActor pdes, GameActor psrc) {
        int i;
        pdes.trackIndex = psrc.trackIndex;
        pdes.pieceIndex = psrc.pieceIndex;
        pdes.trackForward = psrc.trackForward;
        pdes.trackX = psrc.trackX;
        pdes.trackY = psrc.trackY;
        pdes.posX = psrc.posX;
        pdes.posY = psrc.posY;
        pdes.xSpeed = psrc.xSpeed;
        pdes.ySpeed = psrc.ySpeed;
        for (i = 0; i < 4; ++i) {
            pdes.bounds[i] = psrc.bounds[i];
        }
    }

    public static int findContactSides(GameActor p, GameActor eo, int axis) {
        int px, dh, dw, lx0, lx1, dir = 0, maxdist;

        if ((axis & (1 | 2 | 4)) == 0) {
            return 0;
        }

        storeWorldBox(eo, 0);
        storeWorldBox(p, 4);

        maxdist = (axis & 16) != 0 ? 1 : 0;

        if ((axis & 4) == 4) {
            if ((p.stateFlags & 1) == 0) {
                lx0 = 0;
                lx1 = 2 * 3;
                if (eo.xSpeed >= 0 && p.xSpeed <= 0 || eo.posX < p.posX) {
                    dw = 0;
                } else {
                    dw = 1;
                }
            } else {
                lx0 = 2 * 1;
                lx1 = 2 * 2;
                if (eo.xSpeed <= 0 && p.xSpeed >= 0 || eo.posX > p.posX) {
                    dw = 0;
                } else {
                    dw = 1;
                }
            }
            if (maxdist != 0 || dw != 0) {
                if (dw != 0) {
                    GameActor.scratch[lx0] = GameActor.scratch[lx0] + eo.xSpeed;
                    GameActor.scratch[lx1] = GameActor.scratch[lx1] + p.xSpeed;
                }
                px = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    px |= 4;
                }
                if (dw != 0) {
                    GameActor.scratch[lx0] = GameActor.scratch[lx0] - eo.xSpeed;
                    GameActor.scratch[lx1] = GameActor.scratch[lx1] - p.xSpeed;
                }
                dir = px;
            }
        }
        if ((axis & 8) == 8) {
            if ((p.stateFlags & 1) == 0) {
                lx0 = 2 * 1;
                lx1 = 2 * 2;
                if (eo.xSpeed <= 0 && p.xSpeed >= 0 || eo.posX > p.posX) {
                    dw = 0;
                } else {
                    dw = 1;
                }
            } else {
                lx0 = 0;
                lx1 = 2 * 3;
                if (eo.xSpeed >= 0 && p.xSpeed <= 0 || eo.posX < p.posX) {
                    dw = 0;
                } else {
                    dw = 1;
                }
            }
            if (maxdist != 0 || dw != 0) {
                if (dw != 0) {
                    GameActor.scratch[lx0] = GameActor.scratch[lx0] + eo.xSpeed;
                    GameActor.scratch[lx1] = GameActor.scratch[lx1] + p.xSpeed;
                }
                px = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    px |= 8;
                }
                if (dw != 0) {
                    GameActor.scratch[lx0] = GameActor.scratch[lx0] - eo.xSpeed;
                    GameActor.scratch[lx1] = GameActor.scratch[lx1] - p.xSpeed;
                }
                dir |= px;
            }
        }

        if ((axis & 1) == 1) {
            if (eo.ySpeed <= 0 && p.ySpeed >= 0 || p.posY + (p.bounds[1] + p.bounds[3]) / 2 < eo.posY + eo.bounds[3]) {
                dh = 0;
            } else {
                dh = 1;
            }
            if (maxdist != 0 || dh != 0) {

                if (dh != 0) {
                    GameActor.scratch[3] = GameActor.scratch[3] + eo.ySpeed;
                    GameActor.scratch[2 * 2 + 1] = GameActor.scratch[2 * 2 + 1] + p.ySpeed;
                }
                px = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    px |= 1;
                }
                if (dh != 0) {
                    GameActor.scratch[3] = GameActor.scratch[3] - eo.ySpeed;
                    GameActor.scratch[2 * 2 + 1] = GameActor.scratch[2 * 2 + 1] - p.ySpeed;
                }
                dir |= px;
            }
        }

        if ((axis & 2) == 2) {
            if (eo.ySpeed >= 0 && p.ySpeed <= 0 || p.posY + (p.bounds[3] + p.bounds[1]) / 2 > eo.posY + eo.bounds[1]) {
                dh = 0;
            } else {
                dh = 1;
            }
            if (maxdist != 0 || dh != 0) {
                if (dh != 0) {
                    GameActor.scratch[1] = GameActor.scratch[1] + eo.ySpeed;
                    GameActor.scratch[7] = GameActor.scratch[7] + p.ySpeed;
                }
                px = 0;
                if (SpriteLogic.rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4)) {
                    px |= 2;
                }
                if (dh != 0) {
                    GameActor.scratch[1] = GameActor.scratch[1] - eo.ySpeed;
                    GameActor.scratch[7] = GameActor.scratch[7] - p.ySpeed;
                }
                dir |= px;
            }
        }

        return dir;
    }
}
