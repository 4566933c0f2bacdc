/*
 * Runs a command queue for the number of sound channels set in SoundConfig, with each channel a
 * circular buffer of 7 commands of 5 ints. Game code posts commands with playSound, stopCommand,
 * pauseChannel and resumeChannel. processQueue drains them, either on the polling thread started
 * by init or directly through ensureThread and stopAll when threading is off. Sound bytes come in
 * through storeSoundData. Each start builds a new player from those bytes, and each stop releases
 * it. init must run before anything else, since enqueueCommand and most other methods return early
 * while enabled is false.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.media.Controllable;
import app.obrora.media.MIDIControl;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VolumeControl;

import java.io.ByteArrayInputStream;

final class SoundQueueManager implements Runnable {
	
	static int getCurrentSound(int channel) {
		if (!enabled || currentSounds == null) {
			return -1;
		}
		return currentSounds[channel];
	}
	
	/**
	 * The priority rule matches the gangstar player: while playing, a lower stored priority blocks
	 * the new sound. A sound with no stored bytes throws here, and processQueue catches it and
	 * drops the command.
	 */
	private static void startChannel(int channel) {
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		int soundIndex = commandField(channel, 1);
		int priority = commandField(channel, 2);
		if (channelStates[channel] == 2 && loopCounts[channel] < priority) {
			return;
		}
		if (currentSounds[channel] == soundIndex && channelStates[channel] != 0) {
			return;
		}
		stopChannel(channel);
		ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundIndex]);
		GameLoop.getString(sampleLengths[soundIndex]);
		channels[channel] = MediaManager.createPlayer(stream);
		if (channels[channel] != null) {
			channels[channel].prefetch();
			channelStates[channel] = 1;
			currentSounds[channel] = soundIndex;
		}
	}
	
	private static void stopChannel(int channel) {
		if (!SoundConfig.soundSystemEnabled || !enabled) {
			return;
		}
		if (channels[channel] != null) {
			// The player is deallocated and closed, so the next start of any sound builds a new
			// player.
			channels[channel].stop();
			channels[channel].deallocate();
			channels[channel].close();
			channels[channel] = null;
		}
		channelStates[channel] = 0;
	}
	
	private static int wrapIndex(int queueIndex) {
		while (queueIndex >= 7) {
			queueIndex -= 7;
		}
		while (queueIndex < 0) {
			queueIndex += 7;
		}
		return queueIndex;
	}
	
	/**
	 * After this, a start of that index fails in startChannel until storeSoundData supplies the
	 * bytes again.
	 */
	static void releaseSound(int index) {
		if (!SoundConfig.soundSystemEnabled || !enabled) {
			return;
		}
		if (index >= 0) {
			soundData[index] = null;
		}
	}
	
	static final void pauseChannel(int channel) {
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		enqueueSimple(channel, 5);
	}
	
	static final void resumeChannel(int channel) {
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		enqueueSimple(channel, 6);
	}
	
	protected static boolean isChannelPlaying(int channel) {
		return SoundConfig.soundSystemEnabled && enabled && channels[channel] != null && channels[channel].getState() == 400;
	}
	
	// Only the first channel is checked.
	static boolean hasMidi(int channel, int value) {
		if (!enabled) {
			return false;
		}
		return SoundConfig.midiEnabled && (MIDIControl) ((Controllable) channels[0]).getControl("MIDIControl") != null;
	}
	
	static final void stopCommand(int channel) {
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		enqueueSimple(channel, 4);
	}
	
	static void stopAll() {
		for (int i = 0; i < channelCount; ++i) {
			stopCommand(i);
		}
		// With threading off, ensureThread drains the queue now. With threading on, it is drained
		// now only when GameLoop.resetPending is set, and otherwise on the next poll.
		if (!SoundConfig.threadEnabled) {
			ensureThread();
		} else if (GameLoop.resetPending) {
			processQueue();
		}
	}
	
	/**
	 * Both this method and processQueue lock the class, so a command is never written while the
	 * queue is being drained.
	 */
	private static synchronized void enqueueCommand(int channel, int type, int soundIndex, int priority, int soundVolume, int loopCount) {
		if (!enabled) {
			return;
		}
		int head = queueHead[channel];
		int size = queueSize[channel];
		if (size >= 7) {
			// Full: the oldest command is discarded to make room.
			head = wrapIndex(head + 1);
			queueHead[channel] = head;
			size--;
			queueSize[channel] = size;
		}
		int slot = wrapIndex(head + size);
		// Cancel queued commands of the same type that this one supersedes
		for (int i = 0; i < size; ++i) {
			int offset = commandIndex(channel, wrapIndex(slot - i - 1));
			// Same cancelling rule as in the gangstar player: a pending command of the same type
			// is set to type 0, and for types 1 and 3 only when its priority is at least the new
			// one.
			if (commandQueue[offset] == type && ((type != 3 && type != 1) || commandQueue[offset + 2] >= priority)) {
				commandQueue[offset] = 0;
			}
		}
		int offset = commandIndex(channel, slot);
		commandQueue[offset] = type;
		commandQueue[offset + 1] = soundIndex;
		commandQueue[offset + 2] = priority;
		commandQueue[offset + 3] = soundVolume;
		commandQueue[offset + 4] = loopCount;
		queueSize[channel]++;
	}
	
	private static synchronized void processQueue() {
		if (!SoundConfig.soundSystemEnabled || !enabled) {
			return;
		}
		for (int channel = 0; channel < channelCount; ++channel) {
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
			// Each command is removed after it runs, whether or not it threw, so the queue for
			// this channel is always empty when the loop ends.
			while (queueSize[channel] > 0) {
				try {
					switch (commandField(channel, 0)) {
						case 1:
							startChannel(channel);
							break;
						case 2:
							stopChannel(channel);
							break;
						case 3:
							if (SoundConfig.soundSystemEnabled) {
								startChannel(channel);
								if (channelStates[channel] == 1 && channels[channel] != null) {
									int soundIndex = commandField(channel, 1);
									int priority = commandField(channel, 2);
									int loops = commandField(channel, 4);
									int soundVolume = commandField(channel, 3);
									// A loop count of 0 is passed to the player as -1.
									if (loops == 0) {
										channels[channel].setLoopCount(-1);
									} else {
										channels[channel].setLoopCount(loops);
									}
									// Level = volume * soundVolume / 100; for example, 100 and 70
									// give 70.
									if (SoundConfig.volumeControlEnabled) {
										((VolumeControl) ((Controllable) channels[channel]).getControl("VolumeControl"))
												.setLevel(volume * soundVolume * 100 / 10000);
									}
									if (SoundConfig.seekEnabled) {
										channels[channel].setMediaTime(0L);
									}
									channels[channel].start();
									channelStates[channel] = 2;
									channelVolumes[channel] = soundVolume;
									startTimes[channel] = loops;
									// loopCounts keeps the priority that startChannel compares
									// against on the next start.
									loopCounts[channel] = priority;
									currentSounds[channel] = soundIndex;
								}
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
						// Type 0 marks a command cancelled by enqueueCommand.
						default:
							break;
					}
				} catch (Exception ignored) {
				}
				queueHead[channel] = wrapIndex(queueHead[channel] + 1);
				queueSize[channel]--;
			}
		}
	}
	
	static void ensureThread() {
		if (SoundConfig.threadEnabled) {
			// A thread that is already running is left alone; with threading off, calling this is
			// how the queue gets drained.
			if (playerThread != null && !playerThread.isAlive()) {
				playerThread.start();
			}
		} else {
			processQueue();
		}
	}
	
	/**
	 * index must be below soundCount (37) and length is kept for startChannel; nothing is stored
	 * before init.
	 */
	static void storeSoundData(byte[] data, int length, int index) {
		if (!SoundConfig.soundSystemEnabled || !enabled) {
			return;
		}
		soundData[index] = data;
		sampleLengths[index] = length;
	}
	
	private static int commandIndex(int channel, int queueIndex) {
		return channel * 7 * 5 + queueIndex * 5;
	}
	
	private static int commandField(int channel, int fieldIndex) {
		return commandQueue[commandIndex(channel, queueHead[channel]) + fieldIndex];
	}
	
	static void applyVolume() {
		if (!SoundConfig.soundSystemEnabled || !enabled) {
			return;
		}
		// The master volume is forced back to 100 and each loaded channel gets its own stored
		// volume again.
		volume = 100;
		try {
			for (int channel = 0; channel < channelCount; ++channel) {
				if (channels[channel] != null && channels[channel] != null && SoundConfig.volumeControlEnabled) {
					((VolumeControl) ((Controllable) channels[channel]).getControl("VolumeControl"))
							.setLevel(channelVolumes[channel] * volume * 100 / 10000);
				}
			}
		} catch (Exception ignored) {
		}
	}
	
	static void init() {
		// With the system off, the arrays stay null, and the other entry points return early on
		// the same flag.
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		channels = new Player2[channelCount];
		currentSounds = new int[channelCount];
		loopCounts = new int[channelCount];
		channelStates = new int[channelCount];
		channelVolumes = new int[channelCount];
		startTimes = new int[channelCount];
		commandQueue = new int[channelCount * 7 * 5];
		queueHead = new int[channelCount];
		queueSize = new int[channelCount];
		for (int i = 0; i < channelCount; ++i) {
			currentSounds[i] = -1;
			queueHead[i] = 0;
			queueSize[i] = 0;
		}
		soundCount = 37;
		soundData = new byte[soundCount][];
		sampleLengths = new int[soundCount];
		volume = 100;
		enabled = true;
		if (SoundConfig.threadEnabled) {
			instance = new SoundQueueManager();
			(playerThread = new Thread(instance)).start();
		}
	}
	
	private static void enqueueSimple(int channel, int type) {
		enqueueCommand(channel, type, -1, -1, -1, -1);
	}
	
	/**
	 * The per-sound volume is always 100, and only a non-negative index is queued.
	 */
	static void playSound(int channel, int soundIndex, int loopCount, int priority) {
		if (!SoundConfig.soundSystemEnabled) {
			return;
		}
		if (soundIndex >= 0) {
			enqueueCommand(channel, 3, soundIndex, priority, 100, loopCount);
		}
	}
	
	SoundQueueManager() {
	}
	
	private static int soundCount;
	private static int volume;
	
	private static final int channelCount;
	
	private static boolean enabled;
	private static Player2[] channels;
	private static int[] currentSounds;
	private static int[] channelStates;
	
	private static int[] channelVolumes;
	private static int[] startTimes;
	private static int[] loopCounts;
	private static byte[][] soundData;
	private static int[] sampleLengths;
	private static int[] commandQueue;
	private static int[] queueHead;
	private static int[] queueSize;
	private static SoundQueueManager instance;
	private static Thread playerThread;
	
	static {
		channelCount = SoundConfig.channelCount;
	}
	
	@Override
	public final void run() {
		while (playerThread != null) {
			processQueue();
			try {
				// With the default volumeLevel of 25, the queue is polled about every 40 ms.
				Thread.sleep(1000 / SoundConfig.volumeLevel);
			} catch (Exception ignored) {
			}
		}
	}
	
}
