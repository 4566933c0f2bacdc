package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.bn;
import app.obrora.bo;
import java.util.Vector;

public final class World extends GLLib implements GameConfig
{
	static Actor activeHud;
	static boolean forceActorLoad;
	static int lineHeight;
	static int visibleCount;
	static Stream dataStream2;
	static int messageFontIndex;
	public static int loadPhase;
	public static int dialogId;
	public static String dialogText;
	public static int actionKind;
	public static boolean canResume;
	public static int dialogWidth;
	public static int lastSelectedIndex;
	public static short[] dialogLines;
	static int activeFontIndex;
	static int itemCount2;
	static int selectedIndex;
	static String hudLabelA;
	static String hudLabelB;
	static int savedPalette;
	static int pendingStateA;
	static int pendingStateB;
	static int stageIndex;
	static int delayTimer2;
	static String messageText;
	public static int cameraX;
	public static int cameraY;
	static byte[] fileBuffer;
	static boolean fireEnabled;
	static Entity[][] cinematicActors;
	static short[][][] cinematicKeyTimes;
	static int[][][][] cinematicKeyOffsets;
	static Stream animReader;
	static int[] motionDx;
	static int[] motionDy;
	static int fireLock;
	private static int focusId2;
	private static int screenArgB;
	static int stateTimer;
	static int selectedIndex2;
	static int gameMode;
	public static int cheatInvincible;
	public static int cheatUnlockWeapons;
	public static Action[][] SPTile;
	public static Entity[] allEntities;
	static int entityBase;
	public static int allEntityCount;
	public static Entity[] effectList;
	public static int effectCount;
	public static Unit[] bodies;
	public static int bodyCount;
	public static Actor[] hudElements;
	public static int hudCount;
	static GameScene engine;
	public static int mapWidth;
	public static int mapHeight;
	static int counterIndex = 0;
	public static Action[] fonts = new Action[2];
	static int[] tmpBox2 = new int[2];
	static int nextState;
	static int nextStateArg;
	static int targetId;
	static Vector entityListA;
	static Vector entityListB;
	static Vector enemyList;
	static Vector entityListD;
	static Vector bulletList;
	static Vector effectList2;
	static Vector crateList;
	static Vector bonusList;
	static Vector coinList;
	static Vector doorList;
	static Vector entityListK;
	static Vector entityListL;
	static Vector entityListM;
	static boolean endSequenceDone;
	static Route bonusSprite;
	static int currentMode;
	public static boolean dialogMode;
	static boolean bossFlag;
	private static char[] specialChars;
	static boolean exitFlag;
	static boolean gameOver;
	static int pendingScreen;
	static int pendingArg;
	static int currentScreen;
	static int lastMode;
	static short cursorIndex;
	static int[] messageTimers;
	static int cinematicCount;
	static boolean hasBonusFlag;
	static int menuRequest;
	static short[][][] levelDataA;
	static Action[] fontCache;
	static Route[] spriteObjects;
	private static int[][] weaponTable;
	static byte[] slotData;
	static int weaponIndex;
	private static int[][] bonusTable;

