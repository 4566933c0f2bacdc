/*
 * Plays sounds through per-channel command queues and, per instance, tracks the timing and drawing
 * of one animation. Callers queue commands into a slot's ring buffer; processCommands drains every
 * slot, either on a background thread looping until playerThread is null or synchronously from
 * tick, with both sides sharing the queue arrays under the class lock. init must run first: until
 * it sets enabled, queuing and processing do nothing. loadSound keeps sound bytes, from which a
 * player is made at first play, or turns them into a preloaded player that slots reuse.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import app.obrora.media.Controllable;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;

import java.io.ByteArrayInputStream;

final class SoundManager
    implements Runnable
{

    /**
     * Instances start with no animation selected and stopped, through reset.
     */
    SoundManager()
    {
        reset();
    }

    /**
     * Queues a type 4 command, which stops the slot's player and leaves it in state 1, ready to
     * restart.
     */
    static final void enqueueStop(int slot)
    {
        if (GameSettings2.soundEnabled)
        {
            enqueue(slot, 4, -1, -1, -1, -1);
        }
    }

    /**
     * Returns -1 before init, otherwise the sound index the slot last loaded, which is -1 when the
     * slot is empty.
     */
    static int getSoundIndex(int slot)
    {
        if (enabled && slotSound != null)
        {
            return slotSound[slot];
        } else
        {
            return -1;
        }
    }

    /**
     * command[5] receives the count before popping, so a value above zero tells the caller that
     * command[0..4] were just filled; a popped entry may have type 0 when enqueue superseded it,
     * and the switch then ignores it.
     */
    private static synchronized void popCommand(int slot, int command[])
    {
        command[5] = queueCount[slot];
        if (queueCount[slot] > 0)
        {
            int index = queueIndex(slot, queueStart[slot]);
            System.arraycopy(commandBuffer, index, command, 0, 5);
            queueStart[slot] = wrapIndex(queueStart[slot] + 1);
            queueCount[slot]--;
        }
    }

    /**
     * Stops the player, deallocates it unless players are prefetched at load, and closes it unless
     * it is the preloaded player of the slot's sound, which stays open for reuse; the slot then
     * returns to state 0 with no sound.
     */
    private static void releaseSlot(int slot)
    {
        if (!GameSettings2.soundEnabled || !enabled)
        {
            return;
        }
        if (players[slot] != null)
        {
            players[slot].stop();
            if (!GameSettings2.soundPrefetchOnLoad)
            {
                players[slot].deallocate();
            }
            int current;
            if (!GameSettings2.soundPreload || (current = slotSound[slot]) < 0 || preloadedPlayers[current] == null)
            {
                players[slot].close();
            }
            players[slot] = null;
        }
        slotStates[slot] = 0;
        slotSound[slot] = -1;
    }

    /**
     * Brings an offset into 0..soundQueueSize-1 by repeated subtraction or addition; with a queue
     * size of 8, 10 becomes 2 and -1 becomes 7.
     */
    private static final int wrapIndex(int index)
    {
        for (; index >= GameSettings2.soundQueueSize; index -= GameSettings2.soundQueueSize) { }
        for (; index < 0; index += GameSettings2.soundQueueSize) { }
        return index;
    }

    /**
     * Drops a sound's bytes; with preloading, its player is also closed and every slot currently
     * on that sound is set to state 0 without a player.
     */
    static void unloadSound(int sound)
    {
        if (!GameSettings2.soundEnabled || !enabled)
        {
            return;
        }
        if (sound >= 0)
        {
            soundBytes[sound] = null;
            if (GameSettings2.soundPreload)
            {
                if (preloadedPlayers != null && preloadedPlayers[sound] != null)
                {
                    preloadedPlayers[sound].close();
                }
                preloadedPlayers[sound] = null;
                for (int i = 0; i < slotTotal; i++)
                {
                    if (sound == getSoundIndex(i))
                    {
                        slotStates[i] = 0;
                        players[i] = null;
                    }
                }

            }
        }
    }

    static boolean isLoaded(int sound)
    {
        // True when either the raw bytes or a preloaded player exist; both lookups are
        // bounds-checked, and preloading clears the bytes once the player is made.
        return soundBytes != null && sound < soundBytes.length && soundBytes[sound] != null || preloadedPlayers != null && sound < preloadedPlayers.length && preloadedPlayers[sound] != null;
    }

    // Each queued command takes five ints: type followed by four arguments.
    private static synchronized void enqueue(int slot, int type, int arg1, int arg2, int volumeLimit, int arg3)
    {
        // Before appending, older queued commands of the same type are set to type 0 so the switch
        // skips them; for play commands (types 1 and 3) only those whose priority field at offset
        // 2 is at least the new one's are dropped.
        if (enabled)
        {
            int start = queueStart[slot];
            int count = queueCount[slot];
            int index = wrapIndex(start + count);
            for (int i = 0; i < count; i++)
            {
                int queued = queueIndex(slot, wrapIndex((index - i) - 1));
                if (commandBuffer[queued] == type && (type != 3 && type != 1 || commandBuffer[queued + 2] >= arg2))
                {
                    commandBuffer[queued] = 0;
                }
            }

            // Entries are written at start + count, wrapped, so commands run in the order queued.
            index = queueIndex(slot, index);
            commandBuffer[index] = type;
            commandBuffer[index + 1] = arg1;
            commandBuffer[index + 2] = arg2;
            commandBuffer[index + 3] = volumeLimit;
            commandBuffer[index + 4] = arg3;
            queueCount[slot]++;
        }
    }

    private int frameDuration()
    {
        // Frame time units from the animation times tickMillis; with animFps 20 a frame time of 3
        // lasts 150 ms. No animation gives 0.
        return animIndex < 0 ? 0 : animation.getAnimFrameTime(animIndex, frameIndex) * tickMillis;
    }

    static void tick()
    {
        // In threaded mode the background thread does the draining; otherwise the queues are
        // drained here on the caller's thread.
        if (GameSettings2.soundThreaded)
        {
            if (playerThread != null && !playerThread.isAlive())
            {
                playerThread.start();
            }
        } else
        {
            processCommands();
        }
    }

    static void flushCommands()
    {
        try
        {
            // Queues a stop for every slot, then drains at once when not threaded (through tick)
            // or when paused in threaded mode; otherwise the background thread picks the stops up.
            // Any exception is swallowed.
            if (GameSettings2.soundFlushEnabled)
            {
                for (int slot = 0; slot < slotTotal; slot++)
                {
                    enqueueStop(slot);
                }

                if (GameSettings2.soundThreaded)
                {
                    if (Updatable.paused)
                    {
                        processCommands();
                    }
                } else
                {
                    tick();
                }
                if (GameSettings2.soundThreaded && Updatable.paused)
                {
                    processCommands();
                }
            }
        }
        catch (Exception ignored)
        {
            return;
        }
    }

    private static void processCommands()
    {
        if (!GameSettings2.soundEnabled || !enabled)
        {
            return;
        }
        // In threaded mode the processing flag, set under the class lock, makes a second
        // concurrent pass return at once.
        if (GameSettings2.soundThreaded)
        {
            synchronized (SoundManager.class)
            {
                if (processing)
                {
                    return;
                }
                processing = true;
            }
        }
        for (int slot = 0; slot < slotTotal; slot++)
        {
            popCommand(slot, currentCommand);
            if (currentCommand[5] <= 0)
            {
                continue;
            }
            // A slot marked playing whose player is no longer in the started state goes back to 1,
            // so startSound's priority check stops protecting a sound that has ended.
            if (slotStates[slot] == 2)
            {
                boolean playing = false;
                try
                {
                    // 400 is the player's started state.
                    playing = GameSettings2.soundEnabled && enabled && slot < slotTotal && players[slot] != null && players[slot].getState() == 400;
                }
                catch (Exception ignored) { }
                if (!playing)
                {
                    slotStates[slot] = 1;
                }
            }
            // The first pop is done above; the loop then drains the slot until popCommand reports
            // an empty queue.
            for (; currentCommand[5] > 0; popCommand(slot, currentCommand))
            {
                // Each command has its own try, so an exception from one player call does not stop
                // the remaining commands.
                try
                {
                    switch (currentCommand[0])
                    {
                    case 1: // '\001'
                        startSound(slot, currentCommand[1], currentCommand[2]);
                        break;

                    case 2: // '\002'
                        releaseSlot(slot);
                        break;

                    // By position, enqueuePlay's numPlays arrives here as the sound index, pitch
                    // as the priority passed to startSound, the constant 100 as the volume percent
                    // and soundId as the loop count.
                    case 3: // '\003'
                        int sound = currentCommand[1];
                        int volumeLimit = currentCommand[2];
                        int type = currentCommand[4];
                        int repeat = currentCommand[3];
                        // Play commands are dropped, not deferred, while paused.
                        if (!GameSettings2.soundEnabled || Updatable.paused)
                        {
                            break;
                        }
                        startSound(slot, sound, volumeLimit);
                        if (!Updatable.paused && slotStates[slot] == 1 && players[slot] != null)
                        {
                            // A loop count of 0 plays forever (-1 to the player); any other value
                            // is passed through.
                            if (type == 0)
                            {
                                players[slot].setLoopCount(-1);
                            } else
                            {
                                players[slot].setLoopCount(type);
                            }
                            // The level is masterVolume percent of the command volume: 100 and 100
                            // give 100, 100 and 50 give 50.
                            if (GameSettings2.soundVolumeControl)
                            {
                                ((VolumeControl)((Controllable)players[slot]).getControl("VolumeControl")).setLevel((masterVolume * repeat * 100) / 10000);
                            }
                            if (GameSettings2.soundRewindOnPlay)
                            {
                                players[slot].setMediaTime(0L);
                            }
                            players[slot].start();
                            // Storing the priority in slotStarts lets a later startSound on this
                            // slot compare against it.
                            slotStates[slot] = 2;
                            slotVolumes[slot] = repeat;
                            slotPitch[slot] = type;
                            slotStarts[slot] = volumeLimit;
                            slotSound[slot] = sound;
                        }
                        break;

                    case 4: // '\004'
                        if (players[slot] != null)
                        {
                            players[slot].stop();
                            slotStates[slot] = 1;
                        }
                        break;

                    // Commands 5 and 6 pause and resume: only a playing slot moves to 3, and only
                    // a slot in 3 restarts.
                    case 5: // '\005'
                        if (slotStates[slot] == 2 && players[slot] != null)
                        {
                            players[slot].stop();
                            slotStates[slot] = 3;
                        }
                        break;

                    case 6: // '\006'
                        if (slotStates[slot] == 3 && players[slot] != null)
                        {
                            players[slot].start();
                            slotStates[slot] = 2;
                        }
                        break;
                    }
                }
                catch (Exception ignored) { }
            }

        }

        if (GameSettings2.soundThreaded)
        {
            processing = false;
        }
    }

    /**
     * Each slot owns soundQueueSize five-int entries; with a queue size of 8, slot 2 entry 3
     * starts at 8*2*5 + 3*5 = 95.
     */
    private static final int queueIndex(int slot, int offset)
    {
        return GameSettings2.soundQueueSize * slot * 5 + offset * 5;
    }

    static final void loadSound(String resName, int soundId)
    {
        boolean preload = GameSettings2.soundPreload;
        if (!GameSettings2.soundEnabled || !enabled || soundId < 0)
        {
            return;
        }
        // The chunk for soundId is read from the named resource and its size is taken from
        // Updatable.currentFlag after the read, so these calls must stay in this order.
        Updatable.openResource(resName);
        byte data[] = Updatable.readBytesChunk(soundId);
        int chunkSize = Updatable.currentFlag;
        if (!GameSettings2.soundEnabled || !enabled || data == null || data.length <= 0)
        {
            return;
        }
        soundBytes[soundId] = data;
        soundLengths[soundId] = chunkSize;
        // Without preloading the bytes are kept and a player is built from them at first play.
        if (!GameSettings2.soundPreload || !preload)
        {
            return;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(soundBytes[soundId]);
        Updatable.getText(soundLengths[soundId]);
        preloadedPlayers[soundId] = MediaManager.createPlayer(stream);
        if (GameSettings2.soundPrefetchPreloaded && GameSettings2.soundPrefetchOnLoad)
        {
            preloadedPlayers[soundId].prefetch();
        }
        // Once a preloaded player exists the bytes are released, so later plays of this sound use
        // that player.
        soundBytes[soundId] = null;
    }

    /**
     * Resets the master volume to 100 and re-applies each slot's stored volume; a stored 80 gives
     * 80*100*100/10000 = 80.
     */
    static void applyVolume()
    {
        if (!GameSettings2.soundEnabled || !enabled)
        {
            return;
        }
        masterVolume = 100;
        try
        {
            for (int slot = 0; slot < slotTotal; slot++)
            {
                if (players[slot] != null && players[slot] != null && GameSettings2.soundVolumeControl)
                {
                    ((VolumeControl)((Controllable)players[slot]).getControl("VolumeControl")).setLevel((slotVolumes[slot] * masterVolume * 100) / 10000);
                }
            }

        }
        catch (Exception ignored) { }
    }

    static void init()
    {
        if (!GameSettings2.soundEnabled)
        {
            return;
        }
        // Every per-slot array is sized by slotTotal; the command buffer holds soundQueueSize
        // five-int entries per slot, and currentCommand has a sixth cell for the popped count.
        players = new Player2[slotTotal];
        if (GameSettings2.soundPreload)
        {
            preloadedPlayers = new Player2[34];
        }
        slotSound = new int[slotTotal];
        slotStarts = new int[slotTotal];
        slotStates = new int[slotTotal];
        slotVolumes = new int[slotTotal];
        slotPitch = new int[slotTotal];
        commandBuffer = new int[slotTotal * GameSettings2.soundQueueSize * 5];
        queueStart = new int[slotTotal];
        queueCount = new int[slotTotal];
        currentCommand = new int[6];
        for (int i = 0; i < slotTotal; i++)
        {
            slotSound[i] = -1;
            queueStart[i] = 0;
            queueCount[i] = 0;
        }

        // Sound ids run from 0 to 33 in both the byte store and the preloaded players.
        soundCount = 34;
        soundBytes = new byte[34][];
        soundLengths = new int[soundCount];
        masterVolume = 100;
        // enabled is set only after every array exists, and the other static methods check it
        // before touching them.
        enabled = true;
        if (GameSettings2.soundThreaded)
        {
            instance = new SoundManager();
            playerThread = new Thread(instance);
            playerThread.start();
        }
    }

    static void enqueuePlay(int slot, int numPlays, int soundId, int pitch)
    {
        if (!GameSettings2.soundEnabled)
        {
            return;
        }
        if (numPlays >= 0)
        {
            enqueue(slot, 3, numPlays, pitch, 100, soundId);
        }
    }

    private static void startSound(int slot, int sound, int volume)
    {
        if (!GameSettings2.soundEnabled)
        {
            return;
        }
        // A playing slot keeps its sound when the new priority value is higher than the stored
        // one, so lower values win: a stored 1 ignores a request of 2 but not one of 1 or 0. The
        // same sound already loaded is not restarted.
        if (slotStates[slot] == 2)
        {
            if (slotStarts[slot] < volume)
            {
                return;
            }
        }
        if (slotSound[slot] == sound && slotStates[slot] != 0)
        {
            return;
        }
        // The previous sound is read before releaseSlot clears it, so its preloaded player can be
        // stopped below.
        int currentSound = slotSound[slot];
        releaseSlot(slot);
        // With preloading the slot takes the sound's preloaded player; otherwise, or if none
        // exists, a new player is built from the stored bytes, and without bytes the slot stays
        // empty.
        if (GameSettings2.soundPreload)
        {
            players[slot] = preloadedPlayers[sound];
        }
        if (players[slot] == null)
        {
            if (soundBytes[sound] == null)
            {
                return;
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(soundBytes[sound]);
            Updatable.getText(soundLengths[sound]);
            players[slot] = MediaManager.createPlayer(stream);
        }
        if (players[slot] == null)
        {
            return;
        }
        if (!GameSettings2.soundPrefetchOnLoad)
        {
            players[slot].prefetch();
        }
        // The slot ends in state 1; starting playback is left to the caller.
        slotStates[slot] = 1;
        slotSound[slot] = sound;
        // The previous sound's preloaded player is stopped when it still reports the started state
        // 400.
        if (currentSound >= 0 && currentSound < soundCount && GameSettings2.soundPreload)
        {
            int state = (GameSettings2.soundEnabled && enabled && currentSound >= 0 && currentSound < soundCount && preloadedPlayers != null && preloadedPlayers[currentSound] != null ? preloadedPlayers[currentSound].getState() : -1);
            if (state == 400)
            {
                preloadedPlayers[currentSound].stop();
            }
        }
    }

    /**
     * Codes 1 and 2, 4 and 5, and 6 and 7 are swapped; 0 and 3 stay; any other value leaves the
     * transform as it was.
     */
    final void setTransform(int transform)
    {
        switch (transform)
        {
        case 0: // '\0'
            this.transform = 0;
            break;

        case 1: // '\001'
            this.transform = 2;
            break;

        case 2: // '\002'
            this.transform = 1;
            break;

        case 3: // '\003'
            this.transform = 3;
            break;

        case 4: // '\004'
            this.transform = 5;
            break;

        case 5: // '\005'
            this.transform = 4;
            break;

        case 6: // '\006'
            this.transform = 7;
            break;

        case 7: // '\007'
            this.transform = 6;
            break;
        }
    }

    /**
     * A non-null animation goes through setAnimationFrame with noIndex, leaving no animation
     * selected; a null one only clears the index.
     */
    final void setAnimation(Animation2 anim)
    {
        animation = anim;
        if (anim != null)
        {
            setAnimationFrame(noIndex, -1);
        } else
        {
            animIndex = noIndex;
        }
    }

    /**
     * delta is added after the advance, so time given now moves frames on the next call.
     */
    final void advanceFrame(int delta)
    {
        if (stopped || animIndex < 0)
        {
            return;
        }
        int duration = frameDuration();
        if (GameSettings2.animSkipZeroDuration && duration == 0)
        {
            return;
        }
        // Multi-step mode uses up as many frames as the stored time covers: with 100 ms frames and
        // 250 ms stored it moves two frames and keeps 50. With animSkipZeroDuration set, a
        // zero-length next frame ends the loop.
        if (!GameSettings2.animSingleStep)
        {
            do
            {
                if (frameTime < duration)
                {
                    break;
                }
                frameTime -= duration;
                if (frameIndex < animation.getAnimFrameCount(animIndex) - 1)
                {
                    frameIndex++;
                } else
                if (loopsLeft == 0)
                {
                    stopped = true;
                    break;
                } else
                {
                    if (loopsLeft > 0)
                    {
                        loopsLeft--;
                    }
                    frameIndex = 0;
                }
                duration = frameDuration();
            } while (!GameSettings2.animSkipZeroDuration || duration != 0);

        } else
        if (frameTime >= duration)
        {
            frameTime -= duration;
            if (frameIndex < animation.getAnimFrameCount(animIndex) - 1)
            {
                frameIndex++;
            } else
            if (loopsLeft == 0)
            {
                stopped = true;
            } else
            {
                if (loopsLeft > 0)
                {
                    loopsLeft--;
                }
                frameIndex = 0;
            }
        }
        frameTime += delta;
    }

    /**
     * With flag set, selecting noIndex first makes the next call see a different index, so even
     * the current animation restarts from frame 0.
     */
    final void changeAnimation(int newIndex, int loops, boolean flag)
    {
        if (flag)
        {
            setAnimationFrame(noIndex, 1);
        }
        setAnimationFrame(newIndex, loops);
    }

    final void draw()
    {
        // A stopped animation, including one that has played its last loop, is not drawn.
        if (animIndex < 0 || stopped)
        {
            return;
        }
        // Control values go to Updatable before painting and are cleared afterwards; with A set, B
        // goes to int slot 2, and B alone uses flag 10 and slot 1.
        if (GameSettings2.animControlAEnabled || GameSettings2.animControlBEnabled)
        {
            if (GameSettings2.animControlAEnabled && controlA != -1)
            {
                Updatable.setFlag(11);
                Updatable.applyParams(controlA);
                if (GameSettings2.animControlBEnabled && controlB != -1)
                {
                    Updatable.setIntAt(2, controlB);
                }
            } else
            if (GameSettings2.animControlBEnabled && controlB != -1)
            {
                Updatable.setFlag(10);
                Updatable.setIntAt(1, controlB);
            }
        }
        // A layer other than -1 swaps the animation's palette only for this paint and restores the
        // previous one afterwards.
        if (layer != -1)
        {
            int oldLayer = animation.currentPalette;
            animation.setPalette(layer);
            animation.paintAnimFrame(Updatable.graphics, animIndex, frameIndex, offsetX, offsetY, transform);
            animation.setPalette(oldLayer);
        } else
        {
            animation.paintAnimFrame(Updatable.graphics, animIndex, frameIndex, offsetX, offsetY, transform);
        }
        if (GameSettings2.animControlAEnabled || GameSettings2.animControlBEnabled)
        {
            Updatable.clearFlags();
        }
    }

    final int getAnimId()
    {
        return animIndex;
    }

    final int getFrameIndex()
    {
        return frameIndex;
    }

    /**
     * stopped starts true, so advanceFrame and draw do nothing until setAnimationFrame selects an
     * animation.
     */
    final void reset()
    {
        offsetX = 0;
        offsetY = 0;
        animIndex = noIndex;
        frameIndex = 0;
        animation = null;
        transform = 0;
        frameTime = 0;
        loopsLeft = 1;
        layer = -1;
        stopped = true;
        if (GameSettings2.animControlAEnabled)
        {
            controlA = -1;
        }
        if (GameSettings2.animControlBEnabled)
        {
            controlB = -1;
        }
    }

    final boolean isFinished()
    {
        if (animIndex < 0)
        {
            return true;
        }
        // A negative loopsLeft means endless looping, which never finishes.
        return loopsLeft >= 0 ? stopped : false;
    }

    final void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    final Animation2 getAnimation()
    {
        return animation;
    }

    /**
     * Re-selecting the running animation does nothing; otherwise a non-negative index restarts at
     * frame 0 with zero time, and the animation is unstopped. loopsLeft becomes loops - 1: 1 plays
     * once, 3 plays three times, and 0 or less loops forever.
     */
    final void setAnimationFrame(int newIndex, int loops)
    {
        if (!stopped && newIndex == animIndex)
        {
            return;
        }
        animIndex = newIndex;
        if (animIndex >= 0)
        {
            int count = animIndex < 0 ? -1 : animation.getAnimFrameCount(animIndex);
            int newFrameIndex = 0;
            for (; newFrameIndex > count; newFrameIndex -= count) { }
            frameIndex = newFrameIndex;
            frameTime = 0;
        }
        loopsLeft = loops - 1;
        stopped = false;
    }

    @Override
    public final void run()
    {
        // Loops until playerThread is set to null, draining the queues once per frame: frameRate
        // 20 sleeps 50 ms between passes.
        do
        {
            if (playerThread == null)
            {
                break;
            }
            processCommands();
            try
            {
                Thread.sleep(1000 / GameSettings2.frameRate);
            }
            catch (Exception ignored) { }
        } while (true);
    }

    /**
     * Runnable given to the background thread in threaded mode.
     */
    private static SoundManager instance;
    private static Player2 players[];
    private static Player2 preloadedPlayers[];
    private static byte soundBytes[][];
    private static int soundLengths[];
    private static int soundCount;
    /**
     * Milliseconds per animation time unit, 1000 / animFps.
     */
    private static int tickMillis;
    private static boolean enabled;
    private static int masterVolume;
    /**
     * Sound index per slot, -1 when empty.
     */
    private static int slotSound[];
    /**
     * Volume percent of the last started play per slot, reapplied by applyVolume.
     */
    private static int slotVolumes[];
    /**
     * Loop count of the last started play per slot.
     */
    private static int slotPitch[];
    /**
     * Priority value of the last started play per slot, compared by startSound.
     */
    private static int slotStarts[];
    /**
     * Per slot: 0 empty, 1 loaded or stopped, 2 playing, 3 stopped by command 5 and resumable by
     * command 6.
     */
    private static int slotStates[];
    private static int commandBuffer[];
    private static int currentCommand[];
    private static int queueStart[];
    private static int queueCount[];
    /**
     * Keeps two processCommands passes from running at once in threaded mode.
     */
    private static volatile boolean processing;
    private static Thread playerThread;
    /**
     * Animation index meaning none selected.
     */
    public static int noIndex = -1;
    private static final int slotTotal;
    Animation2 animation;
    int offsetX;
    int offsetY;
    int animIndex;
    int frameIndex;
    private int frameTime;
    /**
     * Loops still to play after the current one; negative means endless.
     */
    private int loopsLeft;
    private int controlB;
    private int controlA;
    /**
     * Palette override used by draw, -1 for none.
     */
    int layer;
    private int transform;
    private boolean stopped;

    static 
    {
        // Both values are read once at class load, so later GameSettings2 changes do not affect
        // them.
        tickMillis = 1000 / GameSettings2.animFps;
        slotTotal = GameSettings2.soundChannels;
        // Unused lookup tables.
        short indexTable[] = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
        short stepTable[] = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
                80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
                598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
                3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
                15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    }
}
