/**
 * Runs the per-frame behaviour of the game's actors and the box tests behind it. Positions, speeds
 * and boxes use fixed point with 8 fractional bits, so 256 is one pixel and 4096 is one 16-pixel
 * tile. Each update method switches on actor.state, takes its tuning from actor.params, and reads
 * or moves the shared GameActor.player and fields of GameState. Contacts go to onHit, which
 * dispatches on the target's type and usually ends in spawnHitEffect. New actors come from
 * spawnEntity, which can also store a spawn row, takes a pool slot, and initialises and registers
 * the actor.
 */
public final class SpriteLogic
{
	/**
	 * Takes entries 0-3 of bufA as one box (min x, min y, max x, max y) and entries 4-7 of bufB as
	 * the other. Both sides are inclusive, so boxes that only touch along an edge count as
	 * colliding. Callers pass GameActor.scratch as both arrays, with the first box stored at index
	 * 0 and the second at index 4.
	 */
	public static final boolean rectsCollide(int[] bufA, int offA, int[] bufB, int offB) {
		if (bufA[0] <= bufB[6] && bufB[4] <= bufA[2] && bufA[1] <= bufB[7] && bufB[5] <= bufA[3]) {
			return true;
		}
		return false;
	}

	/**
	 * Grows each actor's box along its own velocity before the overlap test, so a fast actor
	 * cannot pass through the other within one frame. A negative speed moves the min edge and a
	 * positive one moves the max edge. Example: bounds[0]=-1024, bounds[2]=1024, posX=10000 and
	 * xSpeed=-600 give x from 8376 to 11024. Boxes are relative to posX/posY until they are added
	 * here.
	 */
	static final boolean entitiesCollide(final GameActor e1, final GameActor e2)
	{
		// 计算移动预测（基于速度）
		int dy1Neg = 0, dy1Pos = 0, dx1Neg = 0, dx1Pos = 0; // e1的负/正X/Y速度
		int dy2Neg = 0, dy2Pos = 0, dx2Neg = 0, dx2Pos = 0; // e2的负/正X/Y速度
		
		// Each speed goes to exactly one of the Neg/Pos pair and the other stays 0, so only the
		// leading edge of the box is stretched.
		if (e1.xSpeed >= 0) {
			dx1Pos = e1.xSpeed;
		} else {
			dx1Neg = e1.xSpeed;
		}
		
		if (e1.ySpeed >= 0) {
			dy1Pos = e1.ySpeed;
		} else {
			dy1Neg = e1.ySpeed;
		}
		
		if (e2.xSpeed >= 0) {
			dx2Pos = e2.xSpeed;
		} else {
			dx2Neg = e2.xSpeed;
		}
		
		if (e2.ySpeed >= 0) {
			dy2Pos = e2.ySpeed;
		} else {
			dy2Neg = e2.ySpeed;
		}
		
		// 计算两个实体的包围盒位置
		final int e1MinX = e1.bounds[0] + e1.posX + dx1Neg; // e1最小X（包括负速度）
		final int e1MinY = e1.bounds[1] + e1.posY + dy1Neg; // e1最小Y（包括负速度）
		final int e1MaxX = e1.bounds[2] + e1.posX + dx1Pos; // e1最大X（包括正速度）
		final int e1MaxY = e1.bounds[3] + e1.posY + dy1Pos; // e1最大Y（包括正速度）
		
		final int e2MinX = e2.bounds[0] + e2.posX + dx2Neg; // e2最小X（包括负速度）
		final int e2MinY = e2.bounds[1] + e2.posY + dy2Neg; // e2最小Y（包括负速度）
		final int e2MaxX = e2.bounds[2] + e2.posX + dx2Pos; // e2最大X（包括正速度）
		final int e2MaxY = e2.bounds[3] + e2.posY + dy2Pos; // e2最大Y（包括正速度）
		
		// 检查包围盒是否重叠（碰撞检测）
		return GameActor.rectsOverlap(e1MinX, e1MinY, e1MaxX, e1MaxY,
									e2MinX, e2MinY, e2MaxX, e2MaxY);
	}

	// 创建 Actor
	static GameActor spawnEntity(int type, final int template, final int x, final int y, short[] data) {
		// When data is given, a spawn row is built from a 7-short header (2, id, template, id, x,
		// y, 1) followed by a copy of data. The row goes into the first free slot among the first
		// 30 of GameState.spawnRows. Any exception along the way makes the method return null. A
		// null data spawns the actor with no row and spawnRow set to -1.
		try
		{
			int rowSlot = -1;
			short row[] = null;
		
			if (data != null)
			{
				row  = new short[data.length + 5 + 2];
				row[0] = 2;
				{
					// spawnCounter is narrowed to short before 20000 is added, and the sum is
					// narrowed again. Counters up to 12767 give ids 20000 to 32767, and 12768
					// wraps to -32768.
					final short id = (short)(20000 + (short) GameState.spawnCounter++);
					row[1] = id;
					row[2] = (short)template;
					row[3] = id;
					row[4] = (short)x;
					row[5] = (short)y;
					row[6] = 1;
				}
			
				// Copies data[i-7] into row[i]. With data of length 3 the row has 10 entries, and
				// row[7..9] hold data[0..2].
				for (int i = 7; i < row.length; i++)
				{
					row[i] = data[i - 5 - 2];
				}
				
				// 查找一个空闲的spawn槽位
				for (int i = 0; i < 30; i++)
				{
					// pendingCount goes up only when a free row slot is found. If all 30 are
					// taken, rowSlot stays -1, but levelId is still taken from the row below.
					if (GameState.spawnRows[i] == null)
					{
						GameState.spawnRows[i] = row;
						rowSlot = i;
						GameState.pendingCount++;
						break;
					}
				}
			}
			
			// The pool slot is taken after the row is stored. When no slot is free the method
			// returns null.
			final byte slot = ActionUtil.findFreeSlot();
			if (slot == -1) return null;

			final GameActor actor = GameState.actorPool[slot];
			// reset runs before any field below is written, so the values set here are the ones
			// that stay in place.
			actor.reset();
			
			actor.poolSlot = slot;
			actor.spawnRow = (short) rowSlot;
			// Pixel coordinates become fixed point: x=10 gives posX=2560.
			actor.posX = x << 8;  // 转换为定点数
			actor.posY = y << 8;
			actor.sprite = getSpriteTemplate(template);
			actor.type = type;
			// Gets a fresh four-entry box before initFromData runs, so the box is never shared
			// with the actor's previous use of this pool slot.
			actor.bounds = new int[4];
		
			if (row != null)
			{
				// The actor keeps the row id (20000 and up) as levelId. onHit compares it to ids
				// such as 29998 and 29999.
				actor.levelId = row[1];
			}
			actor.initFromData(data);
			
			MenuScreens.registerSprite(actor);
			return actor;
		} catch (final Exception exception)
		{
			return null;
		}
	}
	
	// 检查实体是否与矩形重叠
	static final boolean entityOverlapsRect(final GameActor actor, final int[] rect)
	{
		// Moves the actor's relative box to world space by adding its position, then tests it
		// against rect, which must already be in world fixed point. Callers often pass
		// actor.params, whose first four entries then act as a trigger rectangle.
		return GameActor.rectsOverlap
		(
			actor.bounds[0] + actor.posX,
			actor.bounds[1] + actor.posY,
			actor.bounds[2] + actor.posX,
			actor.bounds[3] + actor.posY,
			rect[0],
			rect[1],
			rect[2],
			rect[3]
		);
	}
	
