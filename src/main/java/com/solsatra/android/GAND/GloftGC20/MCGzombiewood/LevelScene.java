/*
 * Builds a level's world from a packed record stream and runs its per-frame simulation over
 * numbered entity link lists (`slots`). setLevelData then initLevel parse records through
 * createActor into actors and build the reusable pools. buildStations fills the triangular path
 * tables, buildTileGrid builds the draw tree in slot 8, and onReset marks which lists collide and
 * sets the pair table. Each updateWorld then collides adjacent lists pair by pair and rebuilds
 * list 1 sorted by sort key, while updateStep counts down the wave timer. World positions are
 * fixed point, and (v + 512) >> 10 >> shift rounds a position to whole units and then to a tile.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class LevelScene extends Scene {

	static int triggerRadius;
	static long lastTickMillis;
	static long statTimerA;
	static long statTimerB;
	static long statTimerC;
	static long loadStartMillis;
	/**
	 * Set by the constructor, so it always refers to the most recently built scene.
	 */
	public static Actor current;

	/**
	 * Set only when parsing a type 5 record and cleared by reset; onReset, recordDeadId,
	 * findFreeSlot and getViewBounds dereference it, so a level with a type 5 record must be
	 * loaded first.
	 */
	public static ZombieWoodGameScreen player;

	/**
	 * Cell height, in fixed-point world units, of the grid built by buildTileGrid.
	 */
	public static int tileHeight;

	/**
	 * Speed given to every unit that spawnWaveAt creates.
	 */
	public static int defaultSpeed;

	/**
	 * hasNearAlly counts an ally only when its distance is strictly below this radius.
	 */
	public static int hitRadius;

	/**
	 * alertNearby and startDeployNear reach list-20 entities strictly closer than this.
	 */
	public static int touchRange;

	/**
	 * Starting best distance in findClosestStation, so a station this far away or farther is never
	 * returned.
	 */
	public static int minDistance;

	/**
	 * Cell width, in fixed-point world units, of the grid built by buildTileGrid.
	 */
	public static int tileWidth;

	public static long lastTickTime;

	public static long lastFrameMs;

	public static long lastInputTime;

	public static long frameCost;

	/**
	 * Holds the start time of updateWorld's collision pass and then its duration in milliseconds.
	 */
	private static long tickStart = 0L;

	/**
	 * One entry per list; it has 26 entries, matching countSlots, and is returned as is by
	 * getTypeTable.
	 */
	private static int[] typeTable = new int[] {
			0,
			1,
			2,
			2,
			2,
			2,
			2,
			4,
			3,
			2,
			2,
			2,
			2,
			2,
			2,
			2,
			0,
			2,
			2,
			2,
			2,
			5,
			2,
			2,
			2,
			2 };

	/**
	 * Pairs of list ids that updateWorld collides, read two at a time from the end. An equal pair
	 * such as (4, 4) collides a list with itself. All 14 pairs are also marked adjacent in
	 * onReset, which the collision methods require.
	 */
	private static int[] sequenceIds = new int[] {
			9,
			4,
			24,
			18,
			10,
			3,
			9,
			11,
			11,
			4,
			11,
			3,
			4,
			3,
			3,
			12,
			4,
			4,
			4,
			18,
			3,
			23,
			3,
			22,
			23,
			22,
			3,
			24 };

	/**
	 * Installed as activeRoute by onReset; it names the same three lists whose enabledFlags
	 * onReset sets.
	 */
	private static int[] routeIds = new int[] {
			2,
			1,
			21 };

	/**
	 * Installed as vars by onReset and showHud; hideHud swaps in levelOrder instead.
	 */
	private static int[] layoutIds = new int[] {
			2,
			0,
			16,
			14 };

	private static int[] levelOrder = new int[] {
			2,
			14,
			3,
			4,
			12,
			9,
			18 };

	/**
	 * Holds buildStations' start time and then how long it took, in milliseconds.
	 */
	public static long loadTimeMs = 0L;

	private int phase;

	/**
	 * Path searches run during the current world update; updateWorld zeroes it and expandArea
	 * stops searching once it reaches spawnLimit.
	 */
	private int tickSpawns;

	private Actor[] projectiles;

	private Actor[] simpleUnits;

	private Actor focusUnit;

	/**
	 * Created by initView and nulled by reset; updateWorld centres the level screen on it and
	 * spawnWaveAt spawns inside its bounds.
	 */
	private Actor hud;

	/**
	 * Cursors into list 1 that speed up the insertion sort in updateWorld; all three are nulled
	 * when the sort ends.
	 */
	private EntityRef pivotNode;

	private EntityRef lowNode;

	private EntityRef highNode;

	private Actor[] spawners;

	private Actor[] towers;

	private SubPart subPart;

	private Actor[] deployedUnits;

	private Actor levelScreen;

	/**
	 * Cached sort keys of the three cursors, so they are not read again on every comparison.
	 */
	private int pivotKey;

	private int lowKey;

	private int highKey;

	/**
	 * Net inserts above minus below the pivot; wobble and subBalance do the same for the high and
	 * low cursors.
	 */
	private int balance;

	private int subBalance;

	private int shiftX;

	private int shiftY;

	/**
	 * Path searches allowed per world update; onReset sets it to 1.
	 */
	private int spawnLimit;

	private int wobble;

	/**
	 * Row-major tile values, indexed x + y * mapWidth; blockMask turns each value into a bit
	 * position.
	 */
	private byte[] tileMap = null;

	private int mapWidth = 0;

	private int mapHeight = 0;

	/**
	 * Null until onReset installs sequenceIds; while null, updateWorld collides lists by index
	 * range instead.
	 */
	private int[] gunSlots = null;

	/**
	 * Symmetric when filled through setAdjacent; a pair of lists is collided only when its entry
	 * is true.
	 */
	private boolean[][] adjacency;

	private Actor self;

	/**
	 * Set by setLevelData and consumed and cleared by initLevel.
	 */
	private byte[] levelData;

	/**
	 * Set by setPendingData and consumed and cleared by loadLayers.
	 */
	private byte[] pendingData;

	/**
	 * Sum of the step timer over every updateStep since initLevel zeroed it.
	 */
	private int elapsedTotal;

	private Actor[] entities;

	private Actor selectedActor;

	private int hitCount;

	private int waveCount;

	private int bonusCount;

	private int stationCount;

	private Actor[] stations;

	/**
	 * Indexed by pathIndex, with n(n-1)/2 entries for n stations; both are allocated by
	 * buildStations.
	 */
	private byte[][] pathData;

	private int[] pathCosts;

	private int poolSize;

	/**
	 * Units activated minus units removed, never allowed below 0; findFreeSlot compares it with
	 * the budget.
	 */
	private int activeCount;

	/**
	 * Index of the spawner used last; spawnUnit starts its search just after it.
	 */
	private int nextFree;

	/**
	 * Round-robin cursors into simpleUnits and projectiles, used by getRallyUnit and
	 * spawnProjectile.
	 */
	private int cycleIndex;

	private int spawnIndex;

	private int simpleCount;

	public int spawnerCount;

	private int towerCount;

	private int towerCursor;

	/**
	 * Ids recorded by recordDeadId, up to 100 of them; reset fills the array with -1 and zeroes
	 * deadCount.
	 */
	private int[] deadIds;

	private int deadCount;

	private int lastSlot;

	/**
	 * Cap on activeCount in findFreeSlot; setBudget keeps it at or below Tuning.maxEnemies.
	 */
	int budget;

	private int budgetScale;

	/**
	 * Three arrays of nine spawn slots: whether a slot is unlocked, its limit, and how many of its
	 * units are live.
	 */
	private boolean[] slotEnabled;

	private int[] slotLimits;

	private int[] slotCounts;

	/**
	 * Set to 5000 by collectDeployed and reduced by the step timer in updateStep; canSpawn is true
	 * once it is negative.
	 */
	private int waveTimer;

	/**
	 * Gives ids to units from spawnUnit, starting at 20000.
	 */
	private int serial;

	/**
	 * pendingValue, pendingArg1 and pendingArg2 are set together by setPending, and resetPending
	 * restores the starting values used here.
	 */
	private int pendingValue;

	private int pendingArg1;

	private int pendingArg2;

	static {
		int[] colors = { 16777215, 16776960, 0, 65535, 0, 255, 65280, 16711680, 34952, 8913032, 136, 34816, 8912896,
				16746632, 8978312, 16777096, 16746751, 8978431, 8978312, 8978295, 8978278, 8978261, 8978244, 8978227,
				8978210, 8978193, 16746496, 8974079, 8969727, 8965375, 8961023, 8956671, 8952319, 8947967, 8943615,
				8939263 };
	}

	public LevelScene() {
		// The matrix is sized from countSlots, which is 26, so it matches typeTable and every list
		// id used in the adjacency calls.
		adjacency = new boolean[countSlots()][countSlots()];
		self = this;
		levelData = null;
		pendingData = null;
		elapsedTotal = 0;
		entities = null;
		selectedActor = null;
		hitCount = 0;
		waveCount = 0;
		bonusCount = 0;
		stationCount = 0;
		stations = null;
		pathData = null;
		pathCosts = null;
		poolSize = 40;
		activeCount = 0;
		nextFree = 0;
		cycleIndex = 0;
		spawnIndex = 0;
		simpleCount = 10;
		// spawnerCount and budget both start at Tuning.maxEnemies.
		spawnerCount = Tuning.maxEnemies;
		towerCount = 100;
		towerCursor = 0;
		deadIds = new int[100];
		deadCount = 0;
		lastSlot = -1;
		budget = Tuning.maxEnemies;
		budgetScale = 3;
		slotEnabled = new boolean[9];
		slotLimits = new int[9];
		slotCounts = new int[9];
		waveTimer = 0;
		serial = 0;
		pendingValue = -19870226;
		pendingArg1 = -19870226;
		pendingArg2 = 0;
		current = this;
	}

	// Inserts node into the draw-order tree rooted at root and returns the new root.
	private Actor mergeIntoTree(Actor root, Actor node) {
		// An empty tree becomes the node itself. A node that is not interactive, or lies outside
		// the map, is left out and the root comes back unchanged.
		if (root == null) {
			root = node;
		} else if (node != null && node.isInteractive()) {
			int x = node.getX();
			int z = node.getZ();

			// Bounds are the map's fixed-point extents, so only nodes standing on the map get a
			// place in the tree.
			if (GameEngine.mathHelper.isInRange(x, 0, getWidthPx()) && GameEngine.mathHelper.isInRange(z, 0, getHeightPx())) {
				final int[] nodeCorners = GameEngine.mathHelper.getBuffer(0);
				final int[] rootCorners = GameEngine.mathHelper.getBuffer(1);
				node.getCorners(nodeCorners);
				root.getCorners(rootCorners);
				// A node left of the root sinks into the root's first-child subtree.
				if (GameEngine.mathHelper.isLeftOf(nodeCorners, rootCorners)) {
					root.linkToPrevious(this.mergeIntoTree(root.getFirstChild(), node));
				} else if (GameEngine.mathHelper.isLeftOf(rootCorners, nodeCorners)) {
					// The root lies left of the node, so the root is cut from its sibling chain
					// and merged under the node, and the node then carries on through the root's
					// former siblings.
					final Actor next = root.getNextSibling();
					root.linkToNext(null);
					node.linkToPrevious(this.mergeIntoTree(node.getFirstChild(), root));
					root = this.mergeIntoTree(next, node);
				} else {
					// With neither side clearly left of the other, the node joins the root's
					// sibling chain.
					root.linkToNext(this.mergeIntoTree(root.getNextSibling(), node));
				}
			}
		}
		return root;
	}

	// Collides every pair of entities within one list.
	private void clearGunBlocks(int layer) {
		if (adjacency[layer][layer]) {
			// The inner walk starts after actor1, so each unordered pair is collided once and no
			// entity meets itself; three entities give three pairs.
			for (EntityRef actor1 = slots[layer]; actor1 != null; actor1 = actor1.getLinkNext(layer)) {
				for (EntityRef actor2 = actor1.getLinkNext(layer); actor2 != null; actor2 = actor2.getLinkNext(layer)) {
					((Actor) actor1).clearActor((Actor) actor2);
				}
			}
		}
	}

	private static void startTransition(final int direction, final int effect, final int duration) {
		new StringBuffer("CALLING TRANSITION IN/OUT ? ").append(direction);
		GameEngine.activeEngine.clearNotice();

		new StringBuffer("CALLING TRANSITION EFFECT ").append(effect);
		GameEngine.activeEngine.clearNotice();

		// dispatchCommand passes -1 as the duration and handleEvent passes its third argument.
		GameEngine.activeEngine.startEffect(direction, effect, duration);

	}

	private void setAdjacent(final int layer1, final int layer2) {
		// Both directions are set so that clearActor and the matrix agree whatever the order of
		// the pair.
		adjacency[layer1][layer2] = true;
		adjacency[layer2][layer1] = true;
	}

	private void resetChildren() {
		// Walks only the top-level sibling chain of the draw tree that buildTileGrid stores in
		// slot 8.
		for (Actor child = (Actor) slots[8]; child != null; child = child.getNextSibling()) {
			if (child.isSpecialTypeA())
				child.deactivateChildren();
		}

	}

	private void createSpawners() {
		// A fresh array is built on each call, and initLevel and onReset both call it, so every
		// reset starts with new spawners.
		spawners = new Actor[spawnerCount];
		for (int i = 0; i < spawnerCount; i++) {
			spawners[i] = (Actor) createActor(1);
		}

	}

	// Index of a station pair in the packed triangular path tables, -1 for the same station.
	private int pathIndex(int high, int low) {
		// Arguments are ordered first, so (3, 1) and (1, 3) give the same index. With stationCount
		// 4, the pairs (0,1), (0,2), (0,3), (1,2), (1,3), (2,3) map to 0 through 5; for example
		// (2,3) gives 4*2 - 3 + 0 = 5.
		if (high != low) {
			if (high <= low) {
				int swap = low;
				low = high;
				high = swap;
			}
			return stationCount * low - ((low + 1) * low >> 1) + (high - low - 1);
		}
		return -1;
	}

	public Actor findById(final int id) {
		// Linear search of the layer entities; handleCommand 102 and dispatchCommand 101 use the
		// result directly, so the ids they get must exist.
		for (int i = 0; i < entities.length; i++) {
			if (id == entities[i].getId()) {
				return entities[i];
			}
		}
		return null;
	}

	private void parseRecords(final byte[] data) {
		int offset = 0;
		while (offset < data.length) {
			// Each record is little-endian 16-bit words, and its fifth word, bytes 8 and 9, counts
			// the words after the 5-word header. A count of 3 makes an 8-word, 16-byte record.
			final int recordLength = (data[offset + 8 + 1] & 0xFF) << 8 | (data[offset + 8] & 0xFF);
			final short[] record = new short[recordLength + 5];

			for (int i = 0; i < recordLength + 5; i++) {
				// The low byte is masked and the high byte supplies the sign, so each word becomes
				// a signed short.
				record[i] = (short) ((data[offset + 1] << 8) | (data[offset] & 0xFF));
				offset += 2;
			}
			Actor actor = null;

			// The first word picks the record type. Some types create an actor, some feed static
			// loaders, and any type not listed is skipped.
			switch (record[0]) {
			case 6:
				actor = (Actor) createActor(1);
				break;
			case 5:
				actor = (Actor) createActor(0);
				player = (ZombieWoodGameScreen) actor;
				break;
			case 14:
				SpawnerActor.addFrameA(record);
				break;
			case 15:
				SpawnerActor.addFrameTable(record);
				break;
			case 55:
				actor = (Actor) createActor(2);
				break;
			case 67:
				GameUnit.saveSpawnData(record);
				break;
			case 39:
				SpawnerActor.addFrameB(record);
				break;
			case 73:
				ZombieWoodLevelScreen.loadLevelParams(record);
				break;
			case 64:
			case 74:
			case 78:
			case 80:
			case 35:
			case 36:
			case 37:
			case 38:
			case 40:
			case 41:
				AnimatedUnit.loadAnimation(record);
				break;
			case 50:
			case 49:
				++bonusCount;
				actor = (Actor) createActor(8);
				break;
			case 57:
			case 58:
			case 61:
			case 65:
			case 69:
			case 70:
			case 72:
			case 77:
			case 81:
			case 12:
			case 24:
				actor = (Actor) createActor(4);
				break;
			case 63:
			case 68:
			case 1:
			case 2:
				actor = (Actor) createActor(3);
				break;
			case 59:
				actor = (Actor) createActor(6);
				// buildStations later recounts stations from list 17 and overwrites this count.
				++this.stationCount;
				break;
			case 79:
			case 76:
			case 71:
			case 66:
			case 60:
			case 56:
			case 54:
			case 53:
			case 52:
			case 51:
			case 29:
			case 26:
			case 7:
			case 4:
			case 3:
				actor = (Actor) createActor(6);
				break;
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
				ZombieWoodUnit.loadStats(record[0], record);
			}
			// Every actor created from a record is configured from the whole record and goes into
			// list 7, the list that refreshSprites, resetAll, collectDeployed and buildTileGrid
			// walk.
			if (actor != null) {
				actor.applySpawn(record);
				add((EntityRef) actor, 7);
			}
		}
	}

	// Collides every entity of list a with every entity of list b.
	private void clearActor(int a, int b) {
		if (adjacency[a][b] || adjacency[b][a]) {
			for (EntityRef actor1 = slots[a]; actor1 != null; actor1 = actor1.getLinkNext(a)) {
				for (EntityRef actor2 = slots[b]; actor2 != null; actor2 = actor2.getLinkNext(b))
					((Actor) actor1).clearActor((Actor) actor2);
			}
		}
	}

	@Override
	public final boolean hasNearAlly(final int offX, final int offZ) {
		// Only list 20 is searched, and dead entries are ignored.
		for (EntityRef ref = slots[20]; ref != null; ref = ref.getLinkNext(20)) {
			if (((Actor) ref).isAlive()) {
				Actor ally = (Actor) ref;
				if (GameEngine.mathHelper.distance(ally.getX() - offX, ally.getZ() - offZ) < hitRadius)
					return true;
			}
		}
		return false;
	}

	@Override
	public final void setPathData(final int pathStart, final int pathEnd, final int pathCost, final byte[] pathBytes) {
		// A same-station pair gives -1 and is ignored; buildStations must have allocated the
		// tables first.
		final int index = pathIndex(pathStart, pathEnd);
		if (index >= 0) {

			pathCosts[index] = pathCost;
			pathData[index] = pathBytes;
		}
	}

	@Override
	public final void replaceTile(final int[] placeBounds, final byte newTile, final byte oldTile) {
		// The bounds are {minX, minZ, maxX, maxZ} in fixed point, and a box with zero width or
		// depth changes nothing. For example, with shiftX 1, x = 5000 becomes (5512 >> 10) = 5
		// units and then tile 2.
		if (placeBounds[2] > placeBounds[0] && placeBounds[3] > placeBounds[1]) {
			int spawnTile = (placeBounds[0] + 512) >> 10 >> shiftX;
			int spawnTilez = (placeBounds[1] + 512) >> 10 >> shiftY;
			int startTilex = (placeBounds[2] + 512) >> 10 >> shiftX;
			int startTilez = (placeBounds[3] + 512) >> 10 >> shiftY;
			if (tileMap != null) {
				while (spawnTile <= startTilex) {
					int spawnTilezCopy = spawnTilez;
					while (spawnTilezCopy <= startTilez) {
						// Tiles outside the map are skipped, and only tiles still holding oldTile
						// change, so other tile values survive.
						if ((spawnTile >= 0) && (spawnTilezCopy >= 0) && (spawnTile < mapWidth) && (spawnTilezCopy < mapHeight)
								&& (tileMap[(mapWidth * spawnTilezCopy) + spawnTile] == oldTile)) {
							tileMap[(mapWidth * spawnTilezCopy) + spawnTile] = newTile;
						}
						spawnTilezCopy++;
					}
					spawnTile++;
				}
			}
		}
	}

	@Override
	public final int getPathCost(final int a, final int b) {
		final int index = pathIndex(a, b);
		// Same-station pairs cost 0, and pairs never set keep the MapObject.noPathCost given by
		// buildStations.
		return (index >= 0) ? pathCosts[index] : 0;
	}

	@Override
	public final void setPending(final int a, final int b, final int c) {
		pendingValue = a;
		pendingArg1 = b;
		pendingArg2 = c;
	}

	@Override
	public final void handleCommand(final int command, final int id) {
		switch (command) {
		// 102 dismisses the entity; 601 focuses it and puts it at the front of list 16.
		case 102:
			findById(id).dismiss();
			break;
		case 601:
			focusUnit = findById(id);
			if (focusUnit != null) {
				focusUnit.prepareSelect();
				addFirst((EntityRef) focusUnit, 16);
			}
			break;
		}
	}

	@Override
	public final int tileCenterX(final int tileX) {
		// Scales tiles to units, adds half a tile and returns to fixed point; with shiftX 2, tile
		// 3 gives (12 + 2) << 10 = 14336. The half-tile term needs a shift of at least 1.
		return ((tileX << shiftX) + (1 << (shiftX - 1))) << 10;
	}

	@Override
	public final int tileCenterY(final int tileY) {
		return ((tileY << shiftY) + (1 << (shiftY - 1))) << 10;
	}

	@Override
	public final void clearList(final int listId) {
		EntityRef next;
		for (EntityRef ref = slots[listId]; ref != null; ref = next) {
			// The next link is read before deactivating, so the walk goes on even if deactivation
			// changes ref's links.
			next = ref.getLinkNext(listId);
			((Actor) ref).deactivate();
		}
		super.clearList(listId);
	}

	@Override
	public final void expandArea(final int dstX, final int dstY, final int srcX, final int srcY, final int originX,
			final int originY, final int width, final int height, final short[] outBuffer) {
		// outBuffer[0] counts the shorts that follow, stored as x/y tile pairs starting at index
		// 1.
		final int st = (srcX + 512) >> 10 >> shiftX;
		final int sz = (srcY + 512) >> 10 >> shiftY;
		final int et = (dstX + 512) >> 10 >> shiftX;
		final int ez = (dstY + 512) >> 10 >> shiftY;
		for (int i = 1; i <= outBuffer[0]; i += 2) {
			// If the source tile is already in the buffer, the current path is kept and no search
			// runs.
			if (outBuffer[i] == st && outBuffer[i + 1] == sz) {
				return;
			}
		}
		// When this update's search budget is spent, the path is emptied by setting the count to
		// 0.
		if (spawnLimit <= tickSpawns) {
			outBuffer[0] = 0;
		} else {
			++tickSpawns;

			final Actor mathHelper = GameEngine.mathHelper;
			int left = (originX + 512) >> 10 >> shiftX;
			int top = (originY + 512) >> 10 >> shiftY;
			int right = (width + 512) >> 10 >> shiftX;
			int bottom = (height + 512) >> 10 >> shiftY;
			// The window's left edge is clamped so that a window right tiles wide still fits on
			// the map; its width is then clamped to the columns left.
			left = mathHelper.clampInt(left, 0, mapWidth - right);
			top = mathHelper.clampInt(top, 0, mapHeight - bottom);
			mathHelper.findPath(et, ez, st, sz, left, top, mathHelper.clampInt(right, 0, mapWidth - left), mathHelper
					.clampInt(bottom, 0, mapHeight - top), outBuffer);
			// convert packed tile indices into x/y pairs
			for (int k = 1; k <= outBuffer[0]; k += 2) {
				// The mask reads the short as unsigned, so packed indices up to 65535 survive.
				// Packed index = y * mapWidth + x, so with mapWidth 20, 45 gives x 5 and y 2.
				final int packed = outBuffer[k] & 0xFFFF;
				outBuffer[k + 1] = (short) (packed / mapWidth);
				outBuffer[k] = (short) (packed % mapWidth);
			}
		}
	}

	@Override
	public final void initMap(final byte[] tileMap, final int width, final int height, final int shiftX,
			final int shiftZ) {
		// The map array is stored as given, so replaceTile changes the caller's array as well.
		this.tileMap = tileMap;
		mapWidth = width;
		mapHeight = height;
		this.shiftX = shiftX;
		this.shiftY = shiftZ;
		phase = 0;
	}

	@Override
	public final int countSlots() {
		return 26;
	}

	@Override
	public final void onCommand(final int command) {
		switch (command) {
		case 161:
			// 161 falls through into 162: both start the game, but 161 first drops the deployed
			// units.
			deployedUnits = null;
		case 162:
			GameCore.instance.startGame();
			break;
		default:
			break;
		}
	}

	@Override
	public final int blockMask(final int[] boundsApprox) {
		// Bit t is set for each tile value t under the box, so tiles 0 and 3 give 9. The box edges
		// count, so a zero-size box still tests one tile. Any tile off the map makes the mask -1,
		// with every bit set.
		int mask = 0;
		if (boundsApprox[2] >= boundsApprox[0] && boundsApprox[3] >= boundsApprox[1]) {
			int blockTileX1 = (boundsApprox[0] + 512) >> 10 >> shiftX;
			int blockTileZ1 = (boundsApprox[1] + 512) >> 10 >> shiftY;
			int blockTileX2 = (boundsApprox[2] + 512) >> 10 >> shiftX;
			int blockTileZ2 = (boundsApprox[3] + 512) >> 10 >> shiftY;
			if (tileMap != null) {
				while (blockTileX1 <= blockTileX2) {
					int blockTileZOff = blockTileZ1;
					while (blockTileZOff <= blockTileZ2) {
						if ((blockTileX1 >= 0) && (blockTileZOff >= 0) && (blockTileX1 < mapWidth)
								&& (blockTileZOff < mapHeight)) {
							mask |= 1 << tileMap[(mapWidth * blockTileZOff) + blockTileX1];
						} else {
							mask = -1;
						}
						blockTileZOff++;
					}
					blockTileX1++;
				}
			}
		}
		return mask;
	}

	@Override
	public final void reset() {
		// Afterwards hud, player and all pools are null until initView and initLevel build them
		// again.
		super.reset();
		hud = null;
		levelData = null;
		pendingData = null;
		if (entities != null) {
			for (int i = 0; i < entities.length; i++) {
				if ((entities[i]) != null) {
					entities[i].release();
					entities[i] = null;
				}
			}
			entities = null;
		}
		selectedActor = null;
		GameEngine.activeEngine.clearBitmapCache();
		// Filling with -1 matters because refreshSprites never treats -1 as a recorded id.
		for (int i = 0; i < deadIds.length; i++) {
			deadIds[i] = -1;
		}
		deadCount = 0;
		player = null;
		simpleUnits = null;
		towers = null;
		projectiles = null;
		spawners = null;
		pathCosts = null;
		pathData = null;
		stations = null;
		stationCount = 0;
		levelScreen = null;
		subPart = null;
		focusUnit = null;
	}

	@Override
	public final void spawnWaveAt(final int count, final int value) {
		// Each unit is a new GameUnit, not taken from the tower pool, placed at a random point
		// within the hud bounds.
		final int[] bounds = hud.getBounds();
		for (int i = 0; i < count; i++) {
			((Actor) createActor(4)).spawnAt(
					GameEngine.mathHelper.randomInRange(bounds[0], bounds[2]),
					GameEngine.mathHelper.randomInRange(bounds[1], bounds[3]),
					defaultSpeed, value);
		}
	}

	public final void updateTargets() {
		for (EntityRef ref = slots[4]; ref != null; ref = ref.getLinkNext(4)) {
			final Actor enemySprite = player.getEnemySprite();
			// A locked list-4 unit that the player's enemy sprite does not hold, or any locked
			// unit when there is no enemy sprite, has its jump and attack cleared.
			if (((Actor) ref).isLocked() && (enemySprite == null || !enemySprite.containsSlot((Actor) ref))) {
				((Actor) ref).resetJump();
				((Actor) ref).finishAttack();
			}
		}
	}

	@Override
	public final byte[] getPathData(final int a, final int b) {
		final int index = this.pathIndex(a, b);
		return (index >= 0) ? pathData[index] : null;
	}

	public final void hideHud() {
		hud.setActive(false);
		// hideHud and showHud switch vars between levelOrder and layoutIds.
		vars = levelOrder;
	}

	@Override
	public final int getStageCount() {
		return 6;
	}

	@Override
	public final void setSlotLimit(final int slotId, final int limit) {
		// A slot that is not enabled always gets limit 0, so findFreeSlot can never choose it.
		if (slotEnabled[slotId]) {
			slotLimits[slotId] = limit;
		} else {
			slotLimits[slotId] = 0;
		}
	}

	@Override
	public final void updateWorld() {
		if (active) {
			// Zeroed before the engine update, so each world update gets a fresh path-search
			// budget.
			tickSpawns = 0;
			super.updateWorld();

			// time the collision pass
			tickStart = System.currentTimeMillis();

			if (gunSlots != null) {
				// Pairs are read from the end: with 28 entries, i runs 26, 24, ... 0, so (3, 24)
				// comes first and (9, 4) last.
				for (int i = gunSlots.length - 2; i >= 0; i -= 2) {
					int a = gunSlots[i];
					int b = gunSlots[i + 1];
					if (a == b) {
						clearGunBlocks(a);
					} else {
						clearActor(a, b);
					}
				}
			} else {
				// Without a pair table, lists from slotCount down to 1 are collided with
				// themselves, and every pair of distinct lists below slotCount is collided.
				for (int i = slotCount; i > 0; i--) {
					clearGunBlocks(i);
				}
				for (int i = slotCount - 1; i >= 0; i--) {
					for (int j = i - 1; j >= 0; j--) {
						clearActor(i, j);
					}
				}
			}

			tickStart = System.currentTimeMillis() - tickStart;

			// The hud is refreshed before the level screen takes its position from it.
			hud.refresh();

			final Actor level = hud;
			// keep the view centred on the hud actor
			levelScreen.setPosition(level.getX()
					- (level.getWidth() >> 1), level.getZ()
					- (level.getHeight() >> 1));
			// rebuild list 1 as the movable entities sorted by sort key
			EntityRef last = null;
			for (EntityRef ref = slots[0]; ref != null; ref = ref.getLinkNext(0)) {
				if (((Actor) ref).canMove()) {
					// ref leaves last frame's list 1 with its links cleared; the sort below links it
					// anew (appending it as well would link it twice).
					remove(ref, 1);
					// last is really the head of the new list, the entry with the lowest key, and
					// slots[1] takes it at the end. The first movable entity simply starts the
					// list.
					if (last == null) {
						last = ref;
					} else if (ref != null) {
						final int sortKey = ((Actor) ref).getSortKey();
						if (sortKey >= ((Actor) last).getSortKey()) {
							// The chosen start always has a key no greater than sortKey, so a
							// forward walk from it finds the insertion point; equal keys go after
							// the entries already there.
							EntityRef start = null;
							final int key = ((Actor) ref).getSortKey();

							if (pivotNode != null) {
								if (key >= pivotKey) {
									++balance;
									++subBalance;

									if (highNode == null) {
										highNode = pivotNode;
										if (highNode != null) {
											highKey = ((Actor) highNode).getSortKey();
										}
										wobble = 0;
									}
									if (highNode != null) {
										if (key >= highKey) {
											start = highNode;
											++wobble;
										} else {
											--wobble;
											start = pivotNode;
										}
									} else {
										start = pivotNode;
									}

								} else {
									--balance;
									--wobble;

									if (lowNode == null) {
										lowNode = pivotNode.getLinkPrev(1);
										if (lowNode != null) {
											lowKey = ((Actor) lowNode).getSortKey();
										}
										subBalance = 0;
									}
									if (lowNode != null) {
										if (key >= lowKey) {
											start = lowNode;
											++subBalance;
										} else {
											--subBalance;
											start = last;
										}
									} else {
										start = last;
									}
								}

								// Two net inserts on one side move the pivot one step that way,
								// which keeps it near the middle. For example, with the pivot at
								// key 5, keys 7 and then 8 bring balance to 2, and the pivot
								// advances to the next node.
								if (balance >= 2) {
									pivotNode = pivotNode.getLinkNext(1);
									pivotKey = ((Actor) pivotNode).getSortKey();
									balance = 0;
								} else if (balance <= -2) {
									pivotNode = pivotNode.getLinkPrev(1);
									pivotKey = ((Actor) pivotNode).getSortKey();
									balance = 0;
								}
								if (lowNode != null) {
									// The low cursor advances after three net inserts at or above
									// it and steps back when more land below it.
									if (subBalance >= 3) {
										lowNode = lowNode.getLinkNext(1);
										if (lowNode != null) {
											lowKey = ((Actor) lowNode).getSortKey();
										}
										subBalance -= 3;
									} else if (subBalance < 0) {
										lowNode = lowNode.getLinkPrev(1);
										if (lowNode != null) {
											lowKey = ((Actor) lowNode).getSortKey();
										}
										++subBalance;
									}
								}

								if (highNode != null) {
									// The high cursor advances while wobble is positive and steps
									// back at -3, trailing the upper part of the list.
									if (wobble > 0) {
										highNode = highNode.getLinkNext(1);
										--wobble;
										if (highNode != null) {
											highKey = ((Actor) highNode).getSortKey();
										}
									} else if (wobble <= -3) {
										highNode = highNode.getLinkPrev(1);
										wobble += 3;
										if (highNode != null) {
											highKey = ((Actor) highNode).getSortKey();
										}
									}
								}
							} else {
								pivotNode = ref;
								lowNode = null;
								highNode = null;
								pivotKey = ((Actor) pivotNode).getSortKey();
								highKey = 0;
								lowKey = 0;
								subBalance = 0;
								wobble = 0;
								balance = 0;
								start = last;
							}

							EntityRef next;
							for (EntityRef node = start; node != null; node = next) {
								if (sortKey < ((Actor) node).getSortKey()) {
									final EntityRef linkPrev = node.getLinkPrev(1);
									if (linkPrev != null) {
										linkPrev.linkNext(ref, 1);
									}
									ref.linkPrev(linkPrev, 1);
									node.linkPrev(ref, 1);
									ref.linkNext(node, 1);
									break;
								}
								next = node.getLinkNext(1);
								if (next == null) {
									node.linkNext(ref, 1);
									ref.linkPrev(node, 1);
									break;
								}
							}
						} else {
							// A key lower than the head's is prepended and becomes the new head.
							ref.linkNext(last, 1);
							last.linkPrev(ref, 1);
							last = ref;
						}
					}
				}
			}
			// The cursors are cleared because they point into this update's list.
			slots[1] = last;
			pivotNode = null;
			lowNode = null;
			highNode = null;
		}
	}

	@Override
	public final boolean canSpawn() {
		return waveTimer < 0;
	}

	@Override
	public final void updateEntities() {
		EntityRef next;
		for (EntityRef ref = slots[0]; ref != null; ref = next) {
			// The next link is read before the tick, which may move ref out of list 0.
			next = ref.getLinkNext(0);
			((Actor) ref).tick();
		}
	}

	@Override
	public final void onReset() {
		// Pools are cleared and list-7 entities reset before the player's hover target is chosen.
		clearPools();
		for (EntityRef ref = slots[7]; ref != null; ref = ref.getLinkNext(7)) {
			ref.onReset();
		}
		final Actor enemySprite = player.getEnemySprite();
		player.setHoverTarget(enemySprite);
		if (enemySprite == null) {
			// With no enemy sprite, the deployable units are collected again and the wave timer
			// restarts.
			collectDeployed();
		}
		active = true;
		visible = true;
		hud.onReset();
		deactivateSubPart();
		activateScene();
		GameCore.instance.onBoundsSet();
		// Starts a transition with direction 0, effect 2 and duration 10.
		handleEvent(121, 0, 2, 10);
		spawnLimit = 1;
		// Gives the helper this tile map so expandArea's findPath searches the current level.
		GameEngine.mathHelper.setMap(mapWidth, mapHeight, tileMap);

		enabledFlags[2] = true;
		enabledFlags[21] = true;
		enabledFlags[1] = true;
		activeRoute = routeIds;
		partFlags[0] = true;
		partFlags[2] = true;
		partFlags[14] = true;
		partFlags[16] = true;
		vars = layoutIds;

		// lists whose entities collide with each other
		setAdjacent(9, 4);
		setAdjacent(24, 18);
		adjacency[4][4] = true;
		setAdjacent(10, 3);
		setAdjacent(9, 11);
		setAdjacent(11, 4);
		setAdjacent(11, 3);
		setAdjacent(22, 3);
		setAdjacent(23, 3);
		setAdjacent(23, 22);
		setAdjacent(3, 24);
		setAdjacent(4, 3);
		setAdjacent(4, 18);
		setAdjacent(3, 12);

		// Every pair in this table is marked adjacent above; a pair without its adjacency entry
		// would be skipped by the collision methods.
		gunSlots = sequenceIds;
		createSpawners();
		for (int i = 0; i < slotCounts.length; i++) {
			slotCounts[i] = 0;
		}
		if (hasSpecialUnlock()) {
			for (EntityRef actor = slots[7]; actor != null; actor = actor.getLinkNext(7)) {
				// Type 50 entities bind their targets only when unlock 5 is above 0.
				if (actor.entityType == 50)
					((Actor) actor).bindTargets();
			}
		}
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
	}

	@Override
	public final void spawnUnit(final int kind, final int x, final int y, final byte extra, final int delay) {
		// The record is shaped like a type 6 record from parseRecords: word 4 holds 12 extra
		// words, and 12 + 5 gives its 17 words.
		final short[] record = new short[17];
		record[0] = 6;
		record[1] = (short) (serial++ + 20000);
		// Fixed-point positions become rounded whole units, the same units a parsed record
		// carries.
		record[2] = (short) (x + 512 >> 10);
		record[3] = (short) (y + 512 >> 10);
		record[4] = 12;
		record[8] = 1;
		record[9] = 1;
		record[7] = (short) kind;
		record[5] = 0;
		record[12] = 0;
		record[13] = 0;
		record[14] = -1;
		record[15] = -1;
		record[16] = (short) extra;
		Actor spawner = null;
		// Circular search that starts after nextFree, for example 3, 4, 0, 1 with five spawners
		// and nextFree 2. If every one is locked, the last spawner checked is used anyway.
		int i = nextFree + 1;
		while (true) {
			if (i >= spawners.length) {
				for (int j = 0; j < nextFree; ++j) {
					spawner = spawners[j];
					if (!spawner.isLocked()) {
						nextFree = j;
						break;
					}
				}
				break;
			}
			spawner = spawners[i];
			if (!spawner.isLocked()) {
				nextFree = i;
				break;
			}
			++i;
		}
		spawner.applySpawnDelayed(record, delay);
	}

	@Override
	public final void loadRecords(final byte[] array) {
		parseRecords(array);
	}

	@Override
	public final void setSceneLimit(int value) {
		GameEngine.sceneLimit = value;
	}

	@Override
	public final void setBudget(int a) {
		// Only an upper clamp; lower or negative values are stored as given.
		budget = (a > Tuning.maxEnemies) ? Tuning.maxEnemies : a;
	}

	@Override
	public final void onUnitActivated(final int slot) {
		++activeCount;
		++slotCounts[slot];
	}

	@Override
	public final void recordDeadId(int id) {
		// The player's own id is never recorded.
		if (id != player.getTopEdge()) {
			deadIds[deadCount++] = id;
		}
	}

	@Override
	public final int getTileValue(final int x, final int y) {
		final int tileX = (x + 512) >> 10 >> shiftX;
		final int tileY = (y + 512) >> 10 >> shiftY;
		// Off the map, or before initMap, this returns 0, the same as a tile whose value is 0.
		return (tileMap != null && tileX >= 0 && tileY >= 0 && tileX < mapWidth && tileY < mapHeight) ? tileMap[tileX + tileY * mapWidth]
				: 0;
	}

	@Override
	public final void setCursorPos(final int slot, final int x, final int y, final boolean value) {
		// Only forwarded when the slot changes or value forces it, and only once initLevel has
		// created subPart.
		if (subPart != null && (lastSlot != slot || value)) {
			lastSlot = slot;
			subPart.setCursor(slot, x, y);
		}
	}

	@Override
	public final void setPendingData(final byte[] pendingData) {
		this.pendingData = pendingData;
	}

	@Override
	public final void onUnitRemoved(final int slot) {
		--activeCount;
		// Counts never drop below 0, even when removals outnumber activations.
		--slotCounts[slot];
		if (slotCounts[slot] < 0) {
			slotCounts[slot] = 0;
		}
		if (activeCount < 0) {
			activeCount = 0;
			player.getEnemySprite();
		}
	}

	@Override
	public final Actor getEntityAt(final int x, final int y) {
		return (Actor) findChild(x, y);
	}

	@Override
	public final Actor findClosestStation(final int x, final int y) {
		int destDist = minDistance;
		Actor destStation = null;

		// The strict comparison keeps the earlier station on ties; it returns null when no station
		// lies within minDistance.
		for (int i = 0; i < stations.length; ++i) {
			final Actor sta = stations[i];
			int dstLocalX = x - sta.getX();
			int dstLocalY = y - sta.getZ();
			int dist = GameEngine.mathHelper.distance(dstLocalX, dstLocalY);
			if (dist < destDist) {
				destDist = dist;
				destStation = sta;
			}
		}
		return destStation;
	}

	@Override
	public final boolean hasSpecialUnlock() {
		return GameCore.instance.getUnlocks()[5] > 0;
	}

	@Override
	public final void initView() {
		active = false;
		visible = false;
		// reset nulls hud, so the new hud must be created after it.
		reset();
		hud = new Sprite2(this);
	}

	@Override
	public final int getHeightPx() {
		// Map rows become units and then fixed point: 30 rows with shiftY 2 give 120 << 10 =
		// 122880.
		return mapHeight << shiftY << 10;
	}

	@Override
	public final int getPendingArg1() {
		return pendingArg1;
	}

	@Override
	public final void deactivateScene() {
		active = false;
		visible = false;
		reset();
		deployedUnits = null;
	}

	@Override
	public final void activateScene() {
		active = true;
		GameEngine.resetKeys();
	}

	@Override
	public final void pauseSimulation() {
		active = false;
	}

	@Override
	public final void initLevel() {
		resetPending();
		bonusCount = 0;
		waveCount = 0;
		hitCount = 0;
		elapsedTotal = 0;
		ZombieWoodGameScreen.maxCombo = 0;
		ZombieWoodGameScreen.totalKills = 0;
		ZombieWoodGameScreen.totalScore = 0;
		ZombieWoodGameScreen.earnedCoins = 0;

		// levelData must be set first; parsing creates the player and the list-7 actors before the
		// pools are built.
		parseRecords(levelData);
		levelScreen = (Actor) createActor(3);
		levelScreen.onStart();
		projectiles = new Actor[poolSize];
		// Pools are filled in advance (40 projectiles, 10 simple units, 100 towers) and reused by
		// the round-robin getters.
		for (int i = 0; i < poolSize; ++i) {
			projectiles[i] = (Actor) createActor(5);
		}
		simpleUnits = new Actor[simpleCount];
		for (int j = 0; j < simpleCount; ++j) {
			simpleUnits[j] = (Actor) createActor(9);
		}
		createSpawners();

		subPart = (SubPart) createActor(3);
		subPart.onSwitchMode();
		towers = new Actor[towerCount];
		for (int i = 0; i < towerCount; i++) {
			towers[i] = ((Actor) createActor(4));
			((EntityRef) towers[i]).onReset();
		}

		short unlocks = GameCore.instance.getUnlocks()[4];
		// Bit i of unlock 4 enables slot i; for example, 0b10 enables only slot 1.
		for (int i = 0; i < (slotEnabled).length; i++) {
			(slotEnabled)[i] = ((unlocks & 1 << i) != 0);
		}
		// Only slot 1 can receive a nonzero limit here (15, if enabled); slots 4, 5 and 7 keep
		// whatever limit they already had.
		setSlotLimit(0, 0);
		setSlotLimit(1, 15);
		setSlotLimit(2, 0);
		setSlotLimit(3, 0);
		setSlotLimit(6, 0);
		setSlotLimit(8, 0);
		levelData = null;
	}

	@Override
	public final void clearPools() {
		// Every pool must already exist, so initLevel has to run before this.
		for (int i = 0; i < (projectiles).length; i++) {
			(projectiles)[i].deactivate();
		}
		for (int i = 0; i < (spawners).length; i++) {
			(spawners)[i].deactivate();
		}
		for (int i = 0; i < (towers).length; i++) {
			(towers)[i].deactivate();
		}
		for (int i = 0; i < (simpleUnits).length; i++) {
			(simpleUnits)[i].deactivate();
		}
		clearList(9);
		clearList(4);
		activeCount = 0;
		for (int i = 0; i < (slotCounts).length; i++) {
			slotCounts[i] = 0;
		}
	}

	@Override
	public final void refreshSprites() {
		resetChildren();
		for (EntityRef ref = slots[7]; ref != null; ref = ref.getLinkNext(7)) {
			boolean dead = false;
			// Ids of -1 never match, so entities with no id are always refreshed.
			for (int i = 0; i < deadCount; ++i) {
				final int topEdge = ref.getTopEdge();
				if (topEdge == deadIds[i] && topEdge != -1) {
					dead = true;
					break;
				}
			}
			if (!dead)
				((Actor) ref).onRefresh();
		}
		((SpecialUnit) hud).onRefresh();
	}

	@Override
	public final void resetAll() {
		resetChildren();
		for (EntityRef ref = slots[7]; ref != null; ref = ref.getLinkNext(7)) {
			((Actor) ref).rebuild();
		}
		((SpecialUnit) hud).rebuild();
		hitCount = 0;
	}

	@Override
	public final void removeEnemies() {
		EntityRef next;
		for (EntityRef ref = slots[0]; ref != null; ref = next) {
			next = ref.getLinkNext(0);
			// Only types 49 and 50 in list 0 are deactivated, the same types parseRecords counts
			// as bonuses.
			if (ref.entityType == 50 || ref.entityType == 49)
				((Actor) ref).deactivate();
		}
	}

	@Override
	public final void collectDeployed() {
		// The array holds ten, so at most ten affordable units may be found.
		final Actor[] found = new Actor[10];
		int count = 0;
		EntityRef next;
		for (EntityRef ref = slots[7]; ref != null; ref = next) {
			next = ref.getLinkNext(7);
			// Each type 49 or 50 unit in list 7 is deactivated, and only affordable ones are
			// activated again.
			if (ref.entityType == 50 || ref.entityType == 49) {
				final Actor unit = (Actor) ref;
				unit.deactivate();
				if (unit.isAffordable()) {
					unit.activate();
					found[count] = unit;
					count++;
				}
			}
		}
		// The wave timer starts again; updateStep subtracts elapsed from it, and canSpawn turns
		// true once it goes negative.
		waveTimer = 5000;
		// When none is affordable, the previous deployed array is kept.
		if (count > 0) {
			deployedUnits = new Actor[count];
			System.arraycopy(found, 0, deployedUnits, 0, count);
		}
		GameCore.instance.reloadMenuTables();
	}

	@Override
	public final void updateMenuTables() {
		GameCore.instance.reloadMenuTables();
	}

	@Override
	public final void removeBarriers() {
		for (EntityRef ref = slots[0]; ref != null; ref = ref.getLinkNext(0)) {
			if (ref.entityType == 68)
				((Actor) ref).deactivate();
		}
	}

	@Override
	public final void showHud() {
		vars = layoutIds;
		hud.setActive(true);
	}

	@Override
	public final void resetPending() {
		pendingValue = -19870226;
		pendingArg1 = -19870226;
		pendingArg2 = 0;
	}

	@Override
	public final void incrementHits() {
		++hitCount;
	}

	@Override
	public final void incrementWaves() {
		++waveCount;
	}

	@Override
	public final void buildStations() {
		loadTimeMs = System.currentTimeMillis();

		EntityRef ref;
		int stcount;
		// Stations are the list-17 entities; this first pass only counts them.
		for (ref = slots[17], stcount = 0; ref != null; ref = ref.getLinkNext(17)) {
			++stcount;
		}
		stationCount = stcount;
		// One entry per unordered pair: five stations give 10 entries.
		pathData = new byte[stationCount * (stationCount - 1) >> 1][];
		pathCosts = new int[stationCount * (stationCount - 1) >> 1];
		for (int i = 0; i < pathCosts.length; i++) {
			pathCosts[i] = MapObject.noPathCost;
		}
		stations = new Actor[stationCount];
		EntityRef ref2 = slots[17];
		int i = 0;
		while (ref2 != null) {
			final Actor actor = (Actor) ref2;
			// Each station gets its list position as its id, the number pathIndex takes. All ids
			// are assigned before any station expands, so an expansion can refer to any station.
			actor.setRootId(i);
			stations[i] = actor;
			ref2 = ref2.getLinkNext(17);
			++i;
		}
		for (ref = slots[17]; ref != null; ref = ref.getLinkNext(17))
			((Actor) ref).expandFromRoot();

		loadTimeMs = (System.currentTimeMillis() - loadTimeMs);
	}

	@Override
	public final void buildTileGrid() {
		final int widthPx = getWidthPx();
		final int heightPx = getHeightPx();

		// (w + t) / t equals w / t + 1, so the grid covers the whole map: a width of 10240 with
		// cells of 4096 gives 3 columns.
		int columns = (widthPx + tileWidth) / tileWidth;
		int rows = (tileHeight + heightPx) / tileHeight;

		for (int j = 0; j < columns; ++j) {
			for (int k = 0; k < rows; ++k) {
				final Actor actor = (Actor) createActor(6);
				actor.onHitBox(tileWidth * j, tileHeight * k, tileWidth, tileHeight);
				// Cells are put at the front of list 7, so the merge below handles them together
				// with the record actors.
				addFirst((EntityRef) actor, 7);
			}
		}

		Actor root = null;
		Actor next = (Actor) slots[7];
		while (next != null) {
			Actor actor = next;
			next = (Actor) ((EntityRef) next).getLinkNext(7);
			root = mergeIntoTree(root, actor);
		}
		next = (Actor) slots[7];
		while (next != null) {
			Actor actor = next;
			next = (Actor) ((EntityRef) next).getLinkNext(7);
			actor.onStop();
		}
		// The merged tree's root becomes slot 8, which resetChildren and updateStep walk.
		slots[8] = (EntityRef) root;
	}

	@Override
	public final void loadLayers() {
		entities = LayerFactory.createLayers(pendingData, this, 7);
		pendingData = null;
	}

	@Override
	public final void enqueue(final Actor item) {
		add((EntityRef) item, 16);
	}

	@Override
	public final void deactivateSubPart() {
		subPart.deactivate();
	}

	@Override
	public final void handleEvent(final int event, final int arg1, final int arg2, final int arg3) {
		switch (event) {
		case 121:
			startTransition(arg1, arg2, arg3);
			break;
		case 165:
			player.getEnemySprite();
			break;
		}
	}

	@Override
	public final void setLevelData(final byte[] data) {
		levelData = data;
	}

	@Override
	public final int countDeployed() {
		int count = 0;
		final Actor[] found = new Actor[10];
		EntityRef next;
		for (EntityRef ref = slots[7]; ref != null; ref = next) {
			next = ref.getLinkNext(7);
			if (ref.entityType == 50 || ref.entityType == 49) {
				final Actor unit = (Actor) ref;
				unit.deactivate();
				if (unit.isAffordable()) {
					unit.activate();
					found[count] = unit;
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public final Actor getListHead(final int listId) {
		return (Actor) getLinkHead(listId);
	}

	@Override
	public final Actor createActor(final int kind) {

		ZombieUnit unit = null;
		// Only kinds 0 to 6, 8 and 9 are handled; any other kind leaves unit null before onHurt is
		// called.
		switch (kind) {
		case 0:
			unit = new ZombieWoodGameScreen(this);
			break;
		case 1:
			unit = new SpawnerActor(this);
			break;
		case 2:
			unit = new ZombieAI(this);
			break;
		case 3:
			unit = new ZombieWoodLevelScreen(this);
			break;
		case 4:
			unit = new GameUnit(this);
			break;
		case 5:
			unit = new ZombieWoodUnit(this);
			break;
		case 6:
			unit = new MapObject(this);
			break;
		case 8:
			unit = new ZombieWoodLevel(this);
			break;
		case 9:
			unit = new SimpleUnit(this);
			break;
		}
		((Actor) unit).onHurt();
		return unit;
	}

	@Override
	public final Actor getStation(final int index) {
		return stations[index];
	}

	@Override
	public final void dispatchCommand(final int command, final int arg1, final int arg2) {
		switch (command) {
		case 101:
			findById(arg1).setFlag(arg2);
			break;
		case 121:
			startTransition(arg1, arg2, -1);
			break;
		case 150:
			dispatchCommand(114, arg1, arg2);
			break;
		case 160:
			getListHead(arg1).setSlotIndex(arg2);
			break;
		case 159:
			getListHead(arg1).setActive2(arg2 != 0);
			break;
		case 127:
			ZombieWoodGameScreen.clearStaticHook();
			break;
		default:
			return;
		}
	}

	@Override
	public final void playSoundAt(final int a, final int b, final int c, final int d) {
		if (b > 0) {
			// Only positive values of b trigger a lookup, and nothing plays if no child is found.
			selectedActor = (Actor) findChild(b, 7);
			if (selectedActor != null) {
				final int tileX = selectedActor.getTileX();
				final int type = selectedActor.getType();
				GameCore.instance.playSound(a, d, tileX, type);
			}
		}
	}

	@Override
	public final void alertNearby(final Actor source) {
		// Only list 20 is searched, and an entity must be strictly within touchRange of source.
		for (EntityRef ref = slots[20]; ref != null; ref = ref.getLinkNext(20)) {
			if (ZombieUnit.distanceBetween(source, (Actor) ref) < touchRange)
				((Actor) ref).startWalk();
		}
	}

	@Override
	public final void startDeployNear(final Actor source) {
		for (EntityRef ref = slots[20]; ref != null; ref = ref.getLinkNext(20)) {
			if (ZombieUnit.distanceBetween(source, (Actor) ref) < touchRange)
				((Actor) ref).startDeploy();
		}
	}

	@Override
	public final Actor getHud() {
		return hud;
	}

	@Override
	public final void updateStep() {
		waveTimer -= timer;
		// List 21 is emptied each step before the draw tree's children update their activation.
		slots[21] = null;
		for (Actor child = (Actor) slots[8]; child != null; child = child.getNextSibling())
			child.updateActivation();

		super.updateStep();

		elapsedTotal += timer;

	}

	@Override
	public final Actor getRallyUnit() {
		Actor unit = null;
		// Circular scan from cycleIndex + 1 to the end, then from 0; index cycleIndex itself is
		// never checked. With 10 units and cycleIndex 3, it checks 4 to 9 and then 0 to 2. If
		// every unit is busy, the last one checked comes back.
		int i = cycleIndex + 1;
		while (i < simpleUnits.length) {
			unit = simpleUnits[i];
			if (!unit.canInteract2()) {
				cycleIndex = i;
				return unit;
			}
			++i;
		}
		int j = 0;
		while (j < cycleIndex) {
			unit = simpleUnits[j];
			if (!unit.canInteract2()) {
				cycleIndex = j;
				return unit;
			}
			++j;
		}
		return unit;
	}

	@Override
	public final Actor spawnProjectile() {
		Actor projectile = null;
		// Same circular scan as getRallyUnit, over the projectile pool.
		int i = spawnIndex + 1;
		while (i < projectiles.length) {
			projectile = projectiles[i];
			if (!projectile.canInteract2()) {
				spawnIndex = i;
				return projectile;
			}
			++i;
		}
		int j = 0;
		while (j < spawnIndex) {
			projectile = projectiles[j];
			if (!projectile.canInteract2()) {
				spawnIndex = j;
				return projectile;
			}
			++j;
		}
		return projectile;
	}

	@Override
	public final Actor nextTower() {
		Actor tower = null;

		// Unlike the other pools, the scan starts at the cursor itself, and a first-pass hit moves
		// the cursor past the chosen tower.
		int i = towerCursor;

		while (i < towerCount) {

			tower = (towers)[i];
			if (!tower.isLocked()) {
				towerCursor = i + 1;
				return tower;
			}
			++i;
		}

		int j = 0;
		while (j < towerCursor) {

			tower = (towers)[j];
			if (!tower.isLocked()) {
				towerCursor = j;
				return tower;
			}
			++j;
		}

		// every tower is busy: recycle the last one checked
		tower.resetState();
		tower.onPrepare();
		return tower;
	}

	@Override
	public final int getStationCount() {
		return stations.length;
	}

	@Override
	public final int getElapsed() {
		return elapsedTotal;
	}

	@Override
	public final Actor[] getDeployed() {
		return deployedUnits;
	}

	@Override
	public final int getWaveCount() {
		return waveCount;
	}

	@Override
	public final int getBonusCount() {
		return bonusCount;
	}

	@Override
	public final int findFreeSlot() {
		// With the player's isPathLit set, the cap is scaled by budgetScale before activeCount is
		// compared.
		final int limit = player.isPathLit ? GameEngine.mathHelper
				.scaleValue(this.budget, budgetScale) : budget;
		if (activeCount < limit) {
			// Only three random tries are made, so -1 can come back even when some slot still has
			// room.
			for (int i = 0; i < 3; i++) {
				int randomValue = GameEngine.mathHelper.randomInRange(0, 9);
				if (slotCounts[randomValue] < slotLimits[randomValue]) {
					return randomValue;
				}
			}
		}
		return -1;
	}

	@Override
	public final int getPendingValue() {
		return pendingValue;
	}

	@Override
	public final int[] getTypeTable() {
		return typeTable;
	}

	@Override
	public final Actor getSelf() {
		return self;
	}

	@Override
	public final int getPendingArg2() {
		return pendingArg2;
	}

	@Override
	public final int getHitCount() {
		return hitCount;
	}

	@Override
	public final int getWidthPx() {
		// Map columns become units and then fixed point, the same way getHeightPx works.
		return mapWidth << shiftX << 10;
	}

	/** The scene is its own view: a camera of the screen's size centred on the player. */
	@Override
	public final Actor getView() {
		return this;
	}

	/** The ground the camera sees, {left, top, right, bottom} in world x and z. */
	@Override
	public final int[] getViewBounds() {
		// Screen sizes shifted by 9 are half the screen in fixed point. With a width of 480 and
		// player x 300000, left is 54240 and right is 545760.
		viewBounds[0] = player.getX() - (NativeBridge.screenWidth << 9);
		viewBounds[1] = player.getZ() - (NativeBridge.screenHeight << 9);
		viewBounds[2] = viewBounds[0] + (NativeBridge.screenWidth << 10);
		viewBounds[3] = viewBounds[1] + (NativeBridge.screenHeight << 10);
		return viewBounds;
	}

	/** World x, height y and depth z to the screen, still in fixed point: height raises a point. */
	@Override
	public final void toScreen(final int x, final int y, final int z, final int[] out) {
		final int[] view = getViewBounds();
		out[0] = x - view[0];
		// Only the first two entries of out are written.
		out[1] = z - y - view[1];
	}

	/**
	 * A single shared array: each call overwrites the bounds that earlier callers got.
	 */
	private final int[] viewBounds = new int[4];

	/**
	 * The camera's limits on the player, {left, top, right, bottom} in world x and z; the lost
	 * level scripts set none.
	 */
	@Override
	public final int[] getLimits() {
		return limits;
	}

	private final int[] limits = {-19870226, -19870226, -19870226, -19870226};

	Actor findChild(int a, int b) {
		return null;
	}

	Actor getLinkHead(int a) {
		return null;
	}

	void pauseEnemies() {
	}

	void refreshScene() {
	}




	int vehicleTrack;

	int normalTrack;

}
