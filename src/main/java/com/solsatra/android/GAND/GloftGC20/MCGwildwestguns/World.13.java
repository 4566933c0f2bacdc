package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import java.lang.reflect.Array;
import java.util.Vector;

public final class World extends GLLib implements GameConfig
{
	static int currentLevelIndex;
	static Entity targetEntity;
	static Actor activeActor;
	static Route levelTextRoute;
	static Unit unitType19;
	static Actor actorType8;
	static Unit unitType37;
	static Unit pendingActor;
	static Unit elements;
	static int waypointsCnt;
	static int waypointEntitiesCnt;
	public static Entity currentCinematic;
	static Zone[] loadedSprites;
	static byte[] levelPackData;
	static boolean fireEnabled;
	static short[] cinemticSpecialKeys;
	static short[] cinemticTotalKeyFrames;
	static short[][][] trackDataArr;
	static Entity[][] trackRefArr;
	static short[][][] trackTimeArr;
	static int[][][][] trackCmdPosArr;
	static Stream cinemticPack;
	static Route levelTitle;
	static Route missionText;
	static int fireLock;
	static int introTextId;
	static int bannerTextId;
	public static Unit trackedUnit;
	private static Unit attackTarger;
	static Layer layers;
	static Entity entityType106;
	static Entity[] entitiesType107;
	static int entitiesType107Cnt;
	static Zone background;
	public static Zone[][] poolGroup;
	public static boolean[][] activeFlags;
	public static Entity[] entities;
	public static int entityCnt;
	public static Actor[] dynamicEntities;
	public static int dynamicEntityCount;
	public static Entity[] entryEntities;
	public static int entryEntityCnt;
	public static Entity[] altEntryTable;
	public static int altEntryTableCnt;
	public static Mission[] missions;
	public static int missionCnt;
	public static Entity[] triggers;
	public static int triggerCnt;
	public static Entity[] entityPool;
	public static int entityPoolCnt;
	public static Unit[] unitPool;
	public static int unitPoolCnt;
	public static Unit[] unitBuffer;
	public static SpawnManager[] spawnManagers;
	static int gameTick;
	static Route levelNameTitle;
	static Route menuPanel;
	static Route messageCursor;
	private static Unit unitType11;
	private static Unit unitType24;
	static Unit unitType102;
	private static Unit unitType27;
	private static Unit unitType32;
	public static int spawnManagerCnt;
	public static Entity[] switches;
	public static int switchCnt;
	public static Entity[] switchLayers;
	public static int switchLayerCount;
	public static Entity[] activeSwitches;
	public static int activeSwitchCnt;
	public static Actor[] actorPool;
	public static int actorPoolCnt;
	static GameScene engine; // game engine
	static int[] counters = new int[4];
	static int counterIndex = 0;
	public static Zone[] poolFonts = new Zone[2]; // image array for font
	public static Vector bombList;
	public static Vector pendingEntities;
	public static Vector effectList;
	public static Vector pickupList;
	public static Vector dropList;
	static int bannerTimer;
	static int hudTimer;
	static int levelTimer;
	static int messageTimer;
	static int pendingY;
	static Vector entitiesType5;
	static Vector entitiesType100;
	static Vector entitiesType13;
	static Vector entitiesType18;
	static Vector entitiesType21;
	static Vector entitiesType23;
	static Vector entitiesType20;
	static Vector entitiesType12;
	static Vector entitiesType9;
	static Vector entitiesType28;
	static Vector entitiesType33;
	static Vector entitiesType104;
	static Vector entitiesType26;
	static Mission[] hintMissions;
	static Vector itemListdata;
	static int bannerDelay;
	static int pendingTaskId;
	static int pendingTaskTick;
	static int lastFocusId;
	static int inputState;
	static Route menuIcon;
	static Unit hudUnit;
	static Route menuFrame;
	static boolean levelLoaded;
	public static String currentLevelName;
	static int scoreValue;
	static boolean gameOver;
	static int trackProcessTime;
	public static Unit targetUnit;
	static int lastEventId;
	static String bannerText;
	static int waterLevel;
	static int blinkCounter;
	static Unit checkPoints;
	static Unit goodGuys;
	static Unit raportFlag;
	static Unit activeEntity;
	static Entity cinematicTrigger;
	static Route subtitlePanel;
	static Route subtitleCursor;
	static int bannerState;
	static int comboLevel;

