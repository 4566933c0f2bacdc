/*
 * Two unrelated jobs share this class: each instance steps and draws one sprite sequence, and the
 * static members run the sound channels. For sprites, setSequence and changeSequence pick a
 * sequence, advance spends elapsed ticks on frames using the per-frame durations from SpriteFont
 * scaled by tickScale, and paint draws the current frame. For sound, init must run first because
 * it allocates every array and sets enabled. loadSound then stores and prefetches players. Callers
 * post commands with queueSound, stopSound, pauseChannel and resumeFirst, and processCommands
 * turns the head command of each channel's queue into player calls.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;

import java.io.ByteArrayInputStream;

/**
 * Instance fields run a sprite sequence. The static members run a two-channel sound command queue
 * that is drained by its own polling thread or, while GameLoop.isPaused is set, by the caller.
 */
final class SoundPlayer implements Runnable {
	
	/**
	 * frameIndex, sequenceIndex, position and transform are read directly by paint and by callers;
	 * sequenceIndex -1 means no sequence, and then advance and paint do nothing.
	 */
	int frameIndex;
	int sequenceIndex;
	int positionX;
	int positionY;
	SpriteFont sequence;
	int transform;
	
	/**
	 * loopsLeft counts the restarts still allowed after the current pass: 0 finishes at the last
	 * frame, a positive value is decremented on each restart, and a negative value repeats
	 * forever.
	 */
	private int loopsLeft;
	private int tickAccumulator;
	private boolean finished;
	
	// Configuration
	
	private static int tickScale = 66;
	
	// Sound system state
	
	private static boolean enabled;
	
	// Channels
	
	static int volume;
	
	/**
	 * Every per-channel array and the command queue are sized from this count, so channel
	 * arguments must be 0 or 1.
	 */
	private static final int channelCount = 2;
	private static Player2[] channels;
	private static int[] currentSounds;
	/**
	 * A playing channel whose player has stopped on its own is moved back to 1 before its queue is
	 * drained.
	 */
	private static int[] channelStates; // 0=empty, 1=loaded, 2=playing, 3=paused
	private static int[] channelVolumes;
	private static int[] startTimes;
	private static int[] loopCounts;
	
	// Sound data storage
	
	static int soundCount;
	private static byte[][] soundData;
	private static int[] sampleLengths;
	/**
	 * Players built and prefetched by loadSound; startChannel reuses them, and stopChannel does
	 * not close them.
	 */
	private static Player2[] preloadedSounds;
	
	// Command queue
	// Each channel has a circular queue of 7 commands:
	// [type, soundIndex, priority, volume, loopCount]
	
	private static int[] commandQueue;
	/**
	 * queueHead is the slot of the oldest pending command, and queueSize is the number pending (0
	 * to 7) for each channel.
	 */
	private static int[] queueHead;
	private static int[] queueSize;
	
	// Thread
	
	private static SoundPlayer instance;
	private static Thread playerThread;
	
	@Override
	public final void run() {
		// The thread polls every 40 ms and keeps looping until playerThread is cleared.
		while (playerThread != null) {
			processCommands();
			try {
				Thread.sleep(40);
			} catch (Exception ignored) {
			}
		}
	}
	
	SoundPlayer() {
		reset();
	}
	
	SoundPlayer(SpriteFont font, int x, int y) {
		reset();
		positionX = x;
		positionY = y;
		setSequence(font);
	}
	
	/**
	 * loadSound needs init to have run, and index must be below soundCount (34).
	 * GameLoop.itemFirstByte is read right after loadBytes, so that length belongs to the item
	 * just loaded.
	 */
	static void loadSound(String section, int index) {
		if (enabled) {
			if (index >= 0) {
				GameLoop.openSection(section);
				byte[] bytes = GameLoop.loadBytes(index);
				int length = GameLoop.itemFirstByte;
				if (enabled) {
					soundData[index] = bytes;
					sampleLengths[index] = length;
					ByteArrayInputStream stream = new ByteArrayInputStream(soundData[index]);
					GameLoop.getText(sampleLengths[index]);
					// The player is prefetched here once, so a later start from the queue can
					// reuse it rather than build one from the bytes.
					preloadedSounds[index] = MediaManager.createPlayer(stream);
					preloadedSounds[index].prefetch();
				}
			}
		}
	}
	
