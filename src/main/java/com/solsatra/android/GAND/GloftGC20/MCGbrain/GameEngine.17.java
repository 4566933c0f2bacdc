package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import java.lang.reflect.Array;

public final class GameEngine extends a.a.b.c implements android.support.v4.content.d, Runnable {
    private static int correctIndex;
    private static int layoutRowIndex;
    private static int[][] slotFrames;
    private static int highlightedSlot;
    private static int oddWordIndex;
    private static String[] words;
    private static int[][] wordPositions;
    private static int[][] wordStyles;
    private static int[] usedWords;
    private static int[] highlightBuffer;
    private static int[][] oddWordLevels;
    private static int shapeStepSetting;
    private static int shapeTargetSetting;
    private static int outerVertexCount;
    private static int shapeStage;
    private static int shapeLimitSetting;
    private static int[][] outerVertices;
    private static int innerRadius;
    private static int innerVertexCount;
    private static int innerShapeState;
    private static int outerRingRadius;
    private static int innerRingRadius;
    private static int[][] innerVertices;
    private static boolean shapeMirrored;
    private static int shapeAngle;
    private static int ladderColumnCount;
    private static int ladderTheme;
    private static int ladderMinRungs;
    private static int scrambleAnswer;
    private static int[] scrambleChoices;
    private static int[][] scrambleLevels;
    private static int scrambleGroup;
    private static int[][] shapeLevels;
    private static int shapeVelocityX;
    private static int shapeVelocityY;
    private static int ladderMaxRungs;
    private static int ladderRungCount;
    private static int ladderOption;
    private static int ladderColumn;
    private static int ladderCursorX;
    private static int ladderCursorY;
    private static int ladderTargetColumn;
    private static int[][] ladderRungs;
    private static int lastRungTotal;
    public static String[] texts;
    public static Sprite[] sprites;
    private static Object[] gameData;
    private static int textFlags;
    private static int shapeDurationSetting;
    public static int level;
    public static int phase;
    public static int answerResult;
    public static int sharedIndex;
    public static boolean resetRequested;
    public static int boardMode;
    public static int textWidth;
    public static int state;
    public static int timerIndex;
    public static int lastKeyCode;
    public static boolean warningBlink;
    private static int inputTimeLeft;
    private static int targetNumber;
    private static int enteredNumber;
    private static int requiredDigits;
    private static int enteredDigits;
    private static int keypadCursor;
    private static int visibleSlotIndex;
    public static long frameDelta;
    public static long frameCount;
    static long timeRemaining;
    public static LetterEffect letterEffect;
    public static long stateTime;
    private static boolean setupPending;
    private static String inputPrompt;
    private static int[] slotEntries;
    private static boolean contentVisible;
    private static int ladderSlotCount;
    private static int[] ladderSlotFrames;
    private static int ladderSlotOffset;
    private static int ladderAnswerSlot;
    private static int ladderIntroY;
    private static int dataBufferSize = 262144;
    private static int tileTheme;
    private static int[] keypadUp;
    private static int[] keypadDown;
    private static int[] keypadLeft;
    private static int[] keypadRight;
    private static boolean inputDrawn;
    private static int promptY;
    private static int inputY;
    private static int scrambleMarker;
    private static int[][] layoutRows;
    private static int[][] wordGroups;
    private static int[] wordCountSteps;
    private static int revealCount;
    private static int pulseSize;
    private static int pulseStep;
    private static int[][] scrambleGroups;
    private static int shapeCenterX;
    private static int shapeCenterY;
    private static int outerRadius;
    private static int shapeStartX;
    private static int shapeStartY;
    private static int outerShapeState;
    private static int[][] transformMatrix;
    private static boolean shapeReady;
    private static int shapeVariant;
    private static int[][] tiles;
    private static int[] tileState;
    private static int[] timers;
    private static long[] effectTimes;
    private static boolean wordsReady;

    // Even entries of the row are slot graphics, odd entries are sprite frames drawn between them.
    private static void drawLayoutRow() {
        int[] row = layoutRows[layoutRowIndex];
        for (int i = 0; i < row.length; i++) {
            if (i % 2 == 0) {
                // The slot highlight is not drawn in state 11.
                drawSlot(Layout.slotX[i], 100, slotFrames[row[i]], highlightedSlot == row[i] && state != 11);
            } else {
                // Odd entries are sprite frames offset by 12.
                drawSpriteFrame(15, row[i] + 12, Layout.slotX[i], 100);
            }
        }
    }