	/**
	 * Files chunk 0 entities into per-type lists. For the single-slot types, the last entity of
	 * that type read wins.
	 */
	private static void loadLevelEntities()
	{
		setCurrentTitle("/19");
		// Clearing first stops entries from a previous level staying in the lists.
		clearEntityLists();
		// This is reallocated here rather than cleared in clearEntityLists. More than 20 type 107
		// entities overflow it.
		entitiesType107 = new Entity[20];
		entitiesType107Cnt = 0;

		byte[] buf = GLLib.readChunk(0);
		currentLevelName = null;
		GLLib.closeChunk();

		Stream bufferReader = new Stream(buf, false);
		while (!bufferReader.finished())
		{
			Entity entity = loadEntity(bufferReader);
			switch (entity.type)
			{
				case 5:
					entitiesType5.addElement(entity);
					continue;
				case 8:
					actorType8 = (Actor) entity;
					continue;
				case 9:
					entitiesType9.addElement(entity);
					continue;
				case 11:
					unitType11 = (Unit) entity;
					continue;
				case 12:
					entitiesType12.addElement(entity);
					continue;
				case 13:
					entitiesType13.addElement(entity);
					continue;
				case 18:
					entitiesType18.addElement(entity);
					continue;
				case 19:
					unitType19 = (Unit) entity;
					continue;
				case 20:
					entitiesType20.addElement(entity);
					continue;
				case 21:
					entitiesType21.addElement(entity);
					continue;
				case 23:
					entitiesType23.addElement(entity);
					continue;
				case 24:
					unitType24 = (Unit) entity;
					continue;
				case 26:
					entitiesType26.addElement(entity);
					continue;
				case 27:
					unitType27 = (Unit) entity;
					continue;
				case 28:
					entitiesType28.addElement(entity);
					continue;
				case 32:
					unitType32 = (Unit) entity;
					continue;
				case 33:
					entitiesType33.addElement(entity);
					continue;
				case 37:
					unitType37 = (Unit) entity;
					continue;
				case 100:
					entitiesType100.addElement(entity);
					continue;
				case 102:
					unitType102 = (Unit) entity;
					continue;
				case 104:
					entitiesType104.addElement(entity);
					continue;
				case 106:
					entityType106 = entity;
					continue;
				case 107:
					entitiesType107[entitiesType107Cnt++] = entity;
					continue;
				default:
					continue;
			}
		}
	}

