/*
 * Drives two sound channels from per-channel command queues, and also runs frame animations over a
 * Drawable2. Callers add commands through stopChannel and queueCommand, which call pushCommand. A
 * worker thread started by init calls processQueue about every 62 ms. processQueue drains each
 * channel's ring and starts, stops, pauses or resumes players taken from 37 cached slots that
 * loadData fills. init must run first, because every static array is null and autoPlay is false
 * until it does; each instance holds one animation's sequence, frame and elapsed time, which
 * advance steps and draw renders.
 */
package com.solsatra.android.GAND.GloftGC20.MCGplatinumsolitaire3;

import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;

final class GameEngine implements Runnable
{

	/**
	 * Cached players, one per slot 0..36. loadData builds them, and releaseChannel leaves them
	 * open so they can be reused.
	 */
	private static Player2[] players;
	private static boolean autoPlay;
	/**
	 * Per-slot value passed to GameRunner.prepareTrack before each player for that slot is
	 * created.
	 */
	private static int[] vars;
	private static GameEngine instance;
	private static Thread thread;
	
	/**
	 * Per channel: 0 means released, 1 holds a stopped player, 2 means started, 3 means paused by
	 * command 5.
	 */
	private static int[] states;
	/**
	 * delays, bounds, activeRoute and cellIndex record the delay, priority, slot and loopCount of
	 * the last command 3 that started the channel.
	 */
	private static int[] delays;
	private static int[] bounds;
	private static int[] activeRoute;
	private static int[] cellIndex;
	private static byte[][] dataBuffers;

	private static int cellSize = 40;

	// per channel a ring of 7 commands, 5 ints each
	private static int[] levelOrder;
	/**
	 * Index of each channel's oldest queued slot, always kept in 0..6 by wrapIndex.
	 */
	private static int[] queueHead;
	private static int[] queueCount;
	private static Player2[] activePlayers;
	public static int invalidStamp = -1;
	/**
	 * Scratch buffer of 6 ints: the 5 fields of a popped command, plus the pre-pop queue count at
	 * [5].
	 */
	private static int[] animIndexTable;
	
	/**
	 * Set to 37 by init; startPlayer uses it as the upper bound for a previous route.
	 */
	private static int cursorX;

	private static volatile boolean inputLocked;

	public int kind;
	public int menuMode;
	public int cacheStamp;
	public int cellX;
	public Drawable2 drawable;
	/**
	 * Time already spent on the current frame, compared against frameTime*cellSize in advance.
	 */
	private int posY;
	/**
	 * Remaining repeats of the sequence; 0 stops at the last frame and a negative value loops
	 * forever.
	 */
	private int turnIndex;
	private int boundsInitCount;
	private boolean stopped;
	private int speed;
	private int mode;
	
	public GameEngine()
	{
		      initFields();
	}

	public GameEngine(Drawable2 drawable, int kind1, int menuMode1)
	{
		initFields();
		kind = kind1;
		menuMode = menuMode1;
		setDrawable(drawable);
	}

	/**
	 * Copies a channel's oldest command into out[0..4] and writes the count from before the pop
	 * into out[5]. With 2 queued, the first pop gives out[5]=2, the second 1 and the third 0, so
	 * the caller's loop ends only once the ring was already empty.
	 */
	private static synchronized void popCommand(int level, int[] out)
	{
		out[5] = queueCount[level];
		if (queueCount[level] > 0)
		{
			// The channel rings sit back to back: level*35 picks the channel's 35 ints and head*5
			// picks the slot, so channel 1 slot 3 starts at 50.
			int begin = queueHead[level] * 5 + level * 7 * 5;
			System
					.arraycopy(levelOrder, begin, out, 0,
							5);
			queueHead[level] = wrapIndex(queueHead[level] + 1);
			queueCount[level]--;
		}
	}

	/**
	 * Slot routed to a channel, or -1 before init or when the channel is released.
	 */
	static int activePlayerAt(int idx)
	{
		if (autoPlay && activeRoute != null)
		{
			return activeRoute[idx];
		}
		return -1;
	}