	// Computes the per-tick motion of a cinematic actor towards its next move key.
	private static void calcMotionStep(int actor, int mode, int key)
	{
		short[] keyTimes = cinematicKeyTimes[cinematicCount][actor];
		boolean found = false;
		for(int next = key + 1; !found && next < keyTimes.length; next++)
		{
			// key advances with next, so duration spans only the gap between the move key and the
			// key just before it, not the gap from the starting key.
			int duration = keyTimes[next] - keyTimes[key];
			int[] offsets = cinematicKeyOffsets[cinematicCount][actor][next];
			int n = 0;
			while(n < offsets.length)
			{
				animReader.cursor = offsets[n];
				boolean isMove;
				switch(animReader.read())
				{
				// Only these opcodes carry a target position, and the first one found in the key
				// ends the search. Other entries are skipped.
				case 11:
				case 12:
				case 21:
					isMove = true;
					break;

				default:
					isMove = false;
					break;
				}
				if(!isMove)
				{
					n++;
					continue;
				}
				int targetX = (short)animReader.readPacked(2);
				int targetY = (short)animReader.readPacked(2);
				int baseX;
				int baseY;
				switch(mode)
				{
				// Mode 1 steps relative to the camera and mode 2 relative to the actor's own
				// position. Both shift the target into the same 8-bit fixed point as the base. Any
				// other mode uses a zero base and an unshifted target.
				case 1:
					baseX = cameraX;
					baseY = cameraY;
					targetX <<= 8;
					targetY <<= 8;
					break;

				case 2:
					targetX <<= 8;
					targetY <<= 8;
					baseX = cinematicActors[cinematicCount][actor].posX;
					baseY = cinematicActors[cinematicCount][actor].posY;
					break;

				default:
					baseY = 0;
					baseX = 0;
					break;
				}
				motionDx[actor] = (targetX - baseX) / duration;
				motionDy[actor] = (targetY - baseY) / duration;
				found = true;
				break;
			}
			key = next;
		}

		// If no later key moves the actor, it stands still rather than keeping the previous step.
		if(!found)
		{
			motionDy[actor] = 0;
			motionDx[actor] = 0;
		}
	}

	public static Unit placeAt(int i, int j, int k)
	{
		Unit unit = getSpriteForState(i);
		if(unit != null)
			unit.setPosition(j, k);
		return unit;
	}

	private static int clampScaled(int i, int j, int k)
	{
		// i is divided by k before clamping, so k must not be zero.
		return clampToLimit(i / k, j);
	}

	public static void setGameState(int state, int argA, int argB)
	{
		fireLock = state;
		focusId2 = argA;
		screenArgB = argB;
		// The timer resets on every state change. Case 2 then overrides it to 120.
		stateTimer = 0;
		switch(fireLock)
		{
		case 0:
			GLLib.clearKeys();
			resetSession();
			nextState = 4;
			switch(counterIndex)
			{
			case 1:
				tickEffects(false);
				if(!hasLiveEntities())
					stopAll(allEntities, allEntityCount);
				return;

			case 2:
				beginTransition(4, -1);
				return;

			default:
				return;
			}

		case 1:
			endSequenceDone = false;
			engine.sendCommand(18);
			activeHud = null;
			if(isEngineActive())
				activeHud = engine;
			if(activeHud == null)
			{
				for(int i = 0; i < hudCount; i++)
				{
					if(hudElements[i] instanceof EnemyUnit)
					{
						EnemyUnit enemy = (EnemyUnit)hudElements[i];
						int attr;
						switch(enemy.kind)
						{
						case 3:
							attr = 11;
							break;

						case 9:
							attr = 18;
							break;

						case 34:
							attr = 10;
							break;

						default:
							attr = -1;
							break;
						}
						// Kinds without a mapped attribute compare as -1, so they match only when
						// targetId is -1. The outer loop stops at the first match.
						if((attr == -1 ? (short)-1 : enemy.attributes[attr]) == targetId)
							activeHud = enemy;
					}
					if(activeHud != null)
						break;
				}
				updateHudTarget();
			}
			loadText(0, focusId2, 190, 60, true);
			nextStateArg = isEngineActive() ? 15 : 14;
			break;

		case 2:
			stateTimer = 120;
			break;

		case 4:
		{
			Mission.checkTask(argA);
			focusId2 = 0;
		}

		// Case 4 has no break, so it also loads the screenArgB text after checking the task.
		case 5:
			loadText(0, screenArgB, 160, 160, true);
			break;

		case 7:
		{
			Unit unit = GameScene.currentScene;
			if(unit != null)
			{
				setTile(10, 4, 3, unit.occupant.getValue());
				unit.setActive(false);
			}
			break;
		}

		case 8:
		{
			int tileA = focusId2;
			int tileB = screenArgB;
			setImageMode(1, 1);
			hudLabelA = getString(tileA);
			hudLabelB = getString(tileB);
			selectedIndex = 0;
			break;
		}

		case 10:
			((EnemyUnit)getEntryByIndex(focusId2)).triggerEvent(screenArgB, 10);
			break;

		case 11:
			showInfo(screenArgB);
			if(argA == 1)
				exitFlag = true;
			break;

		case 12:
			showHelp(screenArgB);
			break;

		case 14:
			gameMode = focusId2;
			changeSceneState(0);
			break;

		case 16:
			if(menuRequest != 0)
			{
				nextState = 21;
				selectedIndex = 0;
				visibleCount = 2;
				itemCount2 = 2;
				activeFontIndex = 1;
				lineHeight = 10;
			}
			break;

		case 17:
			// Camera coordinates are kept in 8-bit fixed point.
			cameraX = argA << 8;
			cameraY = argB << 8;
			setPendingState(-1, 2);
			break;

		case 18:
			bonusSprite = null;

			bonusSprite = new Route(fontCache[5], 0, 0);
			bonusSprite.setFrame(0, -1);
			bonusSprite.setPosition(120, 160);

			selectedIndex2 = focusId2;
			loadText(0, selectedIndex2, 160, 160, false);
			break;

		case 19:
			bonusSprite = null;

			bonusSprite = new Route(SPTile[1][focusId2], 0, 0);
			bonusSprite.setFrame(screenArgB, -1);
			bonusSprite.setPosition(120, 160);
			break;

		case 21:
			pendingArg = -1;
			stateTimer = 0;
			setCurrentTitle("/14");
			forceActorLoad = true;
			focusId2 = 36;
			gameOver = false;
			setPendingState(-1, -1);
			break;

		default:
			break;
		}
	}

