/*
 * Plays or draws one sprite from a SpriteRenderer at a position held in 14-bit fixed point. The
 * position is relative to a chain of parent animators, whose offsets are added when painting.
 * frameCounter >= 0 selects frame-by-frame playback, which advanceFrame steps by
 * SpriteAnimator.sharedIndexB ticks per call using per-frame durations from getPartAttribute. A
 * negative frameCounter makes paint and getBounds draw a whole element chosen by animation or,
 * failing that, a sequence chosen by frameIndex.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.CanvasPainter;

final class SpriteAnimator {
	
	static int sharedIndexA;
	static int sharedIndexB;
	int animation;
	int frameIndex;
	int offsetX;
	int offsetY;
	SpriteRenderer animationSet;
	private int[] bounds;
	private SpriteAnimator parent;
	int repeatCount;
	private boolean finished;
	int lastFrame;
	int direction;
	int frameCounter;
	
	SpriteAnimator() {
		
	}
	
	SpriteAnimator(SpriteRenderer sr, int x, int y, SpriteAnimator parent) {
		// Coordinates are stored as pixels times 16384; x = 3 becomes 49152.
		offsetX = x << 14;
		offsetY = y << 14;
		animationSet = sr;
		bounds = new int[4];
		this.parent = parent;
		finished = false;
	}
	
	final void setAnimation(int sequenceIndex) {
		animation = sequenceIndex;
		frameIndex = 0;
		frameCounter = 0;
		// repeatCount -1 means loop forever; setAnimationDirect overwrites it afterwards.
		repeatCount = -1;
		finished = false;
		direction = 1;
		lastFrame = -1;
		if (animationSet != null) {
			lastFrame = animationSet.getCellType(animation) - 1;
		}
	}
	
	protected final void paint(CanvasPainter graphics) {
		if (animationSet != null) {
			int absX = offsetX;
			int absY = offsetY;
			SpriteAnimator p = parent;
			// Adding each parent's offset makes a child move with every ancestor.
			while (p != null) {
				absX += p.offsetX;
				absY += p.offsetY;
				p = p.parent;
			}
			int x = absX >> 14;
			int y = absY >> 14;
			SpriteRenderer.setGraphics(graphics);
			if (frameCounter >= 0) {
				animationSet.drawFrameAt(animation, frameIndex, x, y, 0);
			} else if (animation >= 0) {
				animationSet.drawElement(animation, x, y, 0);
			} else if (frameIndex >= 0) {
				animationSet.drawSequence(frameIndex, x, y, 0);
			}
		}
	}
	
	final void setAnimationSet(SpriteRenderer spriteRenderer) {
		animationSet = spriteRenderer;
		// lastFrame is filled in only when it is still unset. Running forward ends at the last
		// frame; any other direction starts at the last frame and runs back to 0.
		if (frameCounter >= 0 && lastFrame < 0) {
			if (direction == 1) {
				lastFrame = animationSet.getCellType(animation) - 1;
			} else {
				lastFrame = 0;
				frameIndex = animationSet.getCellType(animation) - 1;
			}
		}
	}
	
	final void setOffsetX(int x) {
		offsetX = x << 14;
	}
	
	final void setOffsetY(int y) {
		offsetY = y << 14;
	}
	
	/**
	 * This adds up every frame's duration in ticks, using the same values advanceFrame counts
	 * against.
	 */
	final int getTotalDuration() {
		int frameCount = animationSet.getCellType(animation);
		int total = 0;
		for (int i = 0; i < frameCount; ++i) {
			total += animationSet.getPartAttribute(animation, i);
		}
		return total;
	}
	
	final void advanceFrame() {
		finished = false;
		if (animationSet != null && frameCounter >= 0) {
			for (int i = 0; i < SpriteAnimator.sharedIndexB; ++i) {
				boolean looped = false;
				int duration = animationSet.getPartAttribute(animation, frameIndex);
				// A frame with duration 0 holds playback on that frame for the rest of this call.
				if (duration == 0) {
					return;
				}
				++frameCounter;
				// With a duration of 3, the frame changes on the third tick counted and the
				// counter goes back to 0.
				if (duration <= frameCounter) {
					frameCounter = 0;
					frameIndex += direction;
					if (direction == 1) {
						if (frameIndex > lastFrame) {
							// Once the repeats are used up, the animation rests on its end frame;
							// otherwise it wraps and uses up one repeat, and repeatCount -1 is
							// never decremented. finished is set in both cases and cleared at the
							// next call.
							if (repeatCount != -1 && repeatCount <= 0) {
								frameIndex = animationSet.getCellType(animation) - 1;
							} else {
								looped = true;
								frameIndex = 0;
							}
							finished = true;
						}
					} else if (frameIndex < lastFrame) {
						if (repeatCount != -1 && repeatCount <= 0) {
							frameIndex = 0;
						} else {
							looped = true;
							frameIndex = animationSet.getCellType(animation) - 1;
						}
						finished = true;
					}
					if (looped && repeatCount != -1) {
						--repeatCount;
					}
				}
			}
		}
	}
	
	final boolean isFinished() {
		if (finished) {
			// Reporting finished also snaps to the last frame, even for a looping animation that
			// has just wrapped.
			frameIndex = animationSet.getCellType(animation) - 1;
		}
		return finished;
	}
	
	final int[] getBounds() {
		int fixedX = offsetX;
		int fixedY = offsetY;
		int x = fixedX >> 14;
		int y = fixedY >> 14;
		if (bounds == null) {
			bounds = new int[4];
		}
		if (animationSet != null) {
			if (frameCounter >= 0) {
				animationSet.getTransformedBounds(bounds, animation, frameIndex, x, y, 0);
			} else if (animation >= 0) {
				// Measure the element by drawing it in bounds mode
				SpriteRenderer.boundsMinX = 102400;
				SpriteRenderer.boundsMinY = 102400;
				SpriteRenderer.boundsMaxX = -102400;
				SpriteRenderer.boundsMaxY = -102400;
				// boundsPass is set for the measuring draw only and reset at once, so later paints
				// draw normally.
				SpriteRenderer.boundsPass = 1;
				animationSet.drawElement(animation, x, y, 0);
				SpriteRenderer.boundsPass = 0;
				bounds[0] = SpriteRenderer.boundsMinX;
				bounds[1] = SpriteRenderer.boundsMinY;
				bounds[2] = SpriteRenderer.boundsMaxX;
				bounds[3] = SpriteRenderer.boundsMaxY;
			} else if (frameIndex >= 0) {
				animationSet.getFrameBounds(bounds, frameIndex, x, y, 0);
			}
		}
		return bounds;
	}
	
	final void setAnimationDirect(int sequence, int repeat) {
		setAnimation(sequence);
		// This must come after setAnimation, which resets repeatCount to -1.
		repeatCount = repeat;
	}
	
	final void setOffset(int x, int y) {
		offsetX = x << 14;
		offsetY = y << 14;
	}
	
}
