package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

/**
 * All game state is held in static fields, so every instance shares it. stateTicks[stateDepth]
 * serves as the tick count of the current state.
 */
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
  private static int cardCount;
  private static int highlightedCell;
  private static int gradeIndex;
  private static int mascotAnim;
  private static boolean gradeAnnounced;
  private static int[][] cardRows;
  private static int cardRowX;
  private static int secondRowX;
  private static boolean showTargetHighlight;
  private static int moveCount;
  private static int shapeSize;
  private static int ballFrame;
  private static int remainingMoves;
  private static int equalValue;
  private static int compareSign;
  private static int compareValue;
  private static int targetScore;
  private static int columnsRowY;
  private static int ballX;
  private static int ballY;
  private static int[] itemList;
  private static String pageText;
  private static int[] leftChoices;
  private static int[] rightChoices;
  private static int leftChoiceCount;
  private static int rightChoiceCount;
  public static String[] texts;
  private static int firstVisibleLine;
  public static SpriteSheetRenderer[] sprites;
  private static int[] panelFrames;
  public static long startTimeMillis;
  private static int fontPalette;
  private static boolean overGameplay;
  public static int startCol;
  static int moveStep;
  public static int messageIndex;
  private static int compareOffsetX;
  public static int loadingStyle;
  public static int phaseCounter;
  public static int roundPhase;
  public static int answerState;
  public static int phaseParam;
  public static int startRow;
  static int targetCol;
  static int targetRow;
  public static int boxX;
  public static int boxY;
  public static int boxWidth;
  public static int boxHeight;
  public static int linesPerPage;
  public static int pageCount;
  public static int dialogRow;
  public static int currentPage;
  public static int quizStep;
  public static int boxMode;
  public static int scrollX;
  public static int scrollY;
  public static int shrinkPercent;
  public static int correctAnswer;
  public static int questionId;
  public static int playerChoice;
  public static int correctChoice;
  public static int loadProgress;
  public static int loadTotal;
  public static int gameMode;
  public static int subMode;
  public static int themeIndex;
  public static boolean firstMenuActive;
  public static int lastTextWidth;
  public static int lastTextHeight;
  public static int rewardCount;
  public static int currentState;
  public static int subState;
  public static int stateDepth;
  public static int timerSlot;
  public static boolean overlayActive;
  private static int tutorialPage;
  public static boolean compactHints;
  private static int categoryTextBase;
  private static int blinkStyle;
  private static int countdown;
  public static long animTime;
  public static ActorGroup board;
  public static ActorGroup buttonSet;
  private static int introFrame;
  private static String inputText;
  private static boolean roundVisible;
  private static int[] hintValues;
  private static int hintStart;
  private static int hintEnd;
  private static boolean revealHints;
  private static boolean showChoiceMarks;
  private static int hintSelection;
  private static int dialogY;
  private static int[] actorIds;
  private static int actorIndex;
  static CanvasPainter canvas = null;
  private static boolean[] rankFlags = new boolean[3];
  private static boolean menuFocused = true;
  /**
   * Starts off screen; the main menu slides elements in as this rises.
   */
  private static int slideOffset = -200;
  private static int selectedSlot;
  private static int category;
  private static int[][] leftMenuItems;
  private static int[] leftMenuIds;
  private static int[][] rightMenuItems;
  private static int[] rightMenuIds;
  private static int[][] themeMenuItems;
  private static int[] themeMenuIds;
  private static int[][] optionsMenuItems;
  private static int[] optionsMenuIds;
  private static int[][] modeMenuItems;
  private static int[] modeMenuIds;
  private static boolean inputDone;
  private static int promptX;
  private static int promptY;
  private static int entryLimit;
  private static int[][] pauseMenuItems;
  private static int[] pauseMenuIds;
  public static int auxCounter;
  private static boolean bonusShown;
  private static boolean bonusDone;
  public static int gridRows;
  public static int gridCols;
  public static int cellSize;
  private static int shapeX;
  private static int shapeY;
  private static int outlineX;
  private static int outlineY;
  private static int outlineSize;
  private static int[] itemListDefault;
  private static int[] itemListAlt;
  private static int[][] playMenuItems;
  private static int[] playMenuIds;
  private static int[][] fifthThemeMenuItems;
  private static int[] fifthThemeMenuIds;
  private static int[][] sixthThemeMenuItems;
  private static int[] sixthThemeMenuIds;
  private static int displayedScore;
  private static int[][] scoreMenuItems;
  private static int[] scoreMenuIds;
  public static long elapsedTicks;
  private static int[][] tutorialMenuItems;
  private static int[] tutorialMenuIds;
  private static int[][] helpMenuItems;
  private static int[] helpMenuIds;
  private static int entryGroup;
  private static int entryIndex;
  private static int entrySubIndex;
  private static int entryViewMode;
  private static int entryPalette;
  private static int[] progressColors;
  public static int resultStep;
  public static int listStep;
  private static int[] answerTable;
  private static int rewardMode;
  private static int[][] extraMenuItems;
  private static int[] extraMenuIds;
  private static int[] stateStack;
  private static int[] stateTicks;
  private static long[] sliderValues;
  private static boolean textVisible;
  private static boolean entryTextMode;
  private static int lastVisibleLine;
  private static byte[] saveData;
  private static int[] rewardItems;
  private static int[] rewardSlots;

  // Draws the screen belonging to the current state.
  private static void drawScreen() {
    // States without a case (31, 70, 72 and anything above 73) draw nothing here.
    switch (currentState) {
      case 0:
        {
          int palette = fontPalette;
          if (loadingStyle == 4) {
            drawOverlay(palette);
            sprites[104].drawTile(canvas, 0, 120, 160, 0);
            drawLoadingTips();
            // The frame is filled and outlined first so that the progress bar is drawn over it.
            fillRect(canvas, 78, 304, 84, 9, 16777215);
            drawRect(canvas, 78, 304, 84, 9, 16777215);
            // The inner bar is at most 80 pixels inside the 84-pixel frame. Half the load (30 of
            // 60) gives 40 pixels. loadTotal must be nonzero, and loadProgress must not exceed it
            // for the bar to stay inside the frame.
            int barWidth = loadProgress * 80 / loadTotal;
            fillRect(canvas, 80, 306, barWidth, 5, progressColors[palette]);
            break;
          }
          if (loadingStyle == 2) {
            drawOverlay(palette);
            sprites[104].drawTile(canvas, 0, 120, 160, 0);
            drawAnimFrame(51, 0, animTime, 120, 140);
            drawText(
                replaceFirst(texts[1502], "[V]", new StringBuffer().append(averageScore()).toString()),
                120,
                80,
                fontPalette | 0x1010);
            if (rankFlags[0]) {
              // Relies on lastTextWidth from the drawText just above, so the badge sits left of
              // that text. It must stay after that call.
              drawSprite(110, getRankFrame(), 120 - GameEngine.lastTextWidth / 2 - 1, 80);
            }
            blinkStyle = 31;
            drawBlink(true, 0, 0);
            fillRect(canvas, 78, 168, 84, 9, 16777215);
            drawRect(canvas, 78, 168, 84, 9, 16777215);
            // Same 80-pixel scaling as the other loading bars, drawn higher on the screen.
            int barWidth = loadProgress * 80 / loadTotal;
            fillRect(canvas, 80, 170, barWidth, 5, progressColors[palette]);
            break;
          }
          drawBackground(0);
          drawAnimFrame(2, 1, stateTicks[stateDepth], 0, 0);
          fillRect(canvas, 78, 268, 84, 9, 16777215);
          drawRect(canvas, 78, 268, 84, 9, 16777215);
          // Same 80-pixel scaling as the other loading bars.
          int barWidth = loadProgress * 80 / loadTotal;
          fillRect(canvas, 80, 270, barWidth, 5, progressColors[palette]);
          break;
        }
      case 1:
        drawBackground(16777215);
        drawAnimFrame(2, 1, stateTicks[stateDepth], 0, 0);
        break;
      case 2:
        {
          drawOverlay(0);
          drawBlink(true, 0, 0);
          loadConfig(leftMenuItems, leftMenuIds);
          // Each menu is loaded and its flag set before clearCellFlags. Only the focused menu gets
          // the header bar.
          menuFocused = firstMenuActive;
          clearCellFlags();
          if (firstMenuActive) {
            drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 43);
          }
          loadConfig(rightMenuItems, rightMenuIds);
          menuFocused = !firstMenuActive;
          clearCellFlags();
          if (!firstMenuActive) {
            drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 43);
          }
          drawStatus(true, 35, 0);
          drawSprite(mapKeyGroup(GameEngine.category), mapKeyFrame(GameEngine.category), 120, 23);
          // slideOffset starts at -200, so the badge begins off the left edge and slides in as the
          // offset rises to 0.
          drawSprite(114, 22, slideOffset + 160, 113);
          int score = averageScore();
          if (isFirstRun()) {
            drawText("?", slideOffset + 160, 113, 4112);
          } else {
            // One frame per 10 points from frame 23, capped at 10 steps: 87 gives frame 31, and
            // 100 or more gives 33.
            drawSprite(114, Math.min(score / 10, 10) + 23, slideOffset + 160, 113);
            drawText(
                replaceFirst(texts[1502], "[V]", new StringBuffer().append(score).toString()),
                slideOffset + 160,
                113,
                4112);
          }
          // The scroll arrows show only when the right menu has focus and its second entry's
          // second value is 1.
          if (!firstMenuActive && rightMenuItems[1][1] == 1) {
            drawAnimFrame(115, 0, stateTicks[stateDepth], slideOffset + 64, 188);
            drawAnimFrame(115, 1, stateTicks[stateDepth], slideOffset + 64, 294);
          }
          break;
        }
      case 3:
        {
          sprites[11].drawTile(canvas, 0, 120, 160, 0);
          int spriteId = mapKeyGroup(GameEngine.category);
          int cat = GameEngine.category;
          int frame;
          // Categories map to frames; category 5 and any category not listed use frame 1.
          if (cat == 2) {
            frame = 3;
          } else if (cat == 1) {
            frame = 5;
          } else if (cat == 3) {
            frame = 7;
          } else if (cat == 4) {
            frame = 9;
          } else if (cat != 5) {
            if (cat == 10) {
              frame = 5;
            } else if (cat == 12) {
              frame = 3;
            } else if (cat == 11) {
              frame = 7;
            } else if (cat == 6) {
              frame = 9;
            } else {
              frame = 1;
            }
          } else {
            frame = 1;
          }
          drawSprite(spriteId, frame, 120, 160);
          // Blinks: the prompt is shown 5 ticks out of every 10.
          if (animTime % 10L < 5L) {
            drawText(texts[406], 120, 290, 16);
          }
          break;
        }
      case 4:
        drawOverlay(GameEngine.themeIndex);
        loadConfig(themeMenuItems, themeMenuIds);
        clearCellFlags();
        drawStatus(true, GameEngine.themeIndex + 63, GameEngine.themeIndex);
        sprites[108].setFrame(GameEngine.themeIndex);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, GameEngine.themeIndex + 7, 200, 56);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 5:
        drawOverlay(0);
        loadConfig(optionsMenuItems, optionsMenuIds);
        clearCellFlags();
        drawStatus(true, 38, 0);
        drawProgressBar();
        drawHeaderBar(407, 408);
        break;
      case 6:
        {
          int theme = GameEngine.themeIndex;
          // Modes 2 and 3 override the chosen theme with themes 5 and 6.
          int isMode2 = gameMode == 2 ? 1 : 0;
          int isMode3 = gameMode == 3 ? 1 : 0;
          if (isMode2 != 0) {
            theme = 5;
          }
          if (isMode3 != 0) {
            theme = 6;
          }
          drawOverlay(theme);
          loadConfig(modeMenuItems, modeMenuIds);
          clearCellFlags();
          drawStatus(true, 73, theme);
          // This moves opposite to slideOffset: at -200 the text is at x 437, off screen, and it
          // reaches x 237 at offset 0.
          drawText(texts[categoryTextBase + 0], 237 - slideOffset, 40, theme | 0x5020);
          drawProgressBar();
          drawHeaderBar(407, 408);
          break;
        }
      case 7:
        drawEntryScreen();
        break;
      case 8:
        drawBoard();
        break;
      case 9:
        drawResults();
        break;
      case 10:
        {
          drawPlayfield();
          drawAnimFrame(7, introFrame, stateTicks[stateDepth], 120, 120);
          int textId = categoryTextBase + 465;
          // Mode 2, and mode 1 with sub-mode 1, take their text from a lookup instead of the fixed
          // offset.
          if ((gameMode != 2 && (gameMode != 1 || subMode != 1) ? 0 : 1) != 0) {
            textId = lookupTextIndex(5, categoryTextBase) + 495;
          }
          // The band is 20 pixels taller than the wrapped text.
          int textHeight = measureWrappedText(texts[textId], 4112, 228) + 20;
          // Translucent band framed by light and dark lines behind the text
          canvas.setColor(16777215);
          canvas.drawLine(0, 179, 240, 179);
          canvas.setColor(0);
          canvas.drawLine(0, 178, 240, 178);
          fillTranslucentRect(canvas, 0, 180, 240, textHeight, 2130706432);
          canvas.setColor(16777215);
          canvas.drawLine(0, textHeight + 180, 240, textHeight + 180);
          canvas.setColor(0);
          canvas.drawLine(0, textHeight + 181, 240, textHeight + 181);
          // The text is prefixed with "|" and the palette number, the same form used by other text
          // draws here.
          drawWrappedText(
              new StringBuffer("|").append(fontPalette).append(texts[textId]).toString(), 120, 190, 4112, 228);
          break;
        }
      case 11:
        {
          drawPlayfield();
          drawHud();
          break;
        }
      case 12:
        {
          drawSummaryBackground();
          sprites[6].setFrame(fontPalette);
          if (gameMode == 1 && !isFirstRun()) {
            setupMenuSprites();
            // During the first 50 ticks the start time keeps being reset, so the 3800 ms delays
            // below count from the end of the intro animation.
            if (stateTicks[stateDepth] < 50) {
              drawAnimFrame(6, resultFrameFor(GameEngine.category), stateTicks[stateDepth], 120, 160);
              startTimeMillis = System.currentTimeMillis();
              break;
            }
            if (stateTicks[stateDepth] >= 50) {
              // Tick 55 is used to hold the animation on a fixed pose after the intro.
              drawAnimFrame(6, resultFrameFor(GameEngine.category), 55L, 120, 160);
              // Only a 4-pixel strip of this sprite is drawn; the clip is then restored to the
              // full 240x320 screen.
              canvas.setClip(0, 100, 240, 4);
              sprites[8].drawTile(canvas, 0, 120, 100, 0);
              canvas.setClip(0, 0, 240, 320);
              drawLoadingProgress(75, fontPalette);
              if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
                // bonusShown makes the jingle start only once. bonusDone below makes the grade
                // sound play only once, after the jingle.
                if (!bonusShown) {
                  playSound(23);
                  bonusShown = true;
                }
                sprites[113].drawTile(canvas, gradeIndex, 97, 216, 0);
              }
              // Once the grade jingle has finished, announce the grade
              if (!isSoundPlaying(23) && bonusShown && !bonusDone) {
                bonusDone = true;
                // Grades 0-1, 2-3 and 4 or more each get their own sound.
                if (gradeIndex <= 1) {
                  playSound(38);
                } else if (gradeIndex <= 3) {
                  playSound(37);
                } else {
                  playSound(36);
                }
                // The tick counter restarts at 3 once the grade has been announced.
                elapsedTicks = 3L;
                gradeAnnounced = true;
              }
              if (animTime % 10L < 5L && System.currentTimeMillis() - startTimeMillis >= 3800L) {
                drawText(texts[406], 120, 290, fontPalette | 0x1010);
              }
            }
            break;
          }
          setupMenuSprites();
          int cat = GameEngine.category;
          drawAnimFrame(6, cat == 2 ? 2
                  : cat == 1 ? 4
                  : cat == 3 ? 6
                  : cat == 4 ? 8
                  : cat == 5 ? 10 : cat == 10 ? 14 : cat == 12 ? 12 : cat == 11 ? 16 : cat == 6 ? 18 : 0,
              stateTicks[stateDepth],
              120, 160);
          break;
        }
      case 13:
        setupMenuSprites();
        loadConfig(pauseMenuItems, pauseMenuIds);
        clearCellFlags();
        drawHeaderBar(407, 408);
        break;
      case 14:
        setupMenuSprites();
        drawSelectionScreen();
        if (answerState == -1) {
          drawText(
              new StringBuffer("|9").append(texts[1416]).append(getLevelIndex() + 1).toString(), 120, 190, 4112);
        }
        drawTimer();
        drawTitle();
        break;
      case 15:
        drawPhaseScreen();
        break;
      case 16:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (roundVisible) {
          board.tickAll();
          if (roundPhase == 2) {
            drawLabel(texts[514], 60);
          }
        }
        if (roundPhase < 0) {
          drawDialog(texts[512], texts[513], 1, 60, 101, dialogY + 0, false, 30, 15, 15, true);
          promptX = 100;
          promptY = 245;
          if (answerState == -1) {
            drawText(new StringBuffer().append(texts[524]).append(countdown).toString(), 120, 180, 4121);
          }
        }
        break;
      case 17:
        paintGame();
        break;
      case 18:
        setupMenuSprites();
        drawTitle();
        drawTimer();
        if (subState == 11) {
          // Substate 11 raises the entry limit to 50 every frame it is drawn.
          entryLimit = 50;
        }
        if (board != null) {
          board.tickAll();
        }
        if ((gameMode == 2 || gameMode == 1 && subMode == 1) && buttonSet != null && roundVisible) {
          buttonSet.tickAll();
        }
        if (subState == 11 && answerState == -1) {
          drawText(new StringBuffer().append(texts[505]).append(" ").append(countdown).toString(), 120, 250, 4112);
        }
        if (roundVisible && subState != 11) {
          inputText = "";
          sprites[52].setFrame(0);
          drawDialog(texts[516], texts[517], fontPalette, 230, 52, 0, true, 28, 14, 11, false);
          inputDone = false;
          drawEntryScreen();
        }
        break;
      case 19:
        drawPlayState();
        break;
      case 20:
        drawMenuScreen();
        break;
      case 21:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (roundVisible) {
          buttonSet.tickAll();
          switch (roundPhase) {
            case 2:
              board.tickAll();
              drawLabel(texts[509], 60);
              break;
            case 3:
              {
                drawDialog(texts[519], texts[520], 2, 60, 103, (dialogRow << 1) + 12, false, 15, 10, 15, true);
                break;
              }
            case 4:
              {
                drawDialog(texts[519], texts[520], 2, 60, 103, (dialogRow << 1) + 12, false, 15, 10, 15, true);
                drawHud();
                break;
              }
            default:
              break;
          }
        }
        break;
      case 22:
        setupMenuSprites();
        if (answerState == -1) {
          ActorSprite actor = board.getActive(actorIds[actorIndex]);
          drawAnimFrame(102, 15, stateTicks[stateDepth], actor.posX, actor.posY - 22);
        }
        drawTimer();
        drawTitle();
        if (roundVisible) {
          board.tickAll();
          // Maps a slider value of 0..300 onto x 120..290; a value of 150 puts the label at x 205.
          // Negative values move it left of centre.
          int markerX = (int) (sliderValues[1] * 170L / 300L) + 120;
          drawLabel("", 50);
          if (roundPhase == 0 || roundPhase == 2) {
            drawText(texts[521], markerX, 59, 4113);
          }
          // The second label and its animation appear only in phases 1 and 3.
          if (roundPhase != 1 && roundPhase != 3) {
            break;
          }
          drawText(texts[522], markerX, 59, 4113);
          drawAnimFrame(102, 7, stateTicks[stateDepth], 120, 200);
        }
        break;
      case 23:
        drawChoiceScreen();
        break;
      case 24:
        drawMapView();
        break;
      case 25:
        {
          sprites[104].setFrame(fontPalette);
          sprites[104].drawTile(canvas, 0, 120, 160, 0);
          drawStatus(false, 74, fontPalette);
          drawLoadingProgress(0, fontPalette);
          System.currentTimeMillis();
          int anim = mascotAnim;
          // Before 3800 ms the mascot is held on its first frame. After that elapsedTicks advances
          // each draw, clamped to the animation's last frame.
          if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
            drawAnimFrame(
                109, anim, Math.min(elapsedTicks, sprites[109].getTotalDuration(mascotAnim) - 1), scrollX + 240, 320);
            elapsedTicks += 1L;
          } else {
            drawAnimFrame(109, anim, 0L, scrollX + 240, 320);
          }
          // The banner and the blinking prompt appear 400 ms after the mascot starts. Here the
          // blink uses elapsedTicks, not animTime.
          if (System.currentTimeMillis() - startTimeMillis >= 4200L) {
            drawBanner();
            if (elapsedTicks % 10L < 5L) {
              drawText(texts[406], 120, 305, fontPalette + 4112);
            }
          }
          if (System.currentTimeMillis() - startTimeMillis >= 3800L) {
            if (!bonusShown) {
              playSound(23);
              bonusShown = true;
            }
            sprites[113].drawTile(canvas, gradeIndex, 97, 146, 0);
          }
          // Once the grade jingle has finished, announce the grade
          if (!isSoundPlaying(23) && bonusShown && !bonusDone) {
            bonusDone = true;
            if (gradeIndex <= 1) {
              playSound(38);
            } else if (gradeIndex <= 3) {
              playSound(37);
            } else {
              playSound(36);
            }
            // The tick counter restarts at 3 once the grade has been announced.
            elapsedTicks = 3L;
            gradeAnnounced = true;
          }
          break;
        }
      case 26:
        sprites[99].setFrame(2);
        drawSprite(99, 0, 120, 160);
        drawQuizBoard();
        if (roundVisible) {
          // The first row is only highlighted once the second row has come to rest at x 120.
          boolean highlight = (roundPhase == 3 || answerState == 1) && secondRowX == 120;
          int[] firstRow = cardRows[0];
          int rowX = cardRowX;
          drawCardRow(firstRow, rowX, 118, 96, true, highlight, false);
          drawSprite(34, 1, rowX, 118);
          drawSprite(34, 0, rowX, 118);
          drawLabel(texts[530], 203);
          drawOptions(hintSelection, hintStart);
          // revealHints is true only around this one call and is cleared right after, so other
          // hint draws are not affected.
          revealHints = subState == 11 || roundPhase == 3;
          drawHintRow(101, hintValues, hintStart, hintEnd, 58, hintSelection, 102, 14);
          revealHints = false;
          if (roundPhase == 2 || subState == 11) {
            int currentX = secondRowX;
            int secondX = subState == 11 ? 120 : currentX;
            // Adding the length before the modulo keeps the index in range when hintEnd is below
            // hintStart. With 4 rows, hintEnd 1 and hintStart 3 select row 2.
            drawCardRow(
                cardRows[(hintEnd - hintStart + cardRows.length) % cardRows.length],
                secondX, 118, 96, false, false, false);
          }
          if (roundPhase == 3) {
            drawCardRow(cardRows[0], secondRowX, 118, 96, false, false, false);
          }
        }
        drawTitle();
        drawTimer();
        break;
      case 27:
        drawResult();
        break;
      case 28:
        setupMenuSprites();
        if (roundVisible) {
          // Each card is 26 pixels wide, and the two grids are placed symmetrically about x 125.
          // With 4 cards (104 pixels) they start at x 53 and x 197.
          int gridWidth = cardCount * 26;
          drawGrid(105 - gridWidth / 2, false, 0);
          drawGrid(gridWidth / 2 + 145, true, highlightedCell);
          drawAnimFrame(102, 1, stateTicks[stateDepth], 120, 125);
          drawLabel(texts[532], 228);
          drawHintCards(35, hintValues, true, 0, hintEnd, 36, hintSelection, -13, -13, 102, 17);
        }
        drawTitle();
        drawTimer();
        break;
      case 29:
        drawGameOver();
        break;
      case 30:
        drawAnswers();
        break;
      case 32:
        setupMenuSprites();
        if (roundVisible) {
          drawMaze(canvas);
          drawText(new StringBuffer().append(texts[1429]).append(" ").append(moveCount).toString(), 120, 288, 18);
          drawLabel(texts[535], 30);
          drawAnimation();
          int mazeWidth = gridCols * cellSize;
          int mazeHeight = gridRows * cellSize;
          // Shift binds looser than subtraction, so this is (240 - mazeWidth) / 2. A 6-column maze
          // with 30-pixel cells is 180 wide and starts at x 30; rows get the same centring plus 12
          // pixels.
          int originX = 240 - mazeWidth >> 1;
          int originY = (320 - mazeHeight >> 1) + 12;
          int targetX = targetCol * cellSize;
          int targetY = targetRow * cellSize;
          int startX = startCol * cellSize;
          int startY = startRow * cellSize;
          // Interpolate the marker between start and target cell
          int currentX = startX + (targetX - startX) * moveStep / 4;
          int currentY = startY + (targetY - startY) * moveStep / 4;
          // The marker frame is the larger grid side minus 5, capped at 11. An 8x6 maze gives
          // frame 3, and anything 16 or larger gives 11.
          int markerFrame = Math.max(gridCols, gridRows) + 0 - 5;
          drawAnimFrame(14, markerFrame > 11 ? 11 : markerFrame, stateTicks[stateDepth],
              originX + currentX + cellSize / 2, originY + currentY + cellSize / 2);
          if (showTargetHighlight) {
            // The highlight frames sit 24 above the marker frames and are capped at 33 the same
            // way.
            int highlightFrame = Math.max(gridCols, gridRows) + 24 - 5;
            drawAnimFrame(14, highlightFrame > 33 ? 33 : highlightFrame, stateTicks[stateDepth],
                originX + currentX + cellSize / 2, originY + currentY + cellSize / 2);
          }
          drawText(new StringBuffer(" ").append(moveCount).toString(),
              originX + currentX + cellSize / 2, originY + currentY - 18 + 5, 18);
          board.tickAll();
        }
        drawTitle();
        drawTimer();
        break;
      case 33:
        setupMenuSprites();
        if (roundVisible) {
          drawLabel(texts[536], 210);
          drawMenuIcons();
          drawRows(hintSelection, hintStart);
          // revealHints is set just for the following draw and cleared after it.
          revealHints = subState == 11;
          drawHintRow(101, hintValues, hintStart, hintEnd, 58, hintSelection, 15, 0);
          revealHints = false;
        }
        drawTitle();
        drawTimer();
        break;
      case 34:
        drawWordRound();
        break;
      case 35:
        drawScramble();
        break;
      case 36:
        setupMenuSprites();
        if (roundVisible) {
          if (drawComparison(false)) {
            String equalText = new StringBuffer("=").append(equalValue).toString();
            // Sign -1 shows "<", any other non-zero sign shows ">", and 0 shows "=" with
            // equalValue.
            drawText(compareSign != 0
                    ? new StringBuffer().append(compareSign == -1 ? "<" : ">").append(compareValue).toString()
                    : equalText,
                compareOffsetX + 120,
                170, 20499);
          }
          if (roundPhase == 2 && answerState == -1) {
            drawComparison(true);
          }
          drawLabel(texts[539], 50);
          drawHintCards(16, hintValues, true, hintStart, hintEnd, 50, hintSelection, 0, compactHints ? -10 : 0, 102, 6);
        }
        drawTitle();
        drawTimer();
        // The header bar appears only in phase 1 while moves remain.
        if (remainingMoves > 0 && roundPhase == 1) {
          drawHeaderBar(-1, 6);
        }
        break;
      case 37:
        setupMenuSprites();
        drawTimer();
        drawTitle();
        if (roundVisible) {
          drawLabel(texts[540], 60);
          canvas.setColor(0);
          drawPolygon(shapeX, shapeY + 30, shapeSize);
          canvas.setColor(6711039);
          drawOutline(outlineX, outlineY + 30, outlineSize);
        }
        break;
      case 38:
        setupMenuSprites();
        if (roundVisible) {
          drawColumns();
          drawLabel(texts[541], 38);
          // revealHints is set just for the following draw and cleared after it.
          revealHints = subState == 11;
          drawHintCards(17, hintValues, true, hintStart, hintEnd, columnsRowY, hintSelection, 0, 0, 17, 7);
          revealHints = false;
          drawSprite(17, ballFrame + 20, ballX, ballY + 84);
        }
        drawTitle();
        drawTimer();
        break;
      case 39:
        drawSelection();
        break;
      case 40:
        {
          int palette = fontPalette;
          if (!overGameplay) {
            palette = 0;
            drawOverlay(0);
          } else {
            setupMenuSprites();
          }
          drawWrappedText(texts[messageIndex], 120, 80, palette | 0x5010, 220);
          drawItemList(120, 200, palette);
          break;
        }
      case 41:
        drawOverlay(0);
        loadConfig(playMenuItems, playMenuIds);
        clearCellFlags();
        if (gameMode == 1) {
          drawStatus(true, 37, 0);
        } else {
          drawStatus(true, 72, 0);
        }
        // This forces fontPalette to 0, which also affects every later screen that reads it.
        fontPalette = 0;
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 42:
        drawOverlay(5);
        loadConfig(fifthThemeMenuItems, fifthThemeMenuIds);
        clearCellFlags();
        sprites[108].setFrame(5);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, 12, 200, 56);
        drawStatus(true, 70, 5);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 43:
        drawOverlay(6);
        loadConfig(sixthThemeMenuItems, sixthThemeMenuIds);
        clearCellFlags();
        sprites[108].setFrame(6);
        drawSprite(108, 0, 200, 80);
        drawSprite(106, 13, 200, 56);
        drawStatus(true, 71, 6);
        drawProgressBar();
        drawHeaderBar(isSoftkeyHidden() ? -1 : 407, 408);
        break;
      case 44:
        drawStatistics();
        break;
      case 45:
        sprites[104].setFrame(fontPalette);
        sprites[104].drawTile(canvas, 0, 120, 160, 0);
        drawStatus(true, 39, 0);
        if (roundPhase == 0) {
          sprites[47].setAlpha(143);
          sprites[50].setAlpha(143);
          sprites[50].drawTile(canvas, 2, 120, 130, 0);
          drawText(texts[544], 120, 50, 4112);
          int target = targetScore;
          // Count the displayed score up towards the target
          if (elapsedTicks <= 40L && elapsedTicks > 20L) {
            // Each tick from 21 to 40 moves the shown score by the remaining gap times (ticks -
            // 20) / 20. At tick 40 the factor is 1, so the value lands exactly on the target. From
            // 0 towards 60 it reads 3 at tick 21 and 8 at tick 22.
            displayedScore = (int) (displayedScore + (target - displayedScore) * (elapsedTicks - 20L) / 20L);
            playSound(40);
          }
          drawText(new StringBuffer().append(displayedScore).toString(), 120, 85, 16401);
          // Frames follow tens of the target: 30 gives 1, 50 gives 3, and both 60 and 70 give 4.
          sprites[48].setFrame(target == 70 ? 4 : target / 10 - 2);
          sprites[48].drawTile(canvas, 0, 75, 120, 0);
        } else {
          sprites[47].setAlpha(143);
          sprites[50].setAlpha(143);
          sprites[50].drawTile(canvas, 3, 120, 170, 0);
          sprites[47].setAlpha(255);
          sprites[50].setAlpha(255);
          sprites[50].drawTile(canvas, 0, 120, 170, 0);
          int target = targetScore;
          // Count the displayed score up towards the target
          if (elapsedTicks <= 40L && elapsedTicks > 20L) {
            long previous = displayedScore;
            // Same count-up as in phase 0. The product is computed in long because elapsedTicks is
            // a long.
            displayedScore = (int) ((target - displayedScore) * (elapsedTicks - 20L) / 20L + previous);
            playSound(40);
          }
          // Fill gauge clipped to the current score
          if (displayedScore <= 100) {
            // Moving the clip top up by the score shows more of the gauge: score 0 clips from y
            // 157, score 100 from y 57. Above 100 no clip is set and the whole gauge shows.
            canvas.setClip(0, 157 - displayedScore, 240, 320);
          }
          sprites[50].drawTile(canvas, 1, 120, 170, 0);
          canvas.setClip(0, 0, 240, 320);
          drawText(texts[545], 150, 70, 16);
          drawText(new StringBuffer().append(displayedScore).append("+").toString(), 150, 112, 16400);
          // One frame per 20 points, starting at frame 3; a shown score of 45 uses frame 5.
          sprites[47].drawTile(canvas, displayedScore / 20 + 3, 220, 65, 0);
        }
        drawAnimFrame(109, mascotAnim,
            Math.min(stateTicks[stateDepth], sprites[109].getTotalDuration(mascotAnim) - 1), scrollX + 240, 320);
        drawBanner();
        if (animTime % 10L < 5L && elapsedTicks > 80L) {
          drawText(texts[406], 120, 305, 4112);
        }
        // Both sprites are left at alpha 0 when this screen is done, not at the values used above.
        sprites[47].setAlpha(0);
        sprites[50].setAlpha(0);
        break;
      case 46:
        drawOverlay(0);
        loadConfig(scoreMenuItems, scoreMenuIds);
        clearCellFlags();
        drawStatus(true, 39, 0);
        drawProgressBar();
        drawHeaderBar(407, 408);
        break;
      case 47:
        {
          drawOverlay(0);
          drawStatus(true, 82, 0);
          drawAwardBackground();
          byte iconId = saveData[403];
          sprites[iconSpriteFor(iconId)].setFrame(0);
          drawSprite(iconSpriteFor(iconId), iconFrameFor(iconId), 120, 160);
          drawSprite(iconSpriteFor(iconId), iconOverlayFor(iconId), 120, 160);
          drawText(texts[83], 120, 240, 16);
          // One text per 5 points of average score: an average of 85 uses text 254.
          drawText(texts[averageScore() / 5 + 237], 120, 260, 4113);
          drawHeaderBar(-1, 408);
          break;
        }
      case 48:
        drawStatPage();
        break;
      case 49:
        drawPageFrame();
        break;
      case 50:
        drawOverlay(0);
        loadConfig(tutorialMenuItems, tutorialMenuIds);
        drawBlink(true, 0, 0);
        clearCellFlags();
        drawStatus(true, 32, 0);
        if (isSoftkeyHidden()) {
          drawHeaderBar(-1, 408);
          break;
        }
        if (tutorialPage < 3) {
          drawHeaderBar(1501, 408);
          break;
        }
        drawHeaderBar(407, 408);
        break;
      case 51:
        setupMenuSprites();
        loadConfig(helpMenuItems, helpMenuIds);
        drawHeaderBar(1501, 408);
        clearCellFlags();
        break;
      case 52:
        {
          if (entryViewMode == 0) {
            drawOverlay(0);
            drawStatus(false, 41, 0);
          } else {
            setupMenuSprites();
          }
          // entryTextMode is true only while this screen draws its texts.
          entryTextMode = true;
          if (entryViewMode == 1) {
            drawText(texts[41], 120, LayoutMetrics.titleY, entryPalette + 4112);
          }
          drawPanel(panelFrames, LayoutMetrics.headerY - LayoutMetrics.panelTopMargin,
              320 - LayoutMetrics.panelBottomMargin - (LayoutMetrics.headerY - LayoutMetrics.panelTopMargin));
          drawText(texts[entryGroup + 63], 120, LayoutMetrics.headerY, entryPalette + 4112);
          // The arrows are spaced by the wider of the header and the name, so they clear both.
          int nameWidth = GameEngine.lastTextWidth;
          drawText(texts[entryIndex + 0], 120, LayoutMetrics.nameY, entryPalette + 20496);
          if (GameEngine.lastTextWidth > nameWidth) {
            nameWidth = GameEngine.lastTextWidth;
          }
          if (entryViewMode == 0) {
            drawAnimFrame(115, 2, animTime, 120 - nameWidth / 2 - LayoutMetrics.arrowGapX, LayoutMetrics.arrowY);
            drawAnimFrame(115, 3, animTime, nameWidth / 2 + 120 + LayoutMetrics.arrowGapX, LayoutMetrics.arrowY);
          }
          drawText(texts[46], LayoutMetrics.textX, LayoutMetrics.firstLabelY, entryPalette + 4096);
          drawWrappedText(texts[entryIndex + 334], LayoutMetrics.textX, LayoutMetrics.firstTextY, entryPalette + 0,
              LayoutMetrics.textWidth);
          drawText(texts[47], LayoutMetrics.textX, LayoutMetrics.secondLabelY, entryPalette + 4096);
          drawWrappedText(texts[entryIndex + 369], LayoutMetrics.textX, LayoutMetrics.secondTextY, entryPalette + 0,
              LayoutMetrics.textWidth);
          if (entryViewMode == 0) {
            // Entries are counted in groups of five out of 35: group 2, sub-index 3 shows "14/35".
            drawText(new StringBuffer().append(entryGroup * 5 + entrySubIndex + 1).append("/35").toString(), 120,
                LayoutMetrics.counterY, entryPalette + 16);
          }
          entryTextMode = false;
          drawHeaderBar(-1, 408);
          break;
        }
      case 53:
        {
          if (!overlayActive) {
            drawOverlay(0);
            drawSprite(mapKeyGroup(GameEngine.category), mapKeyFrame(GameEngine.category), 120, 23);
          } else {
            drawPlayfield();
          }
          // Text box scaled down by shrinkPercent around its centre
          int innerWidth = boxWidth - 4;
          // shrinkPercent 0 draws the full inner box and 100 collapses it to nothing. With
          // boxWidth 204 and 25 percent, the inner width 200 becomes 150, centred on the box.
          int scaledHeight = (boxHeight - 4) * (100 - shrinkPercent) / 100;
          int scaledWidth = innerWidth * (100 - shrinkPercent) / 100;
          int centerX = boxWidth / 2 + boxX;
          int centerY = boxHeight / 2 + boxY;
          int left = centerX - (scaledWidth >> 1);
          int top = centerY - (scaledHeight >> 1);
          if (!overlayActive) {
            drawBlink(true, scrollX, scrollY);
          }
          drawBox(left, top, scaledWidth, scaledHeight);
          if (boxMode == 1) {
            // The clip is 18 pixels per line plus 4, which matches the 18-pixel line step in
            // pageOffset.
            canvas.setClip(boxX, boxY - 4, boxWidth, linesPerPage * 18 + 4);
            int pageOffset = currentPage * linesPerPage * 18;
            lastVisibleLine = (firstVisibleLine = currentPage * linesPerPage) + linesPerPage - 1;
            drawWrappedText(pageText, boxX, boxY - pageOffset, fontPalette | 0, boxWidth);
            // Reset so later text draws are not limited to this page's lines.
            firstVisibleLine = 0;
            lastVisibleLine = Integer.MAX_VALUE;
            drawPageIndicator();
            int arrowX = boxX + boxWidth / 2;
            // The up arrow shows when an earlier page exists and the down arrow when a later one
            // does.
            if (currentPage > 0) {
              drawAnimFrame(115, 0, stateTicks[stateDepth], arrowX, boxY - 7);
            }
            if (currentPage < pageCount - 1) {
              drawAnimFrame(115, 1, stateTicks[stateDepth], arrowX, boxY + boxHeight + 7);
            }
          }
          drawHeaderBar(407, -1);
          break;
        }
      case 54:
        drawCodeEntry();
        break;
      case 55:
        drawConfirmScreen();
        break;
      case 56:
        drawDateScreen();
        break;
      case 57:
        drawOverlay(0);
        drawStatus(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawSprite(96, 2, 210, 51);
        if (quizStep == listStep) {
          // The answer stored one past the question's slot, counted from question 125, selects the
          // list: 0 picks the alternate list.
          itemList = (answerTable[questionId - 125 + 1] == 0 ? 1 : 0) != 0 ? itemListAlt : itemListDefault;
          // Each percent of shrink moves the list 2 pixels left of x 85.
          drawItemList(60 - (shrinkPercent << 1) + 25, 230, 0);
        }
        drawHeaderBar(407, 408);
        break;
      case 58:
        drawOverlay(0);
        drawStatus(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        if (quizStep == resultStep) {
          int correct;
          // The stored answer for this question, counted from question 125, is compared with the
          // correct answer.
          if (answerTable[questionId - 125] == correctAnswer) {
            correct = 1;
          } else {
            correct = 0;
          }
          drawAnimFrame(5, correct != 0 ? 2 : 3, stateTicks[stateDepth], 80, 293);
          drawText(texts[correct != 0 ? 410 : 411], 80, 224, 4112);
          if (animTime % 10L < 5L) {
            drawText(texts[406], 80, 304, 4112);
          }
        }
        drawHeaderBar(407, -1);
        break;
      case 59:
        drawOverlay(0);
        // The sound starts only on the draw where the counter is exactly 10.
        if (elapsedTicks == 10L) {
          playSound(35);
        }
        if (rewardMode == 0) {
          drawStatus(true, 1500, 0);
          if (elapsedTicks >= 50L) {
            updateShots();
            drawProgressBar();
          }
          if (elapsedTicks > 10L) {
            drawText(texts[108], 120, 40, 20497);
          }
          if (elapsedTicks > 20L) {
            drawText(texts[109], 120, 65, 4112);
          }
          if (elapsedTicks > 40L) {
            // First pass only measures the text, the second draws it over the panel
            textVisible = false;
            drawWrappedText(texts[1425], 120, 110, 4112, 230);
            int firstHeight = lastTextHeight + 0;
            drawWrappedText(texts[1426], 120, 150, 4112, 230);
            int panelHeight = firstHeight + lastTextHeight;
            textVisible = true;
            // The panel height is the two measured blocks plus 11 pixels.
            drawPanel(panelFrames, 105, panelHeight + 11);
            drawWrappedText(texts[1425], 120, 110, 4112, 230);
            // The second block starts 5 pixels below the first one's measured height.
            drawWrappedText(texts[1426], 120, lastTextHeight + 110 + 5, 4112, 230);
          }
          if (elapsedTicks > 70L && animTime % 10L < 5L) {
            drawText(texts[406], 120, 304, 4112);
          }
          break;
        }
        drawStatus(true, 107, 0);
        // With two rewards the progress bar appears 20 ticks later, leaving room for the second
        // line.
        if (elapsedTicks >= 50L && rewardCount == 1 || elapsedTicks >= 70L && rewardCount > 1) {
          updateShots();
          drawProgressBar();
        }
        if (elapsedTicks > 10L) {
          drawText(texts[108], 120, 40, 20497);
        }
        if (elapsedTicks > 20L) {
          drawText(texts[109], 120, 65, 4112);
        }
        if (elapsedTicks > 40L) {
          // First pass only measures the text, the second draws it over the panel
          textVisible = false;
          drawWrappedText(new StringBuffer().append(texts[rewardItems[0] + 0]).append(" ").append(texts[111]).append(" ")
              .append(texts[rewardSlots[0] + 63]).toString(), 120, 110, 4112, 230);
          int panelHeight = lastTextHeight + 0;
          if (rewardCount > 1) {
            drawWrappedText(new StringBuffer().append(texts[rewardItems[1] + 0]).append(" ").append(texts[111]).append(" ")
                .append(texts[rewardSlots[1] + 63]).toString(), 120, 150, 4112, 230);
            panelHeight += lastTextHeight;
          }
          // A single reward shortens the panel by 5 pixels.
          if (rewardCount == 1) {
            panelHeight -= 5;
          }
          textVisible = true;
          int[] frames = panelFrames;
          panelHeight += 11;
          drawPanel(frames, 105, panelHeight);
          drawWrappedText(new StringBuffer().append(texts[rewardItems[0] + 0]).append(" ").append(texts[111]).append(" ")
              .append(texts[rewardSlots[0] + 63]).toString(), 120, 110, 4112, 230);
        }
        // Placed using lastTextHeight from the first line's redraw above, which has always run
        // once the tick count is past 60.
        if (elapsedTicks > 60L && rewardCount > 1) {
          drawWrappedText(new StringBuffer().append(texts[rewardItems[1] + 0]).append(" ").append(texts[111]).append(" ")
              .append(texts[rewardSlots[1] + 63]).toString(), 120, lastTextHeight + 110 + 5, 4112, 230);
        }
        if ((rewardCount == 1 && elapsedTicks > 70L || rewardCount > 1 && elapsedTicks > 90L) && animTime % 10L < 5L) {
          drawText(texts[406], 120, 304, 4112);
        }
        break;
      case 60:
        {
          sprites[104].setFrame(fontPalette);
          sprites[104].drawTile(canvas, 0, 120, 160, 0);
          drawLoadingTips();
          String palettePrefix = new StringBuffer("|").append(fontPalette + 0).toString();
          if (animTime % 10L < 5L) {
            drawText(new StringBuffer().append(palettePrefix).append(texts[406]).toString(), 120, 304, 4112);
          }
          break;
        }
      case 61:
        sprites[104].setFrame(GameEngine.themeIndex);
        sprites[104].drawTile(canvas, 0, 120, 160, 0);
        drawRewardInfo();
        if (animTime % 10L < 5L) {
          drawText(texts[406], 120, 304, GameEngine.themeIndex | 0x1010);
        }
        break;
      case 62:
        setupMenuSprites();
        if (roundVisible) {
          drawSegments();
          drawSprite(118, 15, 0, 260);
          drawSprite(118, 16, 240, 260);
          drawLabel(texts[550], 50);
        }
        drawTitle();
        drawTimer();
        break;
      case 63:
        drawScene();
        break;
      case 64:
        setupMenuSprites();
        if (roundVisible) {
          fillTranslucentRect(canvas, 6, 86, 91, 200, Integer.MAX_VALUE);
          fillTranslucentRect(canvas, 142, 86, 91, 200, Integer.MAX_VALUE);
          drawSprite(119, 0, 52, 180);
          drawSprite(119, 0, 188, 180);
          showChoiceMarks = false;
          if (subState == 11) {
            showChoiceMarks = true;
            // For the first 5 ticks only the player's pick is marked. After that the correct side
            // gets frame 3; the other side gets frame 2 only while answerState is -1.
            if (stateTicks[timerSlot] > 5) {
              int leftMark;
              if (correctChoice == 0) {
                leftMark = 3;
              } else {
                leftMark = 2;
              }
              if (leftMark == 3 || answerState == -1) {
                drawAnimFrame(119, leftMark, stateTicks[stateDepth], 52, 180);
              }
              int rightMark;
              if (correctChoice == 1) {
                rightMark = 3;
              } else {
                rightMark = 2;
              }
              if (rightMark == 3 || answerState == -1) {
                drawAnimFrame(119, rightMark, stateTicks[stateDepth], 188, 180);
              }
            } else {
              int markX = playerChoice == 0 ? 52 : 188;
              drawAnimFrame(119, 1, stateTicks[stateDepth], markX, 180);
            }
          }
          // Frame 30 while answerState is 0; otherwise the frame follows the side the player
          // picked.
          drawAnimFrame(102, answerState == 0 ? 30 : playerChoice == 0 ? 31 : 32, stateTicks[stateDepth], 120, 160);
          drawChoiceColumn(leftChoices, leftChoiceCount);
          drawChoiceColumn(rightChoices, rightChoiceCount);
          drawLabel(texts[553], 45);
        }
        drawTitle();
        drawTimer();
        break;
      case 65:
        drawBoard2();
        break;
      case 66:
        {
          drawBackground(0);
          int ticks = stateTicks[stateDepth];
          // Fade in the first message, then the second one after 80 ticks
          if (ticks <= 80) {
            // Opacity rises over 10 ticks: tick 5 gives 127. The second message repeats this from
            // tick 80, so tick 85 is again 127.
            sprites[36].opacity = Math.min(ticks * 255 / 10, 255);
            drawWrappedText(texts[413], 120, 110, 20496, 220);
            break;
          }
          SpriteSheetRenderer font = sprites[36];
          ticks -= 80;
          font.opacity = Math.min(ticks * 255 / 10, 255);
          drawText(texts[414], 120, 150, 20496);
          break;
        }
      case 67:
        drawOverlay(0);
        loadConfig(extraMenuItems, extraMenuIds);
        drawStatus(true, 500, 0);
        clearCellFlags();
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawHeaderBar(407, -1);
        break;
      case 68:
        drawOverlay(0);
        drawStatus(true, 36, 0);
        drawBlink(true, 0, 0);
        drawProgressBar();
        drawHeaderBar(407, -1);
        break;
      case 69:
        drawOverlay(0);
        drawStatus(true, 42, 0);
        drawMessage();
        drawHeaderBar(-1, 408);
        break;
      case 71:
        drawInfoScreen();
        break;
      case 73:
        {
          sprites[104].drawTile(canvas, 0, 120, 160, 0);
          // Palette 0 marks the selected slot, palette 1 the others
          if (selectedSlot == 0) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 0, 10, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 0, 10, 40, 0);
          }
          if (selectedSlot == 1) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 1, 88, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 1, 88, 40, 0);
          }
          if (selectedSlot == 2) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 2, 165, 40, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 2, 165, 40, 0);
          }
          if (selectedSlot == 3) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 3, 10, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 3, 10, 100, 0);
          }
          if (selectedSlot == 4) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 4, 88, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 4, 88, 100, 0);
          }
          if (selectedSlot == 5) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 5, 165, 100, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 5, 165, 100, 0);
          }
          if (selectedSlot == 6) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 6, 10, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 6, 10, 160, 0);
          }
          if (selectedSlot == 7) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 7, 88, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 7, 88, 160, 0);
          }
          if (selectedSlot == 8) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 8, 165, 160, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 8, 165, 160, 0);
          }
          if (selectedSlot == 9) {
            sprites[12].setFrame(0);
            sprites[12].drawTile(canvas, 9, 88, 220, 0);
          } else {
            sprites[12].setFrame(1);
            sprites[12].drawTile(canvas, 9, 88, 220, 0);
          }
          // The right softkey is only shown when coming from state 50 or 51
          int previousDepth = stateDepth - 1;
          // The index is clamped to 0 when the stack holds only this state.
          if (stateStack[previousDepth < 0 ? 0 : previousDepth] != 50
              && 51 != stateStack[previousDepth < 0 ? 0 : previousDepth]) {
            drawHeaderBar(407, -1);
            break;
          }
          drawHeaderBar(407, 408);
          break;
        }
      default:
        break;
    }
  }
}