	private static void indexLevelEntities()
	{
		// These capacities are fixed. A level with more entries of one kind than its array holds
		// throws ArrayIndexOutOfBoundsException.
		spawnManagers = new SpawnManager[100];
		spawnManagerCnt = 0;
		actorPool = new Actor[100];
		actorPoolCnt = 0;
		entityPool = new Entity[400];
		entityPoolCnt = 0;
		unitPool = new Unit[250];
		unitPoolCnt = 0;
		unitBuffer = new Unit[250];
		entryEntities = new Entity[50];
		entryEntityCnt = 0;
		entities = new Entity[2000];
		entityCnt = 0;
		dynamicEntities = new Actor[3200];
		dynamicEntityCount = 0;
		missions = new Mission[200];
		missionCnt = 0;
		triggers = new Entity[20];
		triggerCnt = 0;
		altEntryTable = new Entity[500];
		altEntryTableCnt = 0;
		switches = new Entity[50];
		switchCnt = 0;
		switchLayers = new Entity[10];
		switchLayerCount = 0;
		activeSwitches = new Entity[50];
		activeSwitchCnt = 0;

		// Subtype flags from the previous level are cleared before the new level marks its own.
		boolean[] flags = activeFlags[0];
		for (int i = 0; i < flags.length; i++)
		{
			flags[i] = false;
		}

		byte[] buf = GLLib.readChunk(0);
		currentLevelName = null;
		GLLib.closeChunk();

		Stream bufferReader = new Stream(buf, false);
		while (!bufferReader.finished())
		{
			Entity entity = loadEntity(bufferReader);
			switch (entity.type)
			{
				case 4:
					entryEntities[entryEntityCnt++] = entity;
					break;
				case 14:
					// Spawn managers fall through, so they are also filed as entities or dynamic
					// entities.
					spawnManagers[spawnManagerCnt++] = (SpawnManager) entity;
					// falls through
				default:
					if (entity instanceof Actor)
					{
						Actor unit = (Actor) entity;
						// The subtype indexes activeFlags[0], so it must be below that array's
						// length. Category 2 actors never set a flag.
						if (unit.getCategory() != 2 && unit.getSubtype() >= 0)
						{
							flags[unit.getSubtype()] = true;
						}
						// Free actors go only to dynamicEntities. The continue also skips the type
						// 19 and type 6 checks below.
						if (unit.isFree())
						{
							dynamicEntities[dynamicEntityCount++] = unit;
							continue;
						}
					}
					entities[entityCnt++] = entity;
					break;
				case 15:
					altEntryTable[altEntryTableCnt++] = entity;
					break;
				case 50:
					entity.init();
					missions[missionCnt++] = (Mission) entity;
					break;
				case 103:
					triggers[triggerCnt++] = entity;
					if (entity.attributes[1] == 1) {}
					break;
				case 108:
					switches[switchCnt++] = entity;
					if (entity.attributes[0] == 4)
					{
						activeSwitches[activeSwitchCnt++] = entity;
					}
					break;
				case 109:
					switchLayers[switchLayerCount++] = entity;
					break;
			}

			// Type 19 entities also pass through default above, so they are indexed as well as
			// kept under their role.
			if (entity.type == 19)
			{
				switch (entity.attributes[5])
				{
					case 1:
						checkPoints = (Unit) entity;
						continue;
					case 2:
						goodGuys = (Unit) entity;
						continue;
					case 3:
						raportFlag = (Unit) entity;
						continue;
					case 4:
						activeEntity = (Unit) entity;
						activeEntity.setFlags(268435456);
						continue;
					default:
						continue;
				}
			}
			if (entity.type == 6)
			{
				switch (entity.attributes[7])
				{
					case 7:
						cinematicTrigger = entity;
						continue;
					default:
						continue;
				}
			}
		}
		// Sorting is skipped for empty tables.
		if (missionCnt > 0)
		{
			sortByDepth(missions, 0, missionCnt);
		}
		if (altEntryTableCnt > 0)
		{
			sortByDepth(altEntryTable, 0, altEntryTableCnt);
		}
		if (switchCnt > 0)
		{
			sortByDepth(switches, 0, switchCnt);
		}
		if (switchLayerCount > 0)
		{
			sortByDepth(switchLayers, 0, switchLayerCount);
		}
		restoreCashedLevels(0);
	}