    /**
     * Runs once per frame. While setup is pending it only asks for a reset and reads no keys, so
     * no digit can be entered before the round exists.
     */
    private static void updateNumberInput() {
        if (setupPending) {
            resetRequested = true;
        } else {
            pollKeys();
            if (state == 7) {
                updateChallengeTimer();
            }
            // When time runs out the round ends as state 12 without judging the digits. In state 7
            // it goes through the challenge path.
            if (timeRemaining <= 0L) {
                if (state == 7) {
                    setChallengeState(12);
                } else {
                    setState(12);
                }
            } else {
                // Move the cursor over the keypad
                if (isKeyPressed(2048)) {
                    keypadCursor = keypadUp[keypadCursor];
                }
                if (isKeyPressed(512)) {
                    keypadCursor = keypadDown[keypadCursor];
                }
                if (isKeyPressed(130)) {
                    keypadCursor = keypadLeft[keypadCursor];
                }
                if (isKeyPressed(8192)) {
                    keypadCursor = keypadRight[keypadCursor];
                }
                int digit;
                if (isKeyPressed(1040)) {
                    // The cursor index is the digit itself. Cursor 0 is the single bottom key, and
                    // keys 1 to 9 form the 3x3 grid.
                    digit = keypadCursor;
                } else {
                    digit = -1;
                }
                if (digit != -1) {
                    // Digits are appended in decimal: 4 then 2 gives 4 * 10 + 2 = 42.
                    enteredNumber = digit + enteredNumber * 10;
                    enteredDigits++;
                }
                // Delete the last digit
                if (isKeyPressed(131076) && enteredDigits > 0) {
                    // Integer division drops the last digit, so 42 becomes 4. The count check
                    // keeps an empty entry at zero digits.
                    enteredNumber /= 10;
                    enteredDigits--;
                }
                // Clamped so the remaining input time never goes below zero.
                if ((inputTimeLeft = (int) (inputTimeLeft - frameDelta)) <= 0) {
                    inputTimeLeft = 0;
                }
                // The answer is judged as soon as enough digits are typed, with no confirm step.
                // For a target of 42 with 2 required digits, entering 4 and 1 gives -1 at once.
                if (enteredDigits >= requiredDigits) {
                    if (targetNumber == enteredNumber) {
                        answerResult = 1;
                    } else {
                        answerResult = -1;
                    }
                    setState(11);
                }
            }
        }
    }

    private static void initOddWordGame() {
        oddWordLevels = (int[][]) gameData[28];
        setupPending = false;
        highlightBuffer = new int[9600];
        // Translucent white (0x8FFFFFFF)
        for (int i = 0; i < highlightBuffer.length; i++) {
            highlightBuffer[i] = -1879048193;
        }
        setupOddWordRound();
    }

    private static void drawNumberInput() {
        if (inputDrawn) {
            restoreBackground();
        }
        // Clamped to the last frame of animation 0, so a timer running past the animation holds on
        // its final frame.
        int frame = Math.min(timers[timerIndex], sprites[10].getFrameCount(0) - 1);
        int baseY = promptY - 30;
        // A '^' in the prompt adds a second line, so it starts higher
        int textY = inputPrompt.indexOf(94) >= 0 ? baseY - 10 : baseY;
        drawText(inputPrompt, 120, textY, textFlags | 0x1010);
        // Half alpha applies only to this one draw. It is set back to 255 so the keypad below
        // draws opaque.
        sprites[10].alpha = 127;
        drawSpriteAnimFrame(10, 0, frame, 200, inputY + 16);
        sprites[10].alpha = 255;
        drawSpriteAnim(10, 1, 0L, 100, 260);
        drawSpriteAnim(10, 2, 0L, 120, 260);
        drawSpriteAnim(10, 3, 0L, 140, 260);
        drawSpriteAnim(10, 4, 0L, 100, 275);
        drawSpriteAnim(10, 5, 0L, 120, 275);
        drawSpriteAnim(10, 6, 0L, 140, 275);
        drawSpriteAnim(10, 7, 0L, 100, 290);
        drawSpriteAnim(10, 8, 0L, 120, 290);
        drawSpriteAnim(10, 9, 0L, 140, 290);
        drawSpriteAnim(10, 10, 0L, 120, 305);
        // Highlight the key under the cursor
        if (keypadCursor == 0) {
            drawSpriteAnim(10, 20, 0L, 120, 305);
        } else if (keypadCursor == 1) {
            drawSpriteAnim(10, 11, 0L, 100, 260);
        } else if (keypadCursor == 2) {
            drawSpriteAnim(10, 12, 0L, 120, 260);
        } else if (keypadCursor == 3) {
            drawSpriteAnim(10, 13, 0L, 140, 260);
        } else if (keypadCursor == 4) {
            drawSpriteAnim(10, 14, 0L, 100, 275);
        } else if (keypadCursor == 5) {
            drawSpriteAnim(10, 15, 0L, 120, 275);
        } else if (keypadCursor == 6) {
            drawSpriteAnim(10, 16, 0L, 140, 275);
        } else if (keypadCursor == 7) {
            drawSpriteAnim(10, 17, 0L, 100, 290);
        } else if (keypadCursor == 8) {
            drawSpriteAnim(10, 18, 0L, 120, 290);
        } else if (keypadCursor == 9) {
            drawSpriteAnim(10, 19, 0L, 140, 290);
        }
        // textWidth is read for the cursor position below, so it is cleared first. With no digits
        // the cursor then sits at x 200.
        textWidth = 0;
        if (enteredDigits != 0) {
            drawText(new StringBuffer().append(enteredNumber).toString(), 200, inputY + 10, textFlags | 0x1010);
        }
        // Blinking cursor
        if (timers[timerIndex] % 10 < 5) {
            // Half the number's width past x 200 puts the underscore just right of the centred
            // number.
            drawText("_", textWidth / 2 + 120 + 80, inputY + 10, textFlags | 0x1000);
        }
        if (enteredDigits != 0 && targetNumber >= 10) {
            setSoftKeys(-1, 6);
        }
        inputDrawn = true;
    }

