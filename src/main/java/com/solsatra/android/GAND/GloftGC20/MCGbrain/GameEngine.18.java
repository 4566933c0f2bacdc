package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.TimeZone;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable {
    private static int resultAnimId;
    private static int adviceTextId;
    private static int launchCounter;
    private static int previousScore;
    private static int displayedScore;
    private static String[][] statRows;
    private static int statPage;
    private static int nextStatPage;
    private static int statPageCount;
    private static int firstYear;
    private static int firstMonth;
    private static int firstDay;
    private static int resultFrame;
    private static int rankTextId;
    private static int commentTextId;
    public static String[] strings;
    public static SpriteSheetRenderer[] sprites;
    private static int[] panelColors;
    public static long resultStartTime;
    public static int animPhase;
    public static int graphType;
    public static int screenOffsetX;
    public static int roundState;
    public static int resultCounter;
    public static int lastTextWidth;
    public static long frameCount;
    public static SpritePool effectPool;
    static CanvasPainter canvas = null;
    private static int bufferSize = 262144;
    private static int currentGame;
    private static int[][] testTable;
    private static int[] testParams;
    private static boolean newRecord;
    private static int scanX;
    private static int[][] drillTable;
    private static int[] drillParams;
    private static int[] lineColors;
    private static int[] dotColors;
    private static int[] categoryScores;
    public static int soundState;
    public static long resultTick;
    private static int[] graphTitleIds;
    public static int trainingType;
    public static int moodIndex;
    public static int difficultyLevel;
    private static long[] timers;
    private static boolean textDecorated;
    private static int textScale;
    private static byte[] saveData;

    private static void initTestTable() {
        loadSheetList(testTable, testParams);
        resetGameState();
        testParams[9] = 0;
        // Column 2 flags whether tests 30 onward are completed, one row each.
        for (int i = 0; i < testTable.length; i++) {
            testTable[i][2] = isCompleted(i + 30) ? 1 : 0;
        }
        int speedLevel = getSpeedLevel(currentGame);
        // Columns 10 and 14 always get the same value. Rows 1 and 3 take the speed level, 0 and 2
        // the time level, and row 4 the sound id.
        testTable[3][14] = speedLevel;
        testTable[3][10] = speedLevel;
        testTable[1][14] = speedLevel;
        testTable[1][10] = speedLevel;
        testTable[4][10] = testTable[4][14] = mapSoundId(currentGame);
        int timeLevel = getTimeLevel(currentGame);
        testTable[2][14] = timeLevel;
        testTable[2][10] = timeLevel;
        testTable[0][14] = timeLevel;
        testTable[0][10] = timeLevel;
        roundState = 3;
    }

    private static void pickResultTexts() {
        int roll = FixedMath.randomBetween(0, 99);
        if (previousScore == getTotalScore()) {
            rankTextId = 445;
        } else if (previousScore < getTotalScore()) {
            // roll / 50 picks one of two ids from 446 for a rise. An equal score always gives 445.
            rankTextId = roll / 50 + 446;
        } else {
            rankTextId = roll / 33 + 448;
        }
        // A completed game never shows 446 and is moved to 447.
        if (is_game_complete() && rankTextId == 446) {
            rankTextId = 447;
        }
        commentTextId = moodIndex + 451;
        adviceTextId = trainingType + 456;
    }

    private static void startRound2() {
        soundState = 0;
        resultTick = 0L;
        animPhase = 1;
        // Both this and the target in drawResults are multiples of 10, so the steps of 2 there
        // always land exactly on the target. Example: previous 60, total 65 counts from 600 to 650
        // in 25 frames.
        displayedScore = previousScore * 10;
        resultStartTime = System.currentTimeMillis();
        resultCounter = 0;
        initPlayerSlots2Alt(getTotalScore() / 20 + 293, 78);
        changeTeam(getTotalScore());
        saveProgress();
        resultFrame = 0;
        saveData[400] = (byte) trainingType;
        pickResultTexts();
        newRecord = false;
        // The stored rank is the total divided by 5. It is compared as a signed byte, so a total
        // of 100 stores 20. It later indexes strings from 237.
        if (saveData[403] < getTotalScore() / 5) {
            saveData[403] = (byte) (getTotalScore() / 5);
            newRecord = true;
        }
        saveData[395] = (byte) difficultyLevel;
        if (!is_game_complete()) {
            // Progress is persisted only while the game is not complete.
            persistState(true);
        }
        // Pre-render the background into an off-screen buffer
        SpriteSheetRenderer.fadeLevel = 100;
        SpriteSheetRenderer.bufferGraphics = (SpriteSheetRenderer.bufferImage = BitmapWrapper.createImage(240, 320)).getGraphics();
        sprites[104].setPalette(0);
        sprites[104].drawTile(SpriteSheetRenderer.bufferGraphics, 0, 120, 160, 0);
        SpriteSheetRenderer.processBuffer();
        SpriteSheetRenderer.fadeLevel = 0;
        effectPool = new SpritePool(15, 3, 0);
        for (int i = 0; i < 3; i++) {
            effectPool.spawn((FixedMath.randomBetween(0, 1800) >> 2) + 150 + 1, (FixedMath.randomBetween(0, 64) >> 1) + 32 + 1, 0, 0);
            ((PooledSprite) effectPool.entries.elementAt(i)).setAnimation(41, i);
        }
        launchCounter = 0;
        scanX = 0;
    }

    private static void updateShots() {
        int launchX = (FixedMath.randomBetween(0, 1800) >> 2) + 150 + 1;
        int launchY = (FixedMath.randomBetween(0, 64) >> 1) + 32 + 1;
        launchCounter++;
        for (int i = 0; i < 3; i++) {
            PooledSprite sprite = (PooledSprite) effectPool.entries.elementAt(i);
            // A launch needs an idle sprite and more than 4 frames since the last one. Resetting
            // the counter stops a second launch in the same frame.
            if (sprite.idle && launchCounter > 4) {
                sprite.launch(launchX, launchY, FixedMath.randomBetween(0, 3) == 0 ? 1 : 0);
                launchCounter = 0;
            }
        }
        canvas.setClipRegion(0, 0, 240, 320);
        effectPool.run();
    }

    // Phase 0 shows the category bars; otherwise the result sequence is driven by resultTick.
    private static void drawResults() {
        if (animPhase == 0) {
            sprites[104].setPalette(0);
            sprites[104].drawTile(canvas, 0, 120, 160, 0);
            drawVersionInfo(39, -1);
            sprites[112].setAlpha(255);
            sprites[112].drawTile(canvas, 0, 120, 240, 0);
            if (soundState == 0) {
                soundState = 1;
            }
            measureText(strings[1430], 120, 35, 4112);
            canvas.setColor(16777215);
            canvas.fillRect(120 - lastTextWidth / 2 - 20, 53, lastTextWidth + 40, 3);
            for (int i = 0; i < 5; i++) {
                int barHeight = getScore(i) / 10;
                // Bar heights above 100 are compressed to a third. Example: a score of 1600 gives
                // 160, which becomes 100 + 60 / 3 = 120.
                if (barHeight > 100) {
                    barHeight -= 100;
                    barHeight = barHeight / 3 + 100;
                }
                int shownScore = getScore(i);
                // Bars grow 2 px per tick. While a bar is clipped, its label shows the score in
                // proportion to its height. soundState is also held at 0 so the growth loop keeps
                // playing.
                int maxHeight = (int) resultTick << 1;
                if (barHeight > maxHeight) {
                    shownScore = getScore(i) * maxHeight / barHeight;
                    soundState = 0;
                    barHeight = maxHeight;
                }
                int barTop = 390 - barHeight;
                sprites[112].setPalette(i);
                sprites[112].drawTile(canvas, 1, i * 40 + 40, barTop, 0);
                sprites[112].drawTile(canvas, 2, i * 40 + 40, 240, 0);
                measureText(formatWithSeparators(shownScore), i * 40 + 40, barTop - 150 - 20, 16);
            }
            // soundState stays 1 only on a frame where no bar was clipped. The loop is then
            // swapped for the end sound once, and 3 marks the end.
            if (soundState == 1) {
                stopSoundThread(40);
                playSound(34);
                soundState = 3;
            }
            if (soundState == 0 && !isPlayerLoaded(40)) {
                playSound(40);
            }
            canvas.setClipRegion(0, 247, 240, 73);
            sprites[104].drawTile(canvas, 0, 120, 160, 0);
            for (int i = 0; i < categoryScores.length; i++) {
                sprites[106].drawTile(canvas, i + 7, i * 40 + 40, 245, 0);
            }
            canvas.setClipRegion(0, 0, 240, 320);
            // Growth starts only after one second from startRound2 and stops at tick 250.
            if (resultTick < 250L && System.currentTimeMillis() - resultStartTime > 1000L) {
                resultTick += 1L;
            }
        } else {
            if (resultTick < 40L) {
                sprites[104].setPalette(0);
                sprites[104].drawTile(canvas, 0, 120, 160, 0);
                drawLevelCount(displayedScore / 10, false, 4096);
                if (resultTick % 20L < 10L) {
                    measureText(strings[1488], 120, 45, 20496);
                }
            } else if (resultTick < 500L) {
                canvas.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                int targetScore = getTotalScore() * 10;
                if (targetScore > displayedScore) {
                    // When the target is reached, resultTick jumps to 500 and the increment at the
                    // end makes it 501. That is the first tick of the zoom stage.
                    displayedScore += 2;
                    if (!isPlayerLoaded(40)) {
                        playSound(40);
                    }
                } else if (targetScore < displayedScore) {
                    displayedScore -= 2;
                } else {
                    resultTick = 500L;
                    stopSoundThread(40);
                    playSound(35);
                }
                drawLevelCount(displayedScore / 10, true, 4096);
            } else if (resultTick > 500L && resultTick < 580L) {
                canvas.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                if (resultTick < 520L) {
                    drawLevelCount(displayedScore / 10, true, (int) (4096L + 983L * (resultTick - 500L) / 20L));
                } else {
                    drawLevelCount(displayedScore / 10, true, 8192);
                }
            } else {
                // The fade rises 5 per frame to 80, so 16 frames. Text alpha falls with it, from
                // 255 at fade 0 to 127 at fade 80.
                if (SpriteSheetRenderer.fadeLevel < 80) {
                    SpriteSheetRenderer.fadeLevel += 5;
                    SpriteSheetRenderer.drawingToBuffer = true;
                    sprites[114].drawTile(SpriteSheetRenderer.bufferGraphics, 34, 120, 160, 0);
                    sprites[114].drawTile(SpriteSheetRenderer.bufferGraphics, displayedScore / 10 / 5 + 35, 120, 160, 0);
                    SpriteSheetRenderer.drawingToBuffer = false;
                }
                canvas.drawImage(SpriteSheetRenderer.bufferImage, 0, 0, 20);
                sprites[36].setAlpha((80 - SpriteSheetRenderer.fadeLevel) * 128 / 80 + 127);
                measureText(replaceFirst(strings[1502], "[V]", new StringBuffer().append(displayedScore / 10).toString()), 120, 160, 20496);
                sprites[36].setAlpha(255);
            }
            drawVersionInfo(-1, displayedScore / 10);
            if (resultTick >= 500L && resultTick < 680L) {
                updateShots();
            }
            // Without a new record, the banner ticks 580 to 629 are skipped and the sequence goes
            // straight to the panel.
            if (!newRecord && resultTick == 580L) {
                resultTick = 630L;
            }
            if (newRecord) {
                if (resultTick < 585L) {
                    // The banner slides over ticks 580 to 584, giving slideX 0, 24, 48, 72 and 96.
                    // It is then held centred until 620.
                    int slideX = (int) (120L * (resultTick - 580L) / 5L);
                    measureText(strings[1489], slideX, 135, 20497);
                    measureText(strings[1490], 240 - slideX, 167, 20497);
                    sprites[111].drawTile(canvas, 10, slideX - 120, 130, 0);
                    sprites[111].drawTile(canvas, 11, slideX - 120, 190, 0);
                } else if (resultTick < 620L) {
                    measureText(strings[1489], 120, 135, 20497);
                    measureText(strings[1490], 120, 167, 20497);
                    sprites[111].drawTile(canvas, 10, 120, 130, 0);
                    sprites[111].drawTile(canvas, 11, 120, 190, 0);
                } else if (resultTick < 630L) {
                    int closing = (int) (resultTick - 620L) << 1;
                    sprites[111].drawTile(canvas, 10, 120, closing + 130, 0);
                    sprites[111].drawTile(canvas, 11, 120, 190 - closing, 0);
                    // Shift binds looser than minus, so the clip height is (30 - closing) * 2. At
                    // closing 10 the band is 40 px tall from y 140, matching the two bars as they
                    // close on the text.
                    canvas.setClipRegion(0, closing + 130, 240, 30 - closing << 1);
                    measureText(strings[1489], 120, 135, 20497);
                    measureText(strings[1490], 120, 167, 20497);
                    canvas.setClipRegion(0, 0, 240, 320);
                }
            }
            if (resultTick > 630L) {
                if (resultTick < 680L) {
                    // The panel opens 1.5 px per tick on each side of y 160 and reaches its full
                    // half height of 30 at tick 650.
                    int halfHeight = (int) (resultTick - 630L) * 3 / 2;
                    if (halfHeight < 30) {
                        drawPanel(panelColors, 160 - halfHeight, halfHeight << 1);
                    } else {
                        drawPanel(panelColors, 130, 60);
                    }
                    canvas.setClipRegion(0, 160 - halfHeight, 240, halfHeight << 1);
                    drawCharacterMeter();
                    canvas.setClipRegion(0, 0, 240, 320);
                } else {
                    // The scan strip starts moving only after tick 682 and advances 20 px per tick
                    // until it passes 300. At that point it is off the 240 px screen.
                    if (scanX < 300 && resultTick > 682L) {
                        scanX += 20;
                    }
                    drawPanel(panelColors, 130, 60);
                    sprites[114].setAlpha(207);
                    sprites[114].drawTile(canvas, 57, scanX, 160, 0);
                    sprites[114].setAlpha(255);
                    drawCharacterMeter();
                }
                if (resultTick > 700L) {
                    if (newRecord) {
                        measureText(strings[1413], 120, 35, 4112);
                    } else {
                        measureText(strings[83], 120, 35, 4112);
                    }
                    int titleWidth = lastTextWidth;
                    textDecorated = false;
                    measureText(strings[saveData[403] + 237], 120, 65, 4113);
                    textDecorated = true;
                    if (titleWidth < lastTextWidth) {
                        titleWidth = lastTextWidth;
                    }
                    canvas.setColor(16777215);
                    canvas.fillRect(120 - titleWidth / 2 - 20, 55, titleWidth + 40, 3);
                    // Over ticks 700 to 709 the rank text shrinks from scale 8192 toward 4096
                    // while dropping from 40 px above its place.
                    if (resultTick < 710L) {
                        textScale = (int) (8192L - 4096L * (resultTick - 700L) / 10L);
                        int dropOffset = (int) (40L * (710L - resultTick) / 10L);
                        measureText(strings[saveData[403] + 237], 120, 65 - dropOffset, 4113);
                    }
                }
                if (resultTick == 630L) {
                    playSound(23);
                }
            }
            if (resultTick >= 710L) {
                measureText(strings[saveData[403] + 237], 120, 65, 4113);
                // The frame index is clamped to the last frame, so the animation holds on it while
                // resultFrame keeps growing.
                drawAnimationFrame(109, resultAnimId, Math.min(resultFrame, sprites[109].getLength(resultAnimId) - 1), screenOffsetX + 240, 320);
                drawResultOverlay();
                soundState = 3;
                resultFrame++;
            }
            resultTick += 1L;
        }
        // Reached once soundState is 3, either when all bars are full in phase 0 or from tick 710.
        // The prompt blinks 5 frames on and 5 off.
        if (soundState >= 3 && frameCount % 10L < 5L) {
            measureText(strings[406], 120, 305, 16);
        }
    }

    private static void drawCharacterMeter() {
        byte rank = saveData[403];
        sprites[mapIndexB(rank)].setAlpha(255);
        sprites[mapIndexB(rank)].setPalette(0);
        drawSprite(mapIndexB(rank), mapIndexA(rank), 120, 140);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        sprites[mapIndexB(rank)].setAlpha(255);
        sprites[mapIndexB(rank)].setPalette(1);
        // Palette 1 is redrawn only inside two vertical strips, 3 px at scanX and 10 px at scanX +
        // 6. This makes a moving highlight band over the sprite.
        canvas.setClipRegion(scanX, 0, 3, 320);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        canvas.setClipRegion(scanX + 6, 0, 10, 320);
        drawSprite(mapIndexB(rank), mapLevelOffset(rank), 120, 140);
        sprites[mapIndexB(rank)].setAlpha(255);
        canvas.setClipRegion(0, 0, 240, 320);
    }

    private static void initLevelTables() {
        loadSheetList(drillTable, drillParams);
        resetGameState();
        for (int i = 0; i <= 3; i++) {
            drillTable[i][10] = mapSoundId(currentGame);
            drillTable[i][14] = mapSoundId(currentGame);
        }
        drillParams[9] = 0;
    }

    private static String formatDate() {
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        String valueOf = String.valueOf(instance.get(1));
        // The month is 0-based, so the names are strings 84 onward. The day is zero-padded to two
        // digits.
        String str = strings[instance.get(2) + 84];
        String valueOf2 = String.valueOf(instance.get(5));
        if (valueOf2.length() < 2) {
            valueOf2 = new StringBuffer("0").append(valueOf2).toString();
        }
        return replaceFirst(replaceFirst(replaceFirst(strings[1478], "[D]", valueOf2), "[M]", str), "[Y]", valueOf);
    }

    // Calendar fields: 9 = AM_PM, 10 = HOUR, 12 = MINUTE
    private static void drawClock() {
        boolean isAm = true;
        drawTiled(canvas, 0, 40, 240, 18, Integer.MAX_VALUE);
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        int hour = instance.get(10);
        String hourText = String.valueOf(hour);
        int minute = instance.get(12);
        String minuteText = String.valueOf(minute);
        if (minuteText.length() == 1) {
            minuteText = new StringBuffer("0").append(minuteText).toString();
        }
        boolean onTheHour = minute == 0;
        String text = replaceFirst(strings[1479], "[H]", hourText);
        if (instance.get(9) != 0) {
            isAm = false;
        }
        // Calendar.HOUR is 0 to 11, so noon reads as 0 here and as 12 in the 24-hour field.
        int hour24 = isAm ? hour : hour + 12;
        String timeText = replaceFirst(replaceFirst(text, "[H24]", new StringBuffer().append(hour24).toString()), "[M]", minuteText);
        // On the hour, the minute placeholder that omits zeros is removed entirely.
        measureText(replaceFirst(onTheHour ? replaceFirst(timeText, "[M!0]", "") : replaceFirst(timeText, "[M!0]", minuteText), "[AP]", isAm ? "AM" : "PM"), 20, 44, 0);
        measureText(formatDate(), 236, 44, 32);
    }

    private static void buildStatRows() {
        statRows = (String[][]) Array.newInstance(String.class, new int[]{8, 2});
        for (int i = 0; i <= 7; i++) {
            statRows[i][0] = strings[i + 260];
        }
        int playCount = FixedMath.readIntAt(saveData, 513);
        int correctCount = FixedMath.readIntAt(saveData, 517);
        int totalTime = FixedMath.readIntAt(saveData, 509);
        Calendar instance = Calendar.getInstance(TimeZone.getDefault());
        int year = instance.get(1);
        int month = instance.get(2);
        int day = instance.get(5);
        // The first-play date is kept only in these statics and is set on the first call with
        // firstYear still 0.
        if (firstYear == 0) {
            firstYear = year;
            firstMonth = month;
            firstDay = day;
        }
        int startYear = firstYear;
        int startMonth = firstMonth;
        int startDay = firstDay;
        // Day numbers of today and of the first play, counted from the earlier year
        int baseYear = Math.min(year, startYear);
        int todayDays = 0;
        for (int y = baseYear; y < year; y++) {
            todayDays += isLeapYear(baseYear) ? 366 : 365;
        }
        // Calendar months are 0-based, so m + 1 passes a 1-based month. Only the months before the
        // current one are summed.
        for (int m = 0; m < month; m++) {
            todayDays += daysInMonth(year, m + 1);
        }
        int todayNumber = todayDays + day;
        int startDays = 0;
        for (int y = baseYear; y < startYear; y++) {
            startDays += isLeapYear(baseYear) ? 366 : 365;
        }
        for (int m = 0; m < startMonth; m++) {
            startDays += daysInMonth(startYear, m + 1);
        }
        // Zero or a negative count shows the placeholder text instead of a number of days.
        int daysPlayed = todayNumber - (startDays + startDay);
        if (daysPlayed <= 0) {
            statRows[0][1] = strings[1480];
        } else {
            statRows[0][1] = new StringBuffer().append(daysPlayed).append(" ").append(strings[102]).toString();
        }
        statRows[3][1] = formatWithSeparators(playCount);
        int correctRate = playCount != 0 ? FixedMath.divide(correctCount * 100, playCount) : 0;
        statRows[4][1] = replaceFirst(strings[1502], "[V]", new StringBuffer().append(FixedMath.formatFixed(correctRate)).toString());
        int averageTime = playCount != 0 ? FixedMath.divide(totalTime, playCount) : 0;
        statRows[5][1] = new StringBuffer().append(FixedMath.formatFixed(averageTime / 1000)).append(" ").append(strings[269]).toString();
        int bestValue = Integer.MIN_VALUE;
        int bestTest = 0;
        int[] categoryTotals = new int[7];
        int completedCount = 0;
        for (int i = 0; i < 35; i++) {
            if (isCompleted(i)) {
                completedCount++;
            }
            // 35 int records, 4 bytes each from offset 521, grouped 5 per category into 7
            // categories. Ties keep the lowest index because the comparison is strict.
            int value = FixedMath.readIntAt(saveData, (i << 2) + 521);
            if (value > bestValue) {
                bestTest = i;
                bestValue = value;
            }
            categoryTotals[i / 5] += value;
        }
        statRows[1][1] = new StringBuffer().append(completedCount).toString();
        int bestTotal = Integer.MIN_VALUE;
        int bestCategory = 0;
        for (int i = 0; i < 7; i++) {
            if (categoryTotals[i] > bestTotal) {
                bestCategory = i;
                bestTotal = categoryTotals[i];
            }
        }
        statRows[6][1] = strings[bestCategory + 63];
        int testNameId = getOptionValue(bestTest);
        statRows[7][1] = new StringBuffer().append(strings[testNameId]).append(" (").append(strings[bestTest / 5 + 63]).append(")").toString();
        statPageCount = 2;
        statPage = 0;
        animPhase = 0;
        markTimer(0, 300);
    }

    private static void handlePageInput() {
        decayCooldowns();
        if (animPhase == 0 && isCooldownOver(0)) {
            animPhase = 1;
        }
        // Phase 3 slides the rows out. The page changes only when it ends, then phase 0 slides the
        // new page in and phase 1 accepts keys.
        if (animPhase == 3 && isCooldownOver(0)) {
            animPhase = 0;
            markTimer(0, 300);
            statPage = nextStatPage;
        }
        if (animPhase == 1) {
            if (isKeyJustPressed(2048)) {
                nextStatPage = (statPage + 1) % statPageCount;
                animPhase = 3;
                markTimer(0, 300);
            }
            if (isKeyJustPressed(512)) {
                // Adding statPageCount before the modulo keeps the index non-negative. From page 0
                // this gives (0 - 1 + 2) % 2 = 1.
                nextStatPage = (statPage - 1 + statPageCount) % statPageCount;
                animPhase = 3;
                markTimer(0, 300);
            }
        }
    }

    private static void drawStatPage() {
        drawOverlay(0);
        drawStatus(true, 96, 0);
        drawClock();
        // Four rows per page, so two pages cover the eight rows built by buildStatRows.
        int firstRow = statPage << 2;
        int rowY = 70;
        // The slide is quadratic in the timer. A timer of 300 gives 240 px, a full screen width,
        // and 150 gives 60 px.
        int slide = (int) (timers[0] * timers[0] * 240L / 90000L);
        int offset;
        if (animPhase == 0) {
            offset = slide;
        } else {
            offset = 0;
        }
        if (animPhase == 3) {
            offset = 240 - slide;
        }
        for (int i = 0; i < 4; i++) {
            int row = i + firstRow;
            if (row >= statRows.length) {
                break;
            }
            measureText(statRows[row][0], 40 - offset, rowY, 0);
            measureText(statRows[row][1], offset + 56, rowY + 20, 1);
            rowY += 50;
        }
        measureText(new StringBuffer().append(statPage + 1).append("/").append(statPageCount).toString(), 120, 280, 16);
        drawSpriteFrame(115, 2, frameCount, 90, 285);
        drawSpriteFrame(115, 3, frameCount, 150, 285);
        drawHeaderBar(-1, 408);
    }

    private static int getTotalScore() {
        // Five category scores summed and divided by 50. Example: all at 1000 gives 5000 / 50 =
        // 100.
        return (categoryScores[0] + categoryScores[1] + categoryScores[2] + categoryScores[3] + categoryScores[4]) / 50;
    }

    private static int titleStringIndex() {
        return graphType == 7 ? 461 : graphType == 8 ? 463 : 462;
    }

    private static void drawPageFrame() {
        drawOverlay(0);
        drawStatus(true, 103, 0);
        if (graphType == 1) {
            sprites[112].setAlpha(255);
            sprites[112].drawTile(canvas, 0, 120, 170, 0);
            for (int i = 0; i < categoryScores.length; i++) {
                int barHeight = categoryScores[i] / 10;
                int barTop = 320 - barHeight;
                sprites[112].setPalette(i);
                sprites[112].drawTile(canvas, 1, i * 40 + 40, barTop, 0);
                sprites[112].drawTile(canvas, 2, i * 40 + 40, 170, 0);
                measureText(replaceFirst(strings[1502], "[V]", new StringBuffer().append(barHeight).toString()), i * 40 + 40, barTop - 150 - 20, 16);
            }
            canvas.setClipRegion(0, 177, 240, 143);
            sprites[104].drawTile(canvas, 0, 120, 160, 0);
            for (int i = 0; i < categoryScores.length; i++) {
                sprites[106].drawTile(canvas, i + 7, i * 40 + 40, 175, 0);
            }
            canvas.setClipRegion(0, 0, 240, 320);
        } else {
            int[] points = new int[8];
            int lastPoint = 0;
            sprites[112].setAlpha(255);
            if (graphType == 7) {
                sprites[112].drawTile(canvas, 5, 120, 160, 0);
                for (int i = 0; i < 8; i++) {
                    points[i] = saveData[i + 94] * 120 / 100;
                }
                lastPoint = saveData[84] > 0 ? saveData[84] - 1 : 0;
                // With too few plays, lastPoint is -1 and no line or dot is drawn.
                if (!hasEnoughPlays()) {
                    lastPoint = -1;
                }
            } else if (graphType == 8) {
                int game = currentGame;
                sprites[112].drawTile(canvas, game == 2 ? 10
                        : game == 1 ? 9
                        : game == 3 ? 11
                        : game == 4 ? 15 : game == 5 ? 8 : game == 10 ? 14 : game == 12 ? 12 : game == 11 ? 16 : game == 6 ? 13 : 4,
                        120, 160, 0);
                for (int i = 0; i < 8; i++) {
                    // Values 20 to 70 map to 0 to 120 px above the baseline: 20 gives 0 and 70
                    // gives 120.
                    points[i] = (saveData[i + 86] - 20) * 120 / 50;
                }
                if (saveData[85] > 0) {
                    lastPoint = saveData[85] - 1;
                }
                if (!hasEnoughPlays()) {
                    lastPoint = -1;
                }
            } else {
                sprites[112].drawTile(canvas, 3, 120, 160, 0);
                int[][] history = (int[][]) Array.newInstance(int.class, new int[]{8, 5});
                for (int row = 0; row < history.length; row++) {
                    for (int column = 0; column < history[row].length; column++) {
                        // 8 rows of 5 shorts, 10 bytes per row starting at offset 3, which covers
                        // bytes 3 to 82.
                        history[row][column] = FixedMath.readShortAt(saveData, row * 10 + 3 + (column << 1));
                    }
                }
                if (graphType == 0) {
                    for (int i = 0; i < 8; i++) {
                        points[i] = (history[i][0] + history[i][1] + history[i][2] + history[i][3] + history[i][4]) / 50 * 120 / 100;
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        // graphType 2 to 6 selects category 0 to 4. A value of 1000 reaches the
                        // full 120 px.
                        points[i] = history[i][graphType - 2] * 120 / 1000;
                    }
                    sprites[106].drawTile(canvas, graphType + 7 - 2, 40, 185, 0);
                }
                // The stored count is 1-based, so the last drawn index is one less. A count of 0
                // draws only point 0.
                if (saveData[83] > 0) {
                    lastPoint = saveData[83] - 1;
                }
            }
            sprites[112].setAlpha(63);
            sprites[112].drawTile(canvas, 6, 120, 160, 0);
            sprites[112].setAlpha(127);
            sprites[112].drawTile(canvas, 7, 120, 160, 0);
            for (int i = 0; i <= lastPoint; i++) {
                if (i > 0) {
                    canvas.setColor(lineColors[graphType]);
                    canvas.drawLine(Layout.graphPointX[i - 1], 171 - points[i - 1], Layout.graphPointX[i], 171 - points[i]);
                }
            }
            // Dots are drawn after all the lines so they sit on top.
            for (int i = 0; i <= lastPoint; i++) {
                canvas.setColor(dotColors[graphType]);
                canvas.fillRect(Layout.graphPointX[i] - 1, 171 - points[i], 3, 3);
            }
        }
        measureText(strings[graphTitleIds[graphType]], 140, 30, 4112);
        drawSpriteFrame(115, 2, frameCount, 140 - lastTextWidth / 2 - Layout.arrowMargin, 38);
        drawSpriteFrame(115, 3, frameCount, lastTextWidth / 2 + 140 + Layout.arrowMargin, 38);
        drawProgressBar();
        drawHeaderBar(-1, 408);
    }
}
