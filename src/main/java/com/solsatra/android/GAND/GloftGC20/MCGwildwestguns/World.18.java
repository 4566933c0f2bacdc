package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

public final class World extends GLLib implements GameConfig
{

    static int currentAnim = -1;

    public static boolean bonusActive, needsRedraw;
    public static int actionStep, pendingAction, actionMode, idleTime;
    public static int loadPhase;
    public static int actionKind;
    static int pendingScreen, pendingArg, currentScreen, lastState, lastMode;
    public static boolean actionPending;
    static boolean stateChangePending;
    public static Zone[] fonts = new Zone[2];

    static int cooldownA, cooldownB, cooldownC;

    public static short[] dialogLines;
    public static int dialogWidth;
    public static boolean canResume;
    public static String dialogText;
    public static int lastSelectedIndex;
    static int activeFontIndex;

    static Zone[] fontCache;



    @Override
    public final void runFrame()
    {
        if (stateChangePending)
        {
            // The queued state becomes current and the old current is kept in lastMode; pending
            // values are cleared before runPhase(1) so they don't fire in the new state.
            int l3 = lastState;
            stateChangePending = false;
            lastMode = currentScreen;
            currentScreen = l3;
            lastState = -1;
            pendingScreen = -1;
            pendingArg = -1;
            runPhase(1);
        }
        if (needsRedraw)
        {
            if (currentScreen == 4)
            {
                playAnim(0, false);
            }
            if (GLLib.resumed)
            {
                if (currentScreen == 2)
                {
                    actionKind = 1;
                }
                else
                {
                    actionKind = 0;
                }
            }
            /* highest key index currently in state 1, or -1 if none */
            int l4;
            int i = -1;
            for (l4 = GLLib.keyCount - 1; l4 >= 0; l4--)
            {
                if (GLLib.keyStatesCurrent[l4] == 1)
                {
                    i = l4;
                    break;
                }
            }

            if (loadPhase == 1 && (i == 2 || i == 14 || i == 1 || i == 8))
            {
                // Only on a two-option dialog do these keys flip the selection between 0 and 1.
                actionKind = (actionKind + 1) % 2;
                bonusActive = true;
                playEffect(1, 32, false);
            }
            // && binds tighter than ||, so the pendingScreen check applies only to key 18; keys 5
            // and 11 always dismiss.
            if (i == 5 || i == 11 || i == 18 && pendingScreen != -1)
            {
                pendingScreen = -1;
                pendingAction = 3;
                actionPending = true;

                if (actionKind == 0)
                {
                    playEffect(1, 31, false);
                }
                else if (currentScreen == 20 && loadPhase == 1)
                {
                    playEffect(1, 35, false);
                }
                else
                {
                    playEffect(1, 33, false);
                }
            }
            // Auto-dismiss once fully open (300) and idle for more than 2000 frameDelta units.
            if (loadPhase == 0 && currentScreen != 20 && actionStep == 0x12c && idleTime > 2000)
            {
                pendingAction = 3;
                actionPending = true;
            }
            if (canResume && i == 19 && pendingArg != -1)
            {
                pendingArg = -1;
                actionKind = lastSelectedIndex;
                actionPending = true;
                pendingAction = 3;
                actionKind = 2;
                playEffect(1, 31, false);
            }
            // A pending action starts the closing animation only when none is running.
            if (pendingAction != 0 && actionMode == 0)
            {
                actionMode = -1;
            }
            idleTime += GLLib.frameDelta;
            // Opening: grows to 300, then stops and restarts the idle timer.
            if (actionMode > 0)
            {
                actionStep += GLLib.frameDelta;
                bonusActive = true;
                if (actionStep > 0x12c)
                {
                    actionStep = 0x12c;
                    actionMode = 0;
                    idleTime = 0;
                }
            }
            else if (actionMode < 0)
            {
                // Closing: at 0, action 2 reopens the dialog and action 3 hides it.
                actionStep -= GLLib.frameDelta;
                bonusActive = true;
                if (actionStep <= 0)
                {
                    actionStep = 0;
                    actionMode = 0;
                    if (pendingAction == 2)
                    {
                        needsRedraw = true;
                        actionMode = 1;
                    }
                    else if (pendingAction == 3)
                    {
                        needsRedraw = false;
                        actionMode = 1;
                    }
                    pendingAction = 0;
                }
            }
            // Keys are cleared so the press that dismissed the dialog doesn't reach the underlying
            // phase.
            if (!needsRedraw)
            {
                GLLib.clearKeys();
                runPhase(2);
            }
        }
        else
        {
            runPhase(2);
        }
        if (needsRedraw)
        {
            // Repaint only when flagged or resumed; bonusActive is reset below, so a still dialog
            // isn't redrawn every frame.
            if (bonusActive || GLLib.resumed)
            {
                runPhase(3);
                // actionStep runs from 0 to 300, so the clip width scales from 0 to the full 240;
                // at actionStep 150 the width is 120 and x is 60, centred.
                int cutSceneW = actionStep * 240 / 300;

                int cutSceneX = (240 - cutSceneW) >> 1;
                GLLib.setClipRectCurrent(cutSceneX, 0, cutSceneW, 320);
                int l1 = 160;
                int l2 = 26;
                int l3 = 4;

                if (currentScreen == 20 || (currentScreen == 23 && loadPhase == 0))
                {
                    l1 = 265;
                    l2 = 20;
                    l3 = 8;
                    dialogLines = prepareText(fonts[activeFontIndex], dialogText, 200);
                    fonts[activeFontIndex].prepareString(dialogText, null);
                    dialogWidth = Zone.getLineHeight() * dialogLines[0];
                }
                // Box height is the text height plus l3 padding above and below, centred on y 160;
                // with text 60 and l3 4 it is 68, top at 126.
                int j1 = dialogWidth + (l3 << 1);
                if (loadPhase == 0)
                {
                    if (currentScreen == 20 || currentScreen == 23)
                    {
                        fontCache[1].paintFrame(GLLib.graphics, 0x14, 0, 0, 0);
                        fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, l1, 0, dialogLines[0], 3);

                    }
                    else
                    {
                        GLLib.setFillColor(0x800000FF);
                        GLLib.tileRegion(GLLib.graphics, 20, 160 - (j1 >> 1), 200, j1);
                        GLLib.graphics.setColor(-1);
                        GLLib.fillRectCurrent(20, 160 - (j1 >> 1), 200, j1);
                        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                        fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, l1, 0, dialogLines[0], 3);
                    }
                }
                else if (loadPhase == 1)
                {
                    // Two option rows of l2+2 each are added; with l2 26 that is 56 more.
                    j1 += (l2 + 2) << 1;
                    int k1 = l1 - (j1 >> 1);
                    if (currentScreen != 20)
                    {
                        activeFontIndex = 1;
                        fonts[activeFontIndex].setPalette(0);
                    }
                    else
                    {
                        activeFontIndex = 0;
                        fonts[activeFontIndex].setPalette(0);
                    }
                    dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                    if (currentScreen == 20)
                    {
                        fontCache[1].paintFrame(GLLib.graphics, 0x14, 0, 0, 0);
                    }
                    else
                    {
                        drawBackground(1, 0);
                    }
                    k1 += l3 + (dialogWidth >> 1);
                    fonts[activeFontIndex].drawPage(GLLib.graphics, dialogText, dialogLines, 120, k1, 0, dialogLines[0], 3);
                    k1 += (dialogWidth >> 1) + l3 + (l2 + 2 >> 1);
                    fonts[activeFontIndex].prepareString(getString(6), null);
                    Zone.getLineHeight();
                    /* marker behind the selected option */
                    fontCache[1].paintFrame(GLLib.graphics, 0x1e, 120, k1 + (actionKind != 1 ? l2 + 2 : 0), 0);
                    fonts[1].setPalette(actionKind != 1 ? 0 : 1);
                    fonts[1].drawString(GLLib.graphics, getString(6), 120, k1, 3);
                    k1 += l2 + 2;
                    fonts[1].setPalette(actionKind != 0 ? 0 : 1);
                    fonts[1].drawString(GLLib.graphics, getString(7), 120, k1, 3);
                }
                bonusActive = false;
            }
        }
        else
        {
            runPhase(3);
        }
        processPending(pendingScreen, pendingArg);
        // Counters drop every frame with no lower bound.
        cooldownA--;
        cooldownB--;
        cooldownC--;
        Route.update();
        if (stateChangePending)
        {
            runPhase(4);
        }
        // After a resume on screens 19 or 20 with no dialog showing, go to state 5.
        if (GLLib.resumed && (19 == currentScreen || 20 == currentScreen) && !needsRedraw)
        {
            setState(5);
        }
    }



    @Override
    protected final void onEnter()
    {
        try
        {
            // Any exception here is ignored; currentAnim is reset when animation 0 isn't playing,
            // so onLeave won't restart it.
            if (!Route.isPlaying(0))
            {
                currentAnim = -1;
            }
        }
        catch (Exception _ex)
        {}
        super.onEnter();
        Route.pauseAll();
        // Screen 2 defaults the selection to 1, others to 0.
        if (currentScreen == 2)
        {
            actionKind = 1;
        }
        else
        {
            actionKind = 0;
        }

        GLLib.clearKeys();
    }

    @Override
    protected final void onLeave()
    {
        super.onLeave();

        // Forces the dialog to repaint on the next frame.
        bonusActive = true;

        // The animation is restarted except on screens 19 and 20 when no dialog is showing.
        if (19 != currentScreen && 20 != currentScreen || needsRedraw)
        {
            playAnim(currentAnim, false);
        }
        GLLib.clearKeys();
    }
}