	/**
	 * Parses chunk 1 into per-cinematic, per-track and per-key-frame tables. The stream is read
	 * strictly in order, so every count read here sizes the loop that follows it.
	 */
	private static void loadCinematics()
	{
		byte[] cinemaInfo = GLLib.readChunk(1);
		trackProcessTime = -1;
		cinemticPack = new Stream(cinemaInfo, false);
		int cinemaCount = cinemticPack.read();

		cinemticSpecialKeys = new short[cinemaCount];
		cinemticTotalKeyFrames = new short[cinemaCount];
		trackDataArr = new short[cinemaCount][][];
		trackTimeArr = new short[cinemaCount][][];
		trackCmdPosArr = new int[cinemaCount][][][];
		trackRefArr = new Entity[cinemaCount][];
		new StringBuffer("nCinematics = ").append(cinemaCount);

		for (int i = 0; i < cinemaCount; i++)
		{
			cinemticSpecialKeys[i] = cinemticPack.readShort();
			int[] dimensions = new int[2];
			int trackCount = cinemticPack.read();
			dimensions[0] = trackCount;
			dimensions[1] = 5;
			short totalKeyFrames = cinemticPack.readShort();
			// Each track gets five shorts: 0 is the track type, 1 the next byte, 2 an entry index
			// (type 2 only), 3 a short value (type 3 only) and 4 the latest key frame time.
			trackDataArr[i] = (short[][]) Array.newInstance(short.class, dimensions);
			trackTimeArr[i] = new short[trackCount][];
			trackCmdPosArr[i] = new int[trackCount][][];
			trackRefArr[i] = new Entity[trackCount];
			new StringBuffer("cinematic: ").append(cinemticSpecialKeys[i]).append(", nTracks = ").append(trackCount)
					.append(", nTotalKeyFrames = ").append(totalKeyFrames);

			for (int ii = 0; ii < trackCount; ii++)
			{
				trackDataArr[i][ii][0] = (short) cinemticPack.read();
				trackDataArr[i][ii][1] = (short) cinemticPack.read();
				switch (trackDataArr[i][ii][0])
				{
					case 2:
						trackDataArr[i][ii][2] = cinemticPack.readShort();
						// The entity reference for type 2 tracks is resolved once here and kept in
						// trackRefArr.
						trackRefArr[i][ii] = getEntryByIndex(trackDataArr[i][ii][2]);
						break;
					case 3:
						trackDataArr[i][ii][3] = cinemticPack.readShort();
						break;
					default:
						break;
				}
				short keyFrameCount = cinemticPack.readShort();
				trackTimeArr[i][ii] = new short[keyFrameCount];
				trackCmdPosArr[i][ii] = new int[keyFrameCount][];
				new StringBuffer("track: ").append(ii).append(", type = ").append(trackDataArr[i][ii][0])
						.append(", nKeyFrames = ").append(keyFrameCount);

				for (int iii = 0; iii < keyFrameCount; iii++)
				{
					short keyFrameTime = cinemticPack.readShort();
					trackTimeArr[i][ii][iii] = keyFrameTime;
					// slot 4 keeps the track's last key frame time
					if (keyFrameTime > trackDataArr[i][ii][4])
					{
						trackDataArr[i][ii][4] = keyFrameTime;
					}
					int cmdCount = cinemticPack.read();
					trackCmdPosArr[i][ii][iii] = new int[cmdCount];
					new StringBuffer("keyFrame: ").append(iii).append(", keyFrameTime = ").append(keyFrameTime)
							.append(", nCmds = ").append(cmdCount);

					for (int e = 0; e < cmdCount; e++)
					{
						// Stores where each command starts so it can be re-read from the stream
						// later. Only the opcode is read here; its parameters are skipped.
						trackCmdPosArr[i][ii][iii][e] = cinemticPack.cursor;
						int command = cinemticPack.read();
						// size in bytes of the parameters that follow the command
						int paramSize;
						// Each size must match the bytes the command really has in the pack. A
						// wrong size desyncs every read after it, and commands not listed are
						// taken to have no parameters.
						switch (command)
						{
							case 11:
							case 12:
							case 21:
							case 23:
							case 24:
							case 31:
							case 34:
							case 38:
							case 41:
							case 43:
							case 44:
							case 212:
								paramSize = 4;
								break;
							case 13:
							case 101:
							case 120:
								paramSize = 5;
								break;
							case 22:
							case 32:
							case 37:
							case 42:
								paramSize = 2;
								break;
							case 35:
							case 39:
								paramSize = 6;
								break;
							case 36:
								paramSize = 8;
								break;
							case 102:
							case 112:
							case 134:
							case 135:
							case 201:
								paramSize = 5;
								break;
							case 103:
							case 104:
							case 105:
							case 106:
							case 107:
							case 111:
							case 121:
							case 128:
							case 139:
							case 210:
							case 214:
								paramSize = 3;
								break;
							case 108:
								paramSize = 8;
								break;
							case 109:
							case 110:
							case 124:
							case 125:
							case 129:
							case 133:
							case 137:
							case 143:
							case 202:
							case 204:
							case 205:
							case 207:
							case 209:
							case 211:
								paramSize = 2;
								break;
							case 122:
							case 132:
							case 141:
							case 142:
							case 144:
							case 146:
							case 148:
							case 149:
							case 150:
							case 152:
							case 153:
							case 154:
							case 200:
							case 203:
							case 206:
							case 208:
							case 213:
							case 216:
							case 217:
								paramSize = 1;
								break;
							case 123:
							case 130:
							case 136:
							case 140:
							case 147:
								paramSize = 4;
								break;
							default:
								paramSize = 0;
								break;
						}
						cinemticPack.skip(paramSize);
						new StringBuffer().append(e).append(": command = ").append(command).append(", cmdParamSize = ")
								.append(paramSize);
					}
				}
				// A cinematic's length is its longest track. Tracks ending at 40, 120 and 75 give
				// 120.
				if (trackDataArr[i][ii][4] > cinemticTotalKeyFrames[i])
				{
					cinemticTotalKeyFrames[i] = trackDataArr[i][ii][4];
				}
			}
		}
	}

