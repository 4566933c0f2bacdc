package com.solsatra.android.GAND.GloftGC20.MCGmotocross;
import app.obrora.bn;
import java.util.Random;

public final class GameData extends a.a.b.c implements Constants, Runnable
{
    private static byte[][] frameData;
    private static long lastTime2;
    private static long lastTickTime;
    private static Sprite[] fonts;
    private static int stateTimer;
    public static int frameCounter2;
    static int frameDelta;
    private static byte[] flags;
    /**
     * Key counters: 0 means idle, a positive value is the number of ticks held (capped at 126 to
     * fit a byte), and a negative value means released but not yet seen by a tick.
     */
    private static byte[] keyStates;
    static boolean started2;
    private static boolean dying;
    private static boolean busy;
    private static boolean actorPaused;
    private static boolean isPaused;
    private static boolean hasItem;
    private static boolean inTick;
    private static int infoLabelId;
    private static int jumpTarget;
    private static int fadeA;
    private static int currentPlayer;
    private static int pendingLevel;
    private static int elapsedTotal;
    private static int clock;
    private static int timerLeft;
    private static a.a.d.f display;
    private static int distance;
    private static Random random;
    private static long accumulator;
    private static int y;
    private static int z;
    public static bn graphics = null;
    private static int screenWidth9 = 240;
    private static int screenHeight9 = 320;
    private static int frameSleep = 40;
    private static int yieldMode = -1;
    private static int keyCount2 = 24;
    private static int[][] effectParams;
    private static int lastKey;
    static int screenId;
    private static int[][] cellFlags2;
    private static int[][] hudValues;
    private static boolean flagA;
    private static boolean flagB2;
    private static byte[][][] alphaData;
    private static int[] alphaCache;
    private static short[][][] screenLayouts;
    private static short[] hudData;
    private static short[] choiceTextIds;
    private long lastFrameTime;

    /* Binary search over the sorted values of tangentFixed between lo and hi. */
    private static int searchIndex(int lo, int hi, int target)
    {
        while (lo + 1 < hi)
        {
            int mid = (lo + hi) >> 1;
            int tangentValue = tangentFixed(mid);

            if (target > tangentValue)
            {
                lo = mid;
            }
            else
            {
                hi = mid;
            }
        }

        // Needs tangentFixed ascending from lo to hi; returns hi when target is at least its
        // value, otherwise lo.
        return target < tangentFixed(hi) ? lo : hi;
    }

    /* Rescales the alpha channel of every palette of the sprite in the slot
     * from its original alpha values. */
    private static void setSpriteAlpha(int slot, int alpha)
    {
        Sprite bank = fonts[slot];

        // Skips the pass when the slot already has this alpha; the cache is updated even for a
        // sprite with no palettes.
        if (alphaCache[slot] != alpha)
        {
            if (bank.palettes != null)
            {
                for (int j = 0; j < bank.kind; j++)
                {
                    int[] tileBuffer = bank.palettes[j];

                    for (int i = 0; i < tileBuffer.length; i++)
                    {
                        int tileColor = tileBuffer[i];
                        // The colour bits are kept and only the top byte is replaced.
                        int rounded = tileColor & 0xFFFFFF;
                        int r = alphaData[slot][j][i] & 0xFF;
                        // Each value is scaled from its stored original, so repeated calls never
                        // compound rounding; 256 keeps the original, and 128 turns 0xFF into 0x7F.
                        int a = (r * alpha) >> 8;
                        tileBuffer[i] = rounded | (a << 24);
                    }
                }
            }

            alphaCache[slot] = alpha;
        }
    }

    /* Runs the hud script with the given frame and blinks a text while the
     * given screen is shown. */
    private static void flashIndicator(int mode, int targetFrame)
    {
        decodeRecord(5, 22);
        // The target frame is written after the record is decoded and before the script runs.
        hudData[8] = (short) targetFrame;
        runScript(hudData);

        // The text shows for 4 ticks and hides for 4, and only on the given screen.
        if (((frameCounter2 % 8) < 4) && (screenId == mode))
        {
            setSlot(1, 2);
            drawTextById(1, 1035, 120, 160, 3);
        }
    }

    @Override
    protected final void aj(int x, int y) {}

    @Override
    protected final void ak(int x, int y) {}

    @Override
    protected final void al(int x, int y) {}