    private static void setupOddWordRound() {
        // Every ordinary word must be a different word from this group. The group therefore needs
        // at least wordCount - 1 words, or the pick loop below never ends.
        int group = GameUtils.randomRange(0, wordGroups.length - 1);
        usedWords = new int[wordGroups[group][1]];
        int step = 0;
        int wordCount;
        // The steps hold pairs of (level limit, word count)
        while (true) {
            if (step >= wordCountSteps.length) {
                wordCount = 0;
                break;
            }
            if (level < wordCountSteps[step]) {
                int[] steps = wordCountSteps;
                step++;
                wordCount = steps[step];
                break;
            }
            step += 2;
        }
        words = new String[wordCount];
        int[] positionDims = {wordCount, 3};
        wordPositions = (int[][]) Array.newInstance(int.class, positionDims);
        int[] styleDims = {wordCount, 2};
        wordStyles = (int[][]) Array.newInstance(int.class, styleDims);
        oddWordIndex = GameUtils.randomRange(0, wordCount - 1);
        // Colour values run from 1 up to the level's count, so slot 0 is never set. The loop ends
        // only when that many distinct colours are in use, so the count must be at most 6 and at
        // most wordCount.
        int[] colorUsed = new int[7];
        int[] colored = new int[wordCount];
        // Give distinct colors to as many words as the level asks for
        if (oddWordLevels[level][0] > 0) {
            while (true) {
                int pick = GameUtils.randomRange(0, colored.length - 1);
                if (colored[pick] != 1) {
                    colored[pick] = 1;
                    do {
                        wordStyles[pick][0] = GameUtils.randomRange(1, oddWordLevels[level][0]);
                    } while (colorUsed[wordStyles[pick][0]] == 1);
                    colorUsed[wordStyles[pick][0]] = 1;
                    if (colorUsed[0] + colorUsed[1] + colorUsed[2] + colorUsed[3] + colorUsed[4] + colorUsed[5] + colorUsed[6] >= oddWordLevels[level][0]) {
                        break;
                    }
                }
            }
        }
        int[] enlarged = new int[wordCount];
        // Exactly the level's number of distinct words get the large style. That number must not
        // exceed wordCount, or the loop never ends.
        if (oddWordLevels[level][1] > 0) {
            int count = 0;
            while (true) {
                int pick = GameUtils.randomRange(0, enlarged.length - 1);
                if (enlarged[pick] != 1) {
                    enlarged[pick] = 1;
                    wordStyles[pick][1] = 20480;
                    count++;
                    if (count >= oddWordLevels[level][1]) {
                        break;
                    }
                }
            }
        }
        // Stays false while the word arrays are being filled.
        wordsReady = false;
        for (int i = 0; i < words.length; i++) {
            if (i == oddWordIndex) {
                // The odd word comes from another group
                int otherGroup;
                // Needs at least two groups, or this loop never ends.
                do {
                    otherGroup = GameUtils.randomRange(0, wordGroups.length - 1);
                } while (otherGroup == group);
                int start = wordGroups[otherGroup][0];
                words[i] = texts[GameUtils.randomRange(0, wordGroups[otherGroup][1] - 1) + start];
            } else {
                int pick;
                do {
                    pick = GameUtils.randomRange(0, wordGroups[group][1] - 1);
                } while (usedWords[pick] == 1);
                usedWords[pick] = 1;
                words[i] = texts[pick + wordGroups[group][0]];
            }
            if (wordStyles[i][1] == 0) {
                wordStyles[i][1] = 4096;
            }
            // Large words of 15 or more characters fall back to the normal style.
            if (wordStyles[i][1] == 20480 && words[i].length() >= 15) {
                wordStyles[i][1] = 4096;
            }
            // Drawn at 0,0 only to get this word's width into textWidth for the x position below.
            drawText(words[i], 0, 0, wordStyles[i][1]);
            if (oddWordLevels[level][2] == 1) {
                // A random x keeps the whole word between 20 and 220.
                wordPositions[i][0] = GameUtils.randomRange(20, 220 - textWidth);
            } else {
                wordPositions[i][0] = 120 - textWidth / 2;
            }
            // With up to 5 words the rows use fixed spacing. With more words each row is stacked
            // under the one before it, and large rows take 12 more pixels.
            if (i == 0) {
                wordPositions[i][1] = Layout.listTop;
            } else if (wordCount <= 3) {
                wordPositions[i][1] = Layout.listTop + Layout.spacingShort * i;
            } else if (wordCount <= 5) {
                wordPositions[i][1] = Layout.listTop + Layout.spacingMedium * i;
            } else if (wordStyles[i][1] == 4096) {
                wordPositions[i][1] = wordPositions[i - 1][1] + Layout.lineSmall;
            } else {
                wordPositions[i][1] = wordPositions[i - 1][1] + Layout.lineLarge + 12;
            }
            // Some words slide sideways
            if (oddWordLevels[level][3] > 0 && GameUtils.randomRange(0, 100) < 50 || level >= 75) {
                if (level < 75) {
                    int[] position = wordPositions[i];
                    // Below level 75 the speed is 0 or 2, so some chosen words still stay still.
                    // From level 75 the speed is 1 or 2, so every word moves.
                    int speed = GameUtils.randomRange(0, 1) * 2;
                    position[2] = (GameUtils.randomRange(0, 100) < 50 ? -1 : 1) * speed;
                } else {
                    int[] position = wordPositions[i];
                    int speed = GameUtils.randomRange(1, 2);
                    position[2] = (GameUtils.randomRange(0, 100) < 50 ? -1 : 1) * speed;
                }
            }
        }
        wordsReady = true;
        correctIndex = pickRandomIndex(wordCount);
        stateTime = 0L;
        revealCount = 0;
    }

