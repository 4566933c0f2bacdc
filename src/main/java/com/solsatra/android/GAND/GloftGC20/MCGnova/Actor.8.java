/*
 * Each frame, the actors in the second active list are sorted by depth and drawn with rules chosen
 * by each actor's kind. updateActive first walks activeLists[1], which is linked through target.
 * It skips actors flagged 1024 and hands actors flagged 128 straight to updateVolume. The rest are
 * insertion-sorted into a second doubly linked list headed by bucketTails[1]. A second pass walks
 * that list in depth order and draws each actor: sprites, shadows, beams, anti-aliased lines,
 * parallax backgrounds and sine-wave row distortion. Several static scratch buffers and caches are
 * shared between actors drawn in the same pass.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import com.port.graphics.api.PaintContext;

/** Entity class — represents every game object (enemies, items, effects, etc.). */
final class Actor implements Drawable2, Updatable {
	/**
	 * Actor read for its flags2 and action while other actors are drawn, for example to hide
	 * shadows while its action is 22 or 23.
	 */
	static Actor player;
	/**
	 * Horizontal scroll of the background layer, recorded only on the levelFlags value 2 path of
	 * kind 506.
	 */
	private static int scrollOffset;
	private static int anchorTileY;
	private static int animPhase;
	private static boolean frozen;
	private static int shadowWidth;
	private static int shadowHeight;
	private static BitmapWrapper shadowBitmap;
	/**
	 * Only index 1 is used here; it heads a singly linked list that continues through each actor's
	 * target field.
	 */
	static Actor[] activeLists = new Actor[3];
	/**
	 * bucketTails[1] heads the depth-sorted draw list rebuilt at the start of each updateActive
	 * call and linked through prevInAlt and nextInAlt.
	 */
	private static Actor[] bucketTails = new Actor[3];
	/**
	 * Phase of the sine-wave row distortion; it advances by 16 each time a distorted layer is
	 * drawn, which makes the wave move from frame to frame.
	 */
	private static int actionTimer = 0;
	/**
	 * While it holds its initial value, kind 506 uses the plain parallax formula; any other value
	 * is added to the scroll.
	 */
	private static int scrollAnchor = -86065491;
	private static int tickCount = 0;
	/**
	 * Scratch rectangle reused by the shadow surface trace and by the beam source rect; it holds
	 * nothing between uses.
	 */
	private static int[] scratchRect2 = new int[4];
	/**
	 * Receives the focus actor's bounds before its selection ring is drawn.
	 */
	private static int[] boundsBuffer = new int[4];
	/**
	 * Receives the background layer bounds; index 2 is copied into Game.frameOffsetX.
	 */
	private static int[] queueC = new int[4];
	static boolean paused = false;
	public static boolean paused2 = false;
	/**
	 * When set, kind 0 actors draw a six-step ghost trail from the per-actor history in
	 * stats[15..44].
	 */
	private static boolean drawDebug = false;
	private static int lastActionId = 768;
	static int cooldown;
	private static int direction;
	/**
	 * A value of 0 is raised to 1 before use so the blink modulo arithmetic below always has a
	 * nonzero step.
	 */
	private static int blinkRate;
	private static Actor focusActor2;
	/**
	 * Pixels of frame 0 of Game.sprites[8], extracted once on first use by a kind 9 beam and then
	 * kept for all later frames and actors.
	 */
	private static int[] shadowPixels;
	static Actor cursorActor;
	private static int[] lineColors;
	private static int[] ringColors;
	private static int[][] effectTable;
	private int lastY;
	/**
	 * updateActive uses this field as the next link of the activeLists[1] list.
	 */
	Actor target;
	Actor partner;
	SoundEngine sprite;
	/**
	 * Links of the depth-sorted draw list; both are cleared before each actor is reinserted, so
	 * stale links from the last frame are never followed.
	 */
	private Actor nextInAlt;
	private Actor prevInAlt;
	int velX;
	int velY2;
	int[] stats;
	int[] bounds;
	int flags2;
	int action;
	public int stateTimer;
	int frameIndex;
	int posX2;
	int posY2;
	int flags3;
	int prevX;
	int prevY;
	int index;
	/**
	 * Its low three bits are copied into the sprite's flipH before the actor is drawn.
	 */
	int lastX;
	int kind;
	/**
	 * Starts at the same value that scrollAnchor and stats[14] are compared against.
	 */
	int pendingValue = -86065491;
	int[] stats2 = null;
	Actor[] children = null;