	static void init() {
		channels = new Player2[channelCount];
		// Calling init again replaces every array and starts a second polling thread.
		preloadedSounds = new Player2[soundCount = 34];
		currentSounds = new int[channelCount];
		loopCounts = new int[channelCount];
		channelStates = new int[channelCount];
		channelVolumes = new int[channelCount];
		startTimes = new int[channelCount];
		commandQueue = new int[channelCount * 7 * 5];
		queueHead = new int[channelCount];
		queueSize = new int[channelCount];
		for (int channel = 0; channel < channelCount; channel++) {
			currentSounds[channel] = (-1);
			queueHead[channel] = 0;
			queueSize[channel] = 0;
		}
		soundData = new byte[soundCount][];
		sampleLengths = new int[soundCount];
		volume = 100;
		enabled = true;
		instance = new SoundPlayer();
		(playerThread = new Thread(instance)).start();
	}
	
	protected static boolean isChannelPlaying(int channel) {
		// This checks that the player exists and reports state 400. It throws if the channel index
		// is out of range or init has not run; processCommands catches that.
		return enabled && channels[channel] != null && channels[channel].getState() == 400;
	}
	
	static void queueSound(int channel, int soundIndex, int loopCount) {
		if (soundIndex >= 0) {
			// Priority is always 0 and the per-sound volume is always 100 here, so at master
			// volume 100 the level is 100*100*100/10000 = 100.
			enqueueCommand(channel, 3, soundIndex, 0, 100, loopCount);
		}
	}
	
	static void stopAll() {
		for (int channel = 0; channel < channelCount; channel++) {
			enqueueSimple(channel, 4);
		}
		// While paused, the queue is drained at once, so the stops take effect without waiting for
		// the next poll.
		if (GameLoop.isPaused) {
			processCommands();
		}
	}
	
	static void startThread() {
		if (playerThread != null && !playerThread.isAlive()) {
			playerThread.start();
		}
	}
	
	static final void stopSound(int channel) {
		enqueueSimple(channel, 4);
	}
	
	// Always pauses channel 0.
	static final void pauseChannel(int channel) {
		enqueueSimple(0, 5);
	}
	
	// Always resumes channel 0.
	static final void resumeFirst(int channel) {
		enqueueSimple(0, 6);
	}
	
	static void processQueue() {
		if (GameLoop.isPaused) {
			processCommands();
		}
	}
	
	private static synchronized void processCommands() {
		if (enabled) {
			for (int channel = 0; channel < channelCount; channel++) {
				// A channel marked playing is downgraded to loaded if its player is no longer
				// running, so startChannel's priority check does not block a new sound behind a
				// finished one.
				if (queueSize[channel] > 0 && channelStates[channel] == 2) {
					boolean playing = false;
					try {
						playing = isChannelPlaying(channel);
					} catch (Exception ignored) {
					}
					if (!playing) {
						channelStates[channel] = 1;
					}
				}
				while (queueSize[channel] > 0) {
					try {
						// Commands cancelled by enqueueCommand have type 0, which matches no case,
						// so they are skipped but still dequeued.
						switch (commandField(channel, 0)) {
							case 1:
								startChannel(channel);
								break;
							case 2:
								stopChannel(channel);
								break;
							case 3:
								startChannel(channel);
								if (channelStates[channel] == 1 && channels[channel] != null) {
									int soundIndex = commandField(channel, 1);
									int priority = commandField(channel, 2);
									int loops = commandField(channel, 4);
									int soundVolume = commandField(channel, 3);
									// A loop count of 0 is passed to the player as -1, and any
									// other count is passed unchanged.
									if (loops == 0) {
										channels[channel].setLoopCount(-1);
									} else {
										channels[channel].setLoopCount(loops);
									}
									((VolumeControl) channels[channel].getControl("VolumeControl")).setLevel(volume * soundVolume * 100 / 10000);
									// Rewinding to 0 makes a replay of the same sound start from
									// the beginning, because startChannel keeps the same player in
									// that case.
									channels[channel].setMediaTime(0L);
									channels[channel].start();
									channelStates[channel] = 2;
									channelVolumes[channel] = soundVolume;
									// startTimes keeps the loop count and loopCounts keeps the
									// priority; startChannel compares loopCounts with the next
									// command's priority.
									startTimes[channel] = loops;
									loopCounts[channel] = priority;
									currentSounds[channel] = soundIndex;
								}
								break;
							case 4:
								if (channels[channel] != null) {
									channels[channel].stop();
									channelStates[channel] = 1;
								}
								break;
							case 5:
								if (channelStates[channel] == 2 && channels[channel] != null) {
									channels[channel].stop();
									channelStates[channel] = 3;
								}
								break;
							case 6:
								if (channelStates[channel] == 3 && channels[channel] != null) {
									channels[channel].start();
									channelStates[channel] = 2;
								}
								break;
						}
					} catch (Exception ignored) {
					}
					// The head advances even when the command threw, so a failing command is
					// dropped rather than retried.
					queueHead[channel] = wrapIndex(queueHead[channel] + 1);
					queueSize[channel]--;
				}
			}
		}
	}
	