	private static bo createFilledImage(int width, int height, int color)
	{
		bo image = bo.fP(width, height);
		bn painter = image.Dp();
		painter.setColor(color);
		painter.aE(0, 0, width, height);
		painter.setColor(0);
		return image;
	}

	private static int readRecord(byte data[], int i, short record[])
	{
		// A record is 8 bytes: one unsigned byte, three 2-byte values from readShortLE, and one
		// unsigned byte. The return value is the index just past the record, and record needs at
		// least 5 slots.
		record[0] = (short)(data[i] & 0xff);
		i++;
		record[1] = readShortLE(data, i);
		i += 2;
		record[2] = readShortLE(data, i);
		i += 2;
		record[3] = readShortLE(data, i);
		i += 2;
		record[4] = (short)(data[i] & 0xff);
		return i + 1;
	}

	static int addUnique(Entity[] list, int count, Entity entity)
	{
		// Nothing checks capacity, so list must have room for one more entry. A duplicate leaves
		// count unchanged.
		if(indexOfEntity(list, count, entity) == -1)
		{
			list[count] = entity;
			count++;
		}
		return count;
	}

	private static void writeRecord(int i, Object obj)
	{
		// Writing starts at cursor i. Shorts take 2 bytes and ints 4, 2D arrays go row by row, and
		// null or any other type writes nothing.
		if(obj == null)
			return;
		dataStream2.cursor = i;
		int j;
		if(obj instanceof byte[])
		{
			byte bytes[] = (byte[])obj;
			for(j = 0; j < bytes.length; j++)
				dataStream2.writeByte(bytes[j]);

		} else
		if(obj instanceof short[])
		{
			short shorts[] = (short[])obj;
			for(j = 0; j < shorts.length; j++)
				dataStream2.writePacked(shorts[j], 2);

		} else
		if(obj instanceof int[])
		{
			int ints[] = (int[])obj;
			for(j = 0; j < ints.length; j++)
				dataStream2.writePacked(ints[j], 4);

		} else
		if(obj instanceof byte[][])
		{
			byte bytes2[][] = (byte[][])obj;
			for(j = 0; j < bytes2.length; j++)
			{
				for(int k = 0; k < bytes2[j].length; k++)
					dataStream2.writeByte(bytes2[j][k]);

			}

		} else
		if(obj instanceof short[][])
		{
			short shorts2[][] = (short[][])obj;
			for(j = 0; j < shorts2.length; j++)
			{
				for(int l = 0; l < shorts2[j].length; l++)
					dataStream2.writePacked(shorts2[j][l], 2);

			}

		} else
		if(obj instanceof int[][])
		{
			int ints2[][] = (int[][])obj;
			for(j = 0; j < ints2.length; j++)
			{
				for(int m = 0; m < ints2[j].length; m++)
					dataStream2.writePacked(ints2[j][m], 4);

			}

		}
	}

