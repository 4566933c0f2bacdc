package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class GameData extends GameCanvas implements Constants, Runnable {
   private static byte[][] chunkData;
   private static int loadCounter;
   private static InputStream bufferStream;
   private static String[] textTable;
   private static String[] menuLabels;
   static GloftMOTR midlet;
   public static Sprite[] sprites;
   private static Sprite[] fonts;
   private static short frameCounter;
   public static int frameCounter2;
   public static int[] thresholds;
   static int hudCounter;
   public static int gaugeLevel;
   private static short[] blockStates;
   private static int targetScore;
   private static int displayedScore;
   private static int needleTarget;
   private static int blinkCount;
   private static int blinkTimer;
   private static int difficulty;
   private static int gameMode;
   private static int needlePosition;
   private static String currentLabel;
   private static boolean stateRequested;
   private static int modeTwoOffset;
   private static int modeThreeOffset;
   private static boolean menuOpen;
   private static boolean menuClosing;
   private static int[] colorRamp;
   public static byte mode;
   private static byte choiceCursor;
   private static int lastBlock;
   private static boolean modeChanged;
   private static boolean hudVisible;
   private static int[] sectionIndex;
   private static int[] chunkCounts;
   private static int[] clipBuffer;
   private static boolean mirrored;
   private static boolean timerActive;
   private static int[] menuRows;
   private static int stepCounter;
   private static int focusedId;
   private static int hudBase;
   private static int shakeTicks;
   private static int shakeAmp;
   private static int shakeTotal;
   private static int actionCount;
   private static int totalTime;
   private static int langIndex;
   private static int jumpTarget;
   private static int defaultSlot;
   private static int idleTicks;
   private static int pathIndex;
   private static int[][] chunkIndexes;
   private static int failCount;
   private static int bytesRead;
   private static int clock;
   public static long elapsedMs;
   private static long elapsedMs2;
   private static String[][] sectionLabels;
   private static long bestTime;
   private static int offsetY;
   public static CanvasPainter graphics = null;
   private static int rampSize = 256;
   static final int angle90 = scaleAngle(90);
   private static int angle180 = scaleAngle(180);
   private static int angle270 = scaleAngle(270);
   private static int angle360 = scaleAngle(360);
   private static int[][] effectParams;
   static int screenId;
   private static boolean flagB;
   static int baseIndex;
   private static short[] listData;
   private static int flashTimer;
   private static int needleMin;
   private static int needleMax;
   private static int needleRange;
   private static int needleScale;
   private static int layoutOffset;
   private static boolean autoPlay;
   private static boolean dirtyFlag;
   private static byte[] bestScores;
   private static byte[][][] cellFlags;
   private static byte[][] progressData;
   private static int currentState2;
   private static boolean flagA;
   private static boolean flagB2;
   private static String[] hudLabels;
   private static short[][][] screenLayouts;
   private static short[] hudData;

   private static void drawRaceOverlay() {
      // Integer.MIN_VALUE marks the offsets as not yet measured. They are computed once, from the
      // width of a zero time and of 9999, to centre these widgets.
      if (layoutOffset == Integer.MIN_VALUE) {
         layoutOffset = 80 - setWidgetText(1, GameUtil.formatTime(0L));
         modeTwoOffset = 80 - setWidgetText(1, GameUtil.formatTime(0L));
         modeThreeOffset = 40 - setWidgetText(1, GameUtil.getNumberText(9999));
      }

      if ((!menuOpen || menuClosing) && (screenId == 27 || screenId == 39)) {
         short[][] layout = screenLayouts[5];
         int rank = 0;
         currentLabel = null;
         switch (gameMode) {
            case 1:
               if (isElementVisible(2)) {
                  loadLayoutEntry(5, 9);
                  hudData[2] += layoutOffset;
                  runScript(hudData);
                  drawTimeEntry(elapsedMs2, layout[10]);
               }

               // Thresholds are in seconds and elapsedMs2 in milliseconds. The first limit passed
               // wins, so thresholds[1..3] must ascend. For example, thresholds[1] = 60 gives rank
               // 3 under 60000 ms.
               if (elapsedMs2 < thresholds[1] * 1000L) {
                  currentLabel = menuLabels[3];
                  rank = 3;
               } else if (elapsedMs2 < thresholds[2] * 1000L) {
                  currentLabel = menuLabels[2];
                  rank = 2;
               } else if (elapsedMs2 < thresholds[3] * 1000L) {
                  currentLabel = menuLabels[1];
                  rank = 1;
               }

               // The rank label is dropped when its widget is hidden, so nothing is drawn for it
               // below.
               if (!isElementVisible(2)) {
                  currentLabel = null;
               }
               break;
            case 2:
               if (isElementVisible(6)) {
                  loadLayoutEntry(5, 11);
                  hudData[2] += modeTwoOffset;
                  runScript(hudData);
                  drawTimeEntry(elapsedMs2, layout[12]);
                  if (elapsedMs2 < thresholds[1] * 1000L) {
                     currentLabel = menuLabels[3];
                     rank = 3;
                  } else if (elapsedMs2 < thresholds[2] * 1000L) {
                     currentLabel = menuLabels[2];
                     rank = 2;
                  } else if (elapsedMs2 < thresholds[3] * 1000L) {
                     currentLabel = menuLabels[1];
                     rank = 1;
                  } else {
                     rank = 0;
                     currentLabel = GameUtil.formatDuration(Math.max(0L, bestTime));
                  }
               }
               break;
            case 3:
               if (isElementVisible(3)) {
                  // Count the shown score up to the target, then blink a few times
                  if (displayedScore < targetScore) {
                     // The score climbs by up to 10 per frame. When it lands on the target, a
                     // blink of 4 cycles of 4 frames starts.
                     if ((displayedScore = GameUtil.clampStep(displayedScore, 10, targetScore)) == targetScore) {
                        blinkCount = 4;
                        blinkTimer = 0;
                     }
                  } else if (blinkCount > 0 && ++blinkTimer >= 4) {
                     blinkCount--;
                     blinkTimer = 0;
                  }

                  loadLayoutEntry(5, 13);
                  hudData[2] += modeThreeOffset;
                  runScript(hudData);
                  loadLayoutEntry(5, 14);
                  String scoreText = GameUtil.getNumberText(displayedScore);
                  // Style 19 is used in the last 2 frames of each 4-frame blink cycle.
                  if (blinkCount > 0 && blinkTimer >= 2) {
                     hudData[7] = 19;
                  }

                  drawTextEntry(scoreText, hudData);
                  // In score mode a higher value is better: below thresholds[3] gives rank 1, at
                  // least thresholds[2] gives rank 3, anything between gives rank 2.
                  if (targetScore < thresholds[3]) {
                     currentLabel = menuLabels[1];
                     rank = 1;
                  } else {
                     if (targetScore >= thresholds[2]) {
                        currentLabel = menuLabels[3];
                        rank = 3;
                        break;
                     }

                     currentLabel = menuLabels[2];
                     rank = 2;
                  }
               }
               break;
            default:
               break;
         }

         if (currentLabel != null) {
            short[] labelEntry = layout[15];
            // This stores rank+6, so ranks 0..3 give 6..9. It is written into layout[15] itself,
            // so the value persists in the layout.
            rank += 9;
            labelEntry[7] = (short) (rank - 3);
            int labelX = 80 - (gameMode == 3 ? setWidgetText(1, currentLabel) : setWidgetText(1, currentLabel));
            loadLayoutEntry(5, 15);
            hudData[2] = (short) (labelX + hudData[2]);
            runScript(hudData);
            if (gameMode == 3) {
               runScript(layout[16]);
            } else {
               loadLayoutEntry(5, 16);
               drawTextBox(hudData[7], currentLabel, hudData[2], hudData[3], hudData[5], hudData[6], hudData[8]);
            }
         }

         // The counter drops one per frame, and layout[17] is drawn only once it is below 20.
         if (flashTimer > 0 && --flashTimer < 20) {
            runScript(layout[17]);
         }

         if (gameMode != 0 && (difficulty != 0 || isElementVisible(5))) {
            // The gauge moves at most 1 per frame toward the target.
            gaugeLevel = GameUtil.clampStep(gaugeLevel, 1, RaceState.gaugeTarget);
            runScript(screenLayouts[5][24]);
            loadLayoutEntry(5, 26);
            hudData[7] = 12;
            runScript(hudData);
            // The gauge runs 0..100 over a bar of 45 px whose bottom is at y 46. For example,
            // level 60 gives 27 px starting at y 19.
            int barHeight = gaugeLevel * 45 / 100;
            if (barHeight > 0) {
               drawLineAt(31, 46 - barHeight, 35, barHeight);
               hudData[7] = 13;
               if (gaugeLevel < 30) {
                  hudData[7] = 14;
               }

               runScript(hudData);
            }

            clearScreen();
            hudData[7] = 10;
            runScript(hudData);
            if (gaugeLevel < 30) {
               hudData[7] = 11;
               runScript(hudData);
            }

            // A full gauge cycles the frames of sprites[54] animation 16. Any other level restarts
            // that animation at frame 0.
            if (gaugeLevel == 100) {
               hudData[7] = 16;
               hudData[8] = frameCounter++;
               runScript(hudData);
               if (frameCounter >= getFrameCount(sprites[54], 16)) {
                  frameCounter = 0;
               }
            } else {
               frameCounter = 0;
            }

            // Needle of the dial follows the speed, clamped to its range
            if ((needleTarget = vectorLength(RaceState.getVelocityX(), RaceState.getVelocityY()) * needleRange / needleScale + needleMin) < needleMin) {
               needleTarget = needleMin;
            }

            if (needleTarget >= needleMax) {
               needleTarget = needleMax;
            }

            // The needle covers a fifth of the remaining gap each frame, but never less than
            // GameUtil.minStep. For example, target 100 and position 40 give a step of 12.
            int distance = Math.abs((needleTarget - needlePosition) / 5);
            int step = distance < GameUtil.minStep ? GameUtil.minStep : distance;
            int cosValue = cosine(needlePosition = GameUtil.clampStep(needlePosition, step, needleTarget));
            int sinValue = sine(needlePosition);
            // The tip lies 22 px from the pivot at (15, 19). Sine is negated because screen y
            // grows downward.
            int tipX = GameUtil.fixedToInt(cosValue * 22) + 15;
            int tipY = -GameUtil.fixedToInt(sinValue * 22) + 19;
            graphics.setColor(16777215);
            drawRect(15, 19, tipX, tipY);
         }

         if (isElementVisible(1)) {
            runScript(layout[4]);
            runScript(layout[5]);
            drawTextEntry(GameUtil.getCounterText(hudCounter), layout[6]);
         }
      }
   }

   private static void requestStateChange() {
      stateRequested = true;
      startLevel(42);
   }

   static final int paletteAt(int effectId, int paramIndex) {
      return effectParams[effectId][paramIndex];
   }

   /**
    * Reads one chunk: a slot byte, an item count capped at 1024, then one end offset per item,
    * then the data bytes. Any read error is swallowed, and the slot read so far is returned, which
    * is 0 if even the first byte failed.
    */
   private static int loadChunk(InputStream stream) {
      int index = 0;

      try {
         index = readUnsignedByte(stream);
         chunkCounts[index] = readInt(stream);
         if (chunkCounts[index] > 1024) {
            chunkCounts[index] = 1024;
         }

         // The table has count+1 entries, so entry 0 stays 0 as the start of item 0 and item i
         // spans entries i to i+1. For example, count 3 with offsets 4, 10 and 25 gives item 1 the
         // bytes 4 to 9.
         chunkIndexes[index] = new int[chunkCounts[index] + 1];

         for (int i = 1; i < chunkCounts[index] + 1; ++i) {
            chunkIndexes[index][i] = readInt(stream);
         }

         // The last end offset is the total data length, so the offsets above must be ascending
         // and fit the stream.
         chunkData[index] = new byte[chunkIndexes[index][chunkCounts[index]]];
         readStreamFully(stream, chunkData[index], chunkData[index].length);
      } catch (Exception e) {
      }

      return index;
   }

   /**
    * The entry has a 10-byte header whose last byte counts its properties. Each property adds 1 id
    * byte plus lookupEntry(id) bytes. For example, 2 properties of 4 bytes each give 10 + 2*(1+4)
    * = 20.
    */
   private static int chunkSize(byte[] data, int offset) {
      int pos = offset + 9;
      int property = data[pos] & 255;
      ++pos;
      int size = 10;

      for (int i = 0; i < property; ++i) {
         int propertyID = data[pos] & 255;
         ++pos;
         ++size;
         size += lookupEntry(propertyID);
         pos += lookupEntry(propertyID);
      }

      return size;
   }

   public static void setTrackLooping(int trackId, boolean looping) {
      // Negative ids are ignored. A stored block other than this track is reset to -2, unless it
      // is already negative.
      if (trackId >= 0) {
         autoPlay = looping;
         dirtyFlag = true;
         blockStates[trackId] = 0;
         if (lastBlock >= 0 && trackId != lastBlock) {
            lastBlock = -2;
         }

         startLevel(39);
         handleState();
      }
   }

   static final void fillRect(CanvasPainter canvas, int x, int y, int w, int h) {
      canvas.drawRectOutline(x, y, w, h);
   }

   private static boolean testFlag(int screenIndex, int groupIndex, int flagBit) {
      // Only the first flag byte is tested, so flagBit is meaningful from 0 to 7.
      return (cellFlags[screenIndex][groupIndex][0] & 1 << flagBit) != 0;
   }

   private static void drawHud() {
      int index = fonts[1].getMaskedKeys() + fonts[1].findLastFlaggedCell();
      // The cell size here is a divisor, so font 1 must report a nonzero size.
      int cols = 120 / index;
      startMessage(1, 0, 1099 + (choiceCursor << 1), 230, index, cols);
   }

   private static int measureText(int id, int idx) {
      return setWidgetText(id, getString(idx));
   }

   static final int getClipX(CanvasPainter canvas) {
      return canvas.getClipX();
   }

   /**
    * Draws a band value*scale/4 px tall centred on y. For example, 4 and 68 give 68 px from 72 to
    * 140 at y 106. Light edge lines are drawn with black lines one pixel outside them.
    */
   private static void drawProgressBar(int value, int y, int scale) {
      int availWidth = 240;
      int middle = 120;
      int progress = value * scale / 4;
      int halfProgress = progress >> 1;
      int topY = y - halfProgress;
      int bottomY = topY + progress;
      drawLineAt(0, topY, availWidth, bottomY - topY);
      paintSpriteAt(62, 0, 0L, middle, y, 0);
      paintSpriteAt(75 + jumpTarget, 2, frameCounter2, 0, bottomY, 0);
      clearScreen();
      graphics.setColor(14671839);
      drawRect(0, topY, availWidth, topY);
      drawRect(0, bottomY, availWidth, bottomY);
      graphics.setColor(0);
      drawRect(0, topY - 1, availWidth, topY - 1);
      drawRect(0, bottomY + 1, availWidth, bottomY + 1);
   }

   private static void loadSection(String chunkUrl, int chunkId) {
      clearRecord(chunkId);
      // The 32-slot tables are made on first use, with -1 marking a section that isn't loaded, so
      // chunkId must be below 32.
      if (sectionIndex == null) {
         sectionIndex = new int[32];

         for (int i = 0; i < 32; ++i) {
            sectionIndex[i] = -1;
         }

         chunkData = new byte[32][];
         chunkIndexes = new int[32][];
         chunkCounts = new int[32];
         sectionLabels = new String[32][];
      }

      loadResource(chunkUrl);
      ByteArrayInputStream bais = new ByteArrayInputStream(loadLevelBytes(chunkId));
      sectionIndex[chunkId] = loadChunk(bais);
      loadStrings(sectionIndex[chunkId]);
      releaseAll();
   }

   /**
    * Interprets one layout command: arg[0] is the opcode and arg[2], arg[3] are x and y. Opcodes
    * without a case draw nothing.
    */
   private static void runScript(short[] arg) {
      int x = arg[2];
      int y = arg[3];
      switch (arg[0]) {
         case 0:
         case 8:
         case 14:
         case 25:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         default:
            return;
         case 1: {
            short width = arg[5];
            short height = arg[6];
            // arg[7..10] are packed one per byte, high byte first. With arg[11] zero, the shape is
            // drawn in the current colour through fillRect; otherwise the packed colour goes to
            // fillScreenRect.
            int highBits = arg[7] << 24 | arg[8] << 16 | arg[9] << 8;
            int clr2 = arg[10] | highBits;
            if (arg[11] == 0) {
               graphics.setColor(clr2);
               fillRect(graphics, x, y, width, height);
               return;
            }

            fillScreenRect(graphics, x, y, width, height, clr2);
            break;
         }
         case 2:
            drawLineAt(x, y, arg[5], arg[6]);
            break;
         case 3:
            clearScreen();
            break;
         case 4: {
            // Gradient fill in steps, horizontal (0) or vertical (1)
            short w = arg[5];
            short h = arg[6];
            short step = arg[8];
            short r1 = arg[9];
            short g1 = arg[10];
            short b1 = arg[11];
            short alpha1 = arg[12];
            short r2 = arg[13];
            short g2 = arg[14];
            short b2 = arg[15];
            short alpha2 = arg[16];
            int deltaR = r2 - r1;
            int deltaG = g2 - g1;
            int deltaB = b2 - b1;
            int deltaA = alpha2 - alpha1;
            switch (arg[7]) {
               case 0: {
                  // arg[8] is the band size and a divisor here, so layouts must give it nonzero.
                  // (w-1)/step bands are stepped, and the last band stretches to the exact edge in
                  // the end colour. For example, w 50 and step 8 give 6 bands over 48 px plus a 2
                  // px end band.
                  int nStepsX = (w - 1) / step;
                  int totalRightX = x + w;

                  for (int i = 0; i < nStepsX; ++i) {
                     int rColor = r1 + deltaR * i / nStepsX;
                     int gColor = g1 + deltaG * i / nStepsX;
                     int bColor = b1 + deltaB * i / nStepsX;
                     int aColor = alpha1 + deltaA * i / nStepsX;
                     // Components are packed red, green, blue, alpha from high byte to low.
                     int color = rColor << 24 | gColor << 16 | bColor << 8 | aColor;
                     fillScreenRect(graphics, x, y, step, h, color);
                     x += step;
                  }

                  fillScreenRect(
                     graphics,
                     x,
                     y,
                     totalRightX - x,
                     h,
                     r2 << 24 | g2 << 16 | b2 << 8 | alpha2
                  );
                  return;
               }
               case 1: {
                  int nStepsY = (h - 1) / step;
                  int totalRightY = y + h;

                  for (int i = 0; i < nStepsY; ++i) {
                     int rColor = r1 + deltaR * i / nStepsY;
                     int gColor = g1 + deltaG * i / nStepsY;
                     int bColor = b1 + deltaB * i / nStepsY;
                     int aColor = alpha1 + deltaA * i / nStepsY;
                     int color = rColor << 24 | gColor << 16 | bColor << 8 | aColor;
                     fillScreenRect(graphics, x, y, w, step, color);
                     y += step;
                  }

                  fillScreenRect(
                     graphics,
                     x,
                     y,
                     w,
                     totalRightY - y,
                     r2 << 24 | g2 << 16 | b2 << 8 | alpha2
                  );
                  return;
               }
               default:
                  return;
            }
         }
         case 5:
            if (arg[8] >= 0) {
               drawTextIfVisible(arg[7], arg[8], x, y, arg[5], arg[6], arg[9], arg[10]);
            }
            break;
         case 6:
            if (arg[5] >= 0 && arg[7] >= 0) {
               short spriteId = arg[5];
               if (sprites != null && sprites[spriteId] != null) {
                  long aniTime = arg[8];
                  // A negative animation time means using the running clock, so the sprite
                  // animates on its own.
                  if (aniTime < 0L) {
                     aniTime = clock;
                  }

                  sprites[spriteId].selectPalette(arg[6]);
                  paintSpriteAt(spriteId, arg[7], aniTime, x, y, arg[9]);
               }
            }
            break;
         case 7: {
            // Up to three texts: left, right and centred
            short width = arg[5];
            short leftText = arg[8];
            short rightText = arg[10];
            short centerText = arg[12];
            int textY = y + arg[6];
            if (leftText >= 0) {
               short fontSpec = arg[7];
               // The font spec holds the font index above bit 4 and a 4-bit slot below it.
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, leftText, x, textY, 36);
            }

            if (rightText >= 0) {
               short fontSpec = arg[9];
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, rightText, x + width, textY, 40);
            }

            if (centerText >= 0) {
               short fontSpec = arg[11];
               int font = fontSpec >> 4;
               setSlot(font, fontSpec & 15);
               drawTextById(font, centerText, width / 2 + x, textY, 33);
            }
            break;
         }
         case 9:
            drawTextLayered(
               arg[7],
               GameUtil.getLabel(totalTime),
               x,
               y,
               arg[5],
               arg[6],
               arg[8],
               0
            );
            break;
         case 10:
            drawTextLayered(
               arg[7],
               GameUtil.getNumberText(actionCount),
               x,
               y,
               arg[5],
               arg[6],
               arg[8],
               0
            );
            break;
         case 11: {
            int textId = 1066 + langIndex;
            if (screenId == 9) {
               textId = 1066 + loadCounter;
            }

            drawTextIfVisible(arg[7], textId, x, y, arg[5], arg[6], arg[8], 0);
            break;
         }
         case 12:
            if (screenId == 9) {
               drawFrameFromTable(x, y, loadCounter);
            } else {
               drawFrameFromTable(x, y, langIndex);
            }
            break;
         case 13:
            // Opcodes 13, 15, 16, 17 and 19 rewrite hudData into a plain sprite (6) or text (5)
            // command and dispatch it again. Those opcodes don't recurse, so the recursion stops
            // after one level.
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 6;
            hudData[5] = (short)(75 + jumpTarget);
            runScript(hudData);
            return;
         case 15:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 6;
            hudData[5] = (short)(81 + baseIndex);
            runScript(hudData);
            return;
         case 16:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 5;
            hudData[8] = (short)(1043 + difficulty - 1);
            runScript(hudData);
            return;
         case 17:
            GameUtil.copyShorts(arg, hudData);
            hudData[0] = 5;
            hudData[8] = (short)(1029 + difficulty - 1);
            runScript(hudData);
            return;
         case 18: {
            short textIndex = arg[9];
            // Text index 0 selects the label picked in drawRaceOverlay instead of a table entry.
            String txt = textIndex == 0 ? currentLabel : textTable[textIndex];
            drawTextLayered(arg[7], txt, x, y, arg[5], arg[6], arg[8], 0);
            break;
         }
         case 19:
            // Shown for 5 of every 10 clock values, which makes it blink.
            if (clock % 10 < 5) {
               GameUtil.copyShorts(arg, hudData);
               hudData[0] = 5;
               runScript(hudData);
            }
      }
   }

   // Integer atan2 through a lookup table built on first use
   private static int computeAngle(int dx, int dy) {
      int angle = 0;
      if (colorRamp == null) {
         colorRamp = new int[rampSize + 1];

         for(int i = 0; i < rampSize + 1; ++i) {
            // rampSize*i/rampSize is just i. With rampSize at 256, only the first branch is taken:
            // entry 0 is 0 and entry i is searchIndex(0, angle90, i).
            colorRamp[i] = rampSize > 0
               ? (i > 0 ? searchIndex(0, angle90, rampSize * i / rampSize) : (i == 0 ? 0 : searchIndex(angle270, angle360, rampSize * i / rampSize)))
               : (
                  rampSize == 0
                     ? (i > 0 ? angle90 : (i == 0 ? 0 : angle270))
                     : (
                        i > 0
                           ? searchIndex(angle90, angle180, rampSize * i / rampSize)
                           : (i == 0 ? angle180 : searchIndex(angle180, angle270, rampSize * i / rampSize))
                     )
               );
         }
      }

      // Both deltas zero give angle 0. The axis cases are handled here so the divisions below
      // never see a zero divisor.
      if (dx == 0) {
         if (dy > 0) {
            angle = angle90;
         } else if (dy == 0) {
            angle = 0;
         } else {
            angle = angle270;
         }
      } else if (dx > 0) {
         if (dy >= 0) {
            if (dx >= dy) {
               // The smaller leg is divided by the larger, so the index stays in 0..rampSize. For
               // example, dx 100 and dy 50 give index 128, and dx == dy gives 256, the last entry.
               int i = rampSize * dy / dx;
               angle = colorRamp[i];
            } else {
               int i = rampSize * dx / dy;
               angle = angle90 - colorRamp[i];
            }
         } else {
            int negY = -dy;
            if (dx >= negY) {
               int i = rampSize * negY / dx;
               angle = angle360 - colorRamp[i];
            } else {
               int i = rampSize * dx / negY;
               angle = angle270 + colorRamp[i];
            }
         }
      } else {
         int negX = -dx;
         if (dy >= 0) {
            if (negX >= dy) {
               int i = rampSize * dy / negX;
               angle = angle180 - colorRamp[i];
            } else {
               int i = negX * rampSize / dy;
               angle = angle90 + colorRamp[i];
            }
         } else {
            int negY = -dy;
            if (negX >= negY) {
               int i = negY * rampSize / negX;
               angle = angle180 + colorRamp[i];
            } else {
               int i = negX * rampSize / negY;
               angle = angle270 - colorRamp[i];
            }
         }
      }

      return angle;
   }

   /**
    * Intersects the image rectangle with the current clip and fills only that part from
    * clipBuffer. The caller's clip is put back afterwards.
    */
   public static void drawClipped(CanvasPainter canvas, int x, int y, int imageW, int imageH) {
      int clipX = canvas.getClipX();
      int clipY = canvas.getClipY();
      int clipW = canvas.getClipWidth();
      int clipH = canvas.getClipHeight();
      int left = x > clipX ? x : clipX;
      int top = y > clipY ? y : clipY;
      // Despite their names, width and height hold the right and bottom edges until the
      // subtraction below.
      int width = x + imageW < clipX + clipW ? x + imageW : clipX + clipW;
      int height = y + imageH < clipY + clipH ? y + imageH : clipY + clipH;
      width -= left;
      height -= top;
      if (width > 0 && height > 0) {
         drawRegion(canvas, left, top, width, height);
         // Areas under 256 are sent as one block with the width as stride. Larger areas go out in
         // 16x16 tiles, so clipBuffer needs at least 256 entries.
         if (width * height < 256) {
            drawRgbArray(canvas, clipBuffer, 0, width, left, top, width, height, true);
         } else {
            int right = width + left;

            int bottom;
            for(bottom = top + height; left < right; left += 16) {
               for(int tileY = top; tileY < bottom; tileY += 16) {
                  drawRgbArray(canvas, clipBuffer, 0, 16, left, tileY, 16, 16, true);
               }
            }
         }

         // Restores the clip read on entry, so later drawing isn't limited to the image area.
         drawRegion(canvas, clipX, clipY, clipW, clipH);
      }
   }

   /**
    * The write order here is the record layout, so reading it back must follow the same order.
    * Passing true does nothing in this method.
    */
   public static void saveState(boolean load) {
      if (!load) {
         byte[] buffer = new byte[4096];
         GameUtil.setBuffer(buffer);
         GameUtil.writeHeader();

         for(int i = 0; i < bestScores.length; ++i) {
            GameUtil.writeByte(bestScores[i]);
         }

         GameUtil.writeInt(totalTime);

         for(int screen = 0; screen < 6; ++screen) {
            for(int group = 0; group < 5; ++group) {
               for(int cell = 0; cell < cellFlags[screen][group].length; ++cell) {
                  GameUtil.writeByte(cellFlags[screen][group][cell]);
               }
            }
         }

         // langIndex, jumpTarget and defaultSlot are cut to one byte each, so values outside a
         // byte do not survive a save.
         GameUtil.writeByte((byte)langIndex);

         for(int row = 0; row < 5; ++row) {
            for(int col = 0; col < progressData[row].length; ++col) {
               GameUtil.writeByte(progressData[row][col]);
            }
         }

         GameUtil.writeByte((byte)jumpTarget);
         GameUtil.writeByte((byte)defaultSlot);
         GameUtil.writeByte(mode);
         GameUtil.writeInt(idleTicks);
         // The 64-bit time is stored as two ints, high word first.
         GameUtil.writeInt((int)(elapsedMs >>> 32));
         GameUtil.writeInt((int)elapsedMs);
         GameUtil.writeInt(pathIndex);
         GameUtil.writeByte((byte)(flagB2 ? 1 : 0));
         GameUtil.writeByte((byte)(flagA ? 1 : 0));
         GameUtil.writeByte((byte)(flagB ? 1 : 0));
         GameUtil.writeInt(failCount);
         GameUtil.writeByte((byte)(mirrored ? 1 : 0));
         GameUtil.writeInt(currentState2);
         saveRecord("Trail2D", buffer);
      }
   }

   private static void drawLoadingScreen(int percent) {
      if (modeChanged) {
         modeChanged = false;

         // listData holds pairs with the id at even indices. The check runs once per change of
         // mode.
         for (int i = 0; i < listData.length; i += 2) {
            if (listData[i] == focusedId) {
               switchScreen(focusedId);
               return;
            }
         }
      }

      if (hudVisible) {
         drawProgressBar(hudBase, 106, 68);
      } else {
         drawProgressBar(4, 106, 68);
         paintSpriteAt(62, 1, frameCounter2, 234, 134, 0);
         int margin = (14 - fonts[0].getMaskedKeys()) / 2;
         int lineSpann = margin << 1;
         setSlot(0, 1);
         if (percent != 0) {
            String[] labels = hudLabels;
            int top = margin + 76;
            int sum = 0;

            for (int i = 0; i < 4; ++i) {
               sum += labels[i].length();
            }

            int fontHeight = fonts[0].getMaskedKeys();
            int spacing = lineSpann == -1 ? fonts[0].getMaskedKeys() : lineSpann;
            // Shows the share of all 4 lines given by percent. For example, 80 characters at 25
            // percent reveal 20.
            int visibleChars = percent * sum / 100;
            int counter = 0;

            // Reveal the lines character by character with the progress
            for (int line = 0; line < 4; ++line) {
               String text = labels[line];
               fonts[0].layoutText(text, null);
               if (text.length() + counter > visibleChars) {
                  int remaining = visibleChars - counter;
                  String part = text.substring(0, remaining);
                  // A cut that ends on a backslash takes one more character, so an escape pair is
                  // never split.
                  if (part.length() > 0 && part.charAt(part.length() - 1) == '\\') {
                     part = text.substring(0, remaining + 1);
                  }

                  text = part;
               }

               int lineY = top + (fontHeight + spacing) * line;
               fonts[0].drawString(graphics, text, 70, lineY, 20);
               counter += text.length();
               if (counter >= visibleChars) {
                  break;
               }
            }

            setSpriteAlpha(0, 255);
         }

         paintSpriteAt(75 + jumpTarget, 2, frameCounter2, 0, 139, 0);
      }
   }

   private static void stopMotor() {
      try {
         // Vibration only happens with flagB set. Errors from the control layer are ignored.
         if (flagB) {
            ClassicControls.attach(midlet);
            ClassicControls.vibrate(100);
         }
      } catch (Exception e) {
      }
   }

   public static boolean isFeatureAvailable() {
      boolean available = false;
      // The slot comes from bits 8..15 of menuRows[33], and slot 2 is read as 1. Any exception
      // leaves the result false.
      int slot = menuRows[33] >> 8 & 255;
      if (slot == 2) {
         slot = 1;
      }

      try {
         if (SpritePlayer.getStatus(slot) == 33) {
            available = SpritePlayer.isEnabled(slot);
         }
      } catch (Exception e) {
      }

      return available;
   }

   static void resetTimers() {
      timerActive = false;
      shakeTicks = Math.abs(10);
      shakeAmp = 5;
      // shakeTotal keeps the starting tick count, so the shake can be scaled by ticks left over
      // total.
      shakeTotal = shakeTicks;
   }

   static final int getClipY(CanvasPainter canvas) {
      return canvas.getClipY();
   }

   /**
    * Any exception ends the loop. Both the return value and bytesRead count the requested length,
    * not the bytes that arrived.
    */
   private static int readFully(byte[] buff, int bytecount) {
      int offset = 0;
      int remaining = bytecount;

      while (remaining > 0) {
         try {
            int read = bufferStream.read(buff, offset, remaining);
            remaining -= read;
            offset += read;
            continue;
         } catch (Exception e) {
         }

         break;
      }

      bytesRead += bytecount;
      return bytecount;
   }

   private static void drawRect(int x, int y, int w, int h) {
      drawRectRegion(graphics, x, y, w, h);
   }
}
