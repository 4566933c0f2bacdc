/*
 * Runs one scripted task as a state machine driven by integer commands sent through sendCommand.
 * Command 1000 arms the task to state 1 if meetsRequirements passes. Command 1001 or activateTask
 * runs begin, which sets the running state 2 and gathers actors into the shared World.missionUnits
 * list, where references are counted. Success checks send 1007, which moves the task to state 3.
 * From state 3, command 1004, or a task with no actor in attributes[13], sends 1008, which ends
 * the task at state 4 and pays the reward. Auto-complete checks send 1009, which finishes the task
 * at state 5 instead.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import java.util.Vector;

public final class Mission extends Entity
{

	/**
	 * State -1 is accepted by both activateTask and begin's callers as startable, and levelId
	 * stays -1 until activateTask finds a matching entity.
	 */
	public Mission()
	{
		state = -1;
		levelId = -1;
		currentTarget = null;
		secondaryWait = -1;
	}

	/**
	 * Looks up an entity by world index and passes it on; addToTaskList ignores anything that is
	 * not a Unit, including null.
	 */
	private void addIdToTaskList(Vector vector, int id)
	{
		Entity entity = World.getEntryByIndex(id);
		addToTaskList(vector, entity);
	}

	/**
	 * Reverses addToTaskList: each call drops one reference, and the actor leaves the vector only
	 * when refCount reaches zero. With flag true the owner and flag 0x10000000 are kept, which
	 * command 1016 relies on. For example, refCount 2 becomes 1 and the actor stays listed.
	 */
	private void removeFromTaskList(Vector vector, Entity entity, boolean flag)
	{
		if(!(entity instanceof Unit))
			return;
		Unit actor = (Unit)entity;
		(new StringBuffer("OnActorBeRemoved: ")).append(actor.group);
		switch(attributes[1])
		{
		default:
			break;

		case 20: // '\024'
			if(actor.group == attributes[24] && actor.type == 9)
				actor.setFlags(4096);
			break;

		case 23: // '\027'
			if(actor.group != attributes[5] && actor.group != attributes[12] && actor.group != attributes[13])
				World.notifyEntity(actor, 0);
			break;
		}
		// Stops currentTarget from pointing at an actor that is being released.
		if(currentTarget == actor)
			currentTarget = null;
		actor.refCount--;
		if(actor.refCount <= 0)
		{
			// Clamps the count at zero so that unbalanced removals cannot leave a negative count
			// for the next add.
			actor.refCount = 0;
			if(!flag)
				actor.owner = null;
			vector.removeElement(actor);
			if(!flag)
				actor.clearFlags(0x10000000);
		}
	}

	/**
	 * Returns true when the target group in attributes[24] has no listed actor, or when that actor
	 * is outside range attributes[26]. Kind 14 returns false while the actor has no selection.
	 */
	private boolean isTargetPending()
	{
		Unit actor = findTaskActor(attributes[24]);
		if(actor == null)
			return true;
		switch(attributes[1])
		{
		case 14: // '\016'
			Unit building = (Unit)actor;
			return building.selected == null ? false : !World.engine.isInRange(actor, attributes[26]);
		}
		return !World.engine.isInRange(actor, attributes[26]);
	}

	/**
	 * State 2 is the running state that begin sets.
	 */
	static boolean isActive(Mission mission)
	{
		return mission != null && mission.state == 2;
	}

	static boolean matchesParam(Mission mission, int index, int value)
	{
		return isActive(mission) && mission.attributes[index] == value;
	}

	/**
	 * Checks that the target group's listed actor exists and has positive health.
	 */
	private boolean hasLiveTarget()
	{
		Unit actor = findTaskActor(attributes[24]);
		return actor != null && actor.health > 0;
	}

	/**
	 * Treats actor states 1010 and 1011 as busy; a missing actor counts as not busy.
	 */
	private boolean isTargetBusy()
	{
		Unit actor = findActorById(attributes[24]);
		if(actor instanceof Unit)
		{
			Unit building = (Unit)actor;
			if(building != null)
				return building.state == 1011 || building.state == 1010;
		}
		return false;
	}

	/**
	 * True clears bit 8 of World.audioFlags, but only when SpawnManager reports a positive
	 * maximum. False always sets it. begin passes false, and completeTask and endTask pass true
	 * once no slot holds a mission.
	 */
	private static void setSoundEnabled(boolean flag)
	{
		if(flag)
		{
			if(SpawnManager.getMaxSpawnCount() > 0)
				World.setFlag(World.audioFlags, 8, false);
		} else
		{
			World.setFlag(World.audioFlags, 8, true);
		}
	}

	/**
	 * Scans from the end and keeps units owned by this mission with the given type. A qualifying
	 * unit replaces the current pick only when World.engine.isFarther(candidate, best) returns
	 * true. Returns null if nothing qualifies.
	 */
	private Unit findActorOfKind(Vector vector, int kind)
	{
		Unit best = null;
		for(int k = vector.size() - 1; k >= 0; k--)
		{
			Unit candidate = (Unit)vector.elementAt(k);
			// A rejected unit falls back to the current best, so the next line leaves best
			// unchanged.
			if(candidate.owner != this || candidate.type != kind || best != null && !World.engine.isFarther(candidate, best))
				candidate = best;
			best = candidate;
		}

		return best;
	}

	/**
	 * Iterates backwards because removeFromTaskList can remove the element at j, which leaves the
	 * lower indices untouched.
	 */
	private void removeOwnedActors(Vector vector, boolean flag)
	{
		for(int j = vector.size() - 1; j >= 0; j--)
		{
			Unit actor = (Unit)vector.elementAt(j);
			if(actor.owner == this)
				removeFromTaskList(vector, actor, flag);
		}

	}

	/**
	 * Each task kind in attributes[1] computes its own success flag. Success sends 1007, which
	 * runs retryTask and moves the task to state 3. For example, with attributes[9] = 3 for kind
	 * 1, the third kill makes killCount 3 >= 3.
	 */
	private void checkCompletion()
	{
		boolean flag = false;
		switch(attributes[1])
		{
		default:
			break;

		case 14: // '\016'
			Unit building = (Unit)findTaskActor(attributes[24]);
			if(building != null && building.state == 1000)
				flag = true;
			break;

		case 19: // '\023'
			Entity selected = World.engine.selected;
			flag = conditionMet && selected != null && selected.group == attributes[24];
			break;

		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 5: // '\005'
			flag = killCount >= attributes[9];
			break;

		case 7: // '\007'
			flag = hasLiveTarget();
			break;

		case 0: // '\0'
		case 23: // '\027'
			flag = conditionMet;
			break;

		case 10: // '\n'
			// Kind 10 succeeds when the target is busy, dead or missing from the list.
			flag = !isTargetBusy() && hasLiveTarget() ? false : true;
			break;

		case 17: // '\021'
			flag = isTargetBusy();
			break;

		case 4: // '\004'
			flag = actionCount >= attributes[11];
			break;

		case 24: // '\030'
			flag = killCount >= attributes[9] && actionCount >= attributes[11];
			break;

		case 9: // '\t'
			flag = triggered;
			break;
		}
		if(flag)
			sendCommand(1007);
	}

	/**
	 * State 3 makes refreshActorStates aim at the actor in attributes[13]. The refresh runs before
	 * the target is removed so that findTaskActor can still find the target and clear its marker.
	 * With no actor in attributes[13] (value 0 or less), the task ends at once through 1008.
	 */
	private void retryTask()
	{
		state = 3;
		busy = false;
		refreshActorStates();
		removeFromTaskList(World.missionUnits, World.getEntryByIndex(attributes[24]), false);
		World.setFlagAll(attributes[13], 8, false);
		if(attributes[13] <= 0)
			sendCommand(1008);
	}

	/**
	 * Reaches state 5 without granting the reward that endTask pays. A task in slot 2 returns to
	 * state -1 so it can be started again. Other tasks switch World mode and scene state instead.
	 */
	private void completeTask()
	{
		state = 5;
		busy = false;
		refreshActorStates();
		removeOwnedActors(World.missionUnits, false);
		if(attributes[1] == 25)
			World.clearSelection();
		World.clearSelection();
		if(attributes[22] != 2)
			World.updateHud();
		// The camera is recentred on levelId before the follow-up event fires.
		if(attributes[18] > 0)
		{
			World.cameraX = Entity.packedCenterX(levelId);
			World.cameraY = Entity.packedCenterY(levelId);
			World.triggerEvent(attributes[18]);
		}
		// The slot is freed before anySlotOccupied runs, so this task no longer counts as holding
		// it.
		if(attributes[22] != -1)
			World.playerSlots[attributes[22]] = null;
		if(!anySlotOccupied())
			setSoundEnabled(true);
		resetCounters();
		if(attributes[22] == 2)
		{
			Entity.idleCounter = 0;
			state = -1;
		} else
		{
			World.setMode(6, false);
			if(World.engine.selected != null)
			{
				World.engine.selected.pendingScore = 0;
				World.engine.setBlocked(false);
			}
			World.changeSceneState(1);
		}
	}

	/**
	 * Forwards the event together with the task's attributes[3], but only when a task with this id
	 * exists.
	 */
	public static void notifyTaskEvent(int event, int taskId)
	{
		Entity entity = getTaskById(taskId);
		if(entity != null)
			World.sendTaskEvent(event, entity.attributes[3], taskId);
	}

	private static boolean anySlotOccupied()
	{
		boolean flag = false;
		for(int j = 0; j < World.playerSlots.length; j++)
		{
			if(World.playerSlots[j] == null)
				continue;
			flag = true;
			break;
		}

		return flag;
	}

	/**
	 * levelId is replaced only when Entity.findEntity knows the id; otherwise the previous value,
	 * possibly -1, stays. Only states -1 and 1 lead to begin, so running or finished tasks ignore
	 * the call.
	 */
	public static void activateTask(int levelId, int taskId)
	{
		Mission mission = getTaskById(taskId);
		if(mission != null && mission.meetsRequirements())
		{
			if(Entity.findEntity(levelId) != null)
				mission.levelId = levelId;
			if(mission.state == -1 || mission.state == 1)
				mission.sendCommand(1001);
		}
	}

	/**
	 * For the current state, chooses currentTarget and sets marker frames on task actors through
	 * applyActorFlags, where frame -1 clears a marker. In state 2 it first scans every world
	 * entity and adds the units this task kind claims.
	 */
	private void refreshActorStates()
	{
		switch(state)
		{
		default:
			break;

		case 1: // '\001'
			Unit startActor = findTaskActor(attributes[5]);
			setTarget(startActor);
			applyActorFlags(startActor, 29);
			break;

		case 2: // '\002'
			Vector vector = World.missionUnits;
			Entity entities[] = World.allEntities;
			int count = World.entityCount;
			for(int i = 0; i < count; i++)
			{
				Entity entity = entities[i];
				if(!(entity instanceof Unit))
					continue;
				Unit unit = (Unit)entity;
				boolean flag = false;
				switch(attributes[1])
				{
				default:
					break;

				case 4: // '\004'
				case 23: // '\027'
					flag = unit.ownerGroup == group;
					break;

				case 1: // '\001'
					// Kind 1 claims type 7 units whose attributes[3] matches this task's
					// attributes[8] and whose attributes[4] matches its group.
					if(unit.type == 7)
						flag = unit.attributes[3] == attributes[8] && unit.attributes[4] == group;
					break;

				case 24: // '\030'
					flag = unit.type == 7 && unit.attributes[3] == attributes[8] 
							|| unit.ownerGroup == group;
					break;
				}
				if(flag)
					addToTaskList(vector, unit);
			}

			switch(attributes[1])
			{
			case 0: // '\0'
			case 23: // '\027'
				Unit goalActor = findTaskActor(attributes[12]);
				setTarget(goalActor);
				applyActorFlags(goalActor, 31);
				break;

			case 1: // '\001'
			case 4: // '\004'
			case 24: // '\030'
				refreshTarget(null);
				break;

			case 9: // '\t'
			case 10: // '\n'
			case 17: // '\021'
			case 19: // '\023'
			case 20: // '\024'
				setTarget(findTaskActor(attributes[24]));
				break;
			}
			// After the kind-specific targeting, the start actor's marker is cleared and the
			// return actor shows frame 30.
			applyActorFlags(findTaskActor(attributes[5]), -1);
			applyActorFlags(findTaskActor(attributes[13]), 30);
			break;

		case 3: // '\003'
			Unit returnActor = findTaskActor(attributes[13]);
			setTarget(returnActor);
			applyActorFlags(findTaskActor(attributes[24]), -1);
			applyActorFlags(findTaskActor(attributes[5]), -1);
			applyActorFlags(findTaskActor(attributes[12]), -1);
			applyActorFlags(returnActor, 31);
			break;

		case 4: // '\004'
		case 5: // '\005'
			applyActorFlags(findTaskActor(attributes[24]), -1);
			applyActorFlags(findTaskActor(attributes[5]), -1);
			applyActorFlags(findTaskActor(attributes[12]), -1);
			applyActorFlags(findTaskActor(attributes[13]), -1);
			break;

		case 6: // '\006'
			applyActorFlags(findTaskActor(attributes[5]), -1);
			break;
		}
	}

	/**
	 * Returns the first listed unit whose group equals id, skipping null entries, or null if there
	 * is none.
	 */
	static Unit findActorById(int id)
	{
		Unit found = null;
		for(int k = 0; k < World.missionUnits.size(); k++)
		{
			Unit unit = (Unit)World.missionUnits.elementAt(k);
			if(unit == null || id != unit.group)
				continue;
			found = unit;
			break;
		}

		return found;
	}

	/**
	 * A non-negative frame makes sure the unit's route uses sprite zoneTable[1][4], reusing an
	 * existing route with that sprite, and plays the frame. A negative frame drops the route. Type
	 * 19 actors get flag 8 for frame 30 or -1, and lose it for other frames. Null does nothing.
	 */
	private static void applyActorFlags(Unit actor, int frame)
	{
		if(actor instanceof Unit)
		{
			Unit building = (Unit)actor;
			if(frame >= 0)
			{
				Animation2 zone = World.zoneTable[1][4];
				Route route = building.route;
				if(route == null || route.sprite != zone)
					building.route = new Route(zone, 0, 0);
				building.route.setAnim(frame, -1);
			} else
			{
				building.route = null;
			}
		}
		if(actor != null && actor.type == 19)
			if(30 == frame || frame == -1)
				actor.setFlags(8);
			else
			if(frame >= 0)
				actor.clearFlags(8);
	}

	/**
	 * Searches the first missionCnt entries of World.missions by key; the cast requires the match
	 * to be a Mission.
	 */
	public static Mission getTaskById(int id)
	{
		return (Mission)World.findEntityByKey(World.missions, World.missionCnt, id);
	}

	/**
	 * Performs the lookup, but the result is discarded and the method always returns false.
	 */
	public static boolean checkTask(int id)
	{
		getTaskById(id);
		return false;
	}

	/**
	 * Returns the first listed entity whose group equals id, or null; the cast requires that
	 * entity to be a Unit.
	 */
	public static Unit findTaskActor(int id)
	{
		Vector vector = World.missionUnits;
		int size = vector.size();
		for(int k = 0; k < size; k++)
		{
			Entity entity = (Entity)vector.elementAt(k);
			if(entity.group == id)
				return (Unit)entity;
		}

		return null;
	}

	/**
	 * Drops one reference to the removed actor, with null ignored. Outside state 3 it then picks
	 * the next target for the task kind. Kind 24 prefers type 7 units and falls back to the kind
	 * in attributes[10] mapped through World.toGroup.
	 */
	private void refreshTarget(Unit removed)
	{
		removeFromTaskList(World.missionUnits, removed, false);
		if(state == 3)
			return;
		switch(attributes[1])
		{
		case 4: // '\004'
			short enemyKind = attributes[10];
			setTarget(findActorOfKind(World.missionUnits, World.toGroup(enemyKind)));
			break;

		case 1: // '\001'
			setTarget(findActorOfKind(World.missionUnits, 7));
			break;

		case 24: // '\030'
			Unit nearest = findActorOfKind(World.missionUnits, 7);
			if(nearest != null)
			{
				setTarget(nearest);
				break;
			}
			short fallbackKind = attributes[10];
			setTarget(findActorOfKind(World.missionUnits, World.toGroup(fallbackKind)));
			break;

		default:
			break;
		}
	}

	final void setTarget(Entity entity)
	{
		if(entity == null)
			currentTarget = null;
		else
			currentTarget = entity;
	}

	/**
	 * stepCount is left untouched here; begin is what zeroes it.
	 */
	private void resetCounters()
	{
		killCount = 0;
		actionCount = 0;
		conditionMet = false;
		triggered = false;
		startTime = 0;
	}

	/**
	 * Only works in state 2. attributes[23] chooses the condition, and a hit sends 1009, which
	 * runs completeTask. For mode 1, with attributes[4] = 30, the task completes once elapsedUnits
	 * reaches 30. A limit of 0 or less never fires.
	 */
	final void checkAutoComplete(int command)
	{
		if(state != 2)
			return;
		boolean flag = false;
		switch(attributes[23])
		{
		default:
			break;

		case 0: // '\0'
			if(isTargetPending())
				flag = true;
			break;

		case 2: // '\002'
			Unit target = findTaskActor(attributes[24]);
			flag = target == null || target.health <= 0;
			break;

		case 3: // '\003'
			if(command == 1011 || isTargetPending())
				flag = true;
			break;

		case 1: // '\001'
			short timeLimit = attributes[4];
			if(timeLimit > 0 && timeLimit <= elapsedUnits())
				flag = true;
			break;
		}
		if(flag)
			sendCommand(1009);
	}

	/**
	 * The kill is counted before refreshTarget releases the actor and retargets, so
	 * checkCompletion sees the new count.
	 */
	final void onTargetKilled(Unit actor)
	{
		World.hitFlash = true;
		World.hitFlashValue = World.hitFlashDefault;
		killCount++;
		refreshTarget(actor);
		checkCompletion();
	}

	/**
	 * Kinds 10 and 17 react only to the target group, succeeding (1007) or completing (1009).
	 * Other kinds route the event through checkAutoComplete with 1011.
	 */
	final void onActorEvent(Unit actor)
	{
		boolean isTarget = false;
		if(actor.group == attributes[24])
			isTarget = true;
		switch(attributes[1])
		{
		default:
			if(isTarget)
				checkAutoComplete(1011);
			break;

		case 10: // '\n'
			if(isTarget)
				sendCommand(1007);
			break;

		case 17: // '\021'
			if(isTarget)
				sendCommand(1009);
			break;

		case 4: // '\004'
		case 24: // '\030'
			// Counts units that belong to this task's group, plus type 18 units it owns.
			if(actor.ownerGroup == group || actor.owner == this && actor.type == 18)
			{
				actionCount++;
				refreshTarget(actor);
				checkCompletion();
			}
			break;
		}
	}

	/**
	 * Uses integer division: World.now 250 with startTime 0 and ticksPerUnit 100 gives 2. begin
	 * zeroes both times.
	 */
	final int elapsedUnits()
	{
		return (World.now - startTime) / GameConfig.ticksPerUnit;
	}

	final void incrementStep()
	{
		stepCount++;
	}

	/**
	 * Only state is persisted, at width 4; counters and actor lists are not saved, and readState
	 * must use the same width.
	 */
	@Override
	public final void writeState(Stream stream)
	{
		stream.writePacked(state, 4);
	}

	@Override
	public final void readState(Stream stream)
	{
		state = stream.readPacked(4);
	}

	@Override
	final void sendCommand(int command)
	{
		// The superclass handles the command before the task-specific dispatch below.
		super.sendCommand(command);
		switch(command)
		{
		default:
			break;

		case 1000: // 'Ϩ'
			// Arms the task: state 1, camera on levelId, start actor listed and marked, and event
			// attributes[20] fired.
			if(meetsRequirements())
			{
				state = 1;
				World.cameraX = Entity.packedCenterX(levelId);
				World.cameraY = Entity.packedCenterY(levelId);
				if(attributes[1] == 6)
					World.bonusUnlocked = true;
				addIdToTaskList(World.missionUnits, attributes[5]);
				refreshActorStates();
				World.aimLocked = false;
				World.triggerEvent(attributes[20]);
			}
			break;

		case 1001:
			begin();
			break;

		case 1002: // 'Ϫ'
			if(state != 2)
				break;
			switch(attributes[1])
			{
			case 22: // '\026'
				// Kind 22 compares steps against attributes[4]. With a limit of 5, five steps run
				// retryTask and six run completeTask.
				if(stepCount <= attributes[4])
					retryTask();
				else
					completeTask();
				break;

			case 0: // '\0'
			case 23: // '\027'
				conditionMet = true;
				checkCompletion();
				break;
			}
			break;

		case 1003: // 'ϫ'
			// Begins only a task that command 1000 has armed.
			if(state == 1)
				sendCommand(1001);
			break;

		case 1004: // 'Ϭ'
			switch(state)
			{
			case 2: // '\002'
				if(attributes[1] == 19)
				{
					conditionMet = true;
					checkCompletion();
				}
				break;

			case 3: // '\003'
				// In state 3 this command ends the task through endTask.
				sendCommand(1008);
				break;
			}
			break;

		case 1007:
			retryTask();
			break;

		case 1009:
			completeTask();
			break;

		case 1008:
			endTask();
			break;

		case 1010: // 'ϲ'
		case 1011: // 'ϳ'
		case 1012: // 'ϴ'
		case 1018:
			checkAutoComplete(command);
			break;

		case 1019:
			if(attributes[1] == 25)
				sendCommand(1007);
			break;

		case 1013:
			if(attributes[1] == 6 || attributes[1] == 14 || attributes[1] == 11)
				retryTask();
			break;

		case 1015:
			GameScene.resetScene();
			checkCompletion();
			break;

		case 1016:
			World.updateHud();
			refreshActorStates();
			// Passing true keeps ownership and flag 0x10000000 on the released actors; begin sends
			// this to every queued task it suspends.
			removeOwnedActors(World.missionUnits, true);
			break;

		case 1020:
			if(attributes[1] == 26)
			{
				Unit building = (Unit)findActorById(attributes[24]);
				// With maxHealth 200 and attributes[29] = 25 the threshold is 50, so health from 1
				// to 50 triggers 1007, while 0 does not.
				if(building != null && building.health <= (building.maxHealth * attributes[29]) / 100 && building.health > 0)
					sendCommand(1007);
			}
			break;
		}
	}

	@Override
	final void begin()
	{
		// The loop only matches index slot, so begin refuses to start while that slot's task is
		// running.
		short slot = attributes[22];
		boolean slotBusy = false;
		if(slot != -1)
		{
			Mission slots[] = World.playerSlots;
			for(int j = 0; j < slots.length; j++)
			{
				if(slot == j && isActive(slots[j]))
				{
					slotBusy = true;
					break;
				}
			}
		}
		if(slotBusy)
			return;
		setSoundEnabled(false);
		if(attributes[22] != -1)
			World.playerSlots[attributes[22]] = this;
		if(World.missionQueue.contains(this))
			World.missionQueue.removeElement(this);
		state = 2;
		killCount = 0;
		actionCount = 0;
		stepCount = 0;
		conditionMet = false;
		triggered = false;
		switch(attributes[1])
		{
		default:
			break;

		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 24: // '\030'
			if(attributes[1] == 1)
				firstMission = this;
			break;

		case 6: // '\006'
			World.bonusUnlocked = true;
			break;
		}
		// Both clocks restart at zero, so elapsedUnits measures time since begin.
		World.now = 0;
		startTime = World.now;
		World.cameraX = Entity.packedCenterX(levelId);
		World.cameraY = Entity.packedCenterY(levelId);
		if(attributes[22] != 2)
		{
			// every other open mission is suspended
			Vector vector = World.missionQueue;
			// Each queued task is set to state 6 and then sent 1016, which releases its actors but
			// keeps their owner.
			for(int j = vector.size() - 1; j >= 0; j--)
			{
				Mission mission = (Mission)vector.elementAt(j);
				if(mission != null)
				{
					mission.state = 6;
					mission.sendCommand(1016);
				}
			}
		}
		// A different task in slot 2 is completed through 1009 and the slot is cleared.
		if(World.playerSlots[2] != null && this != World.playerSlots[2])
		{
			World.playerSlots[2].sendCommand(1009);
			World.playerSlots[2] = null;
		}
		// secondaryWait makes a slot-2 task wait for other starts. It begins at 2, and each later
		// start by a different task lowers it. After two such starts it reaches 0, and
		// meetsRequirements accepts the task again.
		if(attributes[22] == 2)
			secondaryWait = 2;
		for(int k = 0; k < World.missionCnt; k++)
		{
			if(World.missions[k] != null && World.missions[k].attributes[22] == 2 && this != World.missions[k] && World.missions[k].state != 2)
			{
				Mission mission = World.missions[k];
				if(mission.attributes[22] == 2 && mission.secondaryWait > 0)
					mission.secondaryWait--;
			}
		}
		// Goal, return and target actors are listed before the refresh. checkCompletion then runs
		// so that a condition already true at start takes effect immediately.
		addIdToTaskList(World.missionUnits, attributes[12]);
		addIdToTaskList(World.missionUnits, attributes[13]);
		addIdToTaskList(World.missionUnits, attributes[24]);
		refreshActorStates();
		checkCompletion();
		World.triggerEvent(attributes[17]);
		World.missionStarted = true;
	}

	/**
	 * State 4 is the finished state that meetsRequirements checks for prerequisites. Slot-1 tasks
	 * raise primaryDoneCount, and slot-2 tasks return to state -1.
	 */
	final void endTask()
	{
		switch(attributes[1])
		{
		default:
			break;

		case 1: // '\001'
		case 24: // '\030'
			lastTarget = null;
			firstMission = null;
			break;
		}
		if(attributes[22] != 2)
			World.updateHud();
		busy = false;
		state = 4;
		if(attributes[22] == 1)
			primaryDoneCount++;
		else
		if(attributes[22] == 2)
		{
			Entity.idleCounter = 0;
			state = -1;
		}
		if(attributes[22] != -1)
			World.playerSlots[attributes[22]] = null;
		if(!anySlotOccupied())
			setSoundEnabled(true);
		refreshActorStates();
		removeOwnedActors(World.missionUnits, false);
		if(attributes[1] == 18 && World.bonusCount > 0)
		{
			World.bonusTimerActive = true;
			World.bonusPhase = 2;
			// For example, a bonusCount of 4 gives a bonusTimer of 11.
			World.bonusTimer = (World.bonusCount * 3 - 1);
		}
		World.triggerEvent(attributes[19]);
		resetCounters();
		if(attributes[16] > 0 || attributes[14] > 0)
		{
			// Kind 10 halves the reward when its target is not busy: attributes[16] = 25 pays 12
			// after integer division. A reward of 0 or less adds nothing.
			int divisor = attributes[1] != 10 || isTargetBusy() ? 1 : 2;
			int reward = attributes[16] / divisor;
			if(reward > 0)
			{
				pendingReward = reward;
				World.rewardTotal += pendingReward;
				World.rewardDirty = true;
			}
			if(attributes[22] == 2)
				World.rewardPlayer();
		}
		World.hudDirty = true;
	}

	/**
	 * Combines several checks. A slot-2 task must not be waiting, primaryDoneCount must reach
	 * attributes[28], and attributes[21] selects one extra check. If a task with id attributes[6]
	 * exists, it must be in state 4; an unknown id passes.
	 */
	final boolean meetsRequirements()
	{
		boolean levelLocked = World.levelLocked;
		if(attributes[22] == 2 && secondaryWait > 0)
			return false;
		(new StringBuffer("check SECONDARY_TASK_FINISH_TOTAL: ")).append(attributes[28]).append(", current = ").append(primaryDoneCount);
		boolean ok = true & (attributes[28] <= primaryDoneCount);
		switch(attributes[21])
		{
		case 0: // '\0'
			(new StringBuffer("check REQUIRED_LEVEL: ")).append(attributes[7]).append(", current = ").append(World.level);
			ok &= attributes[7] <= World.level;
			break;

		case 3: // '\003'
			short cost = attributes[27];
			// The comparison is strict: a cost of 100 fails when gold is exactly 100.
			ok &= cost < GameScene.gold;
			break;

		case 1: // '\001'
			ok &= World.engine.selected != null;
			break;

		default:
			break;
		}
		if(ok)
		{
			Mission mission = getTaskById(attributes[6]);
			if(mission != null)
				ok &= mission.state == 4;
		}
		return ok;
	}

	/**
	 * Ignores null and non-Units. The reference count rises only when this task did not already
	 * own the actor, and the contains check prevents duplicates. Ownership moves to this task, and
	 * actors outside the player box are activated.
	 */
	final void addToTaskList(Vector vector, Entity entity)
	{
		if(!(entity instanceof Unit))
			return;
		(new StringBuffer("AddToTaskActorList: ")).append(entity.group);
		Unit actor = (Unit)entity;
		if(actor.owner != this)
			actor.refCount++;
		if(!vector.contains(actor))
			vector.addElement(actor);
		if(attributes[22] == 2)
			actor.refresh();
		(new StringBuffer("OnActorBeAdded: ")).append(actor.group);
		actor.owner = this;
		switch(attributes[1])
		{
		default:
			break;

		case 23: // '\027'
			World.notifyEntity(actor, 1);
			break;

		case 20: // '\024'
			if(actor.group == attributes[24])
			{
				actor.clearFlags(4096);
				if(actor instanceof Unit)
					((Unit)actor).active = false;
			}
			break;
		}
		actor.setFlags(0x10000000);
		if(!World.isInPlayerBox(actor.bounds))
			actor.activate();
	}

	/**
	 * Set from World.now by begin.
	 */
	private int startTime;
	private int actionCount;
	/**
	 * Advanced by incrementStep and compared with attributes[4] for kind 22 under command 1002.
	 */
	private int stepCount;
	private boolean conditionMet;
	boolean triggered;
	private int levelId;
	Entity currentTarget;
	private int secondaryWait;
	int state;
	int killCount;
	/**
	 * Shared by all tasks, and read by meetsRequirements against attributes[28].
	 */
	static int primaryDoneCount = 0;
	static boolean busy = false;
	static String label = "";
	static int pendingReward = 0;
	static Unit lastTarget = null;
	/**
	 * Set by a kind 1 begin and cleared by endTask for kinds 1 and 24.
	 */
	static Mission firstMission = null;

    // State the callers of this class read and write under these names.
    boolean activated;
    static int bonusCash;
    static int levelTimer;
    static boolean lockMount;
    static String subtitleStr;

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    void advance() {}
    void assign(Unit p0) {}
    void changeState(int p0) {}
    void checkObjectives(int p0) {}
    void faceEntity(Unit p0) {}
    int getProgress() { return 0; }
    /**
     * Always returns false.
     */
    static boolean hasTarget(Mission p0, int p1, int p2) { return false; }
    void removeTarget(Unit p0) {}
    static void showDialog(int p0, int p1) {}
    int start() { return 0; }
    static void startTimer(int p0, int p1) {}
}