	static void addEffect(Entity entity)
	{
		effectCount = addUnique(effectList, effectCount, entity);
	}

	private static void cacheImages(Action sprite, int palette)
	{
		if(palette >= 0)
		{
			sprite.buildCache(palette, 0, -1, -1);
		} else
		{
			for(int p = 0; p < sprite.paletteCount; p++)
				sprite.buildCache(p, 0, -1, -1);
		}
		if((sprite.flags & 0x20000000) != 0)
			sprite.imageData = null;
		sprite.imageData = null;
		sprite.moduleData = null;
		sprite.frameData = null;
		sprite.animData = null;
		sprite.paletteData = null;
	}

	public static void copyMatchingStats(Unit unit)
	{
		Unit unit1 = null;
		for(int i = 0; i < enemyList.size(); i++)
		{
			Unit unit2 = (Unit)enemyList.elementAt(i);
			// When several entries match, the last one wins.
			if(unit2.getSubtype() == unit.getSubtype() && unit2.attributes[3] == unit.attributes[3])
				unit1 = unit2;
		}

		if(unit1 != null)
		{
			// The whole attribute array is copied, so unit's array must be at least as long.
			// Health and max health then restart from attribute 5.
			System.arraycopy(unit1.attributes, 0, unit.attributes, 0, unit1.attributes.length);
			unit.health = unit.maxHealth = unit.attributes[5];
		}
	}

	private static void openDialog(String text, int kind, boolean resumable)
	{
		// Screen 20 uses font 0 and every other screen uses font 1. Text wraps at a width of 180.
		if(currentScreen != 20)
			activeFontIndex = 1;
		else
			activeFontIndex = 0;
		loadPhase = 1;
		canResume = resumable;
		dialogId = -1;
		dialogText = text;
		actionKind = kind;
		lastSelectedIndex = kind;
		dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
		fonts[activeFontIndex].measureString(dialogText, null);
		dialogWidth = Action.getLineSpacing() * dialogLines[0];
		dialogMode = true;
	}

	private static void sortByDepth(Entity list[], int i, int j)
	{
		// Sorts the range [i, j) by ascending group, in place.
		for(int k = i; k < j - 1; k++)
		{
			for(int m = k; m < j; m++)
				if(list[k].group > list[m].group)
				{
					Entity entity = list[k];
					list[k] = list[m];
					list[m] = entity;
				}

		}

	}

	private static boolean isSpecialChar(char c)
	{
		boolean flag = false;
		for(int i = 0; i < 5; i++)
		{
			if(c != specialChars[i])
				continue;
			flag = true;
			break;
		}

		return flag;
	}

	// Picks a frame of the animation at random, weighted by each frame's duration.
	private static int pickWeightedFrame(Action pAction, int i)
	{
		int result = 0;
		if(pAction != null)
		{
			int totalWeight = sumFrameWeights(pAction, i);
			// The choice follows tickCount, so the same tick always gives the same frame. With
			// frame times 2, 3 and 5, tick 13 gives target 3 and returns frame 1.
			int targetWeight = tickCount % totalWeight;
			int frameCount = pAction.getAnimFrameCount(i);
			int cumulativeWeight = 0;
			while(result < frameCount) 
			{
				cumulativeWeight += pAction.getFrameTime(i, result);
				if(cumulativeWeight >= targetWeight)
					return result;
				result++;
			}
		}
		return result;
	}

