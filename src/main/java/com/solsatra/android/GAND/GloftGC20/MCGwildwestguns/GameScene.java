/*
 * Extends EnemyUnit with command handling, movement and selection for a unit, keeping many
 * counters and references in static fields shared by all instances. handleCommand maps numeric
 * commands to effects: build requests derived from the sender's attributes[4], gold gains, energy
 * refills and state changes. updateMovement heads toward a target until done, then asks
 * hasQueuedAction for an aim and either runs performQueuedAction or returns to state 0. Selection
 * methods open and close the selected unit and any active menu.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

public final class GameScene extends EnemyUnit
{
	/**
	 * Refreshes the world, then charges 10 gold; gold is not clamped and can go negative.
	 */
	static void resetScene()
	{	
		World.refresh();

		GameScene.gold -= 10;
	}

	static void clearFlag()
	{
		GameScene.sceneActive = false;
	}
	
	static boolean isFlagSet()
	{
		return GameScene.sceneActive;
	}
	
	public static boolean sceneActive;

	static Unit savedUnit;
	static short timer;
	static boolean paused = false;
	static int phase = 0;
	static int gold = 0;
	static short[][] grid;
	static Unit target = null;
	static boolean dirty = false;
	static int menuIndex = 0;
	static int cooldown = 0;
	
	/**
	 * Only 1010 and 1012 cast entity to Unit, so those commands need a Unit sender.
	 */
	public final void handleCommand(Entity entity, int command)
	{
		switch(command)
		{
		default:
			break;
		case 21:
			World.playSound(28);
			break;
		case 1010:
		{
			Unit obj = (Unit) entity;
			// attributes[4] selects the build type and attributes[5] caches its amount; values
			// outside 0..8 are ignored.
			int buildType = 4;
			switch(obj.attributes[4])
			{
			case 0:
				// Type 0 pays gold instead of building. A non-positive attributes[5] is replaced
				// by randomInRange(40, 100) and stored, so repeating the command pays the same
				// sum.
				short poison = obj.attributes[5];
				if(poison<=0)
				{
					poison = (short) GLLib.randomInRange(40, 100);
					obj.attributes[5]=poison;
				}
				
				gold += poison;
				return;
				
			case 1:
				buildType = 2;
				break;
			case 2:
				buildType = 2;
				break;
			case 3:
				buildType = 3;
				break;
			case 4:
				break;
			case 5:
				buildType = 5;
				break;
			case 6:
				buildType = 6;
				break;
			case 7:
				buildType = 7;
				break;
			case 8:
				buildType = 8;
				break;
			default:
				return;
			}
			// A non-positive cached amount is chosen once and stored: 1 for types 7 and 8,
			// otherwise randomInRange(2, 5) on difficulty 0 or (5, 10) on other difficulties.
			// Attributes 3 and 0 on difficulty 0 queue type 3 with a value from (2, 5).
			short poison=obj.attributes[5];
			if (poison <= 0) {
				if ((7 == buildType) || (buildType == 8)) {
					obj.attributes[5] = ((short) (poison = 1));
				} else if (World.difficulty == 0) {
					obj.attributes[5] = ((short) (poison = (short) GLLib.randomInRange(2, 5)));
				} else {
					obj.attributes[5] = ((short) (poison = (short) GLLib.randomInRange(5, 10)));
				}
			}
			queueBuild(buildType, poison);
			return;
		}
		// Fixed mapping with amount 10, or 1 for types 7 and 8. Value 3 and unknown values do
		// nothing, and 7 only sets cooldown to 100 with nothing queued.
		case 1012: 
			int buildType=-1;
			switch (((Unit) entity).attributes[4]) {
			case 0:
				buildType = 2; break;
			case 1:
				buildType = 3; break;
			case 2:
				buildType = 4; break;
			case 3:
			default: return;
			case 4:
				buildType = 6; break;
			case 5:
				buildType = 7; break;
			case 6:
				buildType = 8; break;
			case 7:
				cooldown = 100;
				break;
			}
			
			if (buildType != -1) {
				short poison = 10;
				if ((7 == buildType) || (8 == buildType))
					poison = 1;
				queueBuild(buildType, poison);
			}
			break;
		// Adds 2 energy, capped at maxEnergy.
		case 2000:
			energy += 2;
			if (energy > maxEnergy) {
				energy = maxEnergy;
			}
			break;
		case 2001:
			setState(1009);
			break;
		case 2002:
			setState(0);
			refreshPosition();
			break;
		}
	}

	/**
	 * Requires energy, the 536870912 flag clear, and either state 1009 (set by command 2001) or
	 * not busy.
	 */
	final boolean canAct()
	{
		return (energy > 0)
				&& (!hasFlags(536870912))
				&& ((state == 1009) || (!isBusy()));
	}

	/**
	 * Returns false without touching the timers while a route is pending. animTicks is also reset
	 * when the aim found differs from animState, including -1.
	 */
	final boolean hasQueuedAction()
	{
		int flag = 0;
		if (pendingRoute == null)
		{
			// -1 means no aim; the timers reset either way, and animState keeps its last aim.
			int i = World.findAimAngle(255);
			if (i != -1)
			{
				flag = 1;
			}
			else
			{
				flag = 0;
			}
			
			if(flag != 0)
			{
				cooldownTicks = 1536;
			}
			
			resetTimers();
			if (i != animState) {
				World.animTicks = 0;
			}
			
			if (i != -1) {
				animState = i;
			}
		}
		return flag != 0;
	}

	final void updateMovement()
	{
		// i stays 1 while still heading to the target. Off terrain 17 it issues command 1033
		// toward tempPair unless findNear returns true for the 5120 offsets. On terrain 17, state
		// 1 or 2 becomes 1034 and movement ends.
		int i = 1;
		if (hasTarget) {
			if (terrain != 17) {
				if (findNear(getOffsetX(5120), getOffsetY(5120), 4, Entity.tempPair))
					i = 0;
				else
					issueCommand(Entity.tempPair[0], Entity.tempPair[1], 1033);
			}
			else
			{
				if ((state == 1) || (state == 2)) {
					setState(1034);
				}
				i = 0;
			}
		} else {
			i = 0;
		}
		
		// Once movement is over, an aim found by hasQueuedAction triggers performQueuedAction;
		// otherwise the state goes to 0.
		if (i == 0) {
			if (hasQueuedAction()) {
				performQueuedAction();
			} else {
				setState(0);
			}
		}
	}

	/**
	 * Resets spawnDelay to 25 before clearing, then puts the selected unit in mode 3.
	 */
	final void cancelSelection()
	{
		spawnDelay = 25;
		clearSelection();
		selected.setMode(3);
	}

	/**
	 * selected must exist and be within range, this unit must not be locked, and selected's type
	 * must not be 28.
	 */
	final boolean canSelectTarget()
	{
		return (selected != null)
				&& (isInRange(selected, range)) && (!isLocked())
				&& (selected.type != 28);
	}

	/**
	 * Enters state 1005 and closes any open menu with state -2. A commander of type 102 that has a
	 * mount is sent command 1002, and its mount is sent 28.
	 */
	final void clearSelection() {
		int i = 1005;
		
		setState(i);
		if (Unit.activeMenu != null) {
			Unit.activeMenu.setState(-2);
			Unit.activeMenu = null;
		}
		
		if ((commander.mount != null) && (commander.type == 102))
		{
			commander.sendCommand(1002);
			commander.mount.sendCommand(28);
		}
	}

	static int spawnDelay = 25;

	/**
	 * Picks state 1034 when targeting on terrain 17, otherwise 1. On terrain 17,
	 * getOffsetX/Y(5120) become tile coordinates by >>8 and then /20, so 51200 gives 200 and tile
	 * 10. If that tile is not 17 and is blocked, the method returns with the state unchanged,
	 * playing sound 30 when canBuild; if it is not blocked, state 1 is used.
	 */
	public final void performQueuedAction() {
		int newState = 1;
		
		if ((hasTarget) && (terrain == 17)) {
			newState = 1034; 
		}
		else {
			newState = 1; 
		}
		if (terrain == 17) {
			int x = (getOffsetX(5120) >> 8) / 20;
			int y = (getOffsetY(5120) >> 8) / 20;
			if (World.getTileType(x, y) != 17)
			{
				if (isBlocked(x, y)) {
					if(canBuild()) {
						World.playSound(30);
					}
					
					return;
				}
				newState = 1;
			}
		}
		// setState runs only when the chosen state differs from the current one.
		if (newState != state) {
			setState(newState);
		}
	}

    // Statics that GloftWWGU resets when the game starts again.
    static Unit currentScene;
    static boolean loaded;
    static int energy;
    static Unit pendingScene;
    static boolean wasHit;
    static Object tileMap;
    static int stage;
    static int moveDelay;
    static int heat;

    // State the callers of this class read and write under these names.
    Object activeScript;
    Unit attachedObject;
    Unit attachedUnit;
    int bonusCount;
    Unit carried;
    static int cash;
    Unit commander;
    static Unit companion;
    int cooldownTicks;
    int currentLevel;
    static boolean cutsceneActive;
    static Unit focusTarget;
    boolean hasTarget;
    static int idleTime;
    static boolean inCutscene;
    Object inventory;
    int[][] itemAmounts;
    static int lives;
    static int loadDelay;
    int maxEnergy;
    int mode;
    static int money;
    static Unit mountedHorse;
    static int pendingCash;
    Unit pendingRoute;
    Unit protege;
    int range;
    Unit returnScreen;
    static short[][] savedWeaponAmmo;
    short[][] sequence;
    int sequenceIndex;
    static int struggle;
    int terrain;
    int weaponIndex;
    static boolean weaponLocked;
    Unit lockedTarget;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    boolean canAccept(int p0) { return false; }
    boolean canBuild() { return false; }
    boolean canInteract() { return false; }
    void cancelStruggle() {}
    void collect(Entity p0, int p1) {}
    boolean findNear(int p0, int p1, int p2, int[] p3) { return false; }
    void finishTask() {}
    int flagsIndex() { return 0; }
    void follow(Unit p0) {}
    int getAnimState(int p0) { return 0; }
    int getItemAmount(int p0) { return 0; }
    int getItemCount(int p0) { return 0; }
    int getProperty(int p0) { return 0; }
    int getValue() { return 0; }
    boolean hasItem(int p0) { return false; }
    boolean isBlocked(int p0, int p1) { return false; }
    boolean isBusy() { return false; }
    boolean isLocked() { return false; }
    static boolean isPaused() { return false; }
    boolean isTargetBehind() { return false; }
    void issueCommand(int p0, int p1, int p2) {}
    void jumpTo(int p0, int p1, int p2) {}
    void lockAt(int p0) {}
    void loseTarget() {}
    static void onBlocked() {}
    void onSpawned() {}
    static void purchase() {}
    void queueBuild(int p0, int p1) {}
    void refillWeapon(int p0) {}
    void resetTimers() {}
    void setBlocked(boolean p0) {}
    void setPlayerControl(boolean p0) {}
    void upgradeWeapon(int p0) {}
    void addItem(int p0, int p1) {}
}
