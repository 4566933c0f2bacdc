/*
 * Extends Actor with per-unit state for the party and the monsters, and keeps the party's gold as
 * one static count shared by every unit. Stats live in a 256-slot array that getStat and setStat
 * index directly. addGold and spendGold move the shared gold up or down, and getGold reads it.
 * setPlayer records a unit in Engine.player, and isPlayer compares against that field by
 * reference. The other queries answer fixed values (0, 1, false or null), and the other actions
 * leave every field as it was.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The map actor the pieces also call Creature and Player: the party, the monsters and their
 * profile. Written from its callers; what no caller fixes (stats, skills, gold rules) is a plain
 * body.
 */
class MapUnit extends Actor {
    /**
     * A second 256-slot table for each unit; getStat and setStat use stats, not this table.
     */
    int[] statValues = new int[256];
    /**
     * Indexed by stat id from 0 to 255. Every new unit starts with all zeros.
     */
    int[] stats = new int[256];
    int stateFlags;
    Animator avatar;
    Animator effectObject;
    static int[][] iconTable;
    Animator animObject;
    int homeX;
    int homeY;
    static MapUnit focusTarget;
    static MapUnit questMarker;
    static int difficulty;
    // The party's gold.
    private static int gold;
    int mode;
    /**
     * Two ints for each unit, made together with the unit.
     */
    int[] coords = new int[2];
    static int[][] resistTable;
    int facing;
    static MapUnit queuedTarget;
    static int optionLevel;
    int currentPhase;
    int direction;
    static int[] statSnapshot;
    static int[][] slotTable;
    static int[][] backupSlotTable;
    int prevMode;
    Animator controller;
    int queueTail;
    int queueHead;
    int[] visitedTiles;
    int unitId;
    int targetX;
    int targetY;
    int pathStartX;
    int pathStartY;
    boolean plannedStop;
    boolean returning;
    static int goldState;
    int slotNo;
    int gridX;
    int gridY;
    int hitCooldown;
    static MapUnit pendingTarget;
    static boolean targetDirty;
    int lastCellX;
    int lastCellY;
    static MapUnit attackTarget;
    GameObject floatingText;

    static int statAt(int value, int value2) {
        return 0;
    }

    static void register(MapUnit unit) {
    }

    static String getStoredName() {
        return null;
    }

    boolean hasFlag(int value) {
        return false;
    }

    void finishAction() {
    }

    static void saveReserve() {
    }

    int getStat(int value) {
        // There is no range check of its own: ids outside 0..255 throw
        // ArrayIndexOutOfBoundsException, and a stat that was never set reads 0.
        return stats[value];
    }

    void addLevels(int value) {
    }

    static void addGold(int value) {
        // Neither capped nor checked: a negative value lowers the count, and going past
        // Integer.MAX_VALUE wraps to a negative total. Because gold is static, every unit adds to
        // the same count.
        gold += value;
    }

    void setStat(int value, int value2) {
        // Overwrites the slot, with the same 0..255 range as getStat.
        stats[value] = value2;
    }

    void refreshStats() {
    }

    void refreshSkills() {
    }

    void refreshEquipment() {
    }

    boolean isDying() {
        return false;
    }

    static void saveProfile() {
    }

    static void resetAll() {
    }

    static String readSavedName(int value) {
        return null;
    }

    static void refreshUnits(int value) {
    }

    boolean canAfford() {
        return false;
    }

    void updateStats() {
    }

    void checkLevelUp() {
    }

    static int getGold() {
        // The shared count, which is 0 until addGold or spendGold first changes it.
        return gold;
    }

    void applyItem(short value, boolean flag) {
    }

    static boolean isWaitPhase(short value) {
        return false;
    }

    static int slotFlags(int value, int value2) {
        return 0;
    }

    void recalculate() {
    }

    static void recalculateAll() {
    }

    static void clearCache() {
    }

    static void resetPools() {
    }

    static void clearSelection() {
    }

    static void clearTargets() {
    }

    static int resolve(int value, int value2) {
        return 0;
    }