	static void placeMenuCursor(int posX, int posY, boolean type)
	{
		// true selects subtitlePanel, false selects subtitleCursor. A missing route is ignored.
		if (type)
		{
			if (subtitlePanel != null)
			{
				subtitlePanel.setPosition(posX, posY);
				subtitlePanel.update();
				subtitlePanel.setState(1);
			}
		} else if (subtitleCursor != null)
		{
			subtitleCursor.setPosition(posX, posY);
			subtitleCursor.update();
			subtitleCursor.setState(1);
		}
	}

	private static void drawMissionBanner()
	{
		// The banner is drawn only when fireLock is not 8, a sequence exists, and sequenceIndex is
		// neither 0 nor 1.
		if (8 != fireLock && engine.sequence != null
				&& (engine.sequence == null || engine.sequenceIndex != 0 && 1 != engine.sequenceIndex))
		{
			// Sequence steps 7 and 8 show the value against 200 instead of the mission banner.
			if (8 != engine.sequenceIndex && 7 != engine.sequenceIndex)
			{
				String strig2 = formatNumber(engine.getValue());
				poolFonts[0].setAlignment(0);
				drawText(0, strig2, 235, 315, 40);

				if (missionText == null)
				{
					missionText = new Route(poolGroup[1][4], 0, 0);
					missionText.setFrame(93, -1);
				}

				short v1 = engine.sequence[engine.sequenceIndex][1];
				// A new frame is picked only once the current animation is done or at progress 1.
				if (missionText.isDone() || missionText.getProgress() == 1)
				{
					switch (v1)
					{
						case 8:
							missionText.setFrame(129, -1);
							break;
						case 10:
							missionText.setFrame(128, -1);
							break;
						case 12:
							missionText.setFrame(127, -1);
							break;
						default:
							break;
					}

					if (v1 > 0 && v1 <= 6)
					{
						// Values 1 to 6 map to frames 88 to 93; 3 gives frame 90.
						missionText.setFrame(v1 + 88 - 1, -1);
					}

					missionText.setPosition(175, 307);
				}

				missionText.setState(1);

				// A step value of 0 at progress 1 is held still rather than updated.
				if (v1 != 0 || missionText.getProgress() != 1)
				{
					missionText.update();
				}
			} else
			{
				String str3 = formatNumber(engine.getValue()) + " / " + formatNumber(200);
				poolFonts[0].setAlignment(0);
				drawText(0, str3, 200, 303, 1);
			}
		}
	}

