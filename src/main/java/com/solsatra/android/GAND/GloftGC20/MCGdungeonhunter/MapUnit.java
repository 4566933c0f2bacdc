package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The map actor the pieces also call Creature and Player: the party, the monsters and their
 * profile. Written from its callers; what no caller fixes (stats, skills, gold rules) is a plain
 * body.
 */
class MapUnit extends Actor {

    static int statAt(int a, int b) {
        return 0;
    }
    int[] statValues = new int[256];

    static void register(MapUnit a) {
    }

    static String getStoredName() {
        return null;
    }
    int[] stats = new int[256];

    boolean hasFlag(int a) {
        return false;
    }
    int stateFlags;

    void finishAction() {
    }

    static void saveReserve() {
    }
    Animator avatar;
    Animator effectObject;

    int getStat(int a) {
        return stats[a];
    }
    static int[][] iconTable;
    Animator animObject;
    int homeX;
    int homeY;

    void addLevels(int a) {
    }

    static void addGold(int a) {
        gold += a;
    }

    void setStat(int a, int b) {
        stats[a] = b;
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
    static MapUnit focusTarget;
    static MapUnit questMarker;

    static void saveProfile() {
    }

    static void resetAll() {
    }
    static int difficulty;
    // The party's gold.
    private static int gold;

    static String readSavedName(int a) {
        return null;
    }
    int mode;

    static void refreshUnits(int a) {
    }
    int[] coords = new int[2];

    boolean canAfford() {
        return false;
    }

    void updateStats() {
    }

    void checkLevelUp() {
    }

    static int getGold() {
        return gold;
    }

    void applyItem(short a, boolean b) {
    }

    static boolean isWaitPhase(short a) {
        return false;
    }

    static int slotFlags(int a, int b) {
        return 0;
    }

    void recalculate() {
    }

    static void recalculateAll() {
    }
    static int[][] resistTable;
    int facing;

    static void clearCache() {
    }

    static void resetPools() {
    }

    static void clearSelection() {
    }

    static void clearTargets() {
    }

    static int resolve(int a, int b) {
        return 0;
    }

    static int find(short a, int b) {
        return 0;
    }

    static void setPlayer(MapUnit a) {
        Engine.player = a;
    }

    int getAttribute(int a) {
        return 0;
    }
    static MapUnit queuedTarget;

    void updateBounds() {
    }

    void updateFacing() {
    }

    void setAttribute(int a, int b) {
    }

    boolean hasState(int a) {
        return false;
    }

    boolean isSpecial() {
        return false;
    }

    static void parseChunk25(byte[] a) {
    }

    static void parseChunk8(byte[] a) {
    }

    static void parseChunk9(byte[] a) {
    }

    static void parseChunk24(byte[] a) {
    }

    static void resetStatus() {
    }
    static int optionLevel;
    int currentPhase;
    int direction;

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

    static void clearSaved(int a) {
    }

    static void captureState(MapUnit a) {
    }
    static int[] statSnapshot;

    static int flagToIcon(int a) {
        return 0;
    }
    static int[][] slotTable;
    static int[][] backupSlotTable;
    int prevMode;

    static void resetSwitchState() {
    }

    boolean hasTrigger() {
        return false;
    }

    int resetGoldState(int a) {
        return 0;
    }
    Animator controller;

    static void applyDeferredEffect() {
    }

    int remainingPoints() {
        return 0;
    }

    int getSlotFor(int a) {
        return 0;
    }

    static int groupSize(int a) {
        return 0;
    }

    static int tileRule(int a, int b, int c) {
        return 0;
    }

    static int gridWeight(MapUnit a, int b) {
        return 0;
    }

    void completeAction() {
    }

    int getItemAt(int a) {
        return 0;
    }

    static int getRegister(int a, int b) {
        return 0;
    }

    void setRegister(int a, int b) {
    }

    int getItemValue(int a) {
        return 0;
    }

    void setUnitEnabled(short a, boolean b) {
    }

    static int getSlotType(int a) {
        return 0;
    }

    static int getRatio(MapUnit a, MapUnit b, int c) {
        return 0;
    }

    static boolean isModeActive(int a) {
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

    static void setUnitValue(int a, int b) {
    }

    static void setUnitField(int a, int b) {
    }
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

    void resetPath() {
    }

    boolean isPlayer() {
        return this == Engine.player;
    }

    void setMode(int a, boolean b) {
    }

    static void clearPending() {
    }

    void clearRecords() {
    }

    void resetUnit() {
    }

    void changePhase(int a) {
    }

    void tryUseSkill(int a) {
    }

    int frameFor(int a) {
        return 0;
    }

    void setFacing(int a) {
    }

    static int spriteIndex(int a, int b) {
        return 0;
    }
    static int goldState;
    int slotNo;
    int gridX;
    int gridY;

    static void spendGold(int a) {
        gold -= a;
    }

    static void resetProfile() {
    }

    static void initSaveBuffer() {
    }

    static void setFlags(int a, int b) {
    }

    int interact(MapUnit a, int b) {
        return 0;
    }

    static int slotSkillId(int a, int b) {
        return 0;
    }

    int useSkill(int a) {
        return 0;
    }

    void applyDamage(int a, int b, int c, int d, boolean e, Object f) {
    }
    int hitCooldown;
    static MapUnit pendingTarget;
    static boolean targetDirty;
    int lastCellX;
    int lastCellY;

    static void saveRoster() {
    }

    boolean isTargetedBy(Actor a) {
        return false;
    }
    static MapUnit attackTarget;
    GameObject floatingText;

    void setFlagBit(int a) {
    }

    boolean isGrounded() {
        return false;
    }

    void setRouteTarget(int a) {
    }

    static void claimSlot(int a) {
    }

    boolean moveTo(int a, int b, boolean c) {
        return false;
    }

    static void releaseSlot(int a) {
    }
}
