/*
 * Loads binary stage scripts into short-array records, keyed by an opcode byte, and draws them
 * each frame: filled rectangles, translucent panels, animated or static sprites, text labels and a
 * scrolling list of entries. loadStage parses a chunk into rawScripts and copies it into
 * stageScripts, which later calls read and may edit. The static cursor, scrollOffset,
 * visibleCount, entryCount and entryIds describe the list, and activateStage and renderStage's
 * 0xD0 case draw it. reset must run before any load, because every table starts null and is only
 * allocated there.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

public final class StageController
{
	/**
	 * Number of valid entries in entryIds; it is decremented when removeEntry shifts an entry out.
	 */
	public static int entryCount;
	/**
	 * Number of list rows shown at once. The cursor code keeps scrollOffset <= cursor <=
	 * scrollOffset + visibleCount - 1.
	 */
	public static int visibleCount;
	public static int cursor;
	public static int scrollOffset;
	/**
	 * Working copy of each stage's records, indexed [stage][record][field]. The setters write
	 * here, so the parsed rawScripts stay unchanged.
	 */
	private static short[][][] stageScripts = null;
	private static short[][][] rawScripts = null;
	private static AnimSet[] sprites = null;
	private static AnimSet[] hudSprites = null;
	/**
	 * Filled by activateStage in pairs: even slots hold a sprite record and odd slots hold the
	 * text record that follows it.
	 */
	private static short[][] pendingScripts = null;
	/**
	 * Animation state per [stage][record or entry], created lazily, so a playing animation keeps
	 * its progress between frames.
	 */
	private static Sprite[][] slotTracks = null;
	private static int lastSlot = -1;
	static int activeStage = -1;
	private static boolean stageActive = false;
	/**
	 * Per-stage starting cursor used by loadEntries when a non-negative stage is passed.
	 */
	public static int[] stageStartIndex = new int[8];
	/**
	 * List ids. The sign bit (Integer.MIN_VALUE) marks an entry that moveCursor skips; 0xFFFFFFF
	 * strips the top bits before an id is used as a string index.
	 */
	public static int[] entryIds = new int[0x14];
	/**
	 * Releases the slot's AnimSet and nulls it, so a second call on the same slot does nothing.
	 */
	public static final void releaseSprite(int slot)
	{
		if (sprites != null && sprites[slot] != null)
		{
			sprites[slot].release();
			sprites[slot] = null;
		}
	}
	static void setScriptValue(int stage, int cmdIndex, short val)
	{
		stageScripts[2][1][3] = val;
	}
	public static final void setSprite(int slot, AnimSet anim)
	{
		if (sprites != null)
		{
			sprites[slot] = anim;
		}
	}
	/**
	 * Copies the ids and places the window so the cursor is visible. For example,
	 * stageStartIndex[2] = 9 with windowSize 5 gives cursor 9 and scrollOffset 9 - 4 = 5, so rows
	 * 5..9 show with the cursor at the bottom. A negative startStage starts at 0.
	 */
	public static void loadEntries(int startStage, int[] ids, int windowSize)
	{
		entryCount = ids.length;
		for (int i = 0; i < entryCount; i++)
		{
			entryIds[i] = ids[i];
		}
		scrollOffset = 0;
		visibleCount = windowSize;
		cursor = startStage < 0 ? 0 : stageStartIndex[startStage];
		if (cursor > entryCount)
		{
			cursor = 0;
		}
		if (cursor > visibleCount - 1)
		{
			scrollOffset = cursor - (visibleCount - 1);
		}
	}
	/**
	 * Draws one 0xCD record at its header position cmd[2], cmd[3], shifted by an offset computed
	 * from cmd[14..16].
	 */
	private static void drawSpriteCommand(int stage, short[] cmd, int cmdIndex, int offsetX, int offsetY)
	{
		short idx = cmd[5];
		short frameA = cmd[6];
		short frameB = cmd[7];
		short state = cmd[17];
		short spreadVal = cmd[14];
		short spreadOff = cmd[15];
		short spreadRange = cmd[16];
		AnimSet hAnim = sprites[idx];
		if (hAnim != null)
		{
			int ofsX;
			int ofsY;
			// For cmd[14] = 200: bellVal = (200*50)/1000 = 10, sigma = 210 and acc = 165, so
			// 45/210 of spreadOff is used. With spreadOff 100, ofsX = 21 - 5 = 16. At 400 only
			// curved (-5) remains. At 500 bellVal = -5 and ofsX = -5*5/15 = -1. At 600 or more the
			// offset is 0.
			int curved = -(spreadOff * 5) / 0x64;
			int flatY = (int)(-spreadRange * 5) / 0x64;
			int bellVal = (int)(((int)0x190 - spreadVal) * 0x32) / 0x3e8;
			if (bellVal >= 0)
			{
				int sigma = 0;
				int acc = 0;
				for(int i = 1; i <= 0x14; ++i)
				{
					sigma = sigma + i;
					if (i >= bellVal)
					{
						acc = acc + i;
					}
				}
				ofsX = ((int)(sigma - acc) * spreadOff) / sigma + curved + offsetX;
				ofsY = ((int)(sigma - acc) * spreadRange) / sigma + flatY + offsetY;
			}
			else
			{
				int sigma = 0;
				int acc = 0;
				for(int i = 1; i <= 0x5; ++i)
				{
					sigma += i;
					if (i >= -bellVal)
					{
						acc += i;
					}
				}
				ofsX = (curved * acc) / sigma + offsetX;
				ofsY = (int)(acc * flatY) / sigma + offsetY;
			}
			// The AnimSet is shared by records, so an override from cmd[8] (when cmd[9] == 1) is
			// undone at the end and does not leak into other draws.
			int savedPivotY = hAnim.pivotY;
			if (cmd[9] == 1)
			{
				hAnim.setPivotY(cmd[8]);
			}
			if (frameA >= 0 || state >= 0)
			{
				// A non-negative cmd[17] selects the tracked path: cmd[7] is the animation and
				// toStep(cmd[6]) its second argument, advanced by frameDelta. Otherwise cmd[6] is
				// drawn as a single frame.
				if (state >= 0 && (slotTracks[stage][cmdIndex] == null || slotTracks[stage][cmdIndex].animId >= 0))
				{
					if (slotTracks[stage][cmdIndex] == null)
					{
						slotTracks[stage][cmdIndex] = new Sprite();
						slotTracks[stage][cmdIndex].setAnimSet(hAnim);
						slotTracks[stage][cmdIndex].setAnimation(frameB, toStep(frameA));
					}
					slotTracks[stage][cmdIndex].setAnimation(frameB, toStep(frameA));
					slotTracks[stage][cmdIndex].update(GameCanvas.frameDelta);
					slotTracks[stage][cmdIndex].setPosition(cmd[2] + ofsX, cmd[3] + ofsY);
					slotTracks[stage][cmdIndex].paint();
				}
				else
				{
					hAnim.drawFrame(GameCanvas.currentGraphics, frameA, ofsX + cmd[2], ofsY + cmd[3], 0);
				}
			}
			hAnim.setPivotY(savedPivotY);
		}
	}
	/**
	 * Draws a label for a 0xCC-style record. cmd[12..14] drive the same offset curve as in
	 * drawSpriteCommand, and cmd[9]/cmd[10] pick horizontal and vertical placement inside the box
	 * cmd[5] x cmd[6]. A non-negative src replaces cmd[8] as the value given to setPivotY.
	 */
	private static final void drawTextCommand(String text, short[] cmd, int dpX, int dpY, int src)
	{
		short bellVal = cmd[12];
		short spreadOff = cmd[13];
		short spreadRange = cmd[14];
		int curved = -(spreadOff * 5) / 0x64;
		int flatY = (int)(-spreadRange * 5) / 0x64;
		int bellVal2 = (int)(((int)0x190 - bellVal) * 0x32) / 0x3e8;
		int ofsX;
		int ofsY;
		if (bellVal2 >= 0)
		{
			int sigma = 0;
			int acc = 0;
			for(int i = 1; i <= 0x14; ++i)
			{
				sigma = sigma + i;
				if (i >= bellVal2)
				{
					acc = acc + i;
				}
			}
			ofsX = ((int)(sigma - acc) * spreadOff) / sigma + curved + dpX;
			ofsY = ((int)(sigma - acc) * spreadRange) / sigma + flatY + dpY;
		}
		else
		{
			int sigma = 0;
			int acc = 0;
			for(int i = 1; i <= 0x5; ++i)
			{
				sigma += i;
				if (i >= -bellVal2)
				{
					acc += i;
				}
			}
			ofsX = (curved * acc) / sigma + dpX;
			ofsY = (int)(acc * flatY) / sigma + dpY;
		}
		short alignH = cmd[9];
		short posX = cmd[2];
		short posY = cmd[3];
		short boxW = cmd[5];
		short boxH = cmd[6];
		short pivot = cmd[10];
		short slot = cmd[7];
		int colorOverride = cmd[8];
		if (src >= 0) { colorOverride = src; }
		int spriteSlot;
		int align;
		int x = posX + ofsX;
		int y = posY + ofsY;
		// With both alignments equal to 1 and a 40x20 box at (10,30), the text is drawn at (30,40)
		// with align bits 0x01 | 0x02 = 0x03. cmd[7] == 0 uses hudSprites[0]; any other value uses
		// hudSprites[1].
		if (text != null && hudSprites != null)
		{
			spriteSlot = slot == 0 ? 0 : 1;
			align = 0;
			switch (pivot)
			{
				case 0:
					align = align | 0x10;
					break;
				case 1:
					y += (int)boxH >> 1;
					align = align | 2;
					break;
				case 2:
					y += (int)boxH;
					align = align | 0x20;
					break;
				default:
					y = 0;
					break;
			}
			switch (alignH)
			{
				case 0:
					align = align | 4;
					break;
				case 1:
					x += (int)boxW >> 1;
					align = align | 1;
					break;
				case 2:
					x += (int)boxW;
					align = align | 8;
					break;
				default:
					x = 0;
					break;
			}
			int savedPivotY = hudSprites[spriteSlot].pivotY;
			if (colorOverride >= 0)
			{
				hudSprites[spriteSlot].setPivotY((int)colorOverride);
			}
			if (text == null)
			{
				GameCanvas.setColor(0xff0000);
				GameCanvas.drawDotOnScreen(x, y, (int)boxW, (int)boxH);
			}
			else if (GameWorld.sceneId == 7 && !text.equals(GameWorld.getString(45)) && !text.equals(GameWorld.getString(308)) && !text.equals(GameWorld.getString(309)) && !text.equals(GameWorld.getString(310)))
			{
				// Wrap the text to 120 pixels before drawing it
				short[] lines = hudSprites[spriteSlot].wrapText(text, 120);
				hudSprites[spriteSlot].drawText(GameCanvas.currentGraphics, text, lines, x, y - 3, 0, 3, align);
			}
			else
			{
				hudSprites[spriteSlot].drawString(GameCanvas.currentGraphics, text, x, y, align);
			}
			// Restores the font's pivot, because the same AnimSet serves every label.
			hudSprites[spriteSlot].setPivotY(savedPivotY);
		}
	}
	/**
	 * Returns how many payload fields follow the five header fields. Record length is this value +
	 * 5, and opcodes 205 and 207 both give 18 shorts, indices 0..17. Unlisted opcodes give 0.
	 */
	private static int opcodeToSlot(int opcode)
	{
		int slot = 0;
		switch (opcode)
		{
			case 208:
				slot = 1;
				break;
			case 206:
				slot = 0xa;
				break;
			case 204:
				slot = 0xb;
				break;
			case 205:
				slot = 0xd;
				break;
			case 207:
				slot = 0xd;
				break;
			case 203:
				slot = 0xc;
				break;
			case 201:
				slot = 0x7;
				break;
			case 202:
				slot = 0x8;
				break;
		}
		return slot;
	}
	/**
	 * Maps -2 and -3 to 1, -1 to -1 and every other value to 0, for use as setAnimation's second
	 * argument.
	 */
	private static final int toStep(int raw)
	{
		int step = 0;
		switch (raw)
		{
			case -2:
				step = 1;
				break;
			case -3:
				step = 1;
				break;
			case -1:
				step = -1;
				break;
		}
		return step;
	}
	/**
	 * Parses a chunk in two passes. The first pass counts records by adding 8 header bytes plus
	 * the opcode's payload size, so it must stay in step with readHeader and the field reads
	 * below. The second pass allocates and fills each record.
	 */
	public static final void loadStage(int chunkId)
	{
		byte[] blob = GameCanvas.readChunkBytes(chunkId);
		int totalSlots = 0;
		int cursor = 0;
		while (cursor < blob.length)
		{
			totalSlots++;
			int op = GameCanvas.byteAt(blob, cursor) & 0xff;
			int opPayloadBytes;
			opPayloadBytes = switch (op)
			{
				// Payload sizes are the bytes read in the matching case below; for example, 0xCD
				// reads 1+1+6 bytes and five shorts, 18 in all.
				case 0xC9 -> 9;
				case 0xCA -> 10;
				case 0xCB -> 14;
				case 0xCC -> 17;
				case 0xCD -> 18;
				case 0xCE -> 12;
				case 0xCF -> 13;
				case 0xD0 -> 1;
				default -> 0;
			};
			cursor += 8 + opPayloadBytes;
		}
		rawScripts[chunkId] = new short[totalSlots][];
		stageScripts[chunkId] = new short[totalSlots][];
		cursor = 0;
		for (int i = 0; i < totalSlots; i++)
		{
			int op = GameCanvas.byteAt(blob, cursor) & 0xff;
			// For 0xCF this gives 13 + 5 = 18 shorts, matching header fields 0..4 plus payload
			// fields 5..17.
			int slotLen = opcodeToSlot(op) + 5;
			rawScripts[chunkId][i] = new short[slotLen];
			short[] e = rawScripts[chunkId][i];
			switch (op)
			{
				case 0xD0:
					cursor = readHeader(blob, cursor, e);
					e[5] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					break;
				case 0xCF:
					cursor = readHeader(blob, cursor, e);
					// Bytes read without & 0xff keep their sign, so a stored -1 stays -1. The
					// drawing code tests such fields with >= 0.
					e[5] = (short)GameCanvas.byteAt(blob, cursor++);
					e[6] = (short)GameCanvas.byteAt(blob, cursor++);
					e[7] = (short)GameCanvas.byteAt(blob, cursor++);
					e[8] = (short)GameCanvas.byteAt(blob, cursor++);
					e[9] = (short)GameCanvas.byteAt(blob, cursor++);
					e[10] = (short)GameCanvas.byteAt(blob, cursor++);
					e[11] = (short)GameCanvas.byteAt(blob, cursor++);
					e[12] = (short)GameCanvas.byteAt(blob, cursor++);
					e[13] = (short)GameCanvas.byteAt(blob, cursor++);
					e[14] = (short)GameCanvas.byteAt(blob, cursor++);
					e[15] = (short)GameCanvas.byteAt(blob, cursor++);
					e[16] = (short)GameCanvas.byteAt(blob, cursor++);
					e[17] = (short)GameCanvas.byteAt(blob, cursor++);
					break;
				case 0xCE:
					cursor = readHeader(blob, cursor, e);
					e[5] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[6] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[7] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[12] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[13] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[14] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					break;
				case 0xCA:
					cursor = readHeader(blob, cursor, e);
					e[5] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[6] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[7] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[12] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					break;
				case 0xC9:
					cursor = readHeader(blob, cursor, e);
					e[5] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[6] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[7] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					break;
				case 0xCC:
					cursor = readHeader(blob, cursor, e);
					e[5] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[6] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[7] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[12] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[13] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[14] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[15] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					break;
				case 0xCB:
					cursor = readHeader(blob, cursor, e);
					e[5] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[6] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[7] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[12] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[13] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[14] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[15] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[16] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					break;
				case 0xCD:
					cursor = readHeader(blob, cursor, e);
					e[5] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[6] = (short)GameCanvas.byteAt(blob, cursor++);
					e[7] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[8] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[9] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[10] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[11] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[12] = (short)(GameCanvas.byteAt(blob, cursor++) & 0xff);
					e[13] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[14] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[15] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[16] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					e[17] = GameCanvas.readShortAt(blob, cursor);
					cursor += 2;
					break;
			}
		}
		// Copies each record into a fresh array, so later edits through stageScripts never reach
		// rawScripts.
		for (int i = rawScripts[chunkId].length - 1; i >= 0; i--)
		{
			int slotLen = opcodeToSlot(rawScripts[chunkId][i][0]) + 5;
			stageScripts[chunkId][i] = new short[slotLen];
			for (int j = slotLen - 1; j >= 0; j--)
			{
				stageScripts[chunkId][i][j] = rawScripts[chunkId][i][j];
			}
		}
	}
	/**
	 * Stages whose first record is 0xCE are not treated as lists. Otherwise records are taken in
	 * pairs after record 0: with 7 records, k = 0..2 uses records (1,2), (3,4) and (5,6). A
	 * missing record ends the scan early.
	 */
	static void activateStage(int stage, int arg)
	{
		if ((int)rawScripts[stage][0][0] != 0xCE)
		{
			lastSlot = -1;
			stageActive = true;
			activeStage = stage;
			int pairCount = stageScripts[activeStage].length / 2;
			int totalTracks = entryIds.length * 2;
			if (slotTracks[activeStage] == null || slotTracks[activeStage].length < entryIds.length)
			{
				slotTracks[activeStage] = new Sprite[entryIds.length];
			}
			pendingScripts = new short[totalTracks][];
			for(int k = 0; k < pairCount; ++k)
			{
				if ((k << 1) + 1 < stageScripts[stage].length && stageScripts[stage][(k << 1) + 1] != null)
				{
					pendingScripts[k << 1] = stageScripts[stage][(k << 1) + 1];
					// Each sprite record names its AnimSet by field 5 and its idle animation by
					// field 6; a negative field 6 leaves the new Sprite unset.
					slotTracks[stage][k << 1] = new Sprite(sprites[stageScripts[stage][(k << 1) + 1][5]], 0, 0);
					if (stageScripts[stage][(k << 1) + 1][6] >= 0)
					{
						slotTracks[stage][k << 1].setAnimation(stageScripts[stage][(k << 1) + 1][6], -1);
					}
					pendingScripts[(k << 1) + 1] = stageScripts[stage][((k << 1) + 1) + 1];
				}
				else
				{
					return;
				}
			}
		}
	}
	static short getCommandParam(int stageIndex, int entryIndex)
	{
		return stageScripts[stageIndex][entryIndex][3];
	}
	/**
	 * Draws every record of a stage in order, so later records paint over earlier ones.
	 */
	static void renderStage(int stage)
	{
		int entries = stageScripts[stage].length;
		// When stage 5's list fits without scrolling, its last two records are not drawn.
		if (5 == stage && entryCount <= visibleCount)
		{
			entries -= 2;
		}
		for (int i = 0; i < entries; ++i)
		{
			if (stageScripts[stage][i] != null)
			{
				short[] cmd = stageScripts[stage][i];
				
				switch (cmd[0])
				{
					case 0xC9:
						// 0xC9 packs cmd[7..9] into 0xRRGGBB and draws a solid box of size cmd[5]
						// x cmd[6].
						GameCanvas.setColor((cmd[7] & 0xff) << 16 | (cmd[8] & 0xff) << 8 | cmd[9] & 0xff);
						GameCanvas.drawDotOnScreen(cmd[2], cmd[3], cmd[5], cmd[6]);
						break;
					case 0xCA:
						drawPrimitive(cmd, 0, 0);
						break;
					case 0xCD:
						drawSpriteCommand(stage, cmd, i, 0, 0);
						break;
					case 0xCC:
						int msgId = (int)cmd[15];
						if (msgId != -1)
						{
							drawTextCommand(GameWorld.getString(msgId), cmd, 0, 0, -1);
						}
						break;
					// 0xD0 draws the visible list rows of the activated stage. It does nothing
					// until activateStage has run.
					case 0xD0:
						if (stageActive)
						{
							int aStage = activeStage;
							int slot = cursor;
							int count = entryCount;
							// Rows scrolled out above or below the window are set back to their
							// idle animation, so they do not resume mid-animation when they scroll
							// in.
							for (int j = 0; j < scrollOffset; ++j)
							{
								if (slotTracks[aStage][j] != null)
								{
									slotTracks[aStage][j].setAnimation(stageScripts[aStage][(j << 1) + 1][6], -1);
								}
							}
							for (int j = scrollOffset + visibleCount; j < count; ++j)
							{
								if (slotTracks[aStage][j] != null)
								{
									slotTracks[aStage][j].setAnimation(stageScripts[aStage][(j << 1) + 1][6], -1);
								}
							}
							for (int j = 0; j < (entryCount < visibleCount ? entryCount : visibleCount); ++j)
							{
								if (pendingScripts[j << 1] != null)
								{
									short[] cmdA;
									short[] cmdB;
									// Row j shows entry scrollOffset + j. The modulo keeps the
									// index inside entryCount.
									int selected = (scrollOffset + j) % entryCount;
									// The cursor row takes field 15 of its record and other rows
									// take field 14. The value later overrides cmd[8] of the text
									// record and is passed on as src.
									short selectedAlt = slot == selected ? stageScripts[aStage][(selected << 1) + 1][15] : stageScripts[aStage][(selected << 1) + 1][14];
									short defaultFrame = (short)-1;
									// Copy pending script row
									short[] srcA = pendingScripts[j << 1];
									// Works on a copy so the stored pending record is never
									// changed while drawing.
									cmdA = new short[srcA.length];
									for (int k = 0; k < cmdA.length; ++k)
									{
										cmdA[k] = srcA[k];
									}
									short spriteCode = cmdA[5];
									short spriteFrame = cmdA[6];
									short animWindowB = cmdA[7];
									short animWindowC = cmdA[8];
									short animWindowD = cmdA[2];
									short animWindowE = cmdA[3];
									AnimSet sprite = sprites[(int)spriteCode];
									if (sprite != null)
									{
										if (slotTracks[aStage][selected] == null)
										{
											slotTracks[aStage][selected] = new Sprite();
											slotTracks[aStage][selected].setAnimSet(sprite);
											slotTracks[aStage][selected].setAnimation(spriteFrame, toStep(defaultFrame));
										}
										// On the cursor row, the sprite plays from its idle frame
										// to cmdA[7]. Once that animation has played through,
										// it moves on to cmdA[8]. Other rows are held on
										// the idle frame.
										if (cursor == selected)
										{
											if (animWindowB >= 0 && slotTracks[aStage][selected].animId == spriteFrame)
											{
												slotTracks[aStage][selected].setAnimation(animWindowB, 1);
											}
											else if (animWindowC >= 0 && slotTracks[aStage][selected].animId == animWindowB && slotTracks[aStage][selected].isPlaying())
											{
												slotTracks[aStage][selected].setAnimation(animWindowC, -1);
											}
										}
										else
										{
											slotTracks[aStage][selected].setAnimation(spriteFrame, -1);
										}
										slotTracks[aStage][selected].update(GameCanvas.frameDelta);
										slotTracks[aStage][selected].setPosition((int)animWindowD, (int)animWindowE);
										slotTracks[aStage][selected].paint();
									}
									if (lastSlot != selected)
									{
										// Copy pending script row B
										short[] srcB = pendingScripts[(j << 1) + 1];
										cmdB = new short[srcB.length];
										for (int k = 0; k < cmdB.length; ++k)
										{
											cmdB[k] = srcB[k];
										}
										if (selectedAlt >= 0)
										{
											cmdB[8] = (short)selectedAlt;
										}
										// Only the low 28 bits of the id select the string, so a
										// flagged entry still shows its text.
										drawTextCommand(GameWorld.getString(entryIds[scrollOffset + j] & 0xFFFFFFF).toUpperCase(), cmdB, 0, 0, (int)selectedAlt);
										// Entry id 60 gets an extra frame from worldAnims[9] at
										// the label's position while the HUD is not hidden.
										if ((entryIds[scrollOffset + j] & 0xFFFFFFF) == 60 && !GameWorld.hudHidden)
										{
											GameWorld.worldAnims[9].draw(GameCanvas.currentGraphics, 10, 0, (int)cmdB[2], (int)cmdB[3], 0);
										}
									}
								}
							}
						}
						break;
				}
			}
		}
	}
	/**
	 * Reads the 8-byte header into dest[0..4]: the unsigned opcode, three 16-bit values, then an
	 * unsigned byte. Returns the cursor just past it. Drawing code uses dest[2] and dest[3] as the
	 * position.
	 */
	private static int readHeader(byte[] blob, int cursor, short[] dest)
	{
		dest[0] = (short)(GameCanvas.byteAt(blob, cursor) & 0xff);
		cursor += 1;
		dest[1] = GameCanvas.readShortAt(blob, cursor);
		cursor += 2;
		dest[2] = GameCanvas.readShortAt(blob, cursor);
		cursor += 2;
		dest[3] = GameCanvas.readShortAt(blob, cursor);
		cursor += 2;
		dest[4] = (short)(GameCanvas.byteAt(blob, cursor) & 0xff);
		cursor += 1;
		return cursor;
	}
	/**
	 * Draws stage 9's record 6 with its frame replaced by spriteId. cmd[17] = -1 forces the static
	 * drawFrame path. A copy is drawn, so the stored record keeps its values; only offsetY is
	 * applied.
	 */
	static void showItem(int stageIndex, int entryIndex, int spriteId, int offsetX, int offsetY)
	{
		short[] cmdA = stageScripts[9][6];
		short[] cmd;
		short[] src = cmdA;
		cmd = new short[src.length];
		for (int i = 0; i < cmd.length; ++i)
		{
			cmd[i] = src[i];
		}
		cmd[6] = (short)spriteId;
		cmd[17] = -1;
		drawSpriteCommand(9, cmd, 6, 0, offsetY);
	}
	public static final void setHudSprite(int slot, AnimSet anim)
	{
		hudSprites[slot] = anim;
	}
	/**
	 * dimH becomes drawTextCommand's src, replacing the record's field 8 when it is non-negative.
	 */
	public static final void drawTextAt(String text, int stage, int slot, int unused, int baseY, int dimH)
	{
		drawTextCommand(text, stageScripts[stage][slot], 0, baseY, dimH);
	}
	/**
	 * Draws a box at cmd[2], cmd[3] (plus the given offsets) of size cmd[5] x cmd[6], with alpha
	 * from cmd[7] and RGB from cmd[8..10]. Alpha 0 draws nothing and 255 draws opaque. Any other
	 * value goes through the scratch fill, for example alpha 128 on red packs to 0x80FF0000.
	 */
	private static void drawPrimitive(	short[] cmd, int flipX, int flipY	)
	{
		int x = (int)cmd[2] + flipX;
		int y = (int)cmd[3] + flipY;
		short width = cmd[5];
		short height = cmd[6];
		int color = (cmd[8] & 0xff) << 16 | (cmd[9] & 0xff) << 8 | cmd[10] & 0xff;
		int alpha = cmd[7] & 0xff;
		int packedRgba = color | (alpha << 24);
		if (alpha != 0)
		{
			if (alpha == 255)
			{
				GameCanvas.setColor(packedRgba);
				GameCanvas.drawAtScreen(x, y, (int)width, (int)height);
			}
			else
			{
				GameCanvas.fillScratch(packedRgba);
				GameCanvas.drawTiledRect(GameCanvas.currentGraphics, x, y, (int)width, (int)height);
			}
		}
	}
	public static final void moveCursorNoWrap()
	{
		moveCursor(false);
	}
	/**
	 * Masks off the flag bits. The cursor must index a loaded entry.
	 */
	public static final int getCurrentId()
	{
		return entryIds[cursor] & 0xFFFFFFF;
	}
	public static final void drawLabelById(int textId, int stage, int slot, int topY, int dimH)
	{
		drawTextCommand(GameWorld.getString(textId), stageScripts[stage][1], 0, 0, -1);
	}
	/**
	 * Moves through the entries as pairs (0,1), (2,3) and so on, with one branch per call in the
	 * order shown. 0x404 steps back 2 unless the cursor is at scrollOffset or 1, and 0x900 steps
	 * forward 2 while cursor + 2 < entryCount and the cursor is not 7. 0x1010 moves an odd cursor
	 * to its even partner, and 0x2040 moves an even cursor to the odd one unless it is the last
	 * entry. With 6 entries, 0x900 takes cursor 3 to 5, then stops.
	 */
	public static final void handleCursorKeys()
	{
		if (GameWorld.hasFlagB(0x404))
		{
			if (cursor != scrollOffset && cursor != 1)
			{
				cursor -= 2;
			}
		}
		else if (GameWorld.hasFlagB(0x900))
		{
			if (cursor + 2 < entryCount && cursor != 7)
			{
				cursor += 2;
			}
		}
		else if (GameWorld.hasFlagB(0x1010))
		{
			if (cursor % 2 != 0)
			{
				cursor--;
			}
		}
		else if (GameWorld.hasFlagB(0x2040) && cursor % 2 == 0 && cursor != entryCount - 1)
		{
			cursor++;
		}
	}
	/**
	 * Allocates 40 script slots, 10 sprites, 2 fonts and 12 stages of 24 tracks each. Stage
	 * numbers used with slotTracks must stay below 12.
	 */
	static final void reset()
	{
		stageScripts = new short[0x28][][];
		rawScripts = new short[0x28][][];
		for (int i = 0; i < 0x28; i++)
		{
			stageScripts[i] = null;
			rawScripts[i] = null;
		}
		sprites = new AnimSet[0xa];
		hudSprites = new AnimSet[0x2];
		pendingScripts = null;
		slotTracks = new Sprite[0xc][];
		for (int i = 0; i < 0xc; i++)
		{
			slotTracks[i] = new Sprite[0x18];
		}
		stageActive = false;
	}
	public static final void drawUpperLabel(int textId, int stage, int slot, int topY, int dimH)
	{
		drawTextCommand(GameWorld.getString(textId).toUpperCase(), stageScripts[4][1], 0, 0, -1);
	}
	/**
	 * Width of the record's first frame, from stage 7. Field 6 is taken as a frame index, else
	 * frame 0 of animation field 7, else frame 0 of animation field 17; if all are negative the
	 * result is 0.
	 */
	static int getSpriteValue(int stage, int spriteIndex)
	{
		int result = 0;
		AnimSet anim = sprites[(int)stageScripts[7][spriteIndex][5]];
		if (stageScripts[7][spriteIndex][6] >= 0)
		{
			result = anim.getFrameWidth(stageScripts[7][spriteIndex][6]);
		}
		else if (stageScripts[7][spriteIndex][7] >= 0)
		{
			result = anim.getFrameWidth(anim.getFrameIndex(stageScripts[7][spriteIndex][7], 0));
		}
		else if (stageScripts[7][spriteIndex][17] >= 0)
		{
			result = anim.getFrameWidth(anim.getFrameIndex(stageScripts[7][spriteIndex][17], 0));
		}
		return result;
	}
	/**
	 * Sets the sign bit on every matching id so moveCursor skips it. With shiftAll, each slot from
	 * the match onward takes the next slot's value, so the entry is dropped instead. For example,
	 * [4,7,9] without 7 becomes [4,9] with entryCount 2, and the cursor is re-placed as in
	 * loadEntries.
	 */
	public static void removeEntry(int targetId, boolean shiftAll)
	{
		boolean shouldShift = false;
		for (int i = 0; i < entryCount; i++)
		{
			if (entryIds[i] == targetId)
			{
				entryIds[i] = entryIds[i] | Integer.MIN_VALUE;
				if (shiftAll)
				{
					shouldShift = true;
				}
			}
			if (shouldShift)
			{
				entryIds[i] = entryIds[i + 1];
			}
		}
		if (shouldShift)
		{
			entryCount--;
			if (cursor >= entryCount)
			{
				cursor = 0;
			}
			if (cursor > visibleCount - 1)
			{
				scrollOffset = cursor - (visibleCount - 1);
			}
		}
	}
	/**
	 * Height counterpart of getSpriteValue, with the same field priority and the same 0 result.
	 */
	static int getSpriteExtent(int stage, int spriteIndex)
	{
		int result = 0;
		AnimSet anim = sprites[(int)stageScripts[7][spriteIndex][5]];
		if (stageScripts[7][spriteIndex][6] >= 0)
		{
			result = anim.getFrameHeight(stageScripts[7][spriteIndex][6]);
		}
		else if (stageScripts[7][spriteIndex][7] >= 0)
		{
			result = anim.getFrameHeight(anim.getFrameIndex(stageScripts[7][spriteIndex][7], 0));
		}
		else if (stageScripts[7][spriteIndex][17] >= 0)
		{
			result = anim.getFrameHeight(anim.getFrameIndex(stageScripts[7][spriteIndex][17], 0));
		}
		return result;
	}
	/**
	 * Header x plus field 15 of a stage 7 record; getPosY adds field 16 to the header y the same
	 * way.
	 */
	static int getPosX(int stage, int spriteIndex)
	{
		return stageScripts[7][spriteIndex][2] + stageScripts[7][spriteIndex][15];
	}
	static int getPosY(int stage, int spriteIndex)
	{
		return stageScripts[7][spriteIndex][3] + stageScripts[7][spriteIndex][16];
	}
	/**
	 * Writing field 17 changes which animation getSpriteValue and getSpriteExtent fall back to,
	 * and whether drawSpriteCommand takes the tracked path.
	 */
	static void setTargetId(int stage, int spriteIndex, int targetId)
	{
		stageScripts[7][spriteIndex][17] = (short)targetId;
	}
	static final void drawEntry(int stage, int entryIndex, int offsetX, int offsetY)
	{
		drawSpriteCommand(stage, stageScripts[stage][entryIndex], entryIndex, 0, offsetY);
	}
	/**
	 * Steps the cursor by one, dragging the window along, and repeats past flagged entries.
	 * Example: 6 entries, 4 visible, cursor 0: stepping back reaches -1. With loop it wraps to
	 * cursor 5 and scrollOffset 2; without loop both saved values come back.
	 */
	public static final void moveCursor(boolean loop)
	{
		int savedCursor = cursor;
		int savedScroll = scrollOffset;
		if (GameWorld.hasFlagB(0x404))
		{
			do
			{
				cursor--;
				if (cursor < scrollOffset)
				{
					scrollOffset--;
				}
				if (cursor < 0)
				{
					if (!loop)
					{
						cursor = savedCursor;
						scrollOffset = savedScroll;
						break;
					}
					cursor = entryCount - 1;
					scrollOffset = entryCount - visibleCount < 0 ? 0 : entryCount - visibleCount;
				}
			}
			while ((entryIds[cursor] & Integer.MIN_VALUE) == Integer.MIN_VALUE);
		}
		if (GameWorld.hasFlagB(0x900))
		{
			do
			{
				cursor++;
				if (cursor > scrollOffset + visibleCount - 1)
				{
					scrollOffset++;
				}
				// Reaching entryCount wraps to the top with loop, or restores the saved position
				// without it.
				if (cursor == entryCount)
				{
					if (!loop)
					{
						cursor = savedCursor;
						scrollOffset = savedScroll;
						break;
					}
					cursor = 0;
					scrollOffset = 0;
				}
			}
			while ((entryIds[cursor] & Integer.MIN_VALUE) == Integer.MIN_VALUE);
		}
	}
	/**
	 * Field 7 is the animation that getSpriteValue and getSpriteExtent use when field 6 is
	 * negative.
	 */
	static void setItemSlot(int stage, int spriteIndex, int itemSlot)
	{
		stageScripts[7][spriteIndex][7] = (short)itemSlot;
	}
	static void showFrame(int stage, int entryIndex, int unused, int flipY)
	{
		drawPrimitive(stageScripts[9][2], 0, flipY);
	}
	/**
	 * Draws every record of stage 2 as a sprite command with no offset, using each record's index
	 * as its track slot.
	 */
	static final void drawAll(int stage, int layer, int unused)
	{
		for (int i = 0; i < stageScripts[2].length; ++i)
		{
			drawSpriteCommand(2, stageScripts[2][i], i, 0, 0);
		}
	}

    // Put back to their first values by GloftSAN2 after a destroy.
    static int bonus;
    static int currentStage;
    static int objectiveCount;
    static int[] objectives;
    static int progress;
    static int[] stageFlags;
    static int timer;
}
