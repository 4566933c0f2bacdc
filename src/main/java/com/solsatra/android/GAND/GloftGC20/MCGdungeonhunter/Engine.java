package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

/**
 * Holds the engine's shared state as static fields. There is one copy per class loader, every
 * Engine instance sees the same values, and a value persists until it is assigned again.
 */
public final class Engine extends Camera
{
    /**
     * Fields without an initializer take Java defaults until assigned: 0 for numbers, false for
     * booleans and null for arrays, strings and objects. Reading any array field declared this way
     * before it is assigned throws NullPointerException.
     */
    public static int menuIndex;
    /**
     * Declared as int[][] without dimensions, so when assigned the rows may have different
     * lengths. Check each row's length rather than assuming a rectangle.
     */
    public static int[][] menuGrid;
    public static byte[] menuBytes;
    public static int levelIndex;
    public static int playerIndex;
    public static int enemyIndex;
    public static int cameraIndex;
    public static int itemIndex;
    public static int questIndex;
    public static int[][] levelGrid;
    public static int hudIndex;
    public static int soundIndex;
    public static int[] menuValues;
    public static int mapIndex;
    public static int textIndex;
    private static int effectIndex;
    private static int[][] playerGrid;
    public static int[] levelValues;
    public static int animIndex;
    public static int tileIndex;
    private static int[][] enemyGrid;
    private static int[] playerValues;
    private static int[][] cameraGrid;
    private static int[][] itemGrid;
    public static int inputIndex;
    public static int[] enemyValues;
    public static int screenIndex;
    public static int dialogIndex;
    public static int shopIndex;
    public static int skillIndex;
    public static int inventoryIndex;
    public static int lootIndex;
    public static int spawnIndex;
    public static int[] cameraValues;
    public static int pathIndex;
    public static int bossIndex;
    public static int weaponIndex;
    public static int armorIndex;
    public static int trapIndex;
    public static int doorIndex;
    public static int[] itemValues;
    public static int[] questValues;
    public static int chestIndex;
    public static int npcIndex;
    public static int saveIndex;
    public static int scoreIndex;
    public static int menuCount;
    public static int levelCount;
    public static int playerCount;
    public static int enemyCount;
    public static int[] hudValues;
    public static int[] soundValues;
    public static int[] mapValues;
    public static int[] textValues;
    public static short[] menuData;
    public static int cameraCount;
    public static int itemCount;
    public static int[] effectValues;
    public static int[] animValues;
    public static boolean menuEnabled;
    public static boolean levelEnabled;
    public static Animator menuAnimator;
    public static Sprite menuSprite;
    public static Sprite levelSprite;
    public static Sprite playerSprite;
    public static TileLayer menuLayer;
    public static GameObject[] menuObjects;
    public static byte menuKind;
    public static byte levelKind;
    public static short menuCode;
    public static int[][] questGrid;
    public static Sprite enemySprite;
    public static int[][] hudGrid;
    private static int questCount;
    private static byte[] levelBytes;
    private static byte[] playerBytes;
    public static short[][] menuSheets;
    public static int[][] soundGrid;
    public static int[][] mapGrid;
    public static int[][] textGrid;
    public static CanvasPainter menuPainter;
    public static BitmapWrapper menuBitmap;
    public static int[][] effectGrid;
    public static short[] levelData;
    public static int[][] animGrid;
    public static Animator[] menuAnimators;
    public static byte[] enemyBytes;
    public static boolean playerEnabled;
    public static boolean enemyEnabled;
    public static Animator[] levelAnimators;
    public static int[] tileValues;
    public static short[] playerData;
    public static short[] enemyData;
    public static short levelCode;
    public static short[] cameraData;
    public static short[][] levelSheets;
    public static byte[] cameraBytes;
    public static int[] inputValues;
    public static int[] screenValues;
    public static int[] dialogValues;
    public static short[] itemData;
    public static int[][] tileGrid;
    public static int[][] inputGrid;
    public static int[][] screenGrid;
    public static int[][] dialogGrid;
    public static int[][] shopGrid;
    public static int[][] skillGrid;
    public static int[] shopValues;
    public static short[][] playerSheets;
    public static byte[] itemBytes;
    public static byte[] questBytes;
    public static byte[] hudBytes;
    /**
     * Null until assigned, while fonts is created with four slots at class load.
     */
    public static Font[] menuFonts;
    public static byte[] soundBytes;
    /**
     * Three levels of arrays, each of which may be jagged. Null at every level until the outer
     * array and each inner array are assigned.
     */
    public static short[][][] menuBanks;
    public static short[][] enemySheets;
    public static short[][] cameraSheets;
    public static int[][] inventoryGrid;
    public static short[][] itemSheets;
    public static int[][] lootGrid;
    public static int[][] spawnGrid;
    public static byte[][] menuRecords;
    public static int[][] pathGrid;
    public static int[][] bossGrid;
    public static byte[] mapBytes;
    private static int[][] weaponGrid;
    public static GameObject menuObject;
    public static short[] questData;
    public static boolean cameraEnabled;
    public static short[] hudData;
    public static short[] soundData;
    public static byte[] textBytes;
    public static byte[] effectBytes;
    public static int[][] armorGrid;
    public static int[][] trapGrid;
    public static int[] skillValues;
    public static int[][] doorGrid;
    public static int[][] chestGrid;
    public static int[][] npcGrid;
    private static short[] mapData;
    private static short[] textData;
    public static byte playerKind;
    public static byte enemyKind;
    private static int[][] saveGrid;
    private static int[][] scoreGrid;
    private static int[][] menuRects;
    private static int[][] levelRects;
    public static Font menuFont;
    public static Font levelFont;
    public static Font playerFont;
    public static Font enemyFont;
    private static short[] effectData;
    public static String menuName;
    public static String levelName;
    private static short[] animData;
    private static short[] tileData;
    public static int[] inventoryValues;
    /**
     * A long, so it can hold millisecond timestamps without the overflow an int would reach after
     * about 24.8 days. It is 0 until assigned.
     */
    public static long menuTime;
    public static int[] lootValues;
    public static CanvasPainter[][] menuPainterGrid;
    public static short[] inputData;
    public static BitmapWrapper levelBitmap;
    public static boolean itemEnabled;
    public static short[] screenData;
    public static boolean questEnabled;
    public static Font cameraFont;
    public static short[] dialogData;
    public static boolean hudEnabled;
    public static boolean soundEnabled;
    public static int[][] playerRects;
    public static int[] spawnValues;
    public static byte[] animBytes;
    public static byte[] tileBytes;
    public static byte[][] levelRecords;
    public static int[][] enemyRects;
    public static boolean mapEnabled;
    public static long levelTime;
    public static boolean textEnabled;
    public static Animator[][] menuAnimatorGrid;
    public static int[][] cameraRects;
    public static int[][] itemRects;
    public static int[][] questRects;
    public static GameObject levelObject;
    public static Font itemFont;
    /**
     * Three levels of byte arrays. The outer array is null until assigned, and its elements are
     * null until filled.
     */
    public static byte[][][] menuArchive;
    public static int[] pathValues;
    public static int hudCount;
    private static int[][] hudRects;
    public static int[][] soundRects;
    public static int[][] mapRects;
    public static int[][] textRects;
    public static short[][] questSheets;
    public static short[][] hudSheets;
    public static short[][] soundSheets;
    public static int[][] effectRects;
    public static short[][] mapSheets;
    public static short[][] textSheets;
    public static int[][] animRects;
    public static short[][] effectSheets;
    public static short[][] animSheets;
    public static short[][] tileSheets;
    public static short[][] inputSheets;
    public static short[][] screenSheets;
    public static byte[][] playerRecords;
    /**
     * Null until assigned, unlike playerSwitches, which is created at class load.
     */
    public static boolean[] menuSwitches;
    public static short[][] dialogSheets;
    public static short[] shopData;
    public static short[][] shopSheets;
    public static boolean effectEnabled;
    public static int[][] tileRects;
    public static int[] bossValues;
    public static int[] weaponValues;
    public static DataStore menuStore;
    public static short[] skillData;
    public static int[] armorValues;
    public static int effectCount;
    public static int animCount;
    public static Sprite cameraSprite;
    private static short[][] skillSheets;
    private static short[][] inventorySheets;
    private static short[][] lootSheets;
    public static int[][] inputRects;
    public static int[][] screenRects;
    public static int[][] dialogRects;
    public static int[][] shopRects;
    public static int[][] skillRects;
    public static int[] trapValues;
    public static int[] doorValues;
    public static int[] chestValues;
    public static int[] npcValues;
    public static short[][] spawnSheets;
    public static short[][] pathSheets;
    private static int[][] inventoryRects;
    private static int[] saveValues;
    public static int[][] lootRects;
    /**
     * Three levels of int arrays, null until assigned, with possibly different lengths per row.
     */
    public static int[][][] menuCube;
    public static int[][] spawnRects;
    public static int[][] pathRects;
    public static String playerName;
    public static String[] menuLines;
    public static int tileCount;
    public static int inputCount;
    public static int screenCount;
    /**
     * StringBuffer methods are synchronized, which differs from StringBuilder. The field is null
     * until a buffer is created.
     */
    public static StringBuffer textBuilder;
    public static int dialogCount;
    private static short[][] bossSheets;
    private static short[][] weaponSheets;
    private static short[][] armorSheets;
    private static short[][] trapSheets;
    private static short[][] doorSheets;
    private static short[][] chestSheets;
    private static byte[][] enemyRecords;
    private static int[][] bossRects;
    private static short[][] npcSheets;
    public static short playerCode;
    public static int[][] weaponRects;
    public static short[][] saveSheets;
    public static short[] inventoryData;
    public static short[] lootData;
    public static short[] spawnData;
    public static int[] scoreValues;
    public static boolean animEnabled;
    public static int shopCount;
    public static int skillCount;
    public static int[][] armorRects;
    public static boolean tileEnabled;
    public static DataStore levelStore;
    public static byte[] inputBytes;
    /**
     * Null until assigned, so guard it before indexing, unlike playerSwitches.
     */
    public static boolean[] levelSwitches;
    public static int inventoryCount;
    public static int lootCount;
    public static int spawnCount;
    public static int pathCount;
    public static int bossCount;
    public static int weaponCount;
    public static int armorCount;
    public static int trapCount;
    public static int doorCount;
    public static int[] menuIds;
    public static int[] levelIds;
    public static int[] playerIds;
    public static int chestCount;
    public static int npcCount;
    public static int saveCount;
    public static int scoreCount;
    public static int soundCount;
    public static int mapCount;
    public static int textCount;
    public static int menuState;
    public static int levelState;
    public static int playerState;
    public static boolean inputEnabled;
    public static int enemyState;
    public static int cameraState;
    public static int itemState;
    public static int questState;
    public static int hudState;
    public static int soundState;
    public static int mapState;
    public static int textState;
    public static int effectState;
    public static int animState;
    public static int tileState;
    public static int inputState;
    public static int screenState;
    public static int dialogState;
    public static int shopState;
    public static int skillState;
    public static int inventoryState;
    public static int[] enemyIds;
    public static int[] cameraIds;
    public static int[] itemIds;
    public static int[] questIds;
    public static int lootState;
    public static int spawnState;
    public static int pathState;
    public static int bossState;
    public static int weaponState;
    public static int armorState;
    public static int trapState;
    public static int doorState;
    public static int chestState;
    public static int npcState;
    public static int saveState;
    public static int scoreState;
    public static int menuTimer;
    public static int levelTimer;
    public static int playerTimer;
    public static int enemyTimer;
    public static int cameraTimer;
    public static int itemTimer;
    public static int questTimer;
    public static int hudTimer;
    public static int soundTimer;
    public static int mapTimer;
    public static int[][] trapRects;
    public static int textTimer;
    public static int[] hudIds;
    public static int effectTimer;
    public static boolean screenEnabled;
    public static int animTimer;
    public static int tileTimer;
    public static int inputTimer;
    public static int screenTimer;
    public static int dialogTimer;
    public static int shopTimer;
    public static int skillTimer;
    public static int inventoryTimer;
    public static int lootTimer;
    public static int spawnTimer;
    public static int pathTimer;
    public static int bossTimer;
    public static int[][] doorRects;
    public static int[] soundIds;
    public static int[][] chestRects;
    public static int weaponTimer;
    public static int armorTimer;
    public static int trapTimer;
    public static boolean dialogEnabled;
    public static int doorTimer;
    public static int chestTimer;
    public static int npcTimer;
    public static int saveTimer;
    public static int scoreTimer;
    public static int menuOffset;
    public static int levelOffset;
    public static int playerOffset;
    public static int enemyOffset;
    public static int[] mapIds;
    public static int[][] npcRects;
    public static int cameraOffset;
    public static int itemOffset;
    public static int questOffset;
    public static int hudOffset;
    public static int soundOffset;
    public static int mapOffset;
    public static int[][] saveRects;
    /**
     * Allocated at class load with four slots, so indices 0..3 are always valid. Each slot stays
     * null until a Font is stored, unlike menuFonts and levelFonts, whose arrays are null
     * themselves.
     */
    public static Font[] fonts = new Font[4];
    /**
     * Exists from class load with four false entries. Unlike menuSwitches and levelSwitches, it
     * can be indexed 0..3 without a null check on the array.
     */
    public static boolean[] playerSwitches = {false, false, false, false};
    /**
     * Allocated at class load as 64 zero bytes. Valid indices are 0..63, and the array is never
     * null unless it is reassigned.
     */
    public static byte[] screenBytes = new byte[64];
    /**
     * Allocated at class load as 64 zeros with indices 0..63. The other Ids arrays, apart from
     * effectIds, animIds and tileIds, stay null until assigned.
     */
    public static int[] textIds = new int[64];
    /**
     * Set to false explicitly, which is the same value the default would give.
     */
    public static boolean shopEnabled = false;
    /**
     * Explicitly false, the same as the default for a boolean field.
     */
    public static boolean skillEnabled = false;
    /**
     * Explicitly 0, the same as the default, whereas effectOffset and inputOffset start at -1.
     */
    public static int textOffset = 0;
    /**
     * Starts at -1, while textOffset, animOffset, tileOffset and the uninitialised offsets start
     * at 0. Code that uses it as an array index before assigning it would throw, so it must be set
     * or checked first.
     */
    public static int effectOffset = -1;
    public static int animOffset = 0;
    public static int tileOffset = 0;
    /**
     * Starts at -1 like effectOffset, not at 0. The same rule applies: assign it or test for -1
     * before using it as an index.
     */
    public static int inputOffset = -1;
    /**
     * This is the only Enabled flag that starts true. Every other one is false until assigned,
     * either explicitly or by default.
     */
    public static boolean inventoryEnabled = true;
    /**
     * Explicitly false, while inventoryEnabled, the only flag that starts true, is declared just
     * above it.
     */
    public static boolean lootEnabled = false;
    /**
     * Maps an index 0..6 to a sign. Index 0 gives 0, the odd indices 1, 3 and 5 give -1, and the
     * even indices 2, 4 and 6 give +1. Any index outside 0..6 throws
     * ArrayIndexOutOfBoundsException, so callers must keep within that range.
     */
    private static final int[] directionSigns = {0, -1, 1, -1, 1, -1, 1};
    public static int screenOffset = 0;
    public static int dialogOffset = 0;
    /**
     * Four zeros at class load, so indices 0..3 are valid from the start.
     */
    public static int[] effectIds = {0, 0, 0, 0};
    /**
     * Same content as effectIds and tileIds, four zeros, created with new instead of an
     * initializer.
     */
    public static int[] animIds = new int[4];
    /**
     * Four zeros at class load with indices 0..3, matching effectIds and animIds.
     */
    public static int[] tileIds = {0, 0, 0, 0};
    public static boolean spawnEnabled;
    public static int shopOffset;
    public static int skillOffset;
    public static int inventoryOffset;
    public static int lootOffset;
    public static int[] inputIds;
    public static byte cameraKind;
    private static int[] screenIds;
    public static int[] dialogIds;
    public static int[] shopIds;
    public static int[] skillIds;
    public static int[] inventoryIds;
    public static int[] lootIds;
    public static int spawnOffset;
    public static int pathOffset;
    public static short[] pathData;
    public static byte[] dialogBytes;
    private static int[] spawnIds;
    private static int[] pathIds;
    public static int[] bossIds;
    public static int bossOffset;
    public static boolean pathEnabled;
    public static long playerTime;
    public static int weaponOffset;
    public static int[] weaponIds;
    public static int[] armorIds;
    public static int[] trapIds;
    public static int[] doorIds;
    public static int armorOffset;
    public static int trapOffset;
    public static int doorOffset;
    public static boolean bossEnabled;
    public static String enemyName;
    public static int chestOffset;
    public static boolean weaponEnabled;
    public static boolean armorEnabled;
    public static int npcOffset;
    public static int[] chestIds;
    public static int saveOffset;
    public static byte[] shopBytes;
    public static byte[] skillBytes;
    public static int scoreOffset;
    public static int menuValue;
    public static boolean trapEnabled;
    public static boolean doorEnabled;
    public static int levelValue;
    public static int playerValue;
    public static int enemyValue;
    public static TileLayer levelLayer;
    public static boolean chestEnabled;
    public static int cameraValue;
    public static int itemValue;
    public static int questValue;
    public static int hudValue;
    public static boolean npcEnabled;
    public static boolean saveEnabled;
    public static boolean scoreEnabled;
    public static int soundValue;
    private static boolean menuActive;
    private static boolean levelActive;
    public static boolean playerActive;
    private static int[] npcIds;
    private static int[] saveIds;
    public static boolean enemyActive;
    public static int[] scoreIds;
    public static int[] menuOffsets;
    private static int mapValue;
    public static int textValue;
    public static int effectValue;
    public static int animValue;
    public static int tileValue;
    public static int inputValue;
    public static int screenValue;
    public static int dialogValue;
    public static int shopValue;
    public static int skillValue;
    public static String questName;
    public static long enemyTime;
    public static boolean cameraActive;
    public static boolean itemActive;
    public static int inventoryValue;
    public static int[] levelOffsets;
    public static int lootValue;
    public static boolean questActive;
    public static int[] playerOffsets;
    public static int[] enemyOffsets;
    private static int[][] scoreRects;
    public static int spawnValue;
    private static byte[] inventoryBytes;
    public static int pathValue;
    public static int bossValue;
    public static int weaponValue;
    private static int armorValue;
    private static int[][] menuTable;
    public static int[] cameraOffsets;
    public static boolean hudActive;
    public static boolean soundActive;
    public static int trapValue;
    public static int doorValue;
    public static boolean mapActive;
    public static boolean textActive;
    public static int[] itemOffsets;
    public static short[] bossData;
    public static short[] weaponData;
    public static short[] armorData;
    public static short[] trapData;
    public static short[] doorData;
    public static short[] chestData;
    public static short[] npcData;
    public static short[] saveData;
    public static short[] scoreData;
    public static short[] menuCodes;
    public static short[] levelCodes;
    public static short[] playerCodes;
    public static int chestValue;
    public static int[] questOffsets;
    public static int[] hudOffsets;
    public static int[][] levelTable;
    public static int[][] playerTable;
    public static int[][] enemyTable;
    public static int[] soundOffsets;
    public static int[] mapOffsets;
    public static boolean effectActive;
    private static int[][] cameraTable;
    private static int[][] itemTable;
    private static GameObject[] levelObjects;
    private static int[][] questTable;
    private static int[][] hudTable;
    private static int[][] soundTable;
    private static int[] textOffsets;
    private static int[][] mapTable;
    private static int[][] textTable;
    public static int npcValue;
    private static int[][] effectTable;
    private static int[][] animTable;
    private static int[] effectOffsets;
    private static byte[] lootBytes;
    private static byte[][] cameraRecords;
    private static int[][] tileTable;
    public static int saveValue;
    private static int[] animOffsets;
    /**
     * Null until assigned, like menuFonts and unlike fonts.
     */
    public static Font[] levelFonts;
    public static byte[] spawnBytes;
    public static boolean animActive;
    public static int scoreValue;
    public static int menuMode;
    public static boolean tileActive;
    public static int levelMode;
    public static int playerMode;
    public static int[] tileOffsets;
    public static int[] inputOffsets;
    public static int enemyMode;
    public static int cameraMode;
    public static int itemMode;
    public static int questMode;
    public static int hudMode;
    public static int soundMode;
    public static int mapMode;
    public static int textMode;
    public static Sprite itemSprite;
    public static int[] screenOffsets;
    public static boolean inputActive;
    public static int effectMode;
    public static int animMode;
    public static int tileMode;
    public static int inputMode;
    public static long cameraTime;
    public static int screenMode;
    public static int dialogMode;
    public static int shopMode;
    public static int skillMode;
    public static boolean screenActive;
    public static boolean dialogActive;
    public static int inventoryMode;
    public static int lootMode;
    public static int spawnMode;
    private static short[][] scoreSheets;
    private static int[] dialogOffsets;
    public static int pathMode;
    public static int bossMode;
    public static int weaponMode;
    public static int armorMode;
    public static boolean shopActive;
    public static int trapMode;
    public static int doorMode;
    public static int chestMode;
    public static boolean skillActive;
    public static int npcMode;
    public static int saveMode;
    private static int[] shopOffsets;
    public static byte[] pathBytes;
    public static int[] skillOffsets;
    public static int scoreMode;
    public static boolean inventoryActive;
    public static int menuFrame;
    public static int levelFrame;
    public static boolean lootActive;
    public static boolean spawnActive;
    public static boolean pathActive;
    public static boolean bossActive;
    public static int playerFrame;
    public static int enemyFrame;
    public static int cameraFrame;
    public static int itemFrame;
    private static byte[][] itemRecords;
    public static int[][] inputTable;
    public static int[][] screenTable;
    public static int[][] dialogTable;
    public static int[] inventoryOffsets;
    public static boolean weaponActive;
    public static boolean armorActive;
    public static int questFrame;
    public static boolean trapActive;
    public static short[] questCodes;
    public static String[] levelLines;
    public static int[][] shopTable;
    public static short[][][] levelBanks;
    public static short[][][] playerBanks;
    public static Animator[] playerAnimators;
    public static short[][] menuLists;
    public static short[][] levelLists;
    public static TileLayer[] menuLayers;
    public static TileLayer[] levelLayers;
    public static int hudFrame;
    public static boolean doorActive;
    public static int soundFrame;
    public static int mapFrame;
    public static int textFrame;
    public static int effectFrame;
    public static int animFrame;
    public static int tileFrame;
    public static int inputFrame;
    public static boolean chestActive;
    public static boolean npcActive;
    public static int screenFrame;
    public static int[] lootOffsets;
    public static int[] spawnOffsets;
    public static byte[] bossBytes;
    public static int dialogFrame;
    public static int shopFrame;
    public static boolean saveActive;
    public static boolean scoreActive;
    public static int skillFrame;
    public static boolean menuVisible;
    public static int inventoryFrame;
    public static boolean levelVisible;
    public static int lootFrame;
    // key codes of the digit keys '0'..'9' (48..57)
    private int[] keyCodeMapUnused = {-1, -1, -1, -1, -1, -1, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
}
