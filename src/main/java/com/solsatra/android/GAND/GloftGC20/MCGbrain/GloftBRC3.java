/*
 * Application lifecycle entry point built on Display2. startApp creates one ClassicControls host
 * and one GameEngine, makes the engine the displayed screen and runs it on its own thread.
 * destroyApp shuts the engine down and returns its static state to starting values. Because the
 * engine and host sit in static fields, their lifetime follows the process rather than this
 * instance.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.ClassicControls;
import app.obrora.Screen;
import app.obrora.display.Display2;

public class GloftBRC3 extends Display2 {

    /**
     * Null before the first startApp and after destroyApp; both lifecycle methods treat it as the
     * started flag.
     */
    private static GameEngine gameLoop = null;
    public static boolean enabled = false;
    /**
     * Control host from ClassicControls.getInstance, kept until destroyApp.
     */
    static ClassicControls pluginHost = null;

    @Override
    protected final void pauseApp() {
    }

    @Override
    protected final void startApp() {
        // startApp may run more than once. These null checks mean only the first call creates the
        // control host and engine, and later calls reuse them.
        if (pluginHost == null) {
            pluginHost = ClassicControls.getInstance(this);
        }
        if (gameLoop == null) {
            gameLoop = new GameEngine();
            // Set before the view is attached and the thread starts, so the app reference is in
            // place when run begins.
            GameEngine.activeMidlet = this;
            pluginHost.setGameView((Screen) gameLoop);
            // The engine runs as a Runnable on a new thread, so startApp returns without waiting
            // for the game loop.
            new Thread(gameLoop).start();
        }
    }

    @Override
    protected final void destroyApp() {
        // Runs only when an engine exists. The engine's statics outlive this instance, so they are
        // reset here to give a later startApp in the same process a fresh state.
        if (gameLoop != null) {
            // Shutdown runs before any field is cleared, while gameLoop and the static state still
            // hold live values.
            GameEngine.shutdown(true);
            gameLoop = null;
            pluginHost = null;
            GameEngine.currentScore = 0;
            GameEngine.roundScore = 0;
            GameEngine.bonusPoints = 0;
            GameEngine.penaltyPoints = 0;
            GameEngine.streakCount = 0;
            GameEngine.bestStreak = 0;
            GameEngine.gameStartTime = 0;
            GameEngine.roundStartTime = 0;
            GameEngine.frameCount = 0;
            GameEngine.lastTickTime = 0;
            GameEngine.paused = false;
            GameEngine.pauseStartTime = 0;
            GameEngine.pausedDuration = 0;
            GameEngine.lastFrameTime = 0;
            GameEngine.menuSelection = 0;
            GameEngine.menuScroll = 0;
            GameEngine.stateEnterTime = 0;
            GameEngine.gameState = 0;
            GameEngine.previousState = 0;
            GameEngine.soundLoaded = false;
            GameEngine.subState = 0;
            GameEngine.repaintNeeded = false;
            GameEngine.dialogType = 0;
            GameEngine.dialogSelection = 0;
            GameEngine.dialogScroll = 0;
            GameEngine.dialogLineCount = 0;
            GameEngine.firstRun = true;
            GameEngine.tutorialStep = 0;
            GameEngine.animFrame = 0;
            GameEngine.animTimer = 0;
            GameEngine.transitionStep = 0;
            GameEngine.transitionTimer = 0;
            GameEngine.scrollOffsetX = 0;
            GameEngine.scrollOffsetY = 0;
            GameEngine.cursorIndex = 0;
            GameEngine.questionIndex = 0;
            GameEngine.questionCount = 0;
            GameEngine.answerGiven = false;
            GameEngine.answerIndex = 0;
            GameEngine.correctAnswers = 0;
            GameEngine.wrongAnswers = 0;
            GameEngine.answerTimer = 0;
            GameEngine.timerRunning = false;
            GameEngine.timerStartTime = 0;
            GameEngine.levelIndex = 0;
            GameEngine.levelIndex = 0;
            GameEngine.levelProgress = 0;
            // Not every field returns to zero: bestTime restarts at 100000, selectedGame at -1,
            // firstRun at true and the three slot indices at 0, 1 and 2.
            GameEngine.bestTime = 100000;
            GameEngine.selectedGame = -1;
            GameEngine.gameMode = 0;
            GameEngine.difficulty = 0;
            GameEngine.retryCount = 0;
            GameEngine.resultsShown = false;
            GameEngine.resultStep = 0;
            GameEngine.resultTimer = 0;
            GameEngine.firstSlotIndex = 0;
            GameEngine.secondSlotIndex = 1;
            GameEngine.thirdSlotIndex = 2;
            GameEngine.pageIndex = 0;
            GameEngine.pageCount = 0;
            GameEngine.sessionIndex = 0;
            GameEngine.recordBroken = false;
            GameEngine.recordIndex = 0;
            // Cached data is let go by clearing the references.
            GameEngine.cachedData = null;
            GameEngine.cachedExtraData = null;
            GameEngine.stateEnterTime = 0;
            GameEngine.popupTimer = 0;
            GameEngine.hintCount = 0;
            GameEngine.hintIndex = 0;
            GameEngine.hintTimer = 0;
            GameEngine.hintVisible = false;
            GameEngine.touchX = 0;
            GameEngine.touchY = 0;
            GameEngine.dragX = 0;
            GameEngine.dragY = 0;
            GameEngine.touchPressed = false;
            GameEngine.touchReleased = false;
        }
        // Called on every path, including when no engine was ever started.
        notifyDestroyed();
    }
}