	static int removeAt(Entity[] list, int count, int index)
	{
		if(count > 0 && index < count)
		{
			// The last entry moves into the freed slot, so order is not kept. An index at or past
			// count changes nothing.
			count--;
			list[index] = list[count];
		}
		return count;
	}

	private static Entity spawnEntity(int type, int x, int y, short[] params)
	{
		Entity entity = createEntity(type, 0, x, y, params, true);
		// group follows spawn order, so sorting by group keeps entities in the order they were
		// added.
		entity.group = entityBase + allEntityCount;
		allEntities[allEntityCount++] = entity;
		entity.flags |= 0x104000;
		if(entity instanceof Unit)
		{
			Unit unit = (Unit)entity;
			unit.resetMotion();
			unit.resetAnimation();
			unit.resetCollision();
			unit.setAnimState(0);
		}
		return entity;
	}

	private static void writeByteRecord(int i, byte value)
	{
		dataStream2.cursor = i;
		dataStream2.writeByte(value);
	}

	private static void createSpriteObject(int i, short data[])
	{
		spriteObjects[i] = new Route(fontCache[data[5]], 0, 0);
		if(data[7] >= 0)
			spriteObjects[i].setFrame(data[7], -1);
	}

	private static void drawTextAt(String s, int i, int j, int k, int l)
	{
		drawInfoBox(s, levelDataA[i][j], 0, l, -1);
	}

	static boolean hasEffect(Entity entity)
	{
		return indexOfEntity(effectList, effectCount, entity) != -1;
	}

	public static int[] findFreeSpot(Unit unit)
	{
		int offsets[][] = EnemyUnit.searchOffsets;
		calcOffsets(offsets);
		for(int k = 0; k < offsets.length; k++)
		{
			// Each search offset is scaled by 280 and then shifted into 8-bit fixed point before
			// the placement is tried.
			if(unit.tryPlace(unit.posX + (offsets[k][0] * 280 << 8), unit.posY + (offsets[k][1] * 280 << 8), 0, tmpBox2))
				return tmpBox2;
		}

		// The array returned on success is the shared tmpBox2, which the next call overwrites.
		return null;
	}

	static int sumFrameWeights(Action pAction, int i)
	{
		int result = 0;
		if(pAction != null)
		{
			int frameCount = pAction.getAnimFrameCount(i);
			for(int j = 0; j < frameCount; j++)
				result += pAction.getFrameTime(i, j);

		}
		return result;
	}

	static void addBody(Entity entity)
	{
		bodyCount = addUnique(bodies, bodyCount, entity);
	}

	private static void drawPrimitiveCommand(int i, int j)
	{
		if(levelDataA[i][j] == null)
			return;
		short command[] = levelDataA[i][j];
		switch(command[0])
		{
		case 201:
		{
			short x = command[2];
			short y = command[3];
			short w = command[5];
			short h = command[6];
			int red = command[7] & 0xff;
			int green = command[8] & 0xff;
			// Command 201 stores red, green and blue in entries 7 to 9. Command 202 puts alpha
			// first, at entry 7.
			int color = command[9] & 0xff | (red << 16 | green << 8);
			GLLib.graphics.setColor(color);
			GLLib.fillRectCurrent(x, y, w, h);
			break;
		}
		case 202:
		{
			short x = command[2];
			short y = command[3];
			short w = command[5];
			short h = command[6];
			int red = command[8] & 0xff;
			int green = command[9] & 0xff;
			int blue = command[10] & 0xff;
			int alpha = command[7] & 0xff;
			int color = red << 16 | alpha << 24 | green << 8 | blue;
			// Alpha 0 draws nothing. Alpha 255 draws an opaque rectangle, and any other alpha
			// tiles a blended fill.
			if(alpha == 0)
				break;
			if(alpha != 255)
			{
				GLLib.setFillColor(color);
				GLLib.tileRegion(GLLib.graphics, x, y, w, h);
			} else
			{
				GLLib.graphics.setColor(color);
				GLLib.drawRectCurrent(x, y, w, h);
			}
			break;
		}
		case 205:
			drawSpriteFrame(command, 0, 0);
			break;

		case 206:
			drawTrack();
			break;

		case 208:
			drawTrack();
			break;

		default:
			break;
		}
	}