    @Override
    protected final void bV(int keyCode)
    {
        byte key = lookupByte(keyCode);

        // Only a key that is not already held counts as a new press; the null check drops input
        // before the thread starts and after run has cleared the arrays.
        if ((keyStates != null) && (keyStates[key] <= 0))
        {
            // A release not yet seen by a tick is dropped, so a quick second press restarts the
            // count at 1.
            if (keyStates[key] < 0)
            {
                keyStates[key] = 0;
            }

            if (keyStates[key] < 126)
            {
                keyStates[key] += 1;
            }
        }
    }

    @Override
    protected final void bW(int keyCode)
    {
        byte key = lookupByte(keyCode);

        if ((keyStates != null) && (keyStates[key] > 0))
        {
            // Negating keeps the held count, so a press and release that both fall between two
            // ticks still reaches flags as one negative entry.
            keyStates[key] = (byte) (-keyStates[key]);
        }
    }

    protected final void startGameThread()
    {
        // A new thread starts only when none is running; setting pendingLevel to 0 before the
        // start keeps a second call from starting another.
        if (pendingLevel < 0)
        {
            screenWidth9 = 240;
            screenHeight9 = 320;
            // Both key arrays hold keyCount2 entries, so lookupByte must give an index below that.
            flags = new byte[keyCount2];
            keyStates = new byte[keyCount2];

            long now = System.currentTimeMillis();

            if (random == null)
            {
                // The generator is reseeded with the current time on each start.
                random = new Random(now);
            }
            else
            {
                random.setSeed(now);
            }

            pendingLevel = 0;
            new Thread(this).start();
        }
    }

    @Override
    public final void fO()
    {
        isPaused = true;
        lastKey = -1;

        try
        {
            // The sound on channel 0 is stored in lastKey so the first tick after resume can start
            // it again; -1 means none.
            if (SpritePlayer.isPlaying(0))
            {
                lastKey = SpritePlayer.getCurrentSound(0);
            }
        }
        catch (Exception focusEx)
        {
            lastKey = -1;
        }

        // started2 makes g return at once and makes run poll every millisecond until fP clears it.
        if (!started2)
        {
            started2 = true;
            SpritePlayer.pauseAll();
        }

        SpritePlayer.stopAll();
        return;
    }

    @Override
    public final void fP()
    {
        isPaused = false;
        SpritePlayer.stopAll();

        if (started2)
        {
            // Resetting every time base to now keeps the first frameDelta after resume close to
            // zero instead of the whole pause.
            lastTime2 = System.currentTimeMillis();
            lastTickTime = lastTime2;
            lastFrameTime = lastTime2;
            started2 = false;
            notifyListener();

            if (!inTick)
            {
                CI();
            }

            clearSlotStates();
        }

        if (screenId != -1)
        {
            // The next tick uses this flag to replay the sound saved by fO or to open screen 30.
            actorPaused = true;

            if (isMarked8())
            {
                currentPlayer = fadeA;
            }
        }

        return;
    }

