package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import java.util.Stack;
import java.util.Vector;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable
{

	private static int markerCount;

	private static int markerCols[];

	private static int markerRows[];

	private static int playerCol;

	private static int playerRow;

	private static int stepCount;

	private static int compareMode;

	private static int scrollStart;

	private static int lineWidth;

	private static String enteredCode;

	private static String infoText;

	private static int offsetX4;

	private static int offsetY5;

	private static int frameScale;

	private static int maxWidth;

	private static int boxWidth;

	private static int scrollOffset;

	private static int drawFlags;

	private static int frameCount;

	private static int frameIndex;

	private static boolean scrolling;

	private static long scrollTimer;

	public static String[] labels;

	public static SpriteSheet[] spriteSheets;

	public static int level2;

	public static int textWidth;

	public static int themeIndex;

	private static int thresholdG;

	private static int thresholdH;

	public static boolean hardMode;

	private static int configTable[][];

	private static int configValues[];

	private static boolean flagF;

	private static boolean flagG;

	static CanvasPainter canvas = null;

	private static int thresholdA = 262144;

	private static int thresholdB = 80;

	private static int thresholdC = 3276;

	private static int thresholdD = 40;

	private static int thresholdE = 140;

	private static int thresholdF = 2457;

	private static int thresholdMax = 4096;

	private static boolean flagD = false;

	private static boolean flagE = false;

	private static int thresholdSpan = GameEngine.thresholdMax - GameEngine.thresholdF;

	private static boolean configLoaded = true;

	private static int headerOffset = -200;

	private static int[] colors;

	public static int boardRows;

	public static int boardCols;

	public static int cellSize;

	private static MazeWalker visitedCells[];

	private static int visitedCount;

	private static int cellTotal;

	public static MazeWalker cells[][];

	private static Stack opStack;

	private static Vector messageQueue;

	private static char costTable[];

	private static int answerBase;

	private static int[] scores;

	private static byte[] emptyByteListC;

	private static byte[] emptyByteListD;

	private static int[][] cardTable;

	private static int[] themeValues;

	private static int fontWidthTable[];

	private static String labels2[];

	private static byte saveData[];

	private static void drawMaze(CanvasPainter painter)
	{
		// Cells are indexed [col][row]. The board is centred on 240x320 and lowered by 12, so 6
		// columns of 30 give width 180 and left 30. The backdrop extends cellSize/10 beyond each
		// edge.
		int boardWidth = boardCols * cellSize;
		int boardHeight = boardRows * cellSize;
		int left = 240 - boardWidth >> 1;
		int top = (320 - boardHeight >> 1) + 12;
		fillAlphaRect(canvas, left - cellSize / 10, top - cellSize / 10, boardWidth + cellSize / 5, boardHeight + cellSize / 5, 2130720103);
		for(int row = 0; row < boardRows; row++)
		{
			for(int col = 0; col < boardCols; col++)
			{
				MazeWalker cell = cells[col][row];
				int cellX = left + cellSize * col;
				int cellY = top + cellSize * row;
				int bottom = 0;
				int right = 0;
				int wallTop = 0;
				int wallLeft = 0;
				for(int side = 0; side < 4; side++)
				{
					if(cell.walls[side] != 0)
					{
						// Walls are cellSize/5 thick and centred on the cell edge, so neighbouring
						// cells paint their shared wall over each other.
						int half = cellSize / 5 / 2;
						// sides: 0 left, 1 top, 2 right, 3 bottom
						switch(side)
						{
							case 0:
								wallLeft = cellX - half;
								wallTop = cellY - half;
								right = cellX + half;
								bottom = cellSize + cellY + half;
								break;
							case 1:
								wallLeft = cellX - half;
								wallTop = cellY - half;
								right = cellSize + cellX + half;
								bottom = cellY + half;
								break;
							case 2:
								wallLeft = cellSize + cellX - half;
								wallTop = cellY - half;
								right = cellSize + cellX + half;
								bottom = cellSize + cellY + half;
								break;
							case 3:
								wallLeft = cellX - half;
								wallTop = cellSize + cellY - half;
								right = cellSize + cellX + half;
								bottom = cellSize + cellY + half;
								break;
							default:
								break;
						}
						int color = 7142652;
						// Walls on the path's entry and exit sides take the path colour.
						if(cell.onPath && (side == cell.pathFrom || side == cell.pathTo))
						{
							color = 16579584;
						}
						painter.setColor(color);
						painter.fillRect(wallLeft, wallTop, right - wallLeft, bottom - wallTop);
					}
				}
			}
		}
		// The player is drawn first, so markers on the same cell are painted over it.
		drawAnimFrame(14, 11, themeValues[themeIndex], playerCol * cellSize + left + cellSize / 2, playerRow * cellSize + top + cellSize / 2);
		for(int n = 0; n < markerCount; n++)
		{
			drawAnimFrame(14, 11, themeValues[themeIndex], markerCols[n] * cellSize + left + cellSize / 2, markerRows[n] * cellSize + top + cellSize / 2);
			drawAnimFrame(13, 0, themeValues[themeIndex], markerCols[n] * cellSize + left + cellSize / 2, markerRows[n] * cellSize + top + cellSize / 2);
		}
	}

	public static void fillColorRect(CanvasPainter painter, int x, int y, int width, int height, int color)
	{
		painter.setColor(color);
		painter.fillRect(x, y, width, height);
	}

	// Draws an RGB block clipped to the 240x320 screen
	private static void drawRgbClipped(CanvasPainter painter, int[] rgb, int offset, int scanLength, int x, int y, int width, int height)
	{
		int drawX;
		if(x < 0)
		{
			width += x;
			drawX = 0;
			offset = 0 - x;
		}
		else if(x + width > 240)
		{
			width -= x + width - 240;
			drawX = x;
		}
		else
		{
			drawX = x;
		}
		// Rows cut off at the top advance offset by whole scan lines: y = -5 with scanLength 40
		// adds 200 and drops 5 rows. Nothing is drawn if clipping leaves no width or height.
		if(y < 0)
		{
			offset += -y * scanLength;
			height += y;
			y = 0;
		}
		else if(y + height > 320)
		{
			height -= y + height - 320;
		}
		if(width > 0 && height > 0)
		{
			painter.drawRGB(rgb, offset, scanLength, drawX, y, width, height, true);
		}
	}

	// Randomized maze carving: walks to unvisited neighbours, jumping back to a visited cell at dead ends
	private static void carveMaze(MazeWalker cell)
	{
		// Runs until cellTotal cells are visited, so cellTotal must equal boardCols * boardRows
		// and visitedCells must hold that many entries. Wall indices are 0 left, 1 top, 2 right, 3
		// bottom, and each move clears the shared wall on both cells.
		while(visitedCount != cellTotal)
		{
			boolean known = false;
			// Scans linearly so a cell reached again after a jump is not recorded twice.
			for(int n = 0; n < visitedCount; n++)
			{
				if(visitedCells[n] == cell)
				{
					known = true;
					break;
				}
			}
			if(!known)
			{
				cell.visited = true;
				visitedCells[visitedCount++] = cell;
			}
			MazeWalker[] open = new MazeWalker[4];
			int openCount = 0;
			if(cell.col - 1 >= 0)
			{
				MazeWalker neighbour = cells[cell.col - 1][cell.row];
				if(!neighbour.visited)
				{
					open[openCount] = neighbour;
					openCount++;
				}
			}
			if(cell.row - 1 >= 0)
			{
				MazeWalker neighbour = cells[cell.col][cell.row - 1];
				if(!neighbour.visited)
				{
					open[openCount] = neighbour;
					openCount++;
				}
			}
			if(cell.col + 1 < boardCols)
			{
				MazeWalker neighbour = cells[cell.col + 1][cell.row];
				if(!neighbour.visited)
				{
					open[openCount] = neighbour;
					openCount++;
				}
			}
			if(cell.row + 1 < boardRows)
			{
				MazeWalker neighbour = cells[cell.col][cell.row + 1];
				if(!neighbour.visited)
				{
					open[openCount] = neighbour;
					openCount++;
				}
			}
			// At a dead end it restarts from a random visited cell instead of backtracking along a
			// stack.
			if(openCount == 0)
			{
				cell = visitedCells[FixedMath.randomRange(0, visitedCount - 1)];
				continue;
			}
			// openCount becomes the index of the last filled slot, matching the inclusive bound
			// used in randomRange(0, visitedCount - 1).
			openCount--;
			MazeWalker next = open[FixedMath.randomRange(0, openCount)];
			if(next.col < cell.col)
			{
				next.walls[2] = 0;
				cell.walls[0] = 0;
			}
			else if(next.row < cell.row)
			{
				next.walls[3] = 0;
				cell.walls[1] = 0;
			}
			else if(next.col > cell.col)
			{
				next.walls[0] = 0;
				cell.walls[2] = 0;
			}
			else if(next.row > cell.row)
			{
				next.walls[1] = 0;
				cell.walls[3] = 0;
			}
			cell = next;
		}
	}

	private static void setText(String str, int x, int y, int width, int height, int flags, int lines)
	{
		// Does nothing when the same text is already set, so a layout change with an unchanged
		// string is ignored.
		if(infoText == null || !infoText.equals(str))
		{
			infoText = str;
			drawFlags = flags;
			// lines == -1 selects scrolling mode. In that mode height becomes boxWidth, and
			// scrolling starts half a box before the text.
			if(lines == -1)
			{
				offsetX4 = x;
				offsetY5 = y;
				maxWidth = width;
				boxWidth = height;
				scrollOffset = 0;
				scrolling = true;
				scrollTimer = 0L;
				scrollOffset = scrollStart = -boxWidth / 2;
				lineWidth = measureText(infoText, flags, maxWidth);
			}
			else
			{
				scrolling = false;
				measureText(infoText, flags, width);
				// textWidth is read right after the measure call, so it must reflect this text at
				// this width. The box is right-aligned to x + width.
				int left = x + width - textWidth;
				int wrapWidth = textWidth;
				frameScale = lines;
				int textHeight = measureText(infoText, flags, wrapWidth);
				int lineHeight = fontWidthTable[(0xf000 & flags) >> 12];
				int totalLines = textHeight / lineHeight;
				// Short text is always shrunk with its bottom kept at y + height. Long text is cut
				// to pages of frameScale lines only when the box centre lies above y 200.
				if(height / 2 + y < 200)
				{
					if(textHeight < height)
					{
						y = y + height - textHeight;
						frameScale = totalLines;
						height = textHeight;
					}
					else if(textHeight > height)
					{
						int pageHeight = frameScale * lineHeight;
						y = y + height - pageHeight;
						height = pageHeight;
					}
				}
				else if(textHeight < height)
				{
					y = y + height - textHeight;
					height = textHeight;
				}
				// The page count rounds up: 7 lines at 3 per page give 3 pages. frameScale must be
				// nonzero, including when it is reset to totalLines.
				frameCount = totalLines / frameScale;
				offsetX4 = left;
				offsetY5 = y;
				maxWidth = wrapWidth;
				boxWidth = height;
				lineWidth = measureText(infoText, flags, maxWidth);
				if(totalLines % frameScale != 0)
				{
					frameCount++;
				}
				frameIndex = 0;
			}
		}
	}

	private static void appendOperator(StringBuffer stringBuffer, TileCell item)
	{
		// Pops operators whose precedence is not lower than the new one, stopping at '(', then
		// pushes the new operator.
		while (!opStack.isEmpty())
		{
			TileCell item2 = (TileCell)opStack.peek();
			if(item2.symbol == '(' || item2.value < item.value)
			{
				break;
			}
			messageQueue.addElement(item2);
			opStack.pop();
			stringBuffer.append(item2.symbol == 42 ? item2.symbol : item2.symbol == 47 ? item2.symbol : (item2.symbol == 43) ? item2.symbol : item2.symbol);
		}
		opStack.push(item);
	}

	/**
	 * Replaces one number in the token list with "a op b". Entries that parse non-negative are
	 * numbers, "-k" is operator code k, and "-5" and "-6" wrap the new triple. The list needs at
	 * least one non-negative entry or the search below never ends.
	 */
	private static void mutateSequence(Vector sequence, boolean param)
	{
		boolean sortFlag2 = false;
		int pos = sequence.size();
		int idx = FixedMath.randomRange(0, pos - 1);
		int leftVal = Integer.parseInt((String)sequence.elementAt(idx));
		// Steps forward circularly from the random index to the first number.
		while (leftVal < 0)
		{
			idx = (idx + 1) % pos;
			leftVal = Integer.parseInt((String)sequence.elementAt(idx));
		}
		// Each later rule overrides the earlier ones, so the last matching condition picks the
		// operator.
		int operator = FixedMath.randomRange(1, param ? 4 : 3 );
		if(level2 <= 10)
		{
			operator = FixedMath.randomRange(1, 2);
		}
		if((hardMode) && (level2 < 33))
		{
			operator = FixedMath.randomRange(1, 2);
		}
		if((compareMode == 1) && (level2 < 33))
		{
			operator = FixedMath.randomRange(0, 100) < 50 ? 1: 3;
		}
		if((compareMode == -1) && (level2 < 33))
		{
			operator = FixedMath.randomRange(0, 100) < 50 ? 2: 4;
		}
		if((stepCount >= 3)  && (level2 < 40))
		{
			int prevVal;
			if(idx > 0)
			{
				prevVal = Integer.parseInt((String)sequence.elementAt(idx - 1));
				operator = -prevVal;
			}
			else
			{
				operator = FixedMath.randomRange(0, 100) < 50 ? 1: 2;
			}
		}
		int firstOp;
		int secondOp;
		if(operator == 1)
		{
			firstOp = FixedMath.randomRange(1, answerBase);
			secondOp = FixedMath.randomRange(1, answerBase);
		}
		else
		{
			firstOp = 0;
			secondOp = 0;
		}
		if(operator == 2)
		{
			secondOp = FixedMath.randomRange(1, answerBase);
			firstOp = leftVal + firstOp;
		}
		if(operator == 3)
		{
			if(level2 < 33)
			{
				secondOp = FixedMath.randomRange(1, 8);
				firstOp = FixedMath.randomRange(1, 8);
			}
			else
			{
				secondOp = FixedMath.randomRange(1, answerBase);
				firstOp = FixedMath.randomRange(1, answerBase);
			}
		}
		// Both branches make firstOp a multiple of secondOp, so the division comes out whole, e.g.
		// factor 3 and secondOp 4 give 12 / 4.
		if(operator == 4)
		{
			if(level2 < 33)
			{
				int factor = FixedMath.randomRange(1, 5);
				secondOp = FixedMath.randomRange(1, 8);
				firstOp = factor * secondOp;
			}
			else
			{
				secondOp = FixedMath.randomRange(1, answerBase);
				firstOp = secondOp * leftVal;
			}
		}
		// When the new operator's costTable entry is lower than an adjacent operator's, the triple
		// is wrapped in the -5 and -6 markers.
		if(level2 < 66)
		{
			if(idx > 0)
			{
				int prevVal;
				if(costTable[(operator << 1) + 1] < costTable[(prevVal = -Integer.parseInt((String)sequence.elementAt(idx - 1)) << 1) + 1])
				{
					sortFlag2 = true;
				}
			}
			if(idx < (sequence.size() - 1))
			{
				int nextVal;
				if(costTable[(operator << 1) + 1] < costTable[(nextVal = -Integer.parseInt((String)sequence.elementAt(idx + 1)) << 1) + 1])
				{
					sortFlag2 = true;
				}
			}
		}
		// With operator 3 and no wrapping, ["7"] becomes [firstOp, "-3", secondOp]. With wrapping,
		// "-5" comes before those three entries and "-6" after them.
		sequence.removeElementAt(idx);
		int insertIdx = idx;
		if(sortFlag2)
		{
			sequence.insertElementAt("-5", idx);
			insertIdx = idx + 1;
		}
		sequence.insertElementAt(firstOp + "", insertIdx++);
		sequence.insertElementAt("-" + operator, insertIdx++);
		sequence.insertElementAt(secondOp + "", insertIdx++);

		if(sortFlag2)
		{
			sequence.insertElementAt("-6", insertIdx);
		}
	}

	private static void markFlag(boolean on, int idx)
	{
		// Each index has two slots, filled C first, then D. Once both are set, an on call stores C
		// -1 and D 1, and an off call stores C 1 and D -1.
		if(emptyByteListC[idx] == 0) {
			emptyByteListC[idx] = (byte)(on ? 1 : -1);
		}
		else if(emptyByteListD[idx] == 0) {
			emptyByteListD[idx] = (byte)(on ? 1 : -1);
		}
		else if(on){
			emptyByteListD[idx] = 1;
			emptyByteListC[idx] = -1;
		}
		else {
			emptyByteListC[idx] = 1;
			emptyByteListD[idx] = -1;
		}
	}

	private static void drawHeader(boolean showScore, int labelIndex, int palette)
	{
		spriteSheets[107].setPalette(palette);
		drawFrame(107, 0, 120, 0);
		if(showScore)
		{
			applyPalette(palette);
			if(isScoreHidden())
			{
				drawString("?", 70, 4, palette | 0x1020);
			}
			else
			{
				drawString(replaceFirst(labels[1502], "[V]", new StringBuffer().append(getScore()).toString()), 70, 4, palette | 0x1020);
			}
		}
		// -1 means no label, and 35 shows getTitleText() instead. The x is 237 - headerOffset, so
		// the default -200 puts it at 437, past the 240-pixel width.
		if(labelIndex != -1)
		{
			String label = labels[labelIndex];
			drawString(labelIndex == 35 ? getTitleText() : label, 237 - headerOffset, 4, palette | 0x1020);
		}
	}

	// Computes the edge anchor (out[0], out[1]) and the outer point (out[2], out[3]) of one of 16 slots around a square
	private static void computeEdgePoints(int[] out, int slot, int centerX, int centerY, int size)
	{
		// Slots run clockwise, four per side: left bottom-up, top left-to-right, right top-down,
		// bottom right-to-left. With size 40 (step 10), slot 0 sits at y 35 on the left edge, slot
		// 4 at x 5 on top, and slot 12 at x 35 on the bottom. The outer point lies 12 px outside
		// the edge.
		int step = size / 4;
		int halfStep = step >> 1;
		int side = slot / 4;
		if(side == 0)
		{
			out[0] = 0;
			out[1] = (4 - slot) * step - halfStep;
			out[2] = -12;
			out[3] = out[1];
		}
		if(side == 1)
		{
			out[0] = (slot - 4) * step + halfStep;
			out[1] = 0;
			out[2] = out[0];
			out[3] = -12;
		}
		if(side == 2)
		{
			out[0] = size;
			out[1] = (slot - 8) * step + halfStep;
			out[2] = size + 12;
			out[3] = out[1];
		}
		if(side == 3)
		{
			out[0] = step * (16 - slot) - halfStep;
			out[1] = size;
			out[2] = out[0];
			out[3] = size + 12;
		}
		// Moves the points from square-local to screen coordinates centred on (centerX, centerY).
		out[0] += centerX - (size >> 1);
		out[1] += centerY - (size >> 1);
		out[2] += centerX - (size >> 1);
		out[3] += centerY - (size >> 1);
	}

	private static void drawConnections(int[] links, int centerX, int centerY, int size, boolean drawEnds, boolean highlight, boolean thick)
	{
		// Each links entry belongs to one slot. Bit 0x200 marks it connected, the low byte is the
		// target slot, and bits 16-23 are the colour index. links should hold at most 16 entries
		// to match the slots computeEdgePoints lays out.
		int length = links.length;
		int[] from = new int[4];
		int[] to = new int[4];
		for(int slot = 0; slot < length; slot++)
		{
			if((links[slot] & 0x200) != 0)
			{
				computeEdgePoints(from, slot, centerX, centerY, size);
				computeEdgePoints(to, links[slot] & 0xff, centerX, centerY, size);
				int colorIndex = links[slot] >> 16 & 0xff;
				canvas.setColor(colors[colorIndex]);
				drawLine(from[0], from[1], to[0], to[1], thick);
				if(drawEnds)
				{
					drawLine(to[0], to[1], to[2], to[3], thick);
				}
				if(drawEnds)
				{
					SpriteSheet sheet = spriteSheets[33];
					if(!highlight)
					{
						// Ends that are not highlighted use the palette 8 above the line colour.
						colorIndex += 8;
					}
					sheet.setPalette(colorIndex);
					int side = slot / 4;
					drawFrame(33, side, from[0], from[1]);
					drawFrame(33, 4, to[2], to[3]);
					if(highlight)
					{
						// The highlight frames are the side frames shifted by 5.
						side += 5;
						drawFrame(33, side, from[0], from[1]);
					}
				}
			}
		}
	}

	private static void loadConfig(int[][] table, int[] values)
	{
		// values needs at least 13 entries. Entry 6 replaces thresholdMax, and thresholdSpan is
		// recomputed from it; the defaults give 4096 - 2457 = 1639.
		GameEngine.configTable = table;
		GameEngine.configValues = values;
		thresholdA = values[0];
		thresholdB = values[1];
		thresholdC = values[2];
		thresholdD = values[3];
		thresholdE = values[4];
		thresholdF = values[5];
		thresholdSpan = (thresholdMax = values[6]) - thresholdF;
		flagD = values[7] == 1;
		flagE = values[8] == 1;
		thresholdG = values[9];
		thresholdH = values[10];
		flagF = values[11] == 1;
		flagG = values[12] == 1;
		configLoaded = true;
	}

	// Returns one entry of a packed block: a table of end offsets followed by the data
	private static byte[] extractChunk(int[] offsets, byte[] data, int index)
	{
		// The header is offsets.length * 2 + 2 bytes. With 3 offsets the header is 8 bytes, entry
		// 0 is offsets[0] bytes from 8, and entry 1 starts at offsets[0] + 8 with length
		// offsets[1] - offsets[0].
		int start = (offsets.length << 1) + 2;
		int size = offsets[index];
		if(index > 0)
		{
			int header = (offsets.length << 1) + 2;
			start = offsets[index - 1] + header;
			size = offsets[index] - offsets[index - 1];
		}
		byte[] chunk = new byte[size];
		System.arraycopy(data, start, chunk, 0, size);
		return chunk;
	}

	private static int mapIndexB(int index)
	{
		// An index up to 2 gives 122, 3 to 9 gives index + 121, and above 9 gives 123.
		return index > 2 ? index < 3 || index > 9 ? 123 : index + 124 - 3 : 122;
	}

	private static boolean isInRange(int value)
	{
		// With the default thresholdA the limit is 524288 + 262144 = 786432.
		return Math.abs(value) <= 524288 + thresholdA;
	}

	private static void drawOverlay(int palette)
	{
		if(spriteSheets[104] != null)
		{
			spriteSheets[104].setPalette(palette);
			drawAnimFrame(104, 0, themeValues[themeIndex], 120, 160);
		}
	}

	private static int mapIndexA(int index) {
		// An index up to 2 gives 2 * index + 1, 3 to 9 gives 1, and above 9 gives 2 * index - 19
		// (10 gives 1).
		return (index > 2) ? (((index < 3) || (index > 9)) ? (index << 1) + 1 - 20: 1): (index << 1) + 1;
	}

	private static int mapKeyGroup(int key)
	{
		return (key == 5) || (key == 12) || (key == 10) || (key == 11) || (key == 6) ? 38 : 37;
	}

	private static int getFrameOffset(int code)
	{
		// Codes 2 and 12 keep 2, and unlisted codes give 0.
		int offset = 2;
		if(code != 2)
		{
			if(code == 1)
			{
				offset = 4;
			}
			else if(code == 3)
			{
				offset = 6;
			}
			else if(code == 4)
			{
				offset = 8;
			}
			else if(code == 5)
			{
				offset = 0;
			}
			else if(code == 10)
			{
				offset = 4;
			}
			else if(code != 12)
			{
				offset = code == 11 ? 6 : code == 6 ? 8 : 0;
			}
		}
		return offset;
	}

	private static int findCardIndex(int group, int id)
	{
		// Groups below 5 have 2-int records and the others 3, with the id as the second int.
		// Returns the record number rather than the array offset, or -1 when the id is absent.
		int stride;
		if(group < 5)
		{
			stride = 2;
		}
		else
		{
			stride = 3;
		}
		int count = cardTable[group].length / stride;
		for(int n = 0; n < count; n++)
		{
			if(cardTable[group][n * stride + 1] == id)
			{
				return n;
			}
		}
		return -1;
	}

	private static int getIconId(int code)
	{
		return code != 0 && code != 2 && code != 1 && code != 3 && code != 5 ? 121 : 116;
	}

	// Converts an infix expression to postfix (shunting-yard); tokens are also queued in messageQueue
	private static String toPostfix(String input)
	{
		// * and / have precedence 2, + and - have 1. Equal precedence pops first, so operators are
		// left-associative. The returned string has no separators: "12+3*4" gives "1234*+", so
		// messageQueue is the form that keeps numbers apart.
		opStack.removeAllElements();
		messageQueue.removeAllElements();
		char[] chars = input.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < chars.length; i++)
		{
			TileCell item = new TileCell();
			item.value = 1;
			item.isOperator = false;
			switch(chars[i])
			{
				case '(':
				{
					item.isOperator = true;
					item.symbol = '(';
					opStack.push(item);
					break;
				}
				case ')':
				{
					boolean matched;
					while(true)
					{
						if(opStack.isEmpty())
						{
							matched = false;
							break;
						}
						TileCell top = (TileCell)opStack.peek();
						if(top.isOperator && top.symbol != '(')
						{
							messageQueue.addElement(top);
							opStack.pop();
							buffer.append(top.symbol);
							continue;
						}
						if(top.isOperator)
						{
							opStack.pop();
							matched = true;
							break;
						}
					}
					if(!matched)
					{
						// A ')' with no '(' left on the stack throws.
						throw new RuntimeException();
					}
					break;
				}
				case '*':
					item.value = 2;
					item.isOperator = true;
					item.symbol = '*';
					appendOperator(buffer, item);
					break;
				case '+':
					item.value = 1;
					item.isOperator = true;
					item.symbol = '+';
					appendOperator(buffer, item);
					break;
				case '-':
					item.value = 1;
					item.isOperator = true;
					item.symbol = '-';
					appendOperator(buffer, item);
					break;
				case '/':
					item.value = 2;
					item.isOperator = true;
					item.symbol = '/';
					appendOperator(buffer, item);
					break;
				default:
				{
					int end;
					// A run of digits becomes one number. Any other character, spaces included,
					// throws "wrong input.".
					for(end = i; end < chars.length && chars[end] >= '0' && chars[end] <= '9'; end++) {}
					if(end == i)
					{
						throw new RuntimeException("wrong input.");
					}
					item.isOperator = false;
					item.number = Integer.parseInt(new String(chars, i, end - i));
					buffer.append(item.number);
					messageQueue.addElement(item);
					// Minus one because the for loop increments i.
					i = end - 1;
					break;
				}
			}
		}
		while(!opStack.isEmpty())
		{
			TileCell item = (TileCell)opStack.pop();
			messageQueue.addElement(item);
			buffer.append(item.symbol);
		}
		return buffer.toString();
	}

	private static int getDelay(int direction)
	{
		// Mapping: 2 gives 15, 1 gives 10, 3 gives 20, 4 gives 15, 5 gives 5, 10 gives 10, 12
		// gives 0, 11 gives 20, 6 gives 5, and anything else 0.
		return direction != 2 ? direction != 1 ? direction != 3 ? direction != 4 ? direction != 5 ? direction != 10 ? direction != 12 ? direction != 11 ? direction != 6 ? 0 : 5 : 20 : 0 : 10 : 5 : 15 : 20 : 10 : 15;
	}

	private static String buildLabel(String input)
	{
		String string = replaceFirst(input, labels2[0], enteredCode);
		// The lowest score picks label 63 + its index, and the first index wins ties. An empty
		// scores array gives label 62. The bytes at saveData 401 and 402 index labels directly.
		int worstIndex = -1;
		int worstValue = 2147483647;
		for(int n = 0; n < scores.length; n++)
		{
			int n2;
			if(worstValue > (n2 = scores[n]))
			{
				worstValue = n2;
				worstIndex = n;
			}
		}
		byte tile1 = saveData[401];
		byte tile2 = saveData[402];
		String string2 = labels2[1];
		String[] labels = GameEngine.labels;
		int score1 = worstIndex + 63;
		string = replaceFirst(string, string2, labels[score1]);
		string2 = labels2[2];
		labels = GameEngine.labels;
		score1 = tile1;
		string = replaceFirst(string, string2, labels[score1]);
		string2 = labels2[3];
		labels = GameEngine.labels;
		score1 = tile2;
		return replaceFirst(string, string2, labels[score1]);
	}

	private static int getTurnWeight(int code)
	{
		// 3 and 4 give 1, 5 and 6 give 2, 7 and 8 give 3, 9 gives 4, and 10 gives 2. Code 2 and
		// unlisted codes give 0.
		int weight = 0;
		if(code != 2)
		{
			if(code != 3 && code != 4)
			{
				if(code != 5 && code != 6)
				{
					if(code != 7 && code != 8)
					{
						if(code == 9)
						{
							weight = 4;
						}
						else if(code == 10)
						{
							weight = 2;
						}
					}
					else
					{
						weight = 3;
					}
				}
				else
				{
					weight = 2;
				}
			}
			else
			{
				weight = 1;
			}
		}
		return weight;
	}

	private static int getTileId(int tileValue) {
		return tileValue != 1 ? tileValue != 2 ? tileValue != 3 ? tileValue != 4 ? tileValue != 5 ? tileValue != 6 ? tileValue != 10 ? tileValue != 11 ? tileValue != 12 ? 126 : 132 : 140 : 136 : 134 : 142 : 138 : 130 : 128 : 144;
	}

	private static int getSpriteFrame(int group)
	{
		return group != 2 ? group != 1 ? group != 3 ? group != 4 ? group != 5 ? group != 10 ? group != 12 ? group != 11 ? group != 6 ? 1 : 6 : 21 : 1 : 11 : 6 : 16 : 21 : 11 : 16;
	}
}
