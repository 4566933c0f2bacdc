/*
 * Plays one track of a SpriteMapRenderer as a timed frame sequence: play selects the track and
 * loop count, advance adds elapsed time and steps frames, and draw renders the current frame at x,
 * y. draw briefly alters the shared FixedMath effect state and the renderer palette around its
 * drawCell call.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

public final class AnimationPlayer implements Runnable {
	public int x, y;
	public int trackIndex;
	private int frameIndex;
	public SpriteMapRenderer anim;
	private int frameTime;
	private int loopsLeft;
	public int overrideTrack;
	private boolean finished;
	private int speed;
	private static int DEFAULT_SPEED = 83;
	private int primaryIndex;
	private int secondaryIndex;

	public AnimationPlayer() {
		init();
	}

	public AnimationPlayer(SpriteMapRenderer anim, int x, int y) {
		init();

		this.x = x;
		this.y = y;
		this.anim = anim;

		if (this.anim != null) {
			play(-1, -1);
		} else {
			trackIndex = -1;
		}
	}

	private void init() {
		x = y = 0;
		trackIndex = -1;
		frameIndex = 0;
		anim = null;
		frameTime = 0;
		loopsLeft = 1;
		overrideTrack = -1;
		finished = true;
		primaryIndex = -1;
		secondaryIndex = -1;
	}

	@Override
	public final void run() {
	}

	/**
	 * The duration check runs before frameTime += t, so time from this call counts only from the
	 * next call. Example: speed 83 and a frame value of 2 give 166; a frameTime of 170 steps the
	 * frame and keeps 4. A zero duration stops all progress.
	 */
	public final void advance(final int t) {
		if (!finished && trackIndex >= 0) {
			int duration = 0;
			if (trackIndex >= 0) {
				duration = anim.getCellLayer(trackIndex,
						frameIndex)
						* speed;
			}

			if (duration != 0) {
				if (frameTime >= duration) {
					frameTime -= duration;
					if (frameIndex < anim.getCellTileIndex(trackIndex) - 1) {
						++frameIndex;
					} else {
						// At the last frame, loopsLeft 0 ends playback, a positive count buys
						// another pass, and a negative count loops forever.
						if (loopsLeft == 0) {
							finished = true;
						} else {
							if (loopsLeft > 0) {
								--loopsLeft;
							}

							frameIndex = 0;
						}
					}
				}

				frameTime += t;
			}

		} // finished
	}

	public final int getFrameValue() {
		if (anim != null && trackIndex != -1) {
			return anim.cellFrameIndex[anim.cellFrameStart[trackIndex] + frameIndex] & 0xff;
		}
		return -1;
	}

	public final void draw() {
		if (trackIndex >= 0) {
			int temp = 0;
			boolean changed = false;
			if (primaryIndex != -1 && primaryIndex != 100 && ((FixedMath.effectFlags & 0x40000) == 0)) {
				FixedMath.enableEffect(18, false);
				FixedMath.effectParams[18][1] = primaryIndex;
				FixedMath.effectParams[18][3] = primaryIndex;
				FixedMath.effectParams[18][4] = primaryIndex;
				if (secondaryIndex != -1) {
					FixedMath.effectParams[18][2] = secondaryIndex;
				}
				changed = true;
			} else if (secondaryIndex != -1 && ((FixedMath.effectFlags & 0x1000) == 0)) {
				FixedMath.enableEffect(12, false);
				FixedMath.effectParams[12][1] = secondaryIndex;
				changed = true;
			}
			if (overrideTrack != -1) {
				temp = anim.currentPalette[0];
				anim.setPalette(overrideTrack);
			}
			anim.drawCell(
					FixedMath.graphics,
					trackIndex,
					frameIndex,
					x,
					y, 0);
			if (overrideTrack != -1) {
				anim.setPalette(temp);
			}
			if (changed) {
				FixedMath.effectFlags &= ~0xcd7e0;
			}
		}
	}

	public final boolean isFinished() {
		return trackIndex < 0 ? true : loopsLeft < 0 ? false : finished;
	}

	public final void play(int index, int loops) {
		// Replaying the running track is ignored until it finishes, so play may be called every
		// tick.
		if (finished || index != trackIndex) {
			trackIndex = index;
			speed = DEFAULT_SPEED;

			if (trackIndex >= 0) {
				frameIndex = 0
						% (trackIndex >= 0 ? anim.getCellTileIndex(trackIndex)
								: -1);

				frameTime = 0;
			}

			// loops 1 plays once; loops 0 or less makes loopsLeft negative, which repeats forever
			// and keeps isFinished false.
			loopsLeft = loops - 1;
			finished = false;
		}
	}
}