	private static boolean isFlagSet(int i, int j)
	{
		switch(i)
		{
		case 0:
			return Entity.isBitSet(cheatInvincible, 1 << j);

		case 1:
			return Entity.isBitSet(cheatUnlockWeapons, 1 << j);
		}
		return false;
	}

	public static void setFlag(int i, int j)
	{
		cheatInvincible |= 1 << j;
	}

	private static boolean isUnlockAvailable(int i, int j)
	{
		if(i == 1)
			return true;
		if(i != 0)
			return false;
		switch(j)
		{
		case 2:
		case 3:
		case 4:
		case 5:
			// slotData holds 4 bytes per slot, so items 2 to 5 read offsets 0, 4, 8 and 12. An
			// item can be upgraded while its level is below 3.
			return slotData[(j - 2) * 4] < 3;

		case 6:
			return !engine.hasItem(j);

		case 7:
		case 8:
			// Ammo-type items stay available until their amount reaches 200. An item without an
			// amount record counts as available.
			return engine.itemAmounts[j] == null || engine.getItemAmount(j) < 200;

		case 9:
		case 10:
		case 11:
			// Entries 9 to 11 refer to items 2 to 4.
			if(engine.hasItem(j - 7))
			{
				if(engine.itemAmounts[j - 7] == null)
					return true;
				int k = engine.getItemAmount(j - 7);
				if(engine.currentLevel == 5 && j - 7 == 2)
					k = engine.itemAmounts[2][0] + engine.itemAmounts[5][1];
				if(k < 200)
					return true;
			}
			return false;

		default:
			return false;
		}
	}

	private static int lookupTableValue(int i, int j)
	{
		int value = 0;
		switch(i)
		{
		case 0:
			for(int row = 0; row < 12; row++)
			{
				if(weaponTable[row][0] == j)
				{
					// The first 6 rows are priced by the slot's current level, and later rows use
					// column 1. An id with no matching row gives 0.
					value = row < 6 ? weaponTable[row][slotData[(j - 2) * 4] + 1] : weaponTable[row][1];
					break;
				}
			}
			break;

		case 1:
			for(int row = 0; row < 3; row++)
			{
				if(bonusTable[row][0] == j)
				{
					value = bonusTable[row][weaponIndex];
					break;
				}
			}
			break;

		default:
			break;
		}
		return value;
	}

	private static void clearTile(int i, int j)
	{
		SPTile[i][j] = null;
	}

	static boolean isKeyHeldFor(int key, int millis)
	{
		// True only if the key has been down for at least millis since lastKeyTime and the game
		// isn't paused. Key -1 means no key.
		return !GameScene.isPaused() && key != -1 && GLLib.isKeyPressed(key) && System.currentTimeMillis() - GLLib.lastKeyTime >= millis;
	}

	private static int scaleValue(int i, int j)
	{
		// result = i * sinFixed(j) / 256; a sinFixed value of 128 halves i.
		return (i * sinFixed(j)) / 256;
	}

	// Approximates sqrt(i * i + j * j) with shifts and adds.
	public static int approxDistance(int i, int j)
	{
		if(i < 0)
			i = -i;
		if(j < 0)
			j = -j;
		if(i >= j)
		{
			int tmp = j;
			j = i;
			i = tmp;
		}
		// The shift applies to the whole sum, so this returns (102 * min + 246 * max) >> 8 once
		// the smaller value is in i. For example, 3 and 4 give (306 + 984) >> 8 = 5.
		return (i << 1) + ((j << 8) - (j << 3) - (j << 1) + (i << 6) + (i << 5) + (i << 2)) >> 8;
	}

	/**
	 * Clamps i into [-j, j], which assumes j is not negative.
	 */
	private static int clampToLimit(int i, int j)
	{
		if(i > j)
			return j;
		if(i < -j)
			return -j;
		else
			return i;
	}

