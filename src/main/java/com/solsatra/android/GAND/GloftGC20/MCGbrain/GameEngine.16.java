package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.classic.control.ActorCell;
import app.obrora.GameCanvas;

/**
 * All state is static and shared by every method, so only one game exists at a time.
 */
public final class GameEngine
extends GameCanvas
implements android.support.v4.content.d,
Runnable {
    private static int cardCount;
    private static int[] memorizeWords;
    private static int[] recallWords;
    private static int[] deck;
    private static int[] usedWordFlags;
    private static int cardKinds;
    private static int altSlot;
    private static int selectedIndex;
    private static int gridWidth;
    private static int[][] animGrid;
    private static int cellCursor;
    private static byte[] dataBytes;
    private static int[] frameTable;
    private static int dataPos;
    private static int accuracy;
    private static int finalMark;
    private static int bestSerie;
    private static int difficultyLevel;
    private static int levelIndex;
    private static int[] comments;
    private static int oldMark;
    private static int animFrame;
    private static int[][] configTable;
    private static int itemCount;
    private static int targetIndex;
    private static int[] pathBuffer;
    private static int pathCount;
    private static int[] bestPath;
    private static int animFrame2;
    private static int animOffset;
    private static int animStep;
    private static int[] bitmaskTable;
    private static int[] leftOffsets;
    private static int[] answerHistory;
    private static int answerLayoutIndex;
    private static int animFrameCount;
    private static int[][] animPaths;
    private static boolean redrawPending;
    public static String[] labels;
    public static SpriteSheetRenderer[] sprites;
    private static Object[] resources;
    public static int level2;
    public static int phase;
    public static int moveDirection;
    public static int gameMode3;
    public static int subMode;
    public static int actionCount;
    public static int textWidth;
    private static int cursorX2;
    private static int selection;
    private static int categoryIndex;
    private static int idleTimer;
    private static int cellSize3;
    private static int targetValue2;
    private static int currentValue;
    private static int inputDigits;
    private static int digitCount;
    private static int keyPressed;
    public static long animTime;
    private static int[][] sectionTable;
    static long timeLimit;
    public static SpritePool board;
    public static long idleTime;
    private static int fastCount;
    private static int missCount;
    private static int comboCount;
    private static int bestScore;
    private static ActorSprite ballSprite;
    private static boolean drawEnabled;
    private static int currentIndex;
    private static int winCount2;
    private static int lossCount;
    static ActorCell canvas = null;
    private static int idleTimeout = -200;
    private static int languageId2;
    private static int[][] slotConfigs;
    private static int[] slotState;
    private static int[] scoreThresholds;
    private static int textLeft;
    private static int baseX;
    private static int[][] levelThresholds;
    private static byte[] commentWeights;
    private static int[] wordGroupBase;
    private static int lastTouchIndex;
    private static int bonusFlag;
    public static int boardCols;
    public static int boardRows3;
    public static int cellSize2;
    public static MazeWalker[][] cells;
    private static int[] neighborOffsets;
    private static int[][] rankThresholds;
    private static boolean collecting;
    private static byte[] saveData;

    private static void drawAnswers() {
        GameEngine.setupMenuSprites();
        GameEngine.drawTimer();
        GameEngine.drawTitle();
        if (!drawEnabled) {
            return;
        }
        GameEngine.drawLabel(labels[534], 200);
        canvas.setColor(0xAF003C);
        canvas.drawLine(0x78, 0, 0x78, 200);
        // The first half of each layoutPositionsB row holds x,y pairs for leftOffsets and the
        // second half for answerHistory. Negative entries draw nothing.
        for (int i = 0; i < leftOffsets.length; ++i) {
            if (leftOffsets[i] >= 0) {
                sprites[117].drawTile(canvas, 0 + leftOffsets[i], GameLayout.layoutPositionsB[answerLayoutIndex][i << 1], GameLayout.layoutPositionsB[answerLayoutIndex][(i << 1) + 1], 0);
            }
            if (answerHistory[i] < 0) continue;
            sprites[117].drawTile(canvas, 0 + answerHistory[i], GameLayout.layoutPositionsB[answerLayoutIndex][GameLayout.layoutPositionsB[answerLayoutIndex].length / 2 + (i << 1)], GameLayout.layoutPositionsB[answerLayoutIndex][GameLayout.layoutPositionsB[answerLayoutIndex].length / 2 + (i << 1) + 1], 0);
        }
        // Layout follows the card count: 3 and 4 cards use rows 1 and 2, and any other count uses
        // row 0.
        int[] arrn = GameLayout.layoutPositionsC[0];
        if (cardCount == 3) {
            arrn = GameLayout.layoutPositionsC[1];
        } else if (cardCount == 4) {
            arrn = GameLayout.layoutPositionsC[2];
        }
        for (int i = 0; i < deck.length; ++i) {
            sprites[117].drawTile(canvas, 0x34 + deck[i], arrn[i << 1], arrn[(i << 1) + 1], 0);
            if (selectedIndex != i) continue;
            // Direction 1 marks the selected card with frame 21. Direction -1 marks it with frame
            // 22 and also marks the altSlot card, which holds the target, with frame 21.
            if (moveDirection == 1) {
                GameEngine.drawFrameAt(102, 21, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
                continue;
            }
            if (moveDirection == -1) {
                GameEngine.drawFrameAt(102, 22, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
                GameEngine.drawFrameAt(102, 21, 0L, arrn[altSlot << 1], arrn[(altSlot << 1) + 1]);
                continue;
            }
            // The highlight animates with animTime only while bonusFlag is negative; otherwise it
            // is drawn with time 0.
            if (bonusFlag < 0) {
                GameEngine.drawFrameAt(102, 20, animTime, arrn[i << 1], arrn[(i << 1) + 1]);
                continue;
            }
            GameEngine.drawFrameAt(102, 20, 0L, arrn[i << 1], arrn[(i << 1) + 1]);
        }
    }

    private static void runLoop() {
        board = new SpritePool(12, 16, 0);
        // initLevel runs once, then again for as long as redrawPending stays set. The loop ends
        // only when that call clears it.
        GameEngine.initLevel(level2);
        while (redrawPending) {
            GameEngine.initLevel(level2);
        }
    }

    private static void computeSpeed() {
        StringBuffer stringBuffer = new StringBuffer("\tANSWERS = ").append(winCount2).append("/").append(lossCount + winCount2);
        StringBuffer stringBuffer2 = new StringBuffer("\tACCURACY = ").append(accuracy);
        bestSerie = bestScore;
        StringBuffer stringBuffer3 = new StringBuffer("\tBEST SERIE = ").append(bestSerie);
        // With no correct answers the division would be by zero, so speed becomes -1, which the
        // speed comment later treats like 0.
        if (winCount2 == 0) {
            difficultyLevel = -1;
        } else {
            StringBuffer stringBuffer4 = new StringBuffer("\tSPEED : FAST = ").append(fastCount).append(", NORMAL = ").append(missCount).append(", SLOW = ").append(comboCount);
            // Weighted 8.8 fixed-point average: fast answers weigh 2, normal 1 and slow 0, so the
            // result is 256 times the mean weight. Example: 3 fast and 1 normal over 4 answers
            // give (6 + 1) * 256 / 4 = 448.
            difficultyLevel = ((fastCount << 1) + missCount << 8) / winCount2;
            StringBuffer stringBuffer5 = new StringBuffer("\t\ts_iSpeed = ").append(difficultyLevel).append(", number of answers = ").append(winCount2);
            // Rounds to the nearest of 0, 1 or 2, with 128 as half a step, so 448 lies within 128
            // of 512 and becomes 2. Anything from 640 up falls back to 1.
            if (difficultyLevel < 128) {
                difficultyLevel = 0;
            } else if (difficultyLevel - 256 < 128) {
                difficultyLevel = 1;
            } else if (difficultyLevel - 512 < 128) {
                difficultyLevel = 2;
            } else {
                StringBuffer stringBuffer6 = new StringBuffer("!!! CANNOT COMPUTE SPEED : ").append(difficultyLevel);
                difficultyLevel = 1;
            }
        }
        if (difficultyLevel == -1) {
        }
        if (difficultyLevel <= 0) {
        }
        if (difficultyLevel != 1) {
        }
    }

    private static void computeComments() {
        comments = new int[4];
        int n = GameEngine.winCount2;
        int n2 = lossCount;
        int n3 = n + n2;
        int n4 = 1;
        // Categories whose first entry is 3 hold one threshold triple per band of 33 levels: level
        // 40 uses entries 4 to 6 and level 70 uses 7 to 9. Other categories always use entries 1
        // to 3.
        if (rankThresholds[categoryIndex][0] == 3) {
            if (level2 < 33) {
                n4 = 1;
            } else if (level2 >= 33 && level2 < 0x42) {
                n4 = 4;
            } else {
                n4 = 7;
            }
        }
        // Entries n4, n4 + 1 and n4 + 2 are the answer counts needed for OK, GOOD and GREAT,
        // scaled by levelIndex.
        int n6 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 3 - 1], levelIndex);
        int n7 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 2 - 1], levelIndex);
        int n8 = GameEngine.scaleRound(rankThresholds[categoryIndex][n4 + 1 - 1], levelIndex);
        StringBuffer stringBuffer = new StringBuffer("\t\tnb answer need for BAD   = ").append(1).append(" (1)");
        StringBuffer stringBuffer2 = new StringBuffer("\t\tnb answer need for OK    = ").append(n8).append(" (").append(rankThresholds[categoryIndex][n4 + 1 - 1]).append(")");
        StringBuffer stringBuffer3 = new StringBuffer("\t\tnb answer need for GOOD  = ").append(n7).append(" (").append(rankThresholds[categoryIndex][n4 + 2 - 1]).append(")");
        StringBuffer stringBuffer4 = new StringBuffer("\t\tnb answer need for GREAT = ").append(n6).append(" (").append(rankThresholds[categoryIndex][n4 + 3 - 1]).append(")");
        if (n3 >= n6 && accuracy >= 90) {
            comments[0] = 3;
        } else if (n3 >= n7 && accuracy >= 75 || n3 < n6 && n3 >= n7 && accuracy >= 90) {
            comments[0] = 2;
        } else if (n3 >= n8 && accuracy >= 50 || n3 < n7 && n3 >= n8 && accuracy >= 65) {
            comments[0] = 1;
        } else {
            comments[0] = 0;
        }
        StringBuffer stringBuffer5 = new StringBuffer("\tANSWER COMMENT = ").append(comments[0]);
        if (accuracy >= 90) {
            comments[1] = 3;
        } else if (accuracy >= 75) {
            comments[1] = 2;
        } else if (accuracy >= 50) {
            comments[1] = 1;
        } else {
            comments[1] = 0;
        }
        // Without enough answers for GOOD, a top accuracy rating is capped at 2.
        if (n3 < n7 && comments[1] == 3) {
            comments[1] = 2;
        }
        StringBuffer stringBuffer6 = new StringBuffer("\tACCURACY COMMENT = ").append(comments[1]);
        // The series rating is 3 when the best run reaches 10, or when all correct answers came in
        // one run that reached the GREAT count. Otherwise it is 2 for 5 to 9, 1 for 2 to 4 and 0
        // for 1 or less.
        if (bestSerie < 10 && (bestSerie != GameEngine.winCount2 || bestSerie < n6)) {
            if (bestSerie >= 5) {
                comments[2] = 2;
            } else if (bestSerie <= 1) {
                comments[2] = 0;
            } else if (bestSerie < 5) {
                comments[2] = 1;
            }
        } else {
            comments[2] = 3;
        }
        StringBuffer stringBuffer7 = new StringBuffer("\tSERIE COMMENT = ").append(comments[2]);
        // Speed level 2 gives 3, but level 1 gives only 1; -1 and 0 give 0. The same GOOD-count
        // cap as for accuracy follows.
        if (difficultyLevel == 2) {
            comments[3] = 3;
        } else if (difficultyLevel == 1) {
            comments[3] = 1;
        } else if (difficultyLevel <= 0) {
            comments[3] = 0;
        }
        if (n3 < n7 && comments[3] == 3) {
            comments[3] = 2;
        }
        StringBuffer stringBuffer8 = new StringBuffer("\tSPEED COMMENT = ").append(comments[3]);
    }

    private static void computeFinalMark() {
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < comments.length; ++i) {
            if (comments[i] == 3) {
                ++n;
            } else if (comments[i] == 2) {
                ++n2;
            } else if (comments[i] == 1) {
                ++n3;
            } else if (comments[i] == 0) {
                ++n4;
            }
            n5 += comments[i] * commentWeights[i];
        }
        // Weighted sum as 8.8 fixed point divided by 5, then rounded to the nearest of 0 to 3 as
        // in the speed step. A sum of 10 gives 2560 / 5 = 512, which rounds to 2. Values from 896
        // up fall back to 1.
        int n6 = (n5 << 8) / 5;
        StringBuffer stringBuffer = new StringBuffer("\tcomment average FLOAT = ").append(n6);
        int n7 = n6 < 128 ? 0 : (n6 - 256 < 128 ? 1 : (n6 - 512 < 128 ? 2 : (n6 - 768 < 128 ? 3 : 1)));
        if (n6 - 768 >= 128) {
            StringBuffer stringBuffer2 = new StringBuffer("!!! CANNOT COMPUTE COMMENT AVERAGE : ").append(n6);
        }
        StringBuffer stringBuffer3 = new StringBuffer("\tcomment average = ").append(n7);
        // Lower marks are better. Mark 0 needs all four ratings at 3, and the checks below never
        // leave 0 or 1 without at least one 3.
        if (n == 4) {
            finalMark = 0;
        } else if (n7 == 3) {
            finalMark = 1;
        } else if (n7 == 2 || n2 >= 3) {
            if (n == 0) {
                finalMark = 2;
            } else if (n == 1 && n4 == 0 || n > 1) {
                finalMark = 1;
            } else {
                finalMark = 2;
            }
        } else if (n7 == 1 || n3 >= 3) {
            if (n4 > 0) {
                finalMark = 4;
            } else if (n2 >= 2) {
                finalMark = 2;
            } else {
                finalMark = 3;
            }
        } else {
            if (n4 == 2) {
                finalMark = 5;
            } else {
                finalMark = 6;
            }
        }
        if (finalMark == 0 && n < 4) {
            finalMark = 1;
        }
        if ((finalMark == 1 || finalMark == 0) && n == 0) {
            finalMark = 2;
        }
        if (finalMark == 1 || finalMark == 0) {
            animFrame = 13;
        }
        if (finalMark == 2) {
            animFrame = 11;
        }
        if (finalMark == 3) {
            animFrame = 9;
        }
        if (finalMark == 4) {
            animFrame = 7;
        }
        if (finalMark == 5) {
            animFrame = 5;
        }
        if (finalMark == 6) {
            animFrame = 3;
        }
        StringBuffer stringBuffer4 = new StringBuffer("\t=> FINAL MARK = ").append(finalMark);
        StringBuffer stringBuffer5 = new StringBuffer("\t=> OLD MARK   = ").append(oldMark);
        int n11 = GameEngine.computeMenuType();
        // Five save slots per menu type. The mark byte sits at 404 + slot * 3 + cellSize3, so
        // cellSize3 must stay in 0..2 to remain inside the slot. The play counter is a 4-byte int
        // at 521 + slot * 4.
        int n12 = GameEngine.findIndex(n11, categoryIndex) + n11 * 5;
        // Keep the best (lowest) mark for this slot and count one more play
        if (gameMode3 != 1 && saveData[n12 * 3 + 404 + cellSize3] > finalMark) {
            saveData[n12 * 3 + 404 + cellSize3] = (byte)finalMark;
        }
        // The play counter goes up even when gameMode3 is 1 and no mark is stored.
        int n13 = GameUtils.readInt(saveData, 521 + (n12 << 2));
        GameUtils.writeInt(saveData, 521 + (n12 << 2), n13 + 1);
        GameEngine.persistState(true);
    }

    private static void resetScores() {
        cellSize3 = 0;
        GameEngine.loadConfig(slotConfigs, slotState);
        GameEngine.resetLayout();
        int n = GameEngine.actionCount;
        boolean bl = gameMode3 == 2;
        boolean bl2 = gameMode3 == 3;
        // Modes 2 and 3 override the action count with 5 and 6 in every slot config.
        if (bl) {
            n = 5;
        }
        if (bl2) {
            n = 6;
        }
        for (int i = 0; i < slotConfigs.length; ++i) {
            slotConfigs[i][8] = n;
            slotConfigs[i][10] = slotConfigs[i][14] = GameEngine.mapSpriteId(languageId2);
        }
        slotState[9] = 0;
        GameEngine.resetPending();
    }

    // Picks the words to memorize, the word to recall and the answer choices.
    private static void setupLevel() {
        timeLimit = configTable[level2][1];
        itemCount = configTable[level2][0];
        cardCount = configTable[level2][2];
        memorizeWords = new int[itemCount];
        recallWords = new int[itemCount];
        deck = new int[cardCount];
        selectedIndex = GameEngine.getLevelBonus(cardCount);
        phase = 0;
        // Each wordGroupBase entry starts a group of ten words. Flag index n stands for word
        // wordGroupBase[n / 10] + n % 10, so index 13 is the fourth word of the second group.
        usedWordFlags = new int[cardKinds = wordGroupBase.length * 10];
        for (int i = 0; i < memorizeWords.length; ++i) {
            int[] arrn = memorizeWords;
            int n = i;
            // Retries random picks until an unused word turns up. This never ends if itemCount
            // exceeds cardKinds.
            while (usedWordFlags[n = GameUtils.randomBetween(0, cardKinds - 1)] > 0) {
            }
            usedWordFlags[n] = 1;
            arrn[i] = wordGroupBase[n / 10] + n % 10;
        }
        // targetIndex is a position in memorizeWords here; further down it is replaced by the
        // chosen word itself.
        targetIndex = GameUtils.randomBetween(0, memorizeWords.length - 1);
        int[] arrn = new int[memorizeWords.length];
        // Fills all but the last recall slot with the other memorized words in random order.
        // Exactly itemCount - 1 positions are eligible, so each is used once.
        for (int i = 0; i < recallWords.length - 1; ++i) {
            int n = i;
            while (arrn[n = GameUtils.randomBetween(0, memorizeWords.length - 1)] > 0 || n == targetIndex) {
            }
            arrn[n] = 1;
            recallWords[i] = memorizeWords[n];
        }
        // The target goes last. The level result screen keeps the last recall line blank until a
        // card is touched.
        recallWords[recallWords.length - 1] = memorizeWords[targetIndex];
        // altSlot is the card that holds the target; every other card is a distractor.
        altSlot = GameUtils.randomBetween(0, deck.length - 1);
        targetIndex = memorizeWords[targetIndex];
        for (int i = 0; i < deck.length; ++i) {
            if (i != altSlot) {
                // Start of the target's group of ten in the flag array. This holds only while
                // groups are consecutive blocks of ten starting at wordGroupBase[0].
                int n = (targetIndex - wordGroupBase[0]) / 10 * 10;
                int n2 = n + 10;
                int n3 = n;
                do {
                    int n4 = 0;
                    for (int j = n; j < n2; ++j) {
                        n4 += usedWordFlags[j];
                    }
                    // Once all ten words of the group are taken, distractors come from the whole
                    // pool. At least one flag must stay free, or the loop never ends.
                    if (n4 == 10) {
                        n3 = GameUtils.randomBetween(0, cardKinds - 1);
                    } else {
                        n3 = GameUtils.randomBetween(n, n2 - 1);
                    }
                } while (usedWordFlags[n3] > 0);
                usedWordFlags[n3] = 1;
                deck[i] = wordGroupBase[n3 / 10] + n3 % 10;
                continue;
            }
            deck[i] = targetIndex;
        }
        lastTouchIndex = -1;
    }

    private static boolean isActive() {
        // idleTimeout starts at -200, so this stays false until it reaches 0.
        return idleTimeout == 0 && GameEngine.isKeyJustPressed(0x40410) && cursorX2 == 0;
    }

    private static void drawLevelResult() {
        GameEngine.setupMenuSprites();
        GameEngine.drawTimer();
        GameEngine.drawTitle();
        if (!drawEnabled) {
            return;
        }
        int n = 1;
        // Up to five items fit one column at x 120. More are split into two columns at x 65 and
        // 175, with rows 27 apart.
        if (itemCount <= 5) {
            n = 1;
        } else {
            n = 2;
        }
        sprites[57].alphaLevel = 143;
        int n3 = 0;
        if (n == 1) {
            sprites[57].drawTile(canvas, itemCount - 1, 120, 170, 0);
            n3 = GameLayout.layoutWidths[itemCount - 1];
        } else {
            // Tile index is the row count minus one, so 7 items need 7 / 2 + 1 = 4 rows and use
            // tile 3.
            sprites[57].drawTile(canvas, itemCount / 2 + itemCount % 2 - 1, 65, 170, 0);
            sprites[57].drawTile(canvas, itemCount / 2 + itemCount % 2 - 1, 175, 170, 0);
            n3 = GameLayout.layoutWidths[itemCount / 2 + itemCount % 2 - 1];
        }
        switch (phase) {
            case 0: {
                GameEngine.drawLabel(labels[1428], 40);
                GameEngine.drawProgressBar(timeLimit, configTable[level2][1], 80);
                // Text fades in over the first 500 units of the countdown and out over the last
                // 500. Alpha is half the distance from either end, 250 at most, before full 255.
                if (GameEngine.configTable[GameEngine.level2][1] - timeLimit < 500L) {
                    sprites[1].setAlpha((int)((GameEngine.configTable[GameEngine.level2][1] - timeLimit) / 2L));
                } else if (timeLimit < 500L) {
                    sprites[1].setAlpha((int)(timeLimit / 2L));
                } else {
                    sprites[1].setAlpha(255);
                }
                if (n == 1) {
                    for (int i = 0; i < memorizeWords.length; ++i) {
                        GameEngine.measureText(labels[memorizeWords[i]], 120, n3, 4112);
                        n3 += 27;
                    }
                } else {
                    for (int i = 0; i < memorizeWords.length; ++i) {
                        if (i % 2 == 0) {
                            GameEngine.measureText(labels[memorizeWords[i]], 65, n3, 4112);
                            continue;
                        }
                        GameEngine.measureText(labels[memorizeWords[i]], 175, n3, 4112);
                        n3 += 27;
                    }
                }
                // Alpha goes back to 255 so later drawing with sprites[1] is not faded.
                sprites[1].setAlpha(255);
                break;
            }
            case 1: {
                GameEngine.drawLabel(labels[531], 40);
                if (idleTime < 500L) {
                    sprites[1].setAlpha((int)(idleTime / 2L));
                } else {
                    sprites[1].setAlpha(255);
                }
                if (n == 1) {
                    for (int i = 0; i < recallWords.length; ++i) {
                        // The last line is the target. Once a card is touched it shows in the
                        // style of the result, or as the selected card's word while no result is
                        // set.
                        if (i == recallWords.length - 1) {
                            if (lastTouchIndex >= 0) {
                                if (moveDirection == 1) {
                                    GameEngine.measureText(labels[recallWords[i]], 120, n3, 4120);
                                } else if (moveDirection == -1) {
                                    GameEngine.measureText(labels[recallWords[i]], 120, n3, 4121);
                                } else {
                                    GameEngine.measureText(labels[deck[selectedIndex]], 120, n3, 4114);
                                }
                            }
                        } else {
                            GameEngine.measureText(labels[recallWords[i]], 120, n3, 4112);
                        }
                        n3 += 27;
                    }
                } else {
                    for (int i = 0; i < recallWords.length; ++i) {
                        if (i == recallWords.length - 1) {
                            if (lastTouchIndex >= 0) {
                                if (i % 2 == 0) {
                                    if (moveDirection == 1) {
                                        GameEngine.measureText(labels[recallWords[i]], 65, n3, 4120);
                                    } else if (moveDirection == -1) {
                                        GameEngine.measureText(labels[recallWords[i]], 65, n3, 4121);
                                    } else {
                                        GameEngine.measureText(labels[deck[selectedIndex]], 65, n3, 4114);
                                    }
                                } else {
                                    if (moveDirection == 1) {
                                        GameEngine.measureText(labels[recallWords[i]], 175, n3, 4120);
                                    } else if (moveDirection == -1) {
                                        GameEngine.measureText(labels[recallWords[i]], 175, n3, 4121);
                                    } else {
                                        GameEngine.measureText(labels[deck[selectedIndex]], 175, n3, 4114);
                                    }
                                    // In two columns the row advances only after a right-hand
                                    // entry.
                                    n3 += 27;
                                }
                            }
                        } else if (i % 2 == 0) {
                            GameEngine.measureText(labels[recallWords[i]], 65, n3, 4112);
                        } else {
                            GameEngine.measureText(labels[recallWords[i]], 175, n3, 4112);
                            n3 += 27;
                        }
                    }
                }
                sprites[1].setAlpha(255);
                int[] arrn = GameLayout.layoutPositionsA[0];
                if (cardCount == 3) {
                    arrn = GameLayout.layoutPositionsA[1];
                } else if (cardCount == 4) {
                    arrn = GameLayout.layoutPositionsA[2];
                }
                for (int i = 0; i < deck.length; ++i) {
                    GameEngine.measureText(labels[deck[i]], arrn[i << 1], arrn[(i << 1) + 1], 4112);
                    if (selectedIndex != i) continue;
                    if (moveDirection == 1) {
                        GameEngine.drawFrameAt(102, 13, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        continue;
                    }
                    if (moveDirection == -1) {
                        GameEngine.drawFrameAt(102, 12, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        GameEngine.drawFrameAt(102, 13, 0L, arrn[altSlot << 1], arrn[(altSlot << 1) + 1] + 7);
                        continue;
                    }
                    if (lastTouchIndex < 0) {
                        GameEngine.drawFrameAt(102, 11, animTime, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                        continue;
                    }
                    GameEngine.drawFrameAt(102, 11, 0L, arrn[i << 1], arrn[(i << 1) + 1] + 7);
                }
                break;
            }
        }
    }

    private static void computeGridValue() {
        // cellCursor counts cells row by row, but animGrid is indexed column first. With gridWidth
        // 4, cursor 9 reads animGrid[1][2].
        int n = cellCursor / gridWidth;
        int n2 = cellCursor % gridWidth;
        currentIndex = animGrid[n2][n];
    }

    private static void loadData() {
        bitmaskTable = new int[0x2110];
        for (int i = 0; i < bitmaskTable.length; ++i) {
            GameEngine.bitmaskTable[i] = -822057985;
        }
        GameUtils.setSource(dataBytes = (byte[])resources[15]);
        // resources[15] starts with the frame count, followed by that many ints, read in order.
        frameTable = new int[GameUtils.readNextInt()];
        for (int i = 0; i < frameTable.length; ++i) {
            frameTable[i] = GameUtils.readNextInt();
        }
        dataPos = -1;
        GameEngine.loadStage(level2);
    }

    private static int findLength(String string, int n) {
        // Runs the wrapped-text routine with collecting cleared and returns the textWidth it
        // leaves. collecting is true afterwards whatever it was before.
        collecting = false;
        GameEngine.drawWrappedText(string, 0, 0, n, Integer.MAX_VALUE);
        collecting = true;
        return textWidth;
    }

    // Swaps the first value of each 6-int record with the record it points to.
    private static void swapPairs(int[] arrn, int n) {
        for (int i = 0; i < n; ++i) {
            int n2 = arrn[i * 6 + 5];
            if (n2 == -1) continue;
            int n3 = arrn[i * 6];
            arrn[i * 6] = arrn[n2 * 6];
            arrn[n2 * 6] = n3;
            // Clearing both links stops the partner record from swapping the values back when the
            // loop reaches it.
            arrn[i * 6 + 5] = -1;
            arrn[n2 * 6 + 5] = -1;
        }
    }

    // Depth-first search that keeps the shortest path found to the target cell.
    private static void findPath(int[] arrn, int[] arrn2) {
        // pathBuffer holds the current route as row, column pairs, two ints per cell, and must fit
        // the longest route.
        GameEngine.pathBuffer[GameEngine.pathCount] = arrn[0];
        GameEngine.pathBuffer[GameEngine.pathCount + 1] = arrn[1];
        GameEngine.pathCount += 2;
        if (arrn[0] == arrn2[0] && arrn[1] == arrn2[1]) {
            // A route replaces bestPath only if it is strictly shorter; on ties the first one
            // found is kept.
            if (bestPath == null || pathCount < bestPath.length) {
                bestPath = new int[pathCount];
                System.arraycopy(pathBuffer, 0, bestPath, 0, pathCount);
            }
        } else {
            cells[arrn[0]][arrn[1]].finished = true;
            for (int i = 0; i < 4; ++i) {
                int n = GameEngine.neighborOffsets[i * 3] + arrn[0];
                int n2 = GameEngine.neighborOffsets[i * 3 + 1] + arrn[1];
                // neighborOffsets holds triples: row step, column step, and the wall index to test
                // on the neighbour cell. A wall value of 1 blocks the move.
                if (n < 0 || n >= boardRows3 || n2 < 0 || n2 >= boardCols || cells[n][n2].finished || cells[n][n2].walls[GameEngine.neighborOffsets[i * 3 + 2]] == 1) continue;
                GameEngine.findPath(new int[]{n, n2}, arrn2);
            }
        }
        // Pops this cell, leaving pathBuffer as the caller had it.
        arrn[0] = GameEngine.pathBuffer[GameEngine.pathCount - 2];
        arrn[1] = GameEngine.pathBuffer[GameEngine.pathCount - 1];
        GameEngine.pathCount -= 2;
    }

    private static int getThreshold() {
        // Level band 0 to 2 in steps of 33 levels, shifted by 3 for gameMode3 2, or by 6 for
        // gameMode3 1 with a nonzero subMode. Each category row therefore needs nine entries;
        // level 70 in mode 2 reads entry 5.
        int n = level2 / 33;
        if (n >= 3) {
            n = 2;
        }
        boolean bl = gameMode3 == 2;
        boolean bl2 = gameMode3 == 1 && subMode != 0;
        if (bl) {
            n += 3;
        } else if (bl2) {
            n += 6;
        }
        return levelThresholds[categoryIndex][n];
    }

    private static int getRatingIndex() {
        // Compares the average with the stored byte at 395: equal gives 4, higher gives 6 and
        // lower gives 5.
        return GameEngine.averageScore() == saveData[395] ? 4 : (GameEngine.averageScore() > saveData[395] ? 6 : 5);
    }

    private static boolean isSectionDone() {
        return sectionTable[selection][2] == 0;
    }

    private static int countLowerScores() {
        int n = board.activeList.size();
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 = ((ActorSprite)board.activeList.elementAt(i)).posY < ballSprite.posY ? n2 + 1 : n2;
        }
        return n2;
    }

    private static void resetTimer() {
        currentValue = 0;
        digitCount = 0;
        // Character count of targetValue2 in decimal, so 345 gives 3; a minus sign counts as one.
        inputDigits = new StringBuffer().append(targetValue2).toString().length();
        textLeft = 270;
        baseX = 270;
        idleTimer = scoreThresholds[cellSize3];
        idleTime = 0L;
        keyPressed = 5;
    }

    private static void drawAnimation() {
        if (animFrameCount > 0) {
            int n = boardRows3 * cellSize2;
            int n2 = boardCols * cellSize2;
            // Centres the board in 240 by 320, 12 lower. Rows times cell size gives the width, so
            // the first value of each path pair maps to x. Example: 8 rows of 24 give an x offset
            // of (240 - 192) / 2 = 24.
            int n3 = 240 - n >> 1;
            int n4 = (320 - n2 >> 1) + 12;
            int n5 = cellSize2 * 4;
            int[] arrn = animPaths[animFrame2];
            int n6 = cellSize2 / 2;
            int n7 = animOffset;
            // Up to six pieces trail 5 pixels apart and stop once the offset drops below half a
            // cell.
            for (int i = 0; i < 6 && n7 >= n6; ++i) {
                int n9 = (n7 - n6) / cellSize2;
                // Only the first two path segments are drawn, so every path needs at least three
                // points (six ints).
                if (n9 >= 2) {
                    n7 -= 5;
                    continue;
                }
                int n10 = (n7 - n6) % cellSize2;
                int n11 = n9 + 1;
                int n12 = arrn[n9 << 1];
                int n13 = arrn[(n9 << 1) + 1];
                int n14 = arrn[n11 << 1];
                int n15 = arrn[(n11 << 1) + 1];
                int n16 = 0;
                int n17 = 0;
                // Steps linearly between two cell centres along the axis that changes. n10 is the
                // progress inside the segment, from 0 to cellSize2 - 1.
                if (n12 == n14) {
                    n16 = cellSize2 * n12 + n6;
                    int n18 = cellSize2 * n13 + n6;
                    n17 = n18 + (cellSize2 * n15 + n6 - n18) * n10 / cellSize2;
                }
                if (n13 == n15) {
                    n17 = cellSize2 * n13 + n6;
                    int n19 = cellSize2 * n12 + n6;
                    n16 = n19 + n10 * (cellSize2 * n14 + n6 - n19) / cellSize2;
                }
                int n8 = i + 71;
                // The leading piece picks its frame by direction; the trailing pieces use frames
                // 72 upward.
                if (i == 0) {
                    if (n12 > n14) {
                        n8 = 70;
                    } else if (n13 > n15) {
                        n8 = 68;
                    } else if (n13 < n15) {
                        n8 = 69;
                    }
                }
                GameEngine.drawSprite(14, n8, n16 + n3, n17 + n4);
                n7 -= 5;
            }
            // After four cells of travel the next path starts from zero, cycling through
            // animFrameCount paths.
            if ((animOffset += animStep) > n5) {
                animFrame2 = (animFrame2 + 1) % animFrameCount;
                animOffset = 0;
            }
        }
    }
}