	// 检查两个矩形是否相交
	static final boolean rectIntersects(final int[] rectA, final int[] rectB)
	{
		// Both arrays are laid out as min x, min y, max x, max y. Edges are inclusive, so a shared
		// edge counts as intersecting.
		return rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1];
	}
	
	// 范围检查（自动判断顺序）
	public static final boolean inRange(final int value, final int min, final int max)
	{
		// The bounds can be given in either order. inRange(5, 10, 0) checks 0..10 and returns
		// true. When min equals max the second branch runs, and it matches only that one value.
		if (min < max)
		{
			if (value >= min && value <= max)
			{
				return  true;
			}
			
			return false;
		}
		
		if (value >= max && value <= min) {
			return true;
		}
		return false;
	}
	
	/**
	 * Widens the range by margin at both ends, whichever bound is larger. inRangeMargin(12, 0, 10,
	 * 2) accepts 12 because the range becomes -2..12.
	 */
	public static final boolean inRangeMargin(final int value, final int min, final int max, final int margin)
	{
		if (min < max)
		{
			if (value >= min - margin && value <= max + margin)
			{
				return true;
			}
			return false;
		}
		
		if (value >= max - margin && value <= min + margin)
		{
			return true;
		}
		
		return false;
	}
	
	// 近似距离：约 0.96 * 较大值 + 0.4 * 较小值
	public static final int approxDistance(int a, int b)
	{
		// Takes absolute values and swaps so that a holds the larger one. The shifts then add up
		// a*246 + b*102. Addition binds tighter than >>, so the whole sum is divided by 256.
		// Example: (300, 400) becomes a=400, b=300, giving 98400 + 30600 = 129000 and then 503,
		// against a true distance of 500.
		if (a < 0) {a = -a;}
		if (b < 0) {b = -b;}
			
		int t;
		if (a < b)
		{
			t = a;
			a = b;
			b = t;
		}
		
		return (a << 8) + (a << 3) - (a << 4) - (a << 1)
			   + (b << 7) - (b << 5) + (b << 3) - (b << 1)
			   >> 8;
	}
	
	/**
	 * Drops the static links to special actors so that nothing from a finished level stays
	 * reachable. giantAttacks is cleared entry by entry before the array itself is dropped.
	 * savePointRow -1 means no checkpoint row has been recorded.
	 */
	static void resetState()
	{
		GameActor.miniBoss = null;
		for (int i = 0; i < 2; i++)
		{
			GameActor.miniBossWalkers[i] = null;
		}
		
		GameActor.player = null;
		GameActor.thrownHook = null;
		GameActor.giant = null;
		if (GameActor.giantAttacks != null)
		{
			for (int i = 0; i < GameActor.giantAttacks.length; i++)
			{
				GameActor.giantAttacks[i] = null;
			}
		}
		
		GameActor.giantAttacks = null;
		GameActor.attackPositions = null;
		GameActor.beamActive = null;
	
		GameActor.giantPartner = null;
		GameActor.crate = null;
		GameActor.probeActor = null;
		GameActor.savePointRow = -1;
	}

	/**
	 * Tests only the actor's origin point, not its box, against boxOwner's box in world space.
	 * inRange is used, so the order of the box edges does not matter.
	 */
	static final boolean isOriginInside(final GameActor actor, final GameActor boxOwner)
	{
		return inRangeBoth(actor.posX, actor.posY,
						   boxOwner.posX + boxOwner.bounds[0],
						   boxOwner.posY + boxOwner.bounds[1],
						   boxOwner.posX + boxOwner.bounds[2],
						   boxOwner.posY + boxOwner.bounds[3]);
	}
	
	// 初始化 Actor
	static GameActor initEntity(final GameActor actor, final int type, final int template, final int x, final int y, final short[] data)
	{
		// Does the same set-up as the second half of spawnEntity, but on an actor the caller
		// already holds. It writes no spawn row, claims no pool slot and does not call reset, so
		// fields not written here keep their old values.
		actor.posX = x << 8;
		actor.posY = y << 8;
		actor.sprite = getSpriteTemplate(template);
		actor.type = type;
		actor.bounds = new int[4];
					
		actor.initFromData(data);
		
		MenuScreens.registerSprite(actor);
		
		return actor;
	}
	
	static Font getSpriteTemplate(final int index)
	{
		// Template indices 0 to 100 inclusive are looked up. Anything else, including -1, gives a
		// null sprite rather than an exception.
		if (index >= 0 && index <= 100) {
			return GameState.templates[index];
		}
		return null;
	}
	
	static final boolean inRangeBoth(final int testX, final int testY, final int minX, final int minY, final int maxX, final int maxY)
	{
		// True only when the point is inside on both axes. Each axis uses inRange, so swapped
		// min/max pairs still work.
		if (SpriteLogic.inRange(testX, minX, maxX) && SpriteLogic.inRange(testY, minY, maxY))
		{
			return true;
		}
		return false;
	}
	
	static void updateBush(final GameActor actor)
	{
		// Plays three animations in turn, starting from params[1]: rest, then params[1]+1 when the
		// player touches it, then params[1]+2 once that has ended. The bush goes back to rest only
		// after it leaves the camera rectangle, so it does not reset while in view.
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(actor.params[1], 0);
			if (SpriteLogic.entitiesCollide(actor, GameActor.player))
			{
				actor.setAnimation(actor.params[1] + 1, 128);
				actor.state = 1;
			}
		
			break;
		
		case 1:
			if (actor.isAnimEnded())
			{
				actor.setAnimation(actor.params[1] + 2, 128);
				actor.state = 2;
			}
		
			break;
		
		case 2:
			if (!SpriteLogic.entityOverlapsRect(actor, GameState.cameraBounds))
			{
				actor.setAnimation(actor.params[1], 128);
				actor.state = 0;
			}
		
			break;
		
		default: break;
		}
	}
	
	static void updateRope(final GameActor actor)
	{
		// The number of frames in player animation 81 sets how far the rope swings. With 9 frames,
		// swingFrames/2 is 4 and the angle in params[6] is clamped to ±9100, so params[6]>>8 stays
		// within ±35.
		final int swingFrames = GameActor.player.sprite.getAnimLength(81);
		// params[9] holds the swing direction (0 adds, 1 subtracts), and params[8] is the angle
		// step for this frame.
		if (actor.params[9] == 0) {
			actor.params[8] = 2275;
		} else {
			actor.params[8] = -2275;
		}
	
		// 摆动角度，到达边界后反向
		actor.params[6] += actor.params[8];
		// At either limit the angle is clamped to the edge and params[9] flips, so the next frame
		// swings back the other way.
		if (actor.params[6] < -2275 * (swingFrames / 2)) {
			actor.params[9] = 0;
			actor.params[6] = -2275 * (swingFrames / 2);
		} else if (actor.params[6] > 2275 * (swingFrames / 2)) {
			actor.params[9] = 1;
			actor.params[6] = 2275 * (swingFrames / 2);
		}
	
		// An idle rope keeps its angle at 0 even though the step above has run, so the player
		// always grabs a rope that hangs straight.
		if (actor.state == 0) {
			actor.params[6] = 0;
		}
	
		// A grab is possible only when the rope is idle, the player is not already on it, the
		// player's state is neither 7 (set below while hanging) nor 20, and the player has ability
		// 2.
		if (actor.state == 0 && GameActor.player.carrier != actor && GameActor.player.state != 7
				&& Player.hasAbility(2) && GameActor.player.state != 20) {
			// While testing, the rope counts as its full length minus one segment. params[3] is
			// the segment count.
			actor.params[7] = actor.params[3] - 1;
	
			final GameActor player = GameActor.player;
			int grabIndex;
			// A player above the anchor cannot grab. Each segment is 2304 (9 pixels), so five
			// segments give a reach of 11520. Below the anchor, the player may be up to reach plus
			// 10240 (40 pixels) down.
			if (player.posY < actor.posY) {
				grabIndex = -1;
			} else {
				final int reach = 2304 * actor.params[3];
				if (player.posX > actor.posX + reach) {
					grabIndex = -1;
				} else if (player.posX < actor.posX - reach) {
					grabIndex = -1;
				} else if (player.posY > actor.posY + reach + 10240) {
					grabIndex = -1;
				} else {
					// The player's box goes into GameActor.scratch, and its x extent is then
					// replaced by a 4096-wide (16 pixel) band on the side the player faces: to the
					// left when bit 1 of the rope's stateFlags is set.
					TrackGeometry.storeWorldBox(player, 0);
	
					if ((actor.stateFlags & 1) != 0) {
						GameActor.scratch[0] = player.posX - 4096;
						GameActor.scratch[2] = player.posX;
					} else {
						GameActor.scratch[0] = player.posX;
						GameActor.scratch[2] = player.posX + 4096;
					}
	
					final int ropeLength = 2304 * actor.params[7];
					final int angle = actor.params[6] >> 8;
	
					final int endDx = ropeLength * GameState.sin(angle) >> 8;
					final int endDy = ropeLength * GameState.cos(angle) >> 8;
	
					// The rope's sweep box runs from the anchor to the rope end, padded by 1024 (4
					// pixels) on each side. From here on the rope's bounds hold world coordinates,
					// not offsets from its position.
					if (endDx > 0) {
						actor.bounds[0] = actor.posX - 1024;
						actor.bounds[2] = actor.posX + endDx + 1024;
					} else {
						actor.bounds[0] = actor.posX + endDx - 1024;
						actor.bounds[2] = actor.posX + 1024;
					}
	
					actor.bounds[1] = actor.posY;
					// Since params[7] is params[3]-1, reach minus ropeLength is exactly one
					// segment (2304). The box therefore reaches one segment below the computed end
					// point.
					actor.bounds[3] = actor.posY + endDy + reach - ropeLength;
	
					if (!rectIntersects(GameActor.scratch, actor.bounds)) {
						grabIndex = -1;
					} else {
						// step is the vertical height of one segment at the current angle. The
						// player's depth below the anchor divided by step gives a segment index,
						// clamped to 0..params[3]-2 and then rounded down to an even number by &
						// 0xfffe. Example: step 2304 and a depth of 6000 give index 2.
						final int step = 2304 * GameState.cos(angle) >> 8;
						int index;
						if ((index = (player.posY - actor.posY) / step) < 0) {
							index = 0;
						}
						if (index > actor.params[3] - 2) {
							index = actor.params[3] - 2;
						}
						grabIndex = index < 0 ? -1 : index & 0xfffe;
					}
				}
			}
	
			// A successful grab records the segment, links the player to the rope, snaps the
			// player onto it, and starts the hanging animation at the frame that matches the
			// angle.
			if (grabIndex >= 0) {
				actor.params[7] = grabIndex;
				GameActor.player.carrier = actor;
				actor.state = 1;
				placeOnRope(actor, GameActor.player);
				GameActor.player.state = 7;
				GameActor.player.setAnimation(81, 0);
				setRopeSwingFrame(actor);
				return;
			}
		} else {
			// While the player hangs, the grab point moves down one segment per frame until it
			// reaches the last segment, params[3]-1.
			if (actor.state == 1) {
				if (actor.params[7] < actor.params[3] - 1) {
					actor.params[7]++;
				}
				placeOnRope(actor, GameActor.player);
				setRopeSwingFrame(actor);
				return;
			}
	
			// State 2 is a cooldown: params[10] counts up, and on the sixth frame it resets and
			// the rope becomes idle again.
			if (actor.state == 2) {
				actor.params[10]++;
				if (actor.params[10] > 5) {
					actor.params[10] = 0;
					actor.state = 0;
				}
			}
		}
	}
	
	static void setRopeSwingFrame(final GameActor rope)
	{
		final int swingFrames = GameActor.player.sprite.getAnimLength(81);
	
		// Maps the angle to a frame index around the middle frame. Java division rounds toward
		// zero. With 9 frames and params[6]=-4550, the offset is -2 and the frame is 2. A leftward
		// swing mirrors it to 9-2=7. The result is then clamped to 0..8.
		final int offset = rope.params[6] / 2275;
		int frame = offset + swingFrames / 2;
	
		if (rope.params[9] == 0)
		{
			// 右
			GameActor.player.setFlipped(false);
		} else
		{
			// 左
			GameActor.player.setFlipped(true);
			frame = swingFrames - frame;
		}
	
		if (frame < 0) {
			frame = 0;
		}
		else if (frame >= swingFrames)
		{
			frame = swingFrames - 1;
		}
	
		GameActor.player.setAnimation(81, 0);
		GameActor.player.setFrameIndex(frame);
	}

	public static void placeOnRope(final GameActor rope, final GameActor hanger)
	{
		// With cheat 0 on, the hanger is not moved onto the rope at all.
		if (ActionUtil.isCheatEnabled(0))
		{
			return;
		}
		
		// Places the hanger at the rope point params[7] segments from the anchor, along the angle
		// params[6]>>8, using sin for x and cos for y. A larger y is further down, matching the
		// above-anchor test in updateRope.
		final int length        =  rope.params[7] * 2304;
		final int heading    =  rope.params[6] >> 8;
		final int dx       =  (length * GameState.sin(heading)) >> 8;
		final int dy       =  (length * GameState.cos(heading)) >> 8;
		hanger.posX = rope.posX + dx;
		hanger.posY = rope.posY + dy;
	}
	
	static void updateMovingPlatform(final GameActor actor)
	{
		// Once an animation ends and no fall countdown is running (params[14] is 0), the idle
		// animation is picked from getSeq() mod 3: sequences with remainder 1 switch to
		// params[0]+2, and the others restart params[0].
		if (actor.isAnimEnded() && actor.params[14] == 0)
		{
			switch (actor.getSeq() % 3)
			{
			case 0:
			case 2:
				actor.setAnimation(actor.params[0], 0);
				break;
			case 1:
				actor.setAnimation(actor.params[0] + 2, 0);
				break;
			default:
				break;
			}
		}
	
		// params layout used here: 0 base animation (15, 21 and 27 have special rules), 3 axis (0
		// horizontal, 1 vertical), 4 step per frame, 5 wait frames, 6 signed travel distance,
		// 10/11 start X/Y, 12 frame counter, 14 fall countdown.
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(actor.params[0], 0);
			actor.state = 1;
			// Sets a 50-frame countdown that case 3 runs down after the platform falls.
			actor.params[14] = 50;
			break;
	
		case 1:
			// Every other platform waits params[5] frames and then moves. Platforms 15 and 21 move
			// only while the player rides them: they count down when params[8] is 0, or fall at
			// once when params[8] is 1 and the player has ground-pounded.
			if (actor.params[0] != 15 && actor.params[0] != 21)
			{
				actor.params[12]++;
				if (actor.params[12] > actor.params[5])
				{
					actor.state = 2;
					actor.params[12] = 0;
	
					if (GameActor.player.carrier == actor && actor.params[0] == 27)
					{
						MenuScreens.playSound(0, 15, false);
					}
				}
			} else if (GameActor.player.carrier == actor)
			{
				if (actor.params[8] == 0)
				{
					actor.params[12]++;
				}
	
				final boolean land = actor.params[8] == 1 && Player.platformPounded;
	
				if (actor.params[12] > actor.params[5] || land)
				{
					// The pound flag is used up here, so one pound drops only one platform.
					if (Player.platformPounded) Player.platformPounded = false;
					actor.setAnimation(16, 0);
					actor.state = 3;
					actor.params[12] = 0;
				}
			}
	
			// Speeds are zeroed while waiting so the rider-carrying code at the end adds no
			// movement.
			actor.ySpeed = 0;
			actor.xSpeed = 0;
			break;
	
		case 2:
			// The platform arrives when the distance still to go is within one step: | |posX -
			// start| - |distance| | <= step. Example: start 0, distance 10240, step 512 and posX
			// 9800 leave 440, so it snaps to 10240, makes that the new start, and reverses the
			// distance.
			if (actor.params[3] == 0)
			{
				actor.ySpeed = 0;
				final int oldX = actor.posX;
				if (Math.abs(Math.abs(actor.posX - actor.params[10]) - Math.abs(actor.params[6])) <= actor.params[4])
				{
					actor.state = 1;
					actor.posX = actor.params[10] + actor.params[6];
					actor.params[10] = actor.posX;
					actor.params[6] = -actor.params[6];
				} else
				{
					actor.posX += actor.params[6] > 0 ? actor.params[4] : -actor.params[4];
				}
	
				// xSpeed is set to the real movement this frame, snap included, so the rider moves
				// exactly with the platform.
				actor.xSpeed = actor.posX - oldX;
				break;
			}
	
			if (actor.params[3] == 1)
			{
				actor.xSpeed = 0;
				final int oldY = actor.posY;
				// With params[9] and params[6] both positive, the platform stops early, one step
				// plus one past params[13]+params[9], without swapping its start or direction.
				if (actor.params[9] > 0 && actor.params[6] > 0
						&& Math.abs(Math.abs(actor.posY - actor.params[13]) - Math.abs(actor.params[9])) <= actor.params[4])
				{
					actor.posY = actor.params[13] + actor.params[9] + actor.params[4] + 1;
					actor.state = 1;
				} else if (Math.abs(Math.abs(actor.posY - actor.params[11]) - Math.abs(actor.params[6])) <= actor.params[4])
				{
					actor.state = 1;
					actor.posY = actor.params[11] + actor.params[6];
					actor.params[11] = actor.posY;
					actor.params[6] = -actor.params[6];
				} else
				{
					actor.posY += actor.params[6] > 0 ? actor.params[4] : -actor.params[4];
				}
	
				actor.ySpeed = actor.posY - oldY;
			}
	
			break;
	
		// 降落
		case 3:
			// The platform keeps falling while its animation has not ended and it is more than
			// 16640 (65 pixels) inside both sides of the camera. Otherwise it drops its rider and
			// runs the countdown.
			if (!actor.isAnimEnded() && actor.getClampedFrame() != actor.getFrameCount() - 1
					&& actor.posX >= GameState.cameraBounds[0] + 16640 && actor.posX <= GameState.cameraBounds[2] - 16640)
			{
				break;
			}
	
			if (GameActor.player.carrier == actor)
			{
				GameActor.player.carrier = null;
				try
				{
					// The calling thread pauses for 100 ms before the landing sound is played.
					Thread.sleep(100L);
				} catch (final Exception e)
				{
				}
				MenuScreens.playSound(0, 15, false);
			}
	
			// params[14] goes down once per frame here, so the 50 set in state 0 gives 50 frames
			// before the platform resets to its start animation.
			actor.params[14]--;
			actor.setAnimation(33, 0);
			if (actor.params[14] <= 0)
			{
				actor.state = 0;
				actor.setAnimation(actor.params[0], 0);
			}
	
			break;
	
		default: break;
		}
	
		// With cheat 0 on, the platform never carries the player.
		if (ActionUtil.isCheatEnabled(0))
		{
			return;
		}
	
		if (GameActor.player.carrier == actor)
		{
			// Platform 27 pins the player's X to its own X whenever it is not waiting. Other
			// platforms add their displacement for the frame. The player's box is refreshed
			// afterwards so collisions this frame see the new position.
			if (actor.params[0] == 27 && actor.state != 1)
			{
				GameActor.player.posX = actor.posX;
			} else
			{
				GameActor.player.posX += actor.xSpeed;
			}
	
			GameActor.player.posY += actor.ySpeed;
			GameActor.player.updateBox();
		}
	}
	
	static void updateBalloon(final GameActor actor)
	{
		// params layout: 0 ride length in half-frames, 1/2 home X/Y, 3 ride frame counter, 4 mode
		// (1 means the player steers it up and down).
		switch (actor.state)
		{
		case 1:
			actor.setAnimation(1, 6);
			actor.state = 2;
			return;
	
		case 2:
			// The player boards by touching the balloon. An already attached player passes this
			// check on its own.
			if (!SpriteLogic.entitiesCollide(GameActor.player, actor) && GameActor.player.carrier != actor)
			{
				break;
			}
	
			actor.state = 4;
			GameActor.player.carrier = actor;
			GameActor.player.state = 3;
			if (actor.params[4] != 1)
			{
				Player.setPendingAction(293232, -1);
			}
	
			GameActor.player.xSpeed = 0;
			GameActor.player.ySpeed = 0;
			GameActor.player.posX = actor.posX;
			// Hangs the player 4608 (18 pixels) below the balloon with no speed of its own.
			GameActor.player.posY = actor.posY + 4608;
			GameActor.player.setAnimation(160, 6);
			return;
	
		case 4:
			if (actor.params[4] == 1)
			{
				// In steered mode, when neither key mask is held the balloon sinks 2048 per frame
				// and stops at its home Y, with the player moved the same way. Holding one of them
				// lifts both by 2048 per frame.
				if (!GameState.checkKey(4112, true) && !GameState.checkKey(8256, true))
				{
					actor.posY += 2048;
					if (actor.posY > actor.params[2])
					{
						actor.posY = actor.params[2];
						GameActor.player.posY = actor.posY + 4608;
					} else
					{
						GameActor.player.posY += 2048;
					}
				} else
				{
					final boolean right = GameState.checkKey(4112, true);
	
					if (right)
					{
						GameActor.player.stateFlags |= 1;
					} else
					{
						GameActor.player.stateFlags &= ~1;
					}
	
					// If the balloon's own flip bit is set, the player is turned around after the
					// facing flag has been written.
					if ((actor.stateFlags & 1) != 0) GameActor.player.turnAround();
	
					actor.posY -= 2048;
					GameActor.player.posY -= 2048;
				}
			} else if (GameActor.giant == null)
			{
				// Outside steered mode the balloon rises on its own, but only while there is no
				// giant.
				actor.posY -= 2048;
				GameActor.player.posY -= 2048;
			}
	
			// The ride ends when params[3]/2 reaches params[0] or key mask 1038 is pressed.
			// params[0]=60 gives 120 frames.
			actor.params[3]++;
			if (actor.params[3] / 2 < actor.params[0] && !GameState.checkKey(1038, true))
			{
				break;
			}
	
			actor.setAnimation(2, 0);
			actor.state = 8;
	
			if (actor.params[4] != 1) Player.clearPendingAction();
			GameActor.player.carrier = null;
			return;
	
		case 8:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				// Sets flag 0x800000 once the pop animation reaches its last frame.
				actor.stateFlags |= 0x800000;
			}
	
			// stateTimer is tested before it is incremented, so the balloon returns home on the
			// 22nd frame of this state.
			if (actor.stateTimer++ > 20)
			{
				actor.stateFlags &= ~0x800000;
				actor.stateTimer = 0;
				actor.setAnimation(0, 0);
				actor.state = 16;
				actor.posX = actor.params[1];
				actor.posY = actor.params[2];
				return;
			}
	
			break;
	
		case 16:
			// After the respawn animation the balloon is boardable again, with its ride counter
			// reset.
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				actor.setAnimation(1, 0);
				actor.state = 2;
				actor.params[3] = 0;
			}
	
			break;
	
		default: break;
		}
	}
	
	private static void latchHook(final GameActor hook, final GameActor target)
	{
		// Latching on type 42 uses state 4 and keeps the target as carrier, so the rope can be
		// handed to the player later. Any other target uses state 3.
		hook.state = 3;
		if (target.type == 42) {
			hook.state = 4;
			hook.carrier = target;
		}

		GameActor.player.setState(5, 0);
		GameActor.player.setAnimation(175, 0);
		hook.ySpeed = 0;
		hook.xSpeed = 0;

		hook.posX = target.posX;
		hook.posY = target.posY;

		// Lifts the player 7168 (28 pixels) and pushes it 2560 (10 pixels) toward the hook's
		// facing. The product ±10 is computed before the shift, so the step is +2560 when bit 1 of
		// stateFlags is clear and -2560 when it is set.
		GameActor.player.posY = GameActor.player.posY - 7168;
		GameActor.player.posX = GameActor.player.posX + (((hook.stateFlags & 1) == 0 ? 1 : -1) * 10 << 8);
		hook.setAnimation(10, 0);

		GameActor.player.params[23] = hook.params[3];            // 记忆本轮转向角度
	}
	
	public static void updateHook(final GameActor actor, final GameActor struck)
	{
		// States: 0 parked, 1 flying out, 2 flying back, 3 pulling the player to a latch point, 4
		// pulling the player to a rope. struck is the actor hit this frame and may be null.
		int collided = 0;
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(0, 0);
			actor.stateFlags |= 0x800000;
			return;
	
		case 1:
			if (struck != null)
			{
				// Targets with flag 0x2000 catch the hook, and every other hit bounces it back.
				if ((struck.flags & 0x2000) != 0)
				{
					latchHook(actor, struck);
					return;
				}
	
				// For type 47 the struck actor's bounds are used directly as world X, without
				// adding its posX as is done for other targets.
				if (struck.type == 47)
				{
					if (actor.xSpeed > 0)
					{
						actor.posX = struck.bounds[0];
					} else
					{
						actor.posX = struck.bounds[2];
					}
				} else
				{
					if (actor.xSpeed > 0)
					{
						actor.posX = struck.posX + struck.bounds[0];
					} else
					{
						actor.posX = struck.posX + struck.bounds[2];
					}
				}
	
				collided = 1;
			}
	
			// The hook also turns back when it has stopped, or when its next step would reach the
			// left or right edge of the camera rectangle.
			if (actor.xSpeed == 0 && actor.ySpeed == 0 ||
					actor.xSpeed > 0 && actor.posX + actor.bounds[2] + actor.xSpeed >= GameState.cameraBounds[2] ||
					actor.xSpeed < 0 && actor.posX + actor.bounds[0] + actor.xSpeed <= GameState.cameraBounds[0]
				)
			{
				collided = 1;
			}
	
			if (collided != 0)
			{
				// Reversing both speeds sends the hook back along its path. The mask clears bit
				// 0x02000000 of stateFlags.
				actor.xSpeed = -actor.xSpeed;
				actor.ySpeed = -actor.ySpeed;
				actor.state = 2;
				actor.stateFlags &= 0xfdffffff;
				return;
			}
	
			// Straight throws speed up on one axis only. Diagonal throws split 4096 by the angle
			// in params[3], taking cos for x and sin for y, scaled down by 256. The Y part is
			// passed negated.
			if (actor.ySpeed == 0)
			{
				actor.accelerate(4096, false, true, 2139062143);
				return;
			}
	
			if (actor.xSpeed == 0)
			{
				actor.adjustYSpeed(-4096, true, 2139062143);
				return;
			}
	
			// params[3] 移动方向
			{
				final int ax = (4096 * GameState.cos(actor.params[3])) >> 8;
				final int ay = (4096 * GameState.sin(actor.params[3])) >> 8;
				actor.accelerate(Math.abs(ax), false, true, 2139062143);
				actor.adjustYSpeed(-Math.abs(ay), true, 2139062143);
			}
			return;
	
		case 2:
			if (struck != null && (struck.flags & 0x2000) != 0)
			{
				latchHook(actor, struck);
				return;
			}
	
			// The hook flies back along its own xSpeed. Once moveToward reports that it has
			// reached the player, it parks in state 0 with flag 0x800000.
			if (TrackGeometry.moveToward(actor, GameActor.player.posX, GameActor.player.posY, actor.xSpeed))
			{
				actor.state = 0;
				actor.stateFlags |= 0x800000;
				return;
			}
	
			actor.accelerate(4096, true, true, 2139062143);
			return;
	
		case 3:
			actor.setAnimation(10, 0);
			actor.ySpeed = 0;
			actor.xSpeed = 0;
	
			// Here the player is pulled toward the fixed hook, and the hook parks once moveToward
			// reports arrival.
			if (TrackGeometry.moveToward(GameActor.player, actor.posX, actor.posY, GameActor.player.xSpeed))
			{
				actor.state = 0;
				actor.stateFlags |= 0x800000;
				GameActor.player.setAnimation(176, 128);
				return;
			}
	
			GameActor.player.accelerate(896, true, true, 3360);
			return;
	
		case 4:
			actor.setAnimation(10, 0);
			actor.ySpeed = 0;
			actor.xSpeed = 0;
	
			if (TrackGeometry.moveToward(GameActor.player, actor.posX, actor.posY, GameActor.player.xSpeed))
			{
				// 判断距离
				final int distance = approxDistance(GameActor.player.posX - actor.posX, GameActor.player.posY - actor.posY);
	
				if (distance <= 13516)
				{
					// Hands the player to the rope from its first segment. The swing direction
					// follows the player's facing. The hook angle reduced mod angleFull is shifted
					// left 8 bits to match the fixed-point angle kept in params[6].
					actor.carrier.params[7] = 0;
					GameActor.player.carrier = actor.carrier;
					actor.carrier.state = 1;
					placeOnRope(actor.carrier, GameActor.player);
					actor.carrier.params[9] = (GameActor.player.stateFlags & 1) == 0 ? 0 : 1;
					actor.carrier.params[6] = ((GameActor.player.stateFlags & 1) == 0 ? -1 : 1) * (Math.abs(actor.params[3]) % GameState.angleFull);
					actor.carrier.params[6] <<= 8;
					GameActor.player.state = 7;
					GameActor.player.setAnimation(81, 0);
					setRopeSwingFrame(actor.carrier);
	
					actor.state = 0;
					actor.stateFlags |= 0x800000;
					actor.carrier = null;
					return;
				}
	
				// If the player has arrived but is still too far away, the hook stays in state 4
				// and waits without pulling.
				break;
			}
	
			GameActor.player.accelerate(896, true, true, 3360);
			break;
	
		default: break;
		}
	}
	
	static void updateCrate(final GameActor actor)
	{
		// params[0..3] form the crate's trigger rectangle. While the player is inside it,
		// params[7] counts the actors of type 65542 in the crate's enemyGroup.
		if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params))
		{
			actor.params[7] = 0;
	
			for (int i = 0; i < GameState.spriteCount; i++)
			{
				final GameActor enemy = GameState.spriteList[i];
	
				if (enemy.type == 65542 && enemy.params[16] == actor.enemyGroup)
				{
					actor.params[7]++;
				}
			}
		}
	
		switch (actor.state)
		{
		case 0:
			// State 0 fields: params[4] current wave, matched against each enemy's params[17].
			// params[5] last wave. params[6] set when the current wave still has members.
			// params[11] player-inside flag. params[15] hold flag.
			actor.setAnimation(0, 0);
	
			if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params))
			{
				actor.params[11] = 1;
				actor.params[6] = 0;
	
				// A crate on hold whose params[13] has started falling from 100 does nothing more
				// in this state.
				if (actor.params[13] != 100 && actor.params[15] == 1)
				{
					return;
				}
	
				for (int i = 0; i < GameState.spriteCount; i++)
				{
					final GameActor enemy = GameState.spriteList[i];
	
					if (enemy.type == 65542 && enemy.params[16] == actor.enemyGroup && enemy.params[17] == actor.params[4])
					{
						if (enemy.params[17] == actor.params[4])
						{
							actor.params[6] = 1;
						}
	
						if (!enemy.isMoving())
						{
							// The first stopped enemy with params[21] above 0 only sets the hold
							// flag and returns, and wakes nothing on this frame.
							if (enemy.params[21] > 0 && actor.params[15] == 0)
							{
								actor.params[15] = 1;
								return;
							}
	
							// Wakes the enemy: the crate jumps 5120 (20 pixels) above it and plays
							// its opening animation. The enemy is kept in GameActor.wokenEnemy for
							// state 1.
							GameActor.wokenEnemy = enemy;
							actor.posX = GameActor.wokenEnemy.posX;
							actor.posY = GameActor.wokenEnemy.posY - 5120;
							actor.setAnimation(0, 0);
							actor.state = 1;
							return;
						}
					}
				}
	
				// When no enemy of the current wave was found, the next wave is tried. Going past
				// params[5] ends the crate in state 3.
				if (actor.params[6] == 0)
				{
					actor.params[4]++;
				}
	
				if (actor.params[4] > actor.params[5])
				{
					actor.state = 3;
					return;
				}
	
				break;
			}
	
			actor.params[11] = 0;
			return;
	
		case 1:
			// When the opening animation ends, the woken enemy starts moving. If the player is on
			// the side opposite the one its flip bit encodes, it plays its turn animation
			// params[9] first.
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				actor.setAnimation(1, 0);
				GameActor.wokenEnemy.setMoving();
	
				final int direction = (GameActor.wokenEnemy.stateFlags & 1) == 0 ? 1 : 0;
	
				if (GameActor.player.posX - GameActor.wokenEnemy.posX < 0 && direction != 0 ||
						GameActor.player.posX - GameActor.wokenEnemy.posX > 0 && direction == 0)
				{
					GameActor.wokenEnemy.setAnimation(GameActor.wokenEnemy.params[9], 0);
					GameActor.wokenEnemy.state = 2;
				}
	
				actor.state = 2;
				return;
			}
	
			break;
	
		case 2:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				actor.state = 0;
				return;
			}
	
			break;
	
		case 3:
			// params[13] drops by 8 each frame. Starting from 100, it reaches -4 on the 13th frame
			// and the crate is released. A crate not on hold is released at once.
			actor.params[13] -= 8;
			if (actor.params[13] <= 0 || actor.params[15] != 1)
			{
				ActionUtil.releaseActor(actor);
				GameActor.wokenEnemy = null;
				GameActor.crate = null;
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateBoulder(final GameActor actor)
	{
		// The first switch handles contact. An idle boulder hurts the player. A falling or rolling
		// one crushes the player: animation 80, state 20, and the player loses its carrier.
		switch (actor.state)
		{
		case 0:
			if (SpriteLogic.entitiesCollide(GameActor.player, actor))
			{
				GameActor.player.onEnemyContact(actor, 0);
			}
	
			break;
	
		case 1:
		case 2:
			if (SpriteLogic.entitiesCollide(GameActor.player, actor))
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
	
			break;
	
		default: break;
		}
	
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(0, 0);
	
			// The trigger rectangle is params[0..3], tested against the player's box.
			if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params))
			{
				actor.setAnimation(1, 0);
				actor.state = 1;
				return;
			}
	
			break;
	
		case 1:
			if (actor.isAnimEnded())
			{
				actor.setAnimation(3, 6);
				actor.state = 2;
				actor.stateFlags |= 0x80000000;
				return;
			}
	
			break;
	
		case 2:
			if (GameActor.containsPoint(actor.posX, actor.posY, GameState.cameraBounds))
			{
				ActionUtil.shakeScreen(1, 1, 3);
			}
	
			// Speeds up 1024 per frame in its facing direction, with gravity 768 added to ySpeed.
			if ((actor.stateFlags & 1) != 0)
			{
				actor.xSpeed -= 1024;
			} else
			{
				actor.xSpeed += 1024;
			}
	
			// 重力加速度
			actor.ySpeed += 768;
	
			// While its origin is inside the camera rectangle, |xSpeed| is capped at 1241.
			// Off-screen the cap is 3226, so an unseen boulder rolls faster.
			if (GameActor.containsPoint(actor.posX, actor.posY, GameState.cameraBounds))
			{
				if (actor.xSpeed > 1241)
				{
					actor.xSpeed = 1241;
				} else if (actor.xSpeed < -1241)
				{
					actor.xSpeed = -1241;
				}
			} else if (actor.xSpeed > 3226)
			{
				actor.xSpeed = 3226;
			} else if (actor.xSpeed < -3226)
			{
				actor.xSpeed = -3226;
			}
	
			if (GameState.abs(actor.xSpeed) > 620)
			{
				actor.setAnimation(4, 6);
			}
	
			TrackGeometry.resolveSegmentCollision(actor);
	
			// On a track piece, the quadrant decides whether trackForward follows the facing bit
			// (1 and 3 when already forward) or its opposite. Other quadrants simply take the
			// facing.
			if (actor.trackIndex >= 0 && actor.pieceIndex >= 0) {
				final int quadrant = TrackGeometry.getSegmentQuadrant(actor.trackIndex, actor.pieceIndex);
				final boolean flipFlag = (actor.stateFlags & 1) == 0;
				final boolean newFlip;
				switch (quadrant) {
					case 1:
					case 3:
						newFlip = actor.trackForward ? flipFlag : !flipFlag;
						break;
	
					case 2:
					case 4:
						newFlip = actor.trackForward ? !flipFlag : flipFlag;
						break;
	
					default:
						newFlip = flipFlag;
						break;
				}
	
				actor.trackForward = newFlip;
			}
	
			actor.setFlipped(!actor.trackForward);
	
			TrackGeometry.moveAlongPath(actor, actor.trackSpeed, 0);
	
			// trackIndex -1 means no track, so the free velocity is applied directly.
			if (actor.trackIndex == -1) {
				actor.posX += actor.xSpeed;
				actor.posY += actor.ySpeed;
			}
			TrackGeometry.updateTileContacts(actor);
			TrackGeometry.applyTerrainCollision(actor);
	
			break;
	
		default: break;
		}
	}
	
	static void onHit(final GameActor target, final GameActor source, final int hitType)
	{
		// Dispatches on the target's type. Cases that break (47 and 65539) go on to spawnHitEffect
		// at the end. All others return by themselves, and some spawn the effect first.
		switch (target.type)
		{
		case 47:
			// params[12] counts hits left: while at least one remains the target goes to state 16,
			// and the last hit sends it to state 2.
			target.params[12]--;
			if (target.params[12] >= 1)
			{
				target.state = 16;
				break;
			}
	
			target.state = 2;
			target.params[12] = 0;
			break;
	
		case 55:
			{
				// Only a hit from player sequence 6 bounces the player and takes one off
				// params[1]. In state 30 a falling player is sent upward. If the player's box
				// sticks out past either side of giantPartner, xSpeed is reversed, otherwise
				// ySpeed is.
				if (GameActor.player.getSeq() == 6)
				{
					if (target.state == 30)
					{
						if (GameActor.player.ySpeed > 0)
						{
							GameActor.player.ySpeed = -GameActor.player.ySpeed;
						}
					} else if (GameActor.player.posX + GameActor.player.bounds[0] < GameActor.giantPartner.posX + GameActor.giantPartner.bounds[0]
							|| GameActor.player.posX + GameActor.player.bounds[2] > GameActor.giantPartner.posX + GameActor.giantPartner.bounds[2])
					{
						GameActor.player.xSpeed = -GameActor.player.xSpeed;
					} else
					{
						GameActor.player.ySpeed = -GameActor.player.ySpeed;
					}
	
					target.params[1]--;
				}
	
				// giantPartner plays 19 while params[1] is above 3, and 39 after that. In state 30
				// the target itself plays 32 instead.
				final int anim = target.params[1] > 3 ? 19 : 39;
				if (target.state == 30)
				{
					target.setAnimation(32, 128);
					return;
				}
	
				GameActor.giantPartner.setAnimation(anim, 128);
				return;
			}
	
		case 56:
			return;
	
		case 65538:
			// Hit types 0 and 1 show the target's hurt animation params[1]+1 and clear flag
			// 0x40000. Any other hit type shakes the screen.
			if (hitType != 1 && hitType != 0)
			{
				ActionUtil.shakeScreen(3, 3, 7);
			} else
			{
				target.setAnimation(target.params[1] + 1, 128);
				target.flags &= ~0x40000;
			}
	
			spawnHitEffect(target, hitType);
			return;
	
		case 65539:
			if (GameActor.player.getSeq() == 6 && GameActor.player.ySpeed > 0)
			{
				GameActor.player.ySpeed = -GameActor.player.ySpeed;
			}
	
			target.params[1]--;
			target.setAnimation(12, 128);
			break;
	
		case 65542:
			// A target already in state 16, 32 or 256, or showing sequence 72, ignores the hit.
			if (target.state != 16 && target.state != 32 && target.state != 256 && target.getSeq() != 72)
			{
				// A plain hit while the player is not striking and params[21] is not positive, or
				// any type-4 hit, knocks the target down and clears params[18].
				if (hitType == 0 && !isHeroStriking() && target.params[21] <= 0 || hitType == 4)
				{
					target.params[18] = 0;
					if (source.type == 196608 && source.getSeq() == 6 || hitType == 4)
					{
						target.xSpeed = 0;
						target.ySpeed = 0;
						target.setAnimation(target.params[12], 134);
					} else
					{
						// The target is thrown at 0.96 of the source's speed: 2000 becomes 2400,
						// then 19200 after <<3, then 1920 after /10. It also gets a fixed upward
						// speed of 1280.
						target.xSpeed = (source.xSpeed * 6 / 5 << 3) / 10;
						target.ySpeed = 1280;
						target.setAnimation(target.params[14], 6);
					}
				} else if (hitType != 1 && !isHeroStriking() && target.params[8] != 33)
				{
					// Type-2 combo hits use up one stagger point from params[18] for each new
					// reaction animation. A target with terrain flag 0x80 uses its own animations
					// from params[15] and params[22..24]. Otherwise fixed animations 9 to 12 are
					// used.
					if (hitType == 2)
					{
						target.setFlipped((GameActor.player.stateFlags & 1) == 0);
						final int playerAnim = GameActor.player.getSeq();
	
						if ((target.terrainFlags & 0x80) != 0 && target.params[18] >= 1)
						{
							if (playerAnim == 171 && target.getSeq() != target.params[22])
							{
								target.setAnimation(target.params[22], 130);
								target.params[18]--;
							} else if (playerAnim == 231 && target.getSeq() != target.params[22])
							{
								target.setAnimation(target.params[22], 130);
								target.params[18]--;
							} else if (playerAnim == 232 && target.getSeq() != target.params[23])
							{
								target.setAnimation(target.params[23], 130);
								target.params[18]--;
							} else if (playerAnim == 233 && target.getSeq() != target.params[24])
							{
								target.setAnimation(target.params[24], 130);
								target.params[18]--;
							} else if (target.getSeq() != target.params[15] && (playerAnim == 227 || playerAnim == 228
									|| playerAnim == 229 || playerAnim == 230 || playerAnim == 171))
							{
								target.setAnimation(target.params[15], 130);
								target.params[18]--;
							}
						} else if (target.params[18] >= 1)
						{
							if (playerAnim == 171 && target.getSeq() != 9)
							{
								target.setAnimation(9, 130);
								target.params[18]--;
							} else if (playerAnim == 227 && target.getSeq() != 9)
							{
								target.setAnimation(9, 130);
								target.params[18]--;
							} else if (playerAnim == 228 && target.getSeq() != 10)
							{
								target.setAnimation(10, 130);
								target.params[18]--;
							} else if (playerAnim == 229 && target.getSeq() != 11)
							{
								target.setAnimation(11, 130);
								target.params[18]--;
							} else if (playerAnim == 230 && target.getSeq() != 12)
							{
								target.setAnimation(12, 130);
								target.params[18]--;
							} else if (playerAnim == 233 || Player.isFirstHero && (playerAnim == 3 || playerAnim == 4))
							{
								target.params[18] = 0;
							}
						}
	
						// The player's box is refreshed into GameActor.scratch only outside the
						// listed combo sequences. During those, the box stored earlier is used.
						if (GameActor.player.getSeq() != 227 && GameActor.player.getSeq() != 228 && GameActor.player.getSeq() != 229
								&& GameActor.player.getSeq() != 230 && GameActor.player.getSeq() != 171)
						{
							TrackGeometry.storeWorldBox(GameActor.player, 0);
						}
	
						// 被击退时不穿过实心图块
						if (rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4))
						{
							// The tile row is taken from the target's top edge less 256. 4096 is
							// one tile, so a top at 20480 gives row 4.
							final int row = (target.posY + target.bounds[1] - 256) / 4096;
							if ((GameActor.player.stateFlags & 1) != 0)
							{
								if (target.posX > GameActor.scratch[0] + 256)
								{
									// Walks the target away in 1536 (6 pixel) steps until the tile
									// at its leading edge is type 1 or it passes the player's box
									// edge, then takes one step back so it ends just before the
									// stop.
									do
									{
										target.posX -= 1536;
									} while (ActionUtil.tileAt((target.posX + target.bounds[0]) / 4096, row) != 1
											&& target.posX >= GameActor.scratch[0] + 256);
									target.posX += 1536;
								}
							} else if (target.posX < GameActor.scratch[2] - 256)
							{
								do
								{
									target.posX += 1536;
								} while (ActionUtil.tileAt((target.posX + target.bounds[2]) / 4096, row) != 1
										&& target.posX <= GameActor.scratch[2] - 256);
								target.posX -= 1536;
							}
						}
	
						target.state = 512;
						return;
					}
				} else
				{
					// Other hits push the target 2048 away from the source.
					if (target.posX > source.posX)
					{
						target.xSpeed = 2048;
					} else
					{
						target.xSpeed = -2048;
					}
	
					target.ySpeed = 0;
					if (source.params[4] >= 3 && target.params[8] != 33 && GameActor.player.getSeq() != 197
							&& GameActor.player.getSeq() != 199 && GameActor.player.getSeq() != 200
							&& GameActor.player.getSeq() != 201 && GameActor.player.getSeq() != 202)
					{
						target.params[18] = 0;
						// A source whose params[4] is 3 or more adds a quarter of the push for
						// each level above 3. Level 5 turns 2048 into 3072 and clears the stagger
						// points.
						target.xSpeed += target.xSpeed * (source.params[4] - 3) >> 2;
						target.ySpeed = 640;
					} else
					{
						target.params[18]--;
					}
	
					// Sequence 197 shakes the screen and moves hurt animations 9 and 7 to 10 and
					// 8. Other sequences move them back.
					if (GameActor.player.getSeq() == 197)
					{
						ActionUtil.shakeScreen(3, 3, 7);
						if (target.params[15] == 9)
						{
							target.params[15] = 10;
						} else if (target.params[15] == 7)
						{
							target.params[15] = 8;
						}
					} else if (target.params[15] == 10)
					{
						target.params[15] = 9;
					} else if (target.params[15] == 8)
					{
						target.params[15] = 7;
					}
	
					target.setAnimation(target.params[15], 6);
				}
	
				// With stagger points left the target staggers (state 256). Otherwise it goes down
				// (state 16), with a pause unless the player is the first hero.
				if (target.params[18] >= 1)
				{
					target.state = 256;
				} else
				{
					target.state = 16;
					try
					{
						if (!Player.isFirstHero) Thread.sleep(100L);
					} catch (final Exception e)
					{
					}
	
					MenuScreens.playSound(0, 7, false);
					target.params[18] = 0;
				}
	
				if (GameActor.player.getSeq() == 6)
				{
					// When phase bit 0x800 is set, the player's bounce speed is taken from its
					// position minus params[11]/params[12], with x halved. A downward speed is
					// then turned upward.
					if ((GameActor.player.phase & 0x800) != 0)
					{
						GameActor.player.phase &= ~0x800;
						GameActor.player.xSpeed = (-GameActor.player.params[11] + GameActor.player.posX) / 2;
						GameActor.player.ySpeed = -GameActor.player.params[12] + GameActor.player.posY;
					}
	
					if (GameActor.player.ySpeed > 0)
					{
						GameActor.player.ySpeed = -GameActor.player.ySpeed;
					}
				}
	
				spawnHitEffect(target, hitType);
				return;
			}
	
			return;
	
		case 65543:
			{
				// 拾取道具
				switch (target.params[1])
				{
				// Value 1 adds to player params[13] (capped at 999) and params[15] (capped at
				// 100). levelId 29999 adds nothing, 29998 adds 10, and every other id adds 1 and
				// plays a sound.
				case 1:
					target.setAnimation(9, 0);
					if (GameActor.player.params[13] < 0)
					{
						GameActor.player.params[13] = 0;
					}
	
					if (target.levelId == 29999)
					{
						GameActor.player.params[13] = GameActor.player.params[13];
					} else if (target.levelId == 29998)
					{
						GameActor.player.params[13] = GameActor.player.params[13] + 10;
					} else
					{
						GameActor.player.params[13]++;
						MenuScreens.playSound(0, 14, false);
					}
	
					if (GameActor.player.params[13] > 999)
					{
						GameActor.player.params[13] = 999;
					}
	
					GameActor.player.params[15]++;
					if (GameActor.player.params[15] > 100)
					{
						GameActor.player.params[15] = 100;
					}
	
					break;
	
				// Each of the other values shows a flying icon through spawnPickupIcon. Values 2
				// and 4 raise the same two counters with the same caps.
				case 2:
					target.setAnimation(4, 0);
					spawnPickupIcon((short) 5);
					GameActor.player.params[15] += 30;
					if (GameActor.player.params[15] > 100)
					{
						GameActor.player.params[15] = 100;
					}
	
					break;
	
				case 4:
					target.setAnimation(1, 0);
					spawnPickupIcon((short) 2);
					if (GameActor.player.params[13] < 0)
					{
						GameActor.player.params[13] = 0;
					}
	
					GameActor.player.params[13] += 5;
					MenuScreens.playSound(0, 14, false);
					if (GameActor.player.params[13] > 999)
					{
						GameActor.player.params[13] = 999;
					}
	
					GameActor.player.params[15] += 5;
					if (GameActor.player.params[15] > 100)
					{
						GameActor.player.params[15] = 100;
					}
	
					break;
	
				case 8:
					target.setAnimation(11, 0);
					spawnPickupIcon((short) 12);
					GameActor.player.params[25] = 200;
					break;
	
				case 16:
					target.setAnimation(7, 0);
					spawnPickupIcon((short) 16);
					GameActor.player.params[24] = 1;
					break;
	
				case 32:
					target.setAnimation(14, 0);
					spawnPickupIcon((short) 15);
					MenuScreens.playSound(0, 8, false);
					GameActor.player.params[31]++;
					GameState.lifeCollected = true;
					// params[31] is capped at 3, but lifeCollected is set even when the cap was
					// already reached.
					if (GameActor.player.params[31] > 3)
					{
						GameActor.player.params[31] = 3;
					}
	
					break;
	
				case 128:
					target.setAnimation(33, 0);
					spawnPickupIcon((short) 34);
					GameState.bonusCollected++;
					MenuScreens.playSound(0, 8, false);
					break;
	
				default:
					break;
				}
	
				// Every pickup goes to state 4, whose last frame releases it. itemsCollected
				// counts all values except 1, unknown ones included.
				target.state = 4;
				if (target.params[1] != 1)
				{
					GameState.itemsCollected++;
				}
	
				return;
			}
	
		case 65545:
		case 65549:
			// These types are launched with a fixed speed of 3840 and the source's horizontal
			// speed, and count as defeated at once.
			target.ySpeed = 3840;
			target.xSpeed = source.xSpeed;
			target.params[4] = 1;
			target.state = 2;
			GameState.enemiesDefeated++;
			return;
	
		case 65550:
			// The hit counter sits on GameActor.miniBoss, not on the target. Reaching 0 sends the
			// target to state 256. Otherwise the mini-boss goes to state 128. Either way params[9]
			// is set to 64.
			GameActor.miniBoss.params[8]--;
			if (GameActor.miniBoss.params[8] <= 0)
			{
				target.state = 256;
				target.setAnimation(3, 0);
			} else
			{
				GameActor.miniBoss.state = 128;
				target.setAnimation(7, 0);
			}
	
			GameActor.miniBoss.params[9] = 64;
			return;
	
		default:
			return;
		}
	
		spawnHitEffect(target, hitType);
	}
	
	private static void spawnHitEffect(final GameActor target, final int hitType)
	{
		int y = target.posY;
		if (target.type == 47)
		{
			// Type 47 gets its effect 33280 (130 pixels) lower than its origin.
			y += 33280;
		}
	
		// The first match wins: hook hits (type 1) use animation 5 with the draw order and flags
		// of GameActor.thrownHook, hero strikes use 6, type 65539 uses 7, and everything else uses
		// 5 one layer above the target.
		if (hitType == 1)
		{
			spawnEffect(1073741824, 7, 5, target.posX >> 8, y >> 8, GameActor.thrownHook.drawOrder, GameActor.thrownHook.stateFlags);
			return;
		}
	
		if (isHeroStriking())
		{
			spawnEffect(1073741824, 7, 6, target.posX >> 8, y >> 8, target.drawOrder + 1, target.stateFlags);
			return;
		}
	
		if (target.type == 65539)
		{
			spawnEffect(1073741824, 7, 7, target.posX >> 8, y >> 8, target.drawOrder + 1, target.stateFlags);
			return;
		}
	
		spawnEffect(1073741824, 7, 5, target.posX >> 8, y >> 8, target.drawOrder + 1, target.stateFlags);
	}
	
	static boolean isHeroStriking()
	{
		// True only while the player shows one of sequences 182 or 197 to 202.
		if (GameActor.player.getSeq() != 197 && GameActor.player.getSeq() != 198 && GameActor.player.getSeq() != 199
				&& GameActor.player.getSeq() != 200 && GameActor.player.getSeq() != 201 && GameActor.player.getSeq() != 202
				&& GameActor.player.getSeq() != 182)
		{
			return false;
		}
		return true;
	}
	
	static void updateBubble(final GameActor actor)
	{
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(3, 0);
			// Only the player's origin point is tested, so a box that merely grazes the bubble
			// does not pop it.
			if (SpriteLogic.isOriginInside(GameActor.player, actor))
			{
				actor.setAnimation(4, 0);
				actor.state = 1;
			}
	
			break;
	
		case 1:
			if (actor.isAnimEnded())
			{
				actor.state = 2;
			}
	
			break;
	
		case 2:
			// State 1 waits for the pop animation to end, so the bubble is released one frame
			// after it finishes.
			ActionUtil.releaseActor(actor);
			break;
	
		default: break;
		}
	}
	
	static void updateSavePoint(final GameActor actor)
	{
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(actor.params[1], 0);
			// Touching the save point starts its activation animation, spawns particles at its
			// position and sets checkpointActive.
			if (SpriteLogic.entitiesCollide(actor, GameActor.player))
			{
				actor.setAnimation(actor.params[1] + 1, 128);
				actor.state = 1;
				ActionUtil.spawnParticles(actor.posX, actor.posY);
				GameState.checkpointActive = true;
			}
	
			break;
	
		case 1:
			// Restarts the 20-frame checkpoint text whenever it has run out during activation.
			if (GameState.checkpointTextFrames == 0)
			{
				GameState.checkpointTextFrames = 20;
			}
	
			if (actor.isAnimEnded())
			{
				actor.setAnimation(actor.params[1] + 2, 128);
				actor.state = 2;
				// In a spawn row, index 8 holds data[1], since data starts at index 7. Writing the
				// activated animation there lets a recreated save point start activated. spawnRow
				// must be a stored row, not -1.
				GameState.spawnRows[actor.spawnRow][8] = (short) (actor.params[1] + 2);
				GameActor.savePointRow = actor.spawnRow;
			}
	
			break;
	
		case 2:
			if (GameState.checkpointTextFrames < 0)
			{
				GameState.checkpointTextFrames = 0;
			}
	
			actor.setAnimation(2, 0);
			break;
	
		default: break;
		}
	}
	
	static void updateCrushingBlock(final GameActor actor)
	{
		// params layout: 0 to 3 are the world limits (min X, min Y, max X, max Y), 4 picks
		// horizontal travel when 1, and 6 is the speed. The rider's movement starts as the speed
		// before this frame's move.
		actor.updateBox();
		
		final int[] gapBefore = new int[4];
		int riderDx = actor.xSpeed;
		int riderDy = actor.ySpeed;
	
		switch (actor.state)
		{
		case 0:
			if (actor.params[4] == 1)
			{
				actor.xSpeed = actor.params[6];
				actor.ySpeed = 0;
			} else
			{
				actor.xSpeed = 0;
				actor.ySpeed = actor.params[6];
			}
	
			actor.setAnimation(0, 6);
			actor.state = 1;
			break;
	
		case 1:
			actor.posX += actor.xSpeed;
			actor.posY += actor.ySpeed;
	
			// Keeps the unclamped position so the overshoot can be removed from the rider's
			// movement.
			final int movedX = actor.posX;
			final int movedY = actor.posY;
	
			gapBefore[0] = actor.posX + actor.bounds[0];
			gapBefore[1] = actor.posY + actor.bounds[1];
			gapBefore[2] = actor.posX + actor.bounds[2];
			gapBefore[3] = actor.posY + actor.bounds[3];
	
			if (actor.params[4] == 1)
			{
				if (gapBefore[0] <= actor.params[0])
				{
					actor.posX = actor.params[0] - actor.bounds[0];
	
					// Example: xSpeed 512 moves posX from 1000 to 1512, and the limit pulls it
					// back to 1400. riderDx becomes 512-112=400, the block's real movement, and
					// the speed reverses.
					riderDx -= movedX - actor.posX;
					actor.xSpeed = -actor.xSpeed;
				} else if (gapBefore[2] >= actor.params[2])
				{
					actor.posX = actor.params[2] - actor.bounds[2];
					riderDx -= (movedX - actor.posX);
					actor.xSpeed = -actor.xSpeed;
				}
			} else if (gapBefore[1] <= actor.params[1])
			{
				actor.posY = actor.params[1] - actor.bounds[1];
				riderDy -= movedY - actor.posY;
				actor.ySpeed = -actor.ySpeed;
			} else if (gapBefore[3] >= actor.params[3])
			{
				actor.posY = actor.params[3] - actor.bounds[3];
				riderDy -= (movedY - actor.posY);
				actor.ySpeed = -actor.ySpeed;
			}
	
			break;
	
		default: break;
		}
	
		if (GameActor.player.carrier == actor)
		{
			GameActor.player.posX += riderDx;
			GameActor.player.posY += riderDy;
	
			GameActor.player.updateBox();
		}
	
		// The same array is reused: it was the block's box above, and now becomes the gap on one
		// side of the block.
		gapBefore[0] = 0;
		gapBefore[1] = 0;
		gapBefore[2] = 0;
		gapBefore[3] = 0;
		final int[] gapAfter = new int[4];
		gapAfter[0] = 0;
		gapAfter[1] = 0;
		gapAfter[2] = 0;
		gapAfter[3] = 0;
	
		// 玩家被夹在平台与端点之间时脱离
		if (actor.params[4] == 1)
		{
			// For horizontal travel the gaps run from the left limit to the block and from the
			// block to the right limit, across the full height range.
			gapBefore[0] = actor.params[0];
			gapBefore[1] = actor.params[1];
			gapBefore[2] = actor.posX + actor.bounds[0];
			gapBefore[3] = actor.params[3];
	
			gapAfter[0] = actor.posX + actor.bounds[2];
			gapAfter[1] = actor.params[1];
			gapAfter[2] = actor.params[2];
			gapAfter[3] = actor.params[3];
	
			// The test point is 3840 (15 pixels) above the player's origin. A gap 2560 (10 pixels)
			// wide or less that contains it crushes the player: animation 80, state 20, no
			// carrier.
			if (GameActor.containsPoint(GameActor.player.posX, GameActor.player.posY - (0x0F * 0x100), gapBefore) && gapBefore[2] - gapBefore[0] <= 0xA * 0x100 ||
					GameActor.containsPoint(GameActor.player.posX, GameActor.player.posY - (0x0F * 0x100), gapAfter) && gapAfter[2] - gapAfter[0] <= 0xA * 0x100)
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
		} else
		{
			// For vertical travel the gaps lie above and below the block. A gap 7680 (30 pixels)
			// high or less that overlaps the player's box crushes the player.
			gapBefore[0] = actor.params[0];
			gapBefore[1] = actor.params[1];
			gapBefore[2] = actor.params[2];
			gapBefore[3] = actor.posY + actor.bounds[1];
	
			gapAfter[0] = actor.params[0];
			gapAfter[1] = actor.posY + actor.bounds[3];
			gapAfter[2] = actor.params[2];
			gapAfter[3] = actor.params[3];
	
			if (entityOverlapsRect(GameActor.player, gapBefore) && gapBefore[3] - gapBefore[1] <= (0x1E * 0x100)
					|| entityOverlapsRect(GameActor.player, gapAfter) && gapAfter[3] - gapAfter[1] <= (0x1E * 0x100))
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
		}
	}
	
	static void updateBombSpawner(final GameActor actor)
	{
		switch (actor.state)
		{
		// params[0] holds the bombs still to drop.
		case 0:
			actor.setAnimation(1, 0);
			actor.state = 1;
			break;
	
		case 1:
			if (actor.isAnimEnded())
			{
				if (GameState.templates[4] != null)
				{
					// The bomb starts at the top of the camera above the spawner. data[0] passes
					// the spawner's Y in pixels.
					final short[] data = new short[1];
					data[0] = (short) (actor.posY >> 8);

					GameActor spawnedActor = spawnEntity(64, 4, actor.posX >> 8, GameState.cameraBounds[1] >> 8, data);
					if (spawnedActor != null)
						spawnedActor.setMoving();
				}

				actor.params[0]--;
	
				// After each drop the spawner moves to the player's current position, so the next
				// bomb lands there. When none are left it is released.
				if (actor.params[0] > 0)
				{
					actor.posX = GameActor.player.posX;
					actor.posY = GameActor.player.posY;
					actor.state = 0;
				} else
				{
					ActionUtil.releaseActor(actor);
				}
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateFallingBomb(final GameActor actor)
	{
		switch (actor.state)
		{
		case 0:
			actor.setAnimation(99, 0xE);
			actor.state = 1;
			break;
	
		case 1:
			// Falls 6144 (24 pixels) per frame. It blows up on touching the player or on reaching
			// params[0], which is in pixels and shifted back to fixed point here.
			actor.posY += 6144;
	
			if (SpriteLogic.entitiesCollide(actor, GameActor.player) || actor.posY >= actor.params[0] << 8)
			{
				spawnEffect(49, 21, 0, actor.posX >> 8, actor.posY >> 8, 30, 0);
				ActionUtil.releaseActor(actor);
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateHopper(final GameActor actor)
	{
		// The hopper hurts on contact in every state, before any movement.
		if (SpriteLogic.entitiesCollide(actor, GameActor.player))
		{
			GameActor.player.onEnemyContact(actor, 0);
		}
	
		TrackGeometry.updateTileContacts(actor);
	
		switch (actor.state)
		{
		case 0:
			if (actor.isAnimEnded())
			{
				// Jumps with a speed of 3840. posY is reduced by ySpeed, so a positive speed means
				// upward. Gravity of 768 per frame turns the jump around after 5 frames.
				actor.setAnimation(9, 6);
				actor.state = 1;
				actor.ySpeed = (15 * 256);
			}
	
			break;
	
		case 1:
			actor.posX += actor.xSpeed;
			actor.posY -= actor.ySpeed;
	
			actor.ySpeed -= 768;
	
			// Landing, as reported by applyTerrainCollision, ends the jump and plays animation 10.
			if (TrackGeometry.applyTerrainCollision(actor))
			{
				actor.setAnimation(10, 0);
				actor.state = 2;
			}
	
			break;
	
		case 2:
			if (actor.isAnimEnded())
			{
				actor.state = 4;
			}
	
			break;
	
		case 3:
			// State 3 slides until its origin leaves the camera rectangle or it touches terrain.
			actor.posX += actor.xSpeed;
	
			if (GameActor.containsPoint(actor.posX, actor.posY, GameState.cameraBounds) && !TrackGeometry.applyTerrainCollision(actor))
			{
				break;
			}
	
			actor.state = 4;
			break;
	
		case 4:
			ActionUtil.releaseActor(actor);
			break;
	
		case 5:
			return;
	
		default: break;
		}
	}
	
	static void updatePatroller(final GameActor actor)
	{
		// direction is 1 when bit 1 of stateFlags is clear. params layout: 0/2 charge limits, 4/5
		// patrol limits, 6 charge start X or return X, 7 home Y, 8 walk, 9 turn, 10 wind-up, 11
		// charge, 13 death, 15 hurt, 24 push animation, 18 stagger points.
		final int direction = (actor.stateFlags & 0x1) == 0 ? 1 : 0;
	
		final int x = actor.posX;
	
		// Player state 10, or the first hero in sequence 3 or 4 at a speed of at least 3360,
		// counts as an attack. Both boxes go into GameActor.scratch at 0 and 4, and isInRange
		// decides whether a type-2 hit is made.
		if (GameActor.player.state == 10 ||
				(Math.abs(TrackGeometry.getSignedSpeed(GameActor.player)) >= 3360 && Player.isFirstHero && (
						GameActor.player.getSeq() == 3 ||
								GameActor.player.getSeq() == 4)
				))
		{
			GameActor.player.updateBoxInto(GameActor.scratch);
			TrackGeometry.storeWorldBox(actor, 4);
	
			if (actor.isInRange())
			{
				onHit(actor, GameActor.player, 2);
			}
		}
	
		if
		(
			!TrackGeometry.isPlayerHazard(actor) &&
			SpriteLogic.entitiesCollide(actor, GameActor.player) &&
			actor.state != 16 &&
			actor.state != 32 &&
			actor.state != 256
		)
		{
			boolean fast;
			if (GameActor.player.isOnTrack())
			{
				// Fast means more than 5824 per frame (about 22.75 pixels) off track, or at least
				// that along a track.
				fast = GameActor.player.trackSpeed >= 5824;
			} else
			{
				fast = Math.abs(GameActor.player.xSpeed) > 5824;
			}
	
			// A slow player outside the attack sequences is hurt by contact. A patroller in
			// sequence 72 hurts even a fast or striking player, unless the player is in sequence
			// 180. For the second hero, the patroller then also turns around and resumes walking.
			if ((!fast && GameActor.player.getSeq() != 6 && GameActor.player.getSeq() != 181
					&& GameActor.player.getSeq() != 182 && !isHeroStriking() || actor.getSeq() == 72)
					&& GameActor.player.getSeq() != 180)
			{
				GameActor.player.onEnemyContact(actor, 0);
	
				if (!Player.isFirstHero)
				{
					if (direction != 0)
					{
						actor.stateFlags |= 0x1;
					} else
					{
						actor.stateFlags &= ~1;
					}
	
					actor.state = 1;
					actor.setAnimation(actor.params[8], 6);
					return;
				}
			}
		}
	
		switch (actor.state)
		{
		case 1:
			{
				actor.setAnimation(actor.params[8], 6);
	
				actor.flags |= 0x40000;
	
				// Walks 512 (2 pixels) per frame.
				if (direction != 0)
				{
					actor.xSpeed = 512;
				} else
				{
					actor.xSpeed = -512;
				}
	
				// Starts a charge when the player is in the sight rectangle params[0..3], in front
				// of it, within 20480 (80 pixels), the player's params[17] is not positive, and
				// the patroller is strictly between its charge limits.
				if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params) &&
						(GameActor.player.posX - x < 0 && direction == 0 || GameActor.player.posX - x > 0 && direction != 0) &&
						Math.abs(GameActor.player.posX - x) <= 20480 &&
						GameActor.player.params[17] <= 0
						&& actor.posX < actor.params[2] && actor.posX > actor.params[0]
				   )
				{
					actor.setAnimation(actor.params[10], 0);
					actor.state = 4;
					return;
				}
	
				// Turns before the step would go past the patrol limits params[4]/params[5].
				final int nextX = x + actor.xSpeed;
				if (nextX > actor.params[5] && direction != 0 || nextX < actor.params[4] && direction == 0)
				{
					actor.setAnimation(actor.params[9], 0);
					actor.state = 2;
					return;
				}
	
				actor.posX += actor.xSpeed;
				return;
			}
	
		case 2:
			if (actor.getClampedFrame() < actor.getFrameCount() - 1)
			{
				return;
			}
	
			// When the turn animation ends, speed and flip are reversed. A patroller moved off its
			// home Y heads back there, covering 1/16 of the gap each frame.
			if (direction != 0) {
				actor.xSpeed = -512;
				actor.setFlipped(true);
			} else {
				actor.xSpeed = 512;
				actor.setFlipped(false);
			}
	
			if (actor.posY != actor.params[7]) {
				actor.xSpeed = actor.params[6] - actor.posX >> 4;
				actor.ySpeed = actor.params[7] - actor.posY >> 4;
				actor.setAnimation(actor.params[8], 6);
				actor.state = 64;
				return;
			}
	
			actor.state = 1;
			return;
	
		case 4:
			if (actor.getClampedFrame() < actor.getFrameCount() - 1)
			{
				return;
			}

			// Records where the charge starts so state 8 can limit its length.
			actor.setAnimation(actor.params[11], 134);
			actor.state = 8;
			actor.params[6] = actor.posX;
			return;
	
		case 8:
			// Charges at 1536 per frame until 20480 (80 pixels) from the start. During sequence 72
			// it charges until that animation ends. A step that would leave params[0]..params[2]
			// stops the charge.
			if (Math.abs(actor.posX - actor.params[6]) < 20480 && actor.getSeq() != 72 ||
					!actor.isAnimEnded() && actor.getSeq() == 72)
			{
				if (direction != 0)
				{
					actor.xSpeed = 1536;
				} else
				{
					actor.xSpeed = -1536;
				}
	
				final int nextX = x + actor.xSpeed;
				if (nextX <= actor.params[2] && nextX >= actor.params[0])
				{
					actor.posX += actor.xSpeed;
					return;
				}
	
				actor.xSpeed = 0;
				actor.state = 1;
				return;
			}
	
			actor.state = 1;
			return;
	
		case 16:
			// posY is reduced by ySpeed, so the 1280 or 640 given in onHit throws it upward.
			actor.posX += actor.xSpeed;
			actor.posY -= actor.ySpeed;
	
			if (actor.isAnimEnded())
			{
				GameState.enemiesDefeated++;
				actor.setAnimation(actor.params[13], 0);
				actor.state = 32;
	
				try
				{
					if (!Player.isFirstHero) Thread.sleep(100L);
				} catch (final Exception e)
				{
				}
	
				MenuScreens.playSound(0, 7, false);
				return;
			}
	
			break;
	
		case 32:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				try
				{
					if (!Player.isFirstHero) Thread.sleep(100L);
				} catch (final Exception e)
				{
				}
	
				MenuScreens.playSound(0, 7, false);
				ActionUtil.releaseActor(actor);
				return;
			}
	
			break;
	
		case 64:
			// The return trip ends once the vertical gap is no larger than one step, snapping to
			// the stored X and Y.
			if (GameState.abs(actor.posY - actor.params[7]) <= GameState.abs(actor.ySpeed))
			{
				actor.posX = actor.params[6];
				actor.posY = actor.params[7];
				actor.state = 1;
				return;
			}
	
			actor.posX += actor.xSpeed;
			actor.posY += actor.ySpeed;
			return;
	
		case 128:
			if (actor.isAnimEnded())
			{
				actor.setAnimation(actor.params[9], 0);
				actor.state = 2;
				return;
			}
	
			break;
	
		case 256:
			// Hurt animations 8 and 10 hold the patroller still. When they end they switch back to
			// 7 and 9 and replay instead of ending the stagger.
			if (actor.params[15] != 10 && actor.params[15] != 8)
			{
				actor.posX += actor.xSpeed;
				actor.posY -= actor.ySpeed;
			}
	
			if (actor.isAnimEnded())
			{
				if (actor.params[15] != 10 && actor.params[15] != 8)
				{
					actor.flags |= 0x40000;
	
					// With no stagger points left the patroller dies. Otherwise it turns to face
					// the player if needed, or goes back to walking.
					if (actor.params[18] < 1)
					{
						actor.setAnimation(actor.params[13], 0);
						actor.state = 32;
						try
						{
							if (!Player.isFirstHero) Thread.sleep(100L);
						} catch (final Exception e)
						{
						}
	
						MenuScreens.playSound(0, 7, false);
						actor.params[18] = 0;
						return;
					}
	
					if (GameActor.player.posX < actor.posX && direction != 0 ||
							GameActor.player.posX > actor.posX && direction == 0)
					{
						actor.setAnimation(actor.params[9], 0);
						actor.state = 2;
						return;
					}
	
					actor.state = 1;
					return;
				}
	
				if (actor.params[15] == 10)
				{
					actor.params[15] = 9;
				} else if (actor.params[15] == 8)
				{
					actor.params[15] = 7;
				}
	
				actor.setAnimation(actor.params[15], 6);
				return;
			}
	
			break;
	
		case 512:
			{
				boolean pushed = false;
				// From frame 10 of the push animation params[24], the patroller slides 2048 per
				// frame away from the player and shakes the screen.
				if (actor.getSeq() == actor.params[24] && actor.getClampedFrame() >= 10)
				{
					pushed = true;
					if (actor.posX > GameActor.player.posX)
					{
						actor.xSpeed = 2048;
					} else
					{
						actor.xSpeed = -2048;
					}
	
					actor.posX += actor.xSpeed;
					ActionUtil.shakeScreen(3, 2, 5);
				}
	
				actor.flags |= 0x40000;
				if (actor.isAnimEnded())
				{
					// It dies when the pushed animation ends and params[21] is not positive, or
					// when no stagger points remain.
					if (actor.params[21] <= 0 && pushed || actor.params[18] < 1)
					{
						actor.params[18] = 0;
						GameState.enemiesDefeated++;
						actor.setAnimation(actor.params[13], 0);
						actor.state = 32;
						try
						{
							if (!Player.isFirstHero) Thread.sleep(100L);
						} catch (final Exception e)
						{
						}
	
						MenuScreens.playSound(0, 7, false);
						return;
					}
	
					actor.state = 1;
					return;
				}
	
				break;
			}
	
		case 1024:
			actor.state = 1;
			if (actor.params[21] > 0)
			{
				return;
			}
	
			break;
	
		case 2048:
			if (actor.isAnimEnded())
			{
				actor.state = 1;
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updatePickup(final GameActor actor)
	{
		// Drops with params[2]=1 count their age in params[3], adding frameDelta each frame.
		if (actor.params[2] == 1)
		{
			actor.params[3] += GameState.frameDelta;
		}
	
		switch (actor.state)
		{
		case 1:
			actor.setAnimation(actor.params[0], 6);
			// Maps each animation id to the bit value that onHit uses. Ids 2, 5, 12, 15, 16 and
			// 34, the icons spawnPickupIcon passes, go to the flying-icon state 8 instead.
			switch (actor.params[0])
			{
			case 0:
				actor.params[1] = 4;
				actor.state = 2;
				break;
			case 2:
			case 5:
			case 12:
			case 15:
			case 16:
			case 34:
				actor.state = 8;
				break;
			case 3:
				actor.params[1] = 2;
				actor.state = 2;
				break;
			case 6:
				actor.params[1] = 16;
				actor.state = 2;
				break;
			case 8:
				actor.params[1] = 1;
				actor.state = 2;
				break;
			case 10:
				actor.params[1] = 8;
				actor.state = 2;
				break;
			case 13:
				actor.params[1] = 32;
				actor.state = 2;
				break;
			case 32:
				actor.params[1] = 128;
				actor.state = 2;
				break;
			default:
				break;
			}
			return;
	
		case 2:
			actor.updateBoxForSubFrame(0);
			if (actor.params[2] == 1)
			{
				actor.posX += actor.xSpeed;
				actor.posY += actor.ySpeed;
				actor.ySpeed += actor.params[4];
				// 弹跳逐渐失速
				actor.xSpeed -= actor.xSpeed >> 4;
	
				TrackGeometry.resolveSegmentCollision(actor);
				TrackGeometry.updateTileContacts(actor);
				TrackGeometry.applyTerrainCollision(actor);
	
				// A dropped pickup cannot be collected or expire until 8 frames' worth of
				// frameDelta have passed. It expires once its age reaches the player's params[22].
				if (actor.params[3] < 8 * GameState.frameDelta)
				{
					return;
				}
	
				if (actor.params[3] >= GameActor.player.params[22])
				{
					ActionUtil.releaseActor(actor);
					return;
				}
			}
	
			// 接近玩家后自动飞向玩家
			if (actor.params[1] == 1)
			{
				// Once the player comes within params[21] on both axes, params[6] stays set and
				// the pickup homes in from then on.
				if (GameState.abs(GameActor.player.posX - actor.posX) < GameActor.player.params[21]
						&& GameState.abs(GameActor.player.posY - actor.posY) < GameActor.player.params[21])
				{
					actor.params[6] = 1;
				}
	
				if (actor.params[6] == 1)
				{
					// Each frame it covers a third of the gap on each axis. When either axis is
					// within 2560 (10 pixels) it closes the whole gap at once. A gap of 9000 first
					// gives a step of 3000.
					int xDiff = GameState.abs(GameActor.player.posX - actor.posX) / 3;
					int yDiff = GameState.abs(GameActor.player.posY - actor.posY) / 3;
	
					if (GameState.abs(GameActor.player.posX - actor.posX) < 2560 || GameState.abs(GameActor.player.posY - actor.posY) < 2560)
					{
						xDiff = GameState.abs(GameActor.player.posX - actor.posX);
						yDiff = GameState.abs(GameActor.player.posY - actor.posY);
					}
	
					if (GameActor.player.posX < actor.posX)
					{
						xDiff = -xDiff;
					}
	
					if (GameActor.player.posY < actor.posY)
					{
						yDiff = -yDiff;
					}
	
					actor.posX += xDiff;
					actor.posY += yDiff;
				}
			}
	
			if (SpriteLogic.entitiesCollide(GameActor.player, actor))
			{
				onHit(actor, GameActor.player, 0);
				return;
			}
	
			break;
	
		case 4:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				ActionUtil.releaseActor(actor);
				return;
			}
	
			break;
	
		case 8:
			if (actor.params[1] != 1)
			{
				// The icon flies in screen space toward (10, 55). When it gets there it is added
				// to the pickup-icon list and shown for 3000 ms.
				if (actor.screenY - actor.ySpeed < 55)
				{
					final int icon = actor.params[0];
					final int showMs = 3000;
					final int[][] icons = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}};
					int count = 0;
					// Entries whose first value is -1 are empty. The used entries are packed into
					// a fresh three-entry array.
					for (int i = 0; i < GameState.pickupIcons.length; i++)
					{
						if (GameState.pickupIcons[i][0] != -1)
						{
							icons[count] = GameState.pickupIcons[i];
							count++;
						}
					}
	
					GameState.pickupIcons = icons;
	
					// With every slot used, the oldest entry is dropped by shifting the rest down
					// one, and the new icon goes at the end.
					if (count == GameState.pickupIcons.length)
					{
						// 已满时移除最早的一项
						int to = 0;
						for (int from = 1; from < GameState.pickupIcons.length; from++)
						{
							icons[to] = GameState.pickupIcons[from];
							to++;
						}
	
						icons[to] = new int[]{icon, showMs};
						GameState.pickupIcons = icons;
					} else
					{
						GameState.pickupIcons[count][0] = icon;
						GameState.pickupIcons[count][1] = showMs;
					}
	
					ActionUtil.releaseActor(actor);
					return;
				}
	
				actor.screenX -= actor.xSpeed;
				actor.screenY -= actor.ySpeed;
			}
	
			break;
	
		default: break;
		}
	}
	
	private static void spawnPickupIcon(final short icon)
	{
		final short[] data = new short[3];
		data[0] = 0;
		data[1] = icon;
		data[2] = 10;
		// Spawns a pickup at the player's pixel position with data (0, icon, 10).
		final GameActor actor = spawnEntity(65543, 6, GameActor.player.posX >> 8, GameActor.player.posY >> 8, data);
		if (actor == null)
			return;
		// The icon starts 35 pixels above the player on screen. Its speed is a quarter of the
		// distance to (10, 55), and state 8 subtracts it each frame.
		actor.screenX = GameActor.player.screenX;
		actor.screenY = GameActor.player.screenY - 35;
		actor.xSpeed = actor.screenX - 10 >> 2;
		actor.ySpeed = actor.screenY - 55 >> 2;
		actor.params[5] = 1;
		actor.setMoving();
	}
	
	static void updateLurker(final GameActor actor)
	{
		switch (actor.state)
		{
		case 1:
			actor.setAnimation(0, 0);
			actor.updateBox();
			GameActor.player.updateBox();
			if (actor.bounds != null && GameActor.player.bounds != null)
			{
				// Outside the player's attack sequences 171 and 227, the sight rectangle
				// params[0..3] starts a jump. During them, touching the lurker hits it instead.
				if (GameActor.player.getSeq() != 171 && GameActor.player.getSeq() != 227)
				{
					if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params))
					{
						actor.ySpeed = 5120;
						actor.xSpeed = 0;
						actor.params[4] = 0;
						actor.state = 2;
						return;
					}
	
					break;
				}
	
				if (SpriteLogic.entitiesCollide(actor, GameActor.player))
				{
					onHit(actor, GameActor.player, 0);
					actor.ySpeed = 0;
					return;
				}
			}
	
			break;
	
		case 2:
			{
				// posY grows by ySpeed here, and ySpeed falls by 512 each frame. From 5120 it
				// reaches -5632 after 21 frames, when the lurker returns to rest.
				actor.posY += actor.ySpeed;
				actor.posX += actor.xSpeed;
				actor.ySpeed -= 512;
				// Once params[4] is 1, the lurker dies when its speed turns negative.
				if (actor.ySpeed < 0 && actor.params[4] == 1)
				{
					actor.setAnimation(4, 0);
					actor.state = 4;
					break;
				}
	
				if (Math.abs(actor.ySpeed) == 5632 && actor.params[4] == 0)
				{
					actor.setAnimation(0, 0);
					actor.state = 1;
					break;
				}
	
				if (actor.params[4] == 1)
				{
					actor.setAnimation(3, 6);
				} else if (actor.ySpeed > 0)
				{
					actor.setAnimation(1, 4);
				} else if (actor.ySpeed < 0)
				{
					actor.setAnimation(2, 4);
				}
	
				boolean hit = false;
				// During sequence 171 the player's box for sub-frame 1 is also checked, so a
				// strike can land before the normal box is refreshed below.
				if (GameActor.player.getSeq() == 171)
				{
					GameActor.player.updateBoxForSubFrame(1);
					if (SpriteLogic.entitiesCollide(actor, GameActor.player) && GameActor.player.bounds != null)
					{
						hit = true;
					}
				}
	
				actor.updateBox();
				GameActor.player.updateBox();
				if (actor.bounds != null && GameActor.player.bounds != null)
				{
					// A player not attacking is hurt with contact type 3. An attacking player, or
					// an earlier sub-frame hit, hits the lurker.
					if (GameActor.player.getSeq() != 171 && GameActor.player.getSeq() != 227
							&& (!Player.isFirstHero || GameActor.player.getSeq() != 3 && GameActor.player.getSeq() != 4))
					{
						if (SpriteLogic.entitiesCollide(actor, GameActor.player))
						{
							GameActor.player.onEnemyContact(actor, 3);
						}
					} else if (SpriteLogic.entitiesCollide(actor, GameActor.player) || hit)
					{
						onHit(actor, GameActor.player, 0);
						actor.ySpeed = 0;
						break;
					}
				}
	
				return;
			}
	
		case 4:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				MenuScreens.playSound(0, 7, false);
				ActionUtil.releaseActor(actor);
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateLeaper(final GameActor actor)
	{
		switch (actor.state)
		{
		case 1:
			actor.setAnimation(0, 0);
			actor.updateBox();
			GameActor.player.updateBox();
			if (actor.bounds != null && GameActor.player.bounds != null)
			{
				if (GameActor.player.getSeq() == 171)
				{
					if (SpriteLogic.entitiesCollide(actor, GameActor.player))
					{
						onHit(actor, GameActor.player, 0);
						actor.ySpeed = 0;
						return;
					}
	
					break;
				}
	
				if (SpriteLogic.entityOverlapsRect(GameActor.player, actor.params))
				{
					actor.ySpeed = 5120;
					actor.xSpeed = 0;
					actor.params[4] = 0;
					actor.state = 2;
					return;
				}
			}
	
			break;
	
		case 2:
			{
				// Mirrors the lurker: posY is reduced by ySpeed, so the same 5120 start and
				// 21-frame arc go the other way.
				actor.posY -= actor.ySpeed;
				actor.posX += actor.xSpeed;
				actor.ySpeed -= 512;
				if (actor.ySpeed < 0 && actor.params[4] == 1)
				{
					actor.setAnimation(4, 0);
					actor.state = 4;
					break;
				}
	
				if (Math.abs(actor.ySpeed) == 5632 && actor.params[4] == 0)
				{
					actor.setAnimation(0, 0);
					actor.state = 1;
					break;
				}
	
				if (actor.params[4] == 1)
				{
					actor.setAnimation(3, 6);
				} else if (actor.ySpeed > 0)
				{
					actor.setAnimation(1, 4);
				} else if (actor.ySpeed < 0)
				{
					actor.setAnimation(2, 4);
				}
	
				actor.updateBox();
				GameActor.player.updateBox();
				if (actor.bounds != null && GameActor.player.bounds != null)
				{
					// Only sequence 171 counts as an attack against the leaper. Any other contact
					// hurts the player.
					if (GameActor.player.getSeq() == 171)
					{
						if (SpriteLogic.entitiesCollide(actor, GameActor.player))
						{
							onHit(actor, GameActor.player, 0);
							actor.ySpeed = 0;
							break;
						}
					} else if (SpriteLogic.entitiesCollide(actor, GameActor.player))
					{
						GameActor.player.onEnemyContact(actor, 3);
					}
				}
	
				return;
			}
	
		case 4:
			if (actor.getClampedFrame() == actor.getFrameCount() - 1)
			{
				try
				{
					if (!Player.isFirstHero) Thread.sleep(100L);
				} catch (final Exception e)
				{
				}
	
				MenuScreens.playSound(0, 7, false);
				ActionUtil.releaseActor(actor);
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateAreaTrigger(final GameActor actor, final boolean playsSounds)
	{
		// params layout: 2 mode, 3 to 5 ids of the actors to watch, 6 to 8 target actor ids or,
		// when playsSounds is set, sound ids.
		final GameActor[] watched = new GameActor[3];
		final GameActor[] targets = new GameActor[3];
		for (int i = 0; i < 3; i++)
		{
			watched[i] = ActionUtil.findActor(actor.params[i + 3]);
		}
	
		for (int i = 0; i < 3; i++)
		{
			targets[i] = ActionUtil.findActor(actor.params[i + 6]);
		}
	
		// Each watched actor that is found must have its origin inside the trigger's bounds, which
		// are used as world coordinates. If none of them is found, the trigger never fires.
		boolean allInside = false;
		for (int i = 0; i < 3; i++)
		{
			if (watched[i] != null)
			{
				allInside = inRangeBoth(watched[i].posX, watched[i].posY, actor.bounds[0], actor.bounds[1], actor.bounds[2], actor.bounds[3]);
	
				if (!allInside)
				{
					break;
				}
			}
		}
	
		if (allInside)
		{
			switch (actor.params[2])
			{
			case 0:
			case 1:
				// Modes 0 and 1 start or stop targets. With playsSounds set, only the first
				// non-negative id plays or stops sound on channel 0. On levels other than 7 the
				// trigger is released as soon as it handles a target, and a stopped target is
				// released too.
				for (int i = 0; i < 3; i++)
				{
					if (playsSounds)
					{
						if (actor.params[i + 6] >= 0)
						{
							if (actor.params[2] == 0)
							{
								MenuScreens.playSound(0, actor.params[i + 6], false);
							} else if (actor.params[2] == 1)
							{
								MenuScreens.stopSound(0);
							}
			
							break;
						}
					} else if (targets[i] != null)
					{
						if (actor.params[2] == 0)
						{
							targets[i].setMoving();
						} else
						{
							targets[i].stopMoving();
							if (GameState.currentLevel != 7)
							{
								ActionUtil.releaseActor(targets[i]);
							}
						}
	
						if (GameState.currentLevel != 7) ActionUtil.releaseActor(actor);
					}
				}
	
				break;
	
			case 2:
				ActionUtil.releaseActor(actor);
				ActionUtil.spawnParticles(-1, -1);
				return;
	
			case 3:
				ActionUtil.stopShake();
				break;
	
			default: break;
			}
	
			// The trigger is released unless it is mode 3, or mode 0/1 driving actors rather than
			// sounds.
			if ((actor.params[2] != 1 && actor.params[2] != 0 || playsSounds) && actor.params[2] != 3)
			{
				ActionUtil.releaseActor(actor);
			}
		}
	}
	
	static void updateWatcher(final GameActor actor)
	{
		int i = 0;
	
		final GameActor[] watched = new GameActor[3];
		final GameActor[] targets = new GameActor[3];
		for (i = 0; i < 3; i++)
		{
			watched[i] = ActionUtil.findActor(actor.params[i + 1]);
		}
	
		boolean met = false;
		// params[0] holds two things: below 10 means activate rather than deactivate, and its last
		// digit is the mode. Modes 0 to 2 drive actors, and 3 to 5 drive sounds.
		final boolean activate = actor.params[0] < 10;
		final boolean actorMode = (actor.params[0] % 10) <= 2;
	
		final int mode = actor.params[0] % 10;
		// Modes 0/3 need every watched actor dead (health at most 0, and a missing actor counts as
		// dead). Modes 1/4 need all of them moving, and 2/5 all stopped. A missing actor fails in
		// those. Ids below 0 are skipped, so with none set, met stays false.
		for (i = 0; i < 3; i++)
		{
			if (mode == 0 || mode == 3)
			{
				if (actor.params[i + 1] >= 0)
				{
					if (watched[i] != null)
					{
						met = watched[i].health <= 0;
					} else
					{
						met = true;
					}
	
					if (!met)
					{
						break;
					}
				}
			} else if (mode == 4 || mode == 1)
			{
				if (actor.params[i + 1] >= 0)
				{
					if (watched[i] != null)
					{
						met = watched[i].isMoving();
					} else
					{
						met = false;
					}
	
					if (!met)
					{
						break;
					}
				}
			} else if (mode == 5 || mode == 2)
			{
				if (actor.params[i + 1] >= 0)
				{
					if (watched[i] != null)
					{
						met = !watched[i].isMoving();
					} else
					{
						met = false;
					}
	
					if (!met)
					{
						break;
					}
				}
			}
		}
	
		if (met)
		{
			if (actorMode)
			{
				// Target actors are params[4..6]. When deactivating, level 7 also releases each
				// stopped target.
				for (i = 0; i < 3; i++)
				{
					targets[i] = ActionUtil.findActor(actor.params[i + 4]);
	
					if (targets[i] != null)
					{
						if (activate)
						{
							targets[i].setMoving();
						} else
						{
							targets[i].stopMoving();
							if (GameState.currentLevel == 0x0007)
							{
								ActionUtil.releaseActor(targets[i]);
							}
						}
					}
				}
			} else
			{
				for (i = 0; i < 3; i++)
				{
					// Only the first non-negative sound id is played or stopped.
					if (actor.params[i + 4] >= 0)
					{
						if (activate)
						{
							MenuScreens.playSound(0, actor.params[i + 4], false);
						} else
						{
							MenuScreens.stopSound(0);
						}
	
						return;
					}
				}
			}
		}
	}
	
	// 解除滚屏限制
	public static void releaseScrollLimits(final GameActor actor)
	{
		// Each bit of params[2] lifts one limit: 1 left, 2 top, 4 right, 8 bottom. The right and
		// bottom limits become map size times 16 minus the view, so 100 tiles and a 240-pixel view
		// give 1360.
		final int mode = actor.params[2];
		if ((mode & 1) != 0)
		{
			GameState.scrollMinX = 0;
		}
	
		if ((mode & 4) != 0)
		{
			GameState.scrollMaxX = (GameState.mapTileW << 4) - GameState.viewWidth;
		}
	
		if ((mode & 2) != 0)
		{
			GameState.scrollMinY = 0;
		}
	
		if ((mode & 8) != 0)
		{
			GameState.scrollMaxY = (GameState.mapTileH << 4) - GameState.viewHeight;
		}
	}
	
	public static void updateDecoration(final GameActor actor)
	{
		actor.setAnimation(actor.params[1], 0);
	}
	
	public static void updateParallax(final GameActor actor)
	{
		updateDecoration(actor);
	
		// The layer's offset follows the camera scaled by viewTileW/mapTileW, capped at
		// viewTileW*16 minus viewWidth. Example: cameraX 400, viewTileW 30 and mapTileW 100 give
		// 120, under the cap of 240, so posX becomes (params[2]-120+400)<<8.
		if ((GameState.cameraX * GameState.viewTileW / GameState.mapTileW) > (GameState.viewTileW * 16) - GameState.viewWidth)
		{
			actor.posX = (actor.params[2] - (((GameState.viewTileW * 16) - GameState.viewWidth)) + GameState.cameraX) << 8;
			actor.posY = (actor.params[3] - (0 / GameState.mapTileH) + GameState.cameraY) << 8;
		} else
		{
			actor.posX = (actor.params[2] - ((GameState.cameraX * GameState.viewTileW / GameState.mapTileW)) + GameState.cameraX) << 8;
			actor.posY = (actor.params[3] - (0 / GameState.mapTileH) + GameState.cameraY) << 8;
		}
	}
	
	public static GameActor spawnEffect(final int type, final int template, final int animId, final int x, final int y, final int drawOrder, final int extraFlags)
	{
		// Effects have no spawn row. drawOrder is narrowed to a byte, and the top two flag bits
		// are set together with extraFlags.
		final GameActor actor = spawnEntity(type, template, x, y, null);
		if (actor == null)
			return null;
		actor.drawOrder = (byte) drawOrder;
		actor.stateFlags |= (0xC0000000 | extraFlags);
		actor.setAnimation(animId, 0x80);
		return actor;
	}
}
