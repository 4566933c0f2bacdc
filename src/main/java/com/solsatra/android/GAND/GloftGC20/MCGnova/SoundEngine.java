/*
 * Combines three separate sets of state in one class. The sound part keeps three channels. Each
 * channel has a seven-slot ring of five-int commands that enqueue fills and processCommands
 * drains; a background thread runs processCommands every 66 ms, and stopAllChannels can also run
 * it directly. Those commands create, prefetch, start, stop, pause and release Player2 objects
 * built from byte arrays loaded out of packs. The tile-layer part keeps per-layer int tables and
 * either paints visible tiles straight to a canvas or repaints only newly exposed rows and columns
 * into a wrap-around surface, which it then blits in up to four pieces. Each instance holds one
 * sprite animation (Level, sequence, frame, loops, elapsed ticks) that advanceFrame steps and draw
 * paints; initialize must run before sound calls and initTables before layer calls.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.media.Controllable;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;

import java.io.ByteArrayInputStream;

final class SoundEngine implements Runnable {
    /**
     * One player per channel; null after releasePlayer or before the first prepareSound on that
     * channel.
     */
    private static Player2 players[];
    /**
     * Sound index loaded on each channel, or -1 when the channel holds nothing; prepareSound
     * compares it to skip reloading the same sound.
     */
    private static int currentIds[];
    /**
     * Channel state as the code sets it: 0 after release, 1 after prefetch or stop, 2 after start,
     * 3 after pause; pause and resume commands act only from states 2 and 3 respectively.
     */
    private static int states[];
    private static Thread thread;
    private static SoundEngine instance;
    /**
     * Priority stored when a play starts; prepareSound leaves a playing sound alone when this
     * stored value is lower than the new request's priority.
     */
    private static int priorities[];
    /**
     * Per-channel volume of the last started play, combined with masterVolume whenever setVolume
     * reapplies levels.
     */
    private static int[] volumes;
    /**
     * Repeat value of the last started play on each channel.
     */
    private static int[] loopCounts;
    /**
     * All channel rings in one flat array: channel c, slot s starts at c*35 + s*5, holding type,
     * sound id, priority, volume, repeat.
     */
    private static int commandQueue[];
    /**
     * Index 0..6 of the oldest queued slot per channel.
     */
    private static int queueHeads[];
    /**
     * Number of queued slots per channel, 0..7; slots cleared to type 0 still count.
     */
    private static int queueSizes[];
    /**
     * Scratch command filled by dequeueCommand; element 5 holds the queue size seen before the
     * removal, so a value above 0 means elements 0..4 are fresh.
     */
    private static int pendingCommand[];
    /**
     * Set only by initialize; until then most sound methods return without touching the
     * unallocated arrays.
     */
    private static boolean enabled;
    /**
     * Keeps a second processCommands pass from starting while one is already running, for example
     * when stopAllChannels runs it while the sound thread is mid-pass.
     */
    private static boolean processing;
    /**
     * Encoded sound bytes by sound index, wrapped in a ByteArrayInputStream for
     * MediaManager.createPlayer.
     */
    private static byte soundData[][];
    /**
     * Size recorded alongside each entry and passed to GameWorld.reserveMemory before a player is
     * created.
     */
    private static int[] dataSizes;
    /**
     * Number of sound slots; initialize sets it to 53, so sound indexes run 0..52.
     */
    private static int dataCount;
    /**
     * Multiplier applied to each frame's duration byte in advanceFrame; a byte of 3 gives 3 * 66 =
     * 198 units of dt.
     */
    private static int frameDelay = 66;
    // 0, 1: view width / height; 2, 5: tile width / height
    private static int[] cellSizes;
    /**
     * Sequence id meaning no animation; setFrame, getFrameCount and isFinished all branch on
     * sequenceId < 0.
     */
    private static int NONE = -1;

    static {
        // Three sound channels, used as the length of every per-channel array.
        MAX_CHANNELS = 3;

        // ADPCM tables, kept but not used
        short[] indexTable =
                new short[] {
                        -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8
                };

        short[] stepTable =
                new short[] {
                        7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 
                        19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 
                        50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 
                        130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 
                        337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 
                        876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 
                        2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 
                        5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 
                        15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
                };
        // Stays false until initTables allocates the layer tables; loadLayer, resetLayer and
        // drawLayer do nothing while it is false.
        initialized = false;
        // Number of tile layers; drawLayer with index -1 draws all of them in order.
        MAX_LAYERS = 16;
        COMMAND_SIZE = 6;
    }

    /**
     * Starts with no layer, no sequence and finished set, so the first playSequence call always
     * takes effect.
     */
    public SoundEngine()
    {
        this.resetState();
    }

    /**
     * Places the animation at (x, y) and binds it to layer, which also starts the empty sequence
     * through setLayer.
     */
    public SoundEngine( Level layer, int x, int y )
    {
        this.resetState();
        this.offsetX = x;
        this.offsetY = y;
        this.setLayer( layer );
    }

    /**
     * Allocates every per-channel array, marks all channels empty, allocates the sound slots and
     * starts the thread that drains the queues; enqueue calls made before this do nothing because
     * enabled is still false.
     */
    static void initialize() {
        players = new Player2[MAX_CHANNELS];
        currentIds = new int[MAX_CHANNELS];
        priorities = new int[MAX_CHANNELS];
        states = new int[MAX_CHANNELS];
        volumes = new int[MAX_CHANNELS];
        loopCounts = new int[MAX_CHANNELS];
        // Five ints per command, seven slots per channel, three channels: 105 ints.
        commandQueue = new int[ 5 * 7 * MAX_CHANNELS];
        queueHeads = new int[MAX_CHANNELS];
        queueSizes = new int[MAX_CHANNELS];
        // Five command fields plus the size slot that dequeueCommand writes at index 5.
        pendingCommand = new int[5 + 1];

        for (int i = 0; i < MAX_CHANNELS; i++) {
            currentIds[i] = -1;
            queueHeads[i] = 0;
            queueSizes[i] = 0;
        }

        // Sound indexes passed to loadSoundData must stay below this count, or the store throws
        // ArrayIndexOutOfBoundsException.
        dataCount = 53;
        soundData = new byte[dataCount][];
        dataSizes = new int[dataCount];

        masterVolume = 100;

        enabled = true;

        // The same instance serves as the Runnable; its run method loops for as long as the thread
        // field is non-null.
        instance = new SoundEngine();

        thread = new Thread(instance);
        thread.start();
    }

    /**
     * Opens the named pack and stores entry num as the bytes for sound num; a negative num, or any
     * call before initialize, leaves everything unchanged.
     */
    static void loadSoundData(String data, int num) {
        if (enabled) {
            if (num >= 0) {
                GameWorld.openPack(data);
                byte[] tmp = GameWorld.readPackData(num);
                // The size is taken from GameWorld.lastDataSize right after the read and stored
                // together with these bytes.
                int size = GameWorld.lastDataSize;
                // A null or empty read keeps whatever bytes were already stored at this index.
                if (enabled && tmp != null && tmp.length > 0) {
                    soundData[num] = tmp;
                    dataSizes[num] = size;
                }
            }
        }
    }

    /**
     * Returns false before initialize, when soundData is still null, and for indexes at or beyond
     * the table length.
     */
    static boolean hasData(int num) {
        return soundData != null
                && num < soundData.length
                && soundData[num] != null;
    }

    /**
     * Drops only the stored bytes; a player already created on a channel is not released here.
     */
    static void clearData(int num) {
        if (enabled) {
            if (num >= 0)
                soundData[num] = null;
        }
    }

    /**
     * Starts the thread only when it is not alive, so calling this while the sound loop runs does
     * nothing.
     */
    static void startThread() {
        if (thread != null && !thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * Queues a stop on every channel; exceptions are swallowed so callers never see a failure.
     */
    static void stopAllChannels() {
        int i = 0;
        try {
            for (; i < MAX_CHANNELS; i++) {
                enqueueStop(i);
            }

            // When GameWorld.interrupted is set, the stops run at once here rather than waiting for the
            // sound thread.
            if (GameWorld.interrupted) {
                processCommands();
            }

            if (GameWorld.interrupted) {
                processCommands();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports only channel 1, or -1 before initialize.
     */
    static int getCurrentSound() {
        if (enabled && currentIds != null) {
            return currentIds[1];
        }
        return -1;
    }

    /**
     * Queues a play (type 3) at fixed volume 100; a negative sound index is ignored, and repeat 0
     * later becomes an endless loop.
     */
    static void enqueuePlay(int subType, int soundType, int repeat,
                            int priority) {
        if (soundType >= 0) {
            enqueue(subType, 3, soundType, priority, 100, repeat);
        }
    }

    /**
     * Type 4 stops the channel's player but keeps it allocated, so a later play of the same sound
     * reuses it.
     */
    static final void enqueueStop(int subType) {
        enqueue(subType, 4, -1, -1, -1, -1);
    }

    /**
     * Polls the queues roughly every 66 ms; an interrupted sleep just moves on to the next pass.
     */
    @Override
    public final void run() {
        while (thread != null) {
            processCommands();

            try {
                Thread.sleep(66);
            } catch (Exception e) {
            }
        }
    }

    /**
     * For each channel, takes the first command, then runs commands one by one until
     * dequeueCommand reports an empty queue. Slots cleared to type 0 by enqueue match no case and
     * are skipped.
     */
    private static void processCommands() {
        if (enabled && !processing) {
            processing = true;

            for (int i = 0; i < MAX_CHANNELS; i++) {
                dequeueCommand(i, pendingCommand);

                if (pendingCommand[5] > 0) {
                    // A channel marked started whose player has stopped on its own drops back to
                    // state 1, so the priority guard in prepareSound no longer protects it and
                    // pause skips it.
                    if (states[i] == 2) {
                        boolean playing = false;
                        try {
                            playing = isPlaying(i);
                        } catch (Exception ignored) {
                        }

                        if (!playing) {
                            states[i] = 1;
                        }
                    }

                    while (pendingCommand[5] > 0) {
                        try {
                            // Command types: 1 prepare, 2 release, 3 play, 4 stop, 5 pause, 6
                            // resume.
                            switch (pendingCommand[0]) {
                                case 2:
                                    releasePlayer(i);
                                    break;
                                case 1:
                                    prepareSound(i, pendingCommand[1], pendingCommand[2]);
                                    break;
                                case 3:
                                    int channel = i;
                                    int typeId = pendingCommand[1];
                                    int priority = pendingCommand[2];
                                    int repeat = pendingCommand[4];
                                    int volume = pendingCommand[3];

                                    // While GameWorld.interrupted is set, play commands are
                                    // consumed without starting anything.
                                    if (!GameWorld.interrupted) {
                                        prepareSound(channel, typeId, priority);

                                        // prepareSound may have declined the request: if the same
                                        // sound is already loaded, the existing player is
                                        // restarted here; if a lower-valued priority is playing,
                                        // the state stays 2 and this block is skipped.
                                        if (!GameWorld.interrupted && states[channel] == 1 && players[channel] != null) {
                                            // A repeat of 0 is passed to the player as loop count
                                            // -1; any other value is passed unchanged.
                                            if (repeat == 0) {
                                                players[channel].setLoopCount( -1);
                                            } else {
                                                players[channel]
                                                        .setLoopCount( repeat);
                                            }

                                            VolumeControl vc =
                                                    (VolumeControl)
                                                    ((Controllable) players[channel])
                                                            .getControl("VolumeControl");

                                            // The level is master * volume / 100 with integer
                                            // truncation: master 100 and volume 100 give 100,
                                            // master 33 and volume 50 give 1650 / 100 = 16.
                                            vc.setLevel( masterVolume
                                                    * volume
                                                    * 100
                                                    / 10000);
                                            // Rewinds first, so a reused, already prefetched
                                            // player starts from the beginning.
                                            players[channel].setMediaTime( 0L);

                                            players[channel].start();

                                            states[channel] = 2;
                                            volumes[channel] = volume;
                                            loopCounts[channel] = repeat;
                                            priorities[channel] = priority;
                                            currentIds[channel] = typeId;
                                        }
                                    }
                                    break;
                                // Stop leaves the player prefetched in state 1, which is the state
                                // play needs to restart it.
                                case 4:
                                    if (players[i] != null) {
                                        players[i].stop();
                                        states[i] = 1;
                                    }

                                    break;
                                // Pause acts only on a started channel and marks it 3, the only
                                // state resume accepts.
                                case 5:
                                    if (states[i] == 2 && players[i] != null) {
                                        players[i].stop();
                                        states[i] = 3;
                                    }

                                    break;
                                case 6:
                                    if (states[i] == 3 && players[i] != null) {
                                        players[i].start();
                                        states[i] = 2;
                                    }

                                    break;
                            }
                        } catch (Exception e) {
                        }

                        // Takes the next command; when the queue is empty, pendingCommand[5]
                        // becomes 0 and the loop ends.
                        dequeueCommand(i, pendingCommand);
                    }
                }
            }

            processing = false;
        }
    }

    /**
     * Keeps the current sound in two cases: it is playing with a stored priority below the
     * requested one, or the same sound is already loaded. Otherwise it releases the channel and
     * builds a new player from the stored bytes. Example: sound 5 playing at priority 1; a request
     * for sound 7 at priority 2 returns early, while one at priority 0 replaces it.
     */
    private static void prepareSound(int subType, int typeId, int priority) {
        if ((states[subType] == 2 && priorities[subType] < priority)
                || (currentIds[subType] == typeId && states[subType] != 0)) {
            return;
        }

        releasePlayer(subType);

        if (players[subType] == null) {
            // With no bytes for the requested sound, the channel stays released in state 0 with id
            // -1.
            if (soundData[typeId] == null)
                return;
            ByteArrayInputStream stream = new ByteArrayInputStream(soundData[typeId]);
            // Memory for the recorded size is reserved before the player is created from the byte
            // stream.
            GameWorld.reserveMemory(dataSizes[typeId]);
            players[subType] = MediaManager.createPlayer(stream);
        }

        if (players[subType] != null) {
            // Prefetching here lets a later start begin without loading; the channel is then
            // marked loaded with the new id.
            players[subType].prefetch();

            states[subType] = 1;
            currentIds[subType] = typeId;
        }
    }

    /**
     * Stops, deallocates and closes the player in that order, then forgets it; state and id are
     * reset even when no player existed.
     */
    private static void releasePlayer(int subType) {
        if (enabled) {
            if (players[subType] != null) {
                players[subType].stop();
                players[subType].deallocate();
                players[subType].close();
                players[subType] = null;
            }

            states[subType] = 0;
            currentIds[subType] = -1;
        }
    }

    /**
     * Channel indexes at or above the channel count give false instead of throwing; true only when
     * the player reports state 400.
     */
    protected static boolean isPlaying(int subType) {
        return enabled
                && subType < MAX_CHANNELS
                && players[subType] != null
                && players[subType].getState() == 400;
    }

    /**
     * Set by initTables; guards every layer method that touches the per-layer tables.
     */
    private static boolean initialized;
    /**
     * Sixteen ints per layer: [0] and [1] must both be 1 to draw; [2], [3] columns and rows; [4]
     * frame-selector bit count; [5], [6] pixel size; [7], [8] surface size; [9]..[12] last
     * buffered start column, start row, end column, end row; [13], [14] scroll; [15] flags.
     */
    public static int[][] layerInfo;
    /**
     * Per layer: [0] tile values, one byte per tile or two when frame Levels are set; [1] an
     * optional per-tile flip mask.
     */
    private static byte[][][] layerData;
    /**
     * Level that paints each layer's tiles; when frame Levels exist, drawTiles replaces it per
     * tile with the selected one.
     */
    private static Level[] layers;
    /**
     * When non-null for a layer, the low layerInfo[idx][4] bits of each 16-bit tile value pick the
     * Level used to paint that tile.
     */
    private static Level[][] layerFrames;
    /**
     * Per layer, up to six x, y, width, height rectangles that drawTiles records when flag 0x80 is
     * set.
     */
    private static int[][][] regions;
    /**
     * Shared count of recorded rectangles; drawLayer resets it to 0 before repainting a layer that
     * records regions.
     */
    private static int rectCount;
    /**
     * Image blitted by drawRegion for buffered layers.
     */
    private static BitmapWrapper[][] images;
    private static CanvasPainter[][] layerSurfaces;
    /**
     * Assigned in the static block; sizes every per-layer table allocated in initTables.
     */
    private static int MAX_LAYERS;
    private static final int MAX_CHANNELS;
    private static final int COMMAND_SIZE;
    /**
     * Default 100; multiplied with each channel's volume and divided by 100 to get the player
     * level.
     */
    static int masterVolume;

    /**
     * Returns layer 0's vertical scroll with the mirror undone, which is the inverse of
     * mirrorOffset: height 480, view 160 and stored 100 give 480 - 160 - 100 = 220.
     */
    static final int getLayerOffset() {
        if( ( layerInfo[0][15] & 8 ) != 0 )
            return layerInfo[0][6] - cellSizes[1] - layerInfo[0][14];
        else
            return layerInfo[0][14];
    }

    /**
     * Stores x directly and y through the vertical mirror, then clamps each axis whose clamp flag
     * is set so the view stays inside the layer. Example: width 400 and view 240 with x 200 gives
     * 200 + 240 >= 400, so x becomes 400 - 240 - 1 = 159.
     */
    static final void setLayerPosition( int idx, int x, int y ) {
        layerInfo[idx][13] = x;
        layerInfo[idx][14] = mirrorOffset( idx, y );

        // clamp X to the layer width
        if( ( layerInfo[idx][15] & 0x10 ) != 0 )
        {
            if( layerInfo[idx][13] < 0 )
                layerInfo[idx][13] = 0;
            else if( (layerInfo[idx][13] + cellSizes[0]) >= layerInfo[idx][5] )
                layerInfo[idx][13] = layerInfo[idx][5] - cellSizes[0] - 1;
        }

        // clamp Y to the layer height
        if( ( layerInfo[idx][15] & 0x20 ) != 0 )
        {
            if( layerInfo[idx][14] < 0 )
                layerInfo[idx][14] = 0;
            else if( (layerInfo[idx][14] + cellSizes[1]) >= layerInfo[idx][6] )
                layerInfo[idx][14] = layerInfo[idx][6] - cellSizes[1] - 1;
        }
    }

    /**
     * Sets the view size and a 20 by 20 tile size, then allocates every per-layer table; this must
     * run before loadLayer or drawLayer do anything.
     */
    static void initTables(int viewWidth, int viewHeight)
    {
        // Eight cells; indexes 3 and 6 stay at their default of 0.
        SoundEngine.cellSizes = new int[7 + 1];

        SoundEngine.layerInfo = new int[MAX_LAYERS][16];
        SoundEngine.layerData = new byte[MAX_LAYERS][2][];
        SoundEngine.images = new BitmapWrapper[MAX_LAYERS][1];
        SoundEngine.layerSurfaces = new CanvasPainter[MAX_LAYERS][1];
        SoundEngine.layers = new Level[MAX_LAYERS];
        SoundEngine.layerFrames = new Level[MAX_LAYERS][];
        SoundEngine.regions = new int[MAX_LAYERS][6][4];
        SoundEngine.cellSizes[0] = viewWidth;
        SoundEngine.cellSizes[1] = viewHeight;
        SoundEngine.cellSizes[2] = 20;
        SoundEngine.cellSizes[4] = 0;
        SoundEngine.cellSizes[5] = 20;
        SoundEngine.cellSizes[7] = 0;

        SoundEngine.initialized = true;
    }

    /**
     * Resets the layer while keeping its image and surface, stores the tile data, reads columns,
     * rows and an optional frame-selector bit count from 2-byte fields at offsets 0, 2 and 4, and
     * derives the pixel size. Example: 30 columns of 20 px give a width of 600.
     */
    static void loadLayer(int idx, byte[] sizes, byte[] layerIndexes,
                          byte[] layerMask, Level layer) {
        if (initialized) {
            resetLayer(idx, false);

            layerData[idx][0] = layerIndexes;
            layerData[idx][1] = layerMask;
            layerInfo[idx][2] = GameWorld.readShort(sizes, 0);
            layerInfo[idx][3] = GameWorld.readShort(sizes, 2);

            // With only four size bytes, [4] stays 0 from the reset, so frame selection uses no
            // bits.
            if (sizes.length > 4)
                layerInfo[idx][4] =
                        GameWorld.readShort(sizes, 4);

            layerInfo[idx][5] =
                    layerInfo[idx][2] * cellSizes[2];

            layerInfo[idx][6] =
                    layerInfo[idx][3] * cellSizes[5];

            layers[idx] = layer;

            // Marking the buffered range as -1 makes the next drawLayer treat every row as new and
            // repaint the whole surface.
            layerInfo[idx][9] = -1;
            layerInfo[idx][10] = -1;
            layerInfo[idx][11] = -1;
            layerInfo[idx][12] = -1;

            layerInfo[idx][0] = 1;
            layerInfo[idx][1] = 1;
            layerInfo[idx][13] = 0;
            layerInfo[idx][14] = 0;

            // New layers start with wrapping and mirroring off and both clamp flags on.
            setFlag(idx, 1, false);
            setFlag(idx, 16, true);
            setFlag(idx, 2, false);
            setFlag(idx, 32, true);
            setFlag(idx, 8, false);
        }
    }

    /**
     * Appends a command to a channel's ring, synchronized with dequeueCommand. Queued commands of
     * the same type are first cleared to type 0; for play and prepare, only those whose priority
     * is at least the new one are cleared. Cleared slots keep their place and count until
     * dequeued.
     */
    private static synchronized void enqueue(int subType, int type, int typeId, int priority,
                              int volume, int repeat) {
        if (enabled) {
            int pos = queueHeads[subType];
            int count = queueSizes[subType];
            // a full ring drops its oldest command
            if (count >= 7) {
                // With seven commands queued, the head moves forward one slot and the oldest
                // command is overwritten.
                pos = wrapIndex(pos + 1);
                queueHeads[subType] = pos;
                count--;
                queueSizes[subType] = count;
            }
            // Slot after the newest command: head 5 with 3 queued gives wrapIndex(8) = 1.
            int newPos = wrapIndex(pos + count);

            // drop queued commands of the same type that this one supersedes
            for (int i = 0; i < count; i++) {
                // Walks from the newest command back to the oldest; with newPos 1 and three
                // queued, it checks slots 0, 6 and 5.
                int check =
                        5 * wrapIndex(newPos - i - 1)
                                + subType * 7 * 5;

                if (commandQueue[check] == type
                        && ((type != 3 && type != 1)
                        || commandQueue[check + 2] >= priority)) {
                    commandQueue[check] = 0;
                }
            }

            // Flat offset of the new slot in commandQueue: channel * 35 + slot * 5.
            pos = subType * 7 * 5
                    + newPos * 5;
            commandQueue[pos] = type;
            commandQueue[pos + 1] = typeId;
            commandQueue[pos + 2] = priority;
            commandQueue[pos + 3] = volume;
            commandQueue[pos + 4] = repeat;
            queueSizes[subType]++;
        }
    }

    /**
     * Folds any int into 0..6 by repeated subtraction or addition: 9 gives 2 and -2 gives 5.
     */
    private static final int wrapIndex(int num) {
        while (num >= 7) {
            num -= 7;
        }

        while (num < 0) {
            num += 7;
        }
        return num;
    }

    /**
     * Sets or clears a bit of layerInfo[idx][15]. Bits as the code reads them: 1 wrap X, 2 wrap Y,
     * 4 buffered surface, 8 vertical mirror, 0x10 clamp X, 0x20 clamp Y, 0x80 record redrawn
     * regions.
     */
    private static final void setFlag(int idx, int mask, boolean on) {
        if (on) {
            layerInfo[idx][15] |=
                    mask;
        } else {
            layerInfo[idx][15] &=
                    ~mask;
        }
    }

    /**
     * Also discards the layer's image and surface arrays, which loadLayer's partial reset keeps.
     */
    static void resetLayerFull(int idx) {
        resetLayer(idx, true);
    }

    /**
     * Replaces the info row with zeros, clearing all flags and the scroll, and detaches tile data,
     * Level and frame Levels.
     */
    private static void resetLayer(int idx, boolean full) {
        if (initialized) {
            SoundEngine.layerInfo[idx] = new int[16];
            if (full) {
                SoundEngine.images[idx] = new BitmapWrapper[1];
                SoundEngine.layerSurfaces[idx] = new CanvasPainter[1];
            }
            SoundEngine.layerData[idx] = new byte[2][];
            SoundEngine.layers[idx] = null;
            if (SoundEngine.layerFrames[idx] != null) {
                SoundEngine.layerFrames[idx] = null;
            }
        }
    }

    /**
     * Reads the byte value of layer 1 at the given column, with the row passed through the
     * vertical mirror first.
     */
    static final int sampleTile(int col, int row) {
        int val = readValue(1, 0, mirrorOffset(1, row) * layerInfo[1][2] + col, false);

        // With frame Levels present, shifts out the frame-selector bits so only the frame number
        // remains.
        if (SoundEngine.layerFrames[1] != null) {
            val >>= layerInfo[1][4];
        }
        return val;
    }

    /**
     * Paints a block of tiles from level cell (levelCol, levelRow) to screen position (screenX,
     * screenY). cols and rows are the last offsets, not counts: the loops run cols + 1 by rows + 1
     * times. On a buffered surface, positions wrap modulo the surface size.
     */
    private static void drawTiles(CanvasPainter g, int idx, int levelCol, int levelRow, int cols, int rows, int screenX, int screenY)
    {
        boolean singleBuffer = ( layerInfo[idx][15] & 4 ) != 0;
        boolean repeatX = ( layerInfo[idx][15] & 1 ) != 0;
        boolean repeatY = ( layerInfo[idx][15] & 2 ) != 0;
        int levelCols = layerInfo[idx][2];
        int levelRows = layerInfo[idx][3];
        int tileWidth = cellSizes[2];
        int tileHeight = cellSizes[5];

        // wrap the target position inside the surface
        if( singleBuffer )
        {
            // On a buffered surface, each tile has a fixed home at its pixel position modulo the
            // surface size: column 15 of 20 px on a 260 px surface lands at 300 % 260 = 40.
            screenX = (levelCol * tileWidth)%layerInfo[idx][7] + screenX;
            screenY = (levelRow * tileHeight)%layerInfo[idx][8] + screenY;

            // Keeps a negative result inside the surface by adding one surface size.
            if( screenX < 0 ) screenX += layerInfo[idx][7];
            if( screenY < 0 ) screenY += layerInfo[idx][8];
        }

        // clamp col
        if( repeatX )
        {
            // Wrapping layers fold any column into 0..levelCols-1.
            while( levelCol < 0 )
                levelCol += levelCols;
            while( levelCol >= levelCols )
                levelCol -= levelCols;
        }
        else if( ( layerInfo[idx][15] & 0x10 ) == 0 )
        {
            // Without wrapping or clamping, columns left of 0 are cut off, and the start moves
            // right by their width. Example: levelCol -2 and cols 12 give screenX + 40, cols 10,
            // levelCol 0. The right side is then trimmed so the last column is levelCols - 1:
            // levelCols 30 and levelCol 25 give cols 4.
            if( levelCol < 0 )
            {
                screenX -= levelCol * tileWidth;
                cols += levelCol;
                levelCol = 0;
                if( singleBuffer && screenX >= layerInfo[idx][7] )
                    screenX = 0;
            }

            // clamp cols
            if( levelCol + cols >= levelCols )
                cols = levelCols - levelCol - 1;

            // Nothing of the layer lies in range horizontally.
            if( cols < 0 ) return;
        }

        // clamp row
        if( repeatY )
        {
            while( levelRow < 0 )
                levelRow += levelRows;
            while( levelRow >= levelRows )
                levelRow -= levelRows;
        }
        else if( ( layerInfo[idx][15] & 0x20 ) == 0 )
        {
            if( levelRow < 0 )
            {
                screenY -= levelRow * tileHeight;
                rows += levelRow;
                levelRow = 0;
                if( singleBuffer && screenY >= layerInfo[idx][8] )
                    screenY = 0;
            }

            // clamp rows
            if( levelRow + rows >= levelRows )
                rows = levelRows - levelRow - 1;

            if( rows < 0 ) return;
        }

        // Mask for the frame-selector bits: a bit count of 3 gives 7.
        int key = ( 1 << layerInfo[idx][4] ) - 1;
        int jj = screenY;
        int ii = screenX;

        // cycle through rows
        while( rows-- >= 0 )
        {
            // Every row starts again from the first column and the left screen position.
            int i = levelCol;
            int colsLeft = cols;
            ii = screenX;
            // cycle through cols
            while( colsLeft-- >= 0 )
            {
                // Row-major tile index; values at or past the end of the map are skipped.
                int tile = i + levelRow * levelCols;
                if( tile < levelCols * levelRows )
                {
                    int v;
                    boolean empty;
                    // animation map
                    if( layerFrames[idx] != null )
                    {
                        // Two-byte value: 0xFFFF means empty; otherwise the low bits choose the
                        // frame Level and the rest is the frame number.
                        v = readValue( idx, 0, tile, true );
                        empty = v == 0xffff;
                        if( !empty )
                        {
                            layers[idx] = layerFrames[idx][v & key];
                            v >>= layerInfo[idx][4];
                        }
                    }
                    else
                    {
                        // One-byte value, where 0xFF means empty.
                        v = readValue( idx, 0, tile, false );
                        empty = v == 0xFF;
                    }

                    if( !empty )
                    {
                        // get frame props ( flip flags )
                        int mask = layerData[idx][1] == null ? 0 : readValue( idx, 1, tile, false );

                        // Mode 0 paints plainly; other modes go through the transformed call,
                        // which gets the flip mask.
                        if( layers[idx].getRenderMode() == 0 ) {
                            layers[idx].paintFrame(g, v, ii, jj, mask);
                        } else {
                            // apply frame transform
                            int sx = (mask & 1) != 0 ? ii + tileWidth : ii;
                            // Mask bit 1 moves the anchor to the right edge of the cell and bit 2
                            // to the bottom edge.
                            int sy = (mask & 2) != 0 ? jj + tileHeight : jj;
                            layers[idx].paintFrameTransformed(g, v, sx, sy, mask, 0, 0);
                        }
                    }
                }
                // Steps one tile to the right on screen.
                ii += tileWidth;

                // clamp X
                if( ++i >= levelCols )
                {
                    // Past the last column, a non-wrapping layer ends the row, and a wrapping one
                    // continues from column 0.
                    if( !repeatX ) break;
                    i = 0;
                }

                // On a buffered surface, drawing resumes at the left edge once the surface width
                // is reached.
                if( singleBuffer && ii >= layerInfo[idx][7] )
                    ii = 0;
            }
            // Steps one tile down; row end and wrap rules mirror the column ones.
            jj += tileHeight;

            // clamp Y
            if( ++levelRow >= levelRows )
            {
                if( !repeatY ) break;
                levelRow = 0;
            }

            // Vertical wrap on the buffered surface, as for columns.
            if( singleBuffer && jj >= layerInfo[idx][8] )
                jj = 0;
        }

        // record the regions that were redrawn
        if( ( layerInfo[idx][15] & 0x80 ) != 0 )
        {
            // After the loops, ii and jj are the positions just past the last painted tile. If
            // either is not beyond its start, drawing wrapped across the surface edge on that
            // axis.
            int w;
            int h;

            // In the wrapped case, w is the width painted at the left edge, and the main rectangle
            // is widened to the surface's right edge.
            if( ii > screenX ) {
                w = 0;
            } else {
                w = ii;
                ii = layerInfo[idx][7];
            }

            if( jj > screenY ) {
                h = 0;
            } else {
                h = jj;
                jj = layerInfo[idx][8];
            }

            // Records up to four rectangles: 0 the main block, 1 the part wrapped to x 0, 2 the
            // part wrapped to y 0, 3 the corner wrapped on both axes; 1 to 3 only when their wrap
            // happened.
            for( int i = 0; i < 4; i++ )
            {
                if( ( ( i != 1 && i != 3 ) || w != 0 ) && ( ( i != 2 && i != 3 ) || h != 0 ) )
                {
                    // Rectangles go into the shared rectCount position, so they follow any already
                    // recorded since drawLayer last reset the count.
                    int[] rect = regions[idx][rectCount];
                    rect[0] = ( i == 0 || i == 2 ) ? screenX : 0;
                    rect[1] = ( i == 0 || i == 1 ) ? screenY : 0;
                    rect[2] = ( i == 0 || i == 2 ) ? ii - screenX : w;
                    rect[3] = ( i == 0 || i == 1 ) ? jj - screenY : h;
                    rectCount++;
                }
            }
        }
    }

    /**
     * With the mirror flag set, measures the offset from the other end of the layer: height 600,
     * view 160 and offset 40 give 400. Applying it twice restores the original offset.
     */
    private static final int mirrorOffset( int idx, int offset )
    {
        if( ( layerInfo[idx][15] & 8 ) != 0 )
            offset = layerInfo[idx][6] - cellSizes[1] - offset;

        return offset;
    }

    /**
     * Returns an unsigned value: 0..65535 from the two bytes at tileOffset * 2, or 0..255 from the
     * single byte at tileOffset.
     */
    private static int readValue( int idx, int layer, int tileOffset, boolean isShort )
    {
        int v = 0;
        if( isShort )
            v = GameWorld.readShort( layerData[idx][layer], tileOffset << 1 ) & 0x0000FFFF;
        else
            v = layerData[idx][layer][tileOffset] & 0x000000FF;

        return v;
    }

    /**
     * Stores the new master volume and reapplies master * channel volume / 100 to every existing
     * player.
     */
    static void setVolume(int vol)
    {
        if (enabled) {
            masterVolume = vol;

            for (int i = 0; i < MAX_CHANNELS; i++) {
                try {
                    if (players[i] != null
                            && players[i] != null) {
                        VolumeControl vc =
                                (VolumeControl)
                                ((Controllable) (players[i]))
                                        .getControl("VolumeControl");

                        vc.setLevel(volumes[i]
                                * masterVolume
                                * 100
                                / 10000);
                    }
                } catch (Exception ignored) {
                    // The first failing channel ends the update, so later channels keep their old
                    // level.
                    return;
                }
            }
        }

    }

    /**
     * Removes the oldest command of a channel into command[0..4], synchronized with enqueue.
     * command[5] receives the size before removal; on an empty queue, elements 0..4 keep their
     * previous contents, so callers must test command[5].
     */
    private static synchronized void dequeueCommand(int subType, int[] command) {
        command[5] = queueSizes[subType];

        if (queueSizes[subType] > 0) {
            int pos = queueHeads[subType] * 5
                    + subType * 7 * 5;
            System.arraycopy(commandQueue, pos, command, 0, 5);

            queueHeads[subType] = wrapIndex(queueHeads[subType] + 1);

            queueSizes[subType]--;
        }
    }

    /**
     * Index -1 draws all layers in order; a single layer is drawn only when layerInfo[idx][0] and
     * [1] are both 1. Buffered layers keep a wrap-around surface in which only the newly visible
     * rows and columns are repainted before the blit, while unbuffered layers paint every visible
     * tile straight to gfx.
     */
    static void drawLayer( CanvasPainter gfx, int x, int y, int idx ) {
        if( initialized ) {
            int viewWidth = cellSizes[0];
            int viewHeight = cellSizes[1];

            if ( idx == -1 ) {
                for( int i = 0; i < MAX_LAYERS; i++ ) {
                    drawLayer(gfx, x, y, i );
                }
                return;
            }

            final int[] array = layerInfo[idx];
            if ( array[0] != 1 || array[1] != 1) {
                return;
            }
            int tileX = array[13];
            int tileY = array[14];

            // layer drawn through a buffered surface
            if( ( layerInfo[idx][15] & 4 ) != 0 )
            {
                int oldClipX = 0;
                int oldClipY = 0;
                int oldClipW = 0;
                int oldClipH = 0;
                // Saves the caller's clip, because each drawRegion call replaces it and the clip
                // must be restored before the next piece and at the end.
                if( ( Level.sharedCache != null ) || ( gfx != null ))
                {
                    oldClipX = GameWorld.getClipX(gfx);
                    oldClipY = GameWorld.getClipY(gfx);
                    oldClipW = GameWorld.getClipWidth(gfx);
                    oldClipH = GameWorld.getClipHeight(gfx);
                }
                // move negative offsets one tile back before dividing
                int cellX = tileX < 0 ? tileX - cellSizes[2] : tileX;
                // Integer division truncates toward zero, so a scroll of -5 with 20 px tiles would
                // give column 0; stepping back one tile first gives -25 / 20 = -1, the column that
                // contains -5.
                int cellY = tileY < 0 ? tileY - cellSizes[5] : tileY;

                // get corresp. col & row
                int startX = cellX / cellSizes[2];
                // First visible column and row of the scroll position.
                int startY = cellY / cellSizes[5];
                // get corresp. end col & row
                int endX = array[7] / cellSizes[2] + startX - 1;
                // Last column and row that fit in the surface: a 260 px surface with 20 px tiles
                // spans startX through startX + 12.
                int endY = array[8] / cellSizes[5] + startY - 1;

                // resolve row repaint range
                int startRow;
                // Rows to repaint, found by comparing the new range with the last buffered range
                // in [10] and [12]. With the same range, nothing is repainted.
                int endRow;

                if( ( array[10] == startY ) && ( array[12] == endY ) )
                {
                    endRow = 0;
                    startRow = 0;
                }
                else if( ( array[10] >= startY ) && ( array[12] >= endY ) )
                {
                    // Scrolled up: repaint from the new start row to the row before the old start,
                    // or the whole range when the old range lies fully below. Example: old 5..16
                    // and new 3..14 give rows 3..4.
                    if( array[10] > endY )
                    {
                        endRow = endY;
                        startRow = startY;
                    }
                    else
                    {
                        endRow = array[10] - 1;
                        startRow = startY;
                    }
                }
                else if( array[12] < startY )
                {
                    // Scrolled down past the whole old range, or first draw with -1 values:
                    // repaint everything.
                    endRow = endY;
                    startRow = startY;
                }
                else
                {
                    // Scrolled down with overlap: repaint from one past the old end to the new
                    // end; old 5..16 and new 7..18 give rows 17..18.
                    startRow = array[12] + 1;
                    endRow = endY;
                }

                // The repaints below record fresh regions from index 0.
                if( ( layerInfo[idx][15] & 0x80 ) != 0 )
                    rectCount = 0;

                // New columns are painted only when the horizontal range changed, using the same
                // comparison on [9] and [11].
                if( ( array[9] != startX ) || ( array[11] != endX ) )
                {
                    // resolve col repaint range
                    int startCol;
                    int endCol;
                    if( ( array[9] >= startX ) && ( array[11] >= endX ) )
                    {
                        if( array[9] > endX )
                        {
                            endCol = endX;
                            startCol = startX;
                        }
                        else
                        {
                            endCol = array[9] - 1;
                            startCol = startX;
                        }
                    }
                    else if( array[11] < startX )
                    {
                        endCol = endX;
                        startCol = startX;
                    }
                    else
                    {
                        startCol = array[11] + 1;
                        endCol = endX;
                    }

                    // Despite its name, this is the last row offset of the column strip. It leaves
                    // out the rows the row pass will repaint anyway, so they are not painted
                    // twice.
                    int cols = endY - startY;
                    int firstRow;

                    if( ( array[10] == startY ) && ( array[12] == endY ) )
                    {
                        firstRow = startY;
                    }
                    else if( ( array[10] >= startY ) && ( array[12] >= endY ) )
                    {
                        // After scrolling up, the row pass covers the top rows, so the column
                        // strip starts below them. Example: new 3..14 with rows 3..4 repainted
                        // gives firstRow 5 and offset 11 - 2 = 9, rows 5..14.
                        cols -= endRow - startRow + 1;
                        firstRow = startY + ( endRow - startRow + 1 );
                    }
                    else
                    {
                        // Otherwise the repainted rows lie at the bottom, so the strip starts at
                        // the top and stops above them; when every row is repainted, the offset
                        // goes negative and the strip is skipped.
                        cols -= endRow - startRow + 1;
                        firstRow = startY;
                    }

                    // draw new tiles
                    if( cols >= 0 )
                    {
                        // Paints into the layer's surface; target 0, 0 works because drawTiles
                        // places each tile by its position modulo the surface size.
                        drawTiles( layerSurfaces[idx][0], idx, startCol, firstRow, endCol - startCol, cols, 0, 0 );
                    }

                    // Remembers the buffered column range for the next comparison.
                    array[9] = startX;
                    array[11] = endX;
                }

                if( ( array[10] != startY ) || ( array[12] != endY ) )
                {
                    // Repaints the new rows across the full visible column range, then remembers
                    // the row range.
                    drawTiles( layerSurfaces[idx][0], idx, startX, startRow, endX - startX,
                            endRow - startRow, 0, 0 );

                    array[10] = startY;
                    array[12] = endY;
                }

                // draw tiles surface
                if( gfx != null )
                {
                    // useClipX is also set by the vertical checks below; it makes drawRegion clip
                    // every piece to the screen.
                    boolean useClipX = false;
                    int srcX;
                    // Mask 0x11 is wrap X plus clamp X. With neither set, a scroll outside the
                    // layer is pinned at its edge and the destination x shifts by the overshoot.
                    if( ( layerInfo[idx][15] & 0x11 ) == 0 )
                    {
                        // Scrolled left of 0: blit from source 0 and move the destination right by
                        // the overshoot.
                        if( tileX < 0 )
                        {
                            srcX = 0;
                            useClipX = true;
                            x -= tileX;
                        }
                        else if( tileX > ( array[5] - viewWidth ) )
                        {
                            // Scrolled past the right edge: blit from the last full view and move
                            // the destination left by the excess.
                            x -= tileX - ( array[5] - viewWidth );
                            srcX = array[5] - viewWidth;
                            useClipX = true;
                        }
                        else
                            srcX = tileX;
                    }
                    else
                    {
                        // wrap the offset into the surface
                        for( srcX = tileX; srcX < 0; srcX += array[7] ) {
                        }
                    }

                    // Same handling vertically, using mask 0x22 (wrap Y plus clamp Y).
                    if( ( layerInfo[idx][15] & 0x22 ) == 0 )
                    {
                        if( tileY < 0 )
                        {
                            y -= tileY;
                            useClipX = true;
                            tileY = 0;
                        }
                        else if( tileY > ( array[6] - viewHeight ) )
                        {
                            y -= tileY - ( array[6] - viewHeight );
                            tileY = array[6] - viewHeight;
                            useClipX = true;
                        }
                    }
                    else
                    {
                        // wrap the offset into the surface
                        while( tileY < 0 )
                            tileY += array[8];
                    }

                    // View start and end inside the surface. An end above the start means the view
                    // does not cross the surface edge on that axis; otherwise it is split.
                    // Example: surface 260, view 240, srcX 100 give offx 100 and offx2 80, so 160
                    // px come from 100..259 and 80 px from 0 at x + 160.
                    int offx = srcX % array[7];
                    int offy = tileY % array[8];
                    int offx2 = ( srcX + viewWidth ) % array[7];
                    int offy2 = ( tileY + viewHeight ) % array[8];

                    // Each drawRegion sets its own clip, so the saved clip is restored before
                    // every piece.
                    GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                    // The four branches cover no wrap, vertical wrap only, horizontal wrap only,
                    // and both, drawing one, two, two or four pieces.
                    if( offx2 > offx )
                    {
                        if( offy2 > offy )
                        {
                            drawRegion( gfx, idx, offx, offy, viewWidth, viewHeight, x, y, useClipX );
                        }
                        else
                        {
                            drawRegion( gfx, idx, offx, offy, viewWidth, viewHeight - offy2,
                                    x, y, useClipX );
                            GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                            drawRegion( gfx, idx, offx, 0, viewWidth, offy2, x, y
                                    + ( viewHeight - offy2 ), useClipX );
                        }
                    }
                    else
                    {
                        if( offy2 > offy )
                        {
                            drawRegion( gfx, idx, offx, offy, viewWidth - offx2, viewHeight,
                                    x, y, useClipX );
                            GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                            drawRegion( gfx, idx, 0, offy, offx2, viewHeight, x
                                    + ( viewWidth - offx2 ), y, useClipX );
                        }
                        else
                        {
                            drawRegion( gfx, idx, offx, offy, viewWidth - offx2,
                                    viewHeight - offy2, x, y, useClipX );
                            GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                            drawRegion( gfx, idx, offx, 0, viewWidth - offx2, offy2, x,
                                    viewHeight - offy2 + y, useClipX );
                            GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                            drawRegion( gfx, idx, 0, offy, offx2, viewHeight - offy2,
                                    viewWidth - offx2 + x, y, useClipX );
                            GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                            drawRegion( gfx, idx, 0, 0, offx2, offy2, viewWidth - offx2 + x,
                                    viewHeight - offy2 + y, useClipX );
                        }
                    }
                    // Leaves the caller's clip as it was on entry.
                    GameWorld.setClip( gfx, oldClipX, oldClipY, oldClipW, oldClipH );
                }
            }
            else if( gfx != null )
            {
                // Unbuffered path: paints every visible tile each call, starting at the column and
                // row that contain the scroll offset, with the same negative-offset adjustment as
                // above.
                int cellX = tileX < 0 ? tileX - cellSizes[2] : tileX;
                int cellY = tileY < 0 ? tileY - cellSizes[5] : tileY;

                int startX = cellX / cellSizes[2];
                int startY = cellY / cellSizes[5];
                // Tiles needed to cover the view, rounded up: view 240 with 20 px tiles gives 12.
                // Since drawTiles treats it as a last offset, 13 columns are painted, which covers
                // the partial tile at the left.
                int endX = viewWidth / cellSizes[2];
                if( ( cellSizes[2] * endX ) < viewWidth )
                    ++endX;
                int endY = viewHeight / cellSizes[5];
                if( ( cellSizes[5] * endY ) < viewHeight )
                    ++endY;

                // Screen position of the first tile. Example: scroll 45 with 20 px tiles gives
                // column 2 at 40 - 45 + x = x - 5.
                drawTiles( gfx, idx, startX, startY, endX, endY, cellSizes[2] * startX - tileX + x,
                        cellSizes[5] * startY - tileY + y );

            }
        }
    }

    /**
     * Clips to the destination piece and draws the whole image shifted so that source (srcx, srcy)
     * lands at (x, y); the clip limits the output to the piece.
     */
    private static void drawRegion( CanvasPainter g, int idx, int srcx, int srcy, int width, int height,
                                         int x, int y, boolean constrain )
    {
        int sw = GameWorld.screenWidth;
        int sh = GameWorld.screenHeight;
        // In constrained mode, pieces entirely off screen are skipped and the clip is cut to the
        // screen bounds.
        if( constrain )
        {
            if( x <= sw && y <= sh && ( x + width ) >= 0 && ( y + height ) >= 0 )
            {
                int cx = x < 0 ? 0 : x;
                int cy = y < 0 ? 0 : y;
                GameWorld.setClip( g, cx, cy, Math.min( x + width, sw ) - cx, Math.min( y + height, sh ) - cy );
                GameWorld.drawImage( g, images[idx][0], x - srcx, y - srcy );
            }
        }
        else
        {
            GameWorld.setClip( g, x, y, width, height );
            GameWorld.drawImage( g, images[idx][0], x - srcx, y - srcy );
        }
    }

    /**
     * Binds the animation to a Level. A non-null Level gets playSequence(NONE, -1); straight after
     * resetState, finished is true, so sequenceId becomes -1, loopsLeft -2 and finished false.
     */
    final void setLayer( Level l )
    {
        this.layer = l;
        if( this.layer != null )
            this.playSequence( NONE, -1 );
        else
            this.sequenceId = NONE;
    }

    /**
     * With no sequence, returns -1 and leaves frameIndex unchanged. Otherwise reduces frame by the
     * frame count while it exceeds it (count 4: 9 gives 5, then 1), stores it and restarts the
     * frame's elapsed time.
     */
    final int setFrame(int frame)
    {
        if (this.sequenceId < 0) {
            frame = -1;
        } else {
            // get maximum frame index
            int count = this.getFrameCount();

            // adjust frame
            while (frame > count) {
                frame -= count;
            }

            // set frame index & reset frame ticks
            this.frameIndex = frame;
            this.tickAccum = 0;
        }

        return frame;
    }

    /**
     * Restarts only when the current animation has finished or a different sequence is asked for,
     * so repeated calls with the running sequence do not reset it.
     */
    final void playSequence(int anim, int loop)
    {
        boolean changed = false;
        int setTo = -1;
        if (this.finished || this.sequenceId != anim) {
            setTo = anim;
            changed = true;
        }
        if (changed) {
            this.sequenceId = setTo;
            this.setFrame(0);
            // loop counts total plays: 1 stores 0 and plays once; 0 stores -1, and advanceFrame
            // never counts a negative value down, so it repeats endlessly.
            this.loopsLeft = loop - 1;
            this.finished = false;
        }
    }


    /**
     * An endless animation never reports finished; with no sequence, it always does.
     */
    final boolean isFinished()
    {
        // if anim is not defined
        // return always true
        if (this.sequenceId < 0)
            return true;
            // when set is not finished anim
            // return always false
        else if (loopsLeft < 0)
            return false;

        return finished;
    }

    /**
     * Advances at most one frame per call. Elapsed time is compared before dt is added, so each
     * change shows one call late. A frame with a duration byte of 0 never advances and gathers no
     * time.
     */
    final void advanceFrame(int dt)
    {
        // quit if finished
        if (!this.finished && this.sequenceId >= 0) {
            // Frames of all sequences sit in one flat array; a sequence's offset plus the frame
            // index gives this frame's slot.
            int layer = this.layer.animFrameOffsets[this.sequenceId]
                    + this.frameIndex;

            int val = 0;
            if (this.sequenceId >= 0) {
                // Duration byte 2 gives 2 * 66 = 132; with 140 elapsed, 8 carries over into the
                // next frame.
                val += (this.layer.frameDurations[layer] & 0xFF)
                        * frameDelay;
            }

            // is the next or initial frame
            if (val != 0) {
                if (this.tickAccum >= val) {
                    // subtract delay
                    this.tickAccum -= val;

                    // increase frame index
                    if (this.frameIndex < this.layer
                            .getAnimLength(this.sequenceId) - 1) {
                        this.frameIndex++;
                    }
                    // next loop or quit
                    else {
                        // anim reach end
                        if (this.loopsLeft == 0) {
                            // With no loops left on the last frame, the animation stops; draw and
                            // advanceFrame then skip it.
                            this.finished = true;
                        } else {
                            // a negative loop count means never ending
                            if (this.loopsLeft > 0) {
                                this.loopsLeft--;
                            }

                            // reset to first frame
                            this.frameIndex = 0;
                        }
                    }
                }

                this.tickAccum += dt;
            }
        }
    }

    /**
     * Frame count of the current sequence, or -1 without one.
     */
    final int getFrameCount()
    {
        return this.sequenceId >= 0 ? this.layer.getAnimLength(this.sequenceId) : -1;
    }

    /**
     * Paints the current frame at the stored offset with the stored blend mode. When extra image
     * values are set, it first loads image slots 11 or 10 and writes them into imageInfo.
     */
    final void draw()
    {
        if (this.sequenceId >= 0 && !this.finished) {
            // load extra images if requested
            if (this.extraB != -1) {
                GameWorld.loadImage(11);
                GameWorld.imageInfo[11][1] = this.extraB;

                if (this.extraA != -1) {
                    GameWorld.imageInfo[11][2] = this.extraA;
                }
            } else if (this.extraA != -1) {
                GameWorld.loadImage(10);
                GameWorld.imageInfo[10][1] = this.extraA;
            }

            // draw anim
            if (altIndex != -1) {
                // A set tint swaps the Level's palette only for this paint and then puts the
                // previous palette back.
                int set = this.layer.palette;

                // select specific set
                this.layer.setPalette(this.altIndex);

                this.layer
                        .paintAnimFrame(GameWorld.graphics, this.sequenceId,
                                this.frameIndex, this.offsetX, this.offsetY,
                                this.blendMode);

                // recover default set
                this.layer.setPalette(set);
            } else {
                this.layer.paintAnimFrame(GameWorld.graphics, this.sequenceId,
                        this.frameIndex, this.offsetX, this.offsetY,
                        this.blendMode);
            }

            // Clears a fixed group of repaint flag bits after each paint.
            GameWorld.repaintFlags &= ~0x1de0;
        }
    }

    /** Facing right unless the mirror bit of the draw mode is set. */
    final boolean isFacingRight() {
        return (blendMode & 1) == 0;
    }

    /**
     * Palette index used by draw; -1 paints with the Level's current palette.
     */
    final void setTint(int palette) {
        altIndex = palette;
    }

    /**
     * Returns the animation to its unbound, finished state; finished true makes the next
     * playSequence take effect even for the same id.
     */
    final void resetState() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.sequenceId = NONE;
        this.frameIndex = 0;
        this.layer = null;
        this.blendMode = 0;
        this.tickAccum = 0;
        this.loopsLeft = 1;
        this.altIndex = -1;
        this.finished = true;
        this.extraB = -1;
        this.extraA = -1;
    }

    /**
     * Current sequence, frame and tint, plus the draw position in pixels.
     */
    public int sequenceId, frameIndex, altIndex,
            offsetX, offsetY;
    /**
     * Passed to the Level when painting; bit 1 is also read by isFacingRight.
     */
    int blendMode;
    /**
     * When not -1, draw loads image slot 11 and stores this value as its entry 1.
     */
    private int extraB;
    /**
     * When not -1, used as entry 2 of slot 11 alongside extraB, or on its own as entry 1 of slot
     * 10.
     */
    private int extraA;
    /**
     * Time spent on the current frame, in the same units as dt; reset whenever setFrame runs.
     */
    private int tickAccum;
    /**
     * Loops still to play after the current one; negative means endless.
     */
    private int loopsLeft;
    /**
     * True once a finite animation has completed, and after resetState.
     */
    private boolean finished;
    /**
     * Must be non-null whenever sequenceId is 0 or more, since advanceFrame, getFrameCount and
     * draw read it.
     */
    public Level layer;
}