	static int getCurrentSound(int channel) {
		if (enabled && currentSounds != null) {
			return currentSounds[channel];
		}
		return -1;
	}
	
	static long getPosition(int channel) {
		if (enabled) {
			try {
				// With no player on the channel, the NullPointerException is caught and -1 is
				// returned, the same value as when sound is off.
				return channels[channel].getMediaTime();
			} catch (Exception ignored) {
				return (-1L);
			}
		}
		return (-1L);
	}
	
	/**
	 * The new master volume is applied to each channel that has a player, scaled by that channel's
	 * own stored volume; for example, 60 with a channel volume of 100 gives a level of 60.
	 */
	static void setVolume(int newVolume) {
		if (enabled) {
			volume = newVolume;
			try {
				for (int channel = 0; channel < channelCount; channel++) {
					if (channels[channel] != null && channels[channel] != null) {
						((VolumeControl) channels[channel].getControl("VolumeControl")).setLevel(channelVolumes[channel] * volume * 100 / 10000);
					}
				}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * While the channel is playing, the new sound replaces it only if the stored priority is at
	 * least the new one; playing priority 5 lets priority 3 in, but playing priority 2 does not.
	 */
	private static void startChannel(int channel) {
		int soundIndex = commandField(channel, 1);
		int priority = commandField(channel, 2);
		if (channelStates[channel] != 2 || loopCounts[channel] >= priority) {
			// If the same sound is already loaded, the existing player is kept; a player is built
			// only when there is no preloaded one.
			if (currentSounds[channel] != soundIndex || channelStates[channel] == 0) {
				stopChannel(channel);
				channels[channel] = preloadedSounds[soundIndex];
				if (channels[channel] == null) {
					ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundIndex]);
					GameLoop.getText(sampleLengths[soundIndex]);
					channels[channel] = MediaManager.createPlayer(stream);
				}
				if (channels[channel] != null) {
					channelStates[channel] = 1;
					currentSounds[channel] = soundIndex;
				}
			}
		}
	}
	
	private static void stopChannel(int channel) {
		if (enabled) {
			if (channels[channel] != null) {
				channels[channel].stop();
				// Whether to close the player is decided by the sound index of the command now at
				// the head, and a preloaded player is left open for reuse.
				int soundIndex = commandField(channel, 1);
				if (soundIndex < 0 || preloadedSounds[soundIndex] == null) {
					channels[channel].close();
				}
				channels[channel] = null;
			}
			channelStates[channel] = 0;
		}
	}
	
	private static int commandIndex(int channel, int slot) {
		// Each channel owns 35 ints, which are 7 slots of 5 fields; channel 1, slot 2 starts at 35
		// + 10 = 45.
		return channel * 7 * 5 + slot * 5;
	}
	
	private static int commandField(int channel, int field) {
		return commandQueue[commandIndex(channel, queueHead[channel]) + field];
	}
	
	private static void enqueueSimple(int channel, int type) {
		enqueueCommand(channel, type, -1, -1, -1, -1);
	}
	
	/**
	 * A queue holds 7 commands; an eighth pending command discards the oldest.
	 */
	private static synchronized void enqueueCommand(int channel, int type, int soundIndex, int priority, int soundVolume, int loopCount) {
		if (enabled) {
			int head = queueHead[channel];
			int size = queueSize[channel];
			// When the queue is full, the oldest command is dropped before the new one is written.
			if (size >= 7) {
				head = wrapIndex(head + 1);
				queueHead[channel] = head;
				size--;
				queueSize[channel] = size;
			}
			// The new command goes just after the last pending one; head 5 with size 3 gives slot
			// 8, which wraps to 1.
			int slot = head + size;
			slot = wrapIndex(slot);
			// Cancel queued commands of the same type that this one supersedes
			for (int k = 0; k < size; k++) {
				// This walks back over every pending command, newest first; from slot 1 with size
				// 3 it visits 0, 6 and 5.
				int previous = wrapIndex(slot - k - 1);
				int offset = commandIndex(channel, previous);
				// An earlier pending command of the same type is cancelled. For types 1 and 3 this
				// happens only if its priority is at least the new one, so a lower-priority
				// earlier start survives.
				if (commandQueue[offset] == type && ((type != 3 && type != 1) || commandQueue[offset + 2] >= priority)) {
					commandQueue[offset] = 0;
				}
			}
			slot = commandIndex(channel, slot);
			commandQueue[slot] = type;
			commandQueue[slot + 1] = soundIndex;
			commandQueue[slot + 2] = priority;
			commandQueue[slot + 3] = soundVolume;
			commandQueue[slot + 4] = loopCount;
			queueSize[channel]++;
		}
	}
	
	/**
	 * wrapIndex maps any int onto a slot from 0 to 6; for example, 8 becomes 1 and -1 becomes 6.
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
	
	final void setSequence(SpriteFont font) {
		sequence = font;
		// Passing -1 clears the sequence, so a newly attached font shows nothing until
		// changeSequence picks one.
		changeSequence(-1, -1);
	}
	
	final void advance(int ticks) {
		if (!finished && sequenceIndex >= 0) {
			tickAccumulator += ticks;
			// advance uses up whole frame durations, so leftover ticks carry into the next call;
			// with duration 2 and tickScale 66, a frame lasts 132 ticks.
			for (int duration = getFrameDuration(); tickAccumulator >= duration; duration = getFrameDuration()) {
				tickAccumulator -= duration;
				// getGlyphIndex is used as the frame count, so this is true on every frame except
				// the last.
				if (frameIndex < sequence.getGlyphIndex(sequenceIndex) - 1) {
					frameIndex++;
					continue;
				}
				if (loopsLeft == 0) {
					finished = true;
					break;
				}
				if (loopsLeft > 0) {
					loopsLeft--;
				}
				frameIndex = 0;
			}
		}
	}
	
	final void changeSequence(int index, int loops) {
		// Asking again for the sequence already running does nothing, so calling it every tick
		// does not restart the animation; once finished, the same index restarts it.
		if (!finished && index == sequenceIndex) {
			return;
		}
		sequenceIndex = index;
		setFrameIndex(0);
		// loops 1 gives loopsLeft 0, which plays the sequence once, and loops 0 gives -1, which
		// repeats forever.
		loopsLeft = loops - 1;
		finished = false;
	}
	
	final int getSequenceIndex() {
		return sequenceIndex;
	}
	
	final int setFrameIndex(int index) {
		if (sequenceIndex < 0) {
			index = (-1);
		} else {
			int frameCount = getFrameCount();
			// An index above the frame count is reduced by whole counts; with 4 frames, 9 becomes
			// 5 and then 1.
			while (index > frameCount) {
				index -= frameCount;
			}
			frameIndex = index;
			// Clearing the accumulator makes the new frame run for its full duration.
			tickAccumulator = 0;
		}
		return index;
	}
	
	final int getFrameCount() {
		return sequenceIndex >= 0 ? sequence.getGlyphIndex(sequenceIndex) : (-1);
	}
	
	final int getFrameDuration() {
		return sequenceIndex >= 0 ? sequence.getExtra(sequenceIndex, frameIndex) * tickScale : 0;
	}
	
	final void paint() {
		if (sequenceIndex >= 0) {
			sequence.drawElementAt(GameLoop.graphics, sequenceIndex, frameIndex, positionX, positionY, transform);
		}
	}
	
	final void reset() {
		positionX = 0;
		positionY = 0;
		sequenceIndex = -1;
		frameIndex = 0;
		sequence = null;
		transform = 0;
		tickAccumulator = 0;
		// finished is set to true and sequenceIndex to -1, so changeSequence accepts any index
		// next, and advance and paint stay idle until then.
		loopsLeft = 1;
		finished = true;
	}
	
	final void setPosition(int x, int y) {
		positionX = x;
		positionY = y;
	}
	
	final void setTransform(int flags) {
		// Inputs 1 and 2 swap, 4 and 5 swap, and 6 and 7 swap; any value outside 0 to 7 leaves
		// transform unchanged.
		switch (flags) {
			case 0:
				transform = 0;
				break;
			case 1:
				transform = 2;
				break;
			case 2:
				transform = 1;
				break;
			case 3:
				transform = 3;
				break;
			case 4:
				transform = 5;
				break;
			case 5:
				transform = 4;
				break;
			case 6:
				transform = 7;
				break;
			case 7:
				transform = 6;
				break;
		}
	}
	
	// Called with the time an effect has left; what the lost routine did with it is not known.
	final void setDuration(int time) {
	}

	final boolean isFinished() {
		if (sequenceIndex < 0) {
			return true;
		}
		// A sequence set to repeat forever never reports finished.
		if (loopsLeft < 0) {
			return false;
		}
		return finished;
	}
	
}