	private static void updateTimerBanner()
	{
		if (bannerTimer > 0 && bannerDelay <= 0)
		{
			if (menuPanel.animId == 0)
			{
				startAnim(5, false);
			}
			menuPanel.update();
			menuPanel.setState(1);
			setImageMode(0, 0);

			// The text appears only after the banner has run for a few ticks, once bannerTimer
			// drops below ammoCapacity - 21.
			if (bannerTimer < GameConfig.ammoCapacity - 21)
			{
				short[] coinsPos2 = prepareText(poolFonts[0], getString(bannerTextId), 240);
				poolFonts[0].drawText(GLLib.graphics, getString(bannerTextId), coinsPos2, 120, 245, 0, coinsPos2[0], 1, -1);
			}

			// When the banner ends, the bonus count-up starts with a snapshot of
			// Mission.levelTimer.
			if (--bannerTimer <= 0)
			{
				hudTimer = GameConfig.reloadTicks;
				levelTimer = Mission.levelTimer;
				menuPanel.setFrame(-1, -1);
			}

			if (!Mission.subtitleStr.equals(""))
			{
				drawText(0, Mission.subtitleStr, 120, waterLevel, 1);
			}
		}

		// This is true only on the first tick of the count-up, so the panel is shown once.
		if (hudTimer == GameConfig.reloadTicks)
		{
			showPanel(1, 35, false);
		}

		if (hudTimer > 0
				&& (levelTimer / GameConfig.reloadTicks != 0 || levelTimer % GameConfig.reloadTicks != 0))
		{
			if (levelTimer != 0)
			{
				poolFonts[1].setAlignment(0);
				poolFonts[1].drawString(GLLib.graphics,
						"+ " + getString(116) + formatNumber(levelTimer),
						120, waterLevel, 3);
			}

			// The bonus text rises 4 pixels per tick and stops at 160. It restarts at 190 once the
			// bonus is shown.
			waterLevel = Math.max(waterLevel -= 4, 160);

			// moves the remaining bonus into the gold counter
			if (Mission.levelTimer % GameConfig.reloadTicks != 0)
			{
				GameScene.gold++;
				Mission.levelTimer--;
			}

			// Over the reloadTicks ticks of hudTimer this hands out exactly the starting bonus.
			// With reloadTicks 10 and a bonus of 37, the first 7 ticks add 1 each, and all 10
			// ticks add 3, giving 37 in total.
			GameScene.gold += Mission.levelTimer / GameConfig.reloadTicks;

			if (--hudTimer == 0)
			{
				Mission.levelTimer = 0;
			}
		} else
		{
			levelTimer = 0;
			hudTimer = 0;
			waterLevel = 190;
		}
	}

