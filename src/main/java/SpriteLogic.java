public final class SpriteLogic
{
	public static final boolean rectsCollide(int[] bufA, int offA, int[] bufB, int offB) {
		if (bufA[0] <= bufB[6] && bufB[4] <= bufA[2] && bufA[1] <= bufB[7] && bufB[5] <= bufA[3]) {
			return true;
		}
		return false;
	}

	static final boolean entitiesCollide(final GameActor e1, final GameActor e2)
	{
		// 计算移动预测（基于速度）
		int eA = 0, eB = 0, iA = 0, iB = 0; // e1的负/正X/Y速度
		int jA = 0, jB = 0, kA = 0, kB = 0; // e2的负/正X/Y速度
		
		if (e1.xSpeed >= 0) {
			iB = e1.xSpeed;
		} else {
			iA = e1.xSpeed;
		}
		
		if (e1.ySpeed >= 0) {
			eB = e1.ySpeed;
		} else {
			eA = e1.ySpeed;
		}
		
		if (e2.xSpeed >= 0) {
			kB = e2.xSpeed;
		} else {
			kA = e2.xSpeed;
		}
		
		if (e2.ySpeed >= 0) {
			jB = e2.ySpeed;
		} else {
			jA = e2.ySpeed;
		}
		
		// 计算两个实体的包围盒位置
		final int e1MinX = e1.bounds[0] + e1.posX + iA; // e1最小X（包括负速度）
		final int e1MinY = e1.bounds[1] + e1.posY + eA; // e1最小Y（包括负速度）
		final int e1MaxX = e1.bounds[2] + e1.posX + iB; // e1最大X（包括正速度）
		final int e1MaxY = e1.bounds[3] + e1.posY + eB; // e1最大Y（包括正速度）
		
		final int e2MinX = e2.bounds[0] + e2.posX + kA; // e2最小X（包括负速度）
		final int e2MinY = e2.bounds[1] + e2.posY + jA; // e2最小Y（包括负速度）
		final int e2MaxX = e2.bounds[2] + e2.posX + kB; // e2最大X（包括正速度）
		final int e2MaxY = e2.bounds[3] + e2.posY + jB; // e2最大Y（包括正速度）
		
		// 检查包围盒是否重叠（碰撞检测）
		return GameActor.rectsOverlap(e1MinX, e1MinY, e1MaxX, e1MaxY,
									e2MinX, e2MinY, e2MaxX, e2MaxY);
	}

	// 创建 Actor
	static GameActor spawnEntity(int property, final int scriptId, final int posY, final int posX, short[] data) {
		try
		{
			int next = -1;
			short data2[] = null;
		
			if (data != null)
			{
				data2  = new short[data.length + 5 + 2];
				data2[0] = 2;
				{
					final short s = (short)(20000 + (short) GameState.spawnCounter++);
					data2[1] = s;
					data2[2] = (short)scriptId;
					data2[3] = s;
					data2[4] = (short)posY;
					data2[5] = (short)posX;
					data2[6] = 1;
				}
			
				for (int data_count = 7; data_count < data2.length; data_count++)
				{
					data2[data_count] = data[data_count - 5 - 2];
				}
				
				// 查找一个空闲的spawn槽位
				for (int i = 0; i < 30; i++)
				{
					if (GameState.spawnRows[i] == null)
					{
						GameState.spawnRows[i] = data2;
						next = i;
						GameState.pendingCount++;
						break;
					}
				}
			}
			
			final byte actorPoolID = ActionUtil.findFreeSlot();
			if (actorPoolID == -1) return null;

			final GameActor actor = GameState.actorPool[actorPoolID];
			actor.reset();
			
			actor.poolSlot = actorPoolID;
			actor.spawnRow = (short) next;
			actor.posX = posY << 8;  // 转换为定点数
			actor.posY = posX << 8;
			actor.sprite = getSpriteTemplate(scriptId);
			actor.type = property;
			actor.bounds = new int[4];
		
			if (data2 != null)
			{
				actor.levelId = data2[1];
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
	static final boolean entityOverlapsRect(final GameActor actor, final int[] cfg)
	{
		return GameActor.rectsOverlap
		(
			actor.bounds[0] + actor.posX,
			actor.bounds[1] + actor.posY,
			actor.bounds[2] + actor.posX,
			actor.bounds[3] + actor.posY,
			cfg[0],
			cfg[1],
			cfg[2],
			cfg[3]
		);
	}
	
	// 检查两个矩形是否相交
	static final boolean rectIntersects(final int[] rectA, final int[] rectB)
	{
		final boolean intersects = rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1];
		return intersects;
	}
	
	// 范围检查（自动判断顺序）
	public static final boolean inRange(final int value, final int min, final int max)
	{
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

	static final boolean isOriginInside(final GameActor self, final GameActor other)
	{
		return inRangeBoth(self.posX, self.posY,
						   other.posX + other.bounds[0],
						   other.posY + other.bounds[1],
						   other.posX + other.bounds[2],
						   other.posY + other.bounds[3]);
	}
	
	// 初始化 Actor
	static GameActor initEntity(final GameActor actor, final int property, final int imageID, final int posY, final int posX, final short[] data)
	{
		actor.posX = posY << 8;
		actor.posY = posX << 8;
		actor.sprite = getSpriteTemplate(imageID);
		actor.type = property;
		actor.bounds = new int[4];
					
		actor.initFromData(data);
		
		MenuScreens.registerSprite(actor);
		
		return actor;
	}
	
	static Font getSpriteTemplate(final int index)
	{
		if (index >= 0 && index <= 100) {
			return GameState.templates[index];
		}
		return null;
	}
	
	static final boolean inRangeBoth(final int testX, final int testY, final int minX, final int minY, final int maxX, final int maxY)
	{
		if (SpriteLogic.inRange(testX, minX, maxX) && SpriteLogic.inRange(testY, minY, maxY))
		{
			return true;
		}
		return false;
	}
	
	static void updateBush(final GameActor actor)
	{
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
	
	static void updateRope(final GameActor targetMove)
	{
		final int mW = GameActor.player.sprite.getAnimLength(81);
		if (targetMove.params[9] == 0) {
			targetMove.params[8] = 2275;
		} else {
			targetMove.params[8] = -2275;
		}
	
		// 摆动角度，到达边界后反向
		targetMove.params[6] += targetMove.params[8];
		if (targetMove.params[6] < -2275 * (mW / 2)) {
			targetMove.params[9] = 0;
			targetMove.params[6] = -2275 * (mW / 2);
		} else if (targetMove.params[6] > 2275 * (mW / 2)) {
			targetMove.params[9] = 1;
			targetMove.params[6] = 2275 * (mW / 2);
		}
	
		if (targetMove.state == 0) {
			targetMove.params[6] = 0;
		}
	
		if (targetMove.state == 0 && GameActor.player.carrier != targetMove && GameActor.player.state != 7
				&& Player.hasAbility(2) && GameActor.player.state != 20) {
			targetMove.params[7] = targetMove.params[3] - 1;
	
			final GameActor player = GameActor.player;
			int jX;
			if (player.posY < targetMove.posY) {
				jX = -1;
			} else {
				final int reach = 2304 * targetMove.params[3];
				if (player.posX > targetMove.posX + reach) {
					jX = -1;
				} else if (player.posX < targetMove.posX - reach) {
					jX = -1;
				} else if (player.posY > targetMove.posY + reach + 10240) {
					jX = -1;
				} else {
					TrackGeometry.storeWorldBox(player, 0);
	
					if ((targetMove.stateFlags & 1) != 0) {
						GameActor.scratch[0] = player.posX - 4096;
						GameActor.scratch[2] = player.posX;
					} else {
						GameActor.scratch[0] = player.posX;
						GameActor.scratch[2] = player.posX + 4096;
					}
	
					final int s = 2304 * targetMove.params[7];
					final int an = targetMove.params[6] >> 8;
	
					final int targetRW = s * GameState.sin(an) >> 8;
					final int targetRH = s * GameState.cos(an) >> 8;
	
					if (targetRW > 0) {
						targetMove.bounds[0] = targetMove.posX - 1024;
						targetMove.bounds[2] = targetMove.posX + targetRW + 1024;
					} else {
						targetMove.bounds[0] = targetMove.posX + targetRW - 1024;
						targetMove.bounds[2] = targetMove.posX + 1024;
					}
	
					targetMove.bounds[1] = targetMove.posY;
					targetMove.bounds[3] = targetMove.posY + targetRH + reach - s;
	
					if (!rectIntersects(GameActor.scratch, targetMove.bounds)) {
						jX = -1;
					} else {
						final int step = 2304 * GameState.cos(an) >> 8;
						int index;
						if ((index = (player.posY - targetMove.posY) / step) < 0) {
							index = 0;
						}
						if (index > targetMove.params[3] - 2) {
							index = targetMove.params[3] - 2;
						}
						jX = index < 0 ? -1 : index & 0xfffe;
					}
				}
			}
	
			if (jX >= 0) {
				targetMove.params[7] = jX;
				GameActor.player.carrier = targetMove;
				targetMove.state = 1;
				placeOnRope(targetMove, GameActor.player);
				GameActor.player.state = 7;
				GameActor.player.setAnimation(81, 0);
				setRopeSwingFrame(targetMove);
				return;
			}
		} else {
			if (targetMove.state == 1) {
				if (targetMove.params[7] < targetMove.params[3] - 1) {
					targetMove.params[7]++;
				}
				placeOnRope(targetMove, GameActor.player);
				setRopeSwingFrame(targetMove);
				return;
			}
	
			if (targetMove.state == 2) {
				targetMove.params[10]++;
				if (targetMove.params[10] > 5) {
					targetMove.params[10] = 0;
					targetMove.state = 0;
				}
			}
		}
	}
	
	static void setRopeSwingFrame(final GameActor targetMove)
	{
		final int mW = GameActor.player.sprite.getAnimLength(81);
	
		final int offset = targetMove.params[6] / 2275;
		int t3 = offset + mW / 2;
	
		if (targetMove.params[9] == 0)
		{
			// 右
			GameActor.player.setFlipped(false);
		} else
		{
			// 左
			GameActor.player.setFlipped(true);
			t3 = mW - t3;
		}
	
		if (t3 < 0) {
			t3 = 0;
		}
		else if (t3 >= mW)
		{
			t3 = mW - 1;
		}
	
		GameActor.player.setAnimation(81, 0);
		GameActor.player.setFrameIndex(t3);
	}

	public static void placeOnRope(final GameActor leader, final GameActor follower)
	{
		if (ActionUtil.isCheatEnabled(0))
		{
			return;
		}
		
		final int cmd        =  leader.params[7] * 2304;
		final int heading    =  leader.params[6] >> 8;
		final int dirX       =  (cmd * GameState.sin(heading)) >> 8;
		final int dirY       =  (cmd * GameState.cos(heading)) >> 8;
		follower.posX = leader.posX + dirX;
		follower.posY = leader.posY + dirY;
	}
	
	static void updateMovingPlatform(final GameActor targetMove)
	{
		if (targetMove.isAnimEnded() && targetMove.params[14] == 0)
		{
			switch (targetMove.getSeq() % 3)
			{
			case 0:
			case 2:
				targetMove.setAnimation(targetMove.params[0], 0);
				break;
			case 1:
				targetMove.setAnimation(targetMove.params[0] + 2, 0);
				break;
			default:
				break;
			}
		}
	
		switch (targetMove.state)
		{
		case 0:
			targetMove.setAnimation(targetMove.params[0], 0);
			targetMove.state = 1;
			targetMove.params[14] = 50;
			break;
	
		case 1:
			if (targetMove.params[0] != 15 && targetMove.params[0] != 21)
			{
				targetMove.params[12]++;
				if (targetMove.params[12] > targetMove.params[5])
				{
					targetMove.state = 2;
					targetMove.params[12] = 0;
	
					if (GameActor.player.carrier == targetMove && targetMove.params[0] == 27)
					{
						MenuScreens.playSound(0, 15, false);
					}
				}
			} else if (GameActor.player.carrier == targetMove)
			{
				if (targetMove.params[8] == 0)
				{
					targetMove.params[12]++;
				}
	
				final boolean land = targetMove.params[8] == 1 && Player.platformPounded;
	
				if (targetMove.params[12] > targetMove.params[5] || land)
				{
					if (Player.platformPounded) Player.platformPounded = false;
					targetMove.setAnimation(16, 0);
					targetMove.state = 3;
					targetMove.params[12] = 0;
				}
			}
	
			targetMove.ySpeed = 0;
			targetMove.xSpeed = 0;
			break;
	
		case 2:
			if (targetMove.params[3] == 0)
			{
				targetMove.ySpeed = 0;
				final int s3 = targetMove.posX;
				if (Math.abs(Math.abs(targetMove.posX - targetMove.params[10]) - Math.abs(targetMove.params[6])) <= targetMove.params[4])
				{
					targetMove.state = 1;
					targetMove.posX = targetMove.params[10] + targetMove.params[6];
					targetMove.params[10] = targetMove.posX;
					targetMove.params[6] = -targetMove.params[6];
				} else
				{
					targetMove.posX += targetMove.params[6] > 0 ? targetMove.params[4] : -targetMove.params[4];
				}
	
				targetMove.xSpeed = targetMove.posX - s3;
				break;
			}
	
			if (targetMove.params[3] == 1)
			{
				targetMove.xSpeed = 0;
				final int s1 = targetMove.posY;
				if (targetMove.params[9] > 0 && targetMove.params[6] > 0
						&& Math.abs(Math.abs(targetMove.posY - targetMove.params[13]) - Math.abs(targetMove.params[9])) <= targetMove.params[4])
				{
					targetMove.posY = targetMove.params[13] + targetMove.params[9] + targetMove.params[4] + 1;
					targetMove.state = 1;
				} else if (Math.abs(Math.abs(targetMove.posY - targetMove.params[11]) - Math.abs(targetMove.params[6])) <= targetMove.params[4])
				{
					targetMove.state = 1;
					targetMove.posY = targetMove.params[11] + targetMove.params[6];
					targetMove.params[11] = targetMove.posY;
					targetMove.params[6] = -targetMove.params[6];
				} else
				{
					targetMove.posY += targetMove.params[6] > 0 ? targetMove.params[4] : -targetMove.params[4];
				}
	
				targetMove.ySpeed = targetMove.posY - s1;
			}
	
			break;
	
		// 降落
		case 3:
			if (!targetMove.isAnimEnded() && targetMove.getClampedFrame() != targetMove.getFrameCount() - 1
					&& targetMove.posX >= GameState.cameraBounds[0] + 16640 && targetMove.posX <= GameState.cameraBounds[2] - 16640)
			{
				break;
			}
	
			if (GameActor.player.carrier == targetMove)
			{
				GameActor.player.carrier = null;
				try
				{
					Thread.sleep(100L);
				} catch (final Exception e)
				{
				}
				MenuScreens.playSound(0, 15, false);
			}
	
			targetMove.params[14]--;
			targetMove.setAnimation(33, 0);
			if (targetMove.params[14] <= 0)
			{
				targetMove.state = 0;
				targetMove.setAnimation(targetMove.params[0], 0);
			}
	
			break;
	
		default: break;
		}
	
		if (ActionUtil.isCheatEnabled(0))
		{
			return;
		}
	
		if (GameActor.player.carrier == targetMove)
		{
			if (targetMove.params[0] == 27 && targetMove.state != 1)
			{
				GameActor.player.posX = targetMove.posX;
			} else
			{
				GameActor.player.posX += targetMove.xSpeed;
			}
	
			GameActor.player.posY += targetMove.ySpeed;
			GameActor.player.updateBox();
		}
	}
	
	static void updateBalloon(final GameActor obstacle)
	{
		switch (obstacle.state)
		{
		case 1:
			obstacle.setAnimation(1, 6);
			obstacle.state = 2;
			return;
	
		case 2:
			if (!SpriteLogic.entitiesCollide(GameActor.player, obstacle) && GameActor.player.carrier != obstacle)
			{
				break;
			}
	
			obstacle.state = 4;
			GameActor.player.carrier = obstacle;
			GameActor.player.state = 3;
			if (obstacle.params[4] != 1)
			{
				Player.setPendingAction(293232, -1);
			}
	
			GameActor.player.xSpeed = 0;
			GameActor.player.ySpeed = 0;
			GameActor.player.posX = obstacle.posX;
			GameActor.player.posY = obstacle.posY + 4608;
			GameActor.player.setAnimation(160, 6);
			return;
	
		case 4:
			if (obstacle.params[4] == 1)
			{
				if (!GameState.checkKey(4112, true) && !GameState.checkKey(8256, true))
				{
					obstacle.posY += 2048;
					if (obstacle.posY > obstacle.params[2])
					{
						obstacle.posY = obstacle.params[2];
						GameActor.player.posY = obstacle.posY + 4608;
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
	
					if ((obstacle.stateFlags & 1) != 0) GameActor.player.turnAround();
	
					obstacle.posY -= 2048;
					GameActor.player.posY -= 2048;
				}
			} else if (GameActor.giant == null)
			{
				obstacle.posY -= 2048;
				GameActor.player.posY -= 2048;
			}
	
			obstacle.params[3]++;
			if (obstacle.params[3] / 2 < obstacle.params[0] && !GameState.checkKey(1038, true))
			{
				break;
			}
	
			obstacle.setAnimation(2, 0);
			obstacle.state = 8;
	
			if (obstacle.params[4] != 1) Player.clearPendingAction();
			GameActor.player.carrier = null;
			return;
	
		case 8:
			if (obstacle.getClampedFrame() == obstacle.getFrameCount() - 1)
			{
				obstacle.stateFlags |= 0x800000;
			}
	
			if (obstacle.stateTimer++ > 20)
			{
				obstacle.stateFlags &= ~0x800000;
				obstacle.stateTimer = 0;
				obstacle.setAnimation(0, 0);
				obstacle.state = 16;
				obstacle.posX = obstacle.params[1];
				obstacle.posY = obstacle.params[2];
				return;
			}
	
			break;
	
		case 16:
			if (obstacle.getClampedFrame() == obstacle.getFrameCount() - 1)
			{
				obstacle.setAnimation(1, 0);
				obstacle.state = 2;
				obstacle.params[3] = 0;
			}
	
			break;
	
		default: break;
		}
	}
	
	private static void latchHook(final GameActor self, final GameActor crateTarget)
	{
		self.state = 3;
		if (crateTarget.type == 42) {
			self.state = 4;
			self.carrier = crateTarget;
		}

		GameActor.player.setState(5, 0);
		GameActor.player.setAnimation(175, 0);
		self.ySpeed = 0;
		self.xSpeed = 0;

		self.posX = crateTarget.posX;
		self.posY = crateTarget.posY;

		GameActor.player.posY = GameActor.player.posY - 7168;
		GameActor.player.posX = GameActor.player.posX + (((self.stateFlags & 1) == 0 ? 1 : -1) * 10 << 8);
		self.setAnimation(10, 0);

		GameActor.player.params[23] = self.params[3];            // 记忆本轮转向角度
	}
	
	public static void updateHook(final GameActor self, final GameActor crateTarget)
	{
		int collided = 0;
		switch (self.state)
		{
		case 0:
			self.setAnimation(0, 0);
			self.stateFlags |= 0x800000;
			return;
	
		case 1:
			if (crateTarget != null)
			{
				if ((crateTarget.flags & 0x2000) != 0)
				{
					latchHook(self, crateTarget);
					return;
				}
	
				if (crateTarget.type == 47)
				{
					if (self.xSpeed > 0)
					{
						self.posX = crateTarget.bounds[0];
					} else
					{
						self.posX = crateTarget.bounds[2];
					}
				} else
				{
					if (self.xSpeed > 0)
					{
						self.posX = crateTarget.posX + crateTarget.bounds[0];
					} else
					{
						self.posX = crateTarget.posX + crateTarget.bounds[2];
					}
				}
	
				collided = 1;
			}
	
			if (self.xSpeed == 0 && self.ySpeed == 0 ||
					self.xSpeed > 0 && self.posX + self.bounds[2] + self.xSpeed >= GameState.cameraBounds[2] ||
					self.xSpeed < 0 && self.posX + self.bounds[0] + self.xSpeed <= GameState.cameraBounds[0]
				)
			{
				collided = 1;
			}
	
			if (collided != 0)
			{
				self.xSpeed = -self.xSpeed;
				self.ySpeed = -self.ySpeed;
				self.state = 2;
				self.stateFlags &= 0xfdffffff;
				return;
			}
	
			if (self.ySpeed == 0)
			{
				self.accelerate(4096, false, true, 2139062143);
				return;
			}
	
			if (self.xSpeed == 0)
			{
				self.adjustYSpeed(-4096, true, 2139062143);
				return;
			}
	
			// params[3] 移动方向
			{
				final int i = (4096 * GameState.cos(self.params[3])) >> 8;
				final int j = (4096 * GameState.sin(self.params[3])) >> 8;
				self.accelerate(Math.abs(i), false, true, 2139062143);
				self.adjustYSpeed(-Math.abs(j), true, 2139062143);
			}
			return;
	
		case 2:
			if (crateTarget != null && (crateTarget.flags & 0x2000) != 0)
			{
				latchHook(self, crateTarget);
				return;
			}
	
			if (TrackGeometry.moveToward(self, GameActor.player.posX, GameActor.player.posY, self.xSpeed))
			{
				self.state = 0;
				self.stateFlags |= 0x800000;
				return;
			}
	
			self.accelerate(4096, true, true, 2139062143);
			return;
	
		case 3:
			self.setAnimation(10, 0);
			self.ySpeed = 0;
			self.xSpeed = 0;
	
			if (TrackGeometry.moveToward(GameActor.player, self.posX, self.posY, GameActor.player.xSpeed))
			{
				self.state = 0;
				self.stateFlags |= 0x800000;
				GameActor.player.setAnimation(176, 128);
				return;
			}
	
			GameActor.player.accelerate(896, true, true, 3360);
			return;
	
		case 4:
			self.setAnimation(10, 0);
			self.ySpeed = 0;
			self.xSpeed = 0;
	
			if (TrackGeometry.moveToward(GameActor.player, self.posX, self.posY, GameActor.player.xSpeed))
			{
				// 判断距离
				final int ed = approxDistance(GameActor.player.posX - self.posX, GameActor.player.posY - self.posY);
	
				if (ed <= 13516)
				{
					self.carrier.params[7] = 0;
					GameActor.player.carrier = self.carrier;
					self.carrier.state = 1;
					placeOnRope(self.carrier, GameActor.player);
					self.carrier.params[9] = (GameActor.player.stateFlags & 1) == 0 ? 0 : 1;
					self.carrier.params[6] = ((GameActor.player.stateFlags & 1) == 0 ? -1 : 1) * (Math.abs(self.params[3]) % GameState.angleFull);
					self.carrier.params[6] <<= 8;
					GameActor.player.state = 7;
					GameActor.player.setAnimation(81, 0);
					setRopeSwingFrame(self.carrier);
	
					self.state = 0;
					self.stateFlags |= 0x800000;
					self.carrier = null;
					return;
				}
	
				break;
			}
	
			GameActor.player.accelerate(896, true, true, 3360);
			break;
	
		default: break;
		}
	}
	
	static void updateCrate(final GameActor self)
	{
		if (SpriteLogic.entityOverlapsRect(GameActor.player, self.params))
		{
			self.params[7] = 0;
	
			for (int i = 0; i < GameState.spriteCount; i++)
			{
				final GameActor actor = GameState.spriteList[i];
	
				if (actor.type == 65542 && actor.params[16] == self.enemyGroup)
				{
					self.params[7]++;
				}
			}
		}
	
		switch (self.state)
		{
		case 0:
			self.setAnimation(0, 0);
	
			if (SpriteLogic.entityOverlapsRect(GameActor.player, self.params))
			{
				self.params[11] = 1;
				self.params[6] = 0;
	
				if (self.params[13] != 100 && self.params[15] == 1)
				{
					return;
				}
	
				for (int i = 0; i < GameState.spriteCount; i++)
				{
					final GameActor actor = GameState.spriteList[i];
	
					if (actor.type == 65542 && actor.params[16] == self.enemyGroup && actor.params[17] == self.params[4])
					{
						if (actor.params[17] == self.params[4])
						{
							self.params[6] = 1;
						}
	
						if (!actor.isMoving())
						{
							if (actor.params[21] > 0 && self.params[15] == 0)
							{
								self.params[15] = 1;
								return;
							}
	
							GameActor.wokenEnemy = actor;
							self.posX = GameActor.wokenEnemy.posX;
							self.posY = GameActor.wokenEnemy.posY - 5120;
							self.setAnimation(0, 0);
							self.state = 1;
							return;
						}
					}
				}
	
				if (self.params[6] == 0)
				{
					self.params[4]++;
				}
	
				if (self.params[4] > self.params[5])
				{
					self.state = 3;
					return;
				}
	
				break;
			}
	
			self.params[11] = 0;
			return;
	
		case 1:
			if (self.getClampedFrame() == self.getFrameCount() - 1)
			{
				self.setAnimation(1, 0);
				GameActor.wokenEnemy.setMoving();
	
				final int direction = (GameActor.wokenEnemy.stateFlags & 1) == 0 ? 1 : 0;
	
				if (GameActor.player.posX - GameActor.wokenEnemy.posX < 0 && direction != 0 ||
						GameActor.player.posX - GameActor.wokenEnemy.posX > 0 && direction == 0)
				{
					GameActor.wokenEnemy.setAnimation(GameActor.wokenEnemy.params[9], 0);
					GameActor.wokenEnemy.state = 2;
				}
	
				self.state = 2;
				return;
			}
	
			break;
	
		case 2:
			if (self.getClampedFrame() == self.getFrameCount() - 1)
			{
				self.state = 0;
				return;
			}
	
			break;
	
		case 3:
			self.params[13] -= 8;
			if (self.params[13] <= 0 || self.params[15] != 1)
			{
				ActionUtil.releaseActor(self);
				GameActor.wokenEnemy = null;
				GameActor.crate = null;
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateBoulder(final GameActor slideTarget)
	{
		switch (slideTarget.state)
		{
		case 0:
			if (SpriteLogic.entitiesCollide(GameActor.player, slideTarget))
			{
				GameActor.player.onEnemyContact(slideTarget, 0);
			}
	
			break;
	
		case 1:
		case 2:
			if (SpriteLogic.entitiesCollide(GameActor.player, slideTarget))
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
	
			break;
	
		default: break;
		}
	
		switch (slideTarget.state)
		{
		case 0:
			slideTarget.setAnimation(0, 0);
	
			if (SpriteLogic.entityOverlapsRect(GameActor.player, slideTarget.params))
			{
				slideTarget.setAnimation(1, 0);
				slideTarget.state = 1;
				return;
			}
	
			break;
	
		case 1:
			if (slideTarget.isAnimEnded())
			{
				slideTarget.setAnimation(3, 6);
				slideTarget.state = 2;
				slideTarget.stateFlags |= 0x80000000;
				return;
			}
	
			break;
	
		case 2:
			if (GameActor.containsPoint(slideTarget.posX, slideTarget.posY, GameState.cameraBounds))
			{
				ActionUtil.shakeScreen(1, 1, 3);
			}
	
			if ((slideTarget.stateFlags & 1) != 0)
			{
				slideTarget.xSpeed -= 1024;
			} else
			{
				slideTarget.xSpeed += 1024;
			}
	
			// 重力加速度
			slideTarget.ySpeed += 768;
	
			if (GameActor.containsPoint(slideTarget.posX, slideTarget.posY, GameState.cameraBounds))
			{
				if (slideTarget.xSpeed > 1241)
				{
					slideTarget.xSpeed = 1241;
				} else if (slideTarget.xSpeed < -1241)
				{
					slideTarget.xSpeed = -1241;
				}
			} else if (slideTarget.xSpeed > 3226)
			{
				slideTarget.xSpeed = 3226;
			} else if (slideTarget.xSpeed < -3226)
			{
				slideTarget.xSpeed = -3226;
			}
	
			if (GameState.abs(slideTarget.xSpeed) > 620)
			{
				slideTarget.setAnimation(4, 6);
			}
	
			TrackGeometry.resolveSegmentCollision(slideTarget);
	
			if (slideTarget.trackIndex >= 0 && slideTarget.pieceIndex >= 0) {
				final short angle0 = slideTarget.trackIndex;
				final short angle1 = slideTarget.pieceIndex;
				final int quadrant = TrackGeometry.getSegmentQuadrant(angle0, angle1);
				final boolean flipFlag = (slideTarget.stateFlags & 1) == 0;
				final boolean newFlip;
				switch (quadrant) {
					case 1:
					case 3:
						newFlip = slideTarget.trackForward ? flipFlag : !flipFlag;
						break;
	
					case 2:
					case 4:
						newFlip = slideTarget.trackForward ? !flipFlag : flipFlag;
						break;
	
					default:
						newFlip = flipFlag;
						break;
				}
	
				slideTarget.trackForward = newFlip;
			}
	
			slideTarget.setFlipped(!slideTarget.trackForward);
	
			TrackGeometry.moveAlongPath(slideTarget, slideTarget.trackSpeed, 0);
	
			if (slideTarget.trackIndex == -1) {
				slideTarget.posX += slideTarget.xSpeed;
				slideTarget.posY += slideTarget.ySpeed;
			}
			TrackGeometry.updateTileContacts(slideTarget);
			TrackGeometry.applyTerrainCollision(slideTarget);
	
			break;
	
		default: break;
		}
	}
	
	static void onHit(final GameActor target, final GameActor source, final int hitType)
	{
		switch (target.type)
		{
		case 47:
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
			if (target.state != 16 && target.state != 32 && target.state != 256 && target.getSeq() != 72)
			{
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
						target.xSpeed = (source.xSpeed * 6 / 5 << 3) / 10;
						target.ySpeed = 1280;
						target.setAnimation(target.params[14], 6);
					}
				} else if (hitType != 1 && !isHeroStriking() && target.params[8] != 33)
				{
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
	
						if (GameActor.player.getSeq() != 227 && GameActor.player.getSeq() != 228 && GameActor.player.getSeq() != 229
								&& GameActor.player.getSeq() != 230 && GameActor.player.getSeq() != 171)
						{
							TrackGeometry.storeWorldBox(GameActor.player, 0);
						}
	
						// 被击退时不穿过实心图块
						if (rectsCollide(GameActor.scratch, 0, GameActor.scratch, 4))
						{
							final int row = (target.posY + target.bounds[1] - 256) / 4096;
							if ((GameActor.player.stateFlags & 1) != 0)
							{
								if (target.posX > GameActor.scratch[0] + 256)
								{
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
						target.xSpeed += target.xSpeed * (source.params[4] - 3) >> 2;
						target.ySpeed = 640;
					} else
					{
						target.params[18]--;
					}
	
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
	
				target.state = 4;
				if (target.params[1] != 1)
				{
					GameState.itemsCollected++;
				}
	
				return;
			}
	
		case 65545:
		case 65549:
			target.ySpeed = 3840;
			target.xSpeed = source.xSpeed;
			target.params[4] = 1;
			target.state = 2;
			GameState.enemiesDefeated++;
			return;
	
		case 65550:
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
			y += 33280;
		}
	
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
			if (SpriteLogic.entitiesCollide(actor, GameActor.player))
			{
				actor.setAnimation(actor.params[1] + 1, 128);
				actor.state = 1;
				ActionUtil.spawnParticles(actor.posX, actor.posY);
				GameState.checkpointActive = true;
			}
	
			break;
	
		case 1:
			if (GameState.checkpointTextFrames == 0)
			{
				GameState.checkpointTextFrames = 20;
			}
	
			if (actor.isAnimEnded())
			{
				actor.setAnimation(actor.params[1] + 2, 128);
				actor.state = 2;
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
	
	static void updateCrushingBlock(final GameActor target)
	{
		target.updateBox();
		
		final int[] f = new int[4];
		int s1 = target.xSpeed;
		int s2 = target.ySpeed;
	
		switch (target.state)
		{
		case 0:
			if (target.params[4] == 1)
			{
				target.xSpeed = target.params[6];
				target.ySpeed = 0;
			} else
			{
				target.xSpeed = 0;
				target.ySpeed = target.params[6];
			}
	
			target.setAnimation(0, 6);
			target.state = 1;
			break;
	
		case 1:
			target.posX += target.xSpeed;
			target.posY += target.ySpeed;
	
			final int tx = target.posX;
			final int ty = target.posY;
	
			f[0] = target.posX + target.bounds[0];
			f[1] = target.posY + target.bounds[1];
			f[2] = target.posX + target.bounds[2];
			f[3] = target.posY + target.bounds[3];
	
			if (target.params[4] == 1)
			{
				if (f[0] <= target.params[0])
				{
					target.posX = target.params[0] - target.bounds[0];
	
					int s = tx - target.posX;
					s1 -= s;
					target.xSpeed = -target.xSpeed;
				} else if (f[2] >= target.params[2])
				{
					target.posX = target.params[2] - target.bounds[2];
					s1 -= (tx - target.posX);
					target.xSpeed = -target.xSpeed;
				}
			} else if (f[1] <= target.params[1])
			{
				target.posY = target.params[1] - target.bounds[1];
				int s = (ty - target.posY);
				s2 -= s;
				target.ySpeed = -target.ySpeed;
			} else if (f[3] >= target.params[3])
			{
				target.posY = target.params[3] - target.bounds[3];
				s2 -= (ty - target.posY);
				target.ySpeed = -target.ySpeed;
			}
	
			break;
	
		default: break;
		}
	
		if (GameActor.player.carrier == target)
		{
			GameActor.player.posX += s1;
			GameActor.player.posY += s2;
	
			GameActor.player.updateBox();
		}
	
		f[0] = 0;
		f[1] = 0;
		f[2] = 0;
		f[3] = 0;
		final int[] g = new int[4];
		g[0] = 0;
		g[1] = 0;
		g[2] = 0;
		g[3] = 0;
	
		// 玩家被夹在平台与端点之间时脱离
		if (target.params[4] == 1)
		{
			f[0] = target.params[0];
			f[1] = target.params[1];
			f[2] = target.posX + target.bounds[0];
			f[3] = target.params[3];
	
			g[0] = target.posX + target.bounds[2];
			g[1] = target.params[1];
			g[2] = target.params[2];
			g[3] = target.params[3];
	
			if (GameActor.containsPoint(GameActor.player.posX, GameActor.player.posY - (0x0F * 0x100), f) && f[2] - f[0] <= 0xA * 0x100 ||
					GameActor.containsPoint(GameActor.player.posX, GameActor.player.posY - (0x0F * 0x100), g) && g[2] - g[0] <= 0xA * 0x100)
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
		} else
		{
			f[0] = target.params[0];
			f[1] = target.params[1];
			f[2] = target.params[2];
			f[3] = target.posY + target.bounds[1];
	
			g[0] = target.params[0];
			g[1] = target.posY + target.bounds[3];
			g[2] = target.params[2];
			g[3] = target.params[3];
	
			if (entityOverlapsRect(GameActor.player, f) && f[3] - f[1] <= (0x1E * 0x100)
					|| entityOverlapsRect(GameActor.player, g) && g[3] - g[1] <= (0x1E * 0x100))
			{
				GameActor.player.setAnimation(80, 128);
				GameActor.player.setState(20, 0);
				GameActor.player.carrier = null;
			}
		}
	}
	
	static void updateBombSpawner(final GameActor spawner)
	{
		switch (spawner.state)
		{
		case 0:
			spawner.setAnimation(1, 0);
			spawner.state = 1;
			break;
	
		case 1:
			if (spawner.isAnimEnded())
			{
				if (GameState.templates[4] != null)
				{
					final short[] data = new short[1];
					data[0] = (short) (spawner.posY >> 8);

					GameActor spawnedActor = spawnEntity(64, 4, spawner.posX >> 8, GameState.cameraBounds[1] >> 8, data);
					if (spawnedActor != null)
						spawnedActor.setMoving();
				}

				spawner.params[0]--;
	
				if (spawner.params[0] > 0)
				{
					spawner.posX = GameActor.player.posX;
					spawner.posY = GameActor.player.posY;
					spawner.state = 0;
				} else
				{
					ActionUtil.releaseActor(spawner);
				}
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateFallingBomb(final GameActor launchAgent)
	{
		switch (launchAgent.state)
		{
		case 0:
			launchAgent.setAnimation(99, 0xE);
			launchAgent.state = 1;
			break;
	
		case 1:
			launchAgent.posY += 6144;
	
			if (SpriteLogic.entitiesCollide(launchAgent, GameActor.player) || launchAgent.posY >= launchAgent.params[0] << 8)
			{
				spawnEffect(49, 21, 0, launchAgent.posX >> 8, launchAgent.posY >> 8, 30, 0);
				ActionUtil.releaseActor(launchAgent);
			}
	
			break;
	
		default: break;
		}
	}
	
	static void updateHopper(final GameActor npc)
	{
		if (SpriteLogic.entitiesCollide(npc, GameActor.player))
		{
			GameActor.player.onEnemyContact(npc, 0);
		}
	
		TrackGeometry.updateTileContacts(npc);
	
		switch (npc.state)
		{
		case 0:
			if (npc.isAnimEnded())
			{
				npc.setAnimation(9, 6);
				npc.state = 1;
				npc.ySpeed = (15 * 256);
			}
	
			break;
	
		case 1:
			npc.posX += npc.xSpeed;
			npc.posY -= npc.ySpeed;
	
			npc.ySpeed -= 768;
	
			if (TrackGeometry.applyTerrainCollision(npc))
			{
				npc.setAnimation(10, 0);
				npc.state = 2;
			}
	
			break;
	
		case 2:
			if (npc.isAnimEnded())
			{
				npc.state = 4;
			}
	
			break;
	
		case 3:
			npc.posX += npc.xSpeed;
	
			if (GameActor.containsPoint(npc.posX, npc.posY, GameState.cameraBounds) && !TrackGeometry.applyTerrainCollision(npc))
			{
				break;
			}
	
			npc.state = 4;
			break;
	
		case 4:
			ActionUtil.releaseActor(npc);
			break;
	
		case 5:
			return;
	
		default: break;
		}
	}
	
	static void updatePatroller(final GameActor actor)
	{
		final int direction = (actor.stateFlags & 0x1) == 0 ? 1 : 0;
	
		final int x = actor.posX;
	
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
				fast = GameActor.player.trackSpeed >= 5824;
			} else
			{
				fast = Math.abs(GameActor.player.xSpeed) > 5824;
			}
	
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
	
				if (direction != 0)
				{
					actor.xSpeed = 512;
				} else
				{
					actor.xSpeed = -512;
				}
	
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
	
				final int i3 = x + actor.xSpeed;
				if (i3 > actor.params[5] && direction != 0 || i3 < actor.params[4] && direction == 0)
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

			actor.setAnimation(actor.params[11], 134);
			actor.state = 8;
			actor.params[6] = actor.posX;
			return;
	
		case 8:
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
	
				final int backDiff = x + actor.xSpeed;
				if (backDiff <= actor.params[2] && backDiff >= actor.params[0])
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
		if (actor.params[2] == 1)
		{
			actor.params[3] += GameState.frameDelta;
		}
	
		switch (actor.state)
		{
		case 1:
			actor.setAnimation(actor.params[0], 6);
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
				if (GameState.abs(GameActor.player.posX - actor.posX) < GameActor.player.params[21]
						&& GameState.abs(GameActor.player.posY - actor.posY) < GameActor.player.params[21])
				{
					actor.params[6] = 1;
				}
	
				if (actor.params[6] == 1)
				{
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
				if (actor.screenY - actor.ySpeed < 55)
				{
					final int k = actor.params[0];
					final int j = 3000;
					final int[][] a = new int[][]{{-1, 0}, {-1, 0}, {-1, 0}};
					int i2 = 0;
					for (int i3 = 0; i3 < GameState.pickupIcons.length; i3++)
					{
						if (GameState.pickupIcons[i3][0] != -1)
						{
							a[i2] = GameState.pickupIcons[i3];
							i2++;
						}
					}
	
					GameState.pickupIcons = a;
	
					if (i2 == GameState.pickupIcons.length)
					{
						// 已满时移除最早的一项
						int i5 = 0;
						for (int i6 = 1; i6 < GameState.pickupIcons.length; i6++)
						{
							a[i5] = GameState.pickupIcons[i6];
							i5++;
						}
	
						a[i5] = new int[]{k, j};
						GameState.pickupIcons = a;
					} else
					{
						GameState.pickupIcons[i2][0] = k;
						GameState.pickupIcons[i2][1] = j;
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
		final GameActor actor = spawnEntity(65543, 6, GameActor.player.posX >> 8, GameActor.player.posY >> 8, data);
		if (actor == null)
			return;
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
				actor.posY += actor.ySpeed;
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
	
				boolean hit = false;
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
	
	static void updateAreaTrigger(final GameActor spawner, final boolean bubbleSpawn)
	{
		final GameActor[] a1s = new GameActor[3];
		final GameActor[] a2s = new GameActor[3];
		for (int i = 0; i < 3; i++)
		{
			a1s[i] = ActionUtil.findActor(spawner.params[i + 3]);
		}
	
		for (int i = 0; i < 3; i++)
		{
			a2s[i] = ActionUtil.findActor(spawner.params[i + 6]);
		}
	
		boolean all = false;
		for (int i = 0; i < 3; i++)
		{
			if (a1s[i] != null)
			{
				all = inRangeBoth(a1s[i].posX, a1s[i].posY, spawner.bounds[0], spawner.bounds[1], spawner.bounds[2], spawner.bounds[3]);
	
				if (!all)
				{
					break;
				}
			}
		}
	
		if (all)
		{
			switch (spawner.params[2])
			{
			case 0:
			case 1:
				for (int i = 0; i < 3; i++)
				{
					if (bubbleSpawn)
					{
						if (spawner.params[i + 6] >= 0)
						{
							if (spawner.params[2] == 0)
							{
								MenuScreens.playSound(0, spawner.params[i + 6], false);
							} else if (spawner.params[2] == 1)
							{
								MenuScreens.stopSound(0);
							}
			
							break;
						}
					} else if (a2s[i] != null)
					{
						if (spawner.params[2] == 0)
						{
							a2s[i].setMoving();
						} else
						{
							a2s[i].stopMoving();
							if (GameState.currentLevel != 7)
							{
								ActionUtil.releaseActor(a2s[i]);
							}
						}
	
						if (GameState.currentLevel != 7) ActionUtil.releaseActor(spawner);
					}
				}
	
				break;
	
			case 2:
				ActionUtil.releaseActor(spawner);
				ActionUtil.spawnParticles(-1, -1);
				return;
	
			case 3:
				ActionUtil.stopShake();
				break;
	
			default: break;
			}
	
			if ((spawner.params[2] != 1 && spawner.params[2] != 0 || bubbleSpawn) && spawner.params[2] != 3)
			{
				ActionUtil.releaseActor(spawner);
			}
		}
	}
	
	static void updateWatcher(final GameActor barrel)
	{
		int i = 0;
	
		final GameActor[] a1s = new GameActor[3];
		final GameActor[] a2s = new GameActor[3];
		for (i = 0; i < 3; i++)
		{
			a1s[i] = ActionUtil.findActor(barrel.params[i + 1]);
		}
	
		boolean b = false;
		final boolean activate = barrel.params[0] < 10;
		final boolean actorMode = (barrel.params[0] % 10) <= 2;
	
		final int j = barrel.params[0] % 10;
		for (i = 0; i < 3; i++)
		{
			if (j == 0 || j == 3)
			{
				if (barrel.params[i + 1] >= 0)
				{
					if (a1s[i] != null)
					{
						b = a1s[i].health <= 0;
					} else
					{
						b = true;
					}
	
					if (!b)
					{
						break;
					}
				}
			} else if (j == 4 || j == 1)
			{
				if (barrel.params[i + 1] >= 0)
				{
					if (a1s[i] != null)
					{
						b = a1s[i].isMoving();
					} else
					{
						b = false;
					}
	
					if (!b)
					{
						break;
					}
				}
			} else if (j == 5 || j == 2)
			{
				if (barrel.params[i + 1] >= 0)
				{
					if (a1s[i] != null)
					{
						b = !a1s[i].isMoving();
					} else
					{
						b = false;
					}
	
					if (!b)
					{
						break;
					}
				}
			}
		}
	
		if (b)
		{
			if (actorMode)
			{
				for (i = 0; i < 3; i++)
				{
					a2s[i] = ActionUtil.findActor(barrel.params[i + 4]);
	
					if (a2s[i] != null)
					{
						if (activate)
						{
							a2s[i].setMoving();
						} else
						{
							a2s[i].stopMoving();
							if (GameState.currentLevel == 0x0007)
							{
								ActionUtil.releaseActor(a2s[i]);
							}
						}
					}
				}
			} else
			{
				for (i = 0; i < 3; i++)
				{
					if (barrel.params[i + 4] >= 0)
					{
						if (activate)
						{
							MenuScreens.playSound(0, barrel.params[i + 4], false);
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
		final int barrel = actor.params[2];
		if ((barrel & 1) != 0)
		{
			GameState.scrollMinX = 0;
		}
	
		if ((barrel & 4) != 0)
		{
			GameState.scrollMaxX = (GameState.mapTileW << 4) - GameState.viewWidth;
		}
	
		if ((barrel & 2) != 0)
		{
			GameState.scrollMinY = 0;
		}
	
		if ((barrel & 8) != 0)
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
	
	public static GameActor spawnEffect(final int property, final int imageID, final int animId, final int posY, final int posX, final int state, final int r)
	{
		final GameActor actor = spawnEntity(property, imageID, posY, posX, null);
		if (actor == null)
			return null;
		actor.drawOrder = (byte) state;
		actor.stateFlags |= (0xC0000000 | r);
		actor.setAnimation(animId, 0x80);
		return actor;
	}
}