	/**
	 * Folds any index into 0..6 for the 7-slot ring; for example, 9 becomes 2 and -1 becomes 6.
	 */
	private static final int wrapIndex(int idx)
	{
		while (idx >= 7)
		{
			idx -= 7;
		}

		while (idx < 0)
		{
			idx += 7;
		}

		return idx;
	}

	/**
	 * Queues command 4, which stops the channel's player and leaves it at state 1 without closing
	 * it.
	 */
	static final void stopChannel(int idx)
	{
		pushCommand(idx, 4, -1, -1, -1, -1);
	}

	/**
	 * Closes the player only when it is not the cached player of its routed slot, so cached
	 * players can be reused. The channel always ends with state 0 and route -1.
	 */
	private static void releaseChannel(int idx)
	{
		if (autoPlay)
		{
			if (activePlayers[idx] != null)
			{
				activePlayers[idx].stop();

				int player = activeRoute[idx];
				if (player < 0 || players[player] == null)
				{
					activePlayers[idx].close();
				}

				activePlayers[idx] = null;
			}
			states[idx] = 0;
			activeRoute[idx] = -1;
		}
	}

	protected static boolean isPlaying(int idx)
	{
		if ((autoPlay) && (idx < 2) && (activePlayers[idx] != null))
		{
			// 400 is the same state value that startPlayer checks before stopping a previous
			// player.
			return activePlayers[idx].getState() == 400;
		}

		return false;
	}

	/**
	 * Closes and forgets a slot's cached player. Any channel routed to that slot drops its player
	 * and goes to state 0, but its route stays set.
	 */
	static void unloadPlayer(int idx)
	{
		if ((autoPlay) && (idx >= 0))
		{
			dataBuffers[idx] = null;

			if (players != null && players[idx] != null)
			{
				players[idx].close();
			}

			players[idx] = null;
			for (int j = 0; j < 2; j++)
			{
				if (idx == activePlayerAt(j))
				{
					states[j] = 0;
					activePlayers[j] = null;
				}
			}
		}
	}

	/**
	 * Queues command 3 unless sound is negative or delay is 0. The fields are stored as sound,
	 * priority, delay, loopCount, which is the order processQueue reads them back in.
	 */
	static void queueCommand(int idx, int sound, int loopCount, int delay, int priority)
	{
		if (sound >= 0)
		{
			if (delay != 0)
			{
				pushCommand(idx, 3, sound, priority, delay, loopCount);
			}
		}
	}

	static void stopAll()
	{
		for (int i = 0; i < 2; i++)
		{
			stopChannel(i);
		}

		// While GameRunner.paused, the stops are drained here on the calling thread instead of
		// waiting for the worker.
		if (GameRunner.paused)
		{
			processQueue();
		}
	}