	/**
	 * Rebuilds the depth order, then draws every sorted actor by kind; despite the name, the
	 * actors' own logic is not stepped here. The only per-actor follow-up is updateVolume, which
	 * runs after drawing in phases 19 and 27. It also runs immediately for actors flagged 128,
	 * which are never drawn. Cases that end in continue skip that follow-up.
	 */
	static void updateActive() {
		// Emptying the head first means actors removed from activeLists[1] since the last frame
		// drop out of the draw order.
		bucketTails[1] = null;
		// Rebuild the draw list, sorted by depth.
		for(Actor a = activeLists[1]; a != null; a = a.target) {
			// Actors flagged 1024 are neither sorted nor drawn this frame.
			if(a.hasFlag(1024)) {
				a.addFlags(1024);
			} else if(a.hasFlag(128)) {
				updateVolume(a);
			} else {
				a.prevInAlt = null;
				a.nextInAlt = null;
				Actor insertBefore = null;
				Actor insertAfter;
				Actor next;
				// Insertion sort with ascending depth: the scan stops at the first node whose
				// depth is at least the new actor's. For example, with depths 3 and 7 already
				// listed, a new depth-5 actor lands between them. A new actor of equal depth goes
				// in front of existing ones, so it is drawn before them.
				for(insertAfter = bucketTails[1]; insertAfter != null && a.depth() > insertAfter.depth(); insertAfter = next) {
					next = insertAfter.nextInAlt;
					insertBefore = insertAfter;
				}
				// insertBefore is the node the scan passed last, which becomes the predecessor; a
				// null predecessor means the actor becomes the new head.
				a.prevInAlt = insertBefore;
				a.nextInAlt = insertAfter;
				if(insertBefore == null) {
					bucketTails[1] = a;
				} else {
					insertBefore.nextInAlt = a;
				}
				if(insertAfter != null) {
					insertAfter.prevInAlt = a;
				}
			}
		}

		// Draw each actor of the sorted list according to its kind.
		for(Actor a = bucketTails[1]; a != null; a = a.nextInAlt) {
			if(a.sprite != null) {
				a.sprite.flipH = a.lastX & 7;
			}
			switch(a.kind) {
				case -14:
					a.drawTrail();
					break;
				case -13:
					a.drawPanel();
					break;
				case -12:
					a.drawStatus();
					break;
				case -10:
					// Drawn only while stateTimer is nonzero and flag2 bit 1 is set; with flag2
					// bit 16 it is also skipped on even frames, which makes it blink.
					if(a.stateTimer != 0 && a.hasFlag2(1)) {
						if(!a.hasFlag2(16) || Game.frameCounter % 2 != 0) {
							drawLine(Game.graphics, a.posX2, a.posY2, a.stats[0], a.stats[1], Actor.ringColors);
						}
						a.applyStatusFlag(1);
					}
					break;
				case -6:
					a.drawEffects();
					break;
				case -4:
					if(a.getFrameSet() == Game.sprites[40]) {
						// Maps the camera range 0..(actorType - screenWidth) onto a layer offset
						// of 0..-(frameOffsetX - screenWidth). For example, frameOffsetX 800,
						// screenWidth 480, actorType 1280 and cameraX 400 give -320*400/800 =
						// -160.
						int parallaxX = -(Game.frameOffsetX - Drawable2.screenWidth) * Game.cameraX
								/ (Game.actorType - Drawable2.screenWidth);
						SoundEngine sp4 = a.sprite;
						sp4.offsetX = parallaxX;
						sp4.offsetY = 0;
						a.sprite.draw();
						break;
					}
					if(a.getFrameSet() == Game.sprites[12] && a.getOwnerKind() == 54) {
						a.drawSprite();
						// This case ends with continue, so these four calls replace the
						// end-of-loop updateVolume rather than adding to it.
						for(int i = 0; i < 4; i++) {
							updateVolume(a);
						}
						continue;
					}
					a.drawSprite();
					break;
				case -2:
					if(a.stats[4] == 10) {
						// markFlag(10) and clearTileFlag(10) bracket the draw so the value 180
						// written into cameraData[10][1] applies to this one drawSprite call only.
						Game.markFlag(10);
						Game.cameraData[10][1] = 180;
						a.drawSprite();
						Game.clearTileFlag(10);
					} else {
						a.drawSprite();
					}
					break;
				case 0:
					// A nonzero stats[40] selects the effect layer mode; 0 maps to -1.
					if(a.stats[40] != 0) {
						a.sprite.effectLayer.setMode(a.stats[40]);
					} else {
						a.sprite.effectLayer.setMode(-1);
					}
					// By operator precedence, the block runs when cooldown is positive and the
					// player's flags2 is neither 327680 nor 851968, or whenever this actor's
					// action is 7.
					if(cooldown > 0 && player.flags2 != 327680 && player.flags2 != 851968 || a.action == 7) {
						if(a.hasFlag2(Integer.MIN_VALUE)) {
							Game.sprites[4].drawFrame(Game.graphics, 5, Game.frameCounter % Game.sprites[4].getSequenceLength(5),
									a.posX2 - SoundEngine.layerInfo[0][13], a.posY2 - SoundEngine.getLayerOffset(), a.lastX);
						}
						// Unless flagged 65536, the actor is skipped entirely on even frames,
						// which makes it flicker during the cooldown.
						if((Game.frameCounter & 1) == 0 && !a.hasFlag(65536)) {
							break;
						}
					}
					// Drop shadow under the actor, then the selection ring of the focused actor.
					shadow: {
						if(Game.levelFlags[Game.currentLevel2] != 2) {
							// The shadow is 15 pixels wider than the bounds and at least 2 wide.
							// For bounds 40..72 it is 47 wide, centred at x 56.
							int shadowW = a.bounds[2] - a.bounds[0] + 15;
							int shadowX = a.bounds[0] + a.bounds[2] >> 1;
							int shadowColor = 1509949440;
							// For flags2 655360 the shadow sits under the leading edge of the
							// bounds (right edge when facing right) and is 20 pixels wider.
							if(a.flags2 == 655360) {
								shadowX = a.isFacingRight() ? a.bounds[2] : a.bounds[0];
								shadowColor = -1979711488;
								shadowW += 20;
							}
							if(shadowW < 2) {
								shadowW = 2;
							}
							int groundY = alignToTileRow(a.posY2 + 1);
							int noGround;
							// A grounded actor gets its shadow at its own feet. Otherwise the
							// shadow comes from a one-shot override in stats[14], or from a
							// downward tile search.
							if(a.isOnGround() && a.flags2 != 131072 && a.flags2 != 196608 && direction >= 0) {
								groundY = a.posY2;
								noGround = 0;
							} else if(a.stats[14] == -86065491) {
								// Search downwards, one tile row at a time, for solid ground.
								while(true) {
									// Tiles numbered 12 and up stop the search. The search steps
									// one 20-pixel row at a time and ends with no shadow once
									// groundY leaves the range cursorPos[1]..cursorPos[3].
									if(getTileAt(shadowX, groundY) >= 12) {
										noGround = 0;
										break;
									}
									groundY += 20;
									if(!inRange(groundY, Game.cursorPos[1], Game.cursorPos[3])) {
										noGround = 1;
										break;
									}
								}
								int tile = getTileAt(shadowX, groundY);
								if(tile == 25) {
									shadowColor = 1512054927;
								}
								// Tiles 12 to 17 have a surface inside the cell that is traced for
								// the exact height. The cell is one tile wide starting at the tile
								// column: shadowX 47 gives x 40..60, spanning groundY-1 to
								// groundY+20.
								if(tile >= 12 && tile <= 17) {
									int[] rect = Actor.scratchRect2;
									rect[0] = shadowX / 20 * 20;
									rect[1] = groundY - 1;
									rect[2] = rect[0] + 20;
									rect[3] = groundY + 20;
									int[] hit = traceTileSurface(tile, shadowX, groundY, shadowX, groundY + 20, rect);
									if(hit != null) {
										groundY = hit[1];
									}
								}
							} else {
								// The override in stats[14] is used for one frame only and then
								// reset, so the next frame searches again unless it is set again.
								groundY = a.stats[14];
								a.stats[14] = -86065491;
								noGround = 0;
							}
							// The ellipse is 10 pixels high with its top 5 above groundY, so it is
							// centred on the ground line; it is drawn only when ground was found.
							if(noGround == 0 && player.action != 22 && player.action != 23) {
								PaintContext paint = android.support.v4.app.b.b(Game.graphics);
								if(getTileAt(shadowX, groundY) == 25) {
									shadowColor = 1512054927;
								}
								paint.setColor(shadowColor);
								Game.graphics.fillArc(shadowX - SoundEngine.layerInfo[0][13] - shadowW / 2,
										groundY - SoundEngine.getLayerOffset() - 5, shadowW, 10, 0, 360);
							}
							// The ring of the kind 31 focus actor is placed at this actor's
							// groundY less 8. It is drawn again for every kind 0 actor that
							// reaches this point.
							if(Game.focusActor != null && Game.focusActor.kind == 31 && Game.currentLevel2 > 1) {
								Game.focusActor.fillBounds(boundsBuffer);
								int ringW = 128;
								int ringH = 18;
								int ringX = Game.focusActor.posX2;
								int ringY = groundY - 8;
								if(Game.focusActor.action == 1013 && Game.focusActor.stateTimer <= 10) {
									// Action 1013 grows the ring over ten ticks: at stateTimer 5
									// it is 64 by 9.
									ringW = (Game.focusActor.stateTimer > 10 ? 10 : Game.focusActor.stateTimer) * 128 / 10;
									ringH = (Game.focusActor.stateTimer > 10 ? 10 : Game.focusActor.stateTimer) * 18 / 10;
								} else if(Game.focusActor.action == 1017 && Game.focusActor.stateTimer >= 5) {
									// Action 1017 shrinks the ring from stateTimer 5 onward: at 5
									// it is full size, at 10 it has zero size.
									ringW = (10 - Game.focusActor.stateTimer) * 128 / 5;
									ringH = (10 - Game.focusActor.stateTimer) * 18 / 5;
								} else if(Game.focusActor.action == 1009 || Game.focusActor.action == 1010
										|| Game.focusActor.action == 1012) {
									// Leaves the labelled shadow block, so no ring is drawn during
									// actions 1009, 1010 or 1012.
									break shadow;
								}
								android.support.v4.app.b.b(Game.graphics).setColor(-2013265920);
								Game.graphics.fillArc(ringX - SoundEngine.layerInfo[0][13] - ringW / 2,
										ringY - SoundEngine.getLayerOffset() - ringH / 2, ringW, ringH, 0, 360);
							}
						}
					}
					a.sprite.paletteIndex = 0;
					// A non-negative stats[4] is used as the palette and counted down by one each
					// drawn frame, so the palette effect lasts stats[4]+1 frames and stops at -1.
					if(a.stats[4] >= 0) {
						a.sprite.paletteIndex = a.stats[4];
						a.stats[4]--;
					} else if(a.getOwnerKind() == 143 || a.getOwnerKind() == 144 && Game.frameCounter % 2 == 1) {
						a.sprite.paletteIndex = 2;
					}
					// Palette 6 overrides the palette choices above whenever the second focus
					// actor is kind 68 and this actor's action is 4 or 305.
					if(focusActor2 != null && focusActor2.kind == 68 && (a.action == 4 || a.action == 305)) {
						a.sprite.paletteIndex = 6;
					}
					switch(a.flags2) {
						case 262144:
						case 327680:
							// Child 3 is drawn with palette 0 before the actor itself, so it
							// appears underneath.
							a.children[3].sprite.flipH = a.children[3].lastX & 7;
							if(a.flags2 == 327680 && cooldown > 0) {
								// The blink period is 1024/blinkRate frames, half of it lit. At
								// blinkRate 64 that is 16 frames: 8 with the stats[34] palette and
								// 8 with palette 2.
								if(Game.frameCounter * blinkRate % 1024 < 512) {
									if(a.stats[34] == 1) {
										a.sprite.paletteIndex = 4;
									} else if(a.stats[34] >= 2) {
										a.sprite.paletteIndex = 3;
									}
								} else {
									a.sprite.paletteIndex = 2;
								}
							}
							a.children[3].sprite.paletteIndex = 0;
							a.children[3].renderFrame(0);
							updateVolume(a.children[3]);
							break;
						default:
							switch(a.action) {
								case 13:
								case 14:
								case 15:
									if(isGameFlagSet(64) && (a.stateTimer & 1) == 0) {
										a.sprite.paletteIndex = 2;
									}
									break;
								case 501:
								case 502:
								case 503:
								case 504:
								case 505:
								case 506:
								case 507:
									if(a.getLinkedType() == 510 && a.stateTimer < 15) {
										Game.sprites[0].setPalette(1);
										// Three fading afterimages, faintest first.
										for(int ghost = 2; ghost >= 0; ghost--) {
											// By precedence the shift is ghost+1, so the blends
											// are 32, 64 and 128, and the faintest and oldest
											// ghost is drawn first. Each ghost reads five values
											// from stats starting at index 15+ghost*5.
											Game.sprites[0].setBlend(1, 256 >> ghost + 1 & 0xff);
											int base = ghost * 5;
											drawFrameAt(0, a.stats[base + 17], a.stats[base + 15], a.stats[base + 16], a.stats[base + 19],
													a.stats[base + 18]);
										}
										if(blinkRate == 0) {
											blinkRate = 1;
										}
										// At blinkRate 256 the current frame is drawn every frame.
										// Otherwise it is drawn when frameCounter*blinkRate mod
										// 256 falls below blinkRate. At 64, only frames that are
										// multiples of 4 qualify.
										if(blinkRate == 256) {
											a.drawCurrentFrame();
										} else if(Game.frameCounter * blinkRate % 256 < blinkRate) {
											a.drawCurrentFrame();
										}
										// The blend and palette are reset because the same sprite
										// set is used by every actor drawn later in the pass.
										Game.sprites[0].setBlend(1, 255);
										Game.sprites[0].setPalette(a.sprite.paletteIndex);
									}
									break;
								case 510:
									if(Game.frameCounter % 2 == 1) {
										a.sprite.paletteIndex = 2;
									}
									break;
								default:
									break;
							}
							break;
					}
					// The 536870912 flag2 paths draw one special frame and then call
					// applyStatusFlag with the same bit.
					if(a.hasFlag2(536870912) && a.action == 1) {
						if(a.action == 1) {
							a.renderFrame(a.stats[2] - a.getOwnerKind());
						}
						a.applyStatusFlag(536870912);
					} else if(a.hasFlag2(536870912) && a.flags2 == 131072 && a.stats[3] != -86065491) {
						int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
						int screenY = a.posY2 - SoundEngine.getLayerOffset();
						if(a.sprite.paletteIndex != -1) {
							// The frame set's palette is saved and put back so actors drawn later
							// with the same frame set keep their own palette.
							int savedPalette = a.getFrameSet().getPalette();
							a.getFrameSet().setPalette(a.sprite.paletteIndex);
							// frameCounter & 1 alternates between the two frames of sequence
							// stats[3].
							a.getFrameSet().drawFrame(Game.graphics, a.stats[3], Game.frameCounter & 1, screenX, screenY, a.sprite.flipH);
							a.getFrameSet().setPalette(savedPalette);
						} else {
							a.getFrameSet().drawFrame(Game.graphics, a.stats[3], Game.frameCounter & 1, screenX, screenY, a.sprite.flipH);
						}
						a.applyStatusFlag(536870912);
					} else if(a.flags2 == 851968) {
						// For flags2 851968, child 4 is drawn in place of the actor's own frame.
						a.children[4].drawSprite();
						updateVolume(a.children[4]);
					} else if(a.hasFlag2(268435456)) {
						// The frame passed to renderFrame depends on the action; 452 is used as
						// given, and actions 200 and 0 subtract the owner kind from a fixed base.
						if(a.action == 4) {
							a.renderFrame(452);
						} else if(a.action == 200) {
							a.renderFrame(497 - a.getOwnerKind());
						} else if(a.action == 0) {
							a.renderFrame(496 - a.getOwnerKind());
						} else {
							a.renderFrame(0);
						}
						a.applyStatusFlag(268435456);
					} else {
						int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
						int screenY = a.posY2 - SoundEngine.getLayerOffset();
						if(drawDebug) {
							int savedPalette = a.sprite.paletteIndex;
							for(int ghost = 5; ghost >= 0; ghost--) {
								Game.markFlag(10);
								// The six ghost steps write 8, 16, 32, 64, 128 and 256 into
								// cameraData[10][1], from the oldest to the newest.
								Game.cameraData[10][1] = 256 >> ghost;
								int base = ghost * 5;
								drawFrameAt(0, a.getOwnerKind(), a.stats[base + 15], a.stats[base + 16], a.stats[base + 19],
										a.stats[base + 18]);
								Game.clearTileFlag(10);
							}
							if(blinkRate == 0) {
								blinkRate = 1;
							}
							if(blinkRate == 256) {
								a.drawCurrentFrame();
							}
							a.sprite.paletteIndex = savedPalette;
						}
						SoundEngine sp = a.sprite;
						sp.offsetX = screenX;
						sp.offsetY = screenY;
						// Actors with flags2 262144 or 327680 draw through their sprite at the
						// screen offset just set; all others use renderFrame(0).
						switch(a.flags2) {
							case 262144:
							case 327680:
								a.sprite.draw();
								break;
							default:
								a.renderFrame(0);
								break;
						}
					}
					switch(a.flags2) {
						case 589824:
						case 851968: {
							Actor child;
							// Child 2 or child 5 is drawn after the actor, so it appears on top,
							// and updateVolume is then called on that child.
							if(a.flags2 == 589824) {
								child = a.children[2];
							} else {
								child = a.children[5];
							}
							SoundEngine childSprite = child.sprite;
							int childX = child.posX2 - SoundEngine.layerInfo[0][13];
							int childY = child.posY2 - SoundEngine.getLayerOffset();
							childSprite.offsetX = childX;
							childSprite.offsetY = childY;
							child.sprite.draw();
							updateVolume(child);
							break;
						}
						default:
							switch(a.action) {
								case 13:
									a.drawStatusIcon(37, a.stateTimer);
									break;
								case 14:
									a.drawStatusIcon(67, a.stateTimer);
									break;
								case 15:
									a.drawStatusIcon(38, a.stateTimer);
									break;
								default:
									break;
							}
							break;
					}
					// A nonzero stats[49] queues one extra frame draw, described by stats[49..54],
					// which is cleared once drawn.
					if(a.stats[49] != 0) {
						drawFrameAt(a.stats[49], a.stats[50], a.stats[51], a.stats[52], a.stats[53], a.stats[54]);
						a.stats[49] = 0;
					}
					break;
				case 1:
					if(a.getOwnerKind() >= 5 && a.getOwnerKind() <= 9) {
						a.sprite.effectLayer.setMode(0);
					} else {
						a.sprite.effectLayer.setMode(-1);
					}
					a.drawSprite();
					break;
				case 9: {
					if(a.sprite != null) {
						int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
						int screenY = a.posY2 - SoundEngine.getLayerOffset();
						SoundEngine sp = a.sprite;
						sp.offsetX = screenX;
						sp.offsetY = screenY;
						a.sprite.draw();
					}
					// Either condition turns the beam on: an allowed action while input is not
					// blocked, or flag2 bit 4 while the player's owner kind is between 641 and
					// 645.
					int showBeam = (!isInputBlocked() && (a.action == 4 || a.action == 3 || a.action == 2) ? 1 : 0)
							| (a.hasFlag2(4) && player.getOwnerKind() >= 641 && player.getOwnerKind() <= 645 ? 1 : 0);
					if(a.hasFlag2(4)) {
						if(player.hasFlag(65536)) {
							a.setFlag(512);
						} else {
							a.addFlags(512);
						}
					}
					if(showBeam != 0) {
						// The pixel cache is shared by all kind 9 actors. It is built once and
						// never rebuilt, so it keeps the sprite frame as it was on first use.
						if(shadowPixels == null) {
							BitmapWrapper bitmap = renderFrameToBitmap(Game.sprites[8], 0, -65281);
							int width = bitmap.getWidth();
							int height = bitmap.getHeight();
							shadowPixels = new int[width * height];
							extractPixels(bitmap, shadowPixels, width, width, height, -65281);
							shadowWidth = width;
							shadowHeight = height;
						}
						Actor source = Game.controlledActor;
						int fromX = source.getCenterX();
						int fromY = source.getCenterY();
						int toX = a.posX2;
						int toY = a.posY2;
						// For action 2 or flag2 bit 4, the beam starts at the centre of the
						// controlled actor's rect rather than at its centre point.
						if(a.action == 2 || a.hasFlag2(4)) {
							int[] rect = source.getRect(Actor.scratchRect2, 0);
							fromX = rect[0] + rect[2] >> 1;
							int top = rect[1];
							fromY = rect[3] + top >> 1;
						}
						int angle = angleBetween(fromX, fromY, toX, toY);
						if(a.action == 2) {
							// The beam grows with the state timer but never passes the actor.
							int[] offset = polarToCartesian((a.stateTimer + 1) * 24, angle);
							int endX = offset[0] + fromX;
							if(endX > fromX) {
								toX = Math.min(endX, a.posX2);
							} else {
								toX = Math.max(endX, a.posX2);
							}
							int endY = offset[1] + fromY;
							if(endY > fromY) {
								toY = Math.min(endY, a.posY2);
							} else {
								toY = Math.max(endY, a.posY2);
							}
						}
						drawBeam(worldToScreen(fromX), worldToScreen(fromY), worldToScreen(toX), worldToScreen(toY));
					}
					break;
				}
				case 11:
					// When stats2[6] is 4, only the HUD is drawn and the rest of this case is
					// skipped.
					if(a.stats2[6] == 4) {
						a.updateHud(!a.hasFlag2(4) ? 120 : 0);
						break;
					}
					switch(a.action) {
						case 114:
							// A new actor is spawned each time a draw pass sees the second-to-last
							// frame. If that frame lasts several passes, more than one spawn
							// happens.
							if(a.sprite.currentFrame == a.sprite.getFrameCount() - 2) {
								Actor spawned = spawnActor(-4, a.posX2, a.posY2, 13, 0, Game.sprites[20]);
								spawned.flags3 = 401;
								int[] box = a.getHitBox();
								int centerX = box[0] + box[2] >> 1;
								int top = box[1];
								spawned.setTarget(centerX, box[3] + top >> 1);
							}
							break;
						default:
							break;
					}
					a.shootBurst(!a.hasFlag2(4) ? 120 : 0);
					break;
				case 12: {
					int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
					int screenY = a.posY2 - SoundEngine.getLayerOffset();
					// With flag2 bit 2, the sprite is anchored to the top-left of the bounds when
					// stats2[13] has bit 4 set. Otherwise it sits 30 pixels above the top of child
					// 0's bounds, at child 0's x.
					if(a.hasFlag2(2)) {
						if((a.stats2[13] & 4) != 0) {
							screenX = a.bounds[0] - SoundEngine.layerInfo[0][13];
							screenY = a.bounds[1] - SoundEngine.getLayerOffset();
						} else {
							screenX = a.children[0].posX2 - SoundEngine.layerInfo[0][13];
							screenY = a.children[0].bounds[1] - 30 - SoundEngine.getLayerOffset();
						}
					}
					SoundEngine sp = a.sprite;
					sp.offsetX = screenX;
					sp.offsetY = screenY;
					a.sprite.draw();
					break;
				}
				case 13: {
					int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
					int screenY = a.posY2 - SoundEngine.getLayerOffset();
					SoundEngine sp = a.sprite;
					sp.offsetX = screenX;
					sp.offsetY = screenY;
					// A backing frame from Game.sprites[16] is drawn first when stats2[3] is 2 or
					// less, or is 7.
					if(a.stats2[3] <= 2 || a.stats2[3] == 7) {
						Game.sprites[16].drawFrame(Game.graphics, 0, 0, screenX, screenY, 0);
					}
					a.sprite.draw();
					break;
				}
				case 14: {
					int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
					int screenY = a.posY2 - SoundEngine.getLayerOffset();
					switch(a.stats2[11]) {
						case 0:
							switch(a.action) {
								case 1: {
									// Steps toward the target in stats[5], stats[6] by
									// stateTimer*50. When the step falls short of the remaining
									// distance by 55 or less, the line snaps to the target. For a
									// distance of 200 at stateTimer 3, the step is 150; 150-200 =
									// -50, so the full line is drawn.
									int[] step = stepToward(a.stateTimer * 50, a.posX2, a.posY2, a.stats[5], a.stats[6]);
									if(vectorLength(step[0], step[1]) - vectorLength(a.posX2 - a.stats[5], a.posY2 - a.stats[6]) >= -55) {
										step[0] = a.stats[5] - a.posX2;
										step[1] = a.stats[6] - a.posY2;
									}
									CanvasPainter graphics = Game.graphics;
									int startX = a.posX2;
									int startY = a.posY2;
									int endX = a.posX2 + step[0];
									int baseY = a.posY2;
									drawLine(graphics, startX, startY, endX, step[1] + baseY, lineColors);
									break;
								}
								default:
									break;
							}
							break;
						default:
							if(a.stats2[11] == 0 && a.action != 1) {
								break;
							}
							drawLine(Game.graphics, a.posX2, a.posY2, a.stats[5], a.stats[6], lineColors);
							break;
					}
					SoundEngine sp = a.sprite;
					sp.offsetX = screenX;
					sp.offsetY = screenY;
					a.sprite.draw();
					break;
				}
				case 27:
					a.drawSprite();
					break;
				case 31:
					a.clearStatusFlags();
					break;
				case 36:
					a.shootBurst(!a.hasFlag2(4) ? 120 : 0);
					break;
				case 37:
					a.shootBurst(!a.hasFlag2(4) ? 120 : 0);
					if(a.hasFlag2(Integer.MIN_VALUE) && a.action == 109) {
						a.sprite.setTint(Game.pulseValue >> 2);
						continue;
					}
					break;
				case 38: {
					int screenX = a.posX2 - SoundEngine.layerInfo[0][13];
					int screenY = a.posY2 - SoundEngine.getLayerOffset();
					switch(a.stats2[11]) {
						case 0:
							switch(a.action) {
								case 1:
								case 11:
									if(a.stateTimer != 0 && (!a.hasFlag2(16) || Game.frameCounter % 2 != 0)) {
										if(!a.hasFlag2(32)) {
											if(a.getOwnerKind() != 21) {
												int originX = a.posX2;
												int originY = a.posY2;
												int targetX = a.stats[5];
												int targetY = a.stats[6];
												int[] colors = Actor.ringColors;
												// One anti-aliased, wobbling line per color, spread across the beam.
												for(int line = 0; line < colors.length; line++) {
													int mostlyVertical;
													// One line is drawn per colour, offset by one pixel
													// per index across the beam. With three colours the
													// offsets are -1, 0 and +1: along x for mostly
													// vertical beams and along y otherwise.
													if(Math.abs(originX - targetX) <= Math.abs(originY - targetY)) {
														mostlyVertical = 1;
													} else {
														mostlyVertical = 0;
													}
													int normalY = mostlyVertical == 0 ? originX < targetX ? 256 : -256 : 0;
													int shiftX = (mostlyVertical != 0 ? originY > targetY ? 256 : -256 : 0)
															* (line - colors.length / 2) >> 8;
													int shiftY = normalY * (line - colors.length / 2) >> 8;
													// Unlike the other cases, these coordinates are made
													// screen-relative with Game.cameraX and
													// Game.cameraY2.
													int x0 = originX + shiftX - Game.cameraX;
													int y0 = originY + shiftY - Game.cameraY2;
													int x1 = shiftX + targetX - Game.cameraX;
													int y1 = shiftY + targetY - Game.cameraY2;
													int color = colors[line];
													CanvasPainter graphics = Game.graphics;
													int rgb = color & 0xffffff;
													int wobbleStep = 1;
													// Over six two-frame steps the wobble runs
													// 0,1,2,2,1,0; less one, that gives -1,0,1,1,0,-1.
													// The starting jitter is the negation, and it
													// changes one step every 4 pixels.
													int wobble = Game.frameCounter / 2 % 6;
													if(wobble >= 3) {
														wobble = 5 - wobble;
														wobbleStep = -1;
													}
													wobble--;
													int jitter = -wobble;
													int spanX = x1 - x0;
													int spanY = y1 - y0;
													if(spanX < 0) {
														spanX = -spanX;
													}
													if(spanY < 0) {
														spanY = -spanY;
													}
													if(spanX > spanY) {
														int stopX;
														// The endpoints are put in order so the loop always
														// runs from the smaller x to the larger. The stop
														// pixel itself is not drawn.
														if(x1 < x0) {
															stopX = x0;
														} else {
															stopX = x1;
															x1 = x0;
															int swap = y0;
															y0 = y1;
															y1 = swap;
														}
														int width = stopX - x1;
														int rise = y0 - y1;
														int slope;
														if(width != 0) {
															// The slope is 16.16 fixed point: a rise of 10 over
															// a width of 40 gives 16384, a quarter pixel per
															// column.
															slope = (rise << 16) / width;
														} else {
															slope = 0;
														}
														int yFixed = (y1 << 16) + (x1 - x1) * slope + slope;
														int alphaStep = width != 0 ? 0 / width : 0;
														int[] pixels = Level.allocateBuffer((int[]) null);
														int alpha = 10485760;
														for(; x1 < stopX; x1++) {
															// The fractional part of y splits the coverage
															// between two stacked pixels, giving an anti-aliased
															// edge. frac 0 puts all weight on the upper pixel.
															int frac = 0xffff & yFixed;
															pixels[0] = (65535 - frac >> 8) * alpha & ~0xffffff | rgb;
															pixels[1] = (frac >> 8) * alpha & ~0xffffff | rgb;
															Game.drawPixels(graphics, pixels, 0, 1, x1, (yFixed >> 16) + jitter, 1, 2, true,
																	true, 0);
															yFixed += slope;
															alpha += alphaStep;
															if((x1 & 3) == 0) {
																if(jitter > 0) {
																	wobbleStep = -1;
																} else if(jitter < 0) {
																	wobbleStep = 1;
																}
																jitter += wobbleStep;
															}
														}
													} else {
														int stopY;
														int endX;
														// Mirror of the x-major branch with the axes
														// swapped: the loop steps y and keeps x in 16.16
														// fixed point, drawing two pixels side by side.
														if(y1 < y0) {
															stopY = y0;
															endX = x0;
														} else {
															stopY = y1;
															y1 = y0;
															endX = x1;
															x1 = x0;
														}
														int run = endX - x1;
														int height = stopY - y1;
														int slope;
														if(height != 0) {
															slope = (run << 16) / height;
														} else {
															slope = 0;
														}
														int xFixed = (x1 << 16) + (y1 - y1) * slope + slope;
														int alphaStep = height != 0 ? 0 / height : 0;
														int[] pixels = Level.sharedPixels;
														int alpha = 10485760;
														for(; y1 < stopY; y1++) {
															int frac = 0xffff & xFixed;
															pixels[0] = (65535 - frac >> 8) * alpha & ~0xffffff | rgb;
															pixels[1] = (frac >> 8) * alpha & ~0xffffff | rgb;
															Game.drawPixels(graphics, pixels, 0, 2, (xFixed >> 16) + jitter, y1, 2, 1, true,
																	true, 0);
															xFixed += slope;
															alpha += alphaStep;
															if((y1 & 3) == 0) {
																if(jitter > 0) {
																	wobbleStep = -1;
																} else if(jitter < 0) {
																	wobbleStep = 1;
																}
																jitter += wobbleStep;
															}
														}
													}
												}
											}
										} else {
											drawLine(Game.graphics, a.posX2, a.posY2, a.stats[5], a.stats[6], Actor.ringColors);
										}
									}
									break;
								default:
									break;
							}
							break;
						default:
							if(a.stats2[11] == 0 && a.action != 1) {
								break;
							}
							drawLine(Game.graphics, a.posX2, a.posY2, a.stats[5], a.stats[6], Actor.ringColors);
							break;
					}
					SoundEngine sp = a.sprite;
					sp.offsetX = screenX;
					sp.offsetY = screenY;
					a.sprite.draw();
					break;
				}
				case 44:
					a.drawStatus2();
					break;
				case 46:
					a.drawBody();
					break;
				case 48:
					a.drawOverlay();
					break;
				case 49:
					a.drawHighlight();
					break;
				case 50:
					if(a.sprite != null) {
						// Moves at one eighth of the layer scroll: a layer offset of 160 shifts
						// this sprite by 20.
						int screenX = a.posX2 - (SoundEngine.layerInfo[0][13] >> 3);
						int screenY = a.posY2 - (SoundEngine.getLayerOffset() >> 3);
						SoundEngine sp = a.sprite;
						sp.offsetX = screenX;
						sp.offsetY = screenY;
						a.sprite.draw();
					}
					break;
				case 51:
					switch(a.getOwnerKind()) {
						case 10:
						case 11:
						case 12:
						case 13:
							break;
						default:
							a.drawSprite();
							break;
					}
					break;
				case 54:
					if(!a.hasFlag2(1)) {
						a.drawSprite();
					}
					break;
				case 55:
					a.drawStatus();
					break;
				case 56:
					a.drawEffect();
					break;
				case 58:
					a.updateState();
					break;
				case 59:
					a.updateChildren();
					// Ends with continue, so the end-of-loop updateVolume is skipped for this
					// kind.
					continue;
				case 62:
					a.drawEffect2();
					break;
				case 63: {
					// markFlag(11) and clearTileFlag(11) bracket the HUD draw so cameraData[11][1]
					// holds the slot count only during that call. A count of zero or less leaves
					// the flag unset.
					int textSlotCount = a.getHp2();
					if(textSlotCount > 0) {
						Game.markFlag(11);
						Game.cameraData[11][1] = textSlotCount;
					}
					a.updateHud(0);
					Game.clearTileFlag(11);
					break;
				}
				case 64:
					a.drawMarker2();
					break;
				case 65:
					a.updateGuard();
					break;
				case 67:
					a.drawHighlight2();
					break;
				case 68:
					a.drawSprite3();
					break;
				case 69:
					a.drawTrail2();
					break;
				case 71:
					a.drawTimerBar();
					break;
				case 72:
					a.drawSprite2();
					break;
				case 73:
					a.showHealthBar();
					break;
				case 74:
					a.drawEffects2();
					break;
				case 76:
					a.drawBackground();
					break;
				case 80:
					a.drawEffects3();
					break;
				case 82:
					a.updateCamera();
					break;
				case 84:
					a.drawPath();
					break;
				case 85:
					a.updateTouch();
					break;
				case 500:
				case 503:
					break;
				case 501:
					// Layer 0 is placed exactly at the camera, with no parallax factor.
					SoundEngine.setLayerPosition(0, Game.cameraX, Game.cameraY2);
					SoundEngine.drawLayer(Game.graphics, 0, 0, 0);
					break;
				case 502:
					// Layers 1 and 3 are skipped only when levelFlags is 2 and the current level
					// is 7 at the same time.
					if(Game.levelFlags[Game.currentLevel2] != 2
							|| Game.currentLevel2 != 7) {
						SoundEngine.setLayerPosition(1, Game.cameraX, Game.cameraY2);
						SoundEngine.drawLayer(Game.graphics, 0, 0, 1);
					}
					break;
				case 504:
					if(Game.levelFlags[Game.currentLevel2] != 2
							|| Game.currentLevel2 != 7) {
						SoundEngine.setLayerPosition(3, Game.cameraX, Game.cameraY2);
						SoundEngine.drawLayer(Game.graphics, 0, 0, 3);
					}
					break;
				case 505:
					// During phase 19 with input unlocked, flag2 bit 32 is copied from the entity
					// helper onto this actor.
					if(Game.phase == 19 && !Game.inputLocked && Game.entityHelper != null) {
						if(Game.entityHelper.hasFlag2(32)) {
							a.addFlags2(32);
							a.setTarget(0, 0);
						} else {
							a.applyStatusFlag(32);
						}
					}
					// Drawing goes ahead when levelFlags is 2 or 3, or when it is 0 or 1 and flag2
					// bit 32 is set; any other state stops here.
					if((Game.levelFlags[Game.currentLevel2] != 0 && Game.levelFlags[Game.currentLevel2] != 1 || !a.hasFlag2(32))
							&& Game.levelFlags[Game.currentLevel2] != 3 && Game.levelFlags[Game.currentLevel2] != 2) {
						break;
					}
					if(Game.entityHelper != null && Game.entityHelper.hasFlag2(16)) {
						SoundEngine.setLayerPosition(4,
								(Game.hudTop - Drawable2.screenWidth) * Game.cameraX / (Game.actorType - Drawable2.screenWidth),
								(Game.entityType - Drawable2.screenHeight) * Game.cameraY2 / (Game.backgroundHeight - Drawable2.screenHeight));
						SoundEngine.drawLayer(Game.altGraphics, 0, 0, 4);
						// Shift every 4-pixel row sideways by a sine wave.
						int rowTick = Actor.actionTimer;
						// Each 4-pixel band of the screen bitmap is shifted by a sine value. The
						// phase advances 16 per band and 16 per frame, and (wave+128)>>8 rounds
						// the shift to whole pixels.
						for(int rowY = 0; rowY < Drawable2.screenHeight; rowY += 4) {
							int wave = Game.sinFixed(Game.barDelta - rowTick) << 4;
							int fadeValue = Game.fadeSteps;
							rowTick += 16;
							Game.drawRowShifted(Game.screenBitmap, rowY, Drawable2.screenWidth, wave + 128 >> 8, rowY);
						}
						Actor.actionTimer += 16;
						// The clip is reset to the full screen so later draws are not limited by
						// an earlier clip.
						Game.graphics.setClipRegion(0, 0, Drawable2.screenWidth, Drawable2.screenHeight);
						break;
					}
					if(Game.layers[0] != null) {
						// Unlike the kind -4 formula, this offset is positive, and the vertical
						// axis uses the same mapping against backgroundHeight.
						SoundEngine.setLayerPosition(4,
								(Game.hudTop - Drawable2.screenWidth) * Game.cameraX / (Game.actorType - Drawable2.screenWidth),
								(Game.entityType - Drawable2.screenHeight) * Game.cameraY2 / (Game.backgroundHeight - Drawable2.screenHeight));
						SoundEngine.drawLayer(Game.graphics, 0, 0, 4);
					}
					break;
				case 506: {
					if(Game.phase == 19 && !Game.inputLocked && Game.entityHelper != null) {
						if(Game.entityHelper.hasFlag2(8)) {
							a.addFlags2(8);
							a.setTarget(0, 0);
						} else {
							a.applyStatusFlag(8);
						}
					}
					// During phases 27 and 29, or phase 19 with input locked on screen 27 or 29,
					// the frame kept from the last call in flags2 is reused. In those phases the
					// position is not recomputed.
					if(a.hasFlag2(8) && Game.levelFlags[Game.currentLevel2] != 2) {
						int frame = 0;
						int keepFrame;
						if(Game.phase != 27 && Game.phase != 29
								&& (Game.phase != 19 || !Game.inputLocked || Game.currentScreenId != 27 && Game.currentScreenId != 29)) {
							keepFrame = 0;
						} else {
							keepFrame = 1;
						}
						if(keepFrame != 0) {
							frame = a.flags2;
						}
						int layerWidth = Game.layers[9].getWidth(Game.layers[9].getSlot(frame, 0));
						int layerHeight = Game.layers[9].getHeight(Game.layers[9].getSlot(frame, 0));
						if(Game.entityHelper != null) {
							frame = Game.entityHelper.stats2[3];
							int areaWidth = Game.entityHelper.bounds[2] - Game.entityHelper.bounds[0];
							int areaHeight = Game.entityHelper.bounds[3] - Game.entityHelper.bounds[1];
							if(keepFrame == 0) {
								// Maps the camera's travel across the helper's area onto the
								// layer's travel. With an area 960 wide, a layer 720 wide, a
								// screen 480 wide and the camera 240 into the area, the result is
								// -240*240/480 = -120. An area exactly one screen wide gives 0.
								a.posX2 = areaWidth - Drawable2.screenWidth == 0 ? 0
										: -(Game.cameraX - Game.entityHelper.bounds[0]) * (layerWidth - Drawable2.screenWidth)
												/ (areaWidth - Drawable2.screenWidth);
							}
							if(Game.entityHelper.hasFlag2(128)) {
								// Flag2 bit 128 overrides this with a fixed half-speed scroll
								// relative to the area's left edge.
								a.posX2 = -(Game.cameraX - Game.entityHelper.bounds[0]) >> 1;
							}
							if(keepFrame == 0) {
								a.posY2 = areaHeight - Drawable2.screenHeight != 0 && layerHeight <= areaHeight
										? -(Game.cameraY2 - Game.entityHelper.bounds[1]) * (layerHeight - Drawable2.screenHeight)
												/ (areaHeight - Drawable2.screenHeight)
										: 0;
							}
						}
						if(Game.layers[9] != null) {
							if(Game.entityHelper != null && Game.entityHelper.hasFlag2(16)) {
								int rowTick = Actor.actionTimer;
								int rowY = 0;
								while(rowY < Drawable2.screenHeight) {
									int wave = Game.sinFixed(Game.barDelta - rowTick) << 4;
									int fadeValue = Game.fadeSteps;
									// Each 4-pixel band is clipped and drawn with its own sine
									// shift. The -16 compensates for the shift so bands stay
									// roughly in place.
									Game.graphics.setClipRegion(0, rowY, Drawable2.screenWidth, 4);
									Game.layers[9].drawFrame(Game.graphics, frame, 0, (wave + 128 >> 8) + a.posX2 - 16, a.posY2, 0);
									rowY += 4;
									rowTick += 16;
								}
								Actor.actionTimer += 16;
								Game.graphics.setClipRegion(0, 0, Drawable2.screenWidth, Drawable2.screenHeight);
							} else {
								if(a.posX2 + layerWidth < Drawable2.screenWidth) {
									// Tile the layer horizontally across the screen.
									while(true) {
										Game.layers[9].drawFrame(Game.graphics, frame, 0, a.posX2, a.posY2, 0);
										if(a.posX2 + layerWidth >= Drawable2.screenWidth) {
											break;
										}
										a.posX2 += layerWidth;
									}
								} else {
									Game.layers[9].drawFrame(Game.graphics, frame, 0, a.posX2, a.posY2, 0);
								}
								if(frame == 0
										&& (Game.levelFlags[Game.currentLevel2] == 0 || Game.levelFlags[Game.currentLevel2] == 2)) {
									Game.sprites[40].drawFrame(Game.graphics, frame + 5,
											Game.frameCounter % Game.sprites[40].getSequenceLength(5), a.posX2, a.posY2, 0);
								}
							}
						}
						// The chosen frame is stored in flags2 so the reuse path above can pick it
						// up next time.
						a.flags2 = frame;
						break;
					}
					Level background = Game.layers[8];
					int frame = 0;
					// Levels with flag2 bit 8 use layer 9 instead of layer 8, and frame 2 of it
					// when levelFlags is 2.
					if(Game.currentLevel.hasFlag2(8)) {
						background = Game.layers[9];
						if(Game.levelFlags[Game.currentLevel2] == 2) {
							frame = 2;
						}
					}
					int[] layerBounds = Actor.queueC;
					background.getBounds(layerBounds, frame, 0, 0);
					// The layer width stored here is the one the parallax formulas in this case
					// and in kind -4 use.
					Game.frameOffsetX = layerBounds[2];
					int scrollX;
					if(Game.levelFlags[Game.currentLevel2] == 2) {
						// With levelFlags 2, an anchor other than the initial value is added to
						// the parallax scroll, and the result is kept in scrollOffset.
						if(scrollAnchor != -86065491) {
							scrollX = scrollAnchor - (Game.frameOffsetX - Drawable2.screenWidth) * Game.cameraX
									/ (Game.actorType - Drawable2.screenWidth);
						} else {
							scrollX = -(Game.frameOffsetX - Drawable2.screenWidth) * Game.cameraX
									/ (Game.actorType - Drawable2.screenWidth);
						}
						scrollOffset = scrollX;
					} else {
						scrollX = -(Game.frameOffsetX - Drawable2.screenWidth) * Game.cameraX
								/ (Game.actorType - Drawable2.screenWidth);
					}
					if(Game.paused) {
						scrollX = 0;
					}
					if(background != null) {
						background.drawFrame(Game.graphics, frame, 0, scrollX, 0, 0);
						// A second copy is drawn one layer width to the right when the first one
						// ends before the screen edge. A layer 600 wide at scrollX -200 ends at
						// 400, so the copy starts at 400 when the screen is 480 wide.
						if(Game.frameOffsetX + scrollX < Drawable2.screenWidth) {
							background.drawFrame(Game.graphics, frame, 0, scrollX + Game.frameOffsetX, 0, 0);
						}
						if(Game.levelFlags[Game.currentLevel2] == 0
								|| Game.currentLevel2 != 7 && Game.levelFlags[Game.currentLevel2] == 2) {
							Game.sprites[40].drawFrame(Game.graphics, 2,
									Game.frameCounter % Game.sprites[40].getSequenceLength(2), scrollX, 0, 0);
						}
						// When the helper has flag2 bit 16, the background is also drawn into
						// altGraphics, which the row-distortion path of kind 505 draws into.
						if(Game.entityHelper != null && Game.entityHelper.hasFlag2(16)) {
							background.drawFrame(Game.altGraphics, 0, 0, scrollX, 0, 0);
							if(Game.levelFlags[Game.currentLevel2] == 0
									|| Game.currentLevel2 != 7 && Game.levelFlags[Game.currentLevel2] == 2
											&& Game.currentLevel.hasFlag2(8)) {
								Game.sprites[40].drawFrame(Game.altGraphics, 2,
										Game.frameCounter % Game.sprites[40].getSequenceLength(2), scrollX, 0, 0);
							}
						}
					}
					break;
				}
				default:
					a.drawSprite();
					break;
			}
			// In phases 19 and 27, every actor that reaches this point gets updateVolume after it
			// is drawn.
			if(Game.phase == 19 || Game.phase == 27) {
				updateVolume(a);
			}
		}
		boolean overlayActive = Game.overlayActive;
	}
}
