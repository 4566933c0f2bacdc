/*
 * Runs the small pool of pedestrians. tickAll moves each live person through onExit. Once more
 * than 30000 time units have passed since the last spawn, it either creates a person of a random
 * type whose sprite is loaded, or re-places an idle one. placeNear sets the start point, and
 * setHeading sets the diagonal velocity and walk animation. Positions are kept in 8.8 fixed point
 * in fixedX and fixedY. Ordinary walkers turn at road ends found through neighborType, while types
 * 7 to 9 follow the road-mask bits of buildings with id 300.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public final class Person extends SceneActor {
	private int velX;
	private int velY;
	// 0 = idle, 1 to 4 = walking direction
	private int heading;
	/**
	 * Set while on road, or on an id-300 building for types 7 to 9; canInteract requires it.
	 */
	private boolean blocked;
	/**
	 * True for types 7 to 9, which steer by building road masks instead of road tiles.
	 */
	private boolean tracksItem;
	private boolean turned;
	/**
	 * Building under the person on the last tick; a change resets stuckTicks and turned.
	 */
	private CityBuilding lastTarget;
	/**
	 * Ticks since the last heading change or building change; a turn is considered after 20.
	 */
	private int stuckTicks;
	/**
	 * Fixed-point position; posX and posY are set from it as whole pixels.
	 */
	private int fixedX;
	private int fixedY;
	static Person[] persons;
	static int maxPersons;
	static int personCount = 0;
	/**
	 * countTypeA counts types 7 and 8, and countTypeB counts type 9. tickAll spawns a type from a
	 * group only while its count is 0.
	 */
	private static int countTypeA;
	private static int countTypeB;
	static long lastSpawnTime = 0L;
	/**
	 * false keeps the odd sprite ids 169 to 179 loaded and spawns odd types; true does the same
	 * for even ones.
	 */
	static boolean altSet = false;
	/**
	 * x speed per tick in 8.8 units, so 160 is 0.625 pixels. y moves at half of it.
	 */
	private int widthPx;
	private int halfWidth;

	/**
	 * Type n uses sprite 168 + n for types 1 to 11; any other type keeps sprite 0 and zero speed.
	 */
	private Person(int type) {
		blocked = false;
		tracksItem = false;
		turned = false;
		int spriteId = 0;
		layer = 1;
		setPosition(0, 0);
		fixedX = 0;
		fixedY = 0;
		visible = true;
		centered= true;
		switch (type) {
		default:
			new StringBuffer("Error: Unknown Person type:").append(type);
			break;
		case 1:
			spriteId = 169;
			widthPx = 8 * 20;
			halfWidth= widthPx >> 1;
			break;
		case 2:
			spriteId = 170;
			widthPx = 8 * 20;
			halfWidth = widthPx >> 1;
			break;

		case 3:
			spriteId = 171;
			widthPx = (int) (7.5f * 20);
			halfWidth = widthPx >> 1;
			break;
		case 4:
			spriteId = 172;
			widthPx = (int) (7.5f * 20);
			halfWidth = widthPx >> 1;
			break;
		case 5:
			spriteId = 173;
			widthPx = 5 * 20;
			halfWidth = widthPx >> 1;
			break;
		case 6:
			spriteId = 174;
			widthPx = 5 * 20;
			halfWidth = widthPx >> 1;
			break;

		case 7:
			spriteId = 0xaf;
			widthPx = (int) ( (float) 10.5 * 20);
			halfWidth = widthPx >> 1;
			tracksItem = true;
			countTypeA++;
			break;

		case 8:
			spriteId = 0xb0;
			widthPx = (int) ( (float) 10.5 * 20);
			halfWidth = widthPx >> 1;
			tracksItem = true;
			countTypeA++;
			break;
		case 9:
			spriteId = 0xb1;
			widthPx = (int) ( (float) 10.5 * 20);
			halfWidth = widthPx >> 1;
			tracksItem = true;
			countTypeB++;
			break;

		case 10:
			spriteId = 0xb2;
			widthPx = 5 * 20;
			halfWidth= widthPx >> 1;
			break;
		case 11:
			spriteId = 0xb3;
			widthPx =   5 * 20;
			halfWidth = widthPx >> 1;
			break;
		}
		parent = GameEngine.loadSprite(spriteId);
		lastSpawnTime = GameEngine.currentTime;
		state = 3;
	}

	/**
	 * Does nothing when the heading is unchanged, so the animation is not restarted. Headings 1
	 * and 2 move up-right and up-left, and 3 and 4 move down-right and down-left. Animations 4 to
	 * 7 replace 0 to 3 when the person is centered and the view is zoomed in.
	 */
	private void setHeading(int newHeading) {
		int i = 0;

		if (heading != newHeading) {
			heading = newHeading;
			stuckTicks = 0;
			turned = true;
			if (centered && GameEngine.zoomedIn) {
				i = 4;
			}
			switch (heading) {
			case 1:
				velX = widthPx;
				velY = - (halfWidth);
				parent.setAnimation(0 + i, -1);
				break;

			case 2:
				velX = - widthPx;
				velY= - (halfWidth);
				parent.setAnimation(1 + i, -1);
				break;

			case 3:
				velX = widthPx;
				velY = halfWidth;
				parent.setAnimation(2 + i, -1);
				break;

			case 4:
				velX = - widthPx;
				velY = halfWidth;
				parent.setAnimation(3 + i, -1);
				break;
			}
		}
	}

	public static void reloadSprites() {
		// animFrame 30 gives 8 - 20/10 = 6 people; the result is clamped to 1..8.
		maxPersons = 8 - (50 - GameEngine.animFrame) / 10;
		if (maxPersons <= 0) {
			maxPersons = 1;
		} else if (maxPersons > 8) {
			maxPersons = 8;
		}
		if (persons == null) {
			loadSprites();
		} else {
			for (int i = 0; i < persons.length; i++) {
				if (persons[i] != null) {
					persons[i] = null;
				}
			}

			personCount = 0;
			countTypeA = 0;
			countTypeB = 0;
			// Every person is dropped, and altSet is redrawn at random. Sprites are swapped only
			// when the parity actually changed.
			boolean wasAltSet = altSet;
			altSet = GameEngine.random(0, 2) == 0;
			if (wasAltSet != altSet) {
				loadSprites();
			}
		}
	}

	private static void loadSprites() {
		for (int i = 169; i <= 179; i++) {
			if (i % 2 == 0 && !altSet || i % 2 == 1 && altSet) {
				GameEngine.unloadSprite(i);
			} else {
				new StringBuffer("LoadPersonSprites ").append(i);
				GameEngine.loadSprite(i);
			}
		}
	}

	@Override
	final void onEnter() {
		if (centered) {
			parent.paint();
		} else {
			if (GameEngine.zoomedIn) {
				GameEngine.disableFlag(0xd);
				GameEngine.setAlpha(50);
			}
			parent.paint();
			if (GameEngine.zoomedIn) {
				GameEngine.setFlag(0xd, true);
			}
		}
	}

	@Override
	final void onExit() {
		// Idle persons keep adding velocity to fixedX, but only moving ones copy it to posX and
		// posY. placeNear resets fixedX before any reuse.
		fixedX += velX;
		fixedY += velY;
		if (heading != 0) {
			setPosition(fixedX >> 8, fixedY >> 8);
			// Leaving the map makes the person idle, so tickAll can re-place it.
			if (posX < 0 || posX > GameEngine.mapWidth || posY < 0 || posY > GameEngine.mapHeight) {
				heading = 0;
				return;
			}
			parent.update(GameEngine.animTimer);
			positionChild(parent, posX, posY);
			if (tracksItem) {
				stuckTicks++;
				final CityBuilding building = (GameEngine.mapMode == 10000 ? GameEngine.primaryMap
						: GameEngine.secondaryMap).buildingAt(posX, posY);
				if (building == null) {
					heading = 0;
					return;
				}
				if (building != lastTarget) {
					stuckTicks = 0;
					turned = false;
				}
				lastTarget = building;
				// Decides at most once per building, and only after 20 ticks on it.
				if (!turned && stuckTicks >= 20) {
					if (building != null && building.buildingId == 300) {
						// Bit 26 blocks all turns. Otherwise only the first set bit in this order
						// acts. Bits 27 to 30 turn from one heading, or else turn when random(0,
						// 3) returns 0. Bits 22 to 25 turn from two headings. Bit 31 reverses the
						// heading.
						if (!CityBuilding.isBitSet(building.roadMask, 26)) {
							if (CityBuilding.isBitSet(building.roadMask, 27)) {
								if (heading == 4) {
									setHeading(3);
								} else if (GameEngine.random(0, 3) == 0) {
									setHeading(1);
								}
								turned = true;
							} else if (CityBuilding.isBitSet(building.roadMask, 28)) {
								if (heading == 1) {
									setHeading(3);
								} else if (GameEngine.random(0, 3) == 0) {
									setHeading(4);
								}
								turned = true;
							} else if (CityBuilding.isBitSet(building.roadMask, 29)) {
								if (heading == 3) {
									setHeading(1);
								} else if (GameEngine.random(0, 3) == 0) {
									setHeading(2);
								}
								turned = true;
							} else if (CityBuilding.isBitSet(building.roadMask, 30)) {
								if (heading == 2) {
									setHeading(1);
								} else if (GameEngine.random(0, 3) == 0) {
									setHeading(3);
								}
								turned = true;
							} else if (CityBuilding.isBitSet(building.roadMask, 22)) {
								if (heading == 3) {
									setHeading(1);
								} else if (heading == 4) {
									setHeading(2);
								}
							} else if (CityBuilding.isBitSet(building.roadMask, 25)) {
								if (heading == 4) {
									setHeading(3);
								} else if (heading == 2) {
									setHeading(1);
								}
							} else if (CityBuilding.isBitSet(building.roadMask, 24)) {
								if (heading == 3) {
									setHeading(4);
								} else if (heading == 1) {
									setHeading(2);
								}
							} else if (CityBuilding.isBitSet(building.roadMask, 23)) {
								if (heading == 1) {
									setHeading(3);
								} else if (heading == 2) {
									setHeading(4);
								}
							} else if (CityBuilding.isBitSet(building.roadMask, 31)) {
								switch (heading) {
								case 1:
									setHeading(4);
									break;

								case 2:
									setHeading(3);
									break;

								case 3:
									setHeading(2);
									break;

								case 4:
									setHeading(1);
									break;
								}
							}
						}
						blocked = true;
					} else {
						blocked = false;
						lastTarget = null;
					}
				}
			} else {
				if ((GameEngine.mapMode == 10000 ? GameEngine.primaryMap
						: GameEngine.secondaryMap).neighborType(0, posX, posY) == 1) {
					blocked = true;
					// Looks 8 ticks ahead (velocity << 3) to test whether the road continues.
					int velx = fixedX + (velX << 3) >> 8;
					int k = fixedY + (velY << 3) >> 8;
					// the road ends ahead: pick another direction that has road
					if ((GameEngine.mapMode == 10000 ? GameEngine.primaryMap
							: GameEngine.secondaryMap).neighborType(0, velx, k) != 1) {
						// Tries the four headings of turnOrder from a random start and takes the
						// first whose neighbouring tile is road. If none is road, the heading is
						// kept.
						int direction = GameEngine.random(0, 4);
						for (int l = 0; l < 4; l++) {
							int turn = turnOrder[(l + direction) % 4];
							int roadDir = 0;
							// neighborType uses its own direction numbers, which are mapped here
							// from the heading.
							switch (turn) {
							default:
								break;

							case 1:
								roadDir = 3;
								break;

							case 2:
								roadDir = 1;
								break;

							case 3:
								roadDir = 2;
								break;

							case 4:
								roadDir = 4;
								break;
							}
							if ((GameEngine.mapMode == 10000 ? GameEngine.primaryMap
									: GameEngine.secondaryMap).neighborType(roadDir, posX, posY) == 1) {
								setHeading(turn);
								break;
							}
						}

						return;
					}
				} else {
					blocked = false;
				}
			}
		}
	}

	/**
	 * Types 7 to 9 start 34 pixels right of the first id-300 building whose mask has bit 16,
	 * heading up-right; with no such building nothing changes. Others start at the screen centre,
	 * heading down-right.
	 */
	private void placeNear() {
		if (tracksItem) {
			if ((GameEngine.mapMode == 10000 ? GameEngine.primaryMap
					: GameEngine.secondaryMap) != null) {
				CityBuilding[] table = (GameEngine.mapMode == 10000 ? GameEngine.primaryMap
						: GameEngine.secondaryMap).buildings;
				if (table != null) {
					for (int i = 0; i < table.length; i++) {
						if (table[i] != null
								&& table[i].buildingId == 300
								&& CityBuilding.isBitSet(table[i].roadMask,
										16)) {
							setPosition(table[i].posX + 24 + 10,
									table[i].posY);
							// fixedX and fixedY must match the new pixel position, because onExit
							// sets posX and posY from them.
							fixedX = posX << 8;
							fixedY = posY << 8;
							setHeading(1);
							return;
						}
					}

					return;
				}
			}
		} else {
			setPosition(GameEngine.cursorIndex + 120, GameEngine.scrollY + 160);
			fixedX = posX << 8;
			fixedY = posY << 8;
			setHeading(3);
		}
	}

	/**
	 * Switches centered persons between animations 0 to 3 and 4 to 7, matching the choice
	 * setHeading makes when zoomed in.
	 */
	public static void setFacing(boolean leftOrRight) {
		for (int i = 0; i < maxPersons; i++) {
			if (persons[i] != null) {
				Person person = persons[i];
				if (person.centered) {
					if (leftOrRight) {
						if (person.parent.animIndex < 4)
							person.parent.setAnimation(person.parent.animIndex + 4, -1);
					} else if (person.parent.animIndex >= 4)
						person.parent.setAnimation(person.parent.animIndex - 4, -1);
				}
			}
		}

	}

	public static void reset() {
		personCount = 0;
		countTypeA = 0;
		countTypeB = 0;
		lastSpawnTime = 0L;
		persons = new Person[8];
	}

	public static void tickAll() {
		for (int i = 0; i < maxPersons; i++) {
			if (persons[i] != null) {
				persons[i].onExit();
			}
		}

		// spawn or reuse a person every 30 seconds
		if (GameEngine.currentTime - lastSpawnTime > 30000L) {
			boolean even;
			int type;
			do {
				type = GameEngine.random(1, 10);
				even = type % 2 == 0;
				// Retries until the type's parity matches altSet, so its sprite is loaded. Types 7
				// and 8 are also refused while countTypeA is above 0, and type 9 while countTypeB
				// is.
				if( ( !( even && altSet || !even && !altSet ) ) || ( ( type == 7 || type == 8 ) && countTypeA > 0) || type == 9 && countTypeB > 0 ) {
					continue;
				} else {
					break;
				}
			} while (true);
			// A new person goes at index personCount when an empty slot is found; otherwise the
			// first idle person is re-placed. When every slot is busy nothing spawns, but the
			// timer still restarts.
			int j = 0;
			do {
				if (j >= maxPersons) {
					break;
				}
				if (persons[j] == null) {
					persons[personCount] = new Person(type);
					personCount++;
					persons[personCount - 1].placeNear();
					break;
				}
				if (persons[j].heading == 0) {
					persons[j].placeNear();
					break;
				}
				j++;
			} while (true);
			lastSpawnTime = GameEngine.currentTime;
		}
	}

	@Override
	final boolean canInteract() {
		// Only a moving person on road can interact, and then only if the base class allows it.
		return heading != 0 && blocked ? super.canInteract() : false;
	}

	/**
	 * Heading order used for the random turn search at road ends.
	 */
	private static int[] turnOrder = { 1, 3, 4, 2 };

}