    private static void drawOddWordGame() {
        drawBackground();
        drawHeader();
        drawTimeBar();
        if (contentVisible) {
            drawTitle(texts[537], Layout.oddWordTitleY);
            // Word i appears once revealCount reaches 2 * i. For example, the third word (i = 2)
            // appears at 4. Words are revealed in order and stop at the first one not yet due.
            for (int i = 0; i < words.length && revealCount >= i << 1; i++) {
                if (i == correctIndex) {
                    int boxHeight = Layout.highlightHeight;
                    if (wordStyles[i][1] == 20480) {
                        boxHeight = Layout.lineLarge;
                    }
                    // While unanswered, the box grows by pulseSize and its top moves up by half of
                    // that, so it pulses evenly around the word.
                    if (answerResult == 0) {
                        int[] buffer = highlightBuffer;
                        int top = wordPositions[i][1] - 1 - pulseSize / 2;
                        boxHeight += 2;
                        fillTranslucentRect(buffer, 0, top, 240, boxHeight + pulseSize);
                    } else {
                        int[] buffer = highlightBuffer;
                        int top = wordPositions[i][1] - 1;
                        boxHeight += 2;
                        fillTranslucentRect(buffer, 0, top, 240, boxHeight);
                    }
                    if (answerResult == 0) {
                        drawText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | wordStyles[i][0]);
                    } else if (answerResult == -1) {
                        drawText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | 9);
                    } else {
                        drawText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | 8);
                    }
                } else {
                    drawText(words[i], wordPositions[i][0], wordPositions[i][1], wordStyles[i][1] | wordStyles[i][0]);
                }
                // Slide the word and bounce it off the sides
                wordPositions[i][0] += wordPositions[i][2];
                if (wordPositions[i][0] < 20) {
                    wordPositions[i][0] = 20;
                    wordPositions[i][2] = -wordPositions[i][2];
                }
                // textWidth still holds this word's width from the drawText above.
                if (wordPositions[i][0] > 220 - textWidth) {
                    wordPositions[i][0] = 220 - textWidth;
                    wordPositions[i][2] = -wordPositions[i][2];
                }
            }
            // After a wrong answer, a hint naming the odd word is shown on a second line after the
            // '^'.
            if (answerResult == -1) {
                fillTranslucentRect(highlightBuffer, 0, Layout.hintY - Layout.hintPadding, 240, Layout.hintHeight);
                drawText(new StringBuffer().append(texts[524]).append("^").append(words[oddWordIndex]).toString(), 120, Layout.hintY, 4120);
            }
            // Pulse the highlight between 0 and 8
            if (frameCount % 3L == 0L) {
                // Steps of 2 every third frame give 0, 2, 4, 6, 8 and back. pulseSize must start
                // even and within 0..8, or it never lands on 8 or 0 and never turns.
                if ((pulseSize += pulseStep << 1) == 8) {
                    pulseStep = -1;
                }
                if (pulseSize == 0) {
                    pulseStep = 1;
                }
            }
        }
    }

    private static void setupScrambleRound() {
        int letterIndex = 0;
        scrambleGroup = GameUtils.randomRange(scrambleLevels[level][0], scrambleLevels[level][1]);
        scrambleChoices = new int[scrambleLevels[level][3]];
        // The level's choice count must not exceed the group's word count, or the pick loop never
        // ends.
        int[] taken = new int[scrambleGroups[scrambleGroup][1]];
        for (int i = 0; i < scrambleChoices.length; i++) {
            int pick;
            do {
                pick = GameUtils.randomRange(0, taken.length - 1);
            } while (taken[pick] == 1);
            taken[pick] = 1;
            scrambleChoices[i] = pick;
        }
        scrambleAnswer = GameUtils.randomRange(0, scrambleChoices.length - 1);
        char[] letters = new char[texts[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].length()];
        texts[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].getChars(0, texts[scrambleGroups[scrambleGroup][0] + scrambleChoices[scrambleAnswer]].length(), letters, 0);
        letterEffect = new LetterEffect(11, letters.length, 0);
        // Shuffle the letter order
        int[] order = new int[letters.length];
        int[] placed = new int[letters.length];
        for (int i = 0; i < order.length; i++) {
            int pick;
            do {
                pick = GameUtils.randomRange(0, letters.length - 1);
            } while (placed[pick] == 1);
            order[i] = pick;
            placed[pick] = 1;
        }
        for (; letterIndex < letters.length; letterIndex++) {
            letterEffect.addLetter(letters[letterIndex], scrambleLevels[level][2], order[letterIndex], letters.length);
        }
        correctIndex = pickRandomIndex(scrambleChoices.length);
        stateTime = 0L;
        // A negative marker means the choice marker animates with frameCount. Otherwise it is
        // drawn still.
        scrambleMarker = -1;
    }

    private static void drawScrambleGame() {
        drawBackground();
        drawHeader();
        drawTimeBar();
        if (contentVisible) {
            drawTitle(texts[538], Layout.scrambleTitleY);
            letterEffect.draw();
            int[] positions = Layout.scramblePositions[0];
            // A layout is picked by choice count: 3 and 4 have their own, and any other count uses
            // the first. Each layout holds x,y pairs at 2i and 2i+1.
            if (scrambleChoices.length == 3) {
                positions = Layout.scramblePositions[1];
            } else if (scrambleChoices.length == 4) {
                positions = Layout.scramblePositions[2];
            }
            for (int i = 0; i < scrambleChoices.length; i++) {
                drawText(texts[scrambleGroups[scrambleGroup][0] + scrambleChoices[i]], positions[i << 1], positions[(i << 1) + 1], 4112);
                if (correctIndex == i) {
                    if (answerResult == 1) {
                        drawSpriteAnim(102, 13, 0L, positions[i << 1], positions[(i << 1) + 1] + Layout.markerOffset);
                    } else if (answerResult == -1) {
                        // On a wrong answer the picked choice gets frame 12 and the right choice
                        // gets frame 13.
                        drawSpriteAnim(102, 12, 0L, positions[i << 1], positions[(i << 1) + 1] + Layout.markerOffset);
                        drawSpriteAnim(102, 13, 0L, positions[scrambleAnswer << 1], positions[(scrambleAnswer << 1) + 1] + Layout.markerOffset);
                    } else if (scrambleMarker < 0) {
                        drawSpriteAnim(102, 11, frameCount, positions[i << 1], positions[(i << 1) + 1] + Layout.markerOffset);
                    } else {
                        int markerX = positions[i << 1];
                        int markerY = positions[(i << 1) + 1];
                        drawSpriteAnim(102, 11, 0L, markerX, Layout.markerOffset + markerY);
                    }
                }
            }
        }
    }

    private static void setupShapeGame() {
        boolean mirrored = true;
        shapeReady = true;
        stateTime = 0L;
        shapeCenterX = 120;
        shapeCenterY = 147;
        shapeVelocityX = (GameUtils.randomRange(0, 1) == 0 ? 1 : -1) * shapeLevels[level][4];
        int direction = GameUtils.randomRange(0, 1) == 0 ? 1 : -1;
        shapeVelocityY = shapeLevels[level][4] * direction;
        outerRadius = 60;
        shapeStepSetting = shapeLevels[level][2];
        // Vertex counts run from 3 to 8, and the inner shape always has the same count as the
        // outer.
        int[] outerDims = {outerVertexCount = (byte) GameUtils.randomRange(3, 8), 2};
        outerVertices = (int[][]) Array.newInstance(int.class, outerDims);
        shapeLimitSetting = shapeLevels[level][3];
        shapeLimitSetting = shapeLevels[level][3];
        shapeTargetSetting = shapeLevels[level][1];
        shapeDurationSetting = shapeLevels[level][0];
        shapeStage = 0;
        shapeStartX = shapeCenterX;
        shapeStartY = shapeCenterY;
        innerRadius = (byte) GameUtils.randomRange(10, 60);
        outerShapeState = 2;
        int[] innerDims = {innerVertexCount = outerVertexCount, 2};
        innerVertices = (int[][]) Array.newInstance(int.class, innerDims);
        innerShapeState = 2;
        // With outerRadius 60, the outer ring radius falls in 65..70 and the inner ring radius in
        // 10..50.
        outerRingRadius = GameUtils.randomRange(outerRadius + 5, outerRadius + 10);
        innerRingRadius = GameUtils.randomRange(10, outerRadius - 10);
        shapeAngle = GameUtils.randomRange(0, 1) == 0 ? 0 : 45;
        shapeMirrored = GameUtils.randomRange(0, 1) != 0 ? false : mirrored;
        // Both shapes are built before they are placed and before the trail is reset.
        buildInnerShape(innerVertexCount, innerRadius, shapeAngle);
        buildOuterShape(outerVertexCount, outerRadius, shapeAngle);
        placeShapes(shapeStage, shapeVariant);
        resetShapeTrail(shapeStage, shapeVariant);
    }

    private static void setupLadderGame() {
        int[] config = ((int[][]) gameData[24])[level];
        ladderColumnCount = config[0];
        ladderMinRungs = config[1];
        ladderMaxRungs = config[2];
        ladderOption = config[3];
        ladderTheme = GameUtils.randomInt(0, 3);
        ladderRungCount = 0;
        int rungTotal = GameUtils.randomInt(ladderMinRungs, ladderMaxRungs);
        // Never repeat the previous rung total
        if (lastRungTotal == rungTotal) {
            rungTotal++;
        }
        lastRungTotal = rungTotal;
        int[] rungDims = {rungTotal, 3};
        ladderRungs = (int[][]) Array.newInstance(int.class, rungDims);
        for (int i = 0; i < rungTotal; i++) {
            // The column is 0..count-2, and each rung joins column and column + 1. The level must
            // have at least 2 columns, or the modulo divides by zero.
            int column = GameUtils.randomInt(0, 100) % (ladderColumnCount - 1);
            // Every gap between columns gets at least one rung
            if (i < ladderColumnCount - 1) {
                column = i;
            }
            int rungY = GameUtils.randomInt(15, 145);
            int tries = 0;
            // Up to 64 random tries with a new y each time. The first gaps keep their fixed
            // column.
            for (; !canPlaceRung(rungY, column) && ++tries <= 64; rungY = GameUtils.randomInt(15, 145)) {
                column = GameUtils.randomInt(0, 100) % (ladderColumnCount - 1);
                if (i < ladderColumnCount - 1) {
                    column = i;
                }
            }
            // Random tries failed: take the first free place
            if (!canPlaceRung(rungY, column)) {
                boolean found = false;
                for (int col = 0; col < ladderColumnCount - 1; col++) {
                    for (int y = 15; y < 145; y++) {
                        if (canPlaceRung(y, col)) {
                            found = true;
                            rungY = y;
                            column = col;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            // If no place is free at all, rung building stops early. ladderRungCount can then be
            // below rungTotal, and the remaining rows stay unused.
            if (!canPlaceRung(rungY, column)) {
                break;
            }
            ladderRungs[ladderRungCount][0] = rungY;
            ladderRungs[ladderRungCount][1] = column;
            ladderRungs[ladderRungCount][2] = column + 1;
            ladderRungCount++;
        }
        ladderColumn = GameUtils.randomInt(0, ladderColumnCount - 1);
        ladderCursorY = 0;
        ladderCursorX = ladderColumnX(ladderColumn);
        // One slot per column, with slot frames starting at 29.
        ladderSlotFrames = new int[ladderSlotCount = ladderColumnCount];
        for (int i = 0; i < ladderSlotCount; i++) {
            ladderSlotFrames[i] = i + 29;
        }
        ladderSlotOffset = 0;
        ladderAnswerSlot = pickRandomIndex(ladderSlotCount);
        phase = 0;
        ladderIntroY = 360;
    }

    private static void updateLadderGame() {
        int slot = 0;
        if (setupPending) {
            loadLadderResources();
            setupLadderGame();
            setupPending = false;
        }
        // The intro slides up from 360 to 272 in steps of 8, which takes 11 frames, before input
        // opens.
        if (phase == 0 && (ladderIntroY = GameUtils.approach(ladderIntroY, 8, 272)) == 272) {
            phase = 1;
            stateTime = 0L;
        }
        if (phase == 1) {
            updateLadderIdle();
            pollKeys();
            if (isKeyPressed(1040)) {
                // Cleared so the same press is not read again.
                lastKeyCode = 0;
                phase = 11;
            }
        }
        // Walk down the current column and turn at the nearest rung below
        if (phase == 11) {
            // The cursor descends 10 pixels per frame.
            int nextY = ladderCursorY + 10;
            int column = ladderColumn;
            int cursorY = ladderCursorY;
            int nearestY = Integer.MAX_VALUE;
            int nearestRung = -1;
            for (int i = 0; i < ladderRungCount; i++) {
                int left = ladderRungs[i][1];
                int right = ladderRungs[i][2];
                int rungY = ladderRungs[i][0];
                // Only rungs touching this column and strictly below the cursor count, and the
                // closest one is taken.
                if ((column == left || column == right) && cursorY < rungY && rungY < nearestY) {
                    nearestY = rungY;
                    nearestRung = i;
                }
            }
            boolean turned;
            if (nearestRung != -1) {
                int left = ladderRungs[nearestRung][1];
                int right = ladderRungs[nearestRung][2];
                int rungY = ladderRungs[nearestRung][0];
                // The cursor turns only if that rung falls within this frame's 10-pixel step.
                // Otherwise it keeps descending.
                if (GameUtils.isBetween(rungY, ladderCursorY, nextY) && rungY != ladderCursorY) {
                    ladderCursorY = rungY;
                    // The cursor moves to the rung's other end.
                    ladderTargetColumn = left != ladderColumn ? left : right;
                    phase = 12;
                    turned = true;
                } else {
                    turned = false;
                }
            } else {
                turned = false;
            }
            if (!turned) {
                ladderCursorY = nextY;
                // At the bottom, the slot frames are rotated to start at the landing column. With
                // 4 columns landing in column 2, the frames become 31, 32, 29, 30.
                if (nextY >= 160) {
                    ladderCursorY = 160;
                    ladderSlotOffset = ladderColumn;
                    for (; slot < ladderSlotCount; slot++) {
                        ladderSlotFrames[slot] = (ladderSlotOffset + slot) % ladderSlotCount + 29;
                    }
                    if (ladderColumn == ladderAnswerSlot) {
                        answerResult = 1;
                    } else {
                        answerResult = -1;
                    }
                    // answerResult is always non-zero here.
                    if (answerResult != 0) {
                        setState(11);
                    }
                }
            }
            ladderCursorX = ladderColumnX(ladderColumn);
        }
        // Cross the rung to the next column
        if (phase == 12 && (ladderCursorX = GameUtils.approach(ladderCursorX, 10, ladderColumnX(ladderTargetColumn))) == ladderColumnX(ladderTargetColumn)) {
            ladderColumn = ladderTargetColumn;
            phase = 11;
        }
        // Checked every frame, after any movement.
        if (isTimeUp()) {
            setState(12);
        }
    }

    // Maps the selected visible index to its slot among the non-empty slot entries.
    private static int findVisibleSlot() {
        // Example: with entries {-1, 5, -1, 7, ...} and visibleSlotIndex 1, the result is slot 3.
        // If the index is not reached within 9 slots, 0 is returned.
        int visible = -1;
        int slot;
        for (slot = 0; slot < 9; slot++) {
            if (slotEntries[slot] >= 0) {
                visible++;
            }
            if (visible == visibleSlotIndex) {
                return slot;
            }
        }
        slot = 0;
        return slot;
    }

    // Little-endian 16-bit value, sign taken from the high byte.
    private static int readShortLE(byte[] data, int offset) {
        // Example: bytes 0x34, 0x12 give 0x1234, and bytes 0xFE, 0xFF give -2.
        return data[offset + 1] << 8 | data[offset] & 0xff;
    }

    private static void transformPoint(int[] point) {
        // Both coordinates are read first, because the new y still needs the old x.
        int x = point[0];
        int y = point[1];
        // Column 0 of the matrix multiplies x and column 1 multiplies y.
        point[0] = fixedMul(transformMatrix[0][0], x) + fixedMul(transformMatrix[1][0], y);
        point[1] = fixedMul(transformMatrix[0][1], x) + fixedMul(transformMatrix[1][1], y);
    }

    // Each piece takes 6 ints: frame, x, y, ..., index of the linked piece.
    private static void drawPieces(int[] pieces, int count) {
        for (int i = 0; i < count; i++) {
            int base = i * 6;
            int frame = pieces[base];
            int x = pieces[base + 1];
            int y = pieces[base + 2];
            // In phase 3 a linked piece is placed between its link and its own spot, by progress
            // out of 500. For example, x 100 with link x 40 at progress 250 gives 70.
            if (phase == 3) {
                base += 5;
                int link = pieces[base];
                if (link != -1) {
                    int linkX = pieces[link * 6 + 1];
                    int linkY = pieces[link * 6 + 2];
                    int progress = (int) effectTimes[0];
                    x = (x - linkX) * progress / 500 + linkX;
                    y = (y - linkY) * progress / 500 + linkY;
                }
            }
            int shift = 0;
            if (phase == 0) {
                // During phase 0 pieces slide in by 120 - 16 * timer: 120 at timer 0, 40 at timer
                // 5, and 0 from timer 8 on. Pieces left of x 120 come from the left.
                shift = Math.max(0, 120 - (timers[timerIndex] << 4));
                if (x < 120) {
                    shift = -shift;
                }
            }
            // Blink faster as the time runs out
            boolean showOverlay = true;
            if (warningBlink) {
                int remaining = (int) effectTimes[1];
                // The overlay blinks every 8 frames above 1500, every 4 above 1000, and every 2
                // above 500. At 500 or less it stays hidden.
                showOverlay = remaining > 1500 ? frameCount % 8L < 4L
                        : remaining > 1000 ? frameCount % 4L < 2L : remaining > 500 ? frameCount % 2L < 1L : false;
            }
            drawSpriteFrame(119, frame + 1, x + shift, y);
            if (showOverlay) {
                // The base image uses frame + 1 and the overlay uses frame + 20.
                frame += 20;
                drawSpriteFrame(119, frame, x + shift, y);
            }
        }
    }

    private static void setupTileBoard() {
        // Tiles are loaded first, so the values written below replace the loaded ones.
        loadTiles(tiles, tileState);
        resetTileSelection();
        tileState[9] = 0;
        int[] row0 = tiles[0];
        int[] row1 = tiles[1];
        int[] row4 = tiles[4];
        int primary = primaryTileColor(tileTheme);
        row4[14] = primary;
        row4[10] = primary;
        row1[14] = primary;
        row1[10] = primary;
        row0[14] = primary;
        row0[10] = primary;
        int[] row2 = tiles[2];
        int[] row3 = tiles[3];
        int secondary = secondaryTileColor(tileTheme);
        row3[14] = secondary;
        row3[10] = secondary;
        row2[14] = secondary;
        row2[10] = secondary;
        for (int i = 0; i < tiles.length; i++) {
            // Field 2 of tile i is 1 only when item i + 25 is unlocked.
            tiles[i][2] = isItemUnlocked(i + 25) ? 1 : 0;
        }
        boardMode = 2;
    }
}
