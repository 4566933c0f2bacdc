/*
 * Combines static three-channel sound playback with per-instance sprite animation. For sound, init
 * allocates the tables and starts a thread whose run loop calls processEvents every 40 ms. Callers
 * only append events to each channel's ring queue through queuePlay and queueStop. processEvents
 * drains each queue oldest first, turning registered sound bytes into prefetched players and
 * starting, stopping, pausing or resuming them. Appends and head advances both lock the class, so
 * callers and the thread can share the rings. For animation, an instance gets a SpriteSheet and an
 * animation id, update advances frames by elapsed time, and playCurrent draws the current frame.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;

final class SoundManager
implements Runnable {
    /**
     * Per sound id, the type handed to GameEngine.selectData before a player is built from that
     * id's bytes.
     */
    private static int[] dataTypes;
    private static boolean enabled;
    private static byte[][] soundData;
    /**
     * Flags of the last play event on each channel; queuePlay always passes 100.
     */
    private static int[] channelFlags;
    /**
     * Three rings of 7 events with 5 ints each: type, sound id, count, flags, loops.
     */
    private static int[] eventData;
    private static Player2[] activePlayers;
    /**
     * Sound id loaded or playing on each channel, -1 after init.
     */
    private static int[] currentSounds;
    /**
     * Channel state: 0 empty, 1 prefetched or stopped, 2 started, 3 stopped by a pause event and
     * resumable by a resume event.
     */
    private static int[] channelStates;
    private static int[] repeatLimits;
    /**
     * Count field of the last play event per channel; loadChannel compares it with new requests.
     */
    private static int[] playedCounts;
    private static final int CHANNEL_COUNT = 3;
    /**
     * Slot of the oldest queued event per channel; eventCounts holds how many follow from it.
     */
    private static int[] eventHeads;
    private static int[] eventCounts;
    private static SoundManager sInstance;
    /**
     * Players kept per sound id; stopChannel and loadChannel reuse them rather than closing or
     * rebuilding them.
     */
    private static Player2[] cachedPlayers;
    /**
     * The run loop keeps going only while this is non-null, so shutdown ends it by clearing it.
     */
    private static Thread thread;
    private static int soundCount;
    SpriteSheet level;
    int originX;
    int originY;
    /**
     * Animation index in the sheet; -1 means none, and most instance methods then do nothing.
     */
    int animId;
    int frameIndex;
    private boolean finished;
    /**
     * Extra passes left after the current one: 0 finishes at the last frame, negative loops
     * forever.
     */
    private int repeatsLeft;
    /**
     * Elapsed time not yet spent on the current frame.
     */
    private int tickAccumulator;
    private static int stepLength;
    /**
     * Values written into GameEngine effect parameters when drawing; -1 means unset.
     */
    private int primaryId;
    private int secondaryId;

    SoundManager() {
        this.reset();
    }

    /**
     * Places the animation at x, y on the given sheet, with no animation selected yet.
     */
    SoundManager(SpriteSheet spriteSheet, int x, int y) {
        this.reset();
        this.originX = x;
        this.originY = y;
        this.setLevel(spriteSheet);
    }

    /**
     * Stops the channel's player and drops it; it is closed only if it is not a cached player. The
     * sound id is read from the head event, so this relies on being called while that event is
     * current. The state becomes 0 even when no player was active.
     */
    private static void stopChannel(int channel) {
        if (enabled) {
            if (activePlayers[channel] != null) {
                activePlayers[channel].stop();
                activePlayers[channel].deallocate();
                int soundId = eventField(channel, 1);
                if (soundId < 0 || cachedPlayers[soundId] == null) {
                    activePlayers[channel].close();
                }
                activePlayers[channel] = null;
            }
            channelStates[channel] = 0;
        }
    }

    protected static boolean isChannelPlaying(int channel) {
        // Asks the player itself, so a channel whose sound ended on its own reads as not playing
        // even though its state is still 2.
        return enabled && activePlayers[channel] != null && activePlayers[channel].getState() == 400;
    }

    static int getCurrentSound(int channel) {
        return enabled && currentSounds != null ? currentSounds[channel] : -1;
    }

    /**
     * Folds any index into the 7-slot ring, e.g. 9 becomes 2 and -1 becomes 6.
     */
    private static int wrapIndex(int index) {
        while (index >= 7) {
            index -= 7;
        }
        while (index < 0) {
            index += 7;
        }
        return index;
    }

    static final void queueStop(int channel) {
        SoundManager.queueEvent(channel, 4, -1, -1, -1, -1);
    }

    /**
     * Prepares the head event's sound on the channel without starting it.
     */
    private static void loadChannel(int channel) {
        int soundId = SoundManager.eventField(channel, 1);
        int requestedCount = SoundManager.eventField(channel, 2);
        // Proceeds only if the channel is not started or its recorded count is at least the
        // request's count, and the sound differs or the channel is empty. Example: started with
        // count 5, a request with count 8 is ignored, while one with count 3 replaces it. The same
        // sound already loaded is kept as is.
        if ((channelStates[channel] != 2 || playedCounts[channel] >= requestedCount) && (currentSounds[channel] != soundId || channelStates[channel] == 0)) {
            SoundManager.stopChannel(channel);
            activePlayers[channel] = cachedPlayers[soundId];
            if (activePlayers[channel] == null) {
                // Without registered bytes the channel is left with no player after the
                // stopChannel above.
                if (soundData[soundId] == null) {
                    return;
                }
                Player2[] players = activePlayers;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(soundData[soundId]);
                GameEngine.selectData(dataTypes[soundId]);
                players[channel] = MediaManager.createPlayer(byteArrayInputStream);
            }
            if (activePlayers[channel] != null) {
                activePlayers[channel].prefetch();
                // State 1 lets a following play event start this player.
                channelStates[channel] = 1;
                currentSounds[channel] = soundId;
            }
        }
    }

    static boolean hasSound(int soundId) {
        // Only the upper bound is checked, so callers pass non-negative ids.
        return soundData != null && soundId < soundData.length && soundData[soundId] != null || cachedPlayers != null && soundId < cachedPlayers.length && cachedPlayers[soundId] != null;
    }

    /**
     * Forgets the sound's bytes and cached player, and stops and closes it on every channel where
     * it is the current sound, setting those channels to state 0.
     */
    static void releaseSound(int soundId) {
        if (enabled && soundId >= 0) {
            soundData[soundId] = null;
            if (cachedPlayers != null && cachedPlayers[soundId] != null) {
                cachedPlayers[soundId].close();
            }
            cachedPlayers[soundId] = null;
            for (int i = 0; i < 3; ++i) {
                if (soundId != SoundManager.getCurrentSound(i)) continue;
                if (activePlayers[i] != null) {
                    activePlayers[i].stop();
                    activePlayers[i].close();
                }
                channelStates[i] = 0;
                activePlayers[i] = null;
            }
        }
    }

    /**
     * Appends an event at the ring's tail, first voiding older queued events of the same type by
     * setting their type to 0, which processEvents ignores.
     */
    private static synchronized void queueEvent(int channel, int type, int soundId, int count, int flags, int loops) {
        if (enabled) {
            int head = eventHeads[channel];
            int size = eventCounts[channel];
            // Example: head 5 and 4 queued events give tail wrapIndex(9) = 2.
            int tail = wrapIndex(head + size);
            for (int i = 0; i < size; ++i) {
                int offset = eventOffset(channel, wrapIndex(tail - i - 1));
                // For load (1) and play (3) events, older ones with a smaller count survive; every
                // other type keeps only the newest event of that type.
                if (eventData[offset] != type || (type == 3 || type == 1) && eventData[offset + 2] < count) continue;
                eventData[offset] = 0;
            }
            int newOffset = eventOffset(channel, tail);
            eventData[newOffset] = type;
            eventData[newOffset + 1] = soundId;
            eventData[newOffset + 2] = count;
            eventData[newOffset + 3] = flags;
            eventData[newOffset + 4] = loops;
            eventCounts[channel]++;
        }
    }

    /**
     * Stops every channel while the tables still exist, then clears all state. enabled is false
     * afterwards, so every other static method becomes a no-op, and the null thread field ends the
     * run loop.
     */
    static void shutdown() {
        SoundManager.stopAll();
        for (int i = 0; i < 3; ++i) {
            SoundManager.stopChannel(i);
        }
        activePlayers = null;
        enabled = false;
        for (int i = 0; i < soundCount; ++i) {
            soundData[i] = null;
        }
        soundData = null;
        dataTypes = null;
        for (int i = 0; i < soundCount; ++i) {
            cachedPlayers[i] = null;
        }
        currentSounds = null;
        playedCounts = null;
        channelStates = null;
        channelFlags = null;
        repeatLimits = null;
        thread = null;
        eventData = null;
        eventHeads = null;
        eventCounts = null;
    }

    static void startThread() {
        // Starts only a thread that exists and is not alive, so a running loop is never started
        // twice.
        if (thread != null && !thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Queues a stop on each channel and, when GameEngine.gameReady is set, drains the queues right
     * away instead of waiting for the thread.
     */
    static void stopAll() {
        int i = 0;
        while (i < 3) {
            SoundManager.queueStop(i++);
        }
        if (GameEngine.gameReady) {
            SoundManager.processEvents();
        }
    }

    /**
     * Same as stopAll but swallows any exception, draining a second time when the game is ready.
     */
    static void stopAllSafely() {
        try {
            SoundManager.stopAll();
            if (GameEngine.gameReady) {
                SoundManager.processEvents();
            }
        }
        catch (Exception exception) {
        }
    }

    private static void processEvents() {
        if (enabled) {
            for (int channel = 0; channel < 3; ++channel) {
                boolean playing;
                // A channel still marked started whose player has finished, or cannot be queried,
                // drops to state 1 so the next load or play can reuse it.
                if (eventCounts[channel] > 0 && channelStates[channel] == 2) {
                    try {
                        playing = false;
                        if (SoundManager.isChannelPlaying(channel)) {
                            playing = true;
                        }
                    }
                    catch (Exception exception) {
                        playing = false;
                    }
                    if (!playing) {
                        channelStates[channel] = 1;
                    }
                }
                // Events are handled oldest first, and each is removed even if its handling threw,
                // so a bad event cannot block the queue.
                while (eventCounts[channel] > 0) {
                    try {
                        switch (SoundManager.eventField(channel, 0)) {
                            case 3: {
                                // While GameEngine.gameReady is set, play events are consumed
                                // without any effect.
                                if (GameEngine.gameReady) break;
                                SoundManager.loadChannel(channel);
                                // Starts only if the load left a prefetched player; a load skipped
                                // by loadChannel's checks leaves the state unchanged.
                                if (GameEngine.gameReady || channelStates[channel] != 1 || activePlayers[channel] == null) break;
                                final int soundId = SoundManager.eventField(channel, 1);
                                final int count = SoundManager.eventField(channel, 2);
                                final int loops = SoundManager.eventField(channel, 4);
                                final int flags = SoundManager.eventField(channel, 3);
                                // a loop count of 0 means loop forever
                                if (loops == 0) {
                                    activePlayers[channel].setLoopCount(-1);
                                } else {
                                    activePlayers[channel].setLoopCount(loops);
                                }
                                activePlayers[channel].start();
                                channelStates[channel] = 2;
                                channelFlags[channel] = flags;
                                repeatLimits[channel] = loops;
                                playedCounts[channel] = count;
                                currentSounds[channel] = soundId;
                                break;
                            }
                            case 4: {
                                if (activePlayers[channel] == null) break;
                                activePlayers[channel].stop();
                                channelStates[channel] = 1;
                                break;
                            }
                            case 5: {
                                // Pause applies only to a started channel, so its state 3 marks it
                                // as resumable.
                                if (channelStates[channel] != 2 || activePlayers[channel] == null) break;
                                activePlayers[channel].stop();
                                channelStates[channel] = 3;
                                break;
                            }
                            case 6: {
                                if (channelStates[channel] != 3 || activePlayers[channel] == null) break;
                                activePlayers[channel].start();
                                channelStates[channel] = 2;
                                break;
                            }
                            case 1: {
                                SoundManager.loadChannel(channel);
                                break;
                            }
                            case 2: {
                                // Unlike stop (4), this also releases the player and empties the
                                // channel.
                                SoundManager.stopChannel(channel);
                            }
                        }
                    }
                    catch (Exception exception) {}
                    // Takes the same class lock as queueEvent so a concurrent append sees a
                    // consistent head and count.
                    synchronized (SoundManager.class) {
                        eventHeads[channel] = SoundManager.wrapIndex(eventHeads[channel] + 1);
                        --eventCounts[channel];
                    }
                }
            }
        }
    }

    // each channel owns a ring of 7 events, 5 ints per event
    private static final int eventOffset(int channel, int slot) {
        // Example: channel 2, slot 3 gives 70 + 15 = 85; the 105-int eventData holds exactly 3
        // channels of 35.
        return channel * 7 * 5 + slot * 5;
    }

    /**
     * Reads one field of the channel's oldest queued event.
     */
    private static final int eventField(int channel, int field) {
        return eventData[SoundManager.eventOffset(channel, eventHeads[channel]) + field];
    }

    /**
     * Registering bytes replaces the sound's data but not a cached player, and is ignored before
     * init.
     */
    static void setSoundData(byte[] data, int type, int soundId) {
        if (enabled) {
            soundData[soundId] = data;
            dataTypes[soundId] = type;
        }
    }

    /**
     * Must run before any other static call: until then enabled is false and every method is a
     * no-op. Each channel starts empty with sound -1, and there are 38 sound ids.
     */
    static void init() {
        activePlayers = new Player2[3];
        cachedPlayers = new Player2[38];
        currentSounds = new int[3];
        playedCounts = new int[3];
        channelStates = new int[3];
        channelFlags = new int[3];
        repeatLimits = new int[3];
        eventData = new int[105];
        eventHeads = new int[3];
        eventCounts = new int[3];
        int i = 0;
        while (i < 3) {
            SoundManager.currentSounds[i] = -1;
            SoundManager.eventHeads[i] = 0;
            SoundManager.eventCounts[i] = 0;
            ++i;
        }
        i = 38;
        soundCount = i;
        SoundManager.soundData = new byte[soundCount][];
        SoundManager.dataTypes = new int[soundCount];
        enabled = true;
        sInstance = new SoundManager();
        // The new instance runs the event loop; it has no animation.
        thread = new Thread(sInstance);
        thread.start();
    }

    /**
     * Negative ids are ignored. The arguments are passed on in a different order: count before
     * loops.
     */
    static void queuePlay(int channel, int soundId, int loops, int count) {
        if (soundId >= 0) {
            SoundManager.queueEvent(channel, 3, soundId, count, 100, loops);
        }
    }

    /**
     * Advances at most one frame per call, keeping the leftover time.
     */
    final void update(int elapsed) {
        if (!this.finished && this.animId >= 0) {
            this.tickAccumulator+=elapsed;
            // Each frame's duration is a byte from the sheet's part table, scaled by stepLength.
            // Example: a byte of 3 gives 120, so an accumulator of 130 moves to the next frame and
            // keeps 10.
            final int frameTicks = this.animId >= 0 ? level.partTileAux[(level.partStart[this.animId]+this.frameIndex)] & 0xFF : 0;
            int frameTime = frameTicks * SoundManager.stepLength;
            if (this.tickAccumulator >= frameTime) {
                this.tickAccumulator-=frameTime;
                if (this.frameIndex < this.level.getTileIndex(this.animId) - 1) {
                    this.frameIndex++;
                } else {
                    // At the last frame: 0 passes left finishes and stays on that frame, a
                    // positive count is used up, and a negative one loops forever.
                    if (this.repeatsLeft == 0) {
                        this.finished = true;
                        return;
                    }
                    if (this.repeatsLeft > 0) {
                        this.repeatsLeft--;
                    }
                    this.frameIndex = 0;
                }
            }
        }
    }

    /**
     * Values at or above the frame count are reduced by the count, e.g. with 4 frames, 9 becomes 1. With
     * no animation it returns -1 and changes nothing.
     */
    final int setFrame(int frame) {
        if (this.animId < 0) {
            frame = -1;
        } else {
            int count = this.frameCount();
            // A count of 0 skips the reduction so the loop cannot spin; negative frames are kept
            // unchanged.
            while (count > 0 && frame >= count) {
                frame-=count;
            }
            this.frameIndex = frame;
            // A newly set frame gets its full duration.
            this.tickAccumulator = 0;
        }
        return frame;
    }

    static {
        // Each unit of a frame's duration byte is worth 40 of the elapsed units passed to update.
        stepLength = 40;
    }

    final void setLevel(SpriteSheet spriteSheet) {
        this.level = spriteSheet;
        // Clears the animation on the new sheet; reset's finished flag or an unfinished run both
        // let this call take effect.
        this.setAnimation(-1, -1);
    }

    /**
     * Effect 11 is enabled when a primary id is set, otherwise effect 10 for the secondary id.
     * The 0xDE0 effect flag bits are cleared after each draw.
     */
    final void playCurrent() {
        if (this.animId >= 0) {
            if (this.primaryId != -1) {
                GameEngine.enableEffect(11);
                GameEngine.effectParams[11][1] = this.primaryId;
                // Both ids set puts the secondary one into effect 11's second parameter instead of
                // enabling effect 10.
                if (this.secondaryId != -1) {
                    GameEngine.effectParams[11][2] = this.secondaryId;
                }
            } else if (this.secondaryId != -1) {
                GameEngine.enableEffect(10);
                GameEngine.effectParams[10][1] = this.secondaryId;
            }
            this.level.drawPart(GameEngine.graphics, this.animId, this.frameIndex, this.originX, this.originY, 0);
            // Clears the effect bits after drawing so they do not apply to later draws.
            GameEngine.effectFlags &= ~0xDE0;
        }
    }

    final int frameCount() {
        // The number of frames, taken from the sheet, or -1 with no animation.
        return this.animId >= 0 ? this.level.getTileIndex(this.animId) : -1;
    }

    final void reset() {
        this.originX = 0;
        this.originY = 0;
        this.animId = -1;
        this.frameIndex = 0;
        this.level = null;
        this.tickAccumulator = 0;
        // With finished set, the next setAnimation takes effect even for the same id.
        this.repeatsLeft = 1;
        this.finished = true;
        this.primaryId = -1;
        this.secondaryId = -1;
    }

    final boolean isDone() {
        // No animation counts as done; an endlessly looping one never does.
        return this.animId < 0 ? true : (this.repeatsLeft < 0 ? false : this.finished);
    }

    final void setAnimation(int anim, int loops) {
        // Re-requesting the running animation keeps its current frame and timing; only a new id or
        // a finished run restarts it.
        if (this.finished || anim != this.animId) {
            this.animId = anim;
            this.setFrame(0);
            // Passes count in total: loops 1 plays once, 3 plays three times, and 0 gives -1,
            // which loops forever.
            this.repeatsLeft = loops - 1;
            this.finished = false;
        }
    }

    @Override
    public final void run() {
        // Runs until shutdown clears the thread field, and swallows every exception, including an
        // interrupted sleep, so the loop keeps going.
        while (thread != null) {
            try {
                SoundManager.processEvents();
                Thread.sleep(40L);
            }
            catch (Exception exception) {}
        }
    }
}
