/*
 * Manages pickups dropped on the map and the player's item counts. spawnDefault and spawnCustom
 * build an ItemPickup and store it in the fixed items pool. tickAll moves each live pickup through
 * its phases via onExit, and drawAll draws them via onEnter. despawn frees the slot and grants the
 * reward for the pickup's kind. Counts live in itemCounts, 15 rows of 4, and are saved to and
 * loaded from a 120-byte record. Item ids map to rows through three group bases, which loadTables
 * reads and which the id helpers need.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

// A collectable item spawned on the map; when its animation ends it flies to the HUD and grants its reward
public final class ItemPickup extends SceneActor {
	
	/**
	 * phase 0 drifts while the spawn animation plays, 1 is a one-tick hand-off and 3 flies to the
	 * HUD. onEnter blinks in phase 2, and despawn adds a kind-8 count in any phase but 3.
	 */
	private int kind, slot, itemId, subIndex, phase;
	/**
	 * Pool of MAX_ITEMS slots, where a null entry is free; resetItems allocates it.
	 */
	public static ItemPickup items[];
	/**
	 * Shared index into xVelocities and yOffsets for the next spawn; it wraps after ten, so drops
	 * in a row fan out.
	 */
	public static int nextSlot = 0;
	/**
	 * horizontal start velocities of new items, used in turn
	 */
	private static int[] xVelocities = {-7 * 100, -550, -4 * 100, -250, -1 * 100, 1 * 100, 250, 5 * 100, 550, 7 * 100 };
	/**
	 * Added to the spawn y before the fixed-point shift; the middle entries place items lowest.
	 */
	private static int[] yOffsets= { 20, 30, 40, 50, 55, 55, 50, 40, 30, 20 };
	/**
	 * Counts indexed [row][0..3]; addCount caps them at 99 and useItem keeps them at 0 or above.
	 */
	static short[][] itemCounts;
	/**
	 * While true, the next pickup stored in the pool becomes activeItem. Despawning that pickup
	 * resets engine flag 13.
	 */
	static boolean activePending = false;
	static ItemPickup activeItem = null;
	static DataTable itemTable;
	/**
	 * Item ids at column 1 of table rows 0, 6 and 12. Each base starts a group of six rows of four
	 * ids.
	 */
	public static int firstGroupBase;
	public static int secondGroupBase;
	public static int thirdGroupBase;
	/**
	 * Id of the last collected kind-8 item whose HUD sprite is held, or -1 when no sprite is held.
	 */
	static int trackedItemId = -1;
	static final int FRAME_BASE = 0x15;
	private static final int MAX_ITEMS = 30;
	/**
	 * Time of the last kind-8 collection; drawAll times the icon fade from it.
	 */
	static long lastUseTick;

	private ItemPickup(int x, int y, int kind, int itemId, int subIndex, int slot) {
		this.kind	= kind;
		this.slot = slot;
		this.itemId = itemId;
		this.subIndex = subIndex;
		
		// kind 8 uses the item's own sprite, all other kinds share one
		if (kind == 8)
			parent	= GameEngine.createAnimation(itemId + 24, 1);
		else
			parent	= GameEngine.createAnimation(165, 1);
		// Positions are stored in 8.8 fixed point, so x = 100 is held as 25600.
		posX = x << 8;
		// The addition binds before the shift, so the offset is in pixels, not in fixed-point
		// units.
		posY = yOffsets[nextSlot] + y << 8;
		visible = true;
		// The first spawn gets -700, which is about 2.7 pixels per tick to the left.
		velocityX = xVelocities[nextSlot];
		
		if( ++nextSlot >= xVelocities.length  )
		{
			nextSlot = 0;
		}
		// Kinds 0 to 7 pick a fixed animation of the shared sprite; kind 8 uses subIndex as its
		// animation.
		switch (kind) {
			default:
				break;
			case 0:
				parent.setAnimation(0x03, 1);
				break;
			case 1:
				parent.setAnimation(0x00, 1);
				break;
			case 2:
				parent.setAnimation(0x01, 1);
				break;
			case 3:
				parent.setAnimation(0x06, 1);
				break;
			case 4:
				parent.setAnimation(0x07, 1);
				break;
			case 5:
				parent.setAnimation(0x02, 1);
				break;
			case 6:
				parent.setAnimation(0x04, 1);
				break;
			case 7:
				parent.setAnimation(0x05, 1);
				break;
			case 8:
				parent.setAnimation(subIndex, 1);
				break;
		}
		phase = 0;
	}

	@Override
	public final void onEnter() {
		int screenX, screenY;

		// Zoomed in shifts by 9 instead of 8, so screen coordinates are half the map pixel values.
		if (GameEngine.zoomedIn) {
			screenX = posX >> 9;
			screenY = posY >> 9;
		} else {
			screenX = posX >> 8;
			screenY = posY >> 8;
		}
		parent.drawX = (screenX) - GameEngine.cursorIndex;
		parent.drawY = (screenY) - GameEngine.scrollY;

		switch (phase) {
		case 0:
		case 1:
		case 3:
			parent.paint();
			break;
		case 2:
			// blinking
			if ((GameEngine.currentTime / 100) % 3 != 0) {
				parent.blend = 0x7f;
				parent.paint();
				parent.blend = -1;
			}
			break;
		}
	}

	@Override
	public final void onExit() {
		int dirx;
		switch (phase) {
		case 0:
			// move horizontaly while slowing down, until the animation ends
			if (parent.frameIndex == parent.frameCount() - 1)
				phase = 1;
			posX += velocityX;
			// Speed drops by one unit per tick toward zero and is clamped so it never changes
			// sign. A start of -700 needs 700 ticks to stop.
			if (velocityX > 0) {
				--velocityX;
				if (velocityX < 0) {
					velocityX = 0;
				}
			} else if (velocityX < 0) {
				++velocityX;
				if (velocityX > 0)
					velocityX = 0;
			}
			break;

		case 1:
			// collected: head for the HUD
			phase = 3;
			if (kind == 8) {
				addCount(itemId, subIndex);
				lastUseTick = GameEngine.currentTime;
				if (trackedItemId !=-1 )
				{
					Hud.releaseSprite(FRAME_BASE + trackedItemId);
				}
				trackedItemId = itemId;
				Hud.requestSprite( FRAME_BASE + trackedItemId);
				// The velocity is a tenth of the screen distance to the HUD target, in fixed
				// point. For example, a target x of 200 from drawX 100 gives (100/10)<<8 = 2560.
				dirx = ((Hud.counterA[subIndex] - (parent.drawX )) / 10) << 8;
				ItemPickup.this.velocityX = dirx;
				dirx = ((Hud.counterB[subIndex] - (parent.drawY )) / 10) << 8;
				ItemPickup.this.velocityY = dirx;
			} else {
				GameEngine.updateLayout();
			    // Kinds 1, 6 and 5 add an extra x offset unless compactLayout is on; every other
			    // kind adds 0.
			    dirx = GameEngine.compactLayout ? 0 : kind == 1 ? Hud.drawOffsets[0] : kind == 6 ? Hud.drawOffsets[1] :  kind == 5 ? Hud.drawOffsets[2] : 0;
				dirx = ((Hud.frameDelays[kind] + dirx - (parent.drawX )) / 10) << 8;
				ItemPickup.this.velocityX = dirx;
				dirx = ((Hud.frameSpeeds[kind] - (parent.drawY )) / 10) << 8;
				ItemPickup.this.velocityY = dirx;
			}
			if (kind == 1 || kind == 6)
				GameEngine.playSound(16, 1);
			else
				GameEngine.playSound(20, 1);
			break;

		case 3:
			// The doubled step matches the halved screen coordinates used in onEnter.
			if (GameEngine.zoomedIn) {
				posX += velocityX << 1;
				posY += velocityY << 1;
			} else {
				posX += velocityX;
				posY += velocityY;
			}
			if (kind == 8 ) {
				// The pickup is despawned, and so pays out, once its drawn y is less than the
				// target plus 25 (plus 50 for other kinds).
				if( (parent.drawY) < Hud.counterB[subIndex] + 25 )
					despawn(this);
			} else {
				if( ( parent.drawY) < Hud.frameSpeeds[kind] + 50)
					despawn(this);
			}
			break;
		}
		// The animation advances on every tick, whatever the phase.
		parent.update(GameEngine.animTimer);
	}

	/**
	 * With a building, the pickup starts at the building's position, moved right by half the
	 * overlay's first frame when there is one. Without a building it starts at the screen centre
	 * in map coordinates, with the centre and scroll doubled when zoomed in.
	 */
	private static ItemPickup spawn(CityBuilding Building, int kind, int itemId, int subindex, int slot) {
		int x, y;

		if (Building == null) {
			if (GameEngine.zoomedIn) {
				x = 240 + (GameEngine.cursorIndex << 1);
				y = 320 + (GameEngine.scrollY << 1);
			} else {
				x = 120 + GameEngine.cursorIndex;
				y = 160 + GameEngine.scrollY;
			}
		} else if (Building.overlay != null) {
			int halfWidth = Building.overlay.frameWidth(0) / 2;
			x = Building.posX + halfWidth;
			y = Building.posY;
		} else {
			x = Building.posX;
			y = Building.posY;
		}

		final ItemPickup item = new ItemPickup(x, y, kind, itemId, subindex, slot);
		for (int i = 0; i < MAX_ITEMS; i++) {
			if (items[i] == null) {
				items[i] = item;
				if( activePending ) {
					activeItem = item;
					activePending = false;
				}
				return item;
			}
		}
		// no free slot: grant the reward right away
		despawn(item);
		return item;
	}

	/**
	 * Clears every slot holding the pickup, then pays out by kind. Kinds 0 to 6 pass slot to the
	 * reward call. Kind 7 completes the HUD's pending task if one is set.
	 */
	private static void despawn(ItemPickup itemInfo) {
		int i = 0;

		while (i < MAX_ITEMS) {
			if (items[i] == itemInfo) {
				items[i] = null;
			}
			i++;
		}
		if (activeItem != null && activeItem == itemInfo )
		{
			GameEngine.resetFlag(13);
			activeItem = null;
		}
		switch (itemInfo.kind) {
		case 1:
			GameEngine.giveExperience(itemInfo.slot);
			break;
		case 0:
			GameEngine.giveCoins(itemInfo.slot, true);
			break;
		case 2:
		case 3:
		case 4:
			GameEngine.giveBonus(itemInfo.slot);
			break;
		case 5:
			GameEngine.givePopulation(itemInfo.slot);
			break;
		case 6:
			GameEngine.giveEnergy(itemInfo.slot);
			break;
		case 7:
			if (Hud.pendingTarget >= 0) {
				GameEngine.completeTask(Hud.pendingTarget);
			}
			break;
		case 8:
			// A kind-8 count is normally added in phase 1, so here it is added unless phase 3 was reached.
			if (itemInfo.phase != 3) {
				addCount(itemInfo.itemId, itemInfo.subIndex);
			}
			GameEngine.freeAnimation(itemInfo.parent);
			break;
		}
	}

	/**
	 * Gives the column within a row of four: the offset from the id's group base, mod 4. Ids below
	 * firstGroupBase fall through to the third-group branch.
	 */
	public static int getSubIndex(int itemID) {
		int i;
		if (itemID >= firstGroupBase && itemID < secondGroupBase) {
			i = (itemID - firstGroupBase) % 4;
		} else if (itemID >= secondGroupBase && itemID < thirdGroupBase) {
			i = (itemID - secondGroupBase) % 4;
		} else {
			i = (itemID - thirdGroupBase) % 4;
		}
		return i;
	}

	/**
	 * The pool and counts are reset first, so a missing record leaves every count at zero and
	 * returns false. Otherwise the record is read as 60 shorts, row by row.
	 */
	public static boolean loadItems(int i) {
		byte[] b;
		int z;
		boolean ok = false;

		new StringBuffer("Item.Load ").append(i);
		resetItems();
		if ((b = GameEngine.loadRecord("itemsave" + i)) != null) {
			z = 0;
			for (int y = 0; y < 15; ++y) {
				for (int x = 0; x < 4; x++) {
					itemCounts[y][x] = GameEngine.readShort(b, z);
					z += 2;
				}
			}
			ok = true;
			return ok;
		}
		return ok;
	}

	/**
	 * Uses up one of each of the row's four counts, but only when all four are positive. It then
	 * grants experience, bonus and coins from item-table columns 10 to 12 where those values are
	 * positive.
	 */
	public static boolean useItem(int itemID) {
		boolean flag;
		if (allCountsPositive(itemID)) {
			for (int x1 = 0; x1 < 4; ++x1) {
				itemCounts[itemID][x1]--;
				if (itemCounts[itemID][x1] < 0)
					itemCounts[itemID][x1] = 0;
			}
			if (itemTable.cells[itemID][10] > 0) {
				GameEngine.giveExperience(itemTable.cells[itemID][10]);
			}
			if (itemTable.cells[itemID][11] > 0) {
				GameEngine.giveBonus(itemTable.cells[itemID][11]);
			}
			if (itemTable.cells[itemID][12] > 0) {
				GameEngine.giveCoins(itemTable.cells[itemID][12], true);
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false as soon as any of the four counts is zero or below.
	 */
	static boolean allCountsPositive(int itemID) {
		// look for zero count
		boolean flag1 = false;
		for (int x = 0; x < 4; ++x) {
			if (itemCounts[itemID][x] <= 0) {
				return flag1;
			}
		}
		flag1 = true;
		return flag1;
	}

	public static int getSpriteFrame(int itemID) {
		return FRAME_BASE + itemID;
	}

	/**
	 * Despawns from the last slot down, which also pays out each reward still in flight.
	 */
	public static void clearAll() {
		if (items != null) {
			int i = MAX_ITEMS - 1;
			while (i >= 0) {
				if (items[i] != null) {
					despawn(items[i]);
				}
				i--;
			}
		}
	}

	/**
	 * Gives the row for an id: its offset from the group base divided by 4, plus 0, 6 or 12. With
	 * secondGroupBase 100, id 109 gives 6 + 9/4 = 8.
	 */
	public static int getGroupIndex(int itemID) {
		return itemID < firstGroupBase || itemID >= secondGroupBase ? itemID < secondGroupBase || itemID >= thirdGroupBase ? 12 + ((itemID - thirdGroupBase) / 4) : 6 + ((itemID - secondGroupBase) / 4) : (itemID - firstGroupBase) / 4;
	}

	/**
	 * Returned by toRowCol and overwritten on each call, so read it before calling again.
	 */
	static int[] rowColResult= new int[2];
	/**
	 * Splits the id the same way as getGroupIndex and getSubIndex, but the rows start at 21, 27
	 * (0x1b) and 33 (0x21).
	 */
	public static int[] toRowCol(int itemID) {

		if (itemID >= firstGroupBase && itemID < secondGroupBase) {
			rowColResult[0] = 21 + (( itemID - firstGroupBase ) / 4) ;
			rowColResult[1] = ( itemID - firstGroupBase ) % 4;
		} else if (itemID >= secondGroupBase && itemID < thirdGroupBase) {
			rowColResult[0] = 0x1b + ( ( itemID - secondGroupBase ) / 4) ;
			rowColResult[1] = ( itemID - secondGroupBase ) % 4;
		} else {
				
			rowColResult[0] = 0x21 + (( itemID - thirdGroupBase  ) / 4);
			rowColResult[1] = ( itemID - thirdGroupBase ) % 4;
		}
		return rowColResult;
	}

	/**
	 * Does the inverse of getGroupIndex and getSubIndex. getItemId(8, 1) with secondGroupBase 100
	 * gives 100 + 8 + 1 = 109.
	 */
	public static int getItemId(int row, int col) {
		int r;
		if (row >= 0 && row < 6) {
			r = firstGroupBase + ((row) << 2) + col;
			return r;
		} else if (row >= 6 && row < 12) {
			r = secondGroupBase + ((row - 6) << 2) + col;
			return r;
		} else {
			r = thirdGroupBase + ((row - 12) << 2) + col;
			return r;
		}
	}

	/**
	 * Runs from the last slot down; despawn inside onExit clears only the slots holding that same
	 * pickup.
	 */
	static void tickAll() {
		int i = MAX_ITEMS - 1;
		while (i >= 0) {
			if (items[i] != null) {
				items[i].onExit();
			}
			i--;
		}
	}

	static void drawAll() {
		// show the icon of the last collected item for about three seconds
		if( trackedItemId != -1 )
		{
			// Alpha falls from 300 over the first 50 units, so elapsed 25 gives 150. It stays at 0
			// until 3050, then rises back to 300 by 3150, and after that the sprite is released.
			long elapsed = GameEngine.currentTime - lastUseTick;
			if( elapsed < 50 ) {
				int alpha = 300 - (int)( elapsed * 300 / 50 );
				Hud.drawIcon(GameEngine.graphics, 0x25, alpha, 0);
			} else if( elapsed < 3050 ) {
				Hud.drawIcon(GameEngine.graphics, 0x25, 0, 0);
			} else if( elapsed < 3150 ) {
				int alpha = (int) ( (elapsed - 50 - 3000) * 300 / 100 );
				Hud.drawIcon(GameEngine.graphics, 0x25, alpha, 0);
			} else {
				Hud.releaseSprite(FRAME_BASE + trackedItemId);
				trackedItemId = -1;
			}
		}

		// draw items
		int i = 0;
		while (i < MAX_ITEMS) {
			if (items[i] != null) {
				items[i].onEnter();
			}
			i++;
		}
	}

	/**
	 * itemId and subIndex are -1 here; slot carries the amount that despawn passes on.
	 */
	static ItemPickup spawnDefault(CityBuilding building, int kind, int slot) {
		return spawn(building, kind, -1, -1, slot);
	}

	// adds one to an item count, capped at 99
	public static void addCount(int groupIndex, int item) {
		itemCounts[groupIndex][item]++;
		if (itemCounts[groupIndex][item] > 99) {
			itemCounts[groupIndex][item] = 99;
		}
		// Quest progress is reported on every call, even when the count was already at 99.
		QuestManager.onCollectItem(groupIndex, item);
	}

	static ItemPickup spawnCustom(CityBuilding Building, int itemID, int subindex) {
		// Kind-8 pickups carry no amount; itemID and subindex pick the count to raise.
		return spawn(Building, 8, itemID, subindex, -1);
	}

	static void resetItems() {
		items = new ItemPickup[MAX_ITEMS];
		nextSlot = 0;
		itemCounts = new short[15][4];
		activeItem = null;
		activePending = false;
	}

	/**
	 * Writes the 15x4 counts as 60 shorts, row by row, into 120 bytes, the layout loadItems reads
	 * back. writeShort returns the next offset.
	 */
	public static void saveItems(int index) {
		new StringBuffer("Item.Save ").append(index);
		byte[] b = new byte[120];
		int j = 0;
		int k = 0;
		for (int l = 0; l < 15; ++l) {
			for (int m = 0; m < 4; m++) {
				k = GameEngine.writeShort(b, j, itemCounts[l][m]);
				j = k;
			}
		}
		GameEngine.saveRecord("itemsave" + index, b);
	}

	/**
	 * Must run before the id helpers, because the three group bases come from this table.
	 */
	static void loadTables() {
		itemTable = (new DataTable()).loadFile("/9", 9);
		firstGroupBase = itemTable.cells[0][1];
		secondGroupBase = itemTable.cells[6][1];
		thirdGroupBase = itemTable.cells[12][1];
	}

	// Members the folder calls that were lost with the game's main class; they keep plain values
	int velocityX;
	/**
	 * Like velocityX, in 8.8 fixed-point units per tick.
	 */
	int velocityY;
}