    static int find(short value, int value2) {
        return 0;
    }

    static void setPlayer(MapUnit unit) {
        // Writes the engine's static player field, which isPlayer then compares against.
        Engine.player = unit;
    }

    int getAttribute(int value) {
        return 0;
    }

    void updateBounds() {
    }

    void updateFacing() {
    }

    void setAttribute(int value, int value2) {
    }

    boolean hasState(int value) {
        return false;
    }

    boolean isSpecial() {
        return false;
    }

    static void parseChunk25(byte[] data) {
    }

    static void parseChunk8(byte[] data) {
    }

    static void parseChunk9(byte[] data) {
    }

    static void parseChunk24(byte[] data) {
    }

    static void resetStatus() {
    }

    static void addGold() {
    }

    int remainingHp() {
        return 0;
    }

    void recomputeStats() {
    }

    static boolean isPageHidden() {
        return false;
    }

    static void resetGoldState() {
    }

    static void clearSaved(int value) {
    }

    static void captureState(MapUnit unit) {
    }

    static int flagToIcon(int value) {
        return 0;
    }

    static void resetSwitchState() {
    }

    boolean hasTrigger() {
        return false;
    }

    int resetGoldState(int value) {
        return 0;
    }

    static void applyDeferredEffect() {
    }

    int remainingPoints() {
        return 0;
    }

    int getSlotFor(int value) {
        return 0;
    }

    static int groupSize(int value) {
        return 0;
    }

    static int tileRule(int value, int value2, int value3) {
        return 0;
    }

    static int gridWeight(MapUnit unit, int value) {
        return 0;
    }

    void completeAction() {
    }

    int getItemAt(int value) {
        return 0;
    }

    static int getRegister(int value, int value2) {
        return 0;
    }

    void setRegister(int value, int value2) {
    }

    int getItemValue(int value) {
        return 0;
    }

    void setUnitEnabled(short value, boolean flag) {
    }

    static int getSlotType(int value) {
        return 0;
    }

    static int getRatio(MapUnit unit, MapUnit unit2, int value) {
        return 0;
    }

    static boolean isModeActive(int value) {
        return false;
    }

    boolean isSpecialStance() {
        return false;
    }

    int getUnspentPoints() {
        return 0;
    }

    static boolean anySlotUsed() {
        return false;
    }

    static void setUnitValue(int value, int value2) {
    }

    static void setUnitField(int value, int value2) {
    }

    void resetPath() {
    }

    boolean isPlayer() {
        // Compares references: another unit with equal stats is not the player, and while
        // Engine.player is null no unit is.
        return this == Engine.player;
    }

    void setMode(int value, boolean flag) {
    }

    static void clearPending() {
    }

    void clearRecords() {
    }

    void resetUnit() {
    }

    void changePhase(int value) {
    }

    void tryUseSkill(int value) {
    }

    int frameFor(int value) {
        return 0;
    }

    void setFacing(int value) {
    }

    static int spriteIndex(int value, int value2) {
        return 0;
    }

    static void spendGold(int value) {
        // Subtracts without checking the balance: with 50 gold, spendGold(80) leaves -30.
        gold -= value;
    }

    static void resetProfile() {
    }

    static void initSaveBuffer() {
    }

    static void setFlags(int value, int value2) {
    }

    int interact(MapUnit unit, int value) {
        return 0;
    }

    static int slotSkillId(int value, int value2) {
        return 0;
    }

    int useSkill(int value) {
        return 0;
    }

    void applyDamage(int value, int value2, int value3, int value4, boolean flag, Object object) {
    }

    static void saveRoster() {
    }

    boolean isTargetedBy(Actor actor) {
        // Reports false for any actor.
        return false;
    }

    void setFlagBit(int value) {
    }

    boolean isGrounded() {
        return false;
    }

    void setRouteTarget(int value) {
    }

    static void claimSlot(int value) {
    }

    boolean moveTo(int value, int value2, boolean flag) {
        // Returns false for every target and flag.
        return false;
    }

    static void releaseSlot(int value) {
    }
}
