/*
 * Combines two jobs: each instance plays a frame animation from a Sprite2 sequence, and the static
 * members run two audio channels fed by event queues. On an instance, play selects a track,
 * advance steps elementIndex through the frames by the sequence's tick counts, and render draws
 * the current frame to GameEngine.drawTarget. For audio, init must run first: it allocates
 * the per-channel tables and 34 track slots and starts a thread whose run drains the queues every
 * 71 ms through processQueue. The queue methods only append events, and loadTrack fills the
 * trackData that playTrack reads.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdiamondtwister;

import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;

final class Sprite implements Runnable

{

  private static final int channelCount = 2;
  /**
   * Ring capacity per channel; each event takes five ints, so one channel's block is 35 ints.
   */
  private static final int MAX_EVENTS = 7;

  private static final int EVENT_PLAY = 1;
  private static final int EVENT_STOP = 2;
  private static final int EVENT_PLAY_LOOP = 3;
  private static final int EVENT_STOP_ALL = 4;
  private static final int EVENT_PAUSE = 5;
  private static final int EVENT_RESUME = 6;

  private static final int EVENT_NONE = 0;

  /**
   * This track index means no track; any negative trackIndex stops advance and render.
   */
  static int noTrack = -1;

  int trackIndex;

  int elementIndex;

  int posX;

  int posY;

  Sprite2 sequence;

  private static Player2[] players;

  private static int[] currentTrack;

  private static int[] startTimes;

  /**
   * Per-channel states as set in this file: 0 released, 1 loaded but not started, 2 started, 3
   * paused.
   */
  private static int[] trackStates;

  private static int[] volumes;

  private static int[] loopCounts;

  /**
   * Two rings lie back to back here, one per channel, and are addressed through eventOffset.
   */
  private static int[] eventQueue;

  private static int[] queueHead;

  private static int[] queueSize;

  /**
   * Scratch space for dequeueEvent: the five event ints, then at index 5 the queue size before the
   * take, where 0 means nothing was taken.
   */
  private static int[] eventBuffer;

  private static byte[][] trackData;

  private static int[] dataSizes;

  private static int trackCount;

  private static boolean initialized;

  /**
   * Keeps processQueue from running a second pass while one is in progress, since both
   * queueStopAll and the thread call it.
   */
  private static boolean processing;

  private static Thread playerThread;

  private static Sprite instance;

  /**
   * Milliseconds per sequence tick.
   */
  private static int tickScale = 40;

  /**
   * Milliseconds not yet turned into frame steps.
   */
  private int tickAccumulator;
  /**
   * Plays left after the current one; a negative value repeats forever, because the count is
   * decremented only above zero.
   */
  private int repeatsLeft;
  private boolean finished;
  /**
   * Option value applied to the sequence only for this sprite's draw, or -1 for none.
   */
  int pendingIndex;

  static
  {
    // tables declared but not used
    short[] indexAdjust = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    short[] stepSizes = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73,
        80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544,
        598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
        3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
        15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
  }

  Sprite()
  {

    reset();

  }

  /**
   * setSequence calls play(noTrack, -1), so the sprite draws nothing until play is called with a
   * real track.
   */
  Sprite(Sprite2 aSequence, int aPosX, int aPosY)
  {
    reset();
    this.posX = aPosX;
    this.posY = aPosY;

    setSequence(aSequence);
  }

  /**
   * State and track are reset even when no player exists, so a released channel always reads state
   * 0 and track -1.
   */
  private static void releaseTrack(int channel)
  {
    if (initialized) {
      if (players[channel] != null) {
        players[channel].stop();
        players[channel].deallocate();
        players[channel].close();
        players[channel] = null;
      }
      trackStates[channel] = 0;
      currentTrack[channel] = -1;
    }
  }

  /**
   * On an empty queue only out[5] changes, and the previous event's fields stay in out.
   */
  private static void dequeueEvent(int channel, int[] out)
  {
    out[5] = queueSize[channel];
    if (queueSize[channel] > 0) {
      int off = eventOffset(channel, queueHead[channel]);
      System.arraycopy(eventQueue, off, out, 0, 5);
      queueHead[channel] = wrapIndex(queueHead[channel] + 1);
      queueSize[channel] -= 1;
    }
  }

  /**
   * Brings an index into 0..6, so 9 becomes 2 and -1 becomes 6; enqueueEvent relies on this when
   * it walks backwards from the tail.
   */
  private static final int wrapIndex(int idx)
  {
    while (idx >= 7) idx -= 7;
    while (idx < 0) idx += 7;
    return idx;
  }
  
  /**
   * Spends the stored time in whole frame periods and only then adds delta, so time given in one
   * call is used on the next. With 80 ms frames (2 ticks) and 170 ms stored, two steps run and 10
   * ms remain.
   */
  final void advance(int delta)

  {

    if ((this.finished) || (this.trackIndex < 0)) {
      return;

    }

    int _tickMs = tickPeriod();

    // A zero period would loop forever, so no step is taken.
    if (_tickMs == 0) {
      return;

    }

    while (this.tickAccumulator >= _tickMs)

    {

      this.tickAccumulator -= _tickMs;



      // The index moves forward up to the last frame; there, a repeatsLeft of zero finishes and
      // keeps the last frame shown, and any other value wraps to frame 0.
      if (this.elementIndex < this.sequence.getFrameCount(this.trackIndex) - 1)

      {
        this.elementIndex += 1;
      } else if (this.repeatsLeft == 0) {
        this.finished = true;

        break;
      } else {

        // A negative repeatsLeft is left unchanged, so such animations loop without end.
        if (this.repeatsLeft > 0) {
          this.repeatsLeft -= 1;

        }

        this.elementIndex = 0;
      }


      _tickMs = tickPeriod();

      if (_tickMs == 0) {
        break;

      }

    }



    this.tickAccumulator += delta;

  }
  /**
   * Subtracts the frame count while the index exceeds it, so with 4 frames 9 becomes 5 and then 1.
   * Clearing the accumulator restarts timing at the new frame.
   */
  final int seekTo(int index)
  {
    if (this.trackIndex < 0) {
      return -1;

    }

    int _frameCount = getLength();



    while (index > _frameCount) {
      index -= _frameCount;

    }

    this.elementIndex = index;

    this.tickAccumulator = 0;



    return index;

  }

  final void setSequence(Sprite2 aSequence)
  {
    this.sequence = aSequence;

    if (this.sequence != null) {
      play(noTrack, -1);

    } else {
      this.trackIndex = noTrack;

    }

  }

  /**
   * With pendingIndex set, the sequence's option is swapped for this draw and the previous
   * optionCount is put back afterwards, so the change affects only this sprite's frame.
   */
  final void render()
  {
    if ((this.trackIndex < 0) || (this.finished)) {
      return;
    }


    if (this.pendingIndex != -1) {
      int _oldIndex = this.sequence.optionCount;
      this.sequence.setOption(this.pendingIndex);

      this.sequence.draw(GameEngine.drawTarget, this.trackIndex, this.elementIndex, this.posX, this.posY, 0);



      this.sequence.setOption(_oldIndex);
    }
    else
    {

      this.sequence.draw(GameEngine.drawTarget, this.trackIndex, this.elementIndex, this.posX, this.posY, 0);
    }
  }

  final int getLength()
  {
    if (this.trackIndex < 0) {
      return -1;
    }
    return this.sequence.getFrameCount(this.trackIndex);
  }

  final void reset() {
    this.posX = 0;
    this.posY = 0;
    this.trackIndex = noTrack;
    this.elementIndex = 0;
    this.sequence = null;
    this.tickAccumulator = 0;
    this.repeatsLeft = 1;
    this.pendingIndex = -1;
    this.finished = true;
  }

  /**
   * A sprite looping forever never reports finished, and one without a track always does.
   */
  final boolean isFinished() {
    if (this.trackIndex < 0)
      return true;
    if (this.repeatsLeft < 0)
      return false;
    return this.finished;
  }

  /**
   * A request for the track already running and unfinished is ignored, so calling play every frame
   * does not restart it. A repeatCount of n plays n times, and 0 or less loops forever.
   */
  final void play(int track, int repeatCount) 

  {

    if ((!this.finished) && (track == this.trackIndex)) {
      return;

    }

    this.trackIndex = track;
    seekTo(0);
    this.repeatsLeft = (repeatCount - 1);
    this.finished = false;
  }

  /**
   * Frame duration in milliseconds is the frame's tick count times tickScale, so 3 ticks give 120
   * ms; without a track it is 0.
   */
  private int tickPeriod()

  {
    return (this.trackIndex < 0) ? 0 : this.sequence.getTickCount(this.trackIndex, this.elementIndex) * tickScale;
  }

  static boolean hasTrackData(int index) 

  {

    return (trackData != null) && (index < trackData.length) && (trackData[index] != null);
  }



  static void clearTrackData(int index)

  {

    if ((initialized) && (index >= 0)) {

      trackData[index] = null;

    }
  }



  /**
   * Loads the level before reading the resource, and reads lastDataSize right after
   * loadResourceBytes so the size belongs to these bytes. resId must be below the 34 slots made by
   * init.
   */
  static void loadTrack(String levelName, int resId)

  {

    if ((!initialized) || (resId < 0)) {

      return;

    }



    GameEngine.loadLevel(levelName);

    byte[] _data = GameEngine.loadResourceBytes(resId);

    int _size = GameEngine.lastDataSize;



    if ((!initialized) || (_data == null) || (_data.length <= 0)) {

      return;

    }



    trackData[resId] = _data;

    dataSizes[resId] = _size;

  }

  /**
   * The thread is started only when it exists and is not alive.
   */
  static void startThread()

  {

    if ((playerThread != null) && (!playerThread.isAlive())) {

      playerThread.start();

    }

  }



  static final void queueStop(int channel)

  {

    enqueueEvent(channel, EVENT_STOP, -1, -1, -1, -1);

  }



  /**
   * Negative tracks are dropped before anything is queued.
   */
  static void queuePlay(int channel, int track, int loopCount, int startMs)

  {

    if (track < 0) {
      return;

    }

    enqueueEvent(channel, EVENT_PLAY_LOOP, track, startMs, 100, loopCount);

  }



  /**
   * Queues a stop on both channels and, once engineStarted is set, drains the queues at once
   * instead of waiting for the thread.
   */
  static void queueStopAll()

  {

    for (int _ch = 0; _ch < channelCount; _ch++) {

      enqueueEvent(_ch, EVENT_STOP_ALL, -1, -1, -1, -1);

    }



    if (GameEngine.engineStarted) {

      processQueue();

    }

  }



  static void flushQueue()

  {

    try {

      queueStopAll();

      if (GameEngine.engineStarted) {

        processQueue();

      }

    }

    catch (Exception _e) {
      // errors while stopping are ignored
    }
  }
  /**
   * Must run before any other static audio method, since each of them checks initialized. The
   * thread starts here, so run begins polling straight away.
   */
  static void init() 

  {

    players = new Player2[2];

    currentTrack = new int[2];

    startTimes = new int[2];

    trackStates = new int[2];

    volumes = new int[2];

    loopCounts = new int[2];

    eventQueue = new int[MAX_EVENTS * 5 * 2];

    queueHead = new int[2];

    queueSize = new int[2];

    eventBuffer = new int[6];



    for (int _ch = 0; _ch < 2; _ch++) {

      currentTrack[_ch] = -1;

      queueHead[_ch] = 0;

      queueSize[_ch] = 0;

    }



    trackCount = 34;

    trackData = new byte[34][];

    dataSizes = new int[trackCount];

    initialized = true;

    instance = new Sprite();

    playerThread = new Thread(instance);

    playerThread.start();

  }



  static void checkInit()

  {

    if (!initialized) {

    }

  }



  /**
   * Channels 2 and above, and channels without a player, count as not playing.
   */
  protected static boolean isPlaying(int channel)

  {

    if ((!initialized) || (channel >= 2) || (players[channel] == null)) {

      return false;

    }



    // 400 is the started state
    int _state = players[channel].getState();

    return _state == 400;

  }



  /**
   * Does nothing when the channel is started with a start time below posMs, or already holds this
   * track in a nonzero state. Otherwise it releases the channel and, if bytes are loaded, passes a
   * stream over them to MediaManager.createPlayer and keeps the result as the channel's player in
   * state 1.
   */
  private static void playTrack(int channel, int track, int posMs)

  {

    if ((trackStates[channel] == 2) && (startTimes[channel] < posMs)) {

      return;

    }



    if ((currentTrack[channel] == track) && (trackStates[channel] != 0)) {

      return;

    }



    releaseTrack(channel);



    if (players[channel] == null) {

      if (trackData[track] == null) {

        return;

      }

      ByteArrayInputStream _stream = new ByteArrayInputStream(trackData[track]);

      GameEngine.getUtf8String(dataSizes[track]);

      players[channel] = MediaManager.createPlayer(_stream);

    }



    if (players[channel] != null) {

      players[channel].prefetch();

      trackStates[channel] = 1;

      currentTrack[channel] = track;

    }

  }



  /**
   * For each channel, one event is taken, and a channel with none is skipped. A channel in state 2
   * whose player no longer reports the started state goes back to 1 first. Events are then handled
   * until the queue is empty, each inside its own try, so one failing event does not stop the
   * rest.
   */
  private static synchronized void processQueue()

  {

    if (!initialized) {

      return;

    }



    if (processing) {

      return;

    }



    processing = true;



    for (int _ch = 0; _ch < 2; _ch++) {

      dequeueEvent(_ch, eventBuffer);



      if (eventBuffer[5] <= 0) {

        continue;

      }

 

      if (trackStates[_ch] == 2) {

        boolean _stillPlaying = false;

        try {

          _stillPlaying = isPlaying(_ch);

        } catch (Exception _ex) {
        }

        if (!_stillPlaying) trackStates[_ch] = 1;
      }



      while (eventBuffer[5] > 0) {

        try {

          switch (eventBuffer[0]) {

          case EVENT_PLAY:

            playTrack(_ch, eventBuffer[1], eventBuffer[2]);
            break;

          case EVENT_STOP:

            releaseTrack(_ch);
            break;

          // State 1 is set before releaseTrack, which then leaves the channel at 0.
          case EVENT_STOP_ALL:

            if (players[_ch] != null) {

              players[_ch].stop();

              trackStates[_ch] = 1;

              releaseTrack(_ch);

            }

            break;

          case EVENT_PAUSE:

            if ((trackStates[_ch] == 2) && (players[_ch] != null)) {

              players[_ch].stop();

              trackStates[_ch] = 3;

            }

            break;

          case EVENT_RESUME:

            if ((trackStates[_ch] == 3) && (players[_ch] != null)) {

              players[_ch].start();

              trackStates[_ch] = 2;

            }

            break;

          // Runs only while engineStarted is false. The player is set up and started only when
          // playTrack left the channel in state 1 with a player, so a channel already started
          // keeps going.
          case EVENT_PLAY_LOOP:

            int _track = eventBuffer[1];

            int _startMs = eventBuffer[2];

            int _loopCount = eventBuffer[4];

            int _level = eventBuffer[3];



            if (!GameEngine.engineStarted) {

              playTrack(_ch, _track, _startMs);



              if ((GameEngine.engineStarted) || (trackStates[_ch] != 1) || (players[_ch] == null)) {

                break;

              }



              // A loop count of 0 is passed to setLoopCount as -1; any other count is passed unchanged.
              if (_loopCount == 0)

                players[_ch].setLoopCount(-1);

              else {

                players[_ch].setLoopCount(_loopCount);

              }



              players[_ch].setMediaTime(0L);

              players[_ch].start();



              trackStates[_ch] = 2;

              volumes[_ch] = _level;

              loopCounts[_ch] = _loopCount;

              startTimes[_ch] = _startMs;

              currentTrack[_ch] = _track;

            }



            break;

          }

        }

        catch (Exception _e)
        {

        }

        dequeueEvent(_ch, eventBuffer);

      }

    }



    processing = false;

  }



  /**
   * Gives the start of an event slot: channel 1, slot 2 gives 35 + 10 = 45.
   */
  private static final int eventOffset(int channel, int index)

  {

    return channel * MAX_EVENTS * 5 + index * 5;

  }



  /**
   * Before appending, scans the pending events of the same type from newest to oldest and marks
   * them EVENT_NONE: for types 1 and 3 only those whose third int is at least startMs, for other
   * types all of them. Cancelled slots still count in queueSize and match no case when taken. The
   * new event goes at head plus size, as the type followed by the four operands in order.
   */
  private static synchronized void enqueueEvent(int channel, int type, int track, int startMs, int level, int loopCount)

  {

    if (!initialized) {

      return;

    }



    int _head = queueHead[channel];

    int _count = queueSize[channel];

    int _startSlot = wrapIndex(_head + _count);



    for (int _i = 0; _i < _count; _i++) {

      int _slot = wrapIndex(_startSlot - _i - 1);

      int _off = eventOffset(channel, _slot);

      if (eventQueue[_off] != type) {

        continue;

      }

      if ((type == 3) || (type == 1))

      {

        if (eventQueue[(_off + 2)] >= startMs)

        {

          eventQueue[_off] = EVENT_NONE;

        }

      }

      else

      {

        eventQueue[_off] = EVENT_NONE;

      }

    }



    // A full ring gives up its oldest event, whose slot is the one written next.
    if (_count >= MAX_EVENTS) {

      queueHead[channel] = wrapIndex(_head + 1);

      queueSize[channel] -= 1;

    }

    int _writeOff = eventOffset(channel, _startSlot);

    eventQueue[_writeOff] = type;

    eventQueue[(_writeOff + 1)] = track;

    eventQueue[(_writeOff + 2)] = startMs;

    eventQueue[(_writeOff + 3)] = level;

    eventQueue[(_writeOff + 4)] = loopCount;

    queueSize[channel] += 1;

  }



  /**
   * Drains the queues every 71 ms for as long as playerThread is non-null.
   */
  @Override
  public final void run()

  {

    while (playerThread != null) {

      processQueue();



      try

      {

        Thread.sleep(71L);

      }

      catch (Exception _e) {
        // background loop; ignore sleep interruption
      }

    }

  }

}