    @Override
    public final void g(bn painter)
    {
        if ((started2) || inTick)
        {
            return;
        }

        // inTick blocks reentry and keeps fP from calling CI during a tick; every return path must
        // clear it again.
        inTick = true;

        int i = 0;

        // Latch the key states for this frame and age the held keys
        for (; i < keyCount2; i++)
        {
            flags[i] = keyStates[i];

            if (keyStates[i] != 0)
            {
                if (keyStates[i] < 0)
                {
                    keyStates[i] = 0;
                }
                else
                {
                    if (keyStates[i] < 126)
                    {
                        keyStates[i] += 1;

                        // Keys from index 18 up are flipped negative right after their first held
                        // tick, so each press reaches flags once and then clears on the next tick
                        // instead of repeating.
                        if (i >= 18)
                        {
                            keyStates[i] = (byte) (-keyStates[i]);
                        }
                    }
                }
            }
        }

        if (timerLeft > 0)
        {
            // Integer.MAX_VALUE holds the timer open; other values count down by the previous
            // tick's frameDelta, since it is recomputed below.
            if (timerLeft != Integer.MAX_VALUE)
            {
                timerLeft -= frameDelta;
            }

            clearSlotStates();
        }

        lastTime2 = System.currentTimeMillis();
        frameDelta = (int) (lastTime2 - lastTickTime);

        if (frameDelta < 0)
        {
            frameDelta = 0;
        }

        // frameDelta is kept in 0..1000 ms, so a backward clock or a long stall moves timers and
        // fades by at most one second.
        if (frameDelta > 1000)
        {
            frameDelta = 1000;
        }

        lastTickTime = lastTime2;
        elapsedTotal += frameDelta;
        clock += 1;

        try
        {
            graphics = painter;
            accumulator += frameDelta;

            // The accumulator wraps to 0 once it passes two seconds.
            if (accumulator > 2000L)
            {
                accumulator = 0L;
            }

            frameCounter2 += 1;

            // Without a screen only the clocks advance.
            if (screenId < 0)
            {
                inTick = false;
                return;
            }

            stateTimer -= 1;

            if (!isMarked4())
            {
                if ((actorPaused) && (lastKey >= -1))
                {
                    triggerAction(lastKey);
                }

                actorPaused = false;
            }

            if (isMarked4() && !dying && !busy && (stateTimer <= 0))
            {
                if (dying || busy)
                {
                    actorPaused = false;
                }

                if (isSelected(18) || actorPaused)
                {
                    switch (screenId)
                    {
                        case 26:
                        {
                            actorPaused = false;
                            break;
                        }

                        default:
                        {
                            clearSlotStates();
                            SpritePlayer.stop(0);

                            if (!actorPaused)
                            {
                                triggerAction(10);
                            }

                            setScreen(30);
                            actorPaused = false;
                            handleState();

                            inTick = false;
                            return;
                        }
                    }
                }
            }

            if (dying)
            {
                handleState(screenId, 6);

                if (dying)
                {
                    tickCounterUp();
                }
            }
            else
            {
                if (busy)
                {
                    handleState(screenId, 7);

                    if (busy)
                    {
                        tickCounterUp();
                    }
                }
                else
                {
                    if (isMarked8())
                    {
                        if (!isActionPressed() && !isFireKeyHeld())
                        {
                            if (isAnyActionHeld())
                            {
                                if (choiceTextIds[currentPlayer] == 1027)
                                {
                                    switch (infoLabelId)
                                    {
                                        case 0:
                                        {
                                            flagB2 = false;
                                            flagA = false;
                                            startLevel(2);
                                            break;
                                        }

                                        case 3:
                                        {
                                            resetLevelView();
                                            startLevel(13);
                                            break;
                                        }

                                        default:
                                        {
                                            queueRedraw();
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    switch (infoLabelId)
                                    {
                                        case 0:
                                        {
                                            flagB2 = true;
                                            flagA = true;
                                            startLevel(2);
                                            break;
                                        }

                                        case 1:
                                        {
                                            SpritePlayer.stopAll();
                                            saveState(false);
                                            // pendingLevel -1 makes run leave its loop, clear the
                                            // key and frame buffers and call display.Dx.
                                            pendingLevel = -1;
                                            break;
                                        }

                                        case 2:
                                        {
                                            // The test is taken before resetLevelState runs; a
                                            // failure in executeRecord is ignored so startLevel(4)
                                            // still runs.
                                            boolean endFrames = jumpTarget != 0;
                                            resetLevelState();
                                            saveState(false);

                                            if (endFrames)
                                            {
                                                try
                                                {
                                                    executeRecord(jumpTarget + 157);
                                                }
                                                catch (Throwable t)
                                                {}
                                            }

                                            startLevel(4);
                                            break;
                                        }

                                        case 3:
                                        {
                                            loadLevel(25);
                                            loadLevelData();

                                            break;
                                        }

                                        case 4:
                                        {
                                            prepareQuit();
                                            SpritePlayer.stopAll();
                                            break;
                                        }

                                        case 5:
                                        {
                                            startCommand(8);
                                            break;
                                        }

                                        case 6:
                                        {
                                            resetLevelView();
                                            startCommand(3);
                                            break;
                                        }

                                        case 7:
                                        {
                                            if (hasItem)
                                            {
                                                startCommand(5);
                                            }
                                            else
                                            {
                                                resetLevelView();
                                                startCommand(8);
                                            }

                                            break;
                                        }

                                        case 8:
                                        {
                                            handleGameOver();
                                            break;
                                        }

                                        case 9:
                                        {
                                            resetLevelView();
                                            SpritePlayer.stopAll();
                                            saveState(false);
                                            pendingLevel = -1;
                                            break;
                                        }

                                        default:
                                        {
                                            break;
                                        }
                                    }
                                }

                                triggerAction(10);
                            }
                        }
                        else
                        {
                            // Switch between the two choices
                            currentPlayer = 1 - currentPlayer;
                            triggerAction(11);
                        }
                    }

                    handleState(screenId, 4);
                }
            }

            if (screenId >= 0)
            {
                // Counts the ticks spent on the current screen.
                cellFlags2[screenId][0] += 1;

                // Each of the 16 hud timers gathers milliseconds in [1] only while its [0] is
                // positive.
                for (int idx = 0; idx < 16; idx++)
                {
                    if (hudValues[idx][0] > 0)
                    {
                        hudValues[idx][1] += frameDelta;
                    }
                }
            }

            int currentIdx = frameDelta;

            // Fade in (mode 0) or out (mode 2) of the first effect
            if (hasUnlockBit(0))
            {
                int op0Current = effectParams[0][2];
                int op0Mode = effectParams[0][3];

                if (op0Mode == 0)
                {
                    if (op0Current < effectParams[0][1])
                    {
                        op0Current += effectParams[0][4] * currentIdx;

                        if (op0Current >= effectParams[0][1])
                        {
                            op0Current = effectParams[0][1];
                            effectParams[0][3] = 1;
                        }

                        effectParams[0][2] = op0Current;
                    }
                }
                else
                {
                    if ((op0Mode == 2) && (op0Current > 0))
                    {
                        op0Current -= effectParams[0][4] * currentIdx;

                        if (op0Current <= 0)
                        {
                            op0Current = 0;
                            effectParams[0][3] = 3;
                            // The effect flag is cleared only at the end of a fade out; a finished
                            // fade in stays active.
                            clearFlag(0);
                        }

                        effectParams[0][2] = op0Current;
                    }
                }
            }

            // Same for the second effect, with its own countdown
            if (hasUnlockBit(1))
            {
                if ((effectParams[1][5] != 0) && (effectParams[1][5] > 0))
                {
                    effectParams[1][5]--;
                }

                int op1Current = effectParams[1][1];

                if (effectParams[1][2] == 0)
                {
                    if (op1Current < effectParams[1][0])
                    {
                        op1Current += effectParams[1][3] * currentIdx;

                        if (op1Current >= effectParams[1][0])
                        {
                            op1Current = effectParams[1][0];
                            effectParams[1][2] = 1;
                            clearFlag(1);
                        }

                        effectParams[1][1] = op1Current;
                    }
                }
                else if ((effectParams[1][2] == 2) && (op1Current > 0))
                {
                    op1Current -= effectParams[1][3] * currentIdx;

                    if (op1Current <= 0)
                    {
                        op1Current = 0;
                        effectParams[1][2] = 3;
                        clearFlag(1);
                    }

                    effectParams[1][1] = op1Current;
                }
            }

            distance += currentIdx;

            handleState(screenId, 5);

            if (isMarked4() && (stateTimer <= 0))
            {
                runScript(screenLayouts[5][18]);
            }

            handleState();
        }
        catch (Exception tickEx)
        {
            pendingLevel = -1;
        }

        inTick = false;

        return;
    }

    @Override
    public final void run()
    {
        try
        {
            notifyListener();
            inTick = false;

            while (pendingLevel >= 0)
            {
                if (!started2)
                {
                    CI();

                    long now = System.currentTimeMillis();

                    // Clamping to now after a backward clock jump keeps the delay below from
                    // growing past frameSleep.
                    lastFrameTime = Math.min(lastFrameTime, now);

                    // A yieldMode of 0 only yields, a positive value sleeps that many
                    // milliseconds, and -1 uses the frame budget below.
                    if (yieldMode >= 0)
                    {
                        if (yieldMode == 0)
                        {
                            Thread.yield();
                        }
                        else
                        {
                            Thread.sleep(yieldMode);
                        }
                    }
                    else
                    {
                        // Sleeps whatever is left of the frameSleep budget, at least 1 ms; with 40
                        // ms, a frame that took 15 ms sleeps 25 ms, for about 25 ticks a second.
                        long delay = frameSleep - (now - lastFrameTime);
                        Thread.sleep(Math.max(1L, delay));
                    }

                    lastFrameTime = System.currentTimeMillis();
                }
                else
                {
                    lastFrameTime = Math.min(lastFrameTime, System.currentTimeMillis());
                    Thread.sleep(1L);
                }
            }
        }
        catch (Exception threadEx)
        {
            pendingLevel = -1;
        }

        flags = null;
        keyStates = null;
        frameData = null;
        display.Dx();

        return;
    }
}
