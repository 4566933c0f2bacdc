/*
 * Keeps the scene's actors in five doubly linked lists, each sorted by a depth, row and column
 * key, and runs them each tick. create builds an actor from a level record (data) and links it
 * with addToLayer. updateAll walks every list and runs the per-type logic: grid-aligned player
 * walking with a companion two steps behind, touch-activated objects, trigger zones and save
 * points. updateAllLayers and render draw the first three lists in two passes, split by flag 16.
 * Positions are 24.8 fixed-point world pixels on a 20-pixel tile grid, turned into screen
 * coordinates with GameCanvas.offsetX3/offsetY4 on a 240x320 view. resortLayerOne re-sorts list 1
 * after movement, and initMap must run before the path branches use targetCell, nextCell and
 * pathFinder.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

final class GameActor {
	/**
	 * Neighbours in the layer list this actor is linked into; both are null once remove() has run.
	 */
	GameActor next, prev;
	/**
	 * Animation and drawing state; the trigger types 101–108 never build one, so it stays null for
	 * them.
	 */
	TileMapRenderer anim;
	/**
	 * Level record the actor was built from: [1] group id, [2]/[3] spawn position in pixels, [4]
	 * initial flags, [5] start frame or area width. Higher slots mean different things per type.
	 */
	int[] data;
	int groupId;
	int type;
	/**
	 * Bit set: 0x1 mirrors the sprite at creation, 0x2 marks the actor inactive (most update
	 * branches skip it and render does not draw it), 0x4 hides it, 0x10 moves it to the post pass.
	 * The other bits hold per-type state, such as 0x100, 0x800, 0x1000, 0x2000 and 0x4000.
	 */
	int flags;
	int timer;
	int state;
	/**
	 * World position in 24.8 fixed point: posX >> 8 gives pixels and (posX >> 8) / 20 the tile
	 * column.
	 */
	int posX, posY;
	/**
	 * Screen position in pixels, refreshed by computeLocal from the world position minus the
	 * camera offset; trigger types 101–108 start with their raw spawn pixels here.
	 */
	private int localX;
	int localY;
	/**
	 * Position before the last step; type 91 in state 4 instead takes its resume velocity from
	 * these fields.
	 */
	int prevX, prevY;
	/**
	 * Per-tick displacement in 24.8 fixed point; setDirection uses 2560, which is 10 pixels per
	 * tick. Type 54 reuses velX as a countdown.
	 */
	int velX, velY;
	/**
	 * Cached key from computeSortKey that sets list order; resortLayerOne compares it with a fresh
	 * key to find actors that moved.
	 */
	private int sortKey;
	/**
	 * High part of the sort key. Lists are drawn head first, so 0 draws before actors at the
	 * default 50, and 100 draws after them.
	 */
	private int depthBase;
	/**
	 * Index into layers while linked, -1 otherwise; remove() uses it to update the list head.
	 */
	int layer = -1;
	/**
	 * Linked helper actor: the type 300 effect spawned by this actor, or, for a type 300 actor,
	 * the owner that spawned it.
	 */
	private GameActor effect;
	/**
	 * Actor this one reacts to. For type 105 it is the entity named by data[16]; a controller
	 * found by a 105 or 106 trigger gets its target pointed back at that trigger.
	 */
	private GameActor target;
	/**
	 * Fade state run by startFade and updateFade; fadeLevel moves by fadeStep per call until it
	 * leaves 0..255.
	 */
	int fadeTimer;
	boolean fading;
	private int fadeLevel;
	int fadeStep;
	/**
	 * Heads of the five layer lists, each ordered by ascending sort key.
	 */
	static GameActor[] layers = new GameActor[5];
	/**
	 * The type 56 actor set by create. The player update and stopPlayerMove dereference it, so a
	 * type 56 actor must be created before a type 55 actor is updated.
	 */
	static GameActor companion;
	// Read and written by the canvas and the dialogue code.
	static int selectedIndex;
	static boolean movePending;
	static int startIndex;
	/**
	 * Set to a type 53 actor whose frame-34 branch starts a camera scroll toward it.
	 */
	static GameActor player;
	/**
	 * State value that makes a type 106 trigger run data[9] and leave MathUtil.targetActor unset.
	 */
	public static int noFrame = -1;
	/**
	 * Counts ticks of the save-point sequence in type 110; create resets it for each save point,
	 * and it is reset again when the save point is removed.
	 */
	static int saveCounter = 0;
	/**
	 * Set once a save point has registered the layer heads; render shows the saving text only
	 * while it is set.
	 */
	static boolean saveTriggered = false;
	/**
	 * Player's screen position, copied each tick by the player update; isTouching measures
	 * distances from it.
	 */
	public static int focusX = 0;
	public static int focusY = 0;
	/**
	 * Set while no direction key is held and cleared when a footstep sound starts, so each key
	 * press yields at most one footstep.
	 */
	static boolean audioLock = false;
	/**
	 * Player trail: the last five positions and directions, newest at index 0, shifted on each
	 * successful step. create fills all five slots with the spawn point.
	 */
	static int[] traceX = new int[5];
	static int[] traceY = new int[5];
	static int[] traceDir = new int[5];
	/**
	 * Player's current direction code: 128 is +X, 256 is -X, 192 is -Y and 64 is +Y.
	 */
	static int moveDir;
	/**
	 * Key direction held while the player realigns in state 2; it is restored as moveDir on
	 * arrival.
	 */
	static int savedDir;
	/**
	 * Fixed-point coordinate the player walks to in states 2 and 3.
	 */
	static int targetX;
	static int targetY;
	/**
	 * Set to 1 when the last step moved the player away from the companion and left it more than
	 * 20 pixels off; the companion moves only while it is 1.
	 */
	static int followState;
	/**
	 * Last footstep sound id played, within 41..53.
	 */
	static int soundIndex;
	/**
	 * Direction the companion faces, taken from the trail or set when a trigger turns the party.
	 */
	static int companionDir;
	/**
	 * Path search set up by initMap and run by types 105 and 106 when a touch needs the player to
	 * walk to an area.
	 */
	public static PathFinder pathFinder;
	/**
	 * Row-major copy of the tile grid, indexed y * cols + x, handed to pathFinder.init.
	 */
	public static byte[] mapData;
	/**
	 * Fixed arguments passed to pathFinder.init after the grid size and map; initMap sets them to
	 * 10, 10, 5 and 4.
	 */
	public static int pathStartX;
	public static int pathStartY;
	public static int pathRangeX, pathRangeY;
	/**
	 * Tile coordinates for a path: targetCell is the player's tile and nextCell a free tile next
	 * to the touched area. initMap sets both to -1.
	 */
	public static int[] targetCell;
	public static int[] nextCell;
	static int scratchInt;

	/**
	 * True only for a 90-degree turn, from horizontal (128, 256) to vertical (192, 64) or back.
	 * Any other pair, including an unknown current code, gives false. The player code uses it to
	 * decide whether a direction change first needs a realignment to the tile centre.
	 */
	private static boolean canTurn(int currentDir, int targetDir) {
		if (currentDir != 128 && currentDir != 256) {
			if (currentDir == 64 || currentDir == 192) {
				return targetDir == 256 || targetDir == 128;
			}
		} else {
			return targetDir == 192 || targetDir == 64;
		}
		return false;
	}

	/**
	 * True when (x, y) is inside the grid and its tile value is 0. Every other value blocks,
	 * including the 100 written under types 57–64.
	 */
	private static boolean isFreeCell(int x, int y) {
		return y >= 0 && y < TileMapRenderer.getTileRows() && x >= 0 && x < TileMapRenderer.getTileCols() && TileMapRenderer.getTileAt(x, y) == 0;
	}

	/**
	 * Maps an animation index to a direction code by index % 4: 0→192, 1→256, 2→64, 3→128. These
	 * match setDirection's frames; for example, walking frame 7 and standing frame 3 both give
	 * 128.
	 */
	static int directionOf(int cardinal) {
		return cardinal % 4 == 3 ? 128 : (cardinal % 4 == 1 ? 256 : (cardinal % 4 == 0 ? 192 : 64));
	}

	/**
	 * Inserts a into the sorted list. It walks past every actor whose current key is smaller, so
	 * it lands in front of the first actor with an equal or larger key. The keys of existing
	 * actors are recomputed during the walk rather than read from sortKey. The actor must not
	 * already be linked, or its old neighbours keep stale pointers.
	 */
	static void addToLayer(GameActor a, int layerIdx) {
		a.layer = layerIdx;
		a.sortKey = a.computeSortKey();
		GameActor first = layers[layerIdx];
		GameActor p = null;
		while(first != null && (a.sortKey > first.computeSortKey())) {
			p = first;
			first = first.next;
		}

		a.prev = p;
		a.next = first;
		if(p == null) {
			layers[layerIdx] = a;
		}
		else {
            p.next = a;
        }

		if(first != null) {
            first.prev = a;
        }
	}

	/**
	 * Has the same effect as a type 102 trigger firing. It runs GameState.applyTrigger with the
	 * item's data[7] and the entities named by data[8] and data[9], then switches to screen 102.
	 * itemId must resolve to an entity, because src.data is read directly.
	 */
	static void triggerLink(int itemId) {
		GameActor src = GameCanvas.findEntityById(itemId);
		GameActor a = GameCanvas.findEntityById(src.data[8]);
		GameActor b = GameCanvas.findEntityById(src.data[9]);
		GameState.applyTrigger(src.data[7], a, b);
		GameCanvas.setScreen(102);
	}

	/**
	 * Only the rectangle's centre matters: there is a hit when focusX/focusY lies within 50 px of
	 * it. Example: a 40x60 rect at 100,100 has centre 120,130. A focus at 150,170 is exactly 50
	 * away and does not hit. Always false unless getPressedKey() returns 11 or 5.
	 */
	static boolean isTouching(int rx, int ry, int rw, int rh) {
		boolean hit = false;
		int mode = GameCanvas.getPressedKey();
		if (mode == 11 || mode == 5) {
			int cx = rx + rw / 2;
			int cy = ry + rh / 2;
			double dist = Math.sqrt(1.0D * (focusX - cx) * (focusX - cx) + (focusY - cy) * (focusY - cy));
			if (dist < 50.0D) {
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * Empties each list by removing its head until none is left; remove() advances layers[i] on
	 * each call.
	 */
	static void removeAllLayers() {
		for (int i = 0; i < 5; ++i) {
			while (layers[i] != null) {
                layers[i].remove();
            }
		}
	}

	// Orders by depth first, then by row, then by column.
	private int computeSortKey() {
		// Example: depthBase 50, pixel row 100 and column 30 give 50·2^20 + 100·1024 + 30 =
		// 52531230. Row and column have ten bits each, so the order holds while both stay within
		// 0..1023.
		return (depthBase << 20) + (GameCanvas.toPixels(posY) << 10) + GameCanvas.toPixels(posX);
	}

	/**
	 * Builds an actor from a level record and links it into the given layer. The type picks the
	 * sprite sheet and start frame: 52–54 use sprites[29..31], 55–81 use sprites[40..66] (61 uses
	 * sprites[40] frame 0 and starts hidden), 91–98 use sprites[32..39], and 110 uses sprites[30].
	 * Types 101–108 get no animation. Any other type becomes -1, and updateAll removes it on its
	 * next pass.
	 */
	public static GameActor create(int type, int layer, int[] data) {
		int i = 0;
		GameActor actor = new GameActor();
		actor.type = type;
		actor.data = data;
		actor.groupId = data[1];
		actor.flags = actor.data[4];
		// Default depth. The branches below lower it to 0, or raise it to 100 for type 53 with
		// frame 6, which changes the sort key computed at the end.
		actor.depthBase = 50;
		actor.posX = GameCanvas.toFixed8(data[2]);
		actor.posY = GameCanvas.toFixed8(data[3]);

		switch (actor.type) {
			case 52:
			case 53:
			case 54: {
				if (actor.type == 53 && data[5] == 6) {
					actor.depthBase = 100;
				} else {
					actor.depthBase = 0;
				}

				SpriteSheet sprite = GameCanvas.sprites[29 + actor.type - 52];
				// localX/localY are still 0 here; render moves the animation to the real screen
				// position before drawing.
				actor.anim = new TileMapRenderer(sprite, actor.localX, actor.localY);

				// Any exception from selectFrame is swallowed, so a start frame the sheet rejects
				// does not abort creation.
				try {
					// Type 54 with frame 37 is selected with 1 instead of -1. updateAll waits for
					// that frame's isDone before switching it to frame 1 and starting the
					// countdown.
					if (data[5] == 37 && actor.type == 54) {
						actor.anim.selectFrame(data[5], 1);
					} else {
						actor.anim.selectFrame(data[5], -1);
					}
				} catch (Exception ignored) {
				}

				// Runs one behaviour step now, before addToLayer links the actor (layer is still
				// -1 at this point).
				if (actor.type == 53) {
					actor.updateBehavior();
				}
				break;
			}
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81: {
				actor.computeLocal();
				SpriteSheet spriteB = GameCanvas.sprites[40 + actor.type - 55];
				if (actor.type == 61) {
					actor.anim = new TileMapRenderer(GameCanvas.sprites[40], actor.localX, actor.localY);
					actor.anim.selectFrame(0, -1);
					actor.addFlag(4);
				} else {
					actor.anim = new TileMapRenderer(spriteB, actor.localX, actor.localY);
					actor.anim.selectFrame(data[5], -1);
				}

				// The type 55 actor becomes the player. Its facing comes from its start frame, and
				// the whole trail starts at the spawn point, so the companion copies a real
				// position on its first follow step.
				if (actor.type == 55) {
					GameCanvas.focusActor = actor;
					moveDir = directionOf(actor.anim.index);

					for (i = 0; i < 5; ++i) {
						traceX[i] = actor.posX;
						traceY[i] = actor.posY;
						traceDir[i] = moveDir;
					}
				} else if (actor.type == 56) {
					companion = actor;
					// The companion starts with flag 0x1000, meaning not following, when
					// GameCanvas.cameraX2 is 0.
					if (GameCanvas.cameraX2 == 0) {
                        actor.addFlag(4096);
                    }
				}

				break;
			}
			case 91:
			case 92:
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 98: {
				actor.depthBase = 0;
				SpriteSheet spriteC = GameCanvas.sprites[32 + actor.type - 91];
				// Types 93 and 95 switch their sheet to variant 1 when cameraX2 is 2 or 4
				// respectively. The change is made on the sheet object held in GameCanvas.sprites.
				if (GameCanvas.cameraX2 == 2 && actor.type == 93) {
                    spriteC.setVariant(1);
                }

				if (GameCanvas.cameraX2 == 4 && actor.type == 95) {
                    spriteC.setVariant(1);
                }


				actor.anim = new TileMapRenderer(spriteC, actor.localX, actor.localY);

				try {
					actor.anim.selectFrame(data[5], -1);
				} catch (Exception ignored) {
				}
				break;
			}
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108: {
				// Trigger areas keep their raw record pixels until render's computeLocal replaces
				// them with screen coordinates.
				actor.localX = data[2];
				actor.localY = data[3];
				actor.state = 0;
				break;
			}
			case 110: {
				actor.computeLocal();
				SpriteSheet sc = GameCanvas.sprites[30];
				actor.anim = new TileMapRenderer(sc, actor.localX, actor.localY);
				actor.anim.selectFrame(data[5], -1);
				// A new save point resets the shared save countdown.
				saveCounter = 0;
				actor.depthBase = 0;
				break;
			}
			default:
				actor.type = -1;
		}


		// Flag 0x1 from data[4] mirrors the sprite; actors without an animation ignore it.
		if(actor.anim != null) {
			if(actor.hasFlag(0x1)) {
                actor.setMirrored(true);
            }
		}

		// Linked last, once depthBase and position are final, so the stored sort key matches the
		// actor's type.
		addToLayer(actor, layer);
		return actor;
	}

	/**
	 * Uses strict bounds: a touch exactly on an edge, such as touchX == rx, counts as outside.
	 * Returns false while no touch is active.
	 */
	static boolean isTapInside(int rx, int ry, int rw, int rh) {
		return GameCanvas.touchActive 
                && GameCanvas.touchX > rx 
                && GameCanvas.touchX < rx + rw 
                && GameCanvas.touchY > ry 
                && GameCanvas.touchY < ry + rh;
	}

	/**
	 * Screen position is the pixel world position minus the camera offset. Run by render each
	 * frame and by create for types 55–81 and 110.
	 */
	private void computeLocal() {
		localX = GameCanvas.toPixels(posX) - GameCanvas.offsetX3;
		localY = GameCanvas.toPixels(posY) - GameCanvas.offsetY4;
	}

	/**
	 * Halts the player (velocity 0, state 0) and shows the standing frame for its facing, index %
	 * 4; the companion gets the same standing frame. Needs both focusActor and companion.
	 */
	private static void stopPlayerMove() {
		GameCanvas.focusActor.velX = 0;
		GameCanvas.focusActor.velY = 0;
		GameCanvas.focusActor.state = 0;
		GameCanvas.focusActor.anim
				.selectFrame(GameCanvas.focusActor.anim.index % 4, -1);
		companion.anim
				.selectFrame(GameCanvas.focusActor.anim.index % 4, -1);
	}

	/**
	 * Tests whether the player stands in a strip beside this area, chosen by data[15]. Bits 1 or 2
	 * give a horizontal strip from the actor's x over data[5] pixels, within 100 pixels
	 * vertically; bit 1 also rejects a player above the actor. Bits 4 or 8 give a vertical strip
	 * over data[6] pixels, within 100 pixels horizontally. With none of these bits it returns
	 * false. Example: actor at 200,300, data[5]=60 and bit 1 set: a player at 230,320 passes, one
	 * at 230,290 fails.
	 */
	private boolean isNearPlayer() {
		int halfMajor = 0;
		int pX = GameCanvas.focusActor.posX >> 8;
		int pY = GameCanvas.focusActor.posY >> 8;
		int ownX = this.posX >> 8;
		int ownY = this.posY >> 8;

		if (type == 106) {
			if ((data[15] & 1) != 0 || (data[15] & 2) != 0) {
				halfMajor = data[5];

				if (pX >= ownX && pX <= ownX + halfMajor && GameCanvas.abs(ownY - pY) < 100) {
					if ((data[15] & 1) != 0 && pY < ownY) {
                        return false;
                    }
					return true;
				}
				return false;
			}

			if ((data[15] & 4) != 0 || (data[15] & 8) != 0) {
				halfMajor = data[6];
				if (pY >= ownY && pY <= ownY + halfMajor && GameCanvas.abs(ownX - pX) < 100) {
                    return true;
                }
				return false;
			}
		} else {
			if ((data[15] & 1) != 0 || (data[15] & 2) != 0) {
				halfMajor = data[5];
				if (pX >= ownX && pX <= ownX + halfMajor && GameCanvas.abs(ownY - pY) < 100) {
					if ((data[15] & 1) != 0 && pY < ownY) {
                        return false;
                    }
					return true;
				}
				return false;
			}

			if ((data[15] & 4) != 0 || (data[15] & 8) != 0) {
				halfMajor = data[6];
				if (pY >= ownY && pY <= ownY + halfMajor && GameCanvas.abs(ownX - pX) < 100) {
                    return true;
                }
				return false;
			}
		}

		return false;
	}

	// Looks for a free tile at the center of this trigger area, or up to two tiles away in its facing direction.
	private boolean findFreeCell() {
		// Centre of the area in pixels, then in tiles. Example: position 100,60 with data[5]=40
		// and data[6]=40 gives centre 120,80, which is tile 6,4.
		int halfW = data[5];
		int halfH = data[6];
		int midX = (posX >> 8) + halfW / 2;
		int midY = (posY >> 8) + halfH / 2;
		int cx = midX / 20;
		int cy = midY / 20;
		int dir = data[15];

		if (TileMapRenderer.getTileAt(cx, cy) == 0) {
			nextCell[0] = cx;
			nextCell[1] = cy;
			return true;
		}

		// k starts at 0, which repeats the centre tile. Only the first set bit of data[15], in the
		// order 1, 2, 4, 8, is searched; with bit 1, rows cy+1 and cy+2 are tried. The result goes
		// into nextCell, so initMap must have run.
		for (int k = 0; k < 3; ++k) {
			if ((dir & 1) != 0) {
				if (TileMapRenderer.getTileAt(cx, cy + k) == 0) {
					nextCell[0] = cx;
					nextCell[1] = cy + k;
					return true;
				}
			} else if ((dir & 2) != 0) {
				if (TileMapRenderer.getTileAt(cx, cy - k) == 0) {
					nextCell[0] = cx;
					nextCell[1] = cy - k;
					return true;
				}
			} else if ((dir & 4) != 0) {
				if (TileMapRenderer.getTileAt(cx - k, cy) == 0) {
					nextCell[0] = cx - k;
					nextCell[1] = cy;
					return true;
				}
			} else if ((dir & 8) != 0) {
				if (TileMapRenderer.getTileAt(cx + k, cy) == 0) {
					nextCell[0] = cx + k;
					nextCell[1] = cy;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True when the screen position lies strictly inside the 240x320 view; the edges themselves
	 * count as off-screen.
	 */
	private boolean isOnScreen() {
		return localX > 0 && localX < 240 && localY > 0 && localY < 320;
	}

	/**
	 * Settles nextCell on a free tile: itself if free, otherwise the first free neighbour in the
	 * order +x, -x, +y, -y, moving nextCell there. It returns true only when that tile differs
	 * from targetCell, so a walk starts only if the player is not already on it. It also returns
	 * false when no free tile is found, leaving nextCell unchanged.
	 */
	private static boolean advanceNextCell() {
		if (TileMapRenderer.getTileAt(nextCell[0], nextCell[1]) == 0) {
			if (targetCell[0] != nextCell[0] || targetCell[1] != nextCell[1]) {
                return true;
            }
			return false;
		}

		if (TileMapRenderer.getTileAt(nextCell[0] + 1, nextCell[1]) == 0) {
			++nextCell[0];
			if (targetCell[0] != nextCell[0] || targetCell[1] != nextCell[1]) {
                return true;
            }
			return false;
		}

		if (TileMapRenderer.getTileAt(nextCell[0] - 1, nextCell[1]) == 0) {
			--nextCell[0];
			if (targetCell[0] != nextCell[0] || targetCell[1] != nextCell[1]) {
                return true;
            }
			return false;
		}

		if (TileMapRenderer.getTileAt(nextCell[0], nextCell[1] + 1) == 0) {
			++nextCell[1];
			if (targetCell[0] != nextCell[0] || targetCell[1] != nextCell[1]) {
                return true;
            }
			return false;
		}

		if (TileMapRenderer.getTileAt(nextCell[0], nextCell[1] - 1) == 0) {
			--nextCell[1];
			if (targetCell[0] != nextCell[0] || targetCell[1] != nextCell[1]) {
                return true;
            }
			return false;
		}

		return false;
	}

	/**
	 * Snapshots the current tile grid, with values stored as bytes, and resets the path state.
	 * Must run after the tile map is loaded and before types 105 and 106 can start a path.
	 */
	static void initMap() {
		int w = TileMapRenderer.getTileCols();
		int h = TileMapRenderer.getTileRows();
		mapData = new byte[w * h];
		int idx = 0;

		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {
				mapData[idx++] = (byte) TileMapRenderer.getTileAt(x, y);
			}
		}

		targetCell = new int[2];
		nextCell = new int[2];
		targetCell[0] = -1;
		targetCell[1] = -1;
		nextCell[0] = -1;
		nextCell[1] = -1;

		pathStartX = 10;
		pathStartY = 10;
		pathRangeX = 5;
		pathRangeY = 4;
		pathFinder = new PathFinder();
	}

	/**
	 * Picks type 91's facing frame from its velocity. The larger axis wins, and ties or zero
	 * velocity go to the vertical branch: frame 3 for +X, 2 for -X, 1 for +Y and 0 otherwise.
	 * Example: velocity (-512, 256) gives frame 2.
	 */
	private void chooseAnimDir() {
		if (GameCanvas.abs(velX) > GameCanvas.abs(velY)) {
			if (velX > 0) {
                anim.selectFrame(3, -1);
            } else {
                anim.selectFrame(2, -1);
            }
		} else if (velY > 0) {
            anim.selectFrame(1, -1);
        } else {
            anim.selectFrame(0, -1);
        }
	}

	/**
	 * Per-tick logic for type 53 actors, called from updateAll and once from create. Early
	 * branches handle removal after a finishing animation, a timed reappearance, and switching on
	 * or off by the controllers named in data[10] and data[11]. The rest runs only while the actor
	 * is active and GameCanvas.state is 101. It splits between a touchable object drawn from
	 * sprites[109] frame 0, which counts toward GameState.foundCount, and a character that shows
	 * an edge marker when off screen and pulls the player in when approached.
	 */
	private void updateBehavior() {
		int x;
		int y;
		int startDir;
		GameActor ctrl;

		// Flag 0x400: wait for the current animation to end, then remove the actor; nothing else
		// runs meanwhile.
		if (hasFlag(0x400)) {
			if (anim.isDone()) {
                GameCanvas.removeEntity(this);
            }
			return;
		}

		// Hidden after being found (0x1000): count up to data[17] ticks, then show the actor again
		// and restart its animation.
		if (hasFlag(0x1000) && anim.layer == GameCanvas.sprites[109] && anim.index == 0) {
			timer += 1;
			if (timer >= data[17]) {
				clearFlag(0x1000);
				clearFlag(4);
				anim.restart();
			}
			return;
		}

		// A controller whose GameState flags have bit 4 calls setStopped(true), which clears 0x2
		// and so activates this actor. data[11]'s controller does the reverse for frames below 11.
		if (data[10] >= 0) {
			ctrl = GameCanvas.findEntityById(data[10]);
			if (ctrl != null && (GameState.getFlags(ctrl.data[7]) & 4) != 0) {
				setStopped(true);
			}
		}

		if (data[11] >= 0) {
			ctrl = GameCanvas.findEntityById(data[11]);
			if (ctrl != null && (GameState.getFlags(ctrl.data[7]) & 4) != 0) {
				if (anim.index < 11) {
                    setStopped(false);
                } else if (anim.index == 9 || anim.index == 11) {
					anim.selectFrame(8, -1);
				}
			}
		}

		x = posX >> 8;
		y = posY >> 8;
		// Entering the box at (x + data[6], y + data[7]) of size data[8]×data[9] sets
		// GameCanvas.pauseFlag to data[12] + 248; for example, data[12] = 2 gives 250.
		if (data[12] >= 0 && isPlayerInside(x + data[6], y + data[7], data[8], data[9])) {
			GameCanvas.isRunning = true;
			GameCanvas.pauseFlag = data[12] + 248;
		}

		// Everything below needs 0x2 clear and GameCanvas.state == 101.
		if (!hasFlag(0x2) && GameCanvas.state == 101) {
			// Blink cycle: when the animation ends the actor hides (flag 4) and timer restarts;
			// after more than data[18] hidden ticks it shows again and restarts. A touch is tested
			// only while no effect exists.
			if (anim.layer == GameCanvas.sprites[109] && anim.index == 0) {
				if (hasFlag(4)) {
					timer += 1;
					if (timer > data[18]) {
						clearFlag(4);
						anim.restart();
					}
				} else if (anim.isDone()) {
					addFlag(4);
					timer = 0;
				}

				if (effect == null) {
					if (isTouching(localX + data[6], localY + data[7], data[8], data[9])) {
						GameCanvas.showScreen(24, false);
						// Operator precedence makes this (offset + local) << 8, the world position
						// in fixed point, so the effect appears at the object's position.
						effect = GameCanvas.spawnEntity(300, 0, GameCanvas.offsetX3 + localX << 8, GameCanvas.offsetY4 + localY << 8);
						effect.anim.selectFrame(1, 1);
						addFlag(4);
						// The find counter saturates at 999.
						if (GameState.foundCount < 999) {
                            GameState.foundCount++;
                        }
					}
				} else if (effect.anim != null && effect.anim.isDone()) {
					GameCanvas.removeEntity(this);
					GameCanvas.removeEntity(effect);
					stopPlayerMove();
					GameCanvas.setScreen(103);
					MathUtil.loadStage(data[16], -1, -1);
				}
			} else {
				// Hide this actor (flag 4) when its target is inactive or flagged 0x1000.
				if (target != null && (target.hasFlag(0x2) || target.hasFlag(0x1000))) {
					addFlag(4);
				}

				// Frame 11 plays once and then settles into frame 9.
				if (anim.index == 11 && anim.isDone()) {
					anim.selectFrame(9, -1);
				}

				// Frame 34 off screen with flag 0x2000 starts a camera scroll toward this actor
				// and ends the tick. The same flag on screen plays frame 11 once instead.
				if (anim.index == 34) {
					if (!isOnScreen()) {
						if (hasFlag(0x2000)) {
							player = this;
							GameCanvas.cameraMode = 3;
							GameCanvas.setScrollTarget(posX, posY);
							GameCanvas.dragStartX = GameCanvas.offsetX3;
							GameCanvas.comboCount = GameCanvas.offsetY4;
							// The offset difference is divided by 10. When both parts are below
							// 10, they are scaled so the larger becomes ±10 and the smaller keeps
							// the ratio. Example: dx = 6, dy = -3 gives dragDeltaX 10 and
							// bulletCount -(3·10/6) = -5. Larger differences are used unscaled.
							int dx = (GameCanvas.timer - GameCanvas.dragStartX) / 10;
							int dy = (GameCanvas.ticksSinceHit - GameCanvas.comboCount) / 10;
							x = GameCanvas.abs(dx);
							y = GameCanvas.abs(dy);
							if (x < 10 && y < 10) {
								if (x > y) {
									GameCanvas.dragDeltaX = dx < 0 ? -10 : 10;
									GameCanvas.bulletCount = dy < 0 ? -(y * 10 / x) : y * 10 / x;
								} else {
									GameCanvas.bulletCount = dy < 0 ? -10 : 10;
									GameCanvas.dragDeltaX = dx < 0 ? -(x * 10 / y) : x * 10 / y;
								}
							} else {
								GameCanvas.bulletCount = dy;
								GameCanvas.dragDeltaX = dx;
							}

							GameCanvas.startSound(0, 26, false);
							clearFlag(0x2000);
							return;
						}
					} else if (hasFlag(0x2000)) {
						anim.selectFrame(11, 1);
						clearFlag(0x2000);
					}
				}

				// Leaving frames 9 and 11 removes a marker left over from the off-screen branch.
				if (anim.index != 9 && anim.index != 11) {
					if (hasFlag(0x100) && effect != null) {
						GameCanvas.removeEntity(effect);
						effect = null;
					}
				}

				// While frame 9 or 11 plays off screen, an edge marker (a type 301 effect, flag
				// 0x100) points at the actor. Near the vertical centre line it sits on the top or
				// bottom edge, and near the horizontal one on the left or right edge. In the
				// corner quadrants, GameCanvas.intersectSegments runs the line from the actor to
				// the player against the nearer edges.
				if (anim.index == 9 || anim.index == 11) {
					if (!isOnScreen()) {
						if (effect == null) {
							effect = GameCanvas.spawnEntity(301, 0, 0, 0);
						}

						addFlag(0x100);
						int ownX = posX >> 8;
						int ownY = posY >> 8;
						int cx = GameCanvas.offsetX3 + 120;
						int cy = GameCanvas.offsetY4 + 160;
						int ox = GameCanvas.focusActor.posX >> 8;
						int oy = GameCanvas.focusActor.posY >> 8;
						int dx = GameCanvas.abs(ownX - cx);
						int dy = GameCanvas.abs(ownY - cy);
						// Marker frame per edge: 17 top, 16 bottom, 33 left, 34 right, and 35–38
						// for the four corner quadrants.
						if (dx < 40 && ownY < cy) {
							GameCanvas.bgScrollB = cx;
							GameCanvas.bgScrollC = GameCanvas.offsetY4;
							effect.anim.selectFrame(17, -1);
						} else if (dx < 20 && ownY > cy) {
							GameCanvas.bgScrollB = cx;
							GameCanvas.bgScrollC = GameCanvas.offsetY4 + 320;
							effect.anim.selectFrame(16, -1);
						} else if (ownX < cx && dy < 40) {
							GameCanvas.bgScrollB = GameCanvas.offsetX3;
							GameCanvas.bgScrollC = cy;
							effect.anim.selectFrame(33, -1);
						} else if (ownX > cx && dy < 40) {
							GameCanvas.bgScrollB = GameCanvas.offsetX3 + 240;
							GameCanvas.bgScrollC = cy;
							effect.anim.selectFrame(34, -1);
						} else if (ownX < cx && ownY < cy) {
							int r = GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3, GameCanvas.offsetY4, cx, GameCanvas.offsetY4);
							if (r != 1) {
                                GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3, GameCanvas.offsetY4, GameCanvas.offsetX3, cy);
                            }
							effect.anim.selectFrame(35, -1);
						} else if (ownX > cx && ownY < cy) {
							int r = GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3 + 240, GameCanvas.offsetY4, cx, GameCanvas.offsetY4);
							if (r != 1) {
                                GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3 + 240, GameCanvas.offsetY4, GameCanvas.offsetX3 + 240, cy);
                            }
							effect.anim.selectFrame(36, -1);
						} else if (ownX < cx && ownY > cy) {
							int r = GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3, GameCanvas.offsetY4 + 320, cx, GameCanvas.offsetY4 + 320);
							if (r != 1) {
                                GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3, GameCanvas.offsetY4 + 320, GameCanvas.offsetX3, cy);
                            }
							effect.anim.selectFrame(37, -1);
						} else if (ownX > cx && ownY > cy) {
							int r = GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3 + 240, GameCanvas.offsetY4 + 320, cx, GameCanvas.offsetY4 + 320);
							if (r != 1) {
                                GameCanvas.intersectSegments(ownX, ownY, ox, oy, GameCanvas.offsetX3 + 240, GameCanvas.offsetY4 + 320, GameCanvas.offsetX3 + 240, cy);
                            }
							effect.anim.selectFrame(38, -1);
						}

						// Keeps the marker at least 25 pixels below the top of the view when it
						// sits left of the view or more than 20 pixels in from its left edge.
						if (GameCanvas.bgScrollB - GameCanvas.offsetX3 < 0) {
							if (GameCanvas.bgScrollC < GameCanvas.offsetY4 + 25) {
								GameCanvas.bgScrollC = GameCanvas.offsetY4 + 25;
							}
						} else if (GameCanvas.bgScrollB - GameCanvas.offsetX3 > 20) {
							if (GameCanvas.bgScrollC < GameCanvas.offsetY4 + 25) {
								GameCanvas.bgScrollC = GameCanvas.offsetY4 + 25;
							}
						}

						// bgScrollB/bgScrollC hold the marker's world pixel position here and
						// become its fixed-point position.
						effect.posX = GameCanvas.bgScrollB << 8;
						effect.posY = GameCanvas.bgScrollC << 8;
					} else {
						if (effect != null) {
							GameCanvas.removeEntity(effect);
							effect = null;
						}

						// Back on screen, the first time the player enters the box (x + data[13],
						// y + data[14], size data[15]×data[16]), the player is pulled toward the
						// actor if they share a row or column within 20 pixels. Flag 0x1000 is set
						// either way, so this runs once.
						if (!hasFlag(0x1000) && isPlayerInside(x + data[13], y + data[14], data[15], data[16])) {
							ctrl = GameCanvas.focusActor;
							int ownX = posX;
							int ownY = posY;
							// Direction from player to actor: dx < 0 means the actor is to the
							// left (256), dy < 0 that it is above (192). Within 20 pixels on both
							// axes, or outside 20 on both, there is no walk. Example: dx = 5, dy =
							// 80 gives 64.
							int dx = ownX - ctrl.posX >> 8;
							int dy = ownY - ctrl.posY >> 8;
							if (GameCanvas.abs(dx) < 20) {
                                if (GameCanvas.abs(dy) < 20) {
                                    startDir = 0;
                                } else if (dy < 0) {
                                    startDir = 192;
                                } else {
                                    startDir = 64;
                                }
                            } else if (GameCanvas.abs(dy) < 20) {
                                if (dx < 0) {
                                    startDir = 256;
                                } else {
                                    startDir = 128;
                                }
                            } else {
                                startDir = 0;
                            }

							// State 3 walks at 10 pixels per tick until the player reaches the
							// actor's position; the cross axis is snapped to the tile centre so
							// the walk stays on the grid.
							if (startDir != 0) {
								ctrl.state = 3;
								moveDir = startDir;
								targetX = ownX;
								targetY = ownY;
								ctrl.setDirection(moveDir, 2560);
								if (ctrl.velX != 0) {
                                    ctrl.posY = snapToGrid(targetY, false);
                                } else {
                                    ctrl.posX = snapToGrid(targetX, true);
                                }
							}

							addFlag(0x1000);
						}
					}
				}
			}
		} else if (effect != null) {
			GameCanvas.removeEntity(effect);
			effect = null;
		}
	}

	/**
	 * One simulation tick for every actor in the five lists, dispatched on type. Per-type state
	 * lives in state, timer, flags and the shared statics.
	 */
	static void updateAll() {
		for (int layerIdx = 0; layerIdx < 5; ++layerIdx) {
			GameActor node = layers[layerIdx];

			while (node != null) {
				// Saved first because remove() clears node.next, which lets an actor remove itself
				// during its update.
				GameActor next = node.next;
				switch (node.type) {
					case -1:
						node.remove();
						break;
					case 53:
						node.updateBehavior();
						break;
					// Type 54: after frame 37 ends, frame 1 loops for groupId % 8 × 10 ticks,
					// counted down in velX, then frame 37 plays once more. Example: groupId 13
					// gives 50 ticks.
					case 54: {
						if (node.anim.getIndex() == 37 && node.anim.isDone()) {
							node.anim.selectFrame(1, -1);
							node.velX = node.groupId % 8 * 10;
						}

						if (node.anim.getIndex() == 1) {
							node.velX -= 1;
							if (node.velX <= 0) {
                                node.anim.selectFrame(37, 1);
                            }
						}

						// Frame 60 is drawn in the post pass (flag 16) unless the player or the
						// companion stands inside the box 490..550 × 330..380 world pixels.
						if (node.anim.getIndex() == 60) {
							boolean inBox = isPlayerInside(490, 330, 60, 50);
							if (!inBox) {
								GameActor c = companion;
								inBox = false;
								if (c != null) {
									int cx = c.posX >> 8;
									int cy = c.posY >> 8;
									inBox = cx >= 490 && cx <= 550 && cy >= 330 && cy <= 380;
								}
							}

							if (!inBox) {
								node.addFlag(16);
							} else {
                                node.clearFlag(16);
                            }
						}
						break;
					}
					// Type 55 is the player. States 0–2 read the keys: 0 is standing, 1 is walking
					// in moveDir, and 2 is realigning to a tile centre before a turn. State 3 is
					// an automatic walk to targetX/targetY.
					case 55: {
						switch (node.state) {
							case 0:
							case 1:
							case 2: {
								int tileX = (node.posX >> 8) / 20;
								int tileY = (node.posY >> 8) / 20;
								int dir = 0;
								boolean cont = false;

								// Keys 8 or 1 give 192, 14 or 2 give 64, 10 or 3 give 256, and 12
								// or 4 give 128; earlier pairs take priority when several are
								// held.
								if (!GameCanvas.isKeyDown(8) && !GameCanvas.isKeyDown(1)) {
									if (!GameCanvas.isKeyDown(14) && !GameCanvas.isKeyDown(2)) {
										if (!GameCanvas.isKeyDown(10) && !GameCanvas.isKeyDown(3)) {
											if (!GameCanvas.isKeyDown(12) && !GameCanvas.isKeyDown(4)) {
												cont = false;
												dir = 0;
											} else {
												dir = 128;
												cont = true;
											}
										} else {
											dir = 256;
											cont = true;
										}
									} else {
										dir = 64;
										cont = true;
									}
								} else {
									dir = 192;
									cont = true;
								}

								if (cont) {
									// No new decision is made while realigning (state 2).
									if (node.state != 2) {
										// Moving along X: a free next column either continues the
										// walk (state 1) or, when coming from a vertical move,
										// first walks vertically to the current row's centre
										// (state 2). If the way is blocked by anything but a 100
										// tile, the rows up to two above and below are searched.
										// The first hit is a free cell in the next column with a
										// non-100 tile in the player's own column at that row, so
										// the player slides round corners.
										if (dir == 128) {
											if (isFreeCell(tileX + 1, tileY)) {
												if (canTurn(moveDir, 128)) {
													node.state = 2;
													targetY = tileY * 20 + 10 << 8;
													if (node.posY < targetY) {
                                                        moveDir = 64;
                                                    } else {
                                                        moveDir = 192;
                                                    }
												} else {
													node.state = 1;
													moveDir = 128;
												}
											} else {
												boolean found = false;
												if (TileMapRenderer.getTileAt(tileX + 1, tileY) != 100) {
													for (int k = 1; k < 3; ++k) {
														if (isFreeCell(tileX + 1, tileY - k) && TileMapRenderer.getTileAt(tileX, tileY - k) != 100) {
															found = true;
															targetY = (tileY - k) * 20 + 10 << 8;
															if (node.posY < targetY) {
                                                                moveDir = 64;
                                                            } else {
                                                                moveDir = 192;
                                                            }
															node.state = 2;
															node.posX = tileX * 20 + 10 << 8;
															break;
														}

														if (isFreeCell(tileX + 1, tileY + k) && TileMapRenderer.getTileAt(tileX, tileY + k) != 100) {
															found = true;
															node.state = 2;
															node.posX = tileX * 20 + 10 << 8;
															targetY = (tileY + k) * 20 + 10 << 8;
															if (node.posY < targetY) {
                                                                moveDir = 64;
                                                            } else {
                                                                moveDir = 192;
                                                            }
															break;
														}
													}
												}

												// No way round: a turn stops the player facing the
												// wall, and reaching or passing the tile centre
												// clamps it there and stops it.
												if (!found) {
													if (canTurn(moveDir, 128)) {
														node.state = 0;
														moveDir = 128;
													}

													if (node.posX >> 8 >= tileX * 20 + 10) {
														node.posX = tileX * 20 + 10 << 8;
														node.state = 0;
														moveDir = 128;
													}
												}
											}
										} else if (dir == 256) {
											if (isFreeCell(tileX - 1, tileY)) {
												if (canTurn(moveDir, 256)) {
													node.state = 2;
													targetY = tileY * 20 + 10 << 8;
													if (node.posY < targetY) {
                                                        moveDir = 64;
                                                    } else {
                                                        moveDir = 192;
                                                    }
												} else {
													node.state = 1;
													moveDir = 256;
												}
											} else {
												boolean found = false;
												if (TileMapRenderer.getTileAt(tileX - 1, tileY) != 100) {
													for (int k = 1; k < 3; ++k) {
														if (isFreeCell(tileX - 1, tileY - k) && TileMapRenderer.getTileAt(tileX, tileY - k) != 100) {
															found = true;
															node.state = 2;
															node.posX = tileX * 20 + 10 << 8;
															targetY = (tileY - k) * 20 + 10 << 8;
															if (node.posY < targetY) {
                                                                moveDir = 64;
                                                            } else {
                                                                moveDir = 192;
                                                            }
															break;
														}

														if (isFreeCell(tileX - 1, tileY + k) && TileMapRenderer.getTileAt(tileX, tileY + k) != 100) {
															found = true;
															node.state = 2;
															node.posX = tileX * 20 + 10 << 8;
															targetY = (tileY + k) * 20 + 10 << 8;
															if (node.posY < targetY) {
                                                                moveDir = 64;
                                                            } else {
                                                                moveDir = 192;
                                                            }
															break;
														}
													}
												}

												if (!found) {
													if (canTurn(moveDir, 256)) {
														node.state = 0;
														moveDir = 256;
													}

													if (node.posX >> 8 <= tileX * 20 + 10) {
														node.posX = tileX * 20 + 10 << 8;
														node.state = 0;
														moveDir = 256;
													}
												}
											}
										} else if (dir == 192) {
											if (isFreeCell(tileX, tileY - 1)) {
												if (canTurn(moveDir, 192)) {
													node.state = 2;
													targetX = tileX * 20 + 10 << 8;
													if (node.posX < targetX) {
                                                        moveDir = 128;
                                                    } else {
                                                        moveDir = 256;
                                                    }
												} else {
													node.state = 1;
													moveDir = 192;
												}
											} else {
												int tile = TileMapRenderer.getTileAt(tileX, tileY - 1);
												if (canTurn(moveDir, 192) && tile != 100) {
													if (isFreeCell(tileX - 1, tileY - 1)) {
														node.state = 2;
														targetX = (tileX - 1) * 20 + 10 << 8;
														if (node.posX < targetX) {
                                                            moveDir = 128;
                                                        } else {
                                                            moveDir = 256;
                                                        }
													} else if (isFreeCell(tileX - 2, tileY - 1)) {
														node.state = 2;
														targetX = (tileX - 2) * 20 + 10 << 8;
														if (node.posX < targetX) {
                                                            moveDir = 128;
                                                        } else {
                                                            moveDir = 256;
                                                        }
													} else if (isFreeCell(tileX + 1, tileY - 1)) {
														node.state = 2;
														targetX = (tileX + 1) * 20 + 10 << 8;
														if (node.posX < targetX) {
                                                            moveDir = 128;
                                                        } else {
                                                            moveDir = 256;
                                                        }
													} else if (isFreeCell(tileX + 2, --tileY)) {
														node.state = 2;
														targetX = (tileX + 2) * 20 + 10 << 8;
														if (node.posX < targetX) {
                                                            moveDir = 128;
                                                        } else {
                                                            moveDir = 256;
                                                        }
													} else {
														node.state = 0;
														moveDir = 192;
													}
												} else if (node.posY >> 8 <= tileY * 20 + 10) {
													node.posY = tileY * 20 + 10 << 8;
													node.state = 0;
													moveDir = 192;
												}
											}
										} else if (isFreeCell(tileX, tileY + 1)) {
											if (canTurn(moveDir, 64)) {
												node.state = 2;
												targetX = tileX * 20 + 10 << 8;
												if (node.posX < targetX) {
                                                    moveDir = 128;
                                                } else {
                                                    moveDir = 256;
                                                }
											} else {
												node.state = 1;
												moveDir = 64;
											}
										} else {
											int tile = TileMapRenderer.getTileAt(tileX, tileY + 1);
											if (canTurn(moveDir, 64) && tile != 100) {
												if (isFreeCell(tileX - 1, tileY + 1)) {
													node.state = 2;
													targetX = (tileX - 1) * 20 + 10 << 8;
													if (node.posX < targetX) {
                                                        moveDir = 128;
                                                    } else {
                                                        moveDir = 256;
                                                    }
												} else if (isFreeCell(tileX - 2, tileY + 1)) {
													node.state = 2;
													targetX = (tileX - 2) * 20 + 10 << 8;
													if (node.posX < targetX) {
                                                        moveDir = 128;
                                                    } else {
                                                        moveDir = 256;
                                                    }
												} else if (isFreeCell(tileX + 1, tileY + 1)) {
													node.state = 2;
													targetX = (tileX + 1) * 20 + 10 << 8;
													if (node.posX < targetX) {
                                                        moveDir = 128;
                                                    } else {
                                                        moveDir = 256;
                                                    }
												} else if (isFreeCell(tileX + 2, ++tileY)) {
													node.state = 2;
													targetX = (tileX + 2) * 20 + 10 << 8;
													if (node.posX < targetX) {
                                                        moveDir = 128;
                                                    } else {
                                                        moveDir = 256;
                                                    }
												} else {
													node.state = 0;
													moveDir = 64;
												}
											} else if (node.posY >> 8 >= tileY * 20 + 10) {
												node.posY = tileY * 20 + 10 << 8;
												node.state = 0;
												moveDir = 64;
											}
										}

										// Footstep sounds cycle through ids 41..53.
										if ((GameCanvas.currentSoundId < 41 || GameCanvas.currentSoundId > 53 || !GameCanvas.isChannelBusy()) && audioLock) {
											// Each level load sets soundIndex to 40, so the first
											// step plays 41; after 53 it wraps back to 41.
											if (++soundIndex > 53) {
	                                            soundIndex = 41;
	                                        }

											GameCanvas.startSound(0, soundIndex, false);
											audioLock = false;
										}
									}
								} else {
									audioLock = true;
									node.state = 0;
								}

								// Realignment: walk in moveDir until the target is reached or
								// passed, clamp onto it, then resume the key's direction in state
								// 1. The position check runs before this tick's step, so arrival
								// is noticed on the tick after the target is reached.
								if (node.state == 2) {
									savedDir = dir;
									node.setDirection(moveDir, 2560);
									boolean arrived = false;
									if (node.velX < 0 && node.posX <= targetX) {
										node.posX = targetX;
										arrived = true;
									} else if (node.velX > 0 && node.posX >= targetX) {
										node.posX = targetX;
										arrived = true;
									} else if (node.velY < 0 && node.posY <= targetY) {
										node.posY = targetY;
										arrived = true;
									} else if (node.velY > 0 && node.posY >= targetY) {
										node.posY = targetY;
										arrived = true;
									}
									if (arrived) {
										moveDir = savedDir;
										node.state = 1;
										node.setDirection(moveDir, 2560);
									}
									break;
								}

								if (node.state == 1) {
									node.setDirection(moveDir, 2560);
									break;
								}

								node.setDirection(moveDir, 0);
								break;
							}
							// Automatic walk started by a type 53 actor: no key input, and the
							// player stops on reaching the target.
							case 3: {
								boolean arrived = false;
								if (node.velX < 0 && node.posX <= targetX) {
									node.posX = targetX;
									arrived = true;
								} else if (node.velX > 0 && node.posX >= targetX) {
									node.posX = targetX;
									arrived = true;
								} else if (node.velY < 0 && node.posY <= targetY) {
									node.posY = targetY;
									arrived = true;
								} else if (node.velY > 0 && node.posY >= targetY) {
									node.posY = targetY;
									arrived = true;
								}
								if (arrived) {
									node.state = 0;
									node.setDirection(moveDir, 0);
								}
								break;
							}
							default:
								break;
						}

						// Recorded every tick so that isTouching measures from the player's screen
						// position.
						focusX = node.localX;
						focusY = node.localY;
						// A zero velocity forces state 0, so the collision step below is skipped.
						if (node.velX == 0 && node.velY == 0) {
                            node.state = 0;
                        }

						if (node.state != 0) {
							int nextX = node.posX + node.velX;
							int nextY = node.posY + node.velY;
							// Only the tile under the next centre point is tested. A blocked step
							// stops the player, clears savedDir and sets flag 4 on
							// GameActor.companion.
							if (!isFreeCell((nextX >> 8) / 20, (nextY >> 8) / 20)) {
								node.velX = 0;
								node.velY = 0;
								node.state = 0;
								node.setDirection(moveDir, 0);
								savedDir = 0;
								GameActor.companion.addFlag(4);
							} else {
								node.prevX = node.posX;
								node.prevY = node.posY;
								node.posX += node.velX;
								node.posY += node.velY;
								if (node.velX != 0) {
                                    node.posY = snapToGrid(node.posY, false);
                                } else {
                                    node.posX = snapToGrid(node.posX, false);
                                }

								// The trail shifts only on successful steps, so the companion
								// copies positions the player actually occupied.
								for (int i = 4; i > 0; --i) {
									traceX[i] = traceX[i - 1];
									traceY[i] = traceY[i - 1];
									traceDir[i] = traceDir[i - 1];
								}

								traceX[0] = node.posX;
								traceY[0] = node.posY;
								traceDir[0] = moveDir;
								// 400 is 20 pixels squared: the companion follows only after the
								// player has stepped away from it and is more than 20 pixels off.
								if (distanceSq(node.prevX, node.prevY, companion.posX, companion.posY) < distanceSq(node.posX, node.posY, companion.posX, companion.posY) && distanceSq(node.posX, node.posY, companion.posX, companion.posY) > 400) {
                                    followState = 1;
                                } else {
                                    followState = 0;
                                }
							}
						} else {
                            followState = 0;
                        }

						// The companion walks along the player's trail, two steps behind.
						GameActor follower = companion;
						if (!follower.hasFlag(0x1000)) {
							if (followState == 1) {
								follower.posX = traceX[2];
								follower.posY = traceY[2];
								companionDir = traceDir[2];
								follower.setDirection(companionDir, 2560);
							} else {
                                follower.setDirection(companionDir, 0);
                            }
						}
						break;
					}
					case 57:
					case 58:
					case 59:
					case 60:
					case 61:
					case 62:
					case 63:
					case 64: {
						// Types 57–64 mark their tile with 100 while standing on a 0 or 1 tile,
						// and clear the tile they came from once they change tiles. The player
						// code treats 100 as a wall it does not slide around. An inactive actor
						// (0x2) clears its own mark and stops updating prevX/prevY.
						int tx = (node.posX >> 8) / 20;
						int ty = (node.posY >> 8) / 20;
						int px = (node.prevX >> 8) / 20;
						int py = (node.prevY >> 8) / 20;
						if (ty >= 0 && ty < TileMapRenderer.getTileRows() && tx >= 0 && tx < TileMapRenderer.getTileCols()) {
							int cp = TileMapRenderer.getTileAt(tx, ty);
							if (cp == 0 || cp == 1) {
                                TileMapRenderer.drawSprite(node.posX >> 8, node.posY >> 8, 100);
                            }

							if ((tx != px || ty != py) && TileMapRenderer.getTileAt(px, py) == 100) {
                                TileMapRenderer.drawSprite(node.prevX >> 8, node.prevY >> 8, 0);
                            }

							if (node.hasFlag(0x2)) {
                                if (TileMapRenderer.getTileAt(tx, ty) == 100) {
                                    TileMapRenderer.drawSprite(node.posX >> 8, node.posY >> 8, 0);
                                }
                            } else {
								node.prevX = node.posX;
								node.prevY = node.posY;
							}
						}
						break;
					}
					// Type 91: a touch counts a find and spawns an effect. Otherwise the actor
					// runs a timed patrol while the player is in its box at (pos + data[10], pos +
					// data[11]) of size data[12]×data[13].
					case 91: {
						if (node.hasFlag(0x2)) {
                            break;
                        }

						if (isTouching(node.localX + node.data[6], node.localY + node.data[7], node.data[8], node.data[9]) && !node.hasFlag(0x1000)) {
							node.addFlag(0x1000);
							node.effect = GameCanvas.spawnEntity(300, 0, node.posX, node.posY);
							node.effect.anim.selectFrame(1, 1);
							node.effect.effect = node;
							if (GameState.foundCount < 999) {
                                GameState.foundCount++;
                            }

							GameCanvas.playSound(24);
						}

						if (node.state == 0) {
							if (node.hasFlag(0x1000)) {
								if (node.effect.hasFlag(4)) {
									GameCanvas.removeEntity(node.effect);
									GameCanvas.removeEntity(node);
								}
							} else if (isPlayerInside((node.posX >> 8) + node.data[10], (node.posY >> 8) + node.data[11], node.data[12], node.data[13])) {
								// 0x800 marks the player as present, and entering resets timer.
								// The first launch waits data[14] ticks and sets 0x100; later
								// launches wait data[15] ticks, or never when data[15] ≤ 0, until
								// the player leaves and both flags clear.
								if (!node.hasFlag(0x800)) {
									node.addFlag(0x800);
									node.timer = 0;
								}

								node.timer += 1;
								if (node.hasFlag(0x100)) {
									if (node.data[15] > 0 && node.timer >= node.data[15]) {
										node.state = 1;
										// The velocity covers the way to (data[17], data[18]) in
										// data[19] ticks, truncated to whole pixels per tick;
										// data[19] must not be 0. Example: from x 100 to 160 in 20
										// ticks gives 3 << 8 = 768.
										node.velX = (node.data[17] - (node.posX >> 8)) / node.data[19] << 8;
										node.velY = (node.data[18] - (node.posY >> 8)) / node.data[19] << 8;
										node.timer = 0;
										node.chooseAnimDir();
									}
								} else if (node.timer >= node.data[14]) {
									node.state = 1;
									node.velX = (node.data[17] - (node.posX >> 8)) / node.data[19] << 8;
									node.velY = (node.data[18] - (node.posY >> 8)) / node.data[19] << 8;
									node.timer = 0;
									node.chooseAnimDir();
									node.addFlag(0x100);
								}

								if (node.state == 1) {
                                    GameCanvas.playSound(35);
                                }
							} else {
								node.clearFlag(0x800);
								node.clearFlag(0x100);
							}
						} else if (node.state == 1) {
							// After data[19] ticks, the first arrival waits in state 2 and sets
							// 0x4000; the second returns to state 0 and clears it.
							node.posX += node.velX;
							node.posY += node.velY;
							++node.timer;
							if (node.timer >= node.data[19]) {
								node.anim.selectFrame(4, -1);
								node.timer = 0;
								if (node.hasFlag(0x4000)) {
									node.state = 0;
									node.clearFlag(0x4000);
								} else {
									node.state = 2;
									node.addFlag(0x4000);
								}
							}
						} else if (node.state == 2) {
							if (node.hasFlag(0x1000)) {
								if (node.effect.hasFlag(4)) {
									GameCanvas.removeEntity(node.effect);
									GameCanvas.removeEntity(node);
								}
							} else {
								++node.timer;
								if (node.timer >= node.data[19]) {
									node.timer = 0;
									// data[16] == 1 walks back along the reversed velocity; any
									// other value jumps back to the spawn point.
									if (node.data[16] == 1) {
										node.velX = -node.velX;
										node.velY = -node.velY;
										node.state = 1;
										node.chooseAnimDir();
									} else {
										node.posX = node.data[2] << 8;
										node.posY = node.data[3] << 8;
										node.state = 0;
									}
								}

								if (node.state == 1) {
                                    GameCanvas.playSound(35);
                                }
							}
						} else if (node.state == 4 && GameCanvas.state == 101) {
							node.state = 1;
							node.velX = node.prevX;
							node.velY = node.prevY;
							node.chooseAnimDir();
						}
						break;
					}
					default:
						break;
					// Type 102 fires GameState.applyTrigger on every tick the player is inside its
					// box (origin localX/localY) while active, then shows screen 102.
					case 102: {
						if (!node.hasFlag(0x2) && isPlayerInside(node.localX, node.localY, node.data[5], node.data[6])) {
							GameActor a = GameCanvas.findEntityById(node.data[8]);
							GameActor b = GameCanvas.findEntityById(node.data[9]);
							GameState.applyTrigger(node.data[7], a, b);
							GameCanvas.setScreen(102);
						}
						break;
					}
					// Type 103 is a one-shot condition, with the check chosen by data[5]. 0 is no
					// check, 3 needs the player in a data[13]×data[14] box, and 1 needs every
					// linked id in data[6..8] above 0 to be gone. 2 and 4 need every linked
					// controller's GameState flags to have bit 4 or bit 8. When the check holds,
					// the ids in data[9..11] are acted on according to data[12], and the trigger
					// removes itself.
					case 103: {
						if (node.hasFlag(0x2)) {
							break;
						}

						boolean ok = true;
						GameActor ctrl;
						if (node.data[5] == 0) {
							ok = true;
						} else if (node.data[5] == 3) {
							ok = isPlayerInside(node.posX >> 8, node.posY >> 8, node.data[13], node.data[14]);
						} else if (node.data[5] == 1) {
							for (int k = 0; k < 3; ++k) {
								if (node.data[k + 6] > 0) {
									ctrl = GameCanvas.findEntityById(node.data[k + 6]);
									if (ctrl != null) {
										ok = false;
										break;
									}
								}
							}
						} else if (node.data[5] == 2) {
							for (int k = 0; k < 3; ++k) {
								if (node.data[k + 6] >= 0) {
									ctrl = GameCanvas.findEntityById(node.data[k + 6]);
									if ((GameState.getFlags(ctrl.data[7]) & 4) == 0) {
										ok = false;
										break;
									}
								}
							}
						} else if (node.data[5] == 4) {
							for (int k = 0; k < 3; ++k) {
								if (node.data[k + 6] >= 0) {
									ctrl = GameCanvas.findEntityById(node.data[k + 6]);
									if ((GameState.getFlags(ctrl.data[7]) & 8) == 0) {
										ok = false;
										break;
									}
								}
							}
						}

						if (ok) {
							GameActor ctrl2;
							// data[12] 0: missing ids go to GameCanvas.triggerResource and present
							// ones get setStopped(true). 2: the first id loads its stage on screen
							// 103 and is removed. Other values: present ids get setStopped(false).
							if (node.data[12] == 0) {
								for (int i = 0; i < 3; ++i) {
									int id = node.data[i + 9];
									ctrl2 = GameCanvas.findEntityById(id);
									if (ctrl2 == null) {
                                        GameCanvas.triggerResource(id);
                                    } else {
                                        ctrl2.setStopped(true);
                                    }
								}
							} else if (node.data[12] == 2) {
								ctrl2 = GameCanvas.findEntityById(node.data[9]);
								if (ctrl2 != null) {
									GameCanvas.setScreen(103);
									MathUtil.loadStage(ctrl2.data[7], ctrl2.data[8], ctrl2.data[16]);
									MathUtil.targetActor = ctrl2;
									ctrl2.setStopped(false);
									GameCanvas.removeEntity(ctrl2);
								}
							} else {
								for (int i = 0; i < 3; ++i) {
									ctrl2 = GameCanvas.findEntityById(node.data[i + 9]);
									if (ctrl2 != null) {
                                        ctrl2.setStopped(false);
                                    }
								}
							}

							node.setStopped(false);
							GameCanvas.removeEntity(node);
						}
						break;
					}
					// Type 105 is a touch area that can walk the player to it and starts a stage
					// via MathUtil.loadStage(data[7], data[8], data[16]). The controllers in
					// data[9] and data[10] switch it on and off. data[16] names a target whose
					// frames data[5], +1 and +2 are cycled, and data[14] names a controller whose
					// frame 31 or 32 follows whether the player is near.
					case 105: {
						GameActor ctrl;
						if (node.data[9] >= 0) {
							ctrl = GameCanvas.findEntityById(node.data[9]);
							if (ctrl != null && (GameState.getFlags(ctrl.data[7]) & 4) != 0) {
                                node.setStopped(true);
                            }
						}

						if (node.data[10] >= 0) {
							ctrl = GameCanvas.findEntityById(node.data[10]);
							if (ctrl != null && (GameState.getFlags(ctrl.data[7]) & 4) != 0) {
                                node.setStopped(false);
                            }
						}

						if (node.hasFlag(0x2)) {
                            break;
                        }

						// Target frame cycle: the idle frame data[5] advances to +1 unless 0x4000
						// is set, and +2 returns to data[5] when done.
						node.target = GameCanvas.findEntityById(node.data[16]);
						if (node.target != null && node.target.type != 98 && node.target.type != 53) {
							if (node.target.anim.getIndex() == node.target.data[5] && !node.hasFlag(0x4000)) {
								node.target.anim.selectFrame(node.target.data[5] + 1, -1);
							} else if (node.target.anim.getIndex() == node.target.data[5] + 2 && node.target.anim.isDone()) {
								node.target.anim.selectFrame(node.target.data[5], -1);
							}
						}

						// State 1 (an effect is playing) and 0x1000 (used up) skip the rest.
						if (node.state == 1 || node.hasFlag(0x1000)) {
                            break;
                        }

						// A touch inside the screen box at 350,0 of size 50×45 is ignored here.
						boolean knockout = isTouching(node.localX, node.localY, node.data[5], node.data[6]);
						if (isTouching(350, 0, 50, 45)) {
                            knockout = false;
                        }

						boolean dir = isPlayerInside(node.posX >> 8, node.posY >> 8, node.data[5], node.data[6]);
                        boolean sneakAtk = node.isNearPlayer();
						boolean elite = false;
						// A touch with the player already inside and data[12] 0 fires at once.
						// Otherwise a path is searched from the player's tile to a free tile by
						// the area; flag 0x2000 marks the walk and the tick ends.
						if (knockout && (GameCanvas.getPressedKey() == 11 || GameCanvas.getPressedKey() == 5)) {
							if (dir && node.data[12] == 0) {
								elite = true;
							} else if (node.findFreeCell()) {
								targetCell[0] = (GameCanvas.focusActor.posX >> 8) / 20;
								targetCell[1] = (GameCanvas.focusActor.posY >> 8) / 20;
								if (advanceNextCell()) {
									pathFinder.init(TileMapRenderer.getTileCols(), TileMapRenderer.getTileRows(), mapData, pathStartX, pathStartY, pathRangeX, pathRangeY);
									pathFinder.findPath(targetCell[0], targetCell[1], 0, nextCell[0], nextCell[1]);
									node.addFlag(0x2000);
									break;
								}
							}
						}

						if (node.data[14] > 0) {
							ctrl = GameCanvas.findEntityById(node.data[14]);
							if (ctrl != null) {
								ctrl.target = node;
								if (ctrl.hasFlag(4) && sneakAtk) {
									ctrl.anim.selectFrame(31, 1);
									ctrl.clearFlag(4);
								} else if (!sneakAtk && ctrl.anim.getIndex() != 32) {
                                    ctrl.anim.selectFrame(32, 1);
                                }
							}
						}

						// While walking (0x2000), the trigger fires when the player first enters
						// the area or stands still in the approach strip. Otherwise, entering with
						// data[12] 0 or 2 fires once per entry, tracked by 0x800.
						if (node.hasFlag(0x2000)) {
							if (!node.hasFlag(0x800) && dir || sneakAtk && GameCanvas.focusActor.state == 0) {
								elite = true;
								stopPlayerMove();
							}

							if (dir) {
                                node.addFlag(0x800);
                            } else {
                                node.clearFlag(0x800);
                            }
						} else if (dir) {
							if (!node.hasFlag(0x800) && (node.data[12] == 0 || node.data[12] == 2)) {
								stopPlayerMove();
								node.addFlag(0x800);
								elite = true;
							}
						} else {
                            node.clearFlag(0x800);
                        }

						// Flag 0x100 loads the stage straight away and clears itself (-257 is
						// ~0x100).
						if ((node.flags & 0x100) != 0) {
							GameCanvas.setScreen(103);
							MathUtil.loadStage(node.data[7], node.data[8], node.data[16]);
							MathUtil.targetActor = node;
							node.flags &= -257;
						} else {
							if (knockout && sneakAtk) {
                                elite = true;
                            }

							// On first firing, the player and companion turn to face the area
							// according to data[15] (bit 1 → 192, 2 → 64, 4 → 128, 8 → 256) and
							// 0x4000 is set. For data[13] 1–3 a type 300 effect is spawned and the
							// area stays in state 1 until the effect ends; effect 3 flies to the
							// top-right corner over 15 ticks.
							if (elite && !node.hasFlag(0x4000)) {
								if ((node.data[15] & 1) != 0) {
									GameCanvas.focusActor.anim.selectFrame(0, -1);
									moveDir = 192;
									if (!companion.hasFlag(0x1000)) {
										companion.anim.selectFrame(0, -1);
										companionDir = moveDir;
									}
								} else if ((node.data[15] & 2) != 0) {
									GameCanvas.focusActor.anim.selectFrame(2, -1);
									moveDir = 64;
									if (!companion.hasFlag(0x1000)) {
										companion.anim.selectFrame(2, -1);
										companionDir = moveDir;
									}
								} else if ((node.data[15] & 4) != 0) {
									GameCanvas.focusActor.anim.selectFrame(3, -1);
									moveDir = 128;
									if (!companion.hasFlag(0x1000)) {
										companion.anim.selectFrame(3, -1);
										companionDir = moveDir;
									}
								} else if ((node.data[15] & 8) != 0) {
									GameCanvas.focusActor.anim.selectFrame(1, -1);
									moveDir = 256;
									if (!companion.hasFlag(0x1000)) {
										companion.anim.selectFrame(1, -1);
										companionDir = moveDir;
									}
								}

								node.addFlag(0x4000);
								if (node.data[13] > 0) {
									int effX = node.localX + node.data[5] / 2 + GameCanvas.offsetX3 << 8;
									int effY = node.localY + GameCanvas.offsetY4 << 8;
									if (node.data[13] == 1) {
										node.effect = GameCanvas.spawnEntity(300, 0, effX, effY);
										node.effect.anim.selectFrame(2, 1);
										node.effect.effect = node;
										node.state = 1;
									} else if (node.data[13] == 2) {
										node.effect = GameCanvas.spawnEntity(300, 30, effX, effY);
										node.effect.anim.selectFrame(2, 1);
										node.effect.effect = node;
										node.state = 1;
									} else if (node.data[13] == 3) {
										node.effect = GameCanvas.spawnEntity(300, 71, effX, effY);
										node.effect.anim.selectFrame(3, -1);
										node.effect.effect = node;
										node.state = 1;
										node.effect.velX = ((GameCanvas.offsetX3 + 240 << 8) - node.effect.posX) / 15;
										node.effect.velY = ((GameCanvas.offsetY4 << 8) - node.effect.posY) / 15;
										GameCanvas.playSound(24);
									}
								}

								// A target at its +1 frame plays +2 once.
								if (node.target != null && node.target.type != 98 && node.target.anim.getIndex() == node.target.data[5] + 1) {
									node.target.anim.selectFrame(node.target.data[5] + 2, 1);
								}
							}

                            // A target other than types 98 and 53 holds the stage back until its
                            // frame is data[5] again, and then forces it to start; otherwise elite
                            // alone decides.
                            if (node.target != null && node.target.type != 98
                                    && node.target.type != 53) {
                                if (node.target.anim.getIndex() != node.target.data[5]) {
                                    break;
                                }

                                elite = true;
                            }

                            if (!elite) {
								break;
							}

							node.clearFlag(0x2000);
                            node.clearFlag(0x4000);
                            if ((node.data[15] & 1) != 0) {
                                GameCanvas.focusActor.anim.selectFrame(0, -1);
                                moveDir = 192;
                                if (!companion.hasFlag(0x1000)) {
                                    companion.anim.selectFrame(0, -1);
                                    companionDir = moveDir;
                                }
                            } else if ((node.data[15] & 2) != 0) {
                                GameCanvas.focusActor.anim.selectFrame(2, -1);
                                moveDir = 64;
                                if (!companion.hasFlag(0x1000)) {
                                    companion.anim.selectFrame(2, -1);
                                    companionDir = moveDir;
                                }
                            } else if ((node.data[15] & 4) != 0) {
                                GameCanvas.focusActor.anim.selectFrame(3, -1);
                                moveDir = 128;
                                if (!companion.hasFlag(0x1000)) {
                                    companion.anim.selectFrame(3, -1);
                                    companionDir = moveDir;
                                }
                            } else if ((node.data[15] & 8) != 0) {
                                GameCanvas.focusActor.anim.selectFrame(1, -1);
                                moveDir = 256;
                                if (!companion.hasFlag(0x1000)) {
                                    companion.anim.selectFrame(1, -1);
                                    companionDir = moveDir;
                                }
                            }

							GameCanvas.setScreen(103);
							MathUtil.loadStage(node.data[7], node.data[8], node.data[16]);
							MathUtil.targetActor = node;
							// data[11] 0 makes the area single-use: it is removed and flagged
							// 0x1000.
							if (node.data[11] == 0) {
								node.setStopped(false);
								GameCanvas.removeEntity(node);
								node.addFlag(0x1000);
							}
						}
						break;
					}
					// Type 106 is a simpler trigger. A touch away from the approach strip starts a
					// path as in type 105. The stage starts when the player is in the strip and
					// either touches or has stopped after walking.
					case 106: {
						GameActor ctrl;
						if (node.hasFlag(0x2)) {
							break;
						}

						boolean knockout = isTouching(node.localX, node.localY, node.data[5], node.data[6]);
						boolean dir = node.isNearPlayer();
						boolean sneakAtk = false;
						if (knockout && !dir) {
							if (node.findFreeCell()) {
								targetCell[0] = (GameCanvas.focusActor.posX >> 8) / 20;
								targetCell[1] = (GameCanvas.focusActor.posY >> 8) / 20;
								if (advanceNextCell()) {
									pathFinder.init(TileMapRenderer.getTileCols(), TileMapRenderer.getTileRows(), mapData, pathStartX, pathStartY, pathRangeX, pathRangeY);
									pathFinder.findPath(targetCell[0], targetCell[1], 0, nextCell[0], nextCell[1]);
									node.addFlag(0x2000);
									break;
								}
							}
						}

						// data[16] names a controller that is animated like the data[14]
						// controller of type 105.
						if (node.data[16] > 0) {
							ctrl = GameCanvas.findEntityById(node.data[16]);
							if (ctrl != null) {
								ctrl.target = node;
								if (ctrl.hasFlag(4) && dir) {
									ctrl.anim.selectFrame(31, 1);
									ctrl.clearFlag(4);
								} else if (!dir && ctrl.anim.getIndex() != 32) {
                                    ctrl.anim.selectFrame(32, 1);
                                }
							}
						}

						if (node.hasFlag(0x2000)) {
							if (dir && GameCanvas.focusActor.state == 0) {
                                sneakAtk = true;
                            } else {
                                sneakAtk = false;
                            }
						} else {
                            node.clearFlag(0x800);
                        }

						if (knockout && dir) {
                            sneakAtk = true;
                        }

						if (sneakAtk) {
							node.clearFlag(0x2000);
							if ((node.data[15] & 1) != 0) {
								GameCanvas.focusActor.anim.selectFrame(0, -1);
								moveDir = 192;
								if (!companion.hasFlag(0x1000)) {
									companion.anim.selectFrame(0, -1);
									companionDir = moveDir;
								}
							} else if ((node.data[15] & 2) != 0) {
								GameCanvas.focusActor.anim.selectFrame(2, -1);
								moveDir = 64;
								if (!companion.hasFlag(0x1000)) {
									companion.anim.selectFrame(2, -1);
									companionDir = moveDir;
								}
							} else if ((node.data[15] & 4) != 0) {
								GameCanvas.focusActor.anim.selectFrame(3, -1);
								moveDir = 128;
								if (!companion.hasFlag(0x1000)) {
									companion.anim.selectFrame(3, -1);
									companionDir = moveDir;
								}
							} else if ((node.data[15] & 8) != 0) {
								GameCanvas.focusActor.anim.selectFrame(1, -1);
								moveDir = 256;
								if (!companion.hasFlag(0x1000)) {
									companion.anim.selectFrame(1, -1);
									companionDir = moveDir;
								}
							}

							GameCanvas.setScreen(103);
							// The script is chosen by state: 0 runs data[7], noFrame (-1) runs
							// data[9], and any other state runs data[8]. MathUtil.targetActor is
							// set for every state except -1.
							if (node.state == 0) {
								MathUtil.loadStage(node.data[7], -1, -1);
							} else if (node.state == noFrame) {
								MathUtil.loadStage(node.data[9], -1, -1);
							} else {
								MathUtil.loadStage(node.data[8], -1, -1);
							}

							if (node.state != noFrame) {
								MathUtil.targetActor = node;
							}

							if (node.data[11] == 0) {
								node.setStopped(false);
								GameCanvas.removeEntity(node);
								node.addFlag(0x1000);
							}
						}
						break;
					}
					case 110:
						if (node.hasFlag(0x2)) {
                            break;
                        }

						// Type 110 is a save point. It starts when the player is inside the box at
						// (pos + data[6], pos + data[7]) of size data[8]×data[9] while the point
						// shows frame 37.
						boolean inside = isPlayerInside((node.posX >> 8) + node.data[6], (node.posY >> 8) + node.data[7], node.data[8], node.data[9]);
						if (node.anim.getIndex() == 37 && inside) {
							// saveCounter becomes 1 here. In frame 38 it grows each tick and the
							// actor goes at 10, so after 9 more ticks. The loop walks
							// GameActor.layers from layerCount - 1 down to 0 and registers
							// entries with the same groupId as true.
							++saveCounter;
							GameCanvas.savePointHit = true;
							node.anim.selectFrame(38, 1);
							int count = GameActor.layers.length;

							while(true) {
								--count;
								if (count < 0) {
									GameCanvas.updateEntityState(false);
									saveTriggered = true;
									break;
								}

								if (GameActor.layers[count] == null) {
									continue;
								}

								if (GameActor.layers[count].groupId == node.groupId) {
									GameCanvas.registerEntity(GameActor.layers[count], true);
								} else {
                                    GameCanvas.registerEntity(GameActor.layers[count], false);
                                }
							}
						} else if (node.anim.getIndex() == 38) {
							// With no save triggered, the point is removed at once. Otherwise it
							// hides when frame 38 ends and is removed once saveCounter reaches 10.
							// Either way, GameCanvas.dropCount and gravity are restored from
							// GameState.
							if (!saveTriggered) {
								saveCounter = 0;
								GameCanvas.removeEntity(node);
								GameCanvas.dropCount = GameState.savedDropCount;
								GameCanvas.gravity = GameState.savedGravity;
							} else {
								if (node.anim.isDone()) {
                                    node.addFlag(4);
                                }

								if (++saveCounter >= 10) {
									saveCounter = 0;
									GameCanvas.removeEntity(node);
									GameCanvas.dropCount = GameState.savedDropCount;
									GameCanvas.gravity = GameState.savedGravity;
								}
							}
						}
						break;
					case 300:
						// effect links back to the owner. For a 105 owner, effects drawn
						// from sprites[30] or sprites[0] (their animation's layer) play out,
						// while other effects fly right and end past the screen's right edge.
						// Either way, the owner goes back to state 0.
						if (node.effect != null) {
							if (node.effect.type == 105) {
								if (node.anim.layer == GameCanvas.sprites[30] || node.anim.layer == GameCanvas.sprites[0]) {
									if (node.anim.isDone()) {
										node.effect.state = 0;
										node.effect.effect = null;
										GameCanvas.removeEntity(node);
									}
								} else {
									node.posX += node.velX;
									node.posY += node.velY;
									if (node.posX > GameCanvas.offsetX3 + 240 << 8) {
										node.effect.state = 0;
										node.effect.effect = null;
										GameCanvas.removeEntity(node);
									}
								}
							} else if (node.effect.type == 91 && node.anim.isDone()) {
								stopPlayerMove();
								GameCanvas.setScreen(103);
								MathUtil.loadStage(34, -1, -1);
								node.effect = null;
								node.addFlag(4);
							}
						}
						break;
				}

				node = next;
			}
		}
	}

	/**
	 * Draws one list head first, so lower sort keys are painted first and appear underneath.
	 */
	static void updateLayer(int layerIdx, boolean post) {
		for (GameActor node = layers[layerIdx]; node != null; node = node.next) {
			node.render(post);
		}
	}

	/**
	 * Squared distance in pixels between two fixed-point points. Example: differences of 12<<8 and
	 * 16<<8 give 144 + 256 = 400.
	 */
	private static int distanceSq(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2 >> 8;
		int dy = y1 - y2 >> 8;
		return dx * dx + dy * dy;
	}

	/**
	 * Draws lists 0 to 2 only; lists 3 and 4 are updated by updateAll but not drawn here.
	 */
	static void updateAllLayers(boolean post) {
		for(int i = 0; i < 3; ++i) {
            updateLayer(i, post);
        }
	}

	/**
	 * Must run after positions change so that list 1 stays sorted.
	 */
	static void resortLayerOne() {
		GameActor a = layers[1];
		GameActor front = null;
		GameActor next;

		// Unlink every actor whose sort key changed, then insert them again in order.
		for(; a != null; a = next) {
			next = a.next;
			int k = a.computeSortKey();
			if(k != a.sortKey) {
				a.sortKey = k;
				a.remove();
				a.next = front;
			} else {
				// An unchanged actor leaves front as it was; a moved one is pushed onto the front
				// stack through its next pointer.
				a = front;
			}
			front = a;
		}

		// Each removed actor is inserted again with addToLayer, which recomputes its key.
		for(; front != null; front = next) {
			next = front.next;
			addToLayer(front, 1);
		}
	}

	/**
	 * Returns the fixed-point centre of the 20-pixel tile holding val; for example, 47 << 8 maps
	 * to 50 << 8.
	 */
	private static int snapToGrid(int val, boolean snapToEven) {
		if(snapToEven) {
            return (val >> 8) / 20 * 20 + 10 << 8;
        } else {
            return (val >> 8) / 20 * 20 + 10 << 8;
        }
	}

	/**
	 * Box test in world pixels with inclusive edges, against the player's position; false when
	 * there is no player. Example: box 490,330 of size 60×50 accepts x 490..550 and y 330..380.
	 */
	private static boolean isPlayerInside(int screenX, int screenY, int width, int height) {
		GameActor p = GameCanvas.focusActor;
		if(p != null) {
			int px = GameCanvas.focusActor.posX >> 8;
			int py = GameCanvas.focusActor.posY >> 8;
			return px >= screenX && px <= screenX + width && py >= screenY && py <= screenY + height;
		} else {
            return false;
        }
	}

	final void addFlag(int item) {
		this.flags |= item;
	}

	final boolean hasFlag(int item) {
		return (this.flags & item) != 0;
	}

	final void clearFlag(int item) {
		this.flags &= ~item;
	}

	/**
	 * Unlinks from the current list, fixing the head when this actor is first, and clears the
	 * links and layer. The actor must be linked (layer ≥ 0), since the head case indexes layers
	 * with it.
	 */
	final void remove() {
		if (this.prev != null) {
			this.prev.next = this.next;
		} else {
			layers[this.layer] = this.next;
		}

		if (this.next != null) {
			this.next.prev = this.prev;
		}

		this.layer = -1;
		this.next = null;
		this.prev = null;
	}

	/**
	 * Draws in the normal pass.
	 */
	public final void update() {
		this.render(false);
	}

	/**
	 * Each call moves fadeLevel by fadeStep; once it leaves 0..255, fading stops. Example from
	 * startFade(true): 255 → 128 → 1 → -126, stopping on the third call.
	 */
	public final void updateFade() {
		if (this.fading) {
			--this.fadeTimer;
			this.fadeLevel += this.fadeStep;
			if (this.fadeLevel >= 0 && this.fadeLevel <= 255) {
				TileMapRenderer.idle();
			} else {
				this.fading = false;
				this.fadeTimer = 0;
				if (this.fadeLevel >= 255) {
					TileMapRenderer.idle();
				}
			}

		}
	}

	/**
	 * Draws this actor in one of two passes: flag 16 picks the post pass, otherwise the normal
	 * one. The animation advances by GameCanvas.animTick before the draw checks, so hidden (0x4)
	 * or inactive (0x2) actors keep animating.
	 */
	void render(boolean post) {
		if (post && !this.hasFlag(16)) {
			return;
		}

		if (!post && this.hasFlag(16)) {
			return;
		}

		if (this.anim != null) {
			this.anim.advance(GameCanvas.animTick);
		}

		switch (type) {
			case 55 :
			case 56 :
			case 57 :
			case 58 :
			case 59 :
			case 60 :
			case 61 :
			case 62 :
			case 63 :
			case 64 :
			case 65 :
			case 66 :
			case 67 :
			case 68 :
			case 69 :
			case 70 :
			case 71 :
			case 72 :
			case 73 :
			case 74 :
			case 75 :
			case 76 :
			case 77 :
			case 78 :
			case 79 :
			case 80 :
			case 81 :
			case 91 :
				// Characters get a shadow from sprites[68] under the sprite, 8 pixels lower for
				// type 91, then their animation; drawing errors are swallowed.
				this.computeLocal();
				if (!this.hasFlag(2) && !this.hasFlag(4) && this.anim != null) {
					this.anim.setPosition(this.localX, this.localY);
					int shadowOffset = 0;
					if (this.type == 91) {
						shadowOffset = 8;
					}

					GameCanvas.sprites[68].drawFrame(GameCanvas.graphics, 0, this.localX, this.localY + shadowOffset, 0);

					try {
						this.anim.render();
					} catch (Exception ignored) {
					}
				}
				break;
			// Trigger areas only track their screen position.
			case 101 :
			case 102 :
			case 103 :
			case 104 :
			case 105 :
			case 106 :
			case 108 :
				this.computeLocal();
				break;
			default :
				this.computeLocal();
				// Type 300 effects are skipped while GameCanvas.hideEffects is set.
				if (!this.hasFlag(2) && !this.hasFlag(4) && this.anim != null && (this.type != 300 || !GameCanvas.hideEffects)) {
					this.anim.setPosition(this.localX, this.localY);

					try {
						if (this.hasFlag(16)) {
							SpriteSheet sprite = this.anim.layer;
							TileMapRenderer anim = this.anim;
							// Post-pass actors are drawn through drawObjects with a raw frame id
							// from the sheet's tables. The wide table is used when sheet flag
							// 0x200000 is set, otherwise the byte table masked to 0..255; no
							// selected animation gives -1.
							int frame = anim.layer != null && anim.index != TileMapRenderer.none
									? (anim.layer.flags & 0x200000) != 0
											? (int) anim.layer.animFrameIdsWide[anim.frame + anim.layer.animFirstFrame[anim.index]]
													: anim.layer.animFrameIds[anim.frame + anim.layer.animFirstFrame[anim.index]] & 0xff
											: -1;
							TileMapRenderer.drawObjects(sprite, frame, this.posX >> 8, this.posY >> 8, this.anim.flags);
						} else {
                            this.anim.render();
                        }
					} catch (Exception ignored) {
					}

					// Type 53: frame 31 returns to the idle frame data[5] when finished, and frame
					// 32 hides the actor. These are the frames types 105 and 106 play on their
					// controllers.
					if (this.type == 53) {
						if (this.anim.index == 31 && this.anim.isDone()) {
                            this.anim.selectFrame(this.data[5], -1);
                        }

						if (this.anim.index == 32 && this.anim.isDone()) {
                            this.addFlag(4);
                        }
						break;
					}

					// While a save runs, text 3118 is wrapped to 180 pixels and drawn at 120,295
					// during the save point's frames 37 and 38.
					if (this.type == 110 && saveTriggered && saveCounter > 0 && (this.anim.index == 37 || this.anim.index == 38)) {
						GameCanvas.wrappedText = GameCanvas.sprites[141].wrapText(GameCanvas.getText(3118), 180);
						GameCanvas.sprites[141].drawWrappedText(GameCanvas.graphics, GameCanvas.getText(3118), GameCanvas.wrappedText, 120, 295, 999, 3);
					}
				}
				break;
		}

	}

	/**
	 * true clears flag 0x2, making the actor active, and for type 53 at frame 34 sets 0x2000,
	 * which starts its camera scroll. false sets 0x2, except that a type 53 at frame 9 or 2
	 * switches to frame 8 and stays active.
	 */
	public final void setStopped(boolean stop) {
		if (stop) {
			this.flags &= -3;
			if (this.type == 53 && this.anim.index == 34) {
				this.addFlag(8192);
			}
		} else if (this.type == 53 && (this.anim.index == 9 || this.anim.index == 2)) {
			this.anim.selectFrame(8, -1);
		} else {
			this.flags |= 2;
		}

	}

	/**
	 * Zeroes the velocity, then sets the walk frame and velocity for the direction code: 128 is
	 * frame 7 and +X, 256 frame 5 and -X, 192 frame 4 and -Y, 64 frame 6 and +Y. Speed 0 then
	 * shows the standing frame, index % 4 (3, 1, 0, 2). An unknown code leaves the velocity at 0
	 * and the frame unchanged unless speed is 0.
	 */
	final void setDirection(int cardinal, int speed) {
		this.velX = 0;
		this.velY = 0;
		if (cardinal == 128) {
			this.anim.selectFrame(7, -1);
			this.velX = speed;
		} else if (cardinal == 256) {
			this.anim.selectFrame(5, -1);
			this.velX = -speed;
		} else if (cardinal == 192) {
			this.anim.selectFrame(4, -1);
			this.velY = -speed;
		} else if (cardinal == 64) {
			this.anim.selectFrame(6, -1);
			this.velY = speed;
		}

		if (speed == 0) {
			this.anim.selectFrame(this.anim.index % 4, -1);
		}

	}

	/**
	 * Sets or clears bit 1 of the animation flags (-2 is ~1).
	 */
	public final void setMirrored(boolean mirrored) {
		if (mirrored) {
			this.anim.flags |= 1;
		} else {
			this.anim.flags &= -2;
		}

	}

	/**
	 * Starts a two-step fade: fading in runs from 255 downward, fading out from 0 upward, in steps
	 * of 127; updateFade ends it.
	 */
	public final void startFade(boolean fadeIn) {
		this.fadeTimer = 2;
		if (fadeIn) {
			this.fadeStep = -127;
			this.fadeLevel = 255;
		} else {
			this.fadeStep = 127;
			this.fadeLevel = 0;
		}

		this.fading = true;
		TileMapRenderer.idle();
	}

    // Lost members: plain bodies written from their callers.
    void setActive(boolean arg0) { }
    void setAction(int arg0) { }
    int cursorIndex;
    static void setBehavior(GameActor arg0, int arg1) { }
    void setAnimation(int arg0) { }
    static void postUpdate() { }
    void changeState(int arg0) { }
}