	private static void writeIntRecord(int i, int j)
	{
		dataStream2.cursor = i;
		dataStream2.writePacked(j, 4);
	}

	static void setImageMode(int i, int j)
	{
		fonts[i].setPalette(j);
	}

	private static void setPendingState(int screen, int arg)
	{
		pendingScreen = screen;
		pendingArg = arg;
	}

	private static void drawHudIcons(int i, int j)
	{
		if(i != -1)
		{
			if(i == -2)
				fontCache[1].paintFrame(GLLib.graphics, 29, 1, 320, 0);
			else
			if(i == 0)
				fontCache[1].paintFrame(GLLib.graphics, 6, 1, 320, 0);
			else
			{
				setImageMode(1, 1);
				drawText(1, i, 3, 300, 20);
			}
		}
		if(j != -1)
			if(j == 2)
			{
				if(!bossFlag || lastMode == 7)
					fontCache[1].paintFrame(GLLib.graphics, 7, 239, 320, 0);
			} else
			if(hasBonusFlag || j != 5 || 14 != fireLock && fireEnabled)
			{
				setImageMode(1, 1);
				drawText(1, j, 237, 300, 24);
			}
	}

	private static void beginTransition(int i, int j)
	{
		pendingStateA = currentScreen;
		pendingStateB = i;
		savedPalette = j;
		// The default delay is 20, while targets 2 and 19 wait 125 and 53. The current screen is
		// saved so the transition can return to it.
		delayTimer2 = 20;
		currentMode = readByteAt(13);
		switch(pendingStateB)
		{
		case 2:
			delayTimer2 = 125;
			break;

		case 19:
			delayTimer2 = 53;
			break;
		}
		stageIndex = 0;
		setState(18);
	}

	private static void setMessageText(int i, int j)
	{
		messageFontIndex = 0;
		messageText = getString(j);
		fonts[messageFontIndex].setPalette(0);
		fonts[messageFontIndex].measureString(messageText, null);
		messageTimers[cursorIndex] = 0;
	}

	static int getTileRaw(int x, int y)
	{
		// The map is stored row by row, mapWidth bytes per row. Any coordinate outside it reads as
		// 254.
		return x >= 0 && x < mapWidth && y >= 0 && y < mapHeight ? (int)fileBuffer[mapWidth * y + x] : 254;
	}

	static int getTileType(int x, int y)
	{
		// Only the low 6 bits are kept, so an off-map 254 becomes 62.
		return (byte)(getTileRaw(x, y) == 255 ? getTileRaw(x, y) : getTileRaw(x, y) & 0x3f);
	}

	public static Unit findEntityByType(int i, int j)
	{
		Vector vector = null;
		int k = 5;
		switch(i)
		{
		case 13:
			vector = enemyList;
			k = 3;
			break;

		case 5:
			vector = entityListA;
			k = 4;
			break;

		case 33:
			vector = entityListK;
			k = 4;
			break;

		case 104:
			vector = entityListL;
			k = 1;
			break;

		case 100:
			vector = entityListB;
			k = 1;
			break;

		case 28:
			vector = doorList;
			k = 6;
			break;

		case 20:
			vector = crateList;
			k = 15;
			break;

		case 26:
			vector = entityListM;
			k = 6;
			break;

		case 12:
			vector = bonusList;
			k = 11;
			break;

		case 9:
			vector = coinList;
			k = 11;
			break;

		case 18:
			vector = entityListD;
			break;

		case 21:
			vector = bulletList;
			k = -1;
			break;

		case 23:
			vector = effectList2;
			break;
		default:
			k = -1;
			break;
		}
		if(vector != null)
		{
			for(int l = 0; l < vector.size(); l++)
			{
				Unit unit = (Unit)vector.elementAt(l);
				// k is the attribute index compared against j. When k is -1, the first element of
				// the list is returned. Types not listed return null.
				if(k == -1 || unit.attributes[k] == j)
					return unit;
			}

			return null;
		} else
		{
			return null;
		}
	}
}