	/**
	 * Runs stopAll and, while paused, one more drain, swallowing any exception.
	 */
	static void resetSafely()
	{
		try
		{
			stopAll();

			if (GameRunner.paused)
			{
				processQueue();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * speed, mode and boundsInitCount at -1 make draw skip their overrides; stopped with
	 * invalidStamp leaves no sequence running.
	 */
	private void initFields()
	{
		kind = 0;
		menuMode = 0;
		cacheStamp = invalidStamp;
		cellX = 0;
		drawable = null;
		posY = 0;
		turnIndex = 1;
		boundsInitCount = -1;
		stopped = true;
		speed = -1;
		mode = -1;
	}

	/**
	 * Synchronized test-and-set on inputLocked, so only one thread drains at a time. A concurrent
	 * caller skips its drain, and processQueue clears the flag when it finishes.
	 */
	private static synchronized boolean acquireDrain()
	{
		if (inputLocked)
		{
			return false;
		}
		inputLocked = true;
		return true;
	}

	private static void processQueue()
	{
		if ((autoPlay) && (acquireDrain()))
		{
			for (int i = 0; i < 2; i++)
			{
				popCommand(i, animIndexTable);
				if (animIndexTable[5] <= 0)
				{
					continue;
				}

				// A channel marked started whose player no longer reports 400, or throws, drops to
				// state 1 before its commands run, so startPlayer's priority check no longer holds
				// it.
				if (states[i] == 2)
				{
					boolean flag = false;
					try
					{
						if (isPlaying(i))
						{
							flag = true;
						} else
						{
							flag = false;
						}
					} catch (Exception e)
					{
					}

					if (!flag)
					{
						states[i] = 1;
					}
				}

				// Each command's exception is swallowed so one failing player call does not stop
				// the ring from draining. Entries zeroed by pushCommand match no case and are
				// skipped.
				while (animIndexTable[5] > 0)
				{
					try
					{
						switch (animIndexTable[0])
						{
						case 2:
							releaseChannel(i);
							break;

						case 4:
							if (activePlayers[i] != null)
							{
								activePlayers[i].stop();
								states[i] = 1;
							}
							break;

						// Only a started player is paused; state 3 is the only state from which
						// command 6 restarts it.
						case 5:
							if ((states[i] == 2) && (activePlayers[i] != null))
							{
								activePlayers[i].stop();
								states[i] = 3;
							}
							break;

						case 6:
							if ((states[i] == 3) && (activePlayers[i] != null))
							{
								activePlayers[i].start();
								states[i] = 2;
							}
							break;

						case 1:
							startPlayer(i, animIndexTable[1],
									animIndexTable[2]);
							break;

						// Ignored while GameRunner.paused. Otherwise the player is rewound and
						// started only when startPlayer left the channel at state 1 with a player,
						// so a refused or failed start records nothing.
						case 3:
							int song = animIndexTable[1];
							int prio = animIndexTable[2];
							int delay = animIndexTable[3];
							int loopCount = animIndexTable[4];
							if (!GameRunner.paused)
							{
								startPlayer(i, song, prio);
								if ((!GameRunner.paused)
										&& (states[i] == 1)
										&& (activePlayers[i] != null))
								{
									// loopCount 0 is passed to setLoopCount as -1, and any other value is
									// passed unchanged.
									if (loopCount == 0)
									{
										activePlayers[i].setLoopCount(-1);
									} else
									{
										activePlayers[i].setLoopCount(loopCount);
									}

									activePlayers[i].setMediaTime(0L);
									activePlayers[i].start();
									states[i] = 2;
									delays[i] = delay;
									cellIndex[i] = loopCount;
									bounds[i] = prio;
									activeRoute[i] = song;
								}
							}
							break;
						}
					} catch (Exception e)
					{
					}

					popCommand(i, animIndexTable);
				}
			}

			inputLocked = false;
		}
	}

	/**
	 * Appends a command to a channel's ring. When the ring already holds 7, the head advances and
	 * the oldest is lost: head 2 with count 7 becomes head 3 with count 6, and the new entry goes
	 * to slot wrapIndex(3+6)=2. Older pending entries with the same cmd are zeroed first; for cmd
	 * 1 and 3, only those whose third field is at least the new one are zeroed.
	 */
	private static synchronized void pushCommand(int level, int cmd, int prio, int delay,
			int loopCount, int channel)
	{
		if (autoPlay)
		{
			int begin = queueHead[level];
			int maxIdx = queueCount[level];
			// a full ring drops its oldest command
			if (maxIdx >= 7)
			{
				begin = wrapIndex(begin + 1);
				queueHead[level] = begin;
				maxIdx--;
				queueCount[level] = maxIdx;
			}
			int tail = wrapIndex(begin + maxIdx);

			for (int idx = 0; idx < maxIdx; idx++)
			{
				int slot = wrapIndex(tail - idx - 1);
				int slotOffset = slot * 5;
				int entry = level * 7 * 5 + slotOffset;
				if ((levelOrder[entry] == cmd)
						&& (((cmd != 3) && (cmd != 1))
						|| (levelOrder[(entry + 2)] >= delay)))
				{
					levelOrder[entry] = 0;
				}
			}

			int newEntry = level * 7 * 5 + tail * 5;
			levelOrder[newEntry] = cmd;
			levelOrder[(newEntry + 1)] = prio;
			levelOrder[(newEntry + 2)] = delay;
			levelOrder[(newEntry + 3)] = loopCount;
			levelOrder[(newEntry + 4)] = channel;
			queueCount[level]++;
		}
	}

	/**
	 * Builds the cached player for slot prio, calls prefetch on it, then drops the byte array. prio must
	 * be below 37.
	 */
	static void loadData(byte[] data, int variant, int prio)
	{
		// Skipped before init and for null or empty data, which leaves the slot's previous player
		// in place.
		if ((!autoPlay) || (data == null) || (data.length <= 0))
		{
			return;
		}

		dataBuffers[prio] = data;
		vars[prio] = variant;

		ByteArrayInputStream stream = new ByteArrayInputStream(
				dataBuffers[prio]);

		GameRunner.prepareTrack(vars[prio]);
		players[prio] = MediaManager.createPlayer(stream);
		players[prio].prefetch();

		dataBuffers[prio] = null;
	}

	/**
	 * Allocates every static table, sets autoPlay and starts the worker thread; both channels
	 * start with route -1 and an empty ring.
	 */
	static void init()
	{
		activePlayers = new Player2[2];
		players = new Player2[37];
		activeRoute = new int[2];
		bounds = new int[2];
		states = new int[2];
		delays = new int[2];
		cellIndex = new int[2];
		levelOrder = new int[70];
		queueHead = new int[2];
		queueCount = new int[2];
		animIndexTable = new int[6];

		for (int i = 0; i < 2; i++)
		{
			activeRoute[i] = -1;
			queueHead[i] = 0;
			queueCount[i] = 0;
		}
		cursorX = 37;
		dataBuffers = new byte[37][];

		vars = new int[cursorX];

		autoPlay = true;

		instance = new GameEngine();
		
		thread = new Thread(instance);
		thread.start();
	}

	@Override
	public final void run()
	{
		// Loops while the static thread field is set and drains about every 62 ms; an interrupted
		// sleep is ignored.
		while (thread != null)
		{
			processQueue();
			try
			{
				Thread.sleep(62L);
			} catch (Exception exception)
			{
			}
		}
	}
	
	/**
	 * Proceeds unless the channel is started and its recorded priority is below the requested one,
	 * or the album is already routed to a channel not at state 0. With bounds 2 while playing,
	 * priority 3 is refused and 1 replaces the sound. The channel is released, then gets the
	 * cached player or one built from dataBuffers; with neither, it stays released.
	 */
	private static void startPlayer(int channel, int album, int priority)
	{
		if (((states[channel] != 2) || (bounds[channel] >= priority))
				&& ((activeRoute[channel] != album) || (states[channel] == 0)))
		{
			int previous = activeRoute[channel];
			releaseChannel(channel);
			activePlayers[channel] = players[album];

			if (activePlayers[channel] == null)
			{
				if (dataBuffers[album] == null)
				{
					return;
				}
	
				ByteArrayInputStream stream = new ByteArrayInputStream(dataBuffers[album]);
				GameRunner.prepareTrack(vars[album]);
				activePlayers[channel] = MediaManager.createPlayer(stream);
			}

			if (activePlayers[channel] != null)
			{
				states[channel] = 1;
				activeRoute[channel] = album;

				// Stops the previous slot's cached player if it still reports 400.
				if ((previous >= 0) && (previous < cursorX))
				{
					if (autoPlay && previous >= 0 && previous < cursorX && players != null && players[previous] != null)
					{
						if (players[previous].getState() == 400)
							players[previous].stop();
					}
				}
			}
		}
	}

	/**
	 * Adds dt to the time on the current frame, after first stepping past every frame whose
	 * duration, frameTime*cellSize, the stored time already covers. A frame time of 3 gives 120,
	 * so posY 130 moves to the next frame with 10 left. After the last frame it stops when
	 * turnIndex is 0; otherwise it wraps to frame 0 and counts down a positive turnIndex.
	 */
	final void advance(int dt)
	{
		if (stopped || cacheStamp < 0)
		{
			return;
		}

		int maxCellX;

		if (cacheStamp >= 0)
		{
			maxCellX = drawable.getFrameTime(cacheStamp, cellX) * cellSize;
		} else
		{
			maxCellX = 0;
		}

		// A zero-length frame holds the animation on that frame.
		if (maxCellX == 0)
		{
			return;
		}

		while (posY >= maxCellX)
		{
			posY -= maxCellX;

			if (cellX < drawable.getFrameCount(cacheStamp) - 1)
			{
				cellX++;
			} else if (turnIndex == 0)
			{
				stopped = true;
				break;
			} else
			{
				if (turnIndex > 0)
				{
					turnIndex--;
				}
				cellX = 0;
			}

			if (cacheStamp >= 0)
			{
				maxCellX = drawable.getFrameTime(cacheStamp, cellX)
						* cellSize;
			} else
			{
				maxCellX = 0;
			}

			if (maxCellX == 0)
			{
				break;
			}
		}

		posY += dt;
	}

	/**
	 * Wraps a start frame by the frame count and resets elapsed time, returning -1 when there is
	 * no sequence. With 4 frames, 9 becomes 5 and then 1.
	 */
	final int setCellX(int i)
	{
		if (cacheStamp < 0)
		{
			i = -1;
		} else
		{
			int count = getFirstHeight();
			while (i > count)
			{
				i -= count;
			}
			cellX = i;
			posY = 0;
		}

		return i;
	}

	/**
	 * A non-null drawable restarts on the invalidStamp sequence; null only clears the sequence, so
	 * the other methods return early.
	 */
	final void setDrawable(Drawable2 d)
	{
		drawable = d;

		if (drawable != null)
		{
			setSequence(invalidStamp, -1);
		} else
		{
			cacheStamp = invalidStamp;
		}
	}

	final int getFirstHeight()
	{
		if (cacheStamp >= 0)
			return drawable.getFrameCount(cacheStamp);

		return -1;
	}

	/**
	 * speed fills columns 1, 3 and 4 of row 11, with mode in column 2; without speed, mode goes to
	 * row 10 column 1. A boundsInitCount other than -1 replaces drawable.optionMax for this one
	 * drawFrame call and is restored afterwards.
	 */
	final void draw()
	{
		if ((cacheStamp < 0) || (stopped))
			return;

		if (speed != -1)
		{
			GameRunner.beginRow(11);
			GameRunner.rowValues[11][1] = speed;
			GameRunner.rowValues[11][3] = speed;
			GameRunner.rowValues[11][4] = speed;
			if (mode != -1)
			{
				GameRunner.rowValues[11][2] = mode;
			}
		} else
		{
			if (mode != -1)
			{
				GameRunner.beginRow(10);
				GameRunner.rowValues[10][1] = mode;
			}
		}

		if (boundsInitCount != -1)
		{
			int tmp;
			tmp = drawable.optionMax;
			drawable.setOptionMax(boundsInitCount);
			drawable.drawFrame(GameRunner.graphics, cacheStamp, cellX, kind,
					menuMode, 0);
			drawable.setOptionMax(tmp);
		} else
		{
			drawable.drawFrame(GameRunner.graphics, cacheStamp, cellX, kind,
					menuMode, 0);
		}
		
		// Clears the renderFlags bits in mask 0x3de0 once the frame is drawn.
		int i = GameRunner.renderFlags;
		GameRunner.renderFlags = i &= ~0x3de0;
	}

	/**
	 * True with no sequence. False while turnIndex is negative, even if stopped; otherwise reports
	 * whether the last frame has ended.
	 */
	final boolean isDone()
	{
		if (cacheStamp < 0)
			return true;

		if (turnIndex < 0)
			return false;

		return stopped;
	}

	/**
	 * Restarts only when stopped or when the sequence changes, so calling again with the running
	 * sequence keeps its frame. j is the play count: 1 plays once, 3 plays three times, and 0
	 * gives turnIndex -1, which loops forever.
	 */
	final void setSequence(int i, int j)
	{
		if (stopped || i != cacheStamp)
		{
			cacheStamp = i;
			setCellX(0);
			turnIndex = j - 1;
			stopped = false;
		}
	}

	private static final int channelCount = 2;

	private static final short indexTable[] = { -1, -1, -1, -1, 2, 4, 6, 8, -1,
			-1, -1, -1, 2, 4, 6, 8 };

	private static final short stepTable[] = { 7, 8, 9, 10, 11, 12, 13, 14, 16,
			17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
			88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
			337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060,
			1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024,
			3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
			9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385,
			24623, 27086, 29794, 32767 };
}
