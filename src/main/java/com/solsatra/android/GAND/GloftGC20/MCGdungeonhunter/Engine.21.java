package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Sprite {
	public static int flags;
	private static int mapWidth;
	private static int[][] cellIcons;
	private static int[][] cellMeta;
	public static int mapIndex;
	public static int levelIndex;
	public static int entryPoint;
	public static int globalValue;
	public static MapUnit player;
	public static Actor[] entities;
	public static int[][] entityFlags;
	public static int[][] entityIndexes;
	public static FontSprite[] sprites2;
	public static boolean cinematicDone;
	public static CanvasPainter canvas;
	public static byte[] headerA;
	public static byte[] saveBuffer;
	public static int[][] tileInfo;
	public static int[][] objectInfo;
	private static int[] cellFlags;
	public static String[] labels;
	public static int primaryIndex;
	public static int secondaryIndex;
	public static int activeEntities;
	public static int globalCounter;
	public static int levelId;
	public static boolean forceDraw;
	public static int messageTextId;
	public static byte CLIP_PADDING;
	public static int[] cooldownA;
	public static int stackTop;
	public static int currentState;
	public static int nestingDepth;
	public static int cursorY3;
	public static boolean dirtyA;
	private static byte[] flagBytes;
	public static boolean flagA;
	public static boolean specialStateSeen;
	private static byte[][] cellTypes;
	public static short[][][] animFrames3;
	public static short[][][] animScripts;
	public static int[] bitmapRect;

	// Converts tile references local to a bitmap region into map-wide tile indexes.
	public static void remapTiles(short[] refs) {
		short s;
		int x, y;

		for (int i = 0; i < refs.length; i++) {
			s = refs[i];

			x  = bitmapRect[0];
			y  = bitmapRect[1];

			// Each local index is read row-major inside the bitmap rectangle and then shifted by
			// the rectangle origin. With rect {4, 2, 8}, s = 19 gives x = 4 + 3 = 7 and y = 2 + 2
			// = 4. With mapWidth 20 the result is 4 * 20 + 7 = 87. The array is rewritten in
			// place.
			x += (s % bitmapRect[2]);
			y += (s / bitmapRect[2]);

			// The map index is stored as a short, so an index above 32767 wraps to a negative
			// value.
			s = (short)((mapWidth * y) + x);

			refs[i] = s;
		}

	}

	/**
	 * Each layer row b of cellIcons gets flag 0x10 when filled, and i2 is the position within that
	 * row. Rows go in this order: terrain, objects or lock, hazard, trap, then one row per object
	 * in the cell.
	 */
	private static final void buildCellLayer(short[][] cell, int col) {
		int i2 = 0;
		short s = cell[col][0];
		int b = 0;
		int objectCount = countFilled(cell[col]);
		int ct = tileInfo[s][4];

		byte at = cellTypes[0][objectCount];

		clearMatrix(cellIcons);
		clearArray(cellFlags);
		clearIntGrid(cellMeta);

		// terrain
		int icon_overlay = tileInfo[s][1];
		if (flagA) {
			if (icon_overlay >= 0) {
				trySpawn(cellIcons, b, i2, icon_overlay, 1, at, 5);
				i2++;
			}
			int resId = tileInfo[s][0];
			trySpawn(cellIcons, b, i2, resId, 1, at, 5);
			cellFlags[b] |= 0x10;
			b++;
			i2 = 0;
		}

		// objects
		int object_flag = tileInfo[s][13];
		if (!matchesKeyMask(object_flag)) {
			trySpawn(cellIcons, b, 0, 6189, 1, 9, 5);
			trySpawn(cellIcons, b, 1, MapUnit.statAt(MapUnit.flagToIcon(object_flag), 9), 1, 9, 5);
			cellFlags[b] |= 0x10;
			b++;
		} else if (ct != 12 && ct != 13) {
			int count = 0;

			boolean b3;
			boolean b4;
			boolean b5;
			boolean b6;
			boolean b7;

			if ((b3 = (tileInfo[s][9] > 0)) ) {
				count++;
			}
			if ((b4 = (tileInfo[s][10] > 0)) ) {
				count++;
			}
			if ((b5 = (tileInfo[s][11] > 0)) ) {
				count++;
			}
			if ((b6 = (tileInfo[s][12] > 0)) ) {
				count++;
			}
			if ((b7 = (tileInfo[s][8] > 0)) ) {
				count++;
			}
			if (count > 0) {
				// All object icons share one style, 7 when the player meets the requirements and 9
				// otherwise.
				int b2 = meetsRequirements(player, s) ? 7 : 9;

				trySpawn(cellIcons, b, 0, 6189, 1, b2, 3);
				i2 = 1;

				if (b3) {
					object_flag = tileInfo[s][9];
					trySpawn(cellIcons, b, i2, 6185, 1, b2, 3);
					setEntry5(cellMeta, b, i2++, 0, object_flag);
				}
				if (b4) {
					object_flag = tileInfo[s][10];
					trySpawn(cellIcons, b, i2, 6186, 1, b2, 3);
					setEntry5(cellMeta, b, i2++, 0, object_flag);
				}
				if (b5) {
					object_flag = tileInfo[s][11];
					trySpawn(cellIcons, b, i2, 6187, 1, b2, 3);
					setEntry5(cellMeta, b, i2++, 0, object_flag);
				}
				if (b6) {
					object_flag = tileInfo[s][12];
					trySpawn(cellIcons, b, i2, 6188, 1, b2, 3);
					setEntry5(cellMeta, b, i2++, 0, object_flag);
				}
				if (b7) {
					object_flag = tileInfo[s][8];
					trySpawn(cellIcons, b, i2, 7197, 1, b2, 3);
					setEntry5(cellMeta, b, i2, 0, object_flag);
				}
				i2 = 0;
				cellFlags[b] |= 0x10;
				b++;
			}
		}

		if (ct != 9 && ct != 12 && ct != 13) {
			int trapIcon = -1;
			if (ct == 4) {
				trapIcon = 7172;
			}
			int icon = isHazardTile(s) ? 7171 : -1;
			// A walkable tile overrides the hazard icon and stores both the value from column 14
			// and the one from column 15.
			if (isWalkableTile(s)) {
				icon = 7222;
			}
			if (icon != -1) {
				trySpawn(cellIcons, b, 0, icon, 1, 0, 5);
				if (isWalkableTile(s)) {
					setEntry5(cellMeta, b, 0, 0, tileInfo[s][14] >> 8);
					setEntry5(cellMeta, b, 0, 1, tileInfo[s][15] >> 8);
				} else {
					setEntry5(cellMeta, b, 0, 0, tileInfo[s][14] >> 8);
				}
				cellFlags[b] |= 0x10;
				b++;
			}
			if (trapIcon != -1) {
				trySpawn(cellIcons, b, 0, trapIcon, 1, 0, 5);
				setEntry5(cellMeta, b, 0, 0, tileInfo[s][15] >> 8);
				cellFlags[b] |= 0x10;
				b++;
			}
		}

		// actors
		for (int i = 0; i < objectCount; i++) {
			int objectIndex = getShortAt(cell, col, i);
			int resId1 = objectInfo[objectIndex][3];
			trySpawn(cellIcons, b, 0, resId1, 1, 6, 5);
			cellFlags[b] |= 0x10;
			int count = getClassCount(objectIndex);
			int slot = 0;
			for (int j = 0; j < count; ++j) {
				if ((getObjectValue(objectIndex, j, 2) & 0x01) != 0) {
					int value = getObjectValue(objectIndex, j, 1);
					// Values are 8.8 fixed point: the high byte is the whole part and one decimal
					// digit follows only when the fraction is nonzero. For 0x0380 the slots get 3,
					// then (128 * 10) >> 8 = 5.
					setEntry5(cellMeta, b, 0, slot++, value >> 8);
					if ((value & 0xFF) != 0) {
						setEntry5(cellMeta, b, 0, slot++, (((value & 0xFF) * 10) >> 8) % 10);
					}
				}
			}

			b++;
		}
	}

	private static int getSpriteSize(int spriteId) {
		return sprites2[spriteId].getSize3();
	}

	private static int getElementIcon(int elementType) {
		int icon = -1;
		int idx = findSlot(MapUnit.slotTable, elementType);
		if (idx == -1) {
			idx = findSlot(MapUnit.backupSlotTable, elementType);
		}
		// Only slots 0 to 2 have icons. A type found in neither table gives -1.
		switch (idx) {
			case 0:
				icon = 46;
				break;
			case 1:
				icon = 48;
				break;
			case 2:
				icon = 47;
				break;
		}

		return icon;
	}

	private static final void resetCursor() {
		byte b2 = headerA[2];
		levelId = b2;
		b2 = saveBuffer[0];
		byte b3 = saveBuffer[2];
		if (b2 == -1) {
			b2 = 0;
		}
		// Flag 8 is one-shot. It enters the stored map and entry point, marks the level in
		// flagBytes, then clears itself so later calls use the saved values. A saved -1 means 0.
		if ((flags & 8) != 0) {
			flagBytes[levelIndex] = 1;
			enterLevel(mapIndex, entryPoint);
			flags &= ~8;
		}
		else {
			enterLevel(b2, b3 != -1 ? b3 : 0);
		}
	}

	private static final String getLabelText(int p) {
		String s;
		if (p < 0) {

			// 0 ^ p equals p, so the negative id is passed on unchanged.
			handleSoftKey(0, 0 ^ p);
			s = new String(labels[0]);
		} else {
			s = getText(p);
		}
		return s;
	}

	private static final void drawMessageLog() {
		// The depth is raised while the entry runs and restored afterwards, so nested calls read
		// deeper stack entries. Below -1 the screen is cleared to black instead.
		int n = stackTop - nestingDepth++;
		if (n < -1) {
			canvas.setColor(0);
			canvas.setClip(0, 0, 240, 320);
			canvas.fillRect(0, 0, 240, 320);
		} else {
			if (cooldownA[n] == 16) {
				specialStateSeen = true;
			}
			// States 8, 17 and 31 are never passed to handleAction.
			if ((cooldownA[n] != 8) && (cooldownA[n] != 17) && (cooldownA[n] != 31)) {
				handleAction(cooldownA[n], 1);
			}
		}
		nestingDepth--;
	}

	private static final void initLevel() {
		forceDraw = true;
		messageTextId = 1081;
		String s = getText(1081);
		prepareText(s);
		// The height is measureText's result for a 218-pixel width scaled by sprite 0's height
		// plus getSize3.
		cursorY3 =  measureText(0, s, 218) * (sprites2[0].getHeight() + sprites2[0].getSize3());
		pushLevel(23);
	}

	private static final void loadSection(int sectionIndex) {
		if (animFrames3[sectionIndex] != null) {
			copySection(sectionIndex);
		} else {
			byte[] buf = getData(sectionIndex);
			int frameCount = 0;
			int size;
			// Each record is an 8-byte header followed by a payload whose length depends on the record type.
			for (int pos = 0; pos < buf.length; pos = size + pos) {
				frameCount++;
				int head = buf[pos] & 0xFF;
				pos += 8;
				switch (head) {
					case 201:
						size = 9;
						break;
					case 202:
						size = 10;
						break;
					case 203:
						size = 14;
						break;
					case 204:
						size = 21;
						break;
					case 205:
						size = 20;
						break;
					case 206:
						size = 12;
						break;
					case 207:
						size = 13;
						break;
					case 208:
						size = 1;
						break;
					default:
						size = 0;
						break;
				}
			}
			animScripts[sectionIndex] = new short[frameCount][];
			animFrames3[sectionIndex] = new short[frameCount][];
			int pos = 0;
			for (int j = 0; j < frameCount; j++) {
				int head = buf[pos] & 0xFF;
				// Each record holds 5 header slots plus getRecordSize(head) fields, and the switch
				// below fills exactly that many. Keep this table, the byte sizes above and the
				// parsing cases in step when a record type changes.
				int recSize = 5 + getRecordSize(head);
				animScripts[sectionIndex][j] = new short[recSize];
				short[] rec = animScripts[sectionIndex][j];
				int p;
				switch (head) {
					case 201:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = readShort(buf, p);
						p += 2;
						rec[6] = readShort(buf, p);
						p += 2;
						rec[7] = (short) (buf[p++] & 0xFF);
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					case 202:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = readShort(buf, p);
						p += 2;
						rec[6] = readShort(buf, p);
						p += 2;
						rec[7] = (short) (buf[p++] & 0xFF);
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						rec[12] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					case 203:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = readShort(buf, p);
						p += 2;
						rec[6] = readShort(buf, p);
						p += 2;
						rec[7] = (short) (buf[p++] & 0xFF);
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						rec[12] = (short) (buf[p++] & 0xFF);
						rec[13] = (short) (buf[p++] & 0xFF);
						rec[14] = (short) (buf[p++] & 0xFF);
						rec[15] = (short) (buf[p++] & 0xFF);
						rec[16] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					case 204:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = readShort(buf, p);
						p += 2;
						rec[6] = readShort(buf, p);
						p += 2;
						rec[7] = (short) (buf[p++] & 0xFF);
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						rec[12] = readShort(buf, p);
						p += 2;
						rec[13] = readShort(buf, p);
						p += 2;
						rec[14] = readShort(buf, p);
						p += 2;
						rec[15] = readShort(buf, p);
						p += 2;
						rec[16] = (short) (buf[p++] & 0xFF);
						rec[17] = (short) (buf[p++] & 0xFF);
						rec[18] = readShort(buf, p);
						p += 2;
						pos = p;
						break;
					case 205:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = (short) (buf[p++] & 0xFF);
						rec[6] = (short) (buf[p++] & 0xFF);
						rec[7] = (short) (buf[p++] & 0xFF);
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						rec[12] = (short) (buf[p++] & 0xFF);
						rec[13] = readShort(buf, p);
						p += 2;
						rec[14] = readShort(buf, p);
						p += 2;
						rec[15] = readShort(buf, p);
						p += 2;
						rec[16] = readShort(buf, p);
						p += 2;
						rec[17] = readShort(buf, p);
						p += 2;
						rec[18] = (short) (buf[p++] & 0xFF);
						rec[19] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					case 206:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = (short) (buf[p++] & 0xFF);
						rec[6] = readShort(buf, p);
						p += 2;
						rec[7] = readShort(buf, p);
						p += 2;
						rec[8] = (short) (buf[p++] & 0xFF);
						rec[9] = (short) (buf[p++] & 0xFF);
						rec[10] = (short) (buf[p++] & 0xFF);
						rec[11] = (short) (buf[p++] & 0xFF);
						rec[12] = (short) (buf[p++] & 0xFF);
						rec[13] = (short) (buf[p++] & 0xFF);
						rec[14] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					case 207:
						// signed byte values
						p = readRecordHeader(buf, pos, rec);
						rec[5] = (short) buf[p++];
						rec[6] = (short) buf[p++];
						rec[7] = (short) buf[p++];
						rec[8] = (short) buf[p++];
						rec[9] = (short) buf[p++];
						rec[10] = (short) buf[p++];
						rec[11] = (short) buf[p++];
						rec[12] = (short) buf[p++];
						rec[13] = (short) buf[p++];
						rec[14] = (short) buf[p++];
						rec[15] = (short) buf[p++];
						rec[16] = (short) buf[p++];
						rec[17] = (short) buf[p++];
						pos = p;
						break;
					case 208:
						p = readRecordHeader(buf, pos, rec);
						rec[5] = (short) (buf[p++] & 0xFF);
						pos = p;
						break;
					default:
						break;
				}
			}
			// animScripts keeps the parsed records and animFrames3 gets fresh copies of them. A
			// later load of the same section skips parsing and restores the copies from
			// animScripts.
			copySection(sectionIndex);
		}
	}

	private static final void updateEntities() {


		boolean swapped;
		// Each type keeps a chain in entityIndexes: slot holds prev, slot + 1 next, slot + 2 the
		// encoded position. An actor whose neighbours are out of order is unlinked and placed
		// again, and currentLevel takes the slot returned by removeLink.
		for(int i = 0; i < activeEntities; i++) {
			if (entities[i].currentLevel != -1) {
				if (entityFlags[entities[i].gameMode][0] == 0) {
					Actor actor = entities[i];
					int type = entities[i].gameMode;
					int LEVEL = entities[i].currentLevel;
					int prev = entityIndexes[type][LEVEL];
					int prevPos = decodeObjectPos(entityIndexes[type][prev + 2]);
					int link = entityIndexes[type][LEVEL + 2];
					int pos = decodeObjectPos(link);
					int next = entityIndexes[type][LEVEL + 1];
					int nextPos = decodeObjectPos(entityIndexes[type][next + 2]);
					boolean deleteState = false;
					if (prev != -1 && !isLessThan(0xFFFF & prevPos, getHighWord(prevPos), 0xFFFF & pos, getHighWord(pos))) {
						deleteState = true;
					}
					if (next != -1 && !isLessThan(0xFFFF & pos, getHighWord(pos), 0xFFFF & nextPos, getHighWord(nextPos))) {
						deleteState = true;
					}
					if(deleteState) {
						unlinkSlot(type, LEVEL);
						LEVEL = removeLink(type, link);
					}
					actor.currentLevel = LEVEL;

				} else {
					releaseCell(entities[i].gameMode, entities[i].currentLevel);
					// -2 marks an actor released here so it gets a new slot after the reordering
					// below.
					entities[i].currentLevel = -2;
				}
			}
		}


		// Bubble released entities of type 6 ahead by target cell.
		int stepCount = activeEntities;
		// stepCount shrinks each pass and the loop ends after a pass with no startLevel call. With
		// no entities stepCount is -1 and the body runs once doing nothing.
		do {
			stepCount--;
			swapped = false;
			for(int i = 0; i < stepCount; i++) {
				Actor an0 = entities[i];
				int type = an0.gameMode;
				if(entityFlags[type][0] != 0) {
					Actor an1 = entities[i + 1];
					if(((an0.targetCellX >= an1.targetCellX && an0.targetCellY >= an1.targetCellY) || an0.gameMode != 6) && an1.gameMode == 6) {
						startLevel(i, i + 1);
						swapped = true;
					}
				}
			}
		} while(swapped == true);
		for(int i = 0; i < activeEntities; i++) {
			if (entities[i].currentLevel == -2) {
				int type = entities[i].gameMode;
				entities[i].currentLevel = allocSlot(type, 2, entities[i].actorId);
			}
		}
		cinematicDone = true;

		// Bit 0 is cleared before the actors update. Bit 1 then records whether bit 0 was set
		// again during this pass, and bit 2 is always cleared at the end.
		CLIP_PADDING &= 0xFFFFFFFE;
		for(int i = 0; i < activeEntities; i++) {
			if ((entities[i].flags & 2) != 0) {
				entities[i].updateActor();
				// cinematicDone stays true only if every actor with flag 2 reports canAct.
				cinematicDone = cinematicDone && entities[i].canAct();
			}
		}
		if ((CLIP_PADDING & 1) != 0) {
			CLIP_PADDING |= 0x2;
		} else {
			CLIP_PADDING &= 0xFFFFFFFD;
		}
		CLIP_PADDING &= 0xFFFFFFFB;
	}

	private static final void copySection(int sectionIndex) {
		for (int f = animScripts[sectionIndex].length - 1; f >= 0 ; f--) {
			int head = animScripts[sectionIndex][f][0];
			animFrames3[sectionIndex][f] = new short[5 + getRecordSize(head)];
			for (int i = animFrames3[sectionIndex][f].length - 1; i >= 0; i--) {
				animFrames3[sectionIndex][f][i] = animScripts[sectionIndex][f][i];
			}
		}
	}

	/**
	 * This returns the number of short fields after the 5 header slots. It is not the byte length
	 * counted in loadSection, so 201 has 7 fields but 9 payload bytes.
	 */
	private static final int getRecordSize(int record) {
		int _size_;
		switch (record) {
			case 208:
				_size_ = 1;
				break;
			default:
				_size_ = 0;
				break;
			case 206:
				_size_ = 10;
				break;
			case 205:
				_size_ = 15;
				break;
			case 204:
				_size_ = 14;
				break;
			case 203:
				_size_ = 12;
				break;
			case 202:
				_size_ = 8;
				break;
			case 201:
				_size_ = 7;
				break;
			case 207:
				_size_ = 13;
				break;
		}
		return _size_;
	}

	private static void clearRenderDirty() {
		dirtyA = false;
	}

	private static void renderFrame() {

		boolean hasPlayer = (player != null);
		int n;
		if (!hasPlayer) {
			n = 0;
		} else {
			n = 1;
		}
		// Nothing is drawn while there is no player.
		if ((n != 0)) {
			clearBuffers();
			updateScrollBounds();
			Sprite.syncGraphics();
			drawFrame(Sprite.backBuffer);
			if (isPlayerTarget()) {
				Sprite.backBuffer.setClip(0, 0, 272, 352);
				drawBorderedRect(Sprite.backBuffer, 0, 0, 272, 352, 0, 255);
			}
			Sprite.syncGraphics();
			clearBuffers();
			if (currentState == 21) {
				// In state 21 the frame is marked dirty unless the top stack entry is 16.
				if (cooldownA[stackTop] != 16) {
					dirtyA = true;
				}

			}
		}
	}

}