	private static void drawMessagePanel()
	{
		if (messageTimer <= 0 || bannerTimer > 0)
		{
			Entity hint = null;
			// Only the first non-null hint is used.
			for (int i = 0; i < hintMissions.length; i++)
			{
				if (hintMissions[i] != null)
				{
					hint = hintMissions[i];
					break;
				}
			}
			if (hint != null)
			{
				// the hint shows only while its unit is far enough away
				boolean inRange = false;
				// The hint needs a positive attributes[26], and its unit must be farther than
				// attributes[26] * 20 - 200. A value of 15 gives 100. The distance is shifted
				// right by 8 before the compare.
				if (hint.attributes[26] > 0)
				{
					Unit unit = Mission.findUnit(hint.attributes[24]);
					if (unit != null && Entity.distance(engine, unit) >> 8 > hint.attributes[26] * 20 - 200)
					{
						inRange = true;
					}
				}
				if (!inRange)
				{
					return;
				}
				if (isHintEnabled())
				{
					String v5 = getString(216);
					short[] v14 = prepareText(poolFonts[1], v5, 230);
					poolFonts[1].setText(v5, null);
					int v16 = (v14[0] - 1) * 240 + v14[v14[0] * 2];
					int lineHeight = poolFonts[1].getHeight() + poolFonts[1].getDescent();
					// Rounds the text width up to whole 240-pixel lines. A width of 500 gives 3
					// lines, plus 5 pixels of padding.
					int v11 = ((v16 - 1) / 240 + 1) * lineHeight + 5;
					useColor(-1269552865);
					drawFrame(GLLib.graphics, 0, 65, 240, v11);
					GLLib.graphics.setColor(16761683);
					GLLib.graphics.fillRect(0, 64, 240, 1);
					GLLib.graphics.fillRect(0, v11 + 65, 240, 1);
					setImageMode(1, 0);
					poolFonts[1].drawWrapped(GLLib.graphics, v5, v14, 120,
							v11 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
				}
			}
			return;
		}

		messageTimer--;

		String v12 = getString(introTextId);

		// With no text for introTextId, the message ends at once.
		if (v12 == null)
		{
			messageTimer = 0;
		} else
		{
			short[] v15 = prepareText(poolFonts[1], v12, 230);
			poolFonts[1].setText(v12, null);

			int fullLinesWidth = (v15[0] - 1) * 240;
			int v17 = v15[v15[0] * 2] + fullLinesWidth;
			int lineHeight = poolFonts[1].getHeight() + poolFonts[1].getDescent();
			int v4;
			// An icon frame is added after the text, and its width counts toward the wrapped
			// width.
			if (pendingY != -1)
			{
				int v1 = poolGroup[1][4].findFrame(pendingY, 0);
				v4 = poolGroup[1][4].getFrameWidth(v1);
				v17 += v4;
			} else
			{
				v4 = 0;
			}

			int v8 = ((v17 - 1) / 240 + 1) * lineHeight + 5;
			useColor(-1269552865);
			drawFrame(GLLib.graphics, 0, 65, 240, v8);
			GLLib.graphics.setColor(16761683);
			GLLib.graphics.fillRect(0, 64, 240, 1);
			GLLib.graphics.fillRect(0, v8 + 65, 240, 1);
			setImageMode(1, 0);

			if (v8 / lineHeight > 1)
			{
				poolFonts[1].drawWrapped(GLLib.graphics, v12, v15, 120,
						v8 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
			} else
			{
				// On one line the text shifts left by half the icon width to make room for it.
				poolFonts[1].drawWrapped(GLLib.graphics, v12, v15, 120 - v4 / 2,
						v8 / 2 + 65 + poolFonts[1].getDescent() / 2, 0, 999, 3);
			}

			if (messageCursor == null)
			{
				messageCursor = new Route(poolGroup[1][4], 120, v8 / 2 + 65);
			}

			if (pendingY != -1)
			{
				messageCursor.setFrame(pendingY, -1);

				// On several lines the icon goes on the last line; on one line it goes after the
				// centered text.
				if (v8 / lineHeight > 1)
				{
					messageCursor.setPosition((v17 + v4) % 240, v8 + 65 - lineHeight / 2);
				} else
				{
					messageCursor.setPosition(v17 / 2 + 120 - v4 + 2, v8 / 2 + 65);
				}

				messageCursor.setState(1);
				messageCursor.update();
			}
		}
	}

	private static void resetHudState()
	{
		counterIndex = 0;
		lastFocusId = -1;
		inputState = 0;
		currentLevelIndex = 0;
		setGameState(0, 0, 0);
		resetFlags();
		resetCamera();
	}

	private static void resetGameState()
	{
		Mission.levelTimer = 0;
		EnemyUnit.resetUnits();
		gameOver = false;
		targetUnit = null;
		fireEnabled = false;
		levelLoaded = true;
		Unit.idCounter = 0;
		Unit.serialCounter = 0;
		scoreValue = 0;
		Unit.unitHead = null;
		GameScene.focusTarget = null;
		fireLock = 0;
		checkPoints = null;
		background = null;
		EnemyUnit.activeCount = 0;
		comboLevel = 0;
		SpawnManager.activeSpawnCount = 0;
		pendingActor = null;
		hudUnit = null;
		activeActor = null;
		subtitlePanel = null;
		subtitleCursor = null;
		missionText = null;
		bannerText = null;
		levelTitle = null;
		missionText = null;
		messageCursor = null;
		levelNameTitle = null;
		elements = null;
		Mission.primaryDoneCount = 0;
		Mission.busy = false;
		Mission.lastTarget = null;
		Mission.firstMission = null;
		introTextId = -1;
		lastEventId = -1;
		bannerState = -1;
		hudTimer = -1;
		inputState = 0;
		counters[3] = 0;
		counters[2] = 0;
		counters[1] = 0;
		counters[0] = 0;

		// These vectors must already exist; they are emptied, not replaced.
		bombList.removeAllElements();
		pendingEntities.removeAllElements();
		dropList.removeAllElements();
		pickupList.removeAllElements();
		effectList.removeAllElements();
		itemListdata.removeAllElements();
		clearEntityLists();

		SpawnManager.spawnHead = null;
		entities = null;
		dynamicEntities = null;
		entryEntities = null;
		altEntryTable = null;
		missions = null;
		triggers = null;
		spawnManagers = null;
		switches = null;
		switchLayers = null;
		activeSwitches = null;
		currentCinematic = null;
		attackTarger = null;
		actorPool = null;
		entityPool = null;
		unitPool = null;
		unitBuffer = null;
		actorType8 = null;
		unitType37 = null;
		attackTarger = null;
		trackedUnit = null;
		menuPanel = null;
		menuIcon = null;
		menuFrame = null;
		levelTextRoute = null;
		engine = null;
		goodGuys = null;
		raportFlag = null;
		cinematicTrigger = null;
		activeEntity = null;
		// This clears only the first four slots, so hintMissions needs at least 4 entries.
		if (hintMissions != null)
		{
			for (int i = 0; i < 4; i++)
			{
				hintMissions[i] = null;
			}
		}
		targetEntity = null;
		EnemyUnit.releaseUnits();
		EnemyUnit.unitList = null;
		GameScene.focusTarget = null;
		resetLists();

		// loadedSprites must hold at least 2 entries.
		for (int i = 0; i < 2; i++)
		{
			loadedSprites[i] = null;
			Route.reset(i);
		}
		loadedSprites = null;
		levelPackData = null;
		if (poolGroup != null)
		{
			// Cache slot 2 of group 0 is kept across levels; every other slot is cleared.
			for (int v4 = 0; v4 < poolGroup[0].length; v4++)
			{
				switch (v4)
				{
					case 2:
						break;
					default:
						clearCache(0, v4);
						break;
				}
			}
		}
		// poolGroup is read here without a null check.
		Zone[] v3 = poolGroup[2];
		layers = null;
		v3[0] = null;
	}

	private static void clearEntityLists()
	{
		entitiesType5.removeAllElements();
		entitiesType13.removeAllElements();
		entitiesType100.removeAllElements();
		entitiesType104.removeAllElements();
		entitiesType21.removeAllElements();
		entitiesType18.removeAllElements();
		entitiesType23.removeAllElements();
		entitiesType20.removeAllElements();
		entitiesType12.removeAllElements();
		entitiesType9.removeAllElements();
		entitiesType28.removeAllElements();
		entitiesType26.removeAllElements();
		entitiesType33.removeAllElements();
		unitType11 = null;
		unitType24 = null;
		unitType102 = null;
		unitType32 = null;
		unitType27 = null;
		unitType19 = null;
		resetLists();
	}

	static void releaseSprites()
	{
		// Walks the nextUnit chain from elements and deactivates each unit before the chain head
		// is dropped.
		for (Unit p = elements; p != null; p = p.nextUnit)
		{
			p.setFlags(8);
			p.deactivate(false);
		}
		waypointEntitiesCnt = 0;
		waypointsCnt = 0;
		pendingActor = null;
		elements = null;
	}

	private static void releaseFocusTarget()
	{
		// The && binds first. The task runs at once when no tick is set, or on the tick that was
		// set.
		if (pendingTaskId != -1 && pendingTaskTick == -1 || pendingTaskTick == gameTick)
		{
			Mission.activateTask(-1, pendingTaskId);
			pendingTaskId = -1;
			pendingTaskTick = -1;
		}
	}

	private static void resumePlayerControl()
	{
		GameScene.cutsceneActive = false;
		Mission.busy = false;
		engine.setPlayerControl(true);
		engine.activeScript = null;
	}

	private static boolean isBlinkOn()
	{
		// The counter is tested before it is decremented. While it is positive, the result is on
		// for remainders 9 to 15 of each 16 ticks; 25 gives 9, which is on. At 0 or below it stays
		// on.
		return blinkCounter <= 0 || blinkCounter-- % 16 > 8;
	}
}
